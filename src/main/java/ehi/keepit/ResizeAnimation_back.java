/*
 * Animates a view's height each frame from startHeight toward targetHeight, writing the value into
 * the layout params and requesting layout. The formula counts down from the start height, so it
 * suits shrinking a view.
 */
package ehi.keepit;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation_back extends Animation{
    final int targetHeight;
    View view;
    int startHeight;

    public ResizeAnimation_back(View view, int targetHeight, int startHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
        this.startHeight = startHeight;

    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: start 300, target 100, interpolatedTime 0.25 gives 300 - 200 * 0.25 = 250. At
        // 1.0 it reaches exactly 100.
        int newHeight = (int) (startHeight - (startHeight - targetHeight) * interpolatedTime);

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
