// Stand-in for a loader view library (minified names; not served): a ring in the given colours
// that turns while it is shown.
package c.a.a.d;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class a_2 extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] colors;
    private final int size;
    private final RectF bounds = new RectF();

    public a_2(Context context, int strokeWidth, int size, int[] colors) {
        super(context);
        this.size = size;
        this.colors = colors;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        setMinimumWidth(size);
        setMinimumHeight(size);
    }

    /** Starts turning, one turn per the given number of ms. */
    public void setAnimDuration(int millis) {
        ObjectAnimator turn = ObjectAnimator.ofFloat(this, View.ROTATION, 0f, 360f);
        turn.setDuration(millis);
        turn.setRepeatCount(ValueAnimator.INFINITE);
        turn.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, size - inset, size - inset);
        float sweep = 360f / colors.length;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawArc(bounds, i * sweep, sweep, false, paint);
        }
    }
}
