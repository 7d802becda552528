package com.pelvilia.android.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Touch-target helper: lets a small view take taps from a larger area around it.
 */
public class TouchTargetKt {

    /**
     * Grows the view's tap area to at least 48dp each way through a TouchDelegate on its parent,
     * once the parent has been laid out.
     */
    public static void expandTouchTarget(final View view) {
        final View parent = (View) view.getParent();
        if (parent == null) return;
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                int min = DisplayUtils.dpToPx(view.getContext(), 48);
                int dx = Math.max(0, (min - rect.width()) / 2);
                int dy = Math.max(0, (min - rect.height()) / 2);
                rect.inset(-dx, -dy);
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }
}
