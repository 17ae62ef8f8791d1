/*
 * Animates a view's height by writing a new layout height each frame and requesting layout. The
 * height moves linearly with interpolated time from startHeight to targetHeight, and
 * willChangeBounds reports that the view's bounds change.
 */
package ehi.keepit;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {

    final int targetHeight;
    View view;
    int startHeight;

    public ResizeAnimation(View view, int targetHeight, int startHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
        this.startHeight = startHeight;

    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: start 100, target 300, interpolatedTime 0.5 gives 100 + 200 * 0.5 = 200.
        int newHeight = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);

        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
