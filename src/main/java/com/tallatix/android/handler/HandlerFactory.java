/*
 * Static helpers that choose a handler implementation from the concrete widget type and from which
 * optional views are present; the class holds only these factories and cannot be instantiated.
 */
package com.tallatix.android.handler;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tallatix.android.app.util.ImagePackFetcher;
import com.tallatix.android.app.util.PlayerProgressUpdater;
import com.tallatix.java.sdk.enums.ContentAction;

public class HandlerFactory {

    private HandlerFactory() {
    }

    /**
     * The order of checks matters: missing time labels win over the SeekBar check, so a SeekBar
     * without both labels still gets the plain progress-bar handler. Only a SeekBar with both
     * labels gets the seek-aware handler that also receives res.
     */
    public static PlayerProgressUpdater.Listener makeProgressBarHandler(ProgressBar progressBar, Resources res, TextView timeElapsed, TextView totalTime) {
        // If we don't have the necessary text views for the time fields, just
        // do a progress bar
        if (timeElapsed == null || totalTime == null) {
            return new PlayerProgressUpdater.ProgressBarHandler(progressBar);
        }
        // If it's a seekbar, we add seekbar handling and pass in the
        // resources
        else if (progressBar instanceof SeekBar) {
            return new PlayerProgressUpdater.SeekBarAndTimeHandler((SeekBar) progressBar, res, timeElapsed, totalTime);
        }
        // Just a regular progress bar
        else {
            return new PlayerProgressUpdater.ProgressAndTimeHandler(progressBar, timeElapsed, totalTime);
        }
    }

    /**
     * An ImageButton gets the icon set as its image. Any other view is cast to Button, so it must
     * be a Button or a subclass, or the cast throws ClassCastException.
     */
    public static ActionViewHandler makeActionViewHandler(ImagePackFetcher iconFetcher, View view, ContentAction action, int unpressedRes, int pressedRes, int disabledRes) {
        if (view instanceof ImageButton) {
            return new ActionViewHandler.ImageButtonActionViewHandler(iconFetcher, (ImageButton) view, action, unpressedRes, pressedRes, disabledRes);
        }
        else {
            return new ActionViewHandler.ButtonActionViewHandler(iconFetcher, (Button) view, action, unpressedRes, pressedRes, disabledRes);
        }
    }

    /**
     * view must be an ImageView (an ImageButton qualifies), otherwise the cast throws.
     */
    public static ActionViewHandler makeActionImageViewHandler(ImagePackFetcher iconFetcher, View view, ContentAction action, int unpressedRes, int pressedRes, int disabledRes) {
        return new ActionViewHandler.ImageViewActionViewHandler(iconFetcher, (ImageView) view, action, unpressedRes, pressedRes, disabledRes);
    }
}
