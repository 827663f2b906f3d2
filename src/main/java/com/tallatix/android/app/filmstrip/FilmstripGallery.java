/*
 * Gallery variant that draws each child through a FilmstripTransformation and lets callers block
 * scrolling in either direction. A scroll in a blocked direction is consumed and reported to an
 * optional SwipeDeniedListener instead of moving the strip. Flings are dropped unless
 * callSuperFling is set, and movePrevious and moveNext step the selection by faking D-pad key
 * presses.
 */
package com.tallatix.android.app.filmstrip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class FilmstripGallery extends Gallery
{

    public interface SwipeDeniedListener
    {
        public void onLeftSwipeDenied();

        public void onRightSwipeDenied();
    }

    private SwipeDeniedListener listener;

    private boolean leftScrollEnabled = true;
    private boolean rightScrollEnabled = true;

    /**
     * While false, every fling is ignored and only drag scrolling moves the strip.
     */
    public boolean callSuperFling = false;


    public FilmstripGallery(Context ctx, AttributeSet attrSet)
    {
        super(ctx, attrSet);
    }

    public void setSwipeDenyListener(SwipeDeniedListener listener)
    {
        this.listener = listener;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        boolean handled = false;
        if (callSuperFling)
        {
            setPressed(false);
            handled = super.onFling(e1, e2, velocityX, velocityY);
        }
        return handled;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // Starts true so that blocked scrolls are still reported as consumed.
        boolean handled = true;
        // distanceX is the previous x minus the current x, so a negative value is a drag toward
        // the right; the left-denied callback fires on every such event.
        if (!leftScrollEnabled && distanceX < 0)
        {
            if (listener != null)
                listener.onLeftSwipeDenied();
        }
        else if (!rightScrollEnabled && distanceX > 0)
        {
            // The right-denied callback fires only when a single scroll event moves more than 50
            // pixels, so small drags stay silent.
            if ((listener != null) && distanceX > 50)
                listener.onRightSwipeDenied();
        }
        else
        {
            setPressed(false);
            handled = super.onScroll(e1, e2, distanceX, distanceY);
        }
        return handled;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t)
    {
        // Returning true makes the framework apply t to the child when drawing it.
        t.set(new FilmstripTransformation(this, child, t));
        return true;
    }

    /**
     * Reports a fixed horizontal scroll range.
     */
    @Override
    protected int computeHorizontalScrollRange()
    {
        return 1;
    }

    public void movePrevious()
    {
        onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
    }

    public void moveNext()
    {
        onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    public void setLeftScrollEnabled(boolean enabled)
    {
        leftScrollEnabled = enabled;
    }

    public void setRightScrollEnabled(boolean enabled)
    {
        rightScrollEnabled = enabled;
    }

}
