/*
 * Widens a view during the animation by writing a new layout width each frame and requesting
 * layout. targetWidth acts as an amount added to startWidth rather than a final width.
 */
package ehi.keepit;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation_listview extends Animation {
    final int targetWidth;
    View view;
    int startWidth;

    public ResizeAnimation_listview(View view, int targetWidth, int startWidth) {
        this.view = view;
        this.targetWidth = targetWidth;
        this.startWidth = startWidth;

    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        // Example: start 200, targetWidth 50. At interpolatedTime 0.5 this gives 225, and at 1.0
        // it ends at 250.
        int newWidth = (int) (startWidth + (targetWidth) * interpolatedTime);

        view.getLayoutParams().width = newWidth;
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
