/*
 * Keeps a content-action button's icon in step with the current content. On each content change it
 * looks up that action's definition and asks an image fetcher for a state-list drawable built from
 * it and three fallback resource ids. The fetcher answers through a shared callback, which posts
 * the drawable to this handler's thread so that subclasses apply it there in updateView. The three
 * nested subclasses differ only in how they set the drawable on their view type. The fetcher and
 * the views are held weakly, so a collected fetcher skips the load and a collected view skips the
 * update.
 */
package com.tallatix.android.handler;

import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.tallatix.android.app.util.ImagePackFetcher;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.java.sdk.ActionDefinition;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.impl.ContentImpl;

import java.lang.ref.WeakReference;

public abstract class ActionViewHandler extends Handler implements CurrentContent.OnContentChangedListener {

    /**
     * One callback instance serves every load. Posting hands the drawable to the thread whose
     * looper this Handler was created on, so the view update runs there rather than on whatever
     * thread the fetcher calls back from.
     */
    private final ImagePackFetcher.ImagePackCallback IMAGE_PACK_CALLBACK = new ImagePackFetcher.ImagePackCallback() {

        @Override
        public void onStateListDrawableLoaded(final StateListDrawable stateListDrawable) {
            post(new Runnable() {

                @Override
                public void run() {
                    updateView(stateListDrawable);
                }
            });
        }
    };

    /**
     * Weak so this handler never keeps the fetcher alive; once it is collected, content changes
     * stop triggering loads.
     */
    private final WeakReference<ImagePackFetcher> mIconFetcherRef;
    private final ContentAction mContentAction;
    private final int mUnpressedRes;
    private final int mPressedRes;
    private final int mDisabledRes;

    protected ActionViewHandler(ImagePackFetcher iconFetcher, ContentAction action, int unpressedRes, int pressedRes, int disabledRes) {
        mIconFetcherRef = new WeakReference<ImagePackFetcher>(iconFetcher);
        mContentAction = action;
        mUnpressedRes = unpressedRes;
        mPressedRes = pressedRes;
        mDisabledRes = disabledRes;
    }

    @Override
    public final void onContentChanged(ContentImpl content) {
        // action stays null when the content does not offer mContentAction, and null is what the
        // fetcher then receives along with the fallback ids.
        ActionDefinition action;
        if (CurrentContent.isActionAvailable(content, mContentAction)) {
            action = content.getActionDefinition(mContentAction);
        }
        else {
            action = null;
        }

        ImagePackFetcher fetcher = mIconFetcherRef.get();
        if (fetcher != null) {
            fetcher.loadImage(action, mUnpressedRes, mPressedRes, mDisabledRes, IMAGE_PACK_CALLBACK);
        }
    }

    /**
     * Runs on this handler's thread with the drawable the fetcher produced; implementations must
     * tolerate their view having been collected.
     */
    protected abstract void updateView(StateListDrawable drawable);


    public static class ImageButtonActionViewHandler extends ActionViewHandler {
        private WeakReference<ImageButton> mButtonRef;

        public ImageButtonActionViewHandler(ImagePackFetcher iconFetcher, ImageButton btn, ContentAction action, int unpressedRes, int pressedRes, int disabledRes) {
            super(iconFetcher, action, unpressedRes, pressedRes, disabledRes);
            mButtonRef = new WeakReference<ImageButton>(btn);
        }

        @Override
        protected void updateView(StateListDrawable drawable) {
            ImageButton button = mButtonRef.get();
            if (button != null) {
                button.setImageDrawable(drawable);
            }
        }
    }

    public static class ButtonActionViewHandler extends ActionViewHandler {
        private WeakReference<Button> mButtonRef;

        public ButtonActionViewHandler(ImagePackFetcher iconFetcher, Button btn, ContentAction action, int unpressedRes, int pressedRes, int disabledRes) {
            super(iconFetcher, action, unpressedRes, pressedRes, disabledRes);
            mButtonRef = new WeakReference<Button>(btn);
        }

        @Override
        protected void updateView(StateListDrawable drawable) {
            Button button = mButtonRef.get();
            if (button != null) {
                // The drawable goes in the left compound slot with its intrinsic bounds; the nulls
                // clear any top, right and bottom drawables.
                button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }
    }

    public static class ImageViewActionViewHandler extends ActionViewHandler {
        private WeakReference<ImageView> mImgButtonRef;

        public ImageViewActionViewHandler(ImagePackFetcher iconFetcher, ImageView btn, ContentAction action, int unpressedRes, int pressedRes, int disabledRes) {
            super(iconFetcher, action, unpressedRes, pressedRes, disabledRes);
            mImgButtonRef = new WeakReference<ImageView>(btn);
        }

        @Override
        protected void updateView(StateListDrawable drawable) {
            ImageView button = mImgButtonRef.get();
            if (button != null) {
                button.setImageDrawable(drawable);
            }
        }
    }
}
