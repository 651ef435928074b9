package com.calranor.crosspromotion;

import android.graphics.Point;
import android.widget.ImageView;

/**
 * Moves a cross-promotion image in and out of view, from the edge its AnimationSource names.
 */
public interface CustomAnimator {
	long getDuration();

	boolean isAnimationRunning();

	void setDuration(long duration);

	void startAnimationForSource(AnimationSource animationSource, ImageView view, Point point, int widthDelta, int heightDelta);

	void startReverseAnimationForSource(AnimationSource animationSource, ImageView view, Point point, int widthDelta, int heightDelta);
}
