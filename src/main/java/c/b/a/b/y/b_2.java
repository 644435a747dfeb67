/*
 * Puts an overlay drawable on a circular-reveal widget when an animation starts and removes it
 * when the animation ends, so the overlay shows only while that animation runs.
 */
package c.b.a.b.y;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.transformation.FabTransformationBehavior;

public class b_2 extends AnimatorListenerAdapter {

    public final CircularRevealWidget a;
    public final Drawable b;

    public b_2(FabTransformationBehavior fabTransformationBehavior, CircularRevealWidget revealView, Drawable overlayDrawable) {
        this.a = revealView;
        this.b = overlayDrawable;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        this.a.setCircularRevealOverlayDrawable(this.b);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Passing null removes the overlay, and Animator also calls onAnimationEnd after a cancel,
        // so a cancelled animation clears it as well.
        this.a.setCircularRevealOverlayDrawable(null);
    }
}
