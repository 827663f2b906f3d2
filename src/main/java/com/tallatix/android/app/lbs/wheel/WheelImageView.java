package com.tallatix.android.app.lbs.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Keeps its bitmap upright while the parent canvas is rotated, and fades it as it nears the
 * layout's right or bottom edge.
 */
public class WheelImageView extends ImageView {
	private float mRotation = 0F;
	private RectF currBounds = new RectF();
	private int leftThresh, leftMax;
	private int topThresh, topMax;
	public WheelImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelImageView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// in case it will be clipped
		canvas.save();
		
		// preserve proper image orientation
		canvas.rotate(-mRotation);
		
		// find how much space is out of bounds
		canvas.clipRect(0, 0, getWidth(), getHeight(), Region.Op.REPLACE);
		// Stores the on-screen rectangle of this view into currBounds; WheelLayout hit-tests taps
		// against it through getBounds().
		canvas.getMatrix().mapRect(currBounds, new RectF(canvas.getClipBounds()));
		
		if (this.getDrawable() != null)
		{
			// fading
			if (currBounds.left > leftThresh) {
				
				// (current padding) / (max pading) => 1 : fade entire image
				// 0 : no fade, draw as image => we need inverse for fading
				
				float opacity = ((currBounds.left - leftThresh) / (leftMax - leftThresh)) * 190F;
				this.getDrawable().setAlpha((int) (255F - opacity));
				
			} else if (currBounds.top > topThresh) {
				
				// The top fade is gentler: it removes at most 128, so alpha stays at 127 or above
				// at topMax.
				float opacity = ((currBounds.top - topThresh) / (topMax - topThresh)) * 128F;
				this.getDrawable().setAlpha((int) (255F - opacity));
				
			} else {
				this.getDrawable().setAlpha(255);
			}
		}
		super.onDraw(canvas);
		canvas.restore();
	}

	@Override
	public void setRotation(float rotation) {
		// This only records the angle for the counter-rotation in onDraw; it does not rotate the
		// view itself.
		mRotation = rotation;
	}
	
	public RectF getBounds() {
		// Returns the live rectangle, which is refilled on every draw.
		return currBounds;
	}
	
	public void setMaxBounds(int maxleft, int maxtop) {
		leftMax = maxleft;
		topMax = maxtop;
		
		// Example: maxleft 400 gives leftThresh 300.
		leftThresh = (int)(.75F * maxleft);
		topThresh = (int)(.85F * maxtop);		
	}
	
}
