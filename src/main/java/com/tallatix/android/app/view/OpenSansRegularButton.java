/*
 * A button that applies FontUtil's Open Sans semi-bold typeface in each of its three constructors.
 */
package com.tallatix.android.app.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.util.FontUtil;

public class OpenSansRegularButton extends AppCompatButton
{

    public OpenSansRegularButton(Context context, AttributeSet attr, int defStyle)
    {
        super(context, attr, defStyle);
        // The font is loaded through the application's asset manager rather than the passed
        // context. These two lines repeat in each constructor because the shorter constructors
        // call super directly instead of delegating.
        AssetManager am = AhaApplication.getAppContext().getAssets();
        setTypeface(FontUtil.getOpenSansSemiBold(am));
    }

    public OpenSansRegularButton(Context context, AttributeSet attr) {
        super(context, attr);
        AssetManager am = AhaApplication.getAppContext().getAssets();
        setTypeface(FontUtil.getOpenSansSemiBold(am));
    }

    public OpenSansRegularButton(Context context)
    {
        super(context);
        AssetManager am = AhaApplication.getAppContext().getAssets();
        setTypeface(FontUtil.getOpenSansSemiBold(am));
    }

}
