/*
 * Shows the details of the content that is playing now in the player screen: its title,
 * description lines, relevance text, review count, images and the like, dislike and add-to-preset
 * buttons. Views are looked up in onCreateView, the action handlers are built in
 * onActivityCreated, and listeners for content, player state, network and stream metadata are
 * added in onResume and removed in onPause. Content changes and playback or network changes both
 * write to the title and second-line text views, and whichever callback runs last decides what
 * they show. The static title length and layout are reset on every view creation according to
 * global mode.
 */
package com.tallatix.android.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.activity.AhaBaseActionBarActivity;
import com.tallatix.android.app.activity.PlayerActivity;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.app.util.ImagePackFetcher;
import com.tallatix.android.app.util.PlayerProgressUpdater;
import com.tallatix.android.app.util.PlayerStateUpdater;
import com.tallatix.android.app.util.StringUtils;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.handler.HandlerFactory;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.IStreamMetaData;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.sdk.AndroidExtensions.PlayerStateChangeNotifier;
import com.tallatix.android.util.NetworkStateChangeNotifier;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.util.ContentImplHelper;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.StationModel;
import com.tallatix.model.manager.StationModelManager;
import com.tallatix.util.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Listens for content changes, playback state, network changes and stream metadata, and turns each
 * of them into view updates; the host activity is cast to PlayerActivity in several places, so it
 * must be one.
 */
