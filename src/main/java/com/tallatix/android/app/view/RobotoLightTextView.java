/*
 * A TextView that always draws in Roboto Light, whichever constructor inflates it.
 */
package com.tallatix.android.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.util.FontUtil;

/**
 * A simple class for a Roboto Light typeface TextView.
 */
public class RobotoLightTextView extends TextView {
    public RobotoLightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fonts come from the application context's assets, not from the passed context.
        setTypeface(FontUtil.getRobotoLight(AhaApplication.getAppContext().getAssets()));
    }

    public RobotoLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontUtil.getRobotoLight(AhaApplication.getAppContext().getAssets()));
    }

    public RobotoLightTextView(Context context) {
        super(context);
        setTypeface(FontUtil.getRobotoLight(AhaApplication.getAppContext().getAssets()));
    }
}
