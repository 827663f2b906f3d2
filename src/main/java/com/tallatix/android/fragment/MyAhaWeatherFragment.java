/*
 * Shows one category's weather items in a list and marks the one that is currently playing.
 * onCreateView reads the category from the fragment arguments, takes that category's list from the
 * host activity's fragment data map and binds it through CustomArrayAdapter. Each row carries the
 * item's title and content id as text. While the fragment is resumed it listens to CurrentContent
 * and PlayerStateChangeNotifier. Each content change updates the city name and provider logo,
 * redraws row borders and scrolls the list. A row is highlighted by matching its title and content
 * id text against the current content, both on each content change and whenever the ListView adds
 * a child.
 */
package com.tallatix.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.tallatix.IConstants;
import com.tallatix.android.app.R;
import com.tallatix.android.app.activity.CategoryChangeListener;
import com.tallatix.android.app.activity.MyAhaActivity;
import com.tallatix.android.app.util.PlayerStateUpdater;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.sdk.AndroidExtensions.PlayerStateChangeNotifier;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.ContentModel;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Of the three listener interfaces, only the content listener changes the screen; the two
 * player-state callbacks only log.
 */
public class MyAhaWeatherFragment extends Fragment implements IConstants,
        CurrentContent.OnContentChangedListener, PlayerStateUpdater.Listener,
        PlayerStateChangeNotifier.OnPlayerStateChangeListener {
    private static final String TAG = MyAhaWeatherFragment.class.getSimpleName();
    private MyAhaActivity context;
    ListView mListViewWeatherItem;
    List<ContentModel> weatherContentList;
    List<View> weatherImageList = new ArrayList<View>();
    private View weather_item_one;
    private View weather_item_two;
    private View weather_item_three;
    CustomArrayAdapter arrayAdapter;
    /**
     * Set in onAttach by casting the host activity.
     */
    CategoryChangeListener mCategoryChangeListener = null;
    ImageFetcher imageFetcher = null;
    /**
     * Host activity captured in onCreateView. It supplies the image fetcher and the fragment data
     * map, and setContentProviderImage falls back to it when imageFetcher is still null.
     */
    MyAhaActivity activityContext = null;
    String category = null;
    String timeValue = null;
    String categoryTimeValue = null;
    /**
     * List for the current category, taken from the activity's map. It stays null when no category
     * argument was given or the map is null, and the adapter then reports zero rows.
     */
    List<ContentModel> fragmentData = null;
    private ImageView contentProviderImg;
    private TextView cityName;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ALog.i(TAG, "onCreate called");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stores the host in context once the activity is created; this is separate from
        // activityContext, which onCreateView sets.
        context = (MyAhaActivity) getActivity();
        ALog.i(TAG, "onActivityCreated called");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ALog.i(TAG, "onCreateView called - " + Build.MODEL + " Manufacturer::" + Build.MANUFACTURER);
        // Arguments carry three strings: category selects the data, while timeValue and
        // categoryTimeValue are only logged here.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            category = bundle.getString("category");
            timeValue = bundle.getString("timeValue");
            categoryTimeValue = bundle.getString("categoryTimeValue");
            Log.d(TAG, "OnCreteView - category :: " + category + " TimeValue :: " + timeValue + " categoryTimeValue :: " + categoryTimeValue);
        }
        View view = inflater.inflate(R.layout.myaha_weather_fragment_list, container, false);
        mListViewWeatherItem = (ListView) view.findViewById(R.id.myaha_weather_list);
        // The image fetcher is read once here; adapter rows skip image loading while it is null.
        if ((MyAhaActivity) getActivity() != null) {
            activityContext = (MyAhaActivity) getActivity();
            imageFetcher = activityContext.getImageFetcher();
        }
        // The lookup goes through activityContext, so it depends on getActivity having returned
        // the host just above.
        if (category != null) {
            fragmentData = activityContext.getFragmentDataMap() != null ? activityContext.getFragmentDataMap().get(category) : null;
        } else {
            Log.d(TAG, "Have to write Logic to get the contentList and get the fragmentData Objects");
        }
        arrayAdapter = new CustomArrayAdapter(activityContext, R.layout.myaha_weather_item, fragmentData);
        mListViewWeatherItem.setAdapter(arrayAdapter);
        cityName = (TextView) view.findViewById(R.id.weather_city_name);
        contentProviderImg = (ImageView) view.findViewById(R.id.cp_image_view);
        // A row is attached to the ListView only after getView returns, so the highlight pass in
        // getView cannot reach it. This listener repeats the title and content id match on each
        // child as it is added. A match gets the border drawable and any other titled row a
        // transparent background.
        mListViewWeatherItem.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewRemoved(View parent, View child) {
            }

            @Override
            public void onChildViewAdded(View parent, View child) {
                ContentImpl receivedContent = CurrentContent.Instance.getContent();
                if (child != null && receivedContent != null) {
                    ALog.d(TAG, "onChildViewAdded ListItemsContentID:: " + (((TextView) (child.findViewById(R.id.txtContentId))).getText().toString() != null ? ((TextView) (child.findViewById(R.id.txtContentId))).getText().toString() : " null"));
                    if ((TextView) child.findViewById(R.id.weatherTitleText) != null && (((TextView) child.findViewById(R.id.weatherTitleText))).getText() != null
                            && !TextUtils.isEmpty(((TextView) child.findViewById(R.id.weatherTitleText)).getText())) {
                        if (((TextView) (child.findViewById(R.id.weatherTitleText))).getText().toString().equalsIgnoreCase(receivedContent.getTitle())
                                && ((TextView) (child.findViewById(R.id.txtContentId))).getText().toString().equalsIgnoreCase(receivedContent.getContentId())) {
                            ((RelativeLayout) child.findViewById(R.id.weatherListItem)).setBackgroundResource(R.drawable.myaha_weather_list_item_border);
                        } else {
                            ((RelativeLayout) child.findViewById(R.id.weatherListItem)).setBackgroundColor(getResources().getColor(R.color.transparent));
                        }
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Called from onContentChanged; a null text, or a label view that is not created yet, leaves
     * the label unchanged.
     */
    void setCityName(String cityNameText) {
        if (cityNameText != null && this.cityName != null) {
            this.cityName.setText(cityNameText);
        }
    }

    /**
     * Loads the logo at the image view's current pixel size. The fetcher is read lazily from
     * activityContext if onCreateView did not get one.
     */
    void setContentProviderImage(URL url) {
        if (url != null && contentProviderImg != null) {
            if (imageFetcher == null) {
                imageFetcher = activityContext.getImageFetcher();
            }
            imageFetcher.loadImage(url, contentProviderImg,
                    contentProviderImg.getWidth(), contentProviderImg.getHeight());
        }
    }

    /**
     * Adds a degree sign to both halves of a max/min string. The max part ends one character
     * before the slash, on the assumption that a space sits there: "75 / 60" has the slash at
     * index 3, giving max "75" and min " 60", and returns "75° / 60°". Null or slash-free input
     * comes back unchanged. A slash at index 0 makes substring throw, which is caught, so the
     * input is returned unchanged.
     */
    String addTemperatureDegSymbol(String temperature) {
        try {
            if (temperature != null && temperature.contains("/")) {
                String maxTemp = temperature.substring(0, temperature.indexOf("/") - 1);
                String minTemp = temperature.substring(temperature.indexOf("/") + 1, temperature.length());
                String maxTempWithDeg = maxTemp + "\u00b0";
                String minTempWithDeg = minTemp + "\u00b0";
                return maxTempWithDeg + " /" + minTempWithDeg;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ALog.d(TAG, "Exception in setting temperature degree");
        }
        return temperature;
    }

    /**
     * Holds a row's views, including the separate title, description and image used for
     * location-restricted items.
     */
    static

    class ViewHolder {
        TextView weatherTitle;
        ImageView weatherImage, weatherImageViewLocationRestricted;
        TextView weatherMaxTemp;
        TextView mContentIdTextView;
        TextView weatherMinTemp;
        TextView weatherDescription;
        View verticalLineView;
        TextView weatherTitleTextLocationRestricted;
        TextView weatherTitleDescriptionLocationRestricted;
    }

    /**
     * Inner class so that rows can use the fragment's imageFetcher and
     * highlightBorderOfWeatherItem. It keeps its own reference to the list so that getCount can
     * return 0 for a null list.
     */
    class CustomArrayAdapter extends ArrayAdapter<ContentModel> {
        Context mContext;
        List<ContentModel> menuLists;

        @Override
        public int getCount() {
            return menuLists != null ? menuLists.size() : 0;
        }

        public CustomArrayAdapter(Context context, int textViewResourceId,
                                  List<ContentModel> menuLists) {
            super(context, textViewResourceId, menuLists);
            this.mContext = context;
            this.menuLists = menuLists;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View row = convertView;
            ViewHolder holder = null;
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ContentModel item = getItem(position);
            // A fresh row is inflated on every call and convertView is not reused, so each call
            // builds a new ViewHolder and tags the row with it.
            row = inflater.inflate(R.layout.myaha_weather_item, parent, false);
            holder = new ViewHolder();
            holder.weatherTitle = (TextView) row.findViewById(R.id.weatherTitleText);
            holder.weatherMaxTemp = (TextView) row.findViewById(R.id.weatherMaxTemperature);
            holder.weatherMinTemp = (TextView) row.findViewById(R.id.weatherMinTemperature);
            holder.weatherDescription = (TextView) row.findViewById(R.id.weatherDescription);
            holder.weatherImage = (ImageView) row.findViewById(R.id.weatherImageView);
            holder.weatherImageViewLocationRestricted = (ImageView) row.findViewById(R.id.weatherImageViewLocationRestricted);
            holder.mContentIdTextView = (TextView) row.findViewById(R.id.txtContentId);
            holder.verticalLineView = row.findViewById(R.id.verticalLineView);
            holder.weatherTitleTextLocationRestricted = (TextView) row.findViewById(R.id.weatherTitleTextLocationRestricted);
            holder.weatherTitleDescriptionLocationRestricted = (TextView) row.findViewById(R.id.weatherTitleDescriptionLocationRestricted);
            row.setTag(holder);
            // The ERROR_CONTENT_NO_GPS id marks a placeholder row. It shows the title and first
            // description in the location-restricted views, hides the normal image and the
            // divider, and always gets the border drawable.
            if (item != null && TextUtils.isEmpty(item.getContentId()) == false && item.getContentId().equalsIgnoreCase("ERROR_CONTENT_NO_GPS")) {
                holder.weatherTitleTextLocationRestricted.setVisibility(View.VISIBLE);
                holder.weatherTitleTextLocationRestricted.setText(item.getTitle());
                holder.weatherTitleDescriptionLocationRestricted.setVisibility(View.VISIBLE);
                holder.weatherTitleDescriptionLocationRestricted.setText(item.getDescription1());
                holder.verticalLineView.setVisibility(View.INVISIBLE);

                if (holder.weatherImage != null) {
                    holder.weatherImage.setVisibility(View.INVISIBLE);
                }
                if (holder.weatherImageViewLocationRestricted != null) {
                    String url = item.getImageUrl();
                    if (imageFetcher != null && !TextUtils.isEmpty(url)) {
                        imageFetcher.loadImage(url, holder.weatherImageViewLocationRestricted,
                                holder.weatherImageViewLocationRestricted.getWidth(), holder.weatherImageViewLocationRestricted.getHeight());
                        holder.weatherImageViewLocationRestricted.setVisibility(View.VISIBLE);
                    } else {
                        holder.weatherImageViewLocationRestricted.setVisibility(View.GONE);
                    }
                }
                ((RelativeLayout) row.findViewById(R.id.weatherListItem)).setBackgroundResource(R.drawable.myaha_weather_list_item_border);
            } else {
                // Normal rows expect description1 to hold the max and min temperatures separated
                // by one comma.
                holder.weatherTitle.setText(item.getTitle());
                String day1Forecast = item.getDescription1();
                if (day1Forecast != null) {
                    // For "72,55" the split gives two parts, so max shows "72" and min "55". Any
                    // other part count leaves both fields as inflated, and only a null description
                    // clears them.
                    String[] tempArray = day1Forecast.split(",");
                    if (tempArray != null && tempArray.length == 2) {
                        holder.weatherMaxTemp.setText(tempArray[0]);
                        holder.weatherMinTemp.setText(tempArray[1]);
                    }
                } else {
                    holder.weatherMaxTemp.setText("");
                    holder.weatherMinTemp.setText("");
                }
                // An empty description2 leaves the layout's default text in place.
                if (!TextUtils.isEmpty(item.getDescription2())) {
                    holder.weatherDescription.setText(item.getDescription2());
                }
                // With no fetcher or no URL the image is set to GONE, so the row collapses instead
                // of keeping an empty slot.
                if (holder.weatherImage != null) {
                    String url = item.getImageUrl();
                    if (imageFetcher != null && !TextUtils.isEmpty(url)) {
                        imageFetcher.loadImage(url, holder.weatherImage,
                                holder.weatherImage.getWidth(), holder.weatherImage.getHeight());
                        holder.weatherImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.weatherImage.setVisibility(View.GONE);
                    }
                }
            }
            // The content id is written into every row because highlighting finds rows by reading
            // this text back.
            holder.mContentIdTextView.setText(item.getContentId());
            // This pass only reaches rows already attached to the list; the row being built here
            // is handled by the hierarchy listener once added.
            ContentImpl receivedContent = CurrentContent.Instance.getContent();
            if (receivedContent != null) {
                highlightBorderOfWeatherItem(receivedContent);
            }
            return row;
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        ALog.i(TAG, "onResume called");
        // Listeners are registered only while the fragment is resumed and are removed in onPause.
        // Content changes that arrive while paused are therefore not applied; the next change
        // after resume is.
        PlayerStateChangeNotifier.Instance.addListener(this);
        CurrentContent.Instance.add(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        ALog.d(TAG, " In onPause()");
        PlayerStateChangeNotifier.Instance.removeListener(this);
        CurrentContent.Instance.remove(this);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host activity must implement CategoryChangeListener, otherwise this cast throws
        // ClassCastException.
        mCategoryChangeListener = (CategoryChangeListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Only logs; view-state updates change nothing on screen.
     */
    @Override
    public void onViewStateChanged(PlayerStateUpdater.ViewState newState) {
        ALog.d(TAG, " onViewStateChanged");
    }

    /**
     * Scans every adapter position for a content id equal to the playing content's id, ignoring
     * case. With duplicate ids the last match wins because the loop does not stop early.
     */
    void setCurrentPlayingItemShownInList(ContentImpl playingContent) {
        if (playingContent != null) {
            final String ReceivedContentID = playingContent.getContentId();
            if (mListViewWeatherItem != null && mListViewWeatherItem.getAdapter() != null) {
                final ListAdapter adapter = mListViewWeatherItem.getAdapter();
                final int count = adapter != null ? adapter.getCount() : 0;
                int pos = -1;

                for (int i = 0; i < count; i++) {
                    if (((ContentModel) adapter.getItem(i)).getContentId().equalsIgnoreCase(ReceivedContentID))
                        pos = i;

                }
                final int position = pos;
                // The scroll runs 100 ms later on a Handler bound to the calling thread's looper.
                // Here that is the UI thread, because onContentChanged calls this inside
                // runOnUiThread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Scroll to the first item of the group of three holding the playing item
                        int row = position / 3;
                        // Integer division rounds down: position 7 gives row 2 and y 6, and
                        // position 2 gives y 0. With no match the position is -1, and -1 / 3 is 0
                        // in Java, so the list scrolls to the top.
                        int y = row * 3;
                        mListViewWeatherItem.setSelectionFromTop(y, 0);
                    }
                }, 100);
            }
        }
    }

    @Override
    public void onContentChanged(final ContentImpl content) {
        ALog.d(TAG, " onContentChanged - " + (content != null ? content.getContentId() : "null"));

        // View changes are posted through runOnUiThread so they run on the UI thread whichever
        // thread delivers the callback. A detached fragment has no activity and drops the update.
        Activity activity = getActivity();
        if (activity == null) {
            ALog.d(TAG, " onContentChanged - Activity is NULL");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (content != null) {
                    setCityName(content.getCityName());
                    if (content.getContentProviderLogoURL() != null) {
                        setContentProviderImage(content.getContentProviderLogoURL());
                    }
                    highlightBorderOfWeatherItem(content);
                    setCurrentPlayingItemShownInList(content);
                }
            }
        });
    }

    /**
     * Walks only the ListView's attached children, not the whole adapter. A row is highlighted
     * when both its title text and content id text equal the playing content's title and id,
     * ignoring case. Every other row with a non-empty title gets a transparent background, and
     * rows with an empty title are left as they are.
     */
    void highlightBorderOfWeatherItem(ContentImpl playingContent) {
        ALog.d(TAG, " highlightBorderOfWeatherItem " + (playingContent != null ? playingContent.getContentId() : " null") + " mListView :: "
                + (mListViewWeatherItem != null ? mListViewWeatherItem.getChildCount() : "null"));
        if (playingContent != null && mListViewWeatherItem != null && mListViewWeatherItem.getChildCount() > 0) {
            ALog.d(TAG, " highlightBorderOfWeatherItem ReceivedContentID:: " + (playingContent != null ? playingContent.getContentId() : "null"));
            View child = null;
            for (int i = 0; i < mListViewWeatherItem.getChildCount(); i++) {
                child = mListViewWeatherItem.getChildAt(i);
                if (child != null) {
                    ALog.d(TAG, "highlightBorderOfWeatherItem ListItemsContentID:: " + (((TextView) (child.findViewById(R.id.txtContentId))).getText().toString() != null ? ((TextView) (child.findViewById(R.id.txtContentId))).getText().toString() : " null"));
                    if ((TextView) child.findViewById(R.id.weatherTitleText) != null && (((TextView) child.findViewById(R.id.weatherTitleText))).getText() != null
                            && !TextUtils.isEmpty(((TextView) child.findViewById(R.id.weatherTitleText)).getText())) {
                        if (((TextView) (child.findViewById(R.id.weatherTitleText))).getText().toString().equalsIgnoreCase(playingContent.getTitle())
                                && ((TextView) (child.findViewById(R.id.txtContentId))).getText().toString().equalsIgnoreCase(playingContent.getContentId())) {
                            if (child.findViewById(R.id.weatherListItem) != null)
                                ((RelativeLayout) child.findViewById(R.id.weatherListItem)).setBackgroundResource(R.drawable.myaha_weather_list_item_border);
                        } else {
                            if (child.findViewById(R.id.weatherListItem) != null && getContext() != null)
                                ((RelativeLayout) child.findViewById(R.id.weatherListItem)).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                        }
                    }
                }
            }

        }
    }

    /**
     * Derives a station id from two sources. If the player's latest station id contains "NEW",
     * that marker is removed to form id. The stripped id is returned whenever it exists, except
     * when the raw latest id equals the unmangled current station id, ignoring case. In that case,
     * and whenever id is null, the unmangled station id is returned, which may itself be null.
     */
    private static String getUsrStationId() {
        String id = null;
        Station station = CurrentStation.Instance.getStation();
        String latestStationId = NewStationPlayerImpl.getInstance().mLatestStationId;
        if (latestStationId != null && latestStationId.contains("NEW")) {
            id = Util.replace(latestStationId, "NEW", "");
        }
        String stationFromStation = KlugeUtil.unmangleStationId(station != null ? station.getStationId() : null);
        if (id == null || stationFromStation == null || !latestStationId.equalsIgnoreCase(stationFromStation)) {
            if (id != null) {
                return id;
            }
            return stationFromStation;
        }
        return stationFromStation;
    }

    @Override
    public void onStateChanged(PlaybackState newState) {
        // Only logs; a null state would throw on toString.
        ALog.d(TAG, " onStateChanged " + newState.toString());
    }


}
