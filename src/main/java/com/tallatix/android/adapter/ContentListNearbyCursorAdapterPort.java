/*
 * Backs the nearby-content list with a CursorAdapter that picks one of three row layouts per
 * position and binds each content row from named cursor columns. getItemViewType does more than
 * classify rows. When row 0 or the last row is asked for, it starts a request for earlier or later
 * content on a station object fetched from StationManagerImpl. It then marks that row as a loading
 * row. The two callbacks run the response on the UI thread, remove the top loading view from the
 * fragment's list, re-fetch the station object and clear the shared requestSent flag so the next
 * edge hit may page again. getView builds the row itself and hands it to CursorAdapter.getView,
 * which then calls bindView to fill text, colours, visibility and Picasso-loaded images.
 */
package com.tallatix.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.activity.NearByListActivity;
import com.tallatix.android.app.util.StringUtils;
import com.tallatix.android.fragment.ContentListNearbyFragmentPort;
import com.tallatix.android.imagecache.IImageCacheManager;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.StationDescriptionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.impl.util.ContentImplHelper;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.log.ALog;
import com.squareup.picasso.Picasso;

public class ContentListNearbyCursorAdapterPort extends CursorAdapter {
    private static final String TAG = "ContentListNearbyCursorAdapterPort";
    private static final String SEPARATOR_STRING = "  -  ";

    /**
     * Row type ids returned by getItemViewType; they must stay in the range 0 to MAX_TYPE_VIEWS -
     * 1, because getViewTypeCount reports MAX_TYPE_VIEWS to the list.
     */
    private static final int VIEW_NORMAL = 0;
    private static final int VIEW_LOADING_TOP = 1;
    private static final int VIEW_LOADING_BOTTOM = 2;
    private static final int MAX_TYPE_VIEWS = 3;

    // Paging
    private int halfVisibleView = 0;

    /**
     * Each loading view is inflated once in the constructor and then returned as the same instance
     * for every loading row.
     */
    public View loadingViewBottom = null;
    public View loadingViewTop = null;
    public View loadingViewBottomLBS = null;

    /**
     * Marker object set as the tag of loadingViewTop, so the callbacks can find that view in the
     * ListView with findViewWithTag(Loading).
     */
    public Object Loading = new loadingTest();

    private String mStationTitle;

    /**
     * Static, so one pending paging request blocks new ones across every instance of this adapter.
     * It is set when a previous or next request starts and cleared only by the two callbacks.
     */
    public static boolean requestSent;

    public NearByListActivity mPlayerActivityContext = null;
    public ImageFetcher mImageFetcher;

    /**
     * noServerDataLoadPrev is set when row 0 finds no earlier content. getItemViewType then clears
     * both flags once it has re-fetched the station object.
     */
    public boolean noServerDataLoadNext = false;
    public boolean noServerDataLoadPrev = false;

    /**
     * Station object that is asked whether more content exists before or after the loaded rows,
     * and that receives the paging requests. It is replaced after each response so that those
     * checks use a freshly requested copy.
     */
    StationImpl inMemoryStationObject = null;

    public ContentListNearbyFragmentPort listFragment = null;

    private int totalSize;
    private boolean isLBSStation;

    /**
     * The context must be a NearByListActivity whose application context implements
     * IImageCacheManager. Otherwise one of the casts below throws ClassCastException.
     */
    public ContentListNearbyCursorAdapterPort(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        ALog.d(TAG, "ContentListCursorAdapterPort() - Constructor - Cursor - " + cursor);

        mImageFetcher = AppGlobals.Instance.getImageFetcher();
        mImageFetcher.setLoadingImage(R.drawable.aha_tile_300);

        loadingViewTop = LayoutInflater.from(context).inflate(R.layout.content_list_loading_item, null);
        loadingViewTop.setTag(Loading);

        loadingViewBottom =
                LayoutInflater.from(context).inflate(R.layout.content_list_loading_bottomview, null);
        loadingViewBottomLBS =
                LayoutInflater.from(context).inflate(R.layout.content_list_loading_bottomview_lbs, null);

        // Kept so that callbacks can post to the UI thread and getView can use the activity's
        // inflater and resources.
        mPlayerActivityContext = (NearByListActivity) context;
        mImageFetcher.setImageCache(((IImageCacheManager) mPlayerActivityContext.getApplicationContext()).getImageCache());

        // May be null when no fragment is in fragment_container. Each later use of listFragment
        // checks for null first.
        listFragment = (ContentListNearbyFragmentPort) mPlayerActivityContext.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if (listFragment != null) {
            if (listFragment.mListView != null) {
                halfVisibleView = (listFragment.mListView.getLastVisiblePosition() - listFragment.mListView.getFirstVisiblePosition()) / 2;
            }
        }

        // Must run in the constructor so that inMemoryStationObject is set before the list first
        // calls getItemViewType; until then no paging request can start.
        getStationDetails();
    }

