/*
 * Builds a TranslateAnimation that moves an image between a position offset toward one edge and
 * its laid-out place, choosing the edge from the source's alignment code. The forward animation
 * runs from the offset to zero, and the reverse runs from zero to the offset. Both use the stored
 * duration, keep their end position through setFillAfter, and are attached to the view with
 * setAnimation.
 */
package com.calranor.crosspromotion;

import android.graphics.Point;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class SlideInAnimator implements CustomAnimator {
    long duration;
    AnimationSource animationSource;

    @Override
    public long getDuration() {
        return this.duration;
    }

    @Override
    public boolean isAnimationRunning() {
        return false;
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void startAnimationForSource(AnimationSource animationSource, ImageView view, Point point, int widthDelta, int heightDelta) {
        float x = 0.0f;
        float y = 0.0f;
        this.animationSource = animationSource;
        // Codes 1 and 3 shift the image vertically by heightDelta, 1 upward and 3 downward; codes
        // 2 and 4 shift it horizontally by widthDelta, 2 to the left and 4 to the right. Any other
        // code leaves both offsets at zero, so the image does not move. For example, code 2 with
        // widthDelta 300 starts at x = -300 and slides to 0.
        switch (this.animationSource.getAlignment()) {
            case 1:
                y = -heightDelta;
                break;
            case 2:
                x = -widthDelta;
                break;
            case 3:
                y = heightDelta;
                break;
            case 4:
                x = widthDelta;
                break;
        }
        TranslateAnimation animation = new TranslateAnimation(x, 0.0f, y, 0.0f);
        animation.setDuration(this.duration);
        animation.setFillAfter(true);
        view.setAnimation(animation);
    }

    @Override
    public void startReverseAnimationForSource(AnimationSource animationSource, ImageView view, Point point, int widthDelta, int heightDelta) {
        float x = 0.0f;
        float y = 0.0f;
        this.animationSource = animationSource;
        switch (this.animationSource.getAlignment()) {
            case 1:
                y = -heightDelta;
                break;
            case 2:
                x = -widthDelta;
                break;
            case 3:
                y = heightDelta;
                break;
            case 4:
                x = widthDelta;
                break;
        }
        // The arguments are swapped compared with the forward case, so the image leaves its place
        // toward the same edge it came in from.
        TranslateAnimation animation = new TranslateAnimation(0.0f, x, 0.0f, y);
        animation.setDuration(this.duration);
        animation.setFillAfter(true);
        view.setAnimation(animation);
    }
}
