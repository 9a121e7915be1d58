/*
 * Image view kept square and able to fade in; the thumbnail grid sets each loaded bitmap on it,
 * then calls fadeIn().
 */
package com.caldeto.jssilentcamera.photoThumbnailGrid;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;

public class SquareImageView extends AppCompatImageView {
	private AlphaAnimation fadeAnimation = null; 	
	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void fadeIn() {
		if(fadeAnimation != null) {
			// Drops any earlier fade so a repeat call restarts from transparent.
			fadeAnimation.reset();
			fadeAnimation = null;
		}
		fadeAnimation = new AlphaAnimation(0f, 1f);
		fadeAnimation.setDuration(400);
		fadeAnimation.setFillAfter(true);
		startAnimation(fadeAnimation);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = getMeasuredHeight();
		// Width is forced to the measured height, e.g. 120 px tall gives 120 by 120.
		setMeasuredDimension(height, height);
	}
}