public class ContentDetailFragment extends Fragment implements
        CurrentContent.OnContentChangedListener,
        PlayerStateChangeNotifier.OnPlayerStateChangeListener,
        PlayerStateUpdater.Listener,
        NetworkStateChangeNotifier.OnNetworkStateChangeListener,
        IStreamMetaData {
    private static final String TAG = "ContentDetailFragment";
    private static final boolean DEBUG = false;
    /**
     * Maximum length of the no-network and loading messages shown in the title view in place of
     * the content title.
     */
    private static final int ERROR_LENGTH = 18;

    /**
     * Static and mutable; onCreateView sets them on every call, to 50 and the global layout in
     * global mode and back to these defaults otherwise.
     */
    private static int TITLE_LENGTH = 30;
    private static int LAYOUT_RESOURCE = R.layout.fragment_content_detail;

    private Typeface mMediumTypeface;
    private Typeface mLightTypeface;

    private ImageButton mImgContentList; //Opens the mini player
    private View likeView;
    private View dislikeView;
    private View separatorLikeView;
    private View separatorDislikeView;
    private ImageButton mAddToPresetButton;
    private ImageView mStationArtView;
    private ImageView mContentProviderImageView;
    private ImageView mImgContentRating;
    private TextView mTextView01; // Content title
    private TextView mTextView02; // Street address or first description
    private TextView mTextView03; // Second description
    private TextView mTextView04; // Relevance info
    private TextView mTxtContentRating; //Review count

    /**
     * Built in onActivityCreated and called by onContentChanged, which can only run after onResume
     * has registered this fragment, so they exist before the first content change.
     */
    CurrentContent.OnContentChangedListener mLikeViewHandler;
    CurrentContent.OnContentChangedListener mDislikeViewHandler;
    CurrentContent.OnContentChangedListener mLikeDislikeHandler;

    /**
     * Started in onResume and stopped in onPause; while it runs it reports view states back
     * through onViewStateChanged.
     */
    private final PlayerStateUpdater mPlayStateViewHandler = new PlayerStateUpdater(this);

    /**
     * Plain factory; the fragment takes no arguments.
     */
    public static ContentDetailFragment init() {
        return new ContentDetailFragment();
    }

    /**
     * Installs a custom action bar view, aligned right and centred vertically, on the host
     * activity's support action bar, so the host must be an AhaBaseActionBarActivity.
     */
    private void getCustomActionBar() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.content_list_action_bar,
                null);
        final ActionBar.LayoutParams p = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL
                        | Gravity.RIGHT);

        // Outside global mode the content provider image lives in the action bar; in global mode
        // onCreateView has already taken it from the fragment layout, and skipping this keeps that
        // reference.
        if (!UserSettings.isHondaGlobalModeEnabled())
            mContentProviderImageView = (ImageView) v.findViewById(R.id.imgContentProvider);

        ((AhaBaseActionBarActivity) getActivity()).getSupportActionBar().setCustomView(v, p);
        ((AhaBaseActionBarActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The mode is checked on each view creation, so switching modes takes effect the next time
        // the view is built.
        if (UserSettings.isHondaGlobalModeEnabled()) {
            LAYOUT_RESOURCE = R.layout.fragment_content_detail_hondaglobal;
            TITLE_LENGTH = 50;
        } else {
            LAYOUT_RESOURCE = R.layout.fragment_content_detail;
            TITLE_LENGTH = 30;
        }

        View view = inflater.inflate(LAYOUT_RESOURCE, container,
                false);
        mTextView01 = (TextView) view.findViewById(R.id.TextView01);
        mTextView02 = (TextView) view.findViewById(R.id.TextView02);
        mTextView03 = (TextView) view.findViewById(R.id.TextView03);
        mTextView04 = (TextView) view.findViewById(R.id.TextView04);
        // The title starts in medium; onContentChanged switches it to light for real titles, and
        // onStateChanged switches back to medium for status messages.
        mLightTypeface = FontUtil.getRobotoLight(getResources().getAssets());
        mMediumTypeface = FontUtil.getRobotoMedium(getResources().getAssets());
        mTextView01.setTypeface(mMediumTypeface);
        mTextView02.setTypeface(mLightTypeface);
        mTextView03.setTypeface(mLightTypeface);
        mTextView04.setTypeface(mLightTypeface);

        // This must come before getCustomActionBar, which fills the same field only outside global
        // mode.
        if (UserSettings.isHondaGlobalModeEnabled())
            mContentProviderImageView = (ImageView) view.findViewById(R.id.imgContentProvider);

        mTxtContentRating = (TextView) view.findViewById(R.id.txtContentRating); // Review count
        mStationArtView = (ImageView) view.findViewById(R.id.imageView);
        mImgContentRating = (ImageView) view.findViewById(R.id.imgContentRating);
        mImgContentList = (ImageButton) view.findViewById(R.id.imgBtnPlayerList);
        // Stays disabled until onContentChanged receives non-null content while the fragment is
        // added.
        mImgContentList.setEnabled(false);
        mImgContentList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go to mini player
                ActivityStarter.startMiniPlayerActivity(getActivity(), ContentListFragment.class.getSimpleName());
                // Finishing here means the back button does not return to this screen from the
                // mini player.
                getActivity().finish();
            }
        });

        // A tap anywhere on the detail area asks the player activity's play action handler to act;
        // it does nothing under any other host.
        view.findViewById(R.id.detailLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                FragmentActivity activity = ContentDetailFragment.this.getActivity();
                if (activity instanceof PlayerActivity) {
                    ((PlayerActivity) activity).getPlayActionHandler().requestAction(ContentDetailFragment.this.getActivity());
                }

            }
        });

        // Called after the fragment layout is inflated, so outside global mode it is the only
        // source of the provider image view.
        getCustomActionBar();
        // Kept so onContentChanged can show or hide the like and dislike buttons and their
        // separators together.
        likeView = view.findViewById(R.id.imgBtnLike);
        separatorLikeView = view.findViewById(R.id.separatorLike);
        dislikeView = view.findViewById(R.id.imgBtnDislike);
        separatorDislikeView = view.findViewById(R.id.separatorDisLike);
        mAddToPresetButton = (ImageButton) view.findViewById(R.id.btnAddtoPreset);
        return view;
    }

    /**
     * An action counts as available for any availability other than NA, so a null content yields
     * false, a LIKE with availability NA yields false, and any other LIKE availability yields
     * true.
     */
    private boolean isActionAvailable(final ContentAction action, final ContentImpl content) {
        if (content != null) {
            return !(content.getActionDefinition(action).getAvailability() == ActionAvailability.NA);
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The icon fetcher is taken from the host, which is assumed to be a PlayerActivity.
        ImagePackFetcher iconFetcher = ((PlayerActivity) getActivity()).getIconFetcher();

        View likeActionView = getView().findViewById(R.id.imgBtnLike);

        View dislikeActionView = getView().findViewById(R.id.imgBtnDislike);

        // Each handler is bound to one button view, one content action and three drawable ids, and
        // reacts to content changes for that action.
        mLikeViewHandler = HandlerFactory.makeActionViewHandler(iconFetcher,
                likeActionView, ContentAction.LIKE,
                R.drawable.ic_thumb_up_white_24dp,
                R.drawable.ic_thumb_up_orange_24dp,
                R.drawable.ic_thumb_up_white_24dp);
        mDislikeViewHandler = HandlerFactory.makeActionViewHandler(iconFetcher,
                dislikeActionView, ContentAction.DISLIKE,
                R.drawable.ic_thumb_down_white_24dp,
                R.drawable.ic_thumb_down_orange_24dp,
                R.drawable.ic_thumb_down_white_24dp);
        // Tracks the like and dislike views together, so the selection state of both stays
        // consistent for each new content.
        mLikeDislikeHandler = new PlayerProgressUpdater.LikeStatusSelectionHandler(likeActionView, dislikeActionView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each registration here has a matching removal in onPause, so no callbacks reach the
        // fragment while it is not resumed.
        CurrentContent.Instance.add(this);
        NetworkStateChangeNotifier.Instance.addListener(this);
        PlayerStateChangeNotifier.Instance.addListener(this);
        NewStationPlayerImpl.getInstance().addMetaDataListener(this);
        mPlayStateViewHandler.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        NetworkStateChangeNotifier.Instance.removeListener(this);
        CurrentContent.Instance.remove(this);
        PlayerStateChangeNotifier.Instance.removeListener(this);
        NewStationPlayerImpl.getInstance().removeMetaDataListener(this);
        mPlayStateViewHandler.stop();
    }

    /**
     * With no current content the view gets the unselected look; otherwise the selected look is
     * drawn for the reported state.
     */
    @Override
    public void onViewStateChanged(PlayerStateUpdater.ViewState state) {
        log("onViewStateChanged: " + state);

        View view = getView();
        if (CurrentContent.Instance.getContent() == null) {
            PlayerStateUpdater.PlayerStateViewHandler.updateNonSelectedView(view);
        } else {
            PlayerStateUpdater.PlayerStateViewHandler.updateSelectedView(view, state);
        }
    }

    @Override
    public void onContentChanged(final ContentImpl newContent) {
        // getActivity is null once the fragment is detached; returning here also skips the
        // handlers below.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // These handlers run on the calling thread; only the text, image and visibility work below
        // is sent to the UI thread.
        mLikeViewHandler.onContentChanged(newContent);
        mDislikeViewHandler.onContentChanged(newContent);
        mLikeDislikeHandler.onContentChanged(newContent);

        // runOnUiThread runs the work immediately when already on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(new Runnable() {
            void resetView() {
                PlayerStateUpdater.PlayerStateViewHandler.updateNonSelectedView(getView());
            }

            void updateView() {
                // isAdded is checked again because the fragment can be detached between posting
                // and running; null content falls back to the unselected view.
                if (!isAdded() || newContent == null) {
                    resetView();

                } else {
                    URL contentImageUrl = newContent.getContentImageURL();
                    URL contentProviderLogoURL = newContent.getContentProviderLogoURL();
                    URL contentProviderImageURL = newContent.getContentProviderImageURL();

                    final String title = newContent.getTitle();
                    final String description1 = newContent.getDescription1();
                    final String description2 = newContent.getDescription2();
                    String messageDescription = newContent.getRelevanceInfo();
                    Long lPublishedTime = newContent.getPublishedTime();
                    // Any relevance text containing the %TIME% token is replaced as a whole by a
                    // localised time string built from the published time, not just the token.
                    if (messageDescription != null && messageDescription.indexOf("%TIME%") != -1) {
                        messageDescription = ContentImplHelper.getTranslatedTimeRelevanceInfo(ProtocolTransactionManager.getInstance().getLocale(), lPublishedTime);
                    }
                    String contentAddressLine1 = newContent.getStreetAddress();

                    mImgContentList.setEnabled(true);
                    // Restores the normal title look in case onStateChanged last showed a status
                    // message in medium.
                    mTextView01.setTypeface(mLightTypeface);
                    // Cut to TITLE_LENGTH, which is 30 characters normally and 50 in global mode.
                    mTextView01.setText(StringUtils
                            .getEllipsizedStringAtEnd(title, TITLE_LENGTH));
                    // A street address takes the second line; otherwise the first description
                    // does.
                    if (StringUtils.isNotEmpty(contentAddressLine1)) {
                        mTextView02.setText(contentAddressLine1);
                    } else {
                        mTextView02.setText(description1);
                    }

                    //Shows TextView03 only when there is non-empty information
                    if (StringUtils.isNotEmpty(description2) && !description2.startsWith("Speed")) {
                        mTextView03.setText(description2);
                        mTextView03.setVisibility(View.VISIBLE);
                    } else {
                        // GONE frees the space when description2 is empty or begins with "Speed".
                        mTextView03.setVisibility(View.GONE);
                    }


                    // Empty relevance info clears the previous content's text.
                    if (!TextUtils.isEmpty(messageDescription)) {
                        mTextView04.setText(messageDescription);
                    } else {
                        mTextView04.setText("");
                    }

                    // A count of 12 shows as "(12)"; zero hides the text with INVISIBLE, which
                    // keeps its space in the layout.
                    int contentReviewCount = newContent.getContentReviewCount();
                    if (contentReviewCount != 0) {
                        StringBuilder contentReviewCountFormatted = new StringBuilder();
                        contentReviewCountFormatted.append("(").append(contentReviewCount).append(")");
                        mTxtContentRating.setVisibility(View.VISIBLE);
                        mTxtContentRating.setText(contentReviewCountFormatted);
                    } else {
                        mTxtContentRating.setVisibility(View.INVISIBLE);
                    }

                    //If there is no image in content try using image from station
                    if (contentImageUrl == null) {
                        // With no content image, the current station's icon URL is used; a
                        // malformed icon URL leaves the image URL null.
                        try {
                            StationImpl currentStation = CurrentStation.Instance.getStation();
                            if (currentStation != null && currentStation.getStationDescription() != null) {
                                contentImageUrl = new URL(currentStation.getStationDescription().getIconURL());
                            }
                        } catch (MalformedURLException malEx) {
                        }
                    }
                    ((PlayerActivity) getActivity()).getImageFetcher();

                    // Load the content image with Picasso.
                    Picasso.get()
                            .load(String.valueOf(contentImageUrl))
                            .placeholder(R.drawable.aha_tile_300)
                            .into(mStationArtView);

                    // The provider logo is loaded into the action bar or layout image found in
                    // onCreateView, and its view is removed from the layout when there is no logo.
                    if (contentProviderLogoURL != null) {
                        mContentProviderImageView.setVisibility(View.VISIBLE);
                        Picasso.get().load(String.valueOf(contentProviderLogoURL)).placeholder(R.drawable.aha_tile_300).into(mContentProviderImageView);
                    } else
                        mContentProviderImageView.setVisibility(View.GONE);

                    // INVISIBLE rather than GONE keeps the rating row aligned when there is no
                    // provider image.
                    if (contentProviderImageURL != null) {
                        mImgContentRating.setVisibility(View.VISIBLE);
                        Picasso.get().load(String.valueOf(contentProviderImageURL)).placeholder(R.drawable.aha_tile_300).into(mImgContentRating);
                    } else
                        mImgContentRating.setVisibility(View.INVISIBLE);

                    //Handle the visibility of "Add to preset" button and like and dislike button
                    if (mAddToPresetButton != null) {
                        // These defaults keep the preset button hidden unless the content proves
                        // it can be added and is not yet a preset.
                        boolean canAddtoPreset = false;
                        boolean stationAdded = true;
                        StationImpl currentStation = CurrentStation.Instance.getStation();

                        if (newContent != null) {
                            // Both checks use the content's source station manager id, compared
                            // with the ids of the stored preset stations.
                            canAddtoPreset = newContent.getCanAddToPresets(newContent.getSourceStationManagerId());
                            List<StationModel> mPresetStations = StationModelManager.Instance.getAllPresetStations();
                            stationAdded = isPresetStation(mPresetStations, newContent.getSourceStationManagerId()) ? true : false;
                        }

                        boolean isFeaturedStation = false;
                        if (currentStation != null)
                            isFeaturedStation = currentStation.isFeatured();

                        // Featured stations trade the like and dislike buttons for the
                        // add-to-preset button.
                        if (isFeaturedStation) {
                            //Show "Add to Presets" only if the station can be added and is not yet a preset
                            if (canAddtoPreset && !stationAdded) {
                                // Shown only when adding is allowed and the station is not already
                                // among the presets.
                                mAddToPresetButton.setVisibility(View.VISIBLE);
                            } else {
                                mAddToPresetButton.setVisibility(View.GONE);
                            }
                            //Hide Like and Dislike
                            likeView.setVisibility(View.GONE);
                            dislikeView.setVisibility(View.GONE);
                            separatorLikeView.setVisibility(View.GONE);
                            separatorDislikeView.setVisibility(View.GONE);
                        } else {
                            // Non-featured stations never show the preset button; like and dislike
                            // follow the content's action availability, each with its own
                            // separator.
                            mAddToPresetButton.setVisibility(View.GONE);

                            // Here the like and dislike views and their separators are shown or
                            // hidden according to the content's actions.
                            if (isActionAvailable(ContentAction.LIKE, newContent)) {
                                separatorLikeView.setVisibility(View.VISIBLE);
                                likeView.setVisibility(View.VISIBLE);
                            } else {
                                separatorLikeView.setVisibility(View.GONE);
                                likeView.setVisibility(View.GONE);
                            }

                            if (isActionAvailable(ContentAction.DISLIKE, newContent)) {
                                separatorDislikeView.setVisibility(View.VISIBLE);
                                dislikeView.setVisibility(View.VISIBLE);
                            } else {
                                separatorDislikeView.setVisibility(View.GONE);
                                dislikeView.setVisibility(View.GONE);
                            }
                        }
                    }

                }
            }

            @Override
            public void run() {
                // The work is split into updateView so the early reset and the full update share
                // one entry point.
                updateView();
            }
        });
    }

    /**
     * Checks if the given station id belongs to one of the given preset stations.
     *
     * @return true if the station is among the presets.
     */
    protected boolean isPresetStation(List<StationModel> presetStationModels, String stationId) {
        // A linear scan that skips null models and models without an id; an empty list or a null
        // stationId gives false.
        for (StationModel model : presetStationModels) {
            if (model != null && model.getSmId() != null && model.getSmId().equals(stationId))
                return true;
        }
        return false;
    }


    @Override
    public void onStateChanged(final PlaybackState state) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {

            void updateView() {
                if (!isAdded()) {
                    return;
                }
                // A playing stream keeps its title even when the network is reported as down.
                if (!NetworkUtils.isNetworkAvailable() && PlaybackState.PLAYBACK_STATE_PLAYING != state) {
                    mTextView01.setTypeface(mMediumTypeface);
                    mTextView01.setTextColor(getResources().getColor(R.color.cyan_blue));
                    mTextView01.setText(StringUtils.getEllipsizedStringAtEnd(getString(R.string.no_network), ERROR_LENGTH));
                } else {
                    if (PlaybackState.PLAYBACK_STATE_BUFFERING == state) {
                        mTextView01.setTypeface(mMediumTypeface);
                        mTextView01.setTextColor(getResources().getColor(R.color.cyan_blue));
                        mTextView01.setText(StringUtils.getEllipsizedStringAtEnd(getString(R.string.loading_content), ERROR_LENGTH));
                    } else {
                        // With no current content or an empty title, whatever status text was last
                        // shown stays in place.
                        ContentImpl content = CurrentContent.Instance.getContent();
                        if (content != null) {
                            String title = content.getTitle();
                            if (title != null && title.length() > 0) {
                                mTextView01.setTypeface(mLightTypeface);
                                mTextView01.setTextColor(getResources().getColor(R.color.white));
                                mTextView01.setText(StringUtils
                                        .getEllipsizedStringAtEnd(title, TITLE_LENGTH));

                                // Same address-first rule as onContentChanged, so the second line
                                // matches after a status message.
                                String contentAddressLine1 = content.getStreetAddress();
                                if (StringUtils.isNotEmpty(contentAddressLine1)) {
                                    mTextView02.setText(contentAddressLine1);
                                } else {
                                    mTextView02.setText(content.getDescription1());
                                }

                            }
                        }

                    }
                }
            }

            @Override
            public void run() {
                updateView();
            }
        });
    }

    /**
     * Refreshes the status text with the current playback state first, then asks the player to
     * resume the station if it needs to.
     */
    @Override
    public void onNetworkConnected() {
        ALog.d(TAG, "onNetworkConnected.");
        onStateChanged(NewStationPlayerImpl.getInstance().getPlaybackState());
        ALog.i(TAG, "Resuming Station.");
        NewStationPlayerImpl.getInstance().playStationIfRequired();
    }

    @Override
    public void onNetworkDisconnected() {
        ALog.d(TAG, "OnNetworkDisconnected.");
        onStateChanged(NewStationPlayerImpl.getInstance().getPlaybackState());
    }

    /**
     * Writes the stream's artist into the second line, replacing the address or description until
     * the next content or state update; the null check covers calls before the view exists.
     */
    @Override
    public void notifyStreamTitle(String strArtist, String title) {
        if (mTextView02 != null) {
            mTextView02.setText(strArtist);
        }

    }

    private static void log(String text) {
    }
}
