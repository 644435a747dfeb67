package c.b.a.b.y;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.transformation.FabTransformationBehavior;

public class c_2 extends AnimatorListenerAdapter {

        public final c.b.a.b.k.d a;

        public c_2(FabTransformationBehavior fabTransformationBehavior, c.b.a.b.k.d revealView) {
            this.a = revealView;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            c.b.a.b.k.d.e revealInfo = this.a.getRevealInfo();
            revealInfo.c = Float.MAX_VALUE;
            this.a.setRevealInfo(revealInfo);
        }
    }
