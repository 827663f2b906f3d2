/*
 * Shows up to three radio-button choices for an up-next setting fetched from the server and sends
 * the chosen one back. onCreate finds the views, installs the radio group listener, reads the
 * title and config URL from the launching intent, builds the loading dialog, then asks
 * StationManagerImpl for the list. upNextListCallback stores the returned items and, on the UI
 * thread, initUIElements puts each item's name on a button and the item itself in that button's
 * tag. Checking a button reads its tag, shows the dialog and posts the category id with configURL.
 * UpNextCategorySelectedCallback dismisses the dialog and sets result code 115 when the first
 * error code equals ERR_OK.
 */
package com.tallatix.android.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.tallatix.android.app.R;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.java.sdk.MyAhaConfigUpNextDetails;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.StationManager;
import com.tallatix.java.sdk.impl.MyAhaConfigUpNextInfoImpl;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class MyAhaConfigUpNextActivity extends AhaBaseToolBarActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    private static String TAG = MyAhaConfigUpNextActivity.class.getName();
    private String title = null;
    private String configURL = null;
    private int mainScreenSortPosition = -1;
    private String mainScreenSortType = null;
    private ProgressDialog loadingDialog = null;
    private TextView titleTextView = null;
    private RadioGroup radioButtonGroup = null;
    private RadioButton firstButton = null, secondButton = null, thirdButton = null;
    /**
     * Parent of the title view, used as the anchor for the network-lost snackbar in onResume.
     */
    LinearLayout linearLayout;

    /**
     * Returns the field itself, so after a list reply it hands back whatever list the server
     * callback assigned.
     */
    public List<MyAhaConfigUpNextInfoImpl> getUpNextItemsDetailsFromServer() {
        return upNextItemsDetailsFromServer;
    }

    /**
     * Starts empty and is replaced by reference, not filled, when the list reply arrives.
     */
    List<MyAhaConfigUpNextInfoImpl> upNextItemsDetailsFromServer = new ArrayList<>();

    /**
     * Maps items 0, 1 and 2 onto the three buttons in order, and any further items are not shown.
     * With an empty list the whole block is skipped, so the buttons keep their layout text and
     * stay visible. Because the group listener is already installed, a setChecked(true) here also
     * runs that listener, which posts the same category to the server.
     */
    void initUIElements(String HeaderTitle,
                        List<MyAhaConfigUpNextInfoImpl> upNextItemsDetailsFromServer) {
        if (HeaderTitle != null && titleTextView != null) {
            titleTextView.setText(HeaderTitle);
        }
        // Returns early if the buttons have not been found yet, so calling this before onCreate
        // sets them changes nothing but the title.
        if (firstButton == null || secondButton == null || thirdButton == null)
            return;
        if (upNextItemsDetailsFromServer.size() > 0) {
            // A null entry at index 0 hides the first button instead of labelling it.
            if (upNextItemsDetailsFromServer.get(0) != null) {
                firstButton.setText(upNextItemsDetailsFromServer.get(0).getUpNextCategoryName());
                if (upNextItemsDetailsFromServer.get(0).isCategorySelected())
                    firstButton.setChecked(true);
                // The tag carries the whole item so the group listener can read the category id
                // without tracking indices.
                firstButton.setTag(upNextItemsDetailsFromServer.get(0));
            } else
                firstButton.setVisibility(View.GONE);

            // The size check comes before get(1) to avoid an index error. For example, a one-item
            // list hides the second and third buttons.
            if (upNextItemsDetailsFromServer.size() > 1 && upNextItemsDetailsFromServer.get(1) != null) {
                secondButton.setText(upNextItemsDetailsFromServer.get(1).getUpNextCategoryName());
                if (upNextItemsDetailsFromServer.get(1).isCategorySelected())
                    secondButton.setChecked(true);
                secondButton.setTag(upNextItemsDetailsFromServer.get(1));
            } else
                secondButton.setVisibility(View.GONE);

            if (upNextItemsDetailsFromServer.size() > 2 && upNextItemsDetailsFromServer.get(2) != null) {
                thirdButton.setText(upNextItemsDetailsFromServer.get(2).getUpNextCategoryName());
                if (upNextItemsDetailsFromServer.get(2).isCategorySelected())
                    thirdButton.setChecked(true);
                thirdButton.setTag(upNextItemsDetailsFromServer.get(2));
            } else
                thirdButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myaha_config_upnext_screen);
        titleTextView = findViewById(R.id.upNextScreenTitle);
        // The cast assumes the title's parent in this layout is a LinearLayout, and it throws
        // otherwise.
        linearLayout = (LinearLayout) titleTextView.getParent();
        radioButtonGroup = findViewById(R.id.upNextGroupHeader);
        firstButton = (RadioButton) findViewById(R.id.firstRadioButton);
        secondButton = (RadioButton) findViewById(R.id.secondRadioButton);
        thirdButton = (RadioButton) findViewById(R.id.thirdRadioButton);
        firstButton.setTypeface(FontUtil.getOpenSansRegular(getAssets()));
        secondButton.setTypeface(FontUtil.getOpenSansRegular(getAssets()));
        thirdButton.setTypeface(FontUtil.getOpenSansRegular(getAssets()));
        // Each of the three checked ids resolves to the item stored in that button's tag. Any
        // other id leaves info null, so no request is sent.
        radioButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                MyAhaConfigUpNextInfoImpl info = null;
                Log.d(TAG, "onCheckedChanged::");
                RadioButton button = null;
                // find which radio button is selected
                if (checkedId == R.id.firstRadioButton) {
                    Log.d(TAG, "firstRadioButton Clicked");
                    button = (RadioButton) group.findViewById(checkedId);
                    if (button != null)
                        info = (MyAhaConfigUpNextInfoImpl) button.getTag();
                } else if (checkedId == R.id.secondRadioButton) {
                    Log.d(TAG, "secondRadioButton Clicked");
                    button = (RadioButton) group.findViewById(checkedId);
                    if (button != null)
                        info = (MyAhaConfigUpNextInfoImpl) button.getTag();
                } else if (checkedId == R.id.thirdRadioButton) {
                    Log.d(TAG, "thirdRadioButton Clicked");
                    button = (RadioButton) group.findViewById(checkedId);
                    if (button != null)
                        info = (MyAhaConfigUpNextInfoImpl) button.getTag();
                }
                if (info != null) {
                    String selectedCategoryId = info.getUpNextCategoryId();
                    // A null or empty category id skips the request, so the dialog is never shown
                    // without a reply coming to dismiss it.
                    if (selectedCategoryId != null && !TextUtils.isEmpty(selectedCategoryId)) {
                        // Showing only when not already showing avoids stacking a second show on
                        // quick repeated taps.
                        if (loadingDialog != null && !loadingDialog.isShowing())
                            loadingDialog.show();
                        // Asynchronous, and its reply lands in UpNextCategorySelectedCallback,
                        // which dismisses the dialog.
                        StationManagerImpl.Instance.myAhaConfigUpNextCategorySelected(selectedCategoryId, configURL, UpNextCategorySelectedCallback);
                    }
                }
            }
        });
        // Enter animation, mirrored by the reverse pair used in onPause.
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.push_out_to_left);

        Intent intent = getIntent();
        if (intent != null) {
            // If either extra is missing the field stays null. A null configURL is still passed to
            // both server requests.
            title = intent.getStringExtra("com.tallatix.android.app.myAhaConfigureTitle");
            configURL = intent.getStringExtra("com.tallatix.android.app.myAhaConfigURL");
        }

        Log.d(TAG, "OnCreate() !!!!!! mainScreenSortPosition::" + mainScreenSortPosition +
                " mainScreenSortType::" + mainScreenSortType);
        // The dialog must exist before a button can be checked, since the listener shows it. It is
        // not shown while the list itself loads.
        loadingDialog = getDialog();
        StationManagerImpl.Instance.myAhaConfigUpNextList(configURL, upNextListCallback);
    }

    /**
     * Dialog and toast work is posted through runOnUiThread, whatever thread the reply arrives on.
     * A null status is ignored entirely.
     */
    private StationManager.CallbackMyAhaConfigUpNextConfigSelected UpNextCategorySelectedCallback = new StationManager.CallbackMyAhaConfigUpNextConfigSelected() {
        @Override
        public void onMyAhaUpNextConfigSelectedResponse(final ResponseStatus responseStatus) {
            if (responseStatus != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        // Only a first error code equal to ERR_OK counts as success and records
                        // the result, and every other code shows the toast.
                        if (responseStatus.getFirstError().getCode() ==
                                ErrorCode.ERR_OK.getErrorCode())
                            updateEditHappen();
                        else
                            Toast.makeText(MyAhaConfigUpNextActivity.this, "Network Issue, Try After Sometime!!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    /**
     * Ignores responseStatus and acts only on a non-null details object. The old list is cleared
     * and then replaced by the server's list, and the buttons are filled on the UI thread.
     */
    private StationManager.CallbackMyAhaConfigUpNextDetails upNextListCallback = new StationManager.
            CallbackMyAhaConfigUpNextDetails() {
        @Override
        public void onConfigUpNextInfoResponse(MyAhaConfigUpNextDetails myAhaConfigUpNextDetails, ResponseStatus responseStatus) {
            if (myAhaConfigUpNextDetails != null) {
                List upNextItems = myAhaConfigUpNextDetails.getUpNextListDetails();
                final String HeaderTitle = myAhaConfigUpNextDetails.getHeader();
                if (upNextItemsDetailsFromServer != null) {
                    upNextItemsDetailsFromServer.clear();
                    upNextItemsDetailsFromServer = upNextItems;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initUIElements(HeaderTitle, getUpNextItemsDetailsFromServer());
                    }
                });
            }
        }
    };

    /**
     * Only logs, and results from any started activity are not acted on.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ALog.i(TAG, "onActivityResult called::" + requestCode);
    }

    private ProgressDialog getDialog() {
        ProgressDialog dialog = new ProgressDialog(MyAhaConfigUpNextActivity.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.loading) + "...");
        Window dialogWindow = dialog.getWindow();
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the activity's window.
        // Clearing FLAG_DIM_BEHIND keeps the screen behind it undimmed.
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogWindow.setGravity(Gravity.CENTER);
        return dialog;
    }

    void refreshSession() {
        SessionImpl session = SessionImpl.getInstance();
        // On success with no first error the loading dialog is dismissed. Any other outcome shows
        // a toast and leaves the dialog as it was.
        session.requestSessionUpdate(new Session.CallbackSessionUpdate() {
            @Override
            public void onSessionUpdateResponse(Session session, ResponseStatus responseStatus) {
                if (responseStatus.isSuccess() && responseStatus.getFirstError() == null) {
                    runOnUiThread(new java.lang.Runnable() {
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MyAhaConfigUpNextActivity.this, "Refresh failed", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAhaToolbar();
        // Checked on every resume, so returning without connectivity shows the snackbar each time.
        if (!NetworkUtils.isNetworkAvailable()) {
            Alerts.showNetworkLostSnackBar(this, linearLayout);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reverse slide animation, matching the pair set in onCreate.
        overridePendingTransition(R.anim.pull_in_from_left, R.anim.push_out_to_right);
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog's window from outliving the activity
        // it belongs to.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Every menu item, not just home, is treated as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    void updateEditHappen() {
        // Set only after a selection reply with ERR_OK. It records the result without finishing
        // the activity.
        setResult(115);
    }

    private void setAhaToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitle("");
            // Builds a breadcrumb of the form "A \ B \ title", where the Java literal "\\" is one
            // backslash.
            String toolbarTitleName = getString(R.string.my_aha_title) + " \\ " + getString(R.string.configure) + " \\ " + title;
            SpannableString spannableString = new SpannableString(toolbarTitleName);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The grey span covers everything through the last backslash, leaving only the space
            // and final segment orange. In "A \ B \ C" the last backslash is at index 6, so
            // characters 0 to 6 are grey and " C" stays orange.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.thirtyThreePercentWhite)), 0, toolbarTitleName.lastIndexOf("\\") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            toolbarTitle.setText(spannableString);
            toolbar.setNavigationIcon(R.drawable.ic_left_arrow_orange);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onGlobalLayout() {
    }
}
