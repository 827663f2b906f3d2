/*
 * Transformation that keeps the matrix of the transformation passed in and sets alpha to 1, so
 * filmstrip children draw fully opaque.
 */
package com.tallatix.android.app.filmstrip;

import android.view.View;
import android.view.animation.Transformation;

public class FilmstripTransformation extends Transformation
{
    private static final float ZOOM_SCALE_BACK = -0.15f;
    private static final float ZOOM_SCALE_FRONT = 0.25f;

    public FilmstripTransformation(View parent, View child, Transformation old)
    {
        mMatrix = old.getMatrix();
        mAlpha = 1;
    }
}
