/*
 * Shows the title, date line, description and image of the current content when that content
 * belongs to the welcome category. onCreateView inflates the layout, caches the four views and
 * picks up the host activity's ImageFetcher. Between onResume and onPause the fragment is
 * registered with the shared CurrentContent and PlayerStateChangeNotifier instances. Content
 * callbacks are filtered by category and posted to the UI thread, where updateUI fills the views
 * from either a ContentModel or a ContentImpl. updateUI then loads the image through the fetcher.
 */
package com.tallatix.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tallatix.android.app.R;
import com.tallatix.android.app.activity.CategoryChangeListener;
import com.tallatix.android.app.activity.MyAhaActivity;
import com.tallatix.android.app.util.MyAhaFragmentsFactory;
import com.tallatix.android.app.util.MyAhaFragmentsInterface;
import com.tallatix.android.app.util.PlayerStateUpdater;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.PlayerStateChangeNotifier;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.ContentModel;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Player state and view state callbacks are only logged, and receiveStatus ignores its value;
 * content changes are the only events that alter the views.
 */
public class MyAhaWelcomeFragment extends Fragment implements CurrentContent.OnContentChangedListener,
        PlayerStateChangeNotifier.OnPlayerStateChangeListener, PlayerStateUpdater.Listener, MyAhaFragmentsInterface {
    public static final String TAG = "MyAhaWelcomeFragment";


    /**
     * Set in onAttach by casting the host context.
     */
    CategoryChangeListener mCategoryChangeListener = null;

    /**
     * Stays null if there was no activity when the view was created; updateUI asks the activity
     * for it again before loading an image.
     */
    ImageFetcher imageFetcher = null;

    /**
     * updateUI dereferences this when the fetcher is still null, so it relies on onCreateView
     * having run with an attached activity.
     */
    MyAhaActivity activityContext = null;


    TextView mTextViewTitle;

    TextView mTextViewTitleDate;

    TextView mTextViewDescription;

    ImageView mContentImageView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ALog.i(TAG, "OnCreate Called");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // getTag() is dereferenced directly, so the fragment is expected to have been added with a
        // tag.
        String name = getTag().toString();
        ALog.i(TAG,"fragment Tag in Fragment is name::" + name);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View mRootView = inflater.inflate(R.layout.myaha_welcome_fragment, container, false);

        if (getActivity() != null) {
            // The host must be a MyAhaActivity, or this cast throws ClassCastException.
            activityContext = (MyAhaActivity) getActivity();
            imageFetcher = activityContext.getImageFetcher();
        }

        mContentImageView = (ImageView) mRootView.findViewById(R.id.imageViewContent);
        mTextViewTitle = (TextView) mRootView.findViewById(R.id.textViewContentTitle);
        mTextViewDescription = (TextView) mRootView.findViewById(R.id.textViewContentDescription);
        mTextViewTitleDate = (TextView) mRootView.findViewById(R.id.textViewTitleDate);

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ALog.i(TAG, "onResume:");
        // Registration here is paired with removal in onPause, so content and player callbacks
        // reach the fragment only while it is resumed.
        CurrentContent.Instance.add(this);
        PlayerStateChangeNotifier.Instance.addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ALog.i(TAG, "onPause:");
        CurrentContent.Instance.remove(this);
        PlayerStateChangeNotifier.Instance.removeListener(this);
    }

    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // The host context must implement CategoryChangeListener; it is told of a null category as
        // soon as this fragment attaches.
        mCategoryChangeListener = (CategoryChangeListener)activity;
        mCategoryChangeListener.onCategoryChanged(null);
    }

    @Override
    public void onViewStateChanged(PlayerStateUpdater.ViewState viewState) {
        ALog.i(TAG, "onViewStateChanged: " + viewState);
    }

    @Override
    public void onContentChanged(final ContentImpl newContent) {
        ALog.i(TAG, "onContentChanged: ");

        // A callback can arrive when the fragment has no activity; it is dropped because there is
        // nothing to post the update to.
        Activity myActivity = getActivity();
        if(myActivity == null)
            return;

        if (newContent != null) {

            final String category = newContent.getMyAhaCategoryId();
            ALog.i(TAG, "onContentChanged - Category::"+ category);

                // Matching ignores case, and content from any other category, or with no category,
                // leaves the views unchanged.
                if(category != null && category.equalsIgnoreCase(MyAhaFragmentsFactory.WELCOME_SCREEN)){
                    // Views may only be changed on the UI thread, so the update is posted rather
                    // than run on the callback's thread.
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUI(null, newContent, category);
                        }
                    });
                }

        } else {
            ALog.i(TAG, "onContentChanged - Content is null");
        }
    }

    /**
     * A non-null contentModel takes precedence over newContent. If both are null, every value
     * stays null and no view is touched.
     */
    void updateUI(ContentModel contentModel, ContentImpl newContent, String category) {
        String title = null;
        String description2 = null;
        String formattedDate = null;

        URL contentImageURL = null;

        if(contentModel != null) {
            if(contentModel.getImageUrl()!=null) {
                try {
                    contentImageURL = new URL(contentModel.getImageUrl());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    ALog.i(TAG, "updateUI - Exception on getting Image URL");
                }
            }

            title = contentModel.getTitle();
            description2 = contentModel.getDescription2();

            // description1 is shown as a date when it parses as one, otherwise as is
            String preferredStartAt = contentModel.getDescription1();
            // Input is month/day/four-digit year; output is abbreviated weekday, full month name
            // and two-digit day. Both formats use the default locale.
            DateFormat fromFormat = new SimpleDateFormat("MM/dd/yyyy");
            DateFormat toFormat   = new SimpleDateFormat("EEE, MMMM dd");

            try {
                Date date = fromFormat.parse(preferredStartAt);
                formattedDate = toFormat.format(date);
                ALog.i(TAG,"Date Converted: " + formattedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // When parsing fails, the raw description1 text is shown as it is.
            if(formattedDate == null){
                formattedDate = contentModel.getDescription1();
            }
        }else if(newContent != null) {
            contentImageURL = newContent.getContentImageURL();
            title = newContent.getTitle();
            description2 = newContent.getDescription2();


            String preferredStartAt = newContent.getDescription1();
            DateFormat fromFormat = new SimpleDateFormat("MM/dd/yyyy");
            DateFormat toFormat   = new SimpleDateFormat("EEE, MMMM dd");

            // A null description1 skips parsing, so the fallback below also yields null and the
            // date view keeps its old text.
            if (preferredStartAt != null) try {
                Date date = fromFormat.parse(preferredStartAt);
                formattedDate = toFormat.format(date);
                ALog.i(TAG,"Date Converted: " + formattedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if(formattedDate == null){
                formattedDate = newContent.getDescription1();
            }
        }

        ALog.i(TAG, "onContentChanged - contentTitle::" + title
                + " description1::" + description2
                + " relevanceInfo::"+ formattedDate
                + " contentImageUrl::" + contentImageURL);

        // Each view is set only for a non-null value, so missing fields leave the previous
        // content's text on screen.
        if(title != null)
            mTextViewTitle.setText(title);

        if(description2 != null)
            mTextViewDescription.setText(description2);

        if(formattedDate != null)
        mTextViewTitleDate.setText(formattedDate);

        if(imageFetcher == null) {
            imageFetcher = activityContext.getImageFetcher();
        }
        if(contentImageURL != null && imageFetcher != null)
            imageFetcher.loadImage(contentImageURL, mContentImageView, mContentImageView.getWidth(), mContentImageView.getHeight());

    }

    @Override
    public void onStateChanged(PlaybackState playbackState) {
        // Only logs the new playback state; the views do not react to it.
        ALog.i(TAG, "onStateChanged: " + playbackState.toString());
    }

    @Override
    public void receiveStatus(int value) {

    }
}
