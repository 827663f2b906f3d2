package com.tallatix.android.fragment;

import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.tallatix.IConstants;
import com.tallatix.android.adapter.ContentFilmStripCursorAdapter;
import com.tallatix.android.app.R;
import com.tallatix.android.app.activity.PlayerActivity;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.app.util.LogUtils;
import com.tallatix.android.app.util.PlayerStateUpdater;
import com.tallatix.android.app.view.HorizontalListView;
import com.tallatix.android.content.ContentModelCpHelper;
import com.tallatix.android.content.StationModelCpHelper;
import com.tallatix.android.handler.PlayActionHandler;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.StringUtility;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

/**
 * Class to support a lateral scrolling grid of content items. Uses
 * <code>ContentFilmStripCursorAdapter</code> to bind the view. The data in
 * <code>ContentFilmStripCursorAdapter</code> gets refreshed by the
 * <code>CursorLoader</code> thread.
 */
public class ContentFilmStripFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, SimpleCursorAdapter.ViewBinder, IConstants, PlayerStateUpdater.Listener,
        CurrentContent.OnContentChangedListener {

    /**
     * Log tag, also used by the static log() helper that the nested listener classes call.
     */
    private static final String TAG = "ContentFilmStripFragment";

    private static final boolean DEBUG = false;

    // TODO: when a data model class is available, change this to a call to
    // an static enum/interface
    private static final Uri TABLE_URI = ContentModelCpHelper.CONTENT_URI;

    // The columns we want returned in the query

    /**
     * string versions of column names, used in the cursor loader query
     */
    private static final String[] QUERY_COLUMNS = {
            "_id",
            "ContentId",
            "IsLastPlayedContent",
            "ImageURL",
            "Title",
            "Description1",
            "Description2",
            "RelevanceInfo",
            "IsExplicit",
            "ContentProviderLogoURL",
            "SourceSmId"
    };

    /**
     * The single placeholder is bound to the USR station id in onCreateLoader. Rows flagged
     * IsDeleted are never shown.
     */
    private static final String WHERE_CLAUSE = "UsrStationId = ? and IsDeleted = 0";

    /**
     * List positions follow this order. ItemSelectedListener treats neighbouring positions as
     * neighbouring content, so a move of one position maps to one forward or reverse step.
     */
    private static final String ORDER_BY = "SortOrderIndex";

    /*
     * Radio station ID
     */
    private static final String STATION_ID = "StationId";

    // Station info, so we can query for content flagged as IsExplicit.

    private static final Uri STATION_URI = StationModelCpHelper.CONTENT_URI;

    private static final String[] STATION_MODEL_COLUMNS = {
        "IsExplicit"
    };

    /**
     * parent view of this list item
     */
    private View mContentFilmStripView;

    /**
     * Position of the item the strip treats as current. ItemClickListener compares a clicked
     * position with it. ItemSelectedListener compares a newly selected position with it. Code that
     * moves the strip by program sets it before setSelection(). A selection callback for that same
     * position then differs by zero, so it issues no forward or reverse request.
     */
    private int currentPosition = 0; // when the movement happens with in
                                     // the list : left/right

    /**
     * a widget which is used to display an animation while loading "last
     * playing content" in the content list
     */ 
    private ProgressBar mLoadingProgressBar;
    /**
     * Shown only in the Stopped state while a current content exists. See onViewStateChanged.
     */
    private ImageView mPauseView;

    /**
     * button which represents the todo: "add to presets" function
     */
    private Button mAddToPreset;

    /**
     * for easier access to the parent view of list item when add to preset is
     * visible
     */
    private View mLastPlayedContentView;

    /**
     * which represents the list of content
     */
    private HorizontalListView mHorizontalListView;

    /**
     * used to bind the content state and the content list
     */
    private ContentFilmStripCursorAdapter mListAdapter;

    /**
     * gets selected when user scrolls left or right in station panel
     */
    private ItemSelectedListener mItemSelectedListener;

    /**
     * gets clicked for toggling the play/pause ('stop' as called by the sdk)
     * state
     */
    private ItemClickListener mItemClickListener;

    /**
     * content list view (item) layout
     */
    private static final int LAYOUT_RESOURCE = R.layout.content_horizontal_list;

    /**
     * Loaded in onActivityCreated and applied to every TextView bound in setViewValue.
     */
    private Typeface mLightTypeface;

    /**
     * Handles syncing the 'Loading' / 'Pause button' view between 'Station
     * Info' and 'Content List' views
     */
    private final PlayerStateUpdater mPlayStateViewHandler = new PlayerStateUpdater(this);

    /**
     * Creates a new instance of the content view fragment
     * 
     * @param stationsId stored in the fragment arguments, when not empty
     * @return the new fragment
     */
    public static ContentFilmStripFragment init(String stationsId) {
        // Arguments are set only for a non-empty id. Otherwise getArguments() stays null.
        // onCreateLoader does not read its args and queries the current station instead.
        ContentFilmStripFragment contentViewFragment = new ContentFilmStripFragment();

        if (!TextUtil.isEmpty(stationsId)) {
            LogUtils.LOGD(TAG, "ContentFilmStripFragment init() inside if");
            Bundle args = new Bundle();
            if (StringUtility.isNotEmpty(stationsId)) {
                args.putString(STATION_ID, stationsId);
            }
            contentViewFragment.setArguments(args);
        }

        return contentViewFragment;
    }

    /**
     * <p>
     * Creates a new instance of the content view fragment.
     * </p>
     * <p>
     * A version of <code>init(String stationsId)</code> that takes no
     * station id and sets no arguments.
     * </p>
     * 
     * @return the new fragment
     * @see #init(String)
     */
    public static ContentFilmStripFragment init() {
        ContentFilmStripFragment contentViewFragment = new ContentFilmStripFragment();
        return contentViewFragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-query on every resume because the current station may have changed. Id 12 must match
        // the initLoader call in onActivityCreated.
        LoaderManager loaderManager = getLoaderManager();
        LogUtils.LOGD(TAG, "ContentFilmStripFragment onResume()  CurrentStation is " + CurrentStation.Instance.getStation());
        // Restart only when a station is current, since onCreateLoader has no query to build
        // without one.
        if (loaderManager != null && CurrentStation.Instance.getStation() != null) {
            loaderManager.restartLoader(12, getArguments(), this);
        }
        // start listening to the CurrentContent events
         CurrentContent.Instance.add(this);
        mPlayStateViewHandler.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPlayStateViewHandler.stop();
        // stop listening to the CurrentContent events
         CurrentContent.Instance.remove(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter starts with no cursor. onLoadFinished supplies one.
        mListAdapter = new ContentFilmStripCursorAdapter(getActivity(), // context
                                                                        // to
                                                                        // access
                                                                        // content
                                                                        // provider,
                                                                        // etc.
                null, // the cursor. Can be null if it is not available
                0 // flags
        );

        View view = inflater.inflate(LAYOUT_RESOURCE, container, false);
        mLoadingProgressBar = (ProgressBar) view.findViewById(R.id.loadingProgressBar);

        mPauseView = (ImageView) view.findViewById(R.id.pauseView);

        mAddToPreset = (Button) view.findViewById(R.id.btnAddtoPreset);
        mHorizontalListView = (HorizontalListView) view.findViewById(android.R.id.list);
        mHorizontalListView.setAdapter(mListAdapter);

        // Both listeners hold this fragment only weakly.
        mItemSelectedListener = new ItemSelectedListener(this);
        mItemClickListener = new ItemClickListener(this);

        mContentFilmStripView = view;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        log("onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        mLightTypeface = FontUtil.getRobotoLight(getActivity().getAssets());

        // associate the listener with the list view to listen to the content
        // list item selection/click events raised by the list view
        mHorizontalListView.setOnItemSelectedListener(mItemSelectedListener);
        mHorizontalListView.setOnItemClickListener(mItemClickListener);

        // Prepare the loader. Either re-connect with an existing one, or start
        // a new one.
        LoaderManager loaderManager = getLoaderManager();
        if (loaderManager != null && !TextUtil.isEmpty(getUsrStationId())) {
            // Reconnects to loader 12 if it already exists, for example after recreation, instead
            // of running a new query.
            loaderManager.initLoader(12, getArguments(), this);
        }
    }

    @Override
    public void onViewStateChanged(PlayerStateUpdater.ViewState state) {
        log("onViewStateChanged: " + state);
        // Any state other than these three leaves both views untouched. Stopped shows the pause
        // icon only while a current content exists.
        if (state == PlayerStateUpdater.ViewState.Buffering) {
            // show loading icon
            mLoadingProgressBar.setVisibility(View.VISIBLE);
            // hide pause icon
            mPauseView.setVisibility(View.INVISIBLE);
        }
        else if (state == PlayerStateUpdater.ViewState.Playing) {
            // hide loading icon
            mLoadingProgressBar.setVisibility(View.INVISIBLE);
            // hide pause icon
            mPauseView.setVisibility(View.INVISIBLE);
        }
        else if (CurrentContent.Instance.getContent() != null && state == PlayerStateUpdater.ViewState.Stopped) {
            // hide loading icon
            mLoadingProgressBar.setVisibility(View.INVISIBLE);
            // show pause icon
            mPauseView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @return the USR station ID for use in database queries.
     *
     * <p> Since the ID of the "last" station is now persisted in the
     * database &amp;  preferences, we need to query the database to get its content.
     *
     * <p> You must either handle a null return, or only call this when you
     * know that an station is currently being played.
     */
    private String getUsrStationId() {
        Station station = CurrentStation.Instance.getStation();
        // With no current station, null is passed on. Callers must accept a null or empty result.
        String radioStationID = (station != null) ? station.getStationId() : null;
        String usrStationID = KlugeUtil.unmangleStationId(radioStationID);
        return usrStationID;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        log("onCreateLoader");

        String usrStationID = getUsrStationId();
        
        // No query is built without a USR station id.
        if (!TextUtil.isEmpty(usrStationID)) {
                return new CursorLoader(
                        getActivity(),
                        TABLE_URI,
                        QUERY_COLUMNS, WHERE_CLAUSE, new String[] {
                            usrStationID
                        }, ORDER_BY);
        }
        else {
            return null;  
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        log("onLoadFinished");

        // Swap the new cursor in. (The framework will take care of closing the
        // old cursor once we return.)
        mListAdapter.swapCursor(cursor);

        // TODO: Provide a "no content message" when rows in cursor are empty

        //
        // Now, let's scroll to where the last played content is in the content
        // strip
        //
        for (int i = 0; i < mListAdapter.getCount(); i++) {
            // getItem returns the adapter's cursor moved to row i.
            Cursor c = (Cursor) mListAdapter.getItem(i);
            int isLastPlayedContent = c.getInt(c.getColumnIndex("IsLastPlayedContent"));
            if (isLastPlayedContent == 1) {
                // Set before setSelection() so the resulting selection callback is not taken as a
                // one-step move.
                currentPosition = i;
                mHorizontalListView.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        log("onLoaderReset");
        // This is called when the last Cursor provided to onLoadFinished() is
        // about to be closed.
        mListAdapter.swapCursor(null);
    }

    /**
     * Column indexes are positions in QUERY_COLUMNS: 2 IsLastPlayedContent, 3 ImageURL, 6
     * Description2, 7 RelevanceInfo, 8 IsExplicit, 9 ContentProviderLogoURL, 10 SourceSmId. Other
     * text columns fall through to the plain TextView branch. Reordering QUERY_COLUMNS changes
     * what each branch binds.
     */
    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        log("setViewValue columnIndex: " + columnIndex);
        // Checked before the TextView branch so that column 10 bound to the button only toggles
        // visibility. INVISIBLE rather than GONE keeps the button's space in the row.
        if (view instanceof Button && columnIndex == 10 && cursor.getColumnName(columnIndex).equals("SourceSmId")) {
            View buttonPresets = view.findViewById(R.id.btnAddtoPreset);
            if (buttonPresets != null) {
                // Without a current content, the button is hidden.
                boolean canAddToPresets = CurrentContent.Instance.getContent() != null ? CurrentContent.Instance.getContent().getCanAddToPresets(
                        cursor.getString(columnIndex)) : false;
                if (canAddToPresets) {
                    buttonPresets.setVisibility(View.VISIBLE);
                }
                else {
                    buttonPresets.setVisibility(View.INVISIBLE);
                }
            } // else- we don't need to populate the button. It is
              // disabled in the layout
        }
        else if (columnIndex == 2) {
            // item that is selected
            int isLastPlayedInt  = cursor.getInt(columnIndex);
            // Only the value 1 counts as last played.
            boolean isLastPlayed = isLastPlayedInt == 1 ? true : false;

            if (isLastPlayed) {
                PlayerStateUpdater.ViewState currentViewState = mPlayStateViewHandler.getViewState();
                // The most recently bound last-played row view is remembered here.
                mLastPlayedContentView = view;

                //
                // handles updating the play/pause state of this selected view
                //
                PlayerStateUpdater.PlayerStateViewHandler.updateSelectedView(view, currentViewState);
            }
            // item that isn't the only selected view
            else {
                // Rows are recycled, so a view that once showed the last-played state must be
                // reset explicitly.
                PlayerStateUpdater.PlayerStateViewHandler.updateNonSelectedView(view);
            }
        }
        else if (view instanceof TextView) {
            TextView textvw = (TextView) view;
            textvw.setTypeface(mLightTypeface);

            String cursorString = cursor.getString(columnIndex);

            // explicit marker for the title
            if (columnIndex == 8) {
                int isExplicitInt = cursor.getInt(columnIndex);
                boolean isExplicit = isExplicitInt == 1 ? true : false;
                if (isExplicit) {
                    textvw.setVisibility(View.VISIBLE);
                }
                else {
                    textvw.setVisibility(View.GONE);
                }
            }
            // content description
            else if (columnIndex == 6 || columnIndex == 7) {
                // TODO re-verify the handling the visiblity of desc & relevance
                // info including other scenarios,
                // such as screen rotation, etc
                if (TextUtils.isEmpty(cursorString)) {
                    // GONE collapses the empty line. The other branch sets VISIBLE again because a
                    // recycled view may have been hidden.
                    textvw.setVisibility(View.GONE);
                }
                else {
                    textvw.setText(cursorString);
                    textvw.setVisibility(View.VISIBLE);
                }
            }
            else {
                textvw.setText(cursorString);
                textvw.setVisibility(View.VISIBLE);
            }
        }
        else if (view instanceof ImageView) {
            PlayerActivity playerActivity = (PlayerActivity) getActivity();
            ImageFetcher imgFetcher = null;
            if (getActivity() != null) {
                imgFetcher = playerActivity.getImageFetcher();
            }
            ImageView imageView = (ImageView) view;
            String ImageUrl = cursor.getString(columnIndex);
            // content image
            if (3 == columnIndex) {
                // The fetcher only gates the load. Picasso loads the image, with aha_tile_300 as
                // placeholder.
                if (imgFetcher != null)
                    Picasso.get().load(String.valueOf(ImageUrl)).placeholder(R.drawable.aha_tile_300).into(imageView);
            }
            // content provider logo
            else if (9 == columnIndex) {
                // A missing logo takes no space in the row.
                if (TextUtils.isEmpty(ImageUrl)) {
                    imageView.setVisibility(View.GONE);
                }
                else {
                    imageView.setVisibility(View.VISIBLE);
                    if (imgFetcher != null)
                        Picasso.get().load(String.valueOf(ImageUrl)).placeholder(R.drawable.aha_tile_300).into(imageView);
                }
            }
        }
        else {
            // Returning false leaves this view to the adapter's default binding, as the ViewBinder
            // contract defines.
            return false;
        }

        // view bound
        return true;
    }

    /**
     * May be called off the main thread, so the work is posted to the UI thread.
     */
    @Override
    public void onContentChanged(final ContentImpl newContent) {
        // move content strip to the proper location
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked inside the runnable because the fragment can be detached between
                    // posting and running.
                    if (isAdded() == false || newContent == null)
                        return;
                    // hide the add to preset
                    mAddToPreset.setVisibility(View.INVISIBLE);

                    String newContentId = newContent.getContentId();
                    // find the index of the content and move the content strip
                    for (int i = 0; i < mListAdapter.getCount(); i++) {
                        Cursor c = (Cursor) mListAdapter.getItem(i);
                        String cursorContentId = c.getString(c.getColumnIndex("ContentId"));
                        if (newContentId.equals(cursorContentId)) {
                            // Set before setSelection() for the same reason as in onLoadFinished.
                            currentPosition = i;
                            mHorizontalListView.setSelection(currentPosition);
                            break;
                        }
                    }
                    // show the add to preset if the source station allows it
                    String sourceSmId = newContent.getSourceStationManagerId();
                    if (newContent.getCanAddToPresets(sourceSmId)) {
                        mAddToPreset.setVisibility(View.VISIBLE);
                    }
                    else {
                        mAddToPreset.setVisibility(View.INVISIBLE);
                    }

                    // Rebinds the rows so the last-played and play-state views reflect the new
                    // content.
                    mListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * performs the necessary operations to toggle the play/pause state of the
     * aha station when the user clicks on the content list item view
     */ 
    private static class ItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * Weak, so this listener does not keep the fragment alive.
         */
        WeakReference<ContentFilmStripFragment> mFragmentRef;

        /**
         * holds the fragment weakly, so this listener doesn't keep it alive
         * 
         * @param fragment reference to the fragment object to which this class
         *            is bound
         */
        public ItemClickListener(ContentFilmStripFragment fragment) {
            mFragmentRef = new WeakReference<ContentFilmStripFragment>(fragment);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            log("onItemClick - position: " + position + " id: " + id);

            ContentFilmStripFragment fragment = mFragmentRef.get();

            // the weak reference 'fragment' is null
            if (fragment == null)
                return;

            // the fragment is still relevant, not garbage collected

            // TODO we have to send some interrupt to itself rather than forcing
            // to be implicitly done iff selection and clicking is same, this
            // requires code re-factoring
            if (fragment.currentPosition == position) {
                // same item was selected, we need to do a force
                // play/pause/resume action
                PlayActionHandler playActionHandler = ((PlayerActivity) fragment.getActivity()).getPlayActionHandler();

                // if there is a handler instance, let it figure out what to do
                if (playActionHandler != null) {
                    playActionHandler.requestAction(fragment.getActivity());
                }
                // fall back to pausing/stopping the player directly
                else {
                    NewStationPlayerImpl.getInstance().pauseOrStopPlayer();
                }
            }
        }
    }

    /**
     * Callback that gets called when content list item is selected for eg when
     * you scroll from left and right.
     */
    private static class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
        WeakReference<ContentFilmStripFragment> mFragmentRef;

        public ItemSelectedListener(ContentFilmStripFragment fragment) {
            mFragmentRef = new WeakReference<ContentFilmStripFragment>(fragment);
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            log("TODO update the database with the selected item - position: " + position + " id: " + id);

            ContentFilmStripFragment fragment = mFragmentRef.get();

            // the weak reference 'fragment' is null
            if (fragment == null)
                return;

            // the fragment is still relevant, not garbage collected

            int oldPosition = fragment.currentPosition;

            // we moved to the next content item to the right
            if (position - 1 == oldPosition) {
                NewStationPlayerImpl.getInstance().requestPlayerForwardAction(null);
            }
            // we moved to the previous content item to the left
            else if (position + 1 == oldPosition) {
                NewStationPlayerImpl.getInstance().requestPlayerReverseAction(Double.MAX_VALUE, null);
            }
            // something went wrong and we are trying to go to a new item
            // that is beyond our 1 step movement boundaries
            // Let's suppress this error for now.
            else {
                log("Trying to move to bad position, oldPosition=" + oldPosition + " newPosition=" + position);
            }

            // Updated in every case, including jumps, so the next one-step move is measured from
            // here.
            fragment.currentPosition = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // onNothingSelected() gets called when the list view is not yet
            // rendered with any items

            // work around for the screen rotation case
            if (parent.getCount() > 0) {
                parent.setSelection(0);
            }

        }

    }

    private static void log(String message) {

        // DEBUG is a compile-time false, so these messages are not logged.
        if (DEBUG) {
            LogUtils.LOGD(TAG, message);
        }
    }

}
