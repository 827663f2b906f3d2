/*
 * Shows the details of one content item. It reads the item's id from the launching intent, loads
 * the item and then its station, and closes the screen if either lookup comes back null. It then
 * fills the title, up to three images loaded with Picasso, phone, address, a provider link, the
 * review count and, for a station named Fuel, an extra update line. Taps on the phone number, the
 * directions button and the see-more text go to onClick, which hands off to the dialer, navigation
 * or browser through ActivityStarter. A listener added to the application's head-unit list closes
 * the screen when a head unit connects, and onDestroy removes it.
 */
package com.tallatix.android.app.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.R;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.android.imagecache.IImageCacheManager;
import com.tallatix.android.imagecache.ImageCache;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.model.ContentModel;
import com.tallatix.model.StationModel;
import com.squareup.picasso.Picasso;

public class ContentInfoActivity extends AhaBaseToolBarActivity implements View.OnClickListener{

    private static final String TAG = "ContentInfoActivity";
    private static final boolean DEBUG = false;
    private ContentModel mCurrentContent;
    private StationModel mCurrentStation;
    private ImageFetcher mImageFetcher;
    private TextView mContentTitleTV;
    private ImageView mContentImage;
    private ImageView mContentLogo;
    private ImageView mContentProviderImage;
    private TextView mAddressTitleTV;
    private TextView mPhoneTitleTV;
    /**
     * Created and added to the application's list only after both lookups succeed, and removed in
     * onDestroy.
     */
    private SelfHeadUnitListener mHeadUnitListener;
    private AhaApplication mApplication;
    private TextView mPhoneNumberTV;
    private TextView mStreetAddressTV;
    private Button mDirectionToHereButton;
    private TextView mSeeMoreTextTV;
    private TextView mContentReviewCount;
    private TextView mContentProviderTimeUpdate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mApplication = (AhaApplication) getApplication();
        // Runs before the lookups so the layout is set and every view field is bound before any
        // text is assigned, including on the early-exit paths.
        initViews();

        // A missing extra yields -1, which is passed to the lookup like any other id; only a null
        // result closes the screen.
        long contentId = getIntent().getLongExtra("com.tallatix.android.app.contentId", -1);
        mCurrentContent = ContentModelDao.Instance.getById(contentId);

        // finish() does not stop onCreate, so the return is needed to keep the code below from
        // using a null item.
        if (mCurrentContent == null) {
            finish();
            return;
        }
        // The station is needed later only for the Fuel name check, but a missing station still
        // closes the screen.
        mCurrentStation = StationModelDao.Instance.getByUsrStationId(mCurrentContent.getUsrStationId());
        if (mCurrentStation == null) {
            finish();
            return;
        }

        mHeadUnitListener = new SelfHeadUnitListener();
        // Registered only after both checks pass, so the early exits above never add a listener.
        mApplication.appHuListeners.add(mHeadUnitListener);

        mContentTitleTV.setText(mCurrentContent.getTitle());

        // The application context is cast to IImageCacheManager, so an application that does not
        // implement it throws ClassCastException here.
        ImageCache imageCache= ((IImageCacheManager)getApplicationContext()).getImageCache();
        mImageFetcher = new ImageFetcher(this);
        mImageFetcher.setImageCache(imageCache);

        final String contentImageUrl = mCurrentContent.getImageUrl();
        final String providerLogoUrl = mCurrentContent.getContentProviderLogoUrl();
        final String providerImageUrl = mCurrentContent.getContentProviderImageUrl();


        // Each image view is made visible only when its URL is non-empty, and shows the tile
        // placeholder until Picasso finishes loading.
        if (!TextUtils.isEmpty(contentImageUrl)) {
            mContentImage.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(contentImageUrl)
                    .placeholder(R.drawable.aha_tile_300)
                    .into(mContentImage);

        }

        if (!TextUtils.isEmpty(providerLogoUrl)) {
            mContentLogo.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(providerLogoUrl)
                    .placeholder(R.drawable.aha_tile_300)
                    .into(mContentLogo);
        }

        if (!TextUtils.isEmpty(providerImageUrl)) {
            mContentProviderImage.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(providerImageUrl)
                    .placeholder(R.drawable.aha_tile_300)
                    .into(mContentProviderImage);
        }

        // The text is set even when empty; an empty phone then hides both the number and its
        // title.
        mPhoneNumberTV.setText(mCurrentContent.getPhone());
        if (TextUtils.isEmpty(mCurrentContent.getPhone())) {
            mPhoneNumberTV.setVisibility(View.GONE);
            mPhoneTitleTV.setVisibility(View.GONE);
        }

        mStreetAddressTV.setText(mCurrentContent.getStreetAddress());

        // The null check is needed because String.valueOf on a null object returns the four-letter
        // text "null", which is not empty and would keep the link visible.
        if (mCurrentContent.getContentProviderUrl() == null
                || TextUtils.isEmpty(String.valueOf(mCurrentContent.getContentProviderUrl()))) {
            mSeeMoreTextTV.setVisibility(View.GONE);
        }

        // The label is set even when the view was just hidden. With a provider name of "Maps", the
        // text is the see_more_on string, a space, then "Maps".
        if (!TextUtils.isEmpty(mCurrentContent.getContentProviderName())) {
            mSeeMoreTextTV.setText(getString(R.string.see_more_on) + " " + mCurrentContent.getContentProviderName());
        } else {
            mSeeMoreTextTV.setText(getString(R.string.see_more));
        }

