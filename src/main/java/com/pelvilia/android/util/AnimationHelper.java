package com.pelvilia.android.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * Row animations for lists.
 */
public class AnimationHelper {

    /**
     * Slides a row down into place while fading it in. Rows further down start a little later
     * (by position, capped at ten rows).
     */
    public static void startFallDownAnimation(View view, int position) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -0.2f, Animation.RELATIVE_TO_SELF, 0f));
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.setDuration(300);
        set.setStartOffset(Math.min(Math.max(position, 0), 10) * 30L);
        view.startAnimation(set);
    }
}
