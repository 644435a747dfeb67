/*
 * Makes a single view redraw on every frame of a value animation by invalidating it each time the
 * animated value changes.
 */
package c.b.a.b.y;

import android.animation.ValueAnimator;
import android.view.View;

import com.google.android.material.transformation.FabTransformationBehavior;

public class a_2 implements ValueAnimator.AnimatorUpdateListener {

        public final View a;

        /**
         * The behavior argument is not stored, and only the view is kept.
         */
        public a_2(FabTransformationBehavior fabTransformationBehavior, View view) {
            this.a = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            this.a.invalidate();
        }
    }
