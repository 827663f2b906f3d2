/*
 * Shows the details of one location result: title, content image, station and rating logos, review
 * count, provider, phone and address. The station and content are picked by two list positions
 * passed in the starting intent, and missing or unresolved ones close the screen. Images are
 * fetched on a daemon thread and handed to the UI thread through UpdateImageRunnable. Taps on the
 * phone row, directions button and provider links report the action and then start a call,
 * navigation or browser intent. The screen counts itself among the application's active activities
 * and closes when a head unit connects.
 */
package com.tallatix.android.app.lbs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.R;
import com.tallatix.android.app.util.AhaStatusBarNotificationManager;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.app.util.ScreenDimManager;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.app.util.StatusbarBroadcastReceiver;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.LatLongLocation;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.AppMode;
import com.tallatix.java.sdk.enums.ImageCachePolicy;
import com.tapjoy.TapjoyConnect;

public class LBSMoreInfoActivity extends Activity implements View.OnClickListener {

    /**
     * Assigned in onCreate before initViews, restored in onResume if null, and cleared near the
     * end of onDestroy.
     */
    private AhaApplication mApplication;

    private TextView mHeaderTV;
    private TextView mContentTitleTV;
    private ImageView mContentImage;
    private ImageView mContentLogo;
    private ImageView mContentProviderImage;
    private TextView mContentReviewCount;
    private TextView mContentProviderName;
    private TextView mContentProviderTimeUpdate;
    private TextView mPhoneNumberTV;
    private TextView mStreetAddressTV;
    private TextView mSeeMoreTextTV;

    private TextView mTitleTV;
    private TextView mAddressTitleTV;

    private Button mDirectionToHereButton;

    private Station mCurrentStation;
    private Content mCurrentContent;

    private Bitmap mContentImageBitmap;
    private Bitmap mProviderBitmap;
    
    private ScreenDimManager mDimManager;
    /**
     * Added to the application's head unit listeners in initViews and removed in onDestroy.
     */
    private SelfHeadUnitListener mHeadUnitListener = new SelfHeadUnitListener();
    private RelativeLayout mPhoneClickBox;
    
	StatusbarBroadcastReceiver notificationReceiver;
	private AhaStatusBarNotificationManager ahaStatusBarNotification;
	/**
	 * True only between an onStart that incremented the activity count and the matching onStop, so
	 * a start that finished during logout is never decremented.
	 */
	private boolean mActivityCounted;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

