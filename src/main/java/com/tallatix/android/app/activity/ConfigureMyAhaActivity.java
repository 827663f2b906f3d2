/*
 * Loads a list of configurable items from the station manager, shows it as a drag-reorderable
 * RecyclerView, and sends the edited list back. onCreate shows a blocking spinner, picks a station
 * id and asks for the config details; the callback dismisses the spinner, turns each
 * MyAhaConfigInfoImpl into a ConfigListItemDataHolder on the UI thread, and wires the adapter and
 * touch helper. The adapter is given the same list object that composeConfigChangesSendToServer
 * later reads, so holder changes made through it are what gets sent. Sending sets result code 114,
 * and a 115 result from a child relaunches this screen.
 */
package com.tallatix.android.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallatix.android.adapter.MyAhaDragItemListViewAdapter;
import com.tallatix.android.adapter.MyAhaDragItemRecyclerViewAdapter;
import com.tallatix.android.adapter.MyAhaTouchHelper;
import com.tallatix.android.app.R;
import com.tallatix.android.app.view.DynamicListView;
import com.tallatix.android.model.ConfigListItemDataHolder;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.MyAhaConfigSortingDetails;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.StationManager;
import com.tallatix.java.sdk.impl.MyAhaConfigInfoImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.log.ALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ConfigureMyAhaActivity extends AhaBaseToolBarActivity {

    private static final String TAG = ConfigureMyAhaActivity.class.getSimpleName();
    private Toolbar mToolbar;
    private TextView mToolBarTextView;

    private String mCurrentStationId = null;
    /**
     * Starts at -1 and is reset to -1 in onCreate; nothing in this class assigns any other value.
     */
    public int selected_item = -1;

    ProgressDialog dialog = null;
    DynamicListView listView = null;
    RecyclerView recyclerView = null;
    MyAhaDragItemListViewAdapter listAdapter = null;
    MyAhaDragItemRecyclerViewAdapter myAhaDragItemRecyclerViewAdapter = null;

    /**
     * Raw server list, stored by the details callback so that its UI-thread runnable can read it
     * back through getSortingDetails.
     */
    private List sortingDetails = null;

    /**
     * Backing list for the adapter; the details callback appends to it without clearing it first.
     */
    private ArrayList<ConfigListItemDataHolder> allConfigItemList = new ArrayList<ConfigListItemDataHolder>();
    private ArrayList<ConfigListItemDataHolder> fixedElementList = new ArrayList<ConfigListItemDataHolder>();
    private ArrayList<ConfigListItemDataHolder> draggableElementList = new ArrayList<ConfigListItemDataHolder>();

    /**
     * Keyed by title, so two items with the same title leave only the later one in the map, while
     * the list keeps both.
     */
    private HashMap<String,ConfigListItemDataHolder> configItemsUpdated = new HashMap<String,ConfigListItemDataHolder>();

    private CompoundButton welcomeButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myaha_configure);

        // Non-cancelable spinner that stays up until the details callback dismisses it, whether or
        // not the response holds any data.
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.loading___));
        dialog.setCancelable(false);
        dialog.show();

        Intent intent = getIntent();
        // The restarting extra is set by onActivityResult when this screen relaunches itself; a
        // normal open slides in from the right, and a relaunch slides in from the left like a back
        // move.
        boolean restarting = (intent != null) && intent.getBooleanExtra("restarting", false);
        if (!restarting)
            overridePendingTransition(R.anim.pull_in_from_right, R.anim.push_out_to_left);
        else
            overridePendingTransition(R.anim.pull_in_from_left, R.anim.push_out_to_right);
        StationImpl currentStation =  CurrentStation.Instance.getStation();
        // The player's latest station id takes precedence over the current station; if both are
        // missing, the id stays null.
        if (NewStationPlayerImpl.getInstance().mLatestStationId != null) {
            mCurrentStationId = NewStationPlayerImpl.getInstance().mLatestStationId;
        } else if (currentStation != null) {
            mCurrentStationId = currentStation.getStationId();
        }

        // The request is asynchronous; getConfigListDetails is a field initializer, so it already
        // exists when onCreate passes it here.
        StationManagerImpl.Instance.myAhaConfigDetailsList(getConfigListDetails);
        selected_item = -1;
    }

    /**
     * Whatever the starting state, the button ends up checked and disabled: checked and enabled
     * just gets disabled, unchecked and enabled gets checked and disabled, unchecked and disabled
     * only gets checked, and checked and disabled is left as is. It does nothing while
     * welcomeButton is null.
     */
    public void turnOnAndDisableWelcomeButton() {
        if (welcomeButton != null) {
            if (welcomeButton.isChecked() && welcomeButton.isEnabled()) {
                welcomeButton.setEnabled(false);
            } else if (!welcomeButton.isChecked()) {
                if (welcomeButton.isEnabled()) {
                    welcomeButton.setChecked(true);
                    welcomeButton.setEnabled(false);
                } else {
                    welcomeButton.setChecked(true);
                }
            }
        }
    }

    /**
     * Only re-enables the button; its checked state is left unchanged.
     */
    public void turnOffAndEnableWelcomeButton() {
        if (welcomeButton != null) {
            if (!welcomeButton.isEnabled()) {
                welcomeButton.setEnabled(true);
            }
        }
    }

    /**
     * Marks the result before sending; the send callback only logs success, so a failure produces
     * no visible effect here.
     */
    public void sendSortingDetailsToServer(List details) {
        ALog.i(TAG, "sendSortingDetailsToServer");
        updateEditHappen();
        StationManagerImpl.Instance.sendMyAhaConfigChangeDetails(details, getSentConfigDetailsCB());
    }
    /**
     * Result code 114 is also the request code used when this screen restarts itself in
     * onActivityResult.
     */
    void updateEditHappen() {
        setResult(114);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the backward slide on every pause, so leaving looks like the reverse of the
        // forward entry.
        overridePendingTransition(R.anim.pull_in_from_left, R.anim.push_out_to_right);
    }

    public RecyclerView getConfigureRecyclerView() {
        return recyclerView;
    }

    private void dismissProgressDialog() {
        // Server callbacks may arrive off the main thread, so dismissal is posted to the UI
        // thread; the isShowing check avoids dismissing twice.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The relaunch reuses this activity's own intent, so its original extras carry over, with
        // restarting added to pick the reverse animation.
        if (requestCode == 115 && resultCode == 115) {
            updateEditHappen();
            Intent i = getIntent();
            i.putExtra("restarting", true);
            finish();
            startActivityForResult(i, 114);
        }
    }

    public List composeConfigChangesSendToServer() {
        List listToSend = new ArrayList<>();
        // The map's return value is discarded, so this call has no effect on the list being built.
        getConfigMapItemsUpdated();
        ArrayList<ConfigListItemDataHolder> allConfigItemList = getAllConfigItemList();
        // Each holder becomes a fresh MyAhaConfigInfoImpl in list order. The order field is copied
        // from the holder, not from the list position, so a drag reaches the server only if the
        // holder's order was updated. The config URL is not copied back.
        for (int i = 0; i < allConfigItemList.size(); i++) {
            MyAhaConfigInfoImpl myAhaConfigInfoSend = new MyAhaConfigInfoImpl();
            myAhaConfigInfoSend.setIsEnableMentioned(allConfigItemList.get(i).isEnableMentioned());
            myAhaConfigInfoSend.setEnabled(allConfigItemList.get(i).isItemEnabled());
            myAhaConfigInfoSend.setReorderable(allConfigItemList.get(i).isItemDraggable());
            myAhaConfigInfoSend.setId(allConfigItemList.get(i).getId());
            myAhaConfigInfoSend.setOrder(allConfigItemList.get(i).getOrder());
            myAhaConfigInfoSend.setName(allConfigItemList.get(i).getTitle());
            listToSend.add(myAhaConfigInfoSend);
        }

        return listToSend;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAhaToolBar();
    }

    private StationManager.CallbackMyAhaConfigChangesSent sentConfigDetailsCB = new StationManager.CallbackMyAhaConfigChangesSent() {
        @Override
        public void onConfigChangesResponse(JSONObject response, ResponseStatus status) {
            // Only success is logged; a null or failed status is ignored.
            if (status != null && status.isSuccess()) {
                ALog.d(TAG, "Sent Sorting is Success:");
            }
        }
    };

    private void setAhaToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolBarTextView = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        if (mToolbar != null) {
            mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
            setSupportActionBar(mToolbar);
            mToolbar.setTitle("");
            String firstTitle = getString(R.string.my_aha_title);
            String secTitle = getString(R.string.configure);
            // The title reads first, space, backslash, space, second. For example, "A" and
            // "Configure" give "A \ Configure": the whole string gets orange, then a second span
            // covers indices 0 to 3 (lastIndexOf of the backslash, 2, plus one) in 33% white.
            SpannableString spannableString = new SpannableString(firstTitle + " \\ " + secTitle);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.thirtyThreePercentWhite)), 0, (firstTitle + " \\ " + secTitle).lastIndexOf("\\") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mToolBarTextView.setText(spannableString);

            // implement custom navigation
            mToolbar.setNavigationIcon(R.drawable.ic_left_arrow_orange);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toolbar arrow behaves exactly like the system back action.
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    private StationManager.CallbackMyAhaConfigDetails getConfigListDetails = new StationManager.CallbackMyAhaConfigDetails() {
        @Override
        public void onConfigInformationResponse(MyAhaConfigSortingDetails response, ResponseStatus status) {
            // The dialog is dismissed before any checks, so a null or empty response still clears
            // the spinner. In that case the list is never built and getConfigureRecyclerView keeps
            // returning null.
            dismissProgressDialog();
            if (response != null) {
                List sortingDetails = response.getConfigListDetails();
                if (sortingDetails != null && sortingDetails.size() > 0) {
                    setSortingDetails(sortingDetails);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This local shadows the field but reads the same list that was stored
                            // just before the runnable was posted.
                            List sortingDetails = getSortingDetails();
                            ArrayList<ConfigListItemDataHolder> allConfigItemList = getAllConfigItemList();
                            HashMap<String, ConfigListItemDataHolder> configMapItemsUpdated = getConfigMapItemsUpdated();
                            if (sortingDetails != null && sortingDetails.size() > 0) {
                                for (int i = 0; i < sortingDetails.size(); i++) {
                                    // Each element is cast to MyAhaConfigInfoImpl; an element of
                                    // any other type throws ClassCastException on the UI thread.
                                    MyAhaConfigInfoImpl myAhaConfigInfo = (MyAhaConfigInfoImpl) sortingDetails.get(i);
                                    ConfigListItemDataHolder configListItemDataHolder = new ConfigListItemDataHolder();
                                    configListItemDataHolder.setTitle(myAhaConfigInfo.getName());
                                    configListItemDataHolder.setOrder(myAhaConfigInfo.getOrder());
                                    configListItemDataHolder.setId(myAhaConfigInfo.getId());
                                    configListItemDataHolder.setIsEnableMentioned(myAhaConfigInfo.isEnableMentioned());
                                    configListItemDataHolder.setItemEnabled(myAhaConfigInfo.isEnabled());
                                    configListItemDataHolder.setItemDraggable(myAhaConfigInfo.isReorderable());
                                    configListItemDataHolder.setConfigUrl(myAhaConfigInfo.getConfigUrl());
                                    allConfigItemList.add(configListItemDataHolder);
                                    // Items with a duplicate title overwrite the earlier map
                                    // entry, as noted at the field.
                                    configMapItemsUpdated.put(configListItemDataHolder.getTitle(), configListItemDataHolder);
                                }
                            }

                            // The RecyclerView is looked up and set up only here, after data
                            // arrives, never in onCreate.
                            recyclerView = (RecyclerView) findViewById(R.id.my_aha_config_recycler_view);
                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                            recyclerView.setLayoutManager(mLayoutManager);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            // The adapter gets the activity and the same list reference held in
                            // allConfigItemList.
                            myAhaDragItemRecyclerViewAdapter = new MyAhaDragItemRecyclerViewAdapter(ConfigureMyAhaActivity.this, allConfigItemList);
                            recyclerView.setAdapter(myAhaDragItemRecyclerViewAdapter);
                            MyAhaTouchHelper myAhaTouchHelper = new MyAhaTouchHelper(myAhaDragItemRecyclerViewAdapter);
                            // MyAhaTouchHelper is built on the adapter and wrapped in an
                            // ItemTouchHelper, so swipe or drag gestures on the RecyclerView reach
                            // the adapter through it.
                            ItemTouchHelper touchHelper = new ItemTouchHelper(myAhaTouchHelper);
                            touchHelper.attachToRecyclerView(recyclerView);
                        }
                    });
                    Log.d(TAG, "Got Sorting List");
                }
            }
        }
    };

    public HashMap<String, ConfigListItemDataHolder> getConfigMapItemsUpdated() {
        return configItemsUpdated;
    }

    public void setConfigMapItemsUpdated(HashMap<String, ConfigListItemDataHolder> configMapItemsUpdated) {
        // Replacing the map leaves any holders already placed in the old map behind.
        this.configItemsUpdated = configMapItemsUpdated;
    }

    public ArrayList<ConfigListItemDataHolder> getFixedElementList() {
        return fixedElementList;
    }

    public void setFixedElementList(ArrayList<ConfigListItemDataHolder> fixedElementList) {
        this.fixedElementList = fixedElementList;
    }

    public ArrayList<ConfigListItemDataHolder> getDraggableElementList() {
        return draggableElementList;
    }

    public void setDraggableElementList(ArrayList<ConfigListItemDataHolder> draggableElementList) {
        this.draggableElementList = draggableElementList;
    }

    public ArrayList<ConfigListItemDataHolder> getAllConfigItemList() {
        return allConfigItemList;
    }

    /**
     * Replacing the list after the adapter is built does not change what the adapter shows, but
     * composeConfigChangesSendToServer will read the new list.
     */
    public void setAllConfigItemList(ArrayList<ConfigListItemDataHolder> allConfigItemList) {
        this.allConfigItemList = allConfigItemList;
    }

    public List getSortingDetails() {
        return sortingDetails;
    }

    public void setSortingDetails(List sortingDetails) {
        this.sortingDetails = sortingDetails;
    }

    /**
     * Returns the single callback instance created with this activity.
     */
    public StationManager.CallbackMyAhaConfigChangesSent getSentConfigDetailsCB() {
        return sentConfigDetailsCB;
    }

}
