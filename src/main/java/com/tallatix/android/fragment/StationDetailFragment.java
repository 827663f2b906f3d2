/*
 * Shows one station's details and lets the user add it to presets or play a preview. The fields
 * are filled from one of three sources: a StationDetailParcelable in the arguments, the current
 * station's description when its class is "lbs", or loader 2 (StationDetailLoader), whose result
 * arrives in onLoadFinished. After a description or a non-null loader result is shown, an empty
 * message goes to a Handler backed by ActivityDelegate. Presets change through StationManagerImpl
 * and set the global refresh flag. The preview MediaPlayer is paired with a one-minute timer that
 * shows a toast unless preparation cancels it first, and onDestroyView or the back key tears both
 * down.
 */
package com.tallatix.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.tallatix.IConstants;
import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.activity.ActivityDelegate;
import com.tallatix.android.app.util.AhaConstants;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.loader.StationDetailLoader;
import com.tallatix.android.model.stationmanager.StationDetailParcelable;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.StationManager;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.stationmanager.Region;
import com.tallatix.java.sdk.stationmanager.StationDetailWidget;
import com.tallatix.java.sdk.stationmanager.impl.RegionImpl;
import com.tallatix.model.StationDetail;
import com.tallatix.util.NetworkUtils;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets loader 2's StationDetailWidget through the loader callbacks, and takes new argument bundles
 * from a host through updateArguments.
 */
