/*
 * Shows the user's downloaded content from DownloadContentModelDao in a RecyclerView, sorted
 * newest first or by title according to a sort order saved in UserSettings and chosen from a
 * spinner. Every reload goes through getAllDownloadList or getAllDownloadListByAlphabetical. Each
 * of them queries the table, refreshes the count and size header, and installs a fresh
 * DownloadsListAdapter on the UI thread. onCreate registers the activity with CurrentContent and
 * PlayerStateChangeNotifier, and onDestroy unregisters it. Content changes reload the list and
 * update the preset player view, while playback state changes update only that view. Delete all
 * asks for confirmation first and then hands the removal to the adapter.
 */
package com.tallatix.android.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallatix.android.adapter.DownloadsListAdapter;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.view.NearByPresetPlayerView;
import com.tallatix.android.database.DownloadContentModelDao;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.sdk.AndroidExtensions.PlayerStateChangeNotifier;
import com.tallatix.android.service.downloads.DownloadsManager;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.DownloadContentModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DownloadsActivity extends AhaBaseToolBarActivity
        implements PlayerStateChangeNotifier.OnPlayerStateChangeListener, CurrentContent.OnContentChangedListener {

    private static final String TAG = "DownloadsActivity";
    /**
     * Static flag shared across instances. When it is true, onActivityResult skips the refresh for
     * request code 10. onContentChanged resets it to false.
     */
    public static boolean isContentRemoved = false;

    Toolbar mToolbar;
    TextView mDownloadsCountTextView;
    TextView mDownloadSizeTextView;

    ImageButton mDeleteAllImageButton;
    TextView mDeleteAllTextView;

    /**
     * Written only inside the UI-thread runnable of updateDownloadsText, so it holds the size of
     * the list most recently shown in the header.
     */
    int downloadCount;

    DownloadsListAdapter mDownloadsListAdapter;

    /**
     * Station built by DownloadsManager from the loaded list. It is assigned only when that list
     * is non-empty, so it stays null until then and otherwise keeps its last value.
     */
    StationImpl mStation;

    private RecyclerView downloadsRecyclerView;
    private NearByPresetPlayerView mPresetPlayerView;
    private Spinner mSpinnerSorting;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);
        ALog.i(TAG,"onCreate");
        initializeNavigationDrawer();

        mDownloadsCountTextView = (TextView)findViewById(R.id.downloadCountTextView);
        mDownloadSizeTextView = (TextView)findViewById(R.id.downloadFileSizeTextView);
        mDeleteAllImageButton = (ImageButton)findViewById(R.id.deleteAllIcon);
        mDeleteAllTextView = (TextView)findViewById(R.id.deleteAllText);


        // Copies the resource array into a list so that the spinner adapter and the selection
        // listener index the same entries.
        final ArrayList<String> sortingArray = new ArrayList<String>();
        String mSortingArray[] = getResources().getStringArray(R.array.supportedSortingDownloads);

        for (int i = 0; i < mSortingArray.length; i++) {
            sortingArray.add(mSortingArray[i]);
        }
        mSpinnerSorting = (Spinner) findViewById(R.id.downloadSortingSpinner);
        final CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(this, R.layout.sample_custom_spinner, sortingArray);
        adapter.setDropDownViewResource(R.layout.honda_spinner_dropdown_item);
        mSpinnerSorting.setAdapter(adapter);
        // Restores the saved order as a spinner position without animation. The listener below
        // identifies the choice by comparing labels, not positions, and stores 0 for recent and 1
        // for alphabetical.
        mSpinnerSorting.setSelection(UserSettings.getDownloadSortOrder(), false);

        mSpinnerSorting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                ALog.i(TAG, "Sort Order:" + sortingArray.get(index));
                // A label that matches neither string changes nothing: no setting is saved and no
                // reload happens.
                if (sortingArray.get(index).equals(getString(R.string.text_recent))) {
                    ALog.i(TAG, "Sort Order Changed to Recent");
                    UserSettings.saveDownloadSortOrder(0);
                    // Keeps the player's static ordering flag in step with the saved setting, so
                    // both agree on the list order.
                    NewStationPlayerImpl.isAlphabeticalOrder = false;
                    getAllDownloadList();
                } else if (sortingArray.get(index).equals(getString(R.string.text_alphabetical))) {
                    ALog.i(TAG, "Sort Order Changed to Alphabetical");
                    UserSettings.saveDownloadSortOrder(1);
                    NewStationPlayerImpl.isAlphabeticalOrder = true;
                    getAllDownloadListByAlphabetical();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Asks the DownloadsManager singleton to bind its service before any list is loaded, since
        // the loaders below also call into that singleton.
        bindDownloadManagerService();

        downloadsRecyclerView = (RecyclerView)findViewById(R.id.downloads_recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        downloadsRecyclerView.setLayoutManager(mLayoutManager);
        downloadsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A maximum of zero for view type 0 means no row views of that type are kept in the shared
        // pool, so rows leaving the screen are not reused from it.
        downloadsRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        List<DownloadContentModel> downloadContentModelList;
        // Only 0 selects newest first. Any other stored value loads the title-sorted list.
        if(UserSettings.getDownloadSortOrder() == 0){
            downloadContentModelList = getAllDownloadList();
        }else{
            downloadContentModelList = getAllDownloadListByAlphabetical();
        }

        // A station is built only when there is at least one download; with an empty list mStation
        // is left as it was.
        if(downloadContentModelList.size() > 0){
            initializeStationImpl(downloadContentModelList);
        }
        mDeleteAllImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteAllContentDialog();
            }
        });

        mDeleteAllTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteAllContentDialog();
            }
        });

        mPresetPlayerView = (NearByPresetPlayerView)findViewById(R.id.presetplayerView);

        //To highlight the drawer, based on the item index
        UserSettings.setUserSelectedMenuIndex(4);

        // Registration here must be paired with the removals in onDestroy, or the singletons keep
        // calling back into a finished activity.
        CurrentContent.Instance.add(this);
        PlayerStateChangeNotifier.Instance.addListener(this);
    }

    private void showDeleteAllContentDialog() {
        // The dialog cannot be dismissed by back or outside touch, so the user must press Delete
        // All or Cancel.
        new AlertDialog.Builder(DownloadsActivity.this)
                .setTitle(getString(R.string.text_deleteAll).concat("?"))
                .setMessage(getString(R.string.text_remove_all_downloads_title))
                .setPositiveButton(getString(R.string.text_deleteAll), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // The manager flag is raised before the adapter removes anything. The list
                        // is then reloaded in newest-first order whatever sort order is saved.
                        DownloadsManager.isDeleteAllInitiated = true;
                        mDownloadsListAdapter.removeAllDownloads();
                        getAllDownloadList();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    public RecyclerView getDownloadsRecyclerView(){
        return downloadsRecyclerView;
    }

    /**
     * Returns null until a non-empty list has been loaded through onCreate or refreshDownloadList.
     */
    public StationImpl getStationImpl(){
        return mStation;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The toolbar and drawer are set up again on every resume, after the drawer index for this
        // screen has been stored.
        setAhaToolbar();
        //To highlight the drawer, based on the item index
        UserSettings.setUserSelectedMenuIndex(4);
        initializeNavigationDrawer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 10 is handled. The list is reloaded in the saved order unless
        // isContentRemoved is set.
        switch (requestCode) {
            case 10: {
                ALog.i(TAG,"onActivityResult");
                if (!isContentRemoved) {
                    refreshDownloadList();
                }
                break;
            }
            default: {
            }
        }
    }
    /**
     * Holds its own references to the context and the label list so that both the closed view and
     * the drop-down rows can be built from them. getItem and getCount only delegate to
     * ArrayAdapter.
     */
    public class CustomSpinnerAdapter extends ArrayAdapter<String> {
        private Context context;
        private List<String> objects;

        public CustomSpinnerAdapter(Context context, int textViewResourceId,
                                    List<String> objects) {
            super(context, textViewResourceId, objects);
            this.objects = objects;
            this.context = context;
        }

        @Override
        public String getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Ignores convertView and inflates a new row on every call. The label is drawn in the
         * resource colour at 14 sp, because setTextSize(float) takes scaled pixels.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.custom_spinner_settings, parent,
                    false);
            TextView label = (TextView) row.findViewById(R.id.text1);
            label.setText(objects.get(position));
            label.setTextColor(getResources().getColor(R.color.eightySevenPercentWhite));
            label.setTextSize(14);

            return row;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.custom_drop_down, parent, false);
            TextView label = (TextView) row.findViewById(R.id.dropDownText);

            label.setText(objects.get(position));
            // Converts the pixel dimension back to dp and passes it as sp, truncated by the int
            // cast. For example, 21 px at density 1.5 gives 14.
            label.setTextSize((int) (getResources().getDimension(R.dimen.text_size_small) / getResources().getDisplayMetrics().density));

            /* 1 line separator*/
            View bottomLine = row.findViewById(R.id.dropDownSeparator);
            // The separator is hidden when the layout contains one; a layout without it is left
            // unchanged.
            if (bottomLine != null)
                bottomLine.setVisibility(View.GONE);

            return row;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ALog.i(TAG,"onDestroy");
        // Mirrors the registrations made in onCreate.
        CurrentContent.Instance.remove(this);
        PlayerStateChangeNotifier.Instance.removeListener(this);
    }

    /**
     * The standard toolbar title is blanked and the custom title view shows the screen name. The
     * navigation icon opens the drawer from the start edge.
     */
    private void setAhaToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        ImageView mNavigationIcon = (ImageView)toolbar.findViewById(R.id.toolbar_nav_icon);

        if (toolbar != null) {
            mNavigationIcon.setVisibility(View.VISIBLE);
            mNavigationIcon.setImageResource(R.drawable.ic_menu_orange_24dp);
            setSupportActionBar(toolbar);
            toolbar.setTitle("");
            toolbarTitle.setText(R.string.downloads);
            mNavigationIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * The full table, including rows marked deleted, is loaded only when the playing station is
     * the downloads station and the playing content is flagged deleted; this keeps that item in
     * the list. Otherwise only rows with IsDeleted = 0 are read. Either way the list is ordered by
     * highest _id first. The same list is returned synchronously and also handed to the new
     * adapter.
     */
    public List<DownloadContentModel> getAllDownloadList(){
        ALog.i(TAG, "getAllDownloadList");
        StationImpl playingStation = CurrentStation.Instance.getStation();
        boolean isDownloadsStationDeleted = false;
        if (playingStation != null) {
            ContentImpl playingContent = CurrentContent.Instance.getContent();
            if (playingContent != null) {
                if (playingStation.isDownloadsStation() && playingContent.isDownloadContentDeleted()) {
                    ALog.i(TAG, "Currently playing content is deleted");
                    isDownloadsStationDeleted = true;
                }
            }
        }
        List<DownloadContentModel> downloadContentModelList;
        if (isDownloadsStationDeleted) {
            downloadContentModelList = DownloadContentModelDao.Instance.getAll(null, null, "_id DESC");
        } else {
            downloadContentModelList = DownloadContentModelDao.Instance.getAll("IsDeleted = 0 ", null, "_id DESC");
        }
        ALog.i(TAG, "Size of the downloads::" + downloadContentModelList.size());
        // When the list is non-empty, DownloadsManager is asked to remove its activity listeners
        // for exactly these rows before a new adapter is built for them.
        if (downloadContentModelList.size() > 0)
            DownloadsManager.getInstance().removeDownloadsActivityListenersByList(downloadContentModelList);
        updateDownloadsText(downloadContentModelList);
        final List<DownloadContentModel> contentModelList = downloadContentModelList;

        // runOnUiThread runs at once on the UI thread and is posted from any other thread, so this
        // method can be called from either.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDownloadsListAdapter = new DownloadsListAdapter(DownloadsActivity.this, contentModelList, "download_phone");
                downloadsRecyclerView.setAdapter(mDownloadsListAdapter);
                mDownloadsListAdapter.notifyDataSetChanged();
            }
        });
        return downloadContentModelList;
    }

    /**
     * Same flow as getAllDownloadList, ordered by Title. Deleted rows are included whenever the
     * playing content is flagged deleted, without checking that the station is the downloads
     * station. The adapter swap here does not call notifyDataSetChanged.
     */
    public List<DownloadContentModel> getAllDownloadListByAlphabetical(){
        ALog.i(TAG,"getAllDownloadListByAlphabetical");
        StationImpl playingStation = CurrentStation.Instance.getStation();
        boolean isDownloadsStationDeleted = false;
        if (playingStation != null) {
            ContentImpl playingContent = CurrentContent.Instance.getContent();
            if (playingContent != null) {
                if (playingContent.isDownloadContentDeleted()) {
                    ALog.i(TAG, "Currently playing content is deleted");
                    isDownloadsStationDeleted = true;
                }
            }
        }
        List<DownloadContentModel> downloadContentModelList;
        if(isDownloadsStationDeleted){
            downloadContentModelList = DownloadContentModelDao.Instance.getAll(null, null, "Title");
        }else{
            downloadContentModelList = DownloadContentModelDao.Instance.getAll("IsDeleted = 0 ", null, "Title");
        }
        ALog.i(TAG,"Size of the downloads::"+downloadContentModelList.size());
        if(downloadContentModelList.size() > 0)
            DownloadsManager.getInstance().removeDownloadsActivityListenersByList(downloadContentModelList);
        updateDownloadsText(downloadContentModelList);
        final List<DownloadContentModel> contentModelList = downloadContentModelList;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDownloadsListAdapter = new DownloadsListAdapter(DownloadsActivity.this, contentModelList, "download_phone");
                downloadsRecyclerView.setAdapter(mDownloadsListAdapter);
            }
        });
        return downloadContentModelList;
    }

    /**
     * A null list leaves the header untouched. An empty list hides the count, size, spinner and
     * delete controls and shows a no-downloads toast. Any other list shows them with fresh values.
     */
    public void updateDownloadsText(final List<DownloadContentModel> downloadContentModelList) {
        if(downloadContentModelList != null){
            if(downloadContentModelList.size() == 0){
                // Display No downloads message
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadsCountTextView.setVisibility(View.GONE);
                        mDownloadSizeTextView.setVisibility(View.GONE);
                        mSpinnerSorting.setVisibility(View.GONE);
                        mDeleteAllImageButton.setVisibility(View.GONE);
                        mDeleteAllTextView.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), getString(R.string.no_downloads_text), Toast.LENGTH_LONG).show();

                    }
                });
            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadCount = downloadContentModelList.size();
                        String mNumberOfFilesDownloaded = DownloadsActivity.this.getString(R.string.text_downloads_file_count,downloadCount);
                        mDownloadsCountTextView.setText(mNumberOfFilesDownloaded);
                        mDownloadsCountTextView.setVisibility(View.VISIBLE);

                        // The size text is built from the sum of each row's getTotalContentSize.
                        mDownloadSizeTextView.setText(getTotalDownloadedSize(downloadContentModelList));
                        mDownloadSizeTextView.setVisibility(View.VISIBLE);

                        mSpinnerSorting.setVisibility(View.VISIBLE);
                        mDeleteAllImageButton.setVisibility(View.VISIBLE);
                        mDeleteAllTextView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    public void showToast(final String mMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), mMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The sum is kept in a long and formatted by getFileSize.
     */
    private String getTotalDownloadedSize(List<DownloadContentModel> downloadContentModelList) {
        long totalDownloadSizeInBytes = 0;
        for(DownloadContentModel downloadContentModel : downloadContentModelList){
            totalDownloadSizeInBytes = totalDownloadSizeInBytes + downloadContentModel.getTotalContentSize();
        }
        ALog.i(TAG,"Total File size in bytes::"+totalDownloadSizeInBytes);
        return getFileSize(totalDownloadSizeInBytes);
    }

    /**
     * The unit index is the whole number of 1024 powers in bytes. For 1536 bytes,
     * log10(1536)/log10(1024) is about 1.06, which truncates to 1, and 1536/1024 gives "1.5 KB".
     * For 1023 bytes the index is 0, giving "1,023 B". Zero or negative input returns "0" with no
     * unit.
     */
    public String getFileSize(long bytes) {
        if (bytes <= 0) return "0";
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024)); // java.lang.Math.log10(double)
        return new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024, digitGroups)) + " " + units[digitGroups]; //java.lang.Math.pow(double, double)
    }

    /**
     * Repeats the load done in onCreate: the saved sort order picks the loader, and a non-empty
     * result rebuilds mStation.
     */
    private void refreshDownloadList(){
        List<DownloadContentModel> downloadContentModelList;
        if(UserSettings.getDownloadSortOrder() == 0){
            downloadContentModelList = getAllDownloadList();
        }else{
            downloadContentModelList = getAllDownloadListByAlphabetical();
        }

        if(downloadContentModelList.size() > 0){
            initializeStationImpl(downloadContentModelList);
        }
    }

    private void initializeStationImpl(List<DownloadContentModel> downloadContentModelList) {
        mStation = DownloadsManager.getInstance().initializeStationImpl(downloadContentModelList);
    }

    /**
     * The preset player view is updated only when the UserSettings mode check is false and the
     * view exists.
     */
    private void updateContentViews(ContentImpl playingContent) {
        if (!UserSettings.isHondaModeEnabled()) {
            if (mPresetPlayerView != null) {
                mPresetPlayerView.updateContentViews(playingContent);
            }
        }
    }

    private void bindDownloadManagerService(){
        DownloadsManager.getInstance().bindService();
    }

    /**
     * Clears isContentRemoved and reloads the list in the saved order, discarding the returned
     * list. It then refreshes the player view for the new content.
     */
    @Override
    public void onContentChanged(ContentImpl playingContent) {
        ALog.d(TAG,"onContentChanged");
        isContentRemoved = false;
        if(UserSettings.getDownloadSortOrder() == 0){
            getAllDownloadList();
        }else{
            getAllDownloadListByAlphabetical();
        }
        updateContentViews(playingContent);
    }

    /**
     * Playback state changes only touch the preset player view, under the same mode check as
     * updateContentViews; the list is not reloaded.
     */
    @Override
    public void onStateChanged(PlaybackState playbackState) {
        ALog.d(TAG,"onStateChanged :: " + playbackState.toString());
        if (!UserSettings.isHondaModeEnabled()) {
            if (mPresetPlayerView != null) {
                mPresetPlayerView.updatePlayerStateViews(playbackState);
            }
        }
    }
}
