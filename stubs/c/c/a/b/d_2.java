// Stand-in for the view animator library (minified names; not served): runs the described
// property animations on the view with Android's animators.
package c.c.a.b;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class d_2 {
    private final a_2 builder;
    private int repeatCount;

    d_2(a_2 builder) {
        this.builder = builder;
    }

    public static a_2 h(View view) {
        return new a_2(view);
    }

    /** Repeat count (-1: for ever). */
    public d_2 m(int count) {
        repeatCount = count;
        return this;
    }

    /** Starts the animation. */
    public d_2 n() {
        AnimatorSet set = new AnimatorSet();
        for (Animator animator : builder.build()) {
            ((ObjectAnimator) animator).setRepeatCount(repeatCount);
        }
        set.playTogether(builder.build());
        set.setDuration(builder.duration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (builder.stopListener != null) {
                    builder.stopListener.b();
                }
            }
        });
        set.start();
        return this;
    }
}
