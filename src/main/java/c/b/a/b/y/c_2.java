/*
 * When an animation ends, sets the circular-reveal widget's reveal radius to the largest float
 * value, so no part of the widget lies outside the reveal circle.
 */
package c.b.a.b.y;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.transformation.FabTransformationBehavior;

public class c_2 extends AnimatorListenerAdapter {

        public final CircularRevealWidget a;

        public c_2(FabTransformationBehavior fabTransformationBehavior, CircularRevealWidget revealView) {
            this.a = revealView;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The whole reveal info is read, changed and passed back through setRevealInfo so the
            // widget picks up the new radius.
            CircularRevealWidget.RevealInfo revealInfo = this.a.getRevealInfo();
            revealInfo.radius = Float.MAX_VALUE;
            this.a.setRevealInfo(revealInfo);
        }
    }