       TapjoyConnect.requestTapjoyConnect(this, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");

        getWindow().setFormat(PixelFormat.RGBA_8888);

        mApplication = (AhaApplication) getApplication();

        // Must run after mApplication is set, since initViews registers the head unit listener on
        // it; it also creates the views that the code below fills.
        initViews();

        mDimManager = new ScreenDimManager(this);
        
        Intent i = getIntent();

        // -1 marks a missing extra; unless both positions are present, mCurrentContent stays null
        // and the else branch below finishes the activity. The positions index the preset station
        // list and that station's content list, so callers must pass in-range values.
        int stationPosition = i.getIntExtra("StationPosition", -1);
        int contentPosition = i.getIntExtra("ContentPosition", -1);

        if (stationPosition > -1 && contentPosition > -1) {
            mCurrentStation = (Station) mApplication.getAhaSession().getStationManager().getPresetStationList()
                    .get(stationPosition);
            mCurrentContent = (Content) mCurrentStation.getContentList().get(contentPosition);

            // A null entry at a valid position also closes the screen, returning before any view
            // is filled.
            if (mCurrentContent == null) {
                finish();
                return;
            }
        }

        // Do any View Updates
        if (mContentTitleTV != null && mCurrentContent != null) {
            mContentTitleTV.setText(mCurrentContent.getTitle());

            // Grab the Image Bitmaps
            final Station station = mCurrentStation;
            final AhaApplication application = mApplication;
            Thread getImagesThread = new Thread(new Runnable() {
                public void run() {
                    Content tempContent = mCurrentContent;
                    if(tempContent != null) {
                    	if (tempContent.getContentImageURL() != null) {
                        	// The content image uses the short-term cache policy, while the two
                        	// logos use the long-term one.
                        	Bitmap pic = (Bitmap) application.imageFactory.getImageFromURL(tempContent.getContentImageURL(), ImageCachePolicy.SHORT_TERM);
                            // ImageViews may only be changed on the UI thread, so each bitmap is
                            // posted there as soon as it arrives.
                            runOnUiThread(new UpdateImageRunnable(mContentImage, pic));
                    	}
                        if (station.getStationProviderImageUrl() != null) {
                        	Bitmap pic = (Bitmap) application.imageFactory.
                        			getImageFromURL(station.getStationProviderImageUrl(), ImageCachePolicy.LONG_TERM);
                            runOnUiThread(new UpdateImageRunnable(mContentLogo, pic));
                        }
                        if (tempContent.getContentProviderImageURL() != null) {
                        	Bitmap pic = (Bitmap) application.imageFactory
                        			.getImageFromURL(tempContent.getContentProviderImageURL(), ImageCachePolicy.LONG_TERM);
                        	runOnUiThread(new UpdateImageRunnable(mContentProviderImage, pic));
                        }
                    }
                }
            });
            // As a daemon, the thread does not keep the process alive while downloads are pending.
            getImagesThread.setDaemon(true);
            getImagesThread.start();

            // Do any View Updates
            mPhoneNumberTV.setText(mCurrentContent.getPhone());
            // An empty phone string hides the number, its title and the tap target, so no call can
            // be started without a number.
            if (mCurrentContent.getPhone().length() == 0) {
                mPhoneNumberTV.setVisibility(View.GONE);
                mTitleTV.setVisibility(View.GONE);
                mPhoneClickBox.setVisibility(View.GONE);
            }

            mStreetAddressTV.setText(mCurrentContent.getStreetAddress());
            // With no provider URL, the two views whose clicks open that URL are hidden, so
            // onClick only reaches those branches when a URL exists.
            if (mCurrentContent.getContentProviderURL() == null) {
                mSeeMoreTextTV.setVisibility(View.GONE);
                mContentProviderName.setVisibility(View.GONE);
            }
            if (mCurrentContent.getContentReviewCount() == 0) {
                mContentReviewCount.setVisibility(View.GONE);
            }
            // Example: a count of 12 is shown as " (12)"; a count of 0 was hidden just above.
            mContentReviewCount.setText(" "
                    + "(" + Integer.toString(mCurrentContent.getContentReviewCount()) + ")");
            mContentProviderName.setText(mCurrentContent.getContentProviderName());

            // Only a station titled "Fuel" shows the extra line, filled from the content's second
            // description.
            if (mCurrentStation.getStationDescription().getTitleName().equals("Fuel")) {
                mContentProviderTimeUpdate.setVisibility(View.VISIBLE);
                mContentProviderTimeUpdate.setText(mCurrentContent.getDescription2());
            }
        } else {
            finish();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        
        // During logout the screen closes without being counted, so mActivityCounted stays false
        // and onStop does not decrement.
        if(AhaApplication.isLoggingOut()){
			finish();
		}else{
			mApplication.incrementActivityCount();
			mActivityCounted = true;
		}
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mActivityCounted) {
            mApplication.decrementActivityCount();
            mActivityCounted = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
    	if(mApplication == null)
    		mApplication = (AhaApplication) getApplication();
        
        // While a new session is being made, a reconnect dialog shows. The application
        // takes care of dismissing the dialog.
        if (mApplication.getPendingSessionInProgress()) {
            // The last two arguments make the dialog indeterminate and cancelable by the user.
            ProgressDialog myProgressDialog = ProgressDialog.show(LBSMoreInfoActivity.this, "", getResources().getString(R.string.reconnecting_to_aha), true, true);
            mApplication.dismissReconnectingDialog(myProgressDialog);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Runs before mApplication is nulled, since the removal needs it.
        mApplication.appHuListeners.remove(mHeadUnitListener);
        
        mApplication = null;
        mCurrentStation = null;
        mCurrentContent = null;

        // Recycling frees the pixel memory at once; the fields are then nulled so no later code
        // touches a recycled bitmap.
        if (mContentImageBitmap != null) {
            mContentImageBitmap.recycle();
            mContentImageBitmap = null;
        }

        if (mProviderBitmap != null) {
            mProviderBitmap.recycle();
            mProviderBitmap = null;
        }

        // Detaches drawable callbacks and removes child views across the whole layout, so the
        // destroyed views and their drawables can be freed.
        unbindDrawables(findViewById(R.id.LBSPOIMoreInfoLayoutPrime));
        
        if (mDimManager != null) {
            mDimManager.close();
        }
    }

    /**
     * Carries one target view and its bitmap from the loader thread to the UI thread.
     */
    private class UpdateImageRunnable implements Runnable {
        private ImageView imageView;
        private Bitmap pic;

        public UpdateImageRunnable(ImageView imageView, Bitmap pic) {
            this.imageView = imageView;
            this.pic = pic;
        }

        public void run() {
            imageView.setImageBitmap(pic);
        }
    }

    /**
     * Initialize the views.
     */
    private void initViews() {
        setContentView(R.layout.lbs_poi_more_info_view);

        Typeface helveticaTypeface = FontUtil.getHelveticaNeue(getAssets());
        mAddressTitleTV = (TextView) findViewById(R.id.LBSPOIMoreInfoAddressTitle);
        mTitleTV = (TextView) findViewById(R.id.LBSPOIMoreInfoPhoneTitle);
        mHeaderTV = (TextView) findViewById(R.id.LBSPOIListViewHeaderText);
        mHeaderTV.setTypeface(FontUtil.getRobotoLight(getAssets())); // Set the
                                                                      // header
                                                                      // font
                                                                      // to
                                                                      // Roboto
                                                                      // Light
        mContentTitleTV = (TextView) findViewById(R.id.LBSPOIMoreInfoContentTitle);
        mPhoneNumberTV = (TextView) findViewById(R.id.LBSPOIMoreInfoPhoneNumber);
        mStreetAddressTV = (TextView) findViewById(R.id.LBSPOIMoreInfoAddress1);
        mDirectionToHereButton = (Button) findViewById(R.id.LBSPOIMoreInfoDirectionsToHereButton);
        mSeeMoreTextTV = (TextView) findViewById(R.id.LBSPOIMoreInfoSeeMoreText);
        mPhoneClickBox = (RelativeLayout)findViewById(R.id.LBSPOIMoreInfoPhoneClickBox);

        mContentLogo = (ImageView) findViewById(R.id.LBSPOIMoreInfoContentLogo);
        mContentImage = (ImageView) findViewById(R.id.LBSPOIMoreInfoContentImage);
        mContentProviderImage = (ImageView) findViewById(R.id.LBSPOIMoreInfoContentRatingImage);
        mContentReviewCount = (TextView) findViewById(R.id.LBSPOIMoreInfoContentRatingCount);
        mContentProviderName = (TextView) findViewById(R.id.LBSPOIMoreInfoContentProviderName);
        mContentProviderTimeUpdate = (TextView) findViewById(R.id.LBSPOIMoreInfoGasStationTimeUpdate);

        mSeeMoreTextTV.setTypeface(helveticaTypeface); // Site post
        mPhoneNumberTV.setTypeface(helveticaTypeface); // Phone
        mContentTitleTV.setTypeface(helveticaTypeface); // Title
        mAddressTitleTV.setTypeface(helveticaTypeface); // "Address"
        mTitleTV.setTypeface(helveticaTypeface); // "Phone"
        mDirectionToHereButton.setTypeface(helveticaTypeface); // "Directions to here?"
        mStreetAddressTV.setTypeface(helveticaTypeface); // Address
        mContentReviewCount.setTypeface(helveticaTypeface); // review
        mContentProviderName.setTypeface(helveticaTypeface); // Provider name

        mPhoneClickBox.setOnClickListener(this);
        mDirectionToHereButton.setOnClickListener(this);
        mSeeMoreTextTV.setOnClickListener(this);
        mContentProviderName.setOnClickListener(this);
        
        // Registration is undone in onDestroy; while registered, a connected head unit finishes
        // this screen.
        mApplication.appHuListeners.add(mHeadUnitListener);
    }

    @Override
    public void onClick(View currentView) {
        if (currentView.equals(mPhoneClickBox)) {

            // Playback is paused and the call action reported before the call intent starts.
            NewStationPlayerImpl.getInstance().requestPlayerPauseAction(null);
            mCurrentContent.requestContentCallAction(AppMode.NORMAL, null);

            String uri = "tel:" + mCurrentContent.getPhone();

            if (mCurrentContent.getPhone() != null) {
                if (!mCurrentContent.getPhone().equals("")) {
                    // ACTION_CALL dials immediately rather than opening the dialer, and it needs
                    // the call phone permission.
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                    startActivity(callIntent);
                }
            }
        } else if (currentView.equals(mDirectionToHereButton)) {
            NewStationPlayerImpl.getInstance().requestPlayerPauseAction(null);
            mCurrentContent.requestContentNavigateAction(AppMode.NORMAL, null);

            LatLongLocation contLocation = mCurrentContent.getLatLongLocation();
            double lat = contLocation.getLatitude();
            double lng = contLocation.getLongitude();

            // Example: latitude 37.5 and longitude -122.1 give "google.navigation:q=37.5,-122.1",
            // a navigation request URI.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + lat
                    + "," + lng));

            startActivity(intent);
        } else if (currentView.equals(mSeeMoreTextTV)) {
            // The see-more text and the provider name share the same web-URL action and browser
            // launch.
            mCurrentContent.requestContentViewWebUrlAction(AppMode.NORMAL, null);

            Uri uriUrl = Uri.parse(mCurrentContent.getContentProviderURL().toString());
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);

            startActivity(launchBrowser);

        } else if (currentView.equals(mContentProviderName)) {
            mCurrentContent.requestContentViewWebUrlAction(AppMode.NORMAL, null);

            Uri uriUrl = Uri.parse(mCurrentContent.getContentProviderURL().toString());
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);

            startActivity(launchBrowser);

        }
    }

    private void unbindDrawables(View view) {
        // Clearing the callback stops the background drawable from holding a reference back to the
        // view.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            // Children are processed first, before their parent removes them all.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            try {
                ((ViewGroup) view).removeAllViews();
            } catch (UnsupportedOperationException e) {
                // some view groups do not support removing children
            }
        }
    }
    
    private class SelfHeadUnitListener implements AhaApplication.HeadUnitListener {

		@Override
		public void onHeadUnitConnected() {
			finish();
		}

		@Override
		public void onHeadUnitDisconnected() {
			
		}
    }
}