public class StationDetailFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<StationDetailWidget>, IUpdateArguments,
        AhaConstants, IConstants {

    private static final String TAG = "StationDetailFragment";

    /**
     * Passed to updateListenButtonStyle when the views are built.
     */
    private boolean mIsPlayingPreview = false;
    private TextView mStationName, mContentTypeVal, mStationDesciption, mDetails, mPublisherName,
            mLanguageValue, mLocationName;
    private Typeface mBoldTypeface, mLightTypeface, mRegularTypeface;

    /**
     * Last loaded widget. onLoadFinished and updateModel set it, and onLoaderReset clears it.
     */
    private StationDetailWidget mStationDetail;
    private boolean isPreset = false;
    /**
     * Built in onCreate, then set to null by releasePreviewPlayer, so after onDestroyView this
     * instance has no player.
     */
    private MediaPlayer mPlayer = null;
    /**
     * Holds at most one pending one-minute check, because startListenTimer cancels any earlier
     * timer before it makes a new one.
     */
    private Timer ListenTimer = null;
    private ImageFetcher mImageFetcher;
    private AhaApplication mApplication;
    private AudioManager.OnAudioFocusChangeListener afChangeListener;
    private Dialog mLoadingProgressDialog;
    /**
     * Static and assigned only in playContent, so it stays null until a preview has been
     * requested.
     */
    public static AudioManager audioManager;
    public Session ahaSession;

    private static final boolean DEBUG = false;

    /**
     * Wraps sd in a parcelable under the key that onActivityCreated checks first, so this detail
     * is shown with no loader. state is only logged.
     */
    public static StationDetailFragment newInstance(StationDetail sd, int state) {
        log("newInstance "+state);
        StationDetailFragment df = new StationDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.tallatix.android.app.stationDetail", new StationDetailParcelable(sd));
        df.setArguments(args);
        return df;
    }

    /**
     * Builds the argument bundle that setStation hands to loader 2. onCreateLoader passes it
     * unchanged to StationDetailLoader.
     */
    private static Bundle newBundle(String categoryPath, String stationId) {
        Bundle args = new Bundle();
        args.putCharSequence("com.tallatix.android.app.stationDetailCategoryPath", categoryPath);
        args.putCharSequence("com.tallatix.android.app.stationId", stationId);
        return args;
    }

    /**
     * Does nothing when there is no current station or it has no description. An "lbs" station is
     * drawn from its description right away, with no loader. Any other class stores fresh
     * arguments and restarts loader 2 with them, so a loader 2 made for an earlier station is
     * replaced.
     */
    public void setStation(String categoryPath, String stationId) {
        StationImpl currentStation = CurrentStation.Instance.getStation();
        if (null != currentStation && null != currentStation.getStationDescription()) {
            if(currentStation.getStationDescription().getStationClass().equalsIgnoreCase("lbs")) {
                updateViews(currentStation.getStationDescription());
                if (null != currentStation.getStationDescription()) {
                    // Sends an empty message to a Handler whose callback is an ActivityDelegate
                    // for the host activity. onLoadFinished sends the same signal after a non-null
                    // result.
                    Handler mHandler = new Handler(new ActivityDelegate(getActivity()));
                    mHandler.sendMessage(mHandler.obtainMessage());
                }
            } else {
                Bundle args = newBundle(categoryPath, stationId);
                setArguments(args);
                LoaderManager lm = getLoaderManager();
                if (null != lm) {
                    // restartLoader drops any existing loader 2 so that the new bundle takes
                    // effect. initLoader would keep the old loader with its old arguments.
                    lm.restartLoader(2, args, this);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        log("onCreate");
        super.onCreate(savedInstanceState);
        // Requires the host's Application to be an AhaApplication, otherwise the cast throws
        // ClassCastException.
        mApplication = (AhaApplication) getActivity().getApplication();
        mImageFetcher = new ImageFetcher(getActivity(), 100, 100);

        // Makes the preview player once per instance. releasePreviewPlayer is the only place that
        // frees it.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
        // The typefaces are loaded here because initializeViews, which runs from onCreateView
        // after onCreate, applies them to every field.
        mLightTypeface = FontUtil.getOpenSansLight(getResources().getAssets());
        mBoldTypeface = FontUtil.getOpenSansSemiBold(getResources().getAssets());
        mRegularTypeface = FontUtil.getOpenSansRegular(getResources().getAssets());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        log("onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View contentView = inflater.inflate(R.layout.fragment_station_detail, container,
                false);
        // The TextView fields must be bound before any updateViews call, because those methods
        // write to them without null checks.
        initializeViews(contentView);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        log("onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // A parcelable detail takes precedence. Otherwise this follows the same rules as
        // setStation, except that the existing arguments go to the loader as they are, also when
        // nothing plays. With no arguments nothing is shown.
        Bundle args = getArguments();
        // With no arguments, no branch runs and the layout keeps its inflated defaults.
        if (null != args) {
            StationDetailParcelable sd = args.getParcelable("com.tallatix.android.app.stationDetail");
            if (null != sd) {
                updateViews(sd);
            } else {
                StationImpl currentStation = CurrentStation.Instance.getStation();
                if (null != currentStation && null != currentStation.getStationDescription()) {
                    if(currentStation.getStationDescription().getStationClass().equalsIgnoreCase("lbs")) {
                        updateViews(currentStation.getStationDescription());
                        if (null != currentStation.getStationDescription()) {
                            Handler mHandler = new Handler(new ActivityDelegate(getActivity()));
                            mHandler.sendMessage(mHandler.obtainMessage());
                        }
                    } else {
                        // initLoader reuses a loader 2 that already exists, for example one
                        // started by setStation, and delivers its result to onLoadFinished again.
                        LoaderManager lm = getLoaderManager();
                        if (null != lm) {
                            lm.initLoader(2, args, this);
                        }
                    }
                } else {
                    // Nothing plays: the station named by the arguments is loaded.
                    getLoaderManager().initLoader(2, args, this);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The timer is cancelled before the player is released, so the pending one-minute toast
        // does not fire after the view is gone.
        super.onDestroyView();
        cancelListenTimer();
        releasePreviewPlayer();
    }

    private void updateViews() {
        log("updateViews");
    }

    /**
     * Stores the parcelable detail from updateArguments as the current widget.
     */
    private void updateModel(StationDetail sd) {
        mStationDetail = sd;
        updateViews();
    }

    /**
     * Always replaces the arguments, but updates the model only when they carry a parcelable
     * detail. A bundle from newBundle has none, so only the arguments change.
     */
    @Override
    public void updateArguments(Bundle args) {
        setArguments(args);
        StationDetail sd = args.getParcelable("com.tallatix.android.app.stationDetail");
        if (null != sd) {
            updateModel((StationDetail) args.getParcelable("com.tallatix.android.app.stationDetail"));
        }
    }

    /**
     * Each id must exist in fragment_station_detail, otherwise findViewById returns null and the
     * setTypeface call throws.
     */
    private void initializeViews(View v) {
        mDetails = (TextView) v.findViewById(R.id.details);
        mDetails.setTypeface(mRegularTypeface);
        mStationName = (TextView) v.findViewById(R.id.stationName);
        mStationName.setTypeface(mBoldTypeface);
        mContentTypeVal = (TextView) v.findViewById(R.id.contentTypeVal);
        mContentTypeVal.setTypeface(mRegularTypeface);
        mStationDesciption = (TextView) v.findViewById(R.id.stationDetail);
        mStationDesciption.setTypeface(mRegularTypeface);
        mPublisherName = (TextView) v.findViewById(R.id.publisherVal);
        mPublisherName.setTypeface(mRegularTypeface);
        mLanguageValue = (TextView) v.findViewById(R.id.languageVal);
        mLanguageValue.setTypeface(mRegularTypeface);
        mLocationName = (TextView) v.findViewById(R.id.locationVal);
        mLocationName.setTypeface(mRegularTypeface);
        updateListenButtonStyle(mIsPlayingPreview);
    }

    /**
     * Joins the items with ", ". For example, [a, b, c] gives "a, b, c", and a null or empty list
     * gives "".
     */
    private String listAsCsv(List l) {
        StringBuilder str = new StringBuilder();
        if (null != l) {
            for (int i = 0; i < l.size(); i++) {
                if (i == 0) {
                    str.append(l.get(i));
                } else {
                    str.append(", ").append(l.get(i));
                }
            }
        }
        return str.toString();
    }

    /**
     * Writes a field only when its value is non-empty, so an empty value leaves that view's
     * earlier text and visibility as they were. A null widget changes nothing, and onLoaderReset
     * relies on this.
     */
    private void updateViews(StationDetailWidget sdm) {
        if (null != sdm) {
            if (!TextUtils.isEmpty(sdm.getName())) {
                mStationName.setText(sdm.getName());
                mStationName.setVisibility(View.VISIBLE);
            }
            String category = sdm.getStationGroup();
            if (!TextUtils.isEmpty(category)) {
                mContentTypeVal.setText(category);
                mContentTypeVal.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(sdm.getStationDescription())) {
                mStationDesciption.setText(sdm.getStationDescription());
                mStationDesciption.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(sdm.getPublisherName())) {
                mPublisherName.setText(sdm.getPublisherName());
                mPublisherName.setVisibility(View.VISIBLE);
            }
            String language = sdm.getLanguages();
            if (!TextUtils.isEmpty(language)) {
                mLanguageValue.setText(language);
                mLanguageValue.setVisibility(View.VISIBLE);
            }
            if(sdm.getRegion() != null) {
                try {
                    // The region arrives as a JSON string. If parsing fails, the error is logged
                    // and the location view is left as it was.
                    Region region = RegionImpl.fromJSONObject(new JSONObject(sdm.getRegion()));
                    mLocationName.setVisibility(View.VISIBLE);
                    String cityName = region.getLocationName();
                    String stateName = region.getCountry();
                    // Both parts give "Austin, US". Only one non-empty part shows that part alone.
                    // If both are empty, the location view is hidden again.
                    if (TextUtils.isEmpty(cityName) || TextUtils.isEmpty(stateName)) {
                        if (cityName != null && !cityName.equalsIgnoreCase("")) {
                            mLocationName.setText(cityName);
                        } else if (stateName != null && !stateName.equalsIgnoreCase("")) {
                            mLocationName.setText(stateName);
                        } else {
                            mLocationName.setVisibility(View.GONE);
                        }
                    } else {
                        mLocationName.setText(cityName + ", " + stateName);
                    }
                } catch (JSONException ex) {
                    ALog.e(TAG,"GOT exception while populating Region object : "+ex);
                }
            }
            sdm.isExplicit();
            String imageUrl = sdm.getPartnerLogoUrl();
            if (TextUtils.isEmpty(imageUrl)) {
                log("updateViews stationDetail is null");
            }
        }
    }

    /**
     * Used for "lbs" stations. Only the name (from the long name), the category (from the station
     * class) and the description (from about) are filled, so the publisher, language and location
     * views keep whatever they showed before.
     */
    private void updateViews(StationDescription sdm) {
        if (null != sdm) {
            if (!TextUtils.isEmpty(sdm.getLongName())) {
                mStationName.setText(sdm.getLongName());
                mStationName.setVisibility(View.VISIBLE);
            }
            String category = sdm.getStationClass();
            if (!TextUtils.isEmpty(category)) {
                mContentTypeVal.setText(category);
                mContentTypeVal.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(sdm.getAbout())) {
                mStationDesciption.setText(sdm.getAbout());
                mStationDesciption.setVisibility(View.VISIBLE);
            }
        } else {
            log("updateViews StationDescription is null");
        }
    }

    /**
     * True when the id is absent from the cached preset list. The cache is read as it stands and
     * is not refreshed here.
     */
    private boolean getCanAddToPresets(String stationId) {
        return !StationManagerImpl.Instance.getPresetStationListCache().contains(stationId);
    }

    private List getPresetList() {
        return StationManagerImpl.Instance.getPresetStationListCache();
    }

    /**
     * Issues the removal only for an id already in the cache. The refresh flag is set as soon as
     * the request is made, and the callback ignores the response status.
     */
    private void removeStationFromPresets(String stationId) {
        if (!getCanAddToPresets(stationId)) {
            StationManagerImpl.Instance.removeStation(stationId, new StationManager.CallbackRemoveStation() {
                @Override
                public void onRemoveStationResponse(StationManager manager, ResponseStatus status) {

                }
            });
            AppGlobals.Instance.setIsRefreshRequired(true);
            ALog.d(TAG, "Station Removed from Presets");
        }
    }

    private void updateAddToPresetButtonStyle(boolean isAddedToPresets) {
    }

    /**
     * Only an id missing from the cache is added. A null status is treated as success, and the
     * dialog appears only in Honda mode while an activity is still attached.
     */
    public void addToPreset(String stationId) {
        if (getCanAddToPresets(stationId)) {
            StationManagerImpl.Instance.addStation(stationId, new StationManager.CallbackAddStation() {
                @Override
                public void onAddStationResponse(StationManager manager, ResponseStatus status) {
                    if (status == null || status.isSuccess()) {
                        if (UserSettings.isHondaModeEnabled() && getActivity() != null) {
                            // runOnUiThread makes sure the dialog is built on the UI thread,
                            // whatever thread delivers the response.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showAddedToPresetDialog();
                                }
                            });
                        }
                    } else {
                        updateAddToPresetButtonStyle(false);
                    }
                }
            });
            // The refresh flag is set when the request is issued, before any response arrives.
            AppGlobals.Instance.setIsRefreshRequired(true);
            ALog.d(TAG, "StationAdded to Presets");
        }
    }


    /**
     * Builds a dialog with no title that a touch outside cannot dismiss. It offers Go To Presets,
     * play, or close, and each button dismisses the dialog first.
     */
    public void showAddedToPresetDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.go_to_preset_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView presetAdded = (TextView) dialog.findViewById(R.id.presetAdded);
        presetAdded.setTypeface(FontUtil.getRobotoMedium(getActivity().getAssets()));
        Button goToPresetButton = (Button) dialog.findViewById(R.id.goToPresets);
        Button playButton = (Button) dialog.findViewById(R.id.play);
        Button closeButton = (Button) dialog.findViewById(R.id.close);
        presetAdded.setText("Preset Added");
        goToPresetButton.setText("Go To Presets");
        playButton.setText(R.string.playStationCommandTxt);
        closeButton.setText(R.string.close);

        goToPresetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The flag is set before finish(), so whichever screen reads it after this
                // activity closes can switch to presets.
                AppGlobals.shouldMovetoPresets = true;
                getActivity().finish();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Asks the shared station player to play, passing null as the request argument.
                NewStationPlayerImpl.getInstance().requestPlayerPlayAction(null);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shown for the presets-limit case. OK cancels the dialog, and so does tapping outside it,
     * because it is cancelable.
     */
    private void showAddToPresetErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.reached_presets_limit));
        builder.setCancelable(true);

        builder.setPositiveButton(
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        updateAddToPresetButtonStyle(false);
                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Hands menu selections to the host activity and returns its answer.
        return getActivity().onOptionsItemSelected(item);
    }

    /**
     * With a network, this resets the player, sets the listeners, starts async preparation and the
     * one-minute timer, and then asks for audio focus. Without a network, it shows the
     * network-lost message and stops the player.
     */
    private void playContent(String mediaUrl) {
        if(NetworkUtils.isNetworkAvailable()) {
            // reset returns the player to the idle state. setDataSource is only accepted from that
            // state, so a second preview would fail without it.
            mPlayer.reset();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    updateListenButtonStyle(true);
                    mp.start();
                    // Preparation finished, so the pending one-minute warning is cancelled. The
                    // toast therefore appears only when preparation takes longer than a minute.
                    cancelListenTimer();
                }
            });
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Alerts.showToastAlert(R.string.unable_to_play_no_network);
                        }
                    });
                    mPlayer.stop();
                    // Returning false tells MediaPlayer the error was not handled, so the
                    // completion listener runs as well and resets the player.
                    return false;
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Going back to idle lets the next playContent set a new data source.
                    mp.reset();
                }
            });
            try {
                mPlayer.setDataSource(mediaUrl);
                mPlayer.prepareAsync();
                // Runs only if setDataSource and prepareAsync did not throw, so a failed setup
                // starts no timer.
                startListenTimer();
                audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                    public void onAudioFocusChange(int focusChange) {
                        ALog.i(TAG, "OnAudioFocusChangeListener : changed to " + focusChange);
                        // A transient loss is only logged, and the preview keeps playing.
                        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                            ALog.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                            ALog.i(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                            ALog.e(TAG, "AUDIOFOCUS_GAIN");
                            ALog.i(TAG, "AUDIOFOCUS_GAIN");
                            // When focus comes back, the player resumes only if it is not already
                            // playing.
                            if (mPlayer != null && !mPlayer.isPlaying()) {
                                mPlayer.start();
                            }
                        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                            ALog.e(TAG, "AUDIOFOCUS_LOSS");
                            ALog.i(TAG, "AUDIOFOCUS_LOSS");
                            // On a permanent loss, the player is paused rather than released, so a
                            // later focus gain can restart it.
                            if (mPlayer != null && mPlayer.isPlaying()) {
                                mPlayer.pause();
                            }
                        }
                    }
                };
                // Request audio focus for playback
                int result = audioManager.requestAudioFocus(afChangeListener,
                        // Use the music stream.
                        AudioManager.STREAM_MUSIC,
                        // Request permanent focus.
                        AudioManager.AUDIOFOCUS_GAIN);

                // A denied focus request is only logged. Preparation is already under way, so
                // onPrepared still starts playback.
                if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    ALog.e(TAG, "Audio request Failed, figure out what happened here!");
                    ALog.i(TAG, "requestAudioFocus Failed, figure out what happened here!");
                }

            } catch (IllegalArgumentException e) {
                ALog.e(TAG, "IllegalArgumentException ", e);
            } catch (SecurityException e) {
                ALog.e(TAG, "SecurityException ", e);
            } catch (IllegalStateException e) {
                ALog.e(TAG, "IllegalStateException ", e);
            } catch (IOException e) {
                ALog.e(TAG, "IOException ", e);
            } catch (Exception e) {
                ALog.e(TAG, "Exception ", e);
            }
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Alerts.displayNetworkLostMessage(getActivity());
                    mPlayer.stop();
                }
            });
        }

    }

    /**
     * Fragment has no key callback, so this runs only when something calls it. The back key
     * cancels the timer and frees the player, and returning false leaves the event unconsumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelListenTimer();
            releasePreviewPlayer();
        }
        return false;
    }


    // LoaderCallbacks

    @Override
    public Loader<StationDetailWidget> onCreateLoader(int id, Bundle args) {
        log("onCreateLoader");
        Loader<StationDetailWidget> loader = null;
        // The loader takes the bundle given to initLoader or restartLoader, which is either the
        // fragment's arguments or a bundle from newBundle.
        loader = new StationDetailLoader(getActivity(), args);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<StationDetailWidget> loader,
                               StationDetailWidget data) {
        log("onLoadFinished");
        // data may be null. In that case updateViews changes nothing and no Handler message is
        // sent.
        mStationDetail = data;
        updateViews(data);
        if (null != mStationDetail) {
            Handler mHandler = new Handler(new ActivityDelegate(getActivity()));
            mHandler.sendMessage(mHandler.obtainMessage());
        }
    }

    @Override
    public void onLoaderReset(Loader<StationDetailWidget> loader) {
        log("onLoaderReset");
        // Drops the reference only. Because updateViews ignores null, the screen keeps the last
        // values it showed.
        mStationDetail = null;
        updateViews((StationDetailWidget) null);
    }

    private void updateListenButtonStyle(boolean isListenOn) {
    }

    /**
     * The player is stopped only while it is playing, then reset and released. Setting the field
     * to null makes any later call do nothing.
     */
    private void releasePreviewPlayer() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Cancels any earlier timer first, so only one check is pending. After 60000 ms (one minute),
     * the task runs on the Timer's own thread and posts the toast to the UI thread.
     */
    private void startListenTimer() {
        cancelListenTimer();
        ALog.i(TAG, "startListenTimer()");
        ListenTimer = new Timer();
        ListenTimer.schedule(new TimerTask() {
            public void run() {
                ALog.i(TAG, "startListenTimer() : Listen check timer after a minute");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Alerts.showToastAlert(R.string.unable_to_play_no_network);
                    }
                });
            }
        }, 60000);
    }

    /**
     * cancel drops the pending task, and purge removes it from the queue. Nulling the field makes
     * repeat calls do nothing.
     */
    private void cancelListenTimer() {
        if (ListenTimer != null) {
            ALog.i(TAG, "cancelListenTimer()");
            ListenTimer.cancel();
            ListenTimer.purge();
            ListenTimer = null;
        }
    }


    /**
     * DEBUG is a false constant, so these messages are never written.
     */
    private static void log(String msg) {
        if (DEBUG) ALog.d(TAG, msg);
    }

}