    /**
     * Method to get the details of the current Station playing.
     */
    private void getStationDetails() {
        // A null current station leaves isLBSStation false, mStationTitle unset and
        // inMemoryStationObject null, so no paging happens.
        StationImpl station = CurrentStation.Instance.getStation();

        // StationClass.LBS.equals(...) is false for a null station class rather than throwing.
        if (station != null && StationClass.LBS.equals(station.getStationClass())) {
            isLBSStation = true;
        } else {
            isLBSStation = false;
        }
        if (station != null) {
            StationDescription stationDesc = station.getStationDescription();
            if (stationDesc != null) {
                mStationTitle = stationDesc.getTitleName();
            }
        }
        // Fetch the in-memory station object used to decide on the loading views
        if (station != null) {
            // The station id is passed through KlugeUtil.mangleStationId before a description is
            // built to request the station from StationManagerImpl.
            final String mangledStationId = KlugeUtil.mangleStationId(station.getStationId());
            StationDescriptionImpl stationDescription = new StationDescriptionImpl(mangledStationId);
            inMemoryStationObject = StationManagerImpl.Instance.requestStation(stationDescription);
        }
        ALog.d(TAG, "getStationDetails() - isLBSStation - " + isLBSStation + " mStationTitle - " + mStationTitle);
    }

    @Override
    public Object getItem(int position) {
        ALog.d(TAG, "getItem() - position - " + position);
        return super.getItem(position);
    }

    /**
     * Besides picking a row type, this method has side effects. At row 0 or the last row it may
     * start a server request, and it updates the paging flags and station object. Every call from
     * getView can therefore trigger paging.
     */
    @Override
    public int getItemViewType(int position) {
        ALog.d(TAG, "getItemViewType() - position - " + position);

        int result = ContentListNearbyCursorAdapterPort.VIEW_NORMAL;

        // Example: on a 20-row cursor, position 0 checks for earlier content and position 19
        // checks for later content. With a single row, position 0 runs both checks.
        if (position == 0) {
            ALog.d(TAG, "getItemViewType() - Hit Top Position, Checking for Content in Server ----->");
            if (inMemoryStationObject != null && inMemoryStationObject.isMorePreviousContentAvailable()) {
                // If requestSent is already true, the row is still shown as loading but no second
                // request is sent.
                if (!requestSent) {
                    ALog.d(TAG, "getItemViewType() - Hit Top Position, Initiated for data from Server ----->");
                    requestSent = true;
                    inMemoryStationObject.requestMorePreviousContent(callbackForMorePrevious);
                } else {
                    ALog.d(TAG, "getItemViewType() - Hit Top Position, Request for MoreData from server is in Process----->");
                }
                result = ContentListNearbyCursorAdapterPort.VIEW_LOADING_TOP;
            } else {
                result = ContentListNearbyCursorAdapterPort.VIEW_NORMAL;
                ALog.d(TAG, "getItemViewType() - MorePrevious is Not available in Server ------------ NO DATA IN SERVER");
                noServerDataLoadPrev = true;
            }
        }

        // Example: getCount() returns 20, so this branch runs for position 19 only.
        if (position == getCount() - 1) {
            ALog.d(TAG, "getItemViewType() - Hit Bottom Position, Checking for Content in Server ----->");
            if (inMemoryStationObject != null && inMemoryStationObject.isMoreNextContentAvailable()) {
                // The next request also waits on the player's shared in-progress flag, which is
                // set here and cleared in callbackForMoreNext.
                if (!requestSent && !NewStationPlayerImpl.getInstance().isRequestMoreContentInProgress()) {
                    ALog.d(TAG, "getItemViewType() - Hit Bottom Position, Initiated for data from Server ----->");
                    requestSent = true;
                    NewStationPlayerImpl.getInstance().setRequestMoreContentInProgress(true);
                    inMemoryStationObject.requestMoreNextContent(callbackForMoreNext);
                } else {
                    ALog.d(TAG, "getItemViewType() - Hit Bottom Position, Request for MoreData from server is in Process----->");
                }
                // The top loading view takes precedence over the bottom one
                if (result == ContentListNearbyCursorAdapterPort.VIEW_NORMAL) {
                    result = ContentListNearbyCursorAdapterPort.VIEW_LOADING_BOTTOM;
                }
            } else {
                ALog.d(TAG, "getItemViewType() - MoreNext is Not available in Server ------------ NO DATA IN SERVER");
                noServerDataLoadNext = false;
            }
        }

        // Row 0 found no earlier content. If no request is pending, the station object is
        // re-fetched and both flags are reset, so later edge checks use the new object.
        if (noServerDataLoadPrev) {
            noServerDataLoadNext = true;
            // While a request is pending, the flags stay set and the re-fetch is left to the
            // callbacks, which replace the station object themselves.
            if (!requestSent && CurrentStation.Instance.getStation() != null) {
                ALog.d(TAG, "getItemViewType() - Both PREV and NEXT Sides ------------ NO DATA IN SERVER - Updated stationObj");
                String mangledStationId = KlugeUtil.mangleStationId(CurrentStation.Instance.getStation().getStationId());
                StationDescriptionImpl stationDescription = new StationDescriptionImpl(mangledStationId);
                inMemoryStationObject = StationManagerImpl.Instance.requestStation(stationDescription);
                noServerDataLoadPrev = false;
                noServerDataLoadNext = false;
            }
        }

        ALog.d(TAG, "getItemViewType() - Returned View is - " + result);
        return result;
    }

