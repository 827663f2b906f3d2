package com.tallatix.android.app.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.tallatix.android.imagecache.SimpleBitmapFetcher;
import com.tallatix.java.sdk.ActionDefinition;

/**
 * Utility class to handle loading of unpressed, pressed, and disabled bitmaps into a StateListDrawable.
 */
public class ImagePackFetcher {

    private static final boolean DEBUG = false;
    private static final String TAG = "ImagePackFetcher";

    private final SimpleBitmapFetcher mBitmapFetcher;
    private final Resources mResources;

    public interface ImagePackCallback {
        public void onStateListDrawableLoaded(StateListDrawable stateListDrawable);
    }

    public ImagePackFetcher(Resources resources, SimpleBitmapFetcher bitmapFetcher) {
        mResources = resources;
        mBitmapFetcher = bitmapFetcher;
    }

    /**
     * StateListDrawable uses the first entry whose states match, in insertion order. A pressed,
     * enabled view therefore shows the pressed image, because that entry comes before the enabled
     * one. A disabled view matches only the last entry.
     */
    private StateListDrawable createStateListDrawable(Drawable unpressed, Drawable pressed, Drawable disabled) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
        stateListDrawable.addState(new int[] { android.R.attr.state_selected }, pressed);
        stateListDrawable.addState(new int[] { android.R.attr.state_enabled }, unpressed);
        stateListDrawable.addState(new int[] { -android.R.attr.state_enabled }, disabled);
        return stateListDrawable;
    }

    /**
     * This will load the default drawable, update it with a downloaded image, if found, and return it
     * in a state list drawable in the provided callback.
     *
     * @param actionDefinition The ActionDefinition that has the icon urls.
     * @param defaultUnpressedId The resource to use as default if either the unpressed url is not found.
     * @param defaultPressedId The resource to use just for pressed state.
     * @param defaultDisabledId The resource to use just for disabled state.
     * @param callback Callback to the fragment when image is loaded.
     */
    public void loadImage(ActionDefinition actionDefinition, int defaultUnpressedId, int defaultPressedId,
                          int defaultDisabledId, ImagePackCallback callback) {
        // The defaults are cast to BitmapDrawable because their bitmaps are passed to fetchBitmap
        // below. A resource of another drawable type throws ClassCastException here.
        BitmapDrawable defaultUnpressedDrawable = (BitmapDrawable) mResources.getDrawable(defaultUnpressedId);
        BitmapDrawable defaultPressedDrawable = (BitmapDrawable) mResources.getDrawable(defaultPressedId);
        BitmapDrawable defaultDisabledDrawable = (BitmapDrawable) mResources.getDrawable(defaultDisabledId);

        StateListDrawable defaultStateListDrawable = createStateListDrawable(defaultUnpressedDrawable,
                defaultPressedDrawable, defaultDisabledDrawable);

        // Unless both icon URLs are present, only the defaults are delivered and nothing is
        // fetched.
        if ((actionDefinition == null) ||
                (actionDefinition.getIconURL() == null) || (actionDefinition.getIconURLPressed() == null)) {
            callback.onStateListDrawableLoaded(defaultStateListDrawable);
        }
        else {
            // The defaults are delivered at once. The callback can therefore fire twice: first
            // with the defaults, then with the fetched images.
            callback.onStateListDrawableLoaded(defaultStateListDrawable);

            String keyUnpressed = actionDefinition.getIconURL().toExternalForm();
            String keyPressed = actionDefinition.getIconURLPressed().toExternalForm();

            ImagePackFetchCallback fetchCallback = new ImagePackFetchCallback(keyUnpressed, keyPressed,
                    defaultUnpressedDrawable, defaultPressedDrawable, defaultDisabledDrawable, callback);
            // Both fetches share one callback object, which counts the results and builds the
            // final drawable after the second one.
            mBitmapFetcher.fetchBitmap(keyUnpressed, defaultUnpressedDrawable.getBitmap(), fetchCallback);
            mBitmapFetcher.fetchBitmap(keyPressed, defaultPressedDrawable.getBitmap(), fetchCallback);
        }
    }

    /**
     * Collects the two fetch results of one loadImage call and delivers a combined drawable once
     * both have arrived.
     */
    private class ImagePackFetchCallback implements SimpleBitmapFetcher.FetchBitmapCallback  {

        private final String mKeyUnpressed;
        private final String mKeyPressed;

        private final Drawable mDefaultUnpressed;
        private final Drawable mDefaultPressed;
        private final Drawable mDefaultDisabled;

        private final ImagePackCallback mCallback;

        /**
         * onFetched updates the result fields and the counter under this lock for both fetches.
         */
        private final Object mFetchLock = new Object();

        private int mImagesFetched;
        private Bitmap mUnpressedFetched;
        private Bitmap mPressedFetched;

        public ImagePackFetchCallback(String unpressedUrl, String pressedUrl, Drawable defaultUnpressed,
                                      Drawable defaultPressed, Drawable defaultDisabled, ImagePackCallback callback) {
            mKeyUnpressed = unpressedUrl;
            mKeyPressed = pressedUrl;
            mDefaultUnpressed = defaultUnpressed;
            mDefaultPressed = defaultPressed;
            mDefaultDisabled = defaultDisabled;
            mCallback = callback;
            mImagesFetched = 0;
        }

        @Override
        public void onFetched(String key, Bitmap bitmap) {
            int totalImages;

            // Assign the bitmap as either the unpressed or pressed fetched result.
            synchronized(mFetchLock) {
                // A key that matches neither URL still counts toward the two results. If both URLs
                // are equal, the first branch takes both results, the pressed bitmap stays null,
                // and the default pressed image is used.
                if (key.equals(mKeyUnpressed)) {
                    mUnpressedFetched = bitmap;
                }
                else if (key.equals(mKeyPressed)) {
                    mPressedFetched = bitmap;
                }

                // If the number of images fetched is 2 that means we have completed a set.
                // This is when we update the StateListDrawable with the fetched drawable.
                totalImages = ++mImagesFetched;
                // Only the second result triggers delivery. Any further callback pushes the count
                // past 2 and is ignored.
                if (totalImages == 2) {
                    Drawable updatedUnpressed;
                    Drawable updatedPressed;

                    // A null result keeps the default image for that state.
                    if (mUnpressedFetched == null) {
                        updatedUnpressed = mDefaultUnpressed;
                    }
                    else {
                        updatedUnpressed = new BitmapDrawable(mResources, mUnpressedFetched);
                    }

                    if (mPressedFetched == null) {
                        updatedPressed = mDefaultPressed;
                    }
                    else {
                        updatedPressed = new BitmapDrawable(mResources, mPressedFetched);
                    }

                    // The disabled state always uses the default, since no URL is fetched for it.
                    StateListDrawable updatedStateListDrawable = createStateListDrawable(updatedUnpressed,
                            updatedPressed, mDefaultDisabled);

                    // The caller's callback runs while this lock is held.
                    mCallback.onStateListDrawableLoaded(updatedStateListDrawable);
                }
            }
        }

    }

    private static void log(String message) {
    }
}
