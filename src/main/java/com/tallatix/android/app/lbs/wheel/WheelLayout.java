/*
 * Arranges child image views 22.5° apart on a circle centred near the bottom-right corner and lets
 * the user turn it by dragging. onLayout places the children and records their angles in
 * childInfo, and drawChild then rotates the canvas by currRotation so the ring turns without a new
 * layout. Drags, the intro animation and the snap animation all change currRotation and then call
 * updateChilds, which moves one child from one end of the ring to the other once the rotation
 * passes a bound. A tap that never became a drag is reported to the WheelLayoutListener.
 */
package com.tallatix.android.app.lbs.wheel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.tallatix.android.app.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WheelLayout extends ViewGroup {
	
	float rotation = 0F;
	
	/**
	 * Drives both the intro animation and the snap after a drag. Every path cancels the old timer
	 * before it schedules new work, and a drag in progress cancels it so the finger takes over.
	 */
	private Timer masterTimer;
	
	/**
	 * Set by onLayout when there are fewer than five children; it blocks dragging, the intro
	 * animation and child recycling.
	 */
	private boolean ignoreTouch = false;
	
	/**
	 * Static, so one lock is shared by every WheelLayout instance and serialises updateChilds
	 * across them.
	 */
	private static Object WheelLock = new Object();
	
	/**
	 * Holds one entry per child, ordered by anglePosition from the largest at index 0 to the
	 * smallest at the end; updateChilds keeps this order when it moves an entry between the ends.
	 */
	private ArrayList<WheelChildViewMetaInfo> childInfo;
	private MediaPlayer lsFlutterMediaPlayer;
	/**
	 * Steps left in the snap animation; the timer task reads and decrements it on the UI thread.
	 */
	private int triggers;
	//Initial overall angle alotted for the child views.
	private final float SINGLE_CHILD_OFFSET = 225F;
	private final float DOUBLE_CHILD_OFFSET = 236.25F;
	private final float DOUBLE_CHILD_OFFSET_NEXT = 22.5F;
	private final float TRIPLE_CHILD_OFFSET = 247.5F;
	private final float QUADRUPLE_CHILD_OFFSET = 258.75F;
	private final float FIVEPLUS_CHILD_OFFSET = 270F;
	
	private Activity mActivity;
	
	private boolean animatedBefore = false;
	
	
	/**
	 * currRotation is the angle the ring is drawn at. lastRotPosition is the base that a drag adds
	 * its angle delta to; it is saved when a finger lifts and at every animation step.
	 */
	private float currRotation = 225F;
	private float lastRotPosition = 225.0F;
	/**
	 * The rotation range that the current childInfo order covers. updateChilds recycles a child
	 * when currRotation leaves this range by more than half a slot (11.25°), then shifts both
	 * bounds by one slot.
	 */
	private float prevMinRotation = 0.0f;
	private float prevMaxRotation = 0.0f;
	private Matrix lastMatrix;
	/**
	 * Circle geometry from the last onLayout. resetLayout and updateChilds reuse it, so they need
	 * a layout pass first.
	 */
	private float radius;
	private int centerX;
	private int centerY;
	private int centerXOffset;
	private int centerYOffset;
	
	/**
	 * Intro steps left; 16 steps of 5.625° turn the ring by 90°.
	 */
	private int stepsToAnimate;
	
	
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private float mLastMotionY;

	/**
	 * Becomes TOUCH_STATE_SCROLLING once a move passes mTouchSlop on either axis; a release in
	 * that state snaps the ring instead of selecting a child.
	 */
	private int mTouchState = TOUCH_STATE_REST;
	private int mTouchSlop;
	private float mLastMotionX;
	private VelocityTracker mVelocityTracker;
	/**
	 * Angle of the ACTION_DOWN point as computed by xyToDegrees. It stays NaN until the first
	 * press, which blocks rotation.
	 */
	private float dragStartDeg = Float.NaN;
	
	/**
	 * May be null, and taps are then ignored.
	 */
	private WheelLayoutListener listener;
    public WheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The platform touch slop separates a tap from a drag in both touch handlers.
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
    }
    
    public void setSelectedListener(WheelLayoutListener wheelListener){
    	listener = wheelListener;
    }
    
    
    
    public WheelLayout(final Context context) {
        super(context);
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures the children as rows that wrap when the next child would pass the available
        // width, and stores each child's row position in its LayoutParams. The wheel itself places
        // children in onLayout. Example with no padding and width 300: three children 120 wide put
        // the third on a second row, because 240 + 120 > 300.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an unspecified width there is no limit to wrap against, so all children stay on one
        // row.
        boolean growHeight = widthMode != MeasureSpec.UNSPECIFIED;

        int width = 0;
        int height = getPaddingTop();

        int currentWidth = getPaddingLeft();
        int currentHeight = 0;

        boolean breakLine = false;
        boolean newLine = false;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // A child also starts a new row when the previous child's LayoutParams set breakLine.
            if (growHeight && (breakLine || currentWidth + child.getMeasuredWidth() > widthSize)) {
                height += currentHeight;
                currentHeight = 0;
                width = Math.max(width, currentWidth);
                currentWidth = getPaddingLeft();
                newLine = true;
            } else {
                newLine = false;
            }

            lp.x = currentWidth;
            lp.y = height;

            currentWidth += child.getMeasuredWidth();
            currentHeight = Math.max(currentHeight, child.getMeasuredHeight());

            breakLine = lp.breakLine;
        }

        // Adds the last row, which the loop never closes.
        if (!newLine || count > 0) {
            height += currentHeight;
            width = Math.max(width, currentWidth);
        }

        width += getPaddingRight();
        height += getPaddingBottom();

        // resolveSize returns the spec size for EXACTLY, the smaller of the two for AT_MOST, and
        // the computed size otherwise.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // Each start offset centres up to five children on 225°, halfway along the visible quarter
        // circle. Two children sit at 236.25° and 213.75°, and four run from 258.75° down to
        // 191.25°. Zero children, or five or more, start at 270°.
        switch(count)
        {
        	case 1:
        		currRotation = SINGLE_CHILD_OFFSET;
        		lastRotPosition = currRotation;
        		break;
        	case 2:
        		currRotation = DOUBLE_CHILD_OFFSET;
        		lastRotPosition = currRotation;
        		break;
        	case 3:
        		currRotation = TRIPLE_CHILD_OFFSET;
        		lastRotPosition = currRotation;
        		break;
        	case 4:
        		currRotation = QUADRUPLE_CHILD_OFFSET;
        		lastRotPosition = currRotation;
        		break;
        	default:
        		currRotation = FIVEPLUS_CHILD_OFFSET;
        		lastRotPosition = currRotation;
        		break;
        }
        // The centre sits one sixteenth in from the right and bottom edges, and the radius is
        // three quarters of r in integer arithmetic. Example: r = 800 and b = 1200 give centre
        // (750, 1125) and radius 600.
        centerXOffset = r/16;
        centerYOffset = b/16;
        centerX = r-centerXOffset;
        centerY = b-centerYOffset;
        radius = 3*r/4;
        
        // Child i is laid out at −22.5·i degrees from the centre, with y pointing down, and
        // drawChild adds currRotation. At 270°, child 0's origin lies straight above the centre
        // and child 4's straight to its left, so five children fill the quarter circle.
        double slice = -22.5;
        childInfo  = new ArrayList<WheelChildViewMetaInfo>();
        
        for (int i =0; i< count; i++)
        {
        	double angle = i*slice;
        	
            // Example with the centre and radius above: child 1 (angle −22.5°) gets left = 750 +
            // 600·0.924 ≈ 1304 and top = 1125 − 600·0.383 ≈ 895.
            int leftOffset = (int) (centerX + radius*Math.cos(Math.toRadians(angle)));
            int topOffset = (int) (centerY + radius*Math.sin(Math.toRadians(angle)));

            View child = getChildAt(i);
            WheelChildViewMetaInfo newInfo = new WheelChildViewMetaInfo();
            newInfo.position = i;
            // anglePosition stores 270 plus the layout angle, so child 0 starts at 270 and each
            // later child 22.5 lower. updateChilds subtracts 270 to get the layout angle back.
            newInfo.anglePosition = 270F + (float)angle;
            newInfo.child  = child;
            childInfo.add(newInfo);
            
            LayoutParams lp = (LayoutParams)child.getLayoutParams();
            
            child.layout(leftOffset, topOffset, leftOffset + child.getMeasuredWidth(), topOffset + child.getMeasuredHeight());
        }
        // With fewer than five children the wheel is locked; each layout pass recomputes this.
        ignoreTouch = count < 5;
        // With eight children this gives the range 270 to 337.5. With fewer than five the range is
        // inverted, but ignoreTouch stops updateChilds from using it.
        prevMaxRotation = 270.0f +  ((count-5) * 22.5f);
        prevMinRotation = 270.0f;
    }

    /**
     * Lays out every child again at its original slot and restores the start rotation of 270°,
     * undoing any recycling done by updateChilds. Unlike onLayout, it keeps centerX, centerY,
     * radius and ignoreTouch from the last layout pass.
     */
    public void resetLayout()
    {
    	currRotation = FIVEPLUS_CHILD_OFFSET;
		lastRotPosition = currRotation;
    	
        double slice = -22.5;
        childInfo  = new ArrayList<WheelChildViewMetaInfo>();
        
        for (int i =0; i< getChildCount() ; i++)
        {
        	double angle = i*slice;
        	
            int leftOffset = (int) (centerX + radius*Math.cos(Math.toRadians(angle)));
            int topOffset = (int) (centerY + radius*Math.sin(Math.toRadians(angle)));

            View child = getChildAt(i);
            WheelChildViewMetaInfo newInfo = new WheelChildViewMetaInfo();
            newInfo.position = i;
            newInfo.anglePosition = 270F + (float)angle;
            newInfo.child  = child;
            childInfo.add(newInfo);
            
            LayoutParams lp = (LayoutParams)child.getLayoutParams();
            
            child.layout(leftOffset, topOffset, leftOffset + child.getMeasuredWidth(), topOffset + child.getMeasuredHeight());
        }
        prevMaxRotation = 270.0f +  ((getChildCount()-5) * 22.5f);
        prevMinRotation = 270.0f;
    }
    
	public void fireFirstTimeAnimate(final Activity activity) {
		
		// mActivity is set only here, and the snap animation in onTouchEvent posts through it, so
		// this must be called before a drag can end.
		mActivity = activity;
		if(ignoreTouch)
		{
			return;
		}
		if (getChildCount() < 5)
		{
			return;
		}
		
		// Stops any running animation so that two timers never step the rotation together.
		if (masterTimer != null)
		{
			masterTimer.cancel();
			masterTimer = null;
		}
		
		resetLayout();
		// Play feedback
		class LBSFlutterSound extends Thread {
		    public void run() {
		    	if (lsFlutterMediaPlayer != null) {
		    		lsFlutterMediaPlayer.release();
		    	}
		    	lsFlutterMediaPlayer = MediaPlayer.create(activity, R.raw.lbsflutter);
		    	if(lsFlutterMediaPlayer != null) {
			    	lsFlutterMediaPlayer.start(); // no need to call prepare(); create() does that for you
		    	}
		    }
		}
		(new LBSFlutterSound()).start();
		stepsToAnimate = 16;
		 
		animatedBefore = true;
		masterTimer = new Timer();
		// Waits 200 ms, then steps every 50 ms, with each step run on the UI thread so the
		// rotation, the layout changes and invalidate happen there. Sixteen steps take the ring
		// from 270° to 360° in about 800 ms, and then the timer cancels itself.
		masterTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// Handles a tick that was already queued after the count ran out.
						if (stepsToAnimate <= 0)
						{
							if (masterTimer != null)
							{
								masterTimer.cancel();
							}
						}
						else
						{
							// lastRotPosition follows along, so a drag that starts mid-animation
							// begins from the angle on screen.
							currRotation += 5.625f;
							lastRotPosition = currRotation;
							updateChilds();
							invalidate();
							
							stepsToAnimate--;
							
							if (stepsToAnimate <= 0) {
								if(masterTimer != null) {
									masterTimer.cancel();
								}
							}
						}
						
					}
				});
			}
			
		}, 200, 50);
	}
	
	/*
	 * Moves the child that rotated past one end of the wheel to the other end.
	 */
	 protected void updateChilds()
	 {
		// Only one child moves per call, so a change of several slots in one step needs that many
		// later calls to finish recycling.
		synchronized (WheelLock){
			if (!ignoreTouch) {
	
			 	// Turning past the upper bound: the entry at index 0 leaves that end, the others
			 	// shift down, and it is placed one slot below the new last entry. Example with
			 	// eight fresh children and bounds 270–337.5: at 349 (> 348.75), child 0 moves from
			 	// 270 to 112.5 − 22.5 = 90, and the bounds become 292.5–360.
			 	if ( currRotation > prevMaxRotation + 11.25f )
				{
	                WheelChildViewMetaInfo prevMax = childInfo.get(0);
	                int count = childInfo.size()-1;
	                for (int idx = 0; idx < count; idx++)
	                {
	                	childInfo.set(idx,childInfo.get(idx+1));
	                }
	                // After the shift, index count − 1 holds the old last entry.
	                prevMax.anglePosition = childInfo.get(count-1).anglePosition - 22.5f; 
	                int leftOffset = (int) (centerX + radius*Math.cos(Math.toRadians(prevMax.anglePosition-270f)));
	                int topOffset = (int) (centerY + radius*Math.sin(Math.toRadians(prevMax.anglePosition-270f)));
	
	                View child = prevMax.child;
	                
	                LayoutParams lp = (LayoutParams)child.getLayoutParams();
	
	                child.layout(leftOffset, topOffset, leftOffset + child.getMeasuredWidth(), topOffset + child.getMeasuredHeight());
	                childInfo.set(count, prevMax);
	                prevMinRotation+=22.5;
	                prevMaxRotation+=22.5;
	                return;
				}
				else if (currRotation < prevMinRotation - 11.25f)
				{
					// Mirror case below the lower bound: the smallest-angle entry moves to index
					// 0, one slot above the old first entry, and both bounds drop by 22.5.
					WheelChildViewMetaInfo prevMin = childInfo.get(childInfo.size()-1);
					
	                int count = childInfo.size()-1;
	                for (int idx = count; idx > 0; idx--)
	                {
	                	childInfo.set(idx,childInfo.get(idx-1));
	                }
	                prevMin.anglePosition = childInfo.get(0).anglePosition + 22.5f; 
	                int leftOffset = (int) (centerX + radius*Math.cos(Math.toRadians(prevMin.anglePosition-270f)));
	                int topOffset = (int) (centerY + radius*Math.sin(Math.toRadians(prevMin.anglePosition-270f)));
	
	                View child = prevMin.child;
	                
	                LayoutParams lp = (LayoutParams)child.getLayoutParams();
	
	                child.layout(leftOffset, topOffset, leftOffset + child.getMeasuredWidth(), topOffset + child.getMeasuredHeight());
	                childInfo.set(0, prevMin);
	                prevMinRotation-=22.5;
	                prevMaxRotation-=22.5;
	                return;
				}  	
			}
		}
	}	    

	@Override
	protected boolean drawChild(Canvas canvas, View child,
			long drawingTime) {
		canvas.save();
		// Rotating around the wheel centre turns every child by the same angle without moving its
		// layout. The child gets the same angle so WheelImageView can rotate back and keep the
		// image upright, and it gets the layout size to fade images near the edges. Every child
		// must be a WheelImageView, or the cast throws ClassCastException.
		canvas.rotate(currRotation, centerX, centerY);
		((WheelImageView)child).setRotation(currRotation); // loan this rotation to the image view once its drawn
		((WheelImageView)child).setMaxBounds(this.getWidth(), this.getHeight());
		boolean more = super.drawChild(canvas, child, drawingTime);
		canvas.restore();
		lastMatrix = canvas.getMatrix();
		return more;
	}
	
	
	   @Override
	    public boolean onInterceptTouchEvent(MotionEvent ev) {
	        /*
	         * This method JUST determines whether we want to intercept the motion.
	         * If we return true, onTouchEvent will be called and we do the actual
	         * scrolling there.
	         */

	        /*
		 * Shortcut the most recurring case: the user is in the dragging
		 * state and he is moving his finger.  We want to intercept this
		 * motion.
		 */
	        final int action = ev.getAction();
	        if ((action == MotionEvent.ACTION_MOVE) && (mTouchState == TOUCH_STATE_SCROLLING)) {
	            return true;
	        }

	        boolean intercept = false;

	        switch (action) {
	            case MotionEvent.ACTION_MOVE: {
	                /*
			 * Not dragging yet, otherwise the shortcut would have caught it. Check
			 * whether the user has moved far enough from his original down touch.
			 */

	                /*
			 * Locally do absolute value. mLastMotionY is set to the y value
			 * of the down event.
			 */
	                final float x = ev.getX();
	                // Movement on either axis past the slop starts a drag, but only x movement
	                // updates mLastMotionX.
	                final int xDiff = (int) Math.abs(x - mLastMotionX);
	                boolean xMoved = xDiff > mTouchSlop;

	                if (xMoved) {
	                    // Scroll if the user moved far enough along the X axis
	                    mTouchState = TOUCH_STATE_SCROLLING;
	                    intercept = true;
	                    mLastMotionX = x;
	                }

	                final float y = ev.getY();
	                final int yDiff = (int) Math.abs(y - mLastMotionY);
	                boolean yMoved = yDiff > mTouchSlop;

	                if (yMoved) {
	                	mTouchState = TOUCH_STATE_SCROLLING;
	                	intercept = true;
	                }
	                break;
	            }

	            case MotionEvent.ACTION_DOWN: {
	                /*
			 * Remember location of down touch. ACTION_DOWN always refers to
			 * pointer index 0.
			 */
	                mLastMotionY = ev.getY();
	                mLastMotionX = ev.getX();
	                break;
	            }

	            case MotionEvent.ACTION_CANCEL:
	            case MotionEvent.ACTION_UP:
	                // Release the drag
	                mTouchState = TOUCH_STATE_REST;
	                break;

	            case MotionEvent.ACTION_POINTER_DOWN:
	                break;

	            case MotionEvent.ACTION_POINTER_UP:
	                break;
	        }

	        /*
		 * Intercept only once a move starts the drag mode.
		 */
	        return intercept;
	    }
	   
	   /**
	    * Takes coordinates scaled to 0–1 of the view size and measures them from the bottom-right
	    * corner (1, 1), passing x before y to atan2. Strictly inside the view both offsets are
	    * negative, so results lie between −180° and −90° and never cross the atan2 jump. (0.5,
	    * 0.5) gives −135°, points near the bottom-left approach −90°, and points near the
	    * top-right approach −180°.
	    */
	   private float xyToDegrees(float x, float y)
	   {
		   // Straightforward computation of the angle of x,y around CENTER of UNIT CIRCLE (not center of view)
		   return (float)Math.toDegrees(Math.atan2(x-1f, y-1f));		   
	   }
	   
	    @SuppressWarnings("unused")
		@Override
	    public boolean onTouchEvent(MotionEvent ev) {
	        // Obtained lazily and fed every event; it is released when a drag ends with rotation
	        // enabled.
	        if (mVelocityTracker == null) {
	            mVelocityTracker = VelocityTracker.obtain();
	        }
	        mVelocityTracker.addMovement(ev);
	    	
	        final int action = ev.getAction();
	        final float x = ev.getX();
	        final float y = ev.getY();

	        switch (action) {           
	        	case MotionEvent.ACTION_DOWN: {
	        		
	        		 mLastMotionX = x;
	                 mLastMotionY = y;

	                 dragStartDeg = xyToDegrees(x/this.getWidth(),y/this.getHeight());
		        	 break;
	        	}
	                case MotionEvent.ACTION_UP:
		                // A release that never passed the slop counts as a tap. Each child's
		                // bounds, as stored by its last onDraw, are tested against a 1-pixel
		                // rectangle at the touch point. The first child that overlaps is reported
		                // by its child index, not by its childInfo slot.
		                if (mTouchState != TOUCH_STATE_SCROLLING) {
		                	// Look to see which child they touched
		                	final int count = getChildCount();

		            		for (int i = 0; i < count; i++) {
		            			final View child = getChildAt(i);
		            			WheelImageView wheelChild = (WheelImageView)child;
		            	        RectF oBounds = wheelChild.getBounds();
		            	        
		            	        if (oBounds.intersects(x, y, x+1, y+1)){
		            	        	if(listener != null){
		            	        		listener.onChildSelected(i);
		            	        	}
		            	            break;
		            	        }
		            	    }
		            	}
		                else
		                {
		                	if (ignoreTouch) {
		                		break;
		                	}
				                if (!Float.isNaN(this.dragStartDeg)) {
				                	float currentDeg = xyToDegrees(x/this.getWidth(),y/this.getHeight());
				                	if (!Float.isNaN(currentDeg)) {
				                		float deltaDeg = this.dragStartDeg - currentDeg;
				                	
					                	// The new angle is the base plus how far the finger has
					                	// turned around the corner since ACTION_DOWN. The drag
					                	// itself leaves lastRotPosition alone until release, so
					                	// each delta is measured against the press point.
					                	this.currRotation= this.lastRotPosition + deltaDeg; 
				                		updateChilds();
						                invalidate();
				                			
				                		
							                // automatically shift to a position referencing an item, rather than in-between
						                if (this.currRotation % 22.5F != 0F){
						                	if (this.masterTimer != null)
						                	{
						                		this.masterTimer.cancel();
						                		this.masterTimer = null;
						                		
						                	}
						                	// The snap runs over three timer ticks, and the target
						                	// slot follows the drag direction. Example: at
						                	// currRotation 300 (300 / 22.5 = 13.33, floor 13), a
						                	// positive delta aims at 315 in steps of +5, and a
						                	// negative one aims at 292.5 in steps of −2.5.
						                	triggers = 3;
						                	
	
						                	// if deltaDeg < 0F , we're trying to turn to the left (lower) or the current numerical position
						                	float targetRotation;
						                	int floor = (int)((this.currRotation / 22.5 ));
						                	if (deltaDeg < 0F) {
						                		targetRotation = floor * 22.5F;
						                	}
						                	// else we're trying to turn to the right (greater) than the current numerical position
						                	else {
						                		targetRotation = (floor+1) * 22.5F;
						                	}
						                	
						                	// Final so the timer task can read it; each tick adds
						                	// the same amount.
						                	final float incrementAmmounts = (targetRotation - this.currRotation)/triggers;
						                	
						                	if (this.masterTimer == null)
						                	{
						                		this.masterTimer = new Timer();
						                	}
						                	
						                	// step toward the target rotation every 100 millis
						                	this.masterTimer.scheduleAtFixedRate(new TimerTask() {
											
												@Override
												public void run() {
													// Each tick hops to the UI thread through mActivity,
													// so fireFirstTimeAnimate must have set it. The ring
													// is stepped, recycled and redrawn there, and the
													// timer clears itself after the third step.
													mActivity.runOnUiThread(new Runnable() {
														
														@Override
														public void run() {
															if (triggers <= 0) {
																if (masterTimer != null)
																{
																	masterTimer.cancel();
																	masterTimer = null;
																}
															}  else {
																currRotation+=incrementAmmounts;
																lastRotPosition = currRotation;
																updateChilds();
																postInvalidate();
																
																triggers--;
																
																if (triggers <= 0){
																	if(masterTimer != null) {
																		masterTimer.cancel();
																		masterTimer = null;
																	}
																}
															}
														}
													});
												}
												
											}, 100, 100);
					                	
		
						                }
						                
		                    		}
		                    	}
		                    
		                	// recycle
		                	if (mVelocityTracker != null) { 
		                		mVelocityTracker.recycle();
		                		mVelocityTracker = null;
		                	}
	                	}
		                
		                // SAVE THE CURRENT ROTATION AND RESET UI STATE TO REST
		                this.lastRotPosition = this.currRotation;
		                
		                // Saving the angle before going to rest lets the next drag build on the
		                // released angle. A running snap timer keeps moving lastRotPosition as it
		                // steps.
		                mTouchState = TOUCH_STATE_REST;
		                
		                break;
	            case MotionEvent.ACTION_MOVE:
	            	if (ignoreTouch) 
	            	{
	            		break;
	            	}
	                // Repeats the slop test, since moves can reach this handler without passing
	                // through onInterceptTouchEvent.
	                final int xDiff = (int) Math.abs(x - mLastMotionX);
	                final int yDiff = (int) Math.abs(y - mLastMotionY);

	                boolean moved = xDiff > mTouchSlop || yDiff > mTouchSlop;
	                if (moved) {
	                	mTouchState = TOUCH_STATE_SCROLLING;
	                }
	                if (mTouchState == TOUCH_STATE_SCROLLING){
	                	if (!Float.isNaN(this.dragStartDeg)) {
	                		float currentDeg = xyToDegrees(x/this.getWidth(),y/this.getHeight());
				        	if (!Float.isNaN(currentDeg)) 
				        	{
					        	// A new drag stops any intro or snap animation so it cannot
					        	// overwrite the angle under the finger.
					        	if (this.masterTimer != null)
					        	{
					        		this.masterTimer.cancel();
					        		this.masterTimer = null;
					        	}
					        	
				        		float deltaDeg = this.dragStartDeg - currentDeg;
					        	this.currRotation= this.lastRotPosition + deltaDeg; 
				        		updateChilds();
				                postInvalidate();
				        	}
	                	}
	                }
	                
	                break;

	            case MotionEvent.ACTION_CANCEL:
	            	mTouchState = TOUCH_STATE_REST;
	            	break;
	            	
	            case MotionEvent.ACTION_POINTER_UP:
	            case MotionEvent.ACTION_POINTER_DOWN:
	            default:
	            	break;
	                
	        }

	        // Consuming every event keeps the rest of the gesture coming to this view.
	        return true;
	    }
	   @Override
	   protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
	       // Rejecting other parameter types makes addView convert them through
	       // generateLayoutParams, so the casts in onMeasure and onLayout succeed.
	       return p instanceof LayoutParams;
	   }

	   @Override
	   protected WheelLayout.LayoutParams generateDefaultLayoutParams() {
	       return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	   }

	   @Override
	   public WheelLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
	       return new LayoutParams(getContext(), attrs);
	   }

	   @Override
	   protected WheelLayout.LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams p) {
	       return new LayoutParams(p.width, p.height);
	   }
	   
	   /**
	    * Carries the row position that onMeasure computes and the breakLine flag it reads; the
	    * defaults are wrap_content in both directions.
	    */
	   public static class LayoutParams extends ViewGroup.LayoutParams {

	       /**
	        * Extra horizontal spacing between widgets.
	        */
	       public int horizontalSpacing;

	       /**
	        * When set to true, the view following the one with this LayoutParams
	        * starts a new line.
	        */
	       public boolean breakLine;

	       /**
	        * The location of the view, as assigned by the WheelLayout.
	        */
	       int x, y;
	       

	       public LayoutParams(int w, int h) {
	           super(w, h);
	       }

	       
	       public LayoutParams(Context context, AttributeSet attrs) {
	            super(context, attrs);
	        }
	   }

	/**
	 * Bookkeeping for one child on the ring: its index at layout time, its current anglePosition
	 * and the view itself.
	 */
	private class WheelChildViewMetaInfo
	{
		public int position;
		public float anglePosition;
		public View child;
		
		
	}
}