    /**
     * The super value is only logged. The list is told there are three types, matching
     * VIEW_NORMAL, VIEW_LOADING_TOP and VIEW_LOADING_BOTTOM.
     */
    @Override
    public int getViewTypeCount() {
        ALog.d(TAG, "getViewTypeCount() - " + super.getViewTypeCount());
        return MAX_TYPE_VIEWS;
    }

    /**
     * Records the cursor's row count in totalSize each time the list asks for the count.
     */
    @Override
    public int getCount() {
        totalSize = super.getCount();
        ALog.d(TAG, "getCount() - Size - " + totalSize);
        return super.getCount();
    }

    /**
     * The convertView from the list is not reused. A fresh row is built, or a shared loading view
     * is picked, for every call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, " getView - Position - " + position + " View Obj - " + convertView);
        View returnView = null;

        // This call can start paging requests as described in getItemViewType.
        int type = getItemViewType(position);
        switch (type) {
            case VIEW_NORMAL:
                Log.d(TAG, " getView - Got View Type - LOADING_NORMAL");
                // Normal rows are inflated new each time, with a ViewHolder as tag so that
                // bindView can find their child views.
                returnView = mPlayerActivityContext.getLayoutInflater().inflate(R.layout.playable_lbs_list_item, parent, false);
                final ViewHolder holder = new ViewHolder(returnView);
                returnView.setTag(holder);
                break;
            case VIEW_LOADING_TOP:
                Log.d(TAG, " getView - Got View Type - LOADING_TOP");
                // The top loading view carries the Loading tag, not a ViewHolder, and bindView
                // returns early for it.
                returnView = loadingViewTop;
                break;
            case VIEW_LOADING_BOTTOM:
                Log.d(TAG, " getView - Got View Type - LOADING_BOTTOM");
                returnView = loadingViewBottomLBS;
                // The bottom loading view gets a ViewHolder built from its playable_list_main
                // child, so bindView fills it with the last row's content like a normal row.
                final ViewHolder bottomHolder = new ViewHolder(returnView.findViewById(R.id.playable_list_main));
                returnView.setTag(bottomHolder);
                break;
        }

        Log.d(TAG, " getView Returns - arg0 - " + position + " retView - " + returnView);

        // Only the last row gets bottom padding, equal in size to the mini_player_height
        // dimension.
        if (position == getCount() - 1) {
            returnView.setPadding(0, 0, 0, (int) mPlayerActivityContext.getResources().getDimension(R.dimen.mini_player_height));
        }
        // CursorAdapter.getView moves the cursor to the position and, since returnView is not
        // null, passes it straight to bindView without calling newView.
        return super.getView(position, returnView, parent);
    }

    // Views are created in getView(), so no view is created here.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        Log.d(TAG, " NewView - Called - returns NULL");
        // CursorAdapter.getView calls newView only for a null convertView. getView here always
        // passes one of the three views built above, because getItemViewType returns only those
        // three types.
        return null;
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        Log.d(TAG, " BindView - Cursor - " + cursor.getPosition());
        // Only the shared top loading view is skipped by identity. The bottom loading view carries
        // a ViewHolder and is bound below.
        if (view.equals(loadingViewTop)) {
            ALog.d(TAG, "BindView - Got Loading View..  Hence Returning... Doing Nothing");
            return;
        } else {
            ALog.d(TAG, "BindView - Got a Normal View... Hence Updating the Params");
        }

        // The view holder is attached as the tag in getView().
        final ViewHolder holder = (ViewHolder) view.getTag();

        // Guards against any view whose tag is not set to a ViewHolder.
        if (holder == null) {
            Log.d(TAG, "BindView - ViewHolder is NULL - RETURN from BindView");
            return;
        }

        // Columns are looked up by name on every bind. The cursor must contain each named column
        // read in this method.
        String contentTitle = cursor.getString(cursor.getColumnIndex("Title"));
        String contentDescription1 = cursor.getString(cursor.getColumnIndex("Description1"));

        String contentDescription2 = cursor.getString(cursor.getColumnIndex("Description2"));
        String contentId = cursor.getString(cursor.getColumnIndex("ContentId"));

        // A row is highlighted when both its title and content id match the current content,
        // ignoring case. With no current content, the cursor's IsLastPlayedContent value of 1
        // decides instead.
        boolean isContentNowPlaying = false;
        Content nowPlayingContent = CurrentContent.Instance.getContent();
        if (nowPlayingContent != null) {
            if (((contentTitle != null && contentTitle.equalsIgnoreCase(nowPlayingContent.getTitle())) && (contentId != null && contentId.equalsIgnoreCase(nowPlayingContent.getContentId())))) {
                isContentNowPlaying = true;
            }
        } else if (cursor.getInt(cursor.getColumnIndex("IsLastPlayedContent")) == 1) {
            isContentNowPlaying = true;
        }

        // Populate the data into the template view using the data object

        updateListViewImagesFromCache(cursor, holder, isContentNowPlaying, context);

        if (holder.contentTitleView != null) {
            // When this UserSettings mode is on, the title view gets the plain title. No colour,
            // content id or second description is set in this branch.
            if (UserSettings.isHondaModeEnabled()) {
                StringBuilder sb = new StringBuilder();
                if (StringUtils.isNotEmpty(contentTitle)) {
                    sb.append(contentTitle);
                }
                if (StringUtils.isNotEmpty(contentTitle) && StringUtils.isNotEmpty(contentDescription1)) {
                    sb.append(SEPARATOR_STRING);
                }
                if (StringUtils.isNotEmpty(contentDescription1)) {
                    sb.append(contentDescription1);
                }
                holder.contentTitleView.setText(contentTitle);
            } else {
                holder.contentTitleView.setText(contentTitle);
                holder.mContentIdTextView.setText(contentId);

                if (isContentNowPlaying) {
                    // Setting the content title color to orange and a highlighted border, if content is playing.
                    holder.contentTitleView.setTextColor(context.getResources().getColor(R.color.orange));
                    holder.mStationArt.setBackgroundResource(R.drawable.nearby_list_item_border);
                } else {
                    holder.contentTitleView.setTextColor(context.getResources().getColor(R.color.eightySevenPercentWhite));
                    holder.mStationArt.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                }

                // A second description that starts with "Speed" is treated like an empty one, and
                // its view is hidden.
                final String NO_DATA = "Speed";
                //set description2
                if (holder.mContentDescription2 != null) {
                    // TextUtils.isEmpty covers null as well as "", so startsWith is never called
                    // on a null string.
                    if (!TextUtils.isEmpty(contentDescription2) && !contentDescription2.startsWith(NO_DATA, 0)) {
                        holder.mContentDescription2.setText(contentDescription2);
                        holder.mContentDescription2.setVisibility(View.VISIBLE);

                        if (context != null && context.getResources() != null) {

                            // Description colours change only when the station title matches the
                            // R.string.weather text, ignoring case. For other stations the view
                            // keeps its layout colour.
                            if (mStationTitle != null && mStationTitle.equalsIgnoreCase(context.getResources().getString(R.string.weather))) {
                                if (isContentNowPlaying) {
                                    holder.mContentDescription2.setTextColor(ContextCompat.getColor(context, R.color.orange));
                                } else {

                                    holder.mContentDescription2.setTextColor(ContextCompat.getColor(context, R.color.fiftyfourPercentWhite));
                                }
                            }
                        } else {
                            Log.d(TAG, "Context is NULL or getResources is NULL");
                        }
                    } else {
                        //Hide the view
                        holder.mContentDescription2.setVisibility(View.GONE);
                    }
                }

            }
        }

        // The street address is preferred. Description1 is shown only when the address is empty,
        // and the colour rule for the weather station applies only to that fallback.
        String streetAddress = cursor.getString(cursor.getColumnIndex("StreetAddress"));
        if (holder.mContentDescription != null) {
            if (!TextUtils.isEmpty(streetAddress)) {
                holder.mContentDescription.setText(streetAddress);
            } else if (!TextUtils.isEmpty(contentDescription1)) {
                holder.mContentDescription.setText(contentDescription1);
                if (context != null && context.getResources() != null) {
                    if (mStationTitle != null && mStationTitle.equalsIgnoreCase(context.getResources().getString(R.string.weather))) {
                        if (isContentNowPlaying) {
                            holder.mContentDescription.setTextColor(ContextCompat.getColor(context, R.color.orange));
                        } else {
                            holder.mContentDescription.setTextColor(ContextCompat.getColor(context, R.color.fiftyfourPercentWhite));
                        }
                    }
                } else {
                    Log.d(TAG, "Context is NULL or getResources is NULL");
                }
            } else {
                // INVISIBLE hides the text but keeps its space in the layout, unlike the GONE used
                // for other empty fields.
                holder.mContentDescription.setVisibility(View.INVISIBLE);
            }
        }

        String contentReviewCount = cursor.getString(cursor.getColumnIndex("ContentReviewCount"));

        if (holder.mContentRatingTextView != null) {
            // A count of "0" hides the view. Example: "12" is shown as "12 " followed by the
            // text_review_count string.
            if (!TextUtils.isEmpty(contentReviewCount) && !contentReviewCount.equalsIgnoreCase("0")) {
                holder.mContentRatingTextView.setText(contentReviewCount + " " + context.getResources().getString(R.string.text_review_count));
                holder.mContentRatingTextView.setVisibility(View.VISIBLE);
            } else {
                holder.mContentRatingTextView.setVisibility(View.GONE);
            }
        }

        String relevanceInfo = cursor.getString(cursor.getColumnIndex("RelevanceInfo"));

        String miliSecsString = cursor.getString(cursor.getColumnIndex("Time"));
        // A %TIME% placeholder in the relevance text is replaced with a localized time built from
        // the Time column. Without a Time value the placeholder text is left as is.
        if (relevanceInfo != null && relevanceInfo.indexOf("%TIME%") != -1) {
            if (null != miliSecsString) {
                // The Time column must hold a decimal number of milliseconds, since Long.valueOf
                // throws NumberFormatException on anything else.
                Long miliSecs = Long.valueOf(miliSecsString);
                relevanceInfo = relevanceInfo.replace("%TIME%", ContentImplHelper.getTranslatedTimeRelevanceInfo(ProtocolTransactionManager.getInstance().getLocale(), miliSecs));
            }
        }

        if (holder.relevanceInfoView != null) {
            if (!TextUtils.isEmpty(relevanceInfo)) {
                holder.relevanceInfoView.setVisibility(View.VISIBLE);

                // Relevance text containing "Travel" is upper-cased in the protocol locale and
                // given the travel_revance_info colour. Other text keeps the layout colour.
                if (relevanceInfo.contains("Travel")) {
                    relevanceInfo = relevanceInfo.toUpperCase(ProtocolTransactionManager.getInstance().getLocale());
                    holder.relevanceInfoView.setText(relevanceInfo);
                    holder.relevanceInfoView.setTextColor(context.getResources().getColor(R.color.travel_revance_info));
                } else {
                    holder.relevanceInfoView.setText(relevanceInfo);
                }
            } else {
                // Hide the relevance info view
                holder.relevanceInfoView.setVisibility(View.GONE);
            }
        }

        Log.d(TAG, " BindView - RETURN from BindView");
    }

    /**
     * Loads the station art from ImageURL and the provider image from ContentProviderImageURL with
     * Picasso, showing the aha_tile_300 placeholder while loading. It runs before the rest of
     * bindView, so steps that follow can change the visibility it sets here.
     */
    private void updateListViewImagesFromCache(Cursor cursor, final ViewHolder holder, boolean isContentNowPlaying, Context context) {
        //Image URL
        String staticDomainImageUrl = cursor.getString(cursor.getColumnIndex("ImageURL"));
        cursor.getString(cursor.getColumnIndex("ContentProviderLogoURL"));
        final String contentProviderImageUrl = cursor.getString(cursor.getColumnIndex("ContentProviderImageURL"));

        if (holder.mStationArt != null) {
            // The art is shown only when mImageFetcher exists and the URL is non-empty. Otherwise
            // the art view is removed from the layout with GONE.
            if (mImageFetcher != null && !TextUtils.isEmpty(staticDomainImageUrl)) {
                Picasso.get()
                        .load(staticDomainImageUrl)
                        .placeholder(R.drawable.aha_tile_300)
                        .into(holder.mStationArt);
                holder.mStationArt.setVisibility(View.VISIBLE);
            } else {
                holder.mStationArt.setVisibility(View.GONE);
            }
        }

        ImageView previousImageView = holder.contentProviderImageView;

        // The whole provider block is handled only when the row has a mContentRatingImage view.
        if (holder.mContentRatingImage != null) {
            if (!TextUtils.isEmpty(contentProviderImageUrl)) {
                Picasso.get()
                        .load(contentProviderImageUrl)
                        .placeholder(R.drawable.aha_tile_300)
                        .into(holder.mContentRatingImage);
                holder.mContentRatingImage.setVisibility(View.VISIBLE);
            } else {

                // With no provider image URL, the rating image, rating text, provider image and
                // description layout are all set to GONE. The review-count step in bindView runs
                // afterward and shows the rating text again when a count exists.
                if (holder.mContentRatingImage != null) {
                    holder.mContentRatingImage.setVisibility(View.GONE);
                }
                if (holder.mContentRatingTextView != null) {
                    holder.mContentRatingTextView.setVisibility(View.GONE);
                }
                if (holder.contentProviderImageView != null) {
                    holder.contentProviderImageView.setVisibility(View.GONE);
                }
                if (holder.mContentDescLayout != null) {
                    holder.mContentDescLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Cache various interior view elements in tags so we can avoid looking them up during scrolling.
     */
    public static class ViewHolder {
        /**
         * Each field may be null when the inflated layout lacks its id, so bindView checks most of
         * them before use.
         */
        public final TextView contentTitleView, relevanceInfoView;
        public final ImageView mStationArt, contentProviderImageView;
        public final ImageView mContentRatingImage;

        public final TextView mContentDescription, mContentRatingTextView;
        public final TextView mContentDescription2, mContentIdTextView;

        public final RelativeLayout mContentDescLayout;

        /**
         * Looks up every child view once, when the row is built, so bindView does not search the
         * view tree on each bind.
         */
        public ViewHolder(View root) {
            contentTitleView = (TextView) root.findViewById(R.id.txtContentTitle);
            relevanceInfoView = (TextView) root.findViewById(R.id.txtRelevanceInfo);
            mStationArt = (ImageView) root.findViewById(R.id.stationArt);

            mContentDescription = (TextView) root.findViewById(R.id.contentDescription);
            contentProviderImageView = (ImageView) root.findViewById(R.id.tracks_imageServer);
            mContentRatingImage = (ImageView) root.findViewById(R.id.contentRatingImage);
            mContentRatingTextView = (TextView) root.findViewById(R.id.contentRatingText);
            mContentDescription2 = (TextView) root.findViewById(R.id.contentDescription2);
            mContentIdTextView = (TextView) root.findViewById(R.id.txtContentId);
            mContentDescLayout = (RelativeLayout) root.findViewById(R.id.descrLayout);
        }
    }

    /**
     * Its instance serves only as the unique tag object held in Loading.
     */
    class loadingTest {
        private int Load = 0;
    }

    /**
     * Handles the response to requestMorePreviousContent. The response may arrive off the UI
     * thread, so the work is posted to the activity's UI thread before touching views or shared
     * state.
     */
    public Station.CallbackMoreContent callbackForMorePrevious = new Station.CallbackMoreContent() {

        @Override
        public void onMoreContentResponse(final Station station, final ResponseStatus status) {

            mPlayerActivityContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ALog.d(TAG, "getItemViewType() - Got Response from Server -- for More Prev - Status is : " + status.isSuccess());

                    if (listFragment != null) {
                        ALog.d(TAG, "Top Loading Removed....... MorePrevious");
                        // Remove the Loading View at Top ---> Update with the Normal Content View
                        listFragment.mListView.removeViewInLayout(listFragment.mListView.findViewWithTag(Loading));
                        // Removing the view in layout without a relayout needs invalidateViews to
                        // make the list rebuild its rows through getView.
                        listFragment.mListView.invalidateViews();
                        listFragment.mListView.refreshDrawableState();
                    }
                    // Update the in-memory StationObject...After More Previous Call Returns.
                    if (CurrentStation.Instance.getStation() != null) {
                        String mangledStationId = KlugeUtil.mangleStationId(CurrentStation.Instance.getStation().getStationId());
                        StationDescriptionImpl stationDescription = new StationDescriptionImpl(mangledStationId);
                        // Replaces the station object so the next edge check reads whether more
                        // content is available from a freshly requested copy.
                        inMemoryStationObject = StationManagerImpl.Instance.requestStation(stationDescription);
                    }

                    if (!status.isSuccess()) {
                        ALog.d(TAG, "getItemViewType() - Got Response from Server -- for More Next - Status is : " + status.toString());
                    }
                    // Cleared whether or not the request succeeded, so the next time an edge row
                    // is reached another request can start.
                    requestSent = false;

                }
            });
        }
    };


    /**
     * Handles the response to requestMoreNextContent in the same way as callbackForMorePrevious.
     * It also clears the player's in-progress flag that getItemViewType set before the request.
     */
    public Station.CallbackMoreContent callbackForMoreNext = new Station.CallbackMoreContent() {

        @Override
        public void onMoreContentResponse(final Station station, final ResponseStatus status) {

            mPlayerActivityContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ALog.d(TAG, "getItemViewType() - Got Response from Server -- for More Next - Status is : " + status.isSuccess());

                    if (listFragment != null) {
                        ALog.d(TAG, "Top Loading Removed....... MoreNext");
                        // Remove the Loading View at Top ---> Update with the Normal Content View
                        listFragment.mListView.removeViewInLayout(listFragment.mListView.findViewWithTag(Loading));
                        listFragment.mListView.invalidateViews();
                        listFragment.mListView.refreshDrawableState();
                    }

                    // Update the in-memory StationObject...After More Next Call Returns.
                    if (CurrentStation.Instance.getStation() != null) {
                        String mangledStationId = KlugeUtil.mangleStationId(CurrentStation.Instance.getStation().getStationId());
                        StationDescriptionImpl stationDescription = new StationDescriptionImpl(mangledStationId);
                        inMemoryStationObject = StationManagerImpl.Instance.requestStation(stationDescription);
                    }

                    if (!status.isSuccess()) {
                        ALog.d(TAG, "getItemViewType() - Got Response from Server -- for More Next - Status is : " + status.toString());
                    }
                    requestSent = false;
                    // Cleared together with requestSent, because getItemViewType requires both to
                    // be clear before sending the next request.
                    NewStationPlayerImpl.getInstance().setRequestMoreContentInProgress(false);

                }
            });
        }
    };
}
