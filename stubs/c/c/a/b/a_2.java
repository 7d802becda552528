// Stand-in (view animator library, minified name): describes one view's animation.
package c.c.a.b;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    final View view;
    final List<ObjectAnimator> animators = new ArrayList<>();
    c_2 stopListener;
    long duration = 300;

    a_2(View view) {
        this.view = view;
    }

    /** Translation along Y through the given values. */
    public a_2 o(float... values) {
        animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, values));
        return this;
    }

    /** Scale (X and Y) through the given values. */
    public a_2 j(float... values) {
        animators.add(ObjectAnimator.ofFloat(view, View.SCALE_X, values));
        animators.add(ObjectAnimator.ofFloat(view, View.SCALE_Y, values));
        return this;
    }

    /** Listener called when the animation stops. */
    public a_2 h(c_2 listener) {
        stopListener = listener;
        return this;
    }

    /** Duration in ms. */
    public a_2 c(long millis) {
        duration = millis;
        return this;
    }

    /** The animator, not started. */
    public d_2 a() {
        return new d_2(this);
    }

    /** Starts the animation. */
    public d_2 m() {
        return a().n();
    }

    Animator[] build() {
        return animators.toArray(new Animator[0]);
    }
}
