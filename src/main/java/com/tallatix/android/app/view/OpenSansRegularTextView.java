/*
 * A TextView that applies FontUtil's Open Sans Regular typeface in each of its three constructors.
 */
package com.tallatix.android.app.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.util.FontUtil;

public class OpenSansRegularTextView extends AppCompatTextView
{

    public OpenSansRegularTextView(Context context, AttributeSet attr, int defStyle)
    {
        super(context, attr, defStyle);
        // The font is loaded through the application's asset manager rather than the passed
        // context. These two lines repeat in each constructor because the shorter constructors
        // call super directly instead of delegating.
        AssetManager am = AhaApplication.getAppContext().getAssets();
        setTypeface(FontUtil.getOpenSansRegular(am));
    }

    public OpenSansRegularTextView(Context context, AttributeSet attr) {
        super(context, attr);
        AssetManager am = AhaApplication.getAppContext().getAssets();
        setTypeface(FontUtil.getOpenSansRegular(am));
    }

    public OpenSansRegularTextView(Context context)
    {
        super(context);
        AssetManager am = AhaApplication.getAppContext().getAssets();
        setTypeface(FontUtil.getOpenSansRegular(am));
    }

}
