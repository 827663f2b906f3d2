/*
 * Shows an "up next" screen with a description, then either a grid of category images or a single
 * faded last-played station image, plus a short countdown. It listens for content changes and
 * player state changes only between onResume and onPause. A content change fills in the
 * description and chooses between the grid and the single image. A STOPPED state that follows a
 * PLAYING state starts a four-second MyCountDownTimer, which writes the remaining seconds into
 * mTime. View work is posted with runOnUiThread, and onDestroyView cancels the timer so it stops
 * writing to the views.
 */
package com.tallatix.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.activity.MyAhaActivity;
import com.tallatix.android.app.view.NonScrollableGridView;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.PlayerStateChangeNotifier;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.StationModel;
import com.tallatix.util.StationUtil;
import com.tallatix.util.TinySharedPreferenceDB;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyAHAUpNextCountDownFragment extends Fragment implements CurrentContent.OnContentChangedListener, PlayerStateChangeNotifier.OnPlayerStateChangeListener {


    /**
     * 100 dp converted to pixels once, when the class loads. It is the square size of each grid
     * image.
     */
    private static int hundredDP = AppGlobals.Instance.convertDpToPixel(100);
    GridImageListAdapter mGridListAdapter;
    public static final String TAG = MyAHAUpNextCountDownFragment.class.getSimpleName();
    private CountDownTimer countDownTimer;
    /**
     * Ticks every 1000 ms across the 4000 ms startTime, so the countdown lasts four seconds.
     */
    private final long interval = 1 * 1000;
    private boolean timerHasStarted = false;
    public TextView mTime;
    public ImageView mLastPlayedImage;
    public TextView mDescription1;
    NonScrollableGridView mGridView;
    /**
     * Set on PLAYING and cleared when the countdown starts, so only a STOPPED that follows a
     * PLAYING starts it.
     */
    private boolean mIsPlayBackstarted = false;
    ImageFetcher imageFetcher = null;

    private long startTime = 4 * 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getTag() is the tag given when the fragment was added; this line assumes one was set.
        String fragmentName = getTag().toString();
        ALog.i(TAG, "fragment Tag in Fragment is name::" + fragmentName);
        View v = inflater.inflate(R.layout.myaha_count_down_timer, container, false);

        mTime = (TextView) v.findViewById(R.id.timer);
        mDescription1 = (TextView) v.findViewById(R.id.description1);
        mGridView = (NonScrollableGridView) v.findViewById(R.id.gridCategoryImages);
        mLastPlayedImage = (ImageView) v.findViewById(R.id.imageViewContent);
        // The host activity must be a MyAhaActivity. This fetcher loads the single last-played
        // image, while grid images go through Picasso.
        imageFetcher = ((MyAhaActivity)MyAHAUpNextCountDownFragment.this.getActivity()).getImageFetcher();

        return v;
    }

    @Override
    public void onDestroyView() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        ALog.i(TAG, "onResume:");
        // Registering here and removing in onPause limits both callbacks to the time the fragment
        // is resumed.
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

    @Override
    public void onStateChanged(PlaybackState state) {
        ALog.i(TAG, "onStateChanged: " + state.toString());
        if (PlaybackState.PLAYBACK_STATE_PLAYING == state) {
            mIsPlayBackstarted = true;
        }
        // For example, PLAYING then STOPPED starts one countdown, while a second STOPPED with no
        // PLAYING in between does nothing.
        if (mIsPlayBackstarted && PlaybackState.PLAYBACK_STATE_STOPPED == state) {
            if (getActivity() == null) {
                return;
            }
            mIsPlayBackstarted = false;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Any running timer is cancelled first so only one timer ever writes to mTime.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new MyCountDownTimer(startTime, interval);
                    // Appends the start seconds to whatever mTime already shows. With startTime
                    // 4000, "4" is added to the current text before the ticks overwrite it.
                    mTime.setText(mTime.getText() + String.valueOf(startTime / 1000));
                    startCountDown();
                }
            });
        }
    }


    @Override
    public void onContentChanged(ContentImpl newContent) {
        ALog.i(TAG, "onContentChanged: ");
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Null content only logs, and content without a category id is ignored entirely.
        if (newContent == null) {
            ALog.i(TAG, "onContentChanged - Content is null");

        } else {
            String category = newContent.getMyAhaCategoryId();
            ALog.i(TAG, "onContentChanged - Category::" + category);
            if (category == null) {
                return;
            }

            final ContentImpl content = newContent;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (content != null) {
                        mDescription1.setText(content.getDescription1());
                        if (content.getDescription2() != null) {
                            String description2 = content.getDescription2();
                            // description2 holds image URLs joined by the separator, so
                            // "u1_UPNEXT_IMAGE_SEPERATOR_u2" gives two grid cells. An empty
                            // description2 splits into one empty string and the runnable stops
                            // here, which also skips the last-played branch below.
                            String[] imgUrls = description2.split("_UPNEXT_IMAGE_SEPERATOR_");

                            if (imgUrls != null && imgUrls.length > 0) {
                                if (imgUrls.length == 1 && TextUtils.isEmpty(imgUrls[0])) {
                                    return;
                                }
                                loadImages(imgUrls);
                            }
                        }

                        // Checked again because the runnable runs later, and the fragment may have
                        // lost its activity by then.
                        if (getActivity() != null) {
                            if (content.getContentId().equalsIgnoreCase("LAST_PLAYED_STATION")) {
                                mLastPlayedImage.setVisibility(View.VISIBLE);
                                mGridView.setVisibility(View.GONE);

                                // Fetched again in case it was null when the view was created.
                                if(imageFetcher == null){
                                    imageFetcher = ((MyAhaActivity)MyAHAUpNextCountDownFragment.this.getActivity()).getImageFetcher();
                                }

                                TinySharedPreferenceDB sp = new TinySharedPreferenceDB(getActivity());
                                String lastStationName = sp.getString("LAST_PLAYED_STATION");
                                String lastStationImage = sp.getString("LAST_PLAYED_STATION_IMAGE");

                                // A stored station name loads the stored image URL, if there is
                                // one. With no stored name, it falls back to the first preset
                                // station from the database and loads its icon when present.
                                if ((lastStationName != null) && (!lastStationName.isEmpty())) {
                                    if ((lastStationImage != null) && (imageFetcher!=null)) {
                                        imageFetcher.loadImage(lastStationImage, mLastPlayedImage, mLastPlayedImage.getWidth(), mLastPlayedImage.getHeight());
                                    }
                                }else {
                                    List<StationModel> models = StationModelDao.Instance.getAllPresetStationsExcludingLBS();
                                    StationModel model = (models == null || models.isEmpty()) ? null : models.get(0);
                                    if (model != null) {
                                        StationImpl stationImpl = StationUtil.stationImplFrom(model);
                                        ALog.d(TAG, "getLastPlayedStation - Station available in DB and its : " + stationImpl);
                                        if (stationImpl != null && stationImpl.getStationDescription() != null && stationImpl.getStationDescription().getIconURL() != null) {
                                            if (imageFetcher != null) {
                                                imageFetcher.loadImage(stationImpl.getStationDescription().getIconURL(), mLastPlayedImage, mLastPlayedImage.getWidth(), mLastPlayedImage.getHeight());
                                            }
                                        }
                                    }
                                }
                                // The single image is drawn at 30% opacity, the same as the grid
                                // cells.
                                mLastPlayedImage.setAlpha(0.3f);
                            } else {
                                mLastPlayedImage.setVisibility(View.GONE);
                                mGridView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
        }
    }

    private void loadImages(String[] imgUrls) {

        if (mGridView == null || getActivity() == null) {
            return;
        }

        // A new adapter is built on every content change instead of updating the existing one.
        mGridListAdapter = new GridImageListAdapter(getActivity(), imgUrls, R.layout.grid_list);

        mGridView.setAdapter(mGridListAdapter);


    }

    /**
     * Backs the grid with one URL per cell. getCount and getView read mGridList, so
     * setGridListAdapterData can swap the URLs and trigger a redraw.
     */
    private class GridImageListAdapter extends ArrayAdapter<String> {

        String[] mGridList = null;

        private LayoutInflater mInflater;

        public GridImageListAdapter(Context context, String[] objects, int resource) {
            super(context, resource, objects);
            mGridList = objects;
            mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mGridList.length;
        }


        public void setGridListAdapterData(String[] gridList) {
            this.mGridList = gridList;
            notifyDataSetChanged();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHHolder holder = null;

            // A recycled view reuses its holder. Only newly inflated views are faded to 30% and
            // have their header text hidden.
            if (view == null) {
                view = mInflater.inflate(R.layout.grid_list, parent, false);
                holder = new ViewHHolder();
                holder.imageView = (ImageView) view.findViewById(R.id.gridImg);
                holder.imageView.setAlpha(0.3f);
                holder.shadow = (TextView) view.findViewById(R.id.gridHeaderText);
                holder.shadow.setVisibility(View.GONE);
                view.setTag(holder);
            }
            holder = (ViewHHolder) view.getTag();

            String iconURL = mGridList[position];

            // Null or empty URLs leave the cell's image untouched. Other URLs load through
            // Picasso, resized to a hundredDP square, with a placeholder shown until loading
            // finishes.
            if (iconURL != null && !iconURL.isEmpty()) {
                Picasso.get().load(iconURL).
                        resize(hundredDP, hundredDP).
                        placeholder(R.drawable.aha_tile_300)
                        .into(holder.imageView);
            }
            return view;
        }
    }

    static class ViewHHolder {
        public ImageView imageView;
        public TextView shadow;
        public TextView textView;
        public TextView textSubView;
    }

    /**
     * Counts down over the given time and writes the whole seconds left into mTime.
     */
    public class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {


            // The last value shown when the timer finishes is "1", not "0".
            mTime.setText("1");


        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Integer division truncates, so 3999 ms left shows "3".
            mTime.setText("" + millisUntilFinished / 1000);
        }
    }


    /**
     * Requires countDownTimer to be assigned first, as onStateChanged does just before calling
     * this.
     */
    private void startCountDown() {
        countDownTimer.start();
        timerHasStarted = true;
    }


}