        // A count of 12 is shown as " (12)"; a count of 0 hides the view.
        if (mCurrentContent.getContentReviewCount() == 0) {
            mContentReviewCount.setVisibility(View.GONE);
        } else {
            StringBuilder reviewCount = new StringBuilder(" (");
            reviewCount.append(mCurrentContent.getContentReviewCount()).append(")");
            mContentReviewCount.setText(reviewCount.toString());
        }

        // The literal is the receiver, so a null station name simply fails the match, and "FUEL"
        // or "fuel" match as well.
        if ("Fuel".equalsIgnoreCase(mCurrentStation.getName())) {
            mContentProviderTimeUpdate.setVisibility(View.VISIBLE);
            mContentProviderTimeUpdate.setText(mCurrentContent.getDescription2());
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }


    @Override
    public void onDestroy() {
        this.mApplication.appHuListeners.remove(mHeadUnitListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow acts as back, and the item is still passed to the superclass
        // for its return value.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the layout, binds every view field, applies one typeface, and makes the activity the
     * click handler for the three tappable views.
     */
    private void initViews() {

        setContentView(R.layout.activity_content_info);

        // The typeface is loaded once from the app's assets and shared by all the text views
        // below.
        final Typeface helveticaNeue = FontUtil.getHelveticaNeue(getAssets());

        mAddressTitleTV = (TextView) findViewById(R.id.LBSPOIMoreInfoAddressTitle);
        mPhoneTitleTV = (TextView) findViewById(R.id.LBSPOIMoreInfoPhoneTitle);
        mContentTitleTV = (TextView) findViewById(R.id.LBSPOIMoreInfoContentTitle);
        mPhoneNumberTV = (TextView) findViewById(R.id.LBSPOIMoreInfoPhoneNumber);
        mStreetAddressTV = (TextView) findViewById(R.id.LBSPOIMoreInfoAddress1);
        mDirectionToHereButton = (Button) findViewById(R.id.LBSPOIMoreInfoDirectionsToHereButton);
        mSeeMoreTextTV = (TextView) findViewById(R.id.LBSPOIMoreInfoSeeMoreText);
        mContentLogo = (ImageView) findViewById(R.id.LBSPOIMoreInfoContentLogo);
        mContentImage = (ImageView) findViewById(R.id.LBSPOIMoreInfoContentImage);
        mContentProviderImage = (ImageView) findViewById(R.id.LBSPOIMoreInfoContentRatingImage);
        mContentReviewCount = (TextView) findViewById(R.id.LBSPOIMoreInfoContentRatingCount);
        mContentProviderTimeUpdate = (TextView) findViewById(R.id.LBSPOIMoreInfoGasStationTimeUpdate);


        mSeeMoreTextTV.setTypeface(helveticaNeue);
        mPhoneNumberTV.setTypeface(helveticaNeue);
        mContentTitleTV.setTypeface(helveticaNeue);
        mAddressTitleTV.setTypeface(helveticaNeue);
        mPhoneTitleTV.setTypeface(helveticaNeue);
        mDirectionToHereButton.setTypeface(helveticaNeue);
        mStreetAddressTV.setTypeface(helveticaNeue);
        mContentReviewCount.setTypeface(helveticaNeue);

        // These three views are the only click sources that onClick checks.
        mPhoneNumberTV.setOnClickListener(this);
        mDirectionToHereButton.setOnClickListener(this);
        mSeeMoreTextTV.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Views are matched by equality against the bound fields. A phone of "123" gives
        // "tel:123", but the dialer is started only when the phone is non-empty.
        if (v.equals(mPhoneNumberTV)) {
            String phoneUri = "tel:" + mCurrentContent.getPhone();

            if (!TextUtils.isEmpty(mCurrentContent.getPhone())) {
                ActivityStarter.startDefaultPhoneDialer(this, phoneUri);
            }

        } else if (v.equals(mDirectionToHereButton)) {
            ActivityStarter.startDefaultNavigation(this, mCurrentContent.getTitle(), mCurrentContent.getLatitude(), mCurrentContent.getLongitude());

        } else if (v.equals(mSeeMoreTextTV)) {
            // The same null guard as in onCreate keeps the text "null" from being opened as a URL.
            String contentProviderUrl = String.valueOf(mCurrentContent.getContentProviderUrl());
            if (mCurrentContent.getContentProviderUrl() != null && !TextUtils.isEmpty(contentProviderUrl)) {
                ActivityStarter.startDefaultUrlBrowser(this, contentProviderUrl);
            }
        }
    }

    /**
     * Closes this screen when a head unit connects; disconnect events need no action here.
     */
    private class SelfHeadUnitListener implements AhaApplication.HeadUnitListener {
        @Override
        public void onHeadUnitConnected() {
            ContentInfoActivity.this.finish();
        }

        @Override
        public void onHeadUnitDisconnected() {
            // Not relevant
        }
    }

    /**
     * Writes to the debug log only when DEBUG is true, which it is not.
     */
    private static void log(String msg) {
        if (DEBUG) {
            android.util.Log.d(TAG, msg);
        }
    }
}
