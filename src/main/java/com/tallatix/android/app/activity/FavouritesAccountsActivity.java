/*
 * Lists the user's service accounts that are not yet linked and lets the user link one. initViews
 * shows a spinner and asks AccountManagerImpl for the account list; the reply is filtered on the
 * UI thread, and an inner adapter stores the unlinked accounts in the activity's shared list field
 * and renders them. Tapping a row reads that same list and opens either a credential login screen
 * or a web page, both with request code 110. When either returns, onActivityResult fetches the
 * list again, saves the linked accounts to preferences and rebuilds the adapter; it closes the
 * screen two seconds after the last service is linked.
 */
package com.tallatix.android.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.tallatix.IConstants;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.StationPlayerController;
import com.tallatix.android.fragment.StationGridFragment;
import com.tallatix.android.imagecache.IImageCacheManager;
import com.tallatix.android.imagecache.ImageCache;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.java.sdk.Account;
import com.tallatix.java.sdk.IAccountsListRequestListener;
import com.tallatix.java.sdk.enums.AccountAuthType;
import com.tallatix.java.sdk.enums.AccountServiceName;
import com.tallatix.java.sdk.impl.AccountImpl;
import com.tallatix.java.sdk.impl.AccountManagerImpl;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.util.TinySharedPreferenceDB;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FavouritesAccountsActivity extends AhaBaseToolBarActivity implements View.OnClickListener,AdapterView.OnItemClickListener,IConstants {

    private static final String TAG = "FavouritesAccountsActivity";
    /**
     * Intent extra keys that startSettingsWebViewActivity puts on the web view intent.
     */
    public static final String KEY_url = "com.tallatix.android.app.url";
    public static final String KEY_requestCode = "com.tallatix.android.app.requestCode";
    static final String PACKAGE_NAME = "com.tallatix.android.app.";
    /**
     * Delay in milliseconds before finish() runs once every service is linked.
     */
    private final int ACCOUNTS_ASSOCIATED_TIMER = 2000;
    
    Toolbar mToolbar;
    TextView mToolBarTextView;

    private ListView mUnassociatedAccounts;

    /**
     * Unlinked accounts currently shown; assigned by the adapter constructor, then read by
     * position in both the adapter and onItemClick, so it must always be the list behind the
     * ListView. It is null until the first adapter is built.
     */
    private ArrayList mUnassociatedAccountList = null;
    ProgressDialog mProgressDialog = null;
    /**
     * Message codes for mHandler: DISMISS_DIALOG hides the spinner and SHOW_DIALOG shows it.
     */
    public static final int DISMISS_DIALOG = 1;
    public static final int SHOW_DIALOG = 2;

    /**
     * Routes spinner show and dismiss through messages; the isShowing checks make repeated
     * DISMISS_DIALOG messages (one per drawn row) harmless.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DISMISS_DIALOG) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } else if (msg.what == SHOW_DIALOG) {
                if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setAhaToolbar and initViews, because both look up views in
        // it.
        setContentView(R.layout.activity_favourites_linked_accounts);
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.push_out_to_left);
        setAhaToolbar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The toolbar title is reapplied on every resume.
        setTitleText();
    }

    /**
     * The activity parameter is only the intent's context; the result always returns to this
     * activity's onActivityResult under requestCode. When the UserSettings mode flag is on, the
     * station player is paused or stopped before the page opens.
     */
    public void startSettingsWebViewActivity(final Activity activity, final String url, final int requestCode) {

        if (UserSettings.isHondaModeEnabled()) {
            StationPlayerController.pauseOrStopStationPlayer();
        }

        Intent intent = new Intent(activity, SettingsWebViewActivity.class);
        intent.putExtra(KEY_url, url);
        intent.putExtra(KEY_requestCode, requestCode);
        intent.putExtra("com.tallatix.android.app.webPageRoot", 2);
        startActivityForResult(intent, requestCode);
    }

    private void setAhaToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolBarTextView = mToolbar.findViewById(R.id.toolbar_title);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            mToolbar.setNavigationIcon(R.drawable.ic_left_arrow_orange);
            // The navigation arrow behaves like the back button.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    private void setTitleText() {
        String gridName = getString(R.string.connect_a_new_service);
        Spannable wordtoSpan = new SpannableString(gridName);
        // The colour span covers the whole title, from 0 to its length.
        wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.thirtyThreePercentWhite)), 0, gridName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Clearing the toolbar's own title leaves only the custom TextView visible.
        mToolbar.setTitle("");
        mToolBarTextView.setText(wordtoSpan);
    }

    private void initViews() {
        ALog.i(TAG, "initView called");
        mUnassociatedAccounts = findViewById(R.id.unassociatedAccounts);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getString(R.string.loading));
        // The spinner stays up until getView draws the first row, or until the empty-list or error
        // branch dismisses it.
        mProgressDialog.show();

        AccountManagerImpl.Instance.requestAccountList(null, new IAccountsListRequestListener() {
            @Override
            public void onResponse(final List accountList) {
                // The response may arrive off the main thread, so all view work is posted with
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List unassociatedTempList = new ArrayList<>();
                        // Keeps only unlinked accounts; for example, 3 accounts with 1 linked give
                        // a list of 2.
                        for (int i=0; i<accountList.size(); i++) {
                            AccountImpl account = (AccountImpl) accountList.get(i);
                            if (!account.isAccountAssociated()) {
                                unassociatedTempList.add(account);
                            }
                        }
                        FavouritesUnassociatedAccountsListAdapter unassociatedAccountsListAdapter = new FavouritesUnassociatedAccountsListAdapter(FavouritesAccountsActivity.this, unassociatedTempList);
                        mUnassociatedAccounts.setAdapter(unassociatedAccountsListAdapter);
                        mUnassociatedAccounts.setOnItemClickListener(FavouritesAccountsActivity.this);
                        // With an empty list no row is drawn and getView never dismisses the
                        // spinner, so it is dismissed here.
                        if (unassociatedTempList.size() == 0) {
                            ALog.i(TAG, "All services are linked");
                            mHandler.sendEmptyMessage(DISMISS_DIALOG);
                            Alerts.showToastAlert(getString(R.string.message_text_all_accounts_associated));
                        }
                    }
                });
            }

            @Override
            public void onErrorResponse() {
                // On error the spinner is dismissed and the list stays empty.
                ALog.i(TAG, "Error Response received");
                mHandler.sendEmptyMessage(DISMISS_DIALOG);
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The exit animation mirrors the entry animation set in onCreate.
        overridePendingTransition(R.anim.pull_in_from_left, R.anim.push_out_to_right);

    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog window from outliving the activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    public void onClick(View v) {

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The action bar's home item acts the same as back.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        ALog.i(TAG, "onActivityResult::" + requestCode);
        // Only code 110, used by both the login and the web view launches, is handled. resultCode
        // is not checked, so any return from those screens refreshes the list.
        if (requestCode == 110) {
            StationGridFragment.setAssociateAccountsStartedFromSettings(true);
            AccountManagerImpl.Instance.requestAccountList(null, new IAccountsListRequestListener() {

                @Override
                public void onResponse(final List accountList) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List unassociatedTempList = new ArrayList<>();
                            // Unlike initViews, linked accounts are also collected here so they
                            // can be saved.
                            ArrayList associatedAccountList = new ArrayList<>();
                            for (int i = 0; i < accountList.size(); i++) {
                                AccountImpl account = (AccountImpl) accountList.get(i);
                                if (!account.isAccountAssociated()) {
                                    unassociatedTempList.add(account);
                                } else {
                                    associatedAccountList.add(account);
                                }
                            }
                            TinySharedPreferenceDB accountsDatabase = new TinySharedPreferenceDB(FavouritesAccountsActivity.this);
                            // The saved list under "linkedservices" replaces any earlier value
                            // each time.
                            accountsDatabase.putListObject("linkedservices", associatedAccountList);
                            FavouritesUnassociatedAccountsListAdapter unassociatedAccountsListAdapter = new FavouritesUnassociatedAccountsListAdapter(FavouritesAccountsActivity.this, unassociatedTempList);
                            mUnassociatedAccounts.setAdapter(unassociatedAccountsListAdapter);
                            mUnassociatedAccounts.setOnItemClickListener(FavouritesAccountsActivity.this);
                            if (unassociatedTempList.size() == 0) {
                                ALog.i(TAG, "All services are linked");
                                mHandler.sendEmptyMessage(DISMISS_DIALOG);
                                Alerts.showToastAlert(getString(R.string.message_text_all_accounts_associated));
                                // The delay leaves time for the toast to be seen before finish()
                                // closes the screen.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        finish();
                                    }
                                }, ACCOUNTS_ASSOCIATED_TIMER);
                            }
                        }
                    });
                }

                @Override
                public void onErrorResponse() {
                    ALog.i(TAG, "Error Response received");
                    mHandler.sendEmptyMessage(DISMISS_DIALOG);
                }
            });

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition returns the same item as mUnassociatedAccountList.get(position),
        // because the adapter's getItem reads that list.
        Object object = parent.getItemAtPosition(position);
        if (object instanceof AccountImpl) {
            Account unassociatedAccount = (Account)mUnassociatedAccountList.get(position);
            AccountServiceName accountsServiceName = unassociatedAccount.getAccountServiceName();
            // Accounts whose auth modes include CREDENTIALS get the native login form; all others
            // go through the web flow.
            if (unassociatedAccount.getAuthTypeModes().contains(AccountAuthType.CREDENTIALS)) {
                // show user name/email and password fields
                Intent loginIntent = new Intent(this, SettingsAccountsLoginActivity.class);
                loginIntent.putExtra("com.tallatix.android.app.loginAccountTitle", unassociatedAccount.getAccountName());
                loginIntent.putExtra("com.tallatix.android.app.loginAccountDescription", unassociatedAccount.getMessage());
                loginIntent.putExtra("com.tallatix.android.app.loginAccountImageURL", unassociatedAccount.getImageURL());
                loginIntent.putExtra("com.tallatix.android.app.loginAccountURL", unassociatedAccount.getAccountURL());
                loginIntent.putExtra("com.tallatix.android.app.accountsServiceName", accountsServiceName);
                loginIntent.putExtra("com.tallatix.android.app.isSignUpSupported", unassociatedAccount.IsSignUpSupported());
                // The cast selects the Serializable putExtra overload; a list that is not
                // Serializable throws ClassCastException here.
                loginIntent.putExtra("com.tallatix.android.app.signUpKeyParamValues", (Serializable) unassociatedAccount.getSignUpParamsList());
                loginIntent.putExtra("com.tallatix.android.app.termsOfServiceURL", unassociatedAccount.getTOSPageUrl());
                startActivityForResult(loginIntent, 110);
            } else {
                Account account = (Account)object;
                String sessionId = SessionImpl.getSessionIdKluge();
                String returnUrl = "aharadio://authentication/close";
                String accountUrl = account.getAccountURL();
                // Fills the percent-encoded {SESSION_ID} and {RETURN_URL} placeholders; a URL
                // without them passes through unchanged.
                accountUrl = accountUrl.replace("%7BSESSION_ID%7D", sessionId);
                accountUrl = accountUrl.replace("%7BRETURN_URL%7D", returnUrl);
                startSettingsWebViewActivity(FavouritesAccountsActivity.this, accountUrl, 110);
            }
        }
    }

    /**
     * Building this adapter overwrites the activity's mUnassociatedAccountList, so the row-click
     * handler reads whatever list the latest adapter was given.
     */
    public class FavouritesUnassociatedAccountsListAdapter extends BaseAdapter {
        private Context mContext = null;
        private LayoutInflater mInflater = null;
        ImageFetcher mImageFetcher;

        public FavouritesUnassociatedAccountsListAdapter(Activity context, List accounts) {
            super();
            mUnassociatedAccountList = (ArrayList) accounts;
            mContext = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            initializeImageFetcher();
        }

        /**
         * Builds the fetcher once per adapter. The application object must implement
         * IImageCacheManager, or the cast throws ClassCastException.
         */
        private void initializeImageFetcher() {
            if (mImageFetcher == null) {
                ImageCache imageCache = ((IImageCacheManager) mContext.getApplicationContext()).getImageCache();
                mImageFetcher = new ImageFetcher(mContext);
                mImageFetcher.setImageCache(imageCache);
                mImageFetcher.setLoadingImage(R.drawable.aha_tile_300);
            }
        }

        @Override
        public int getCount() {
            return mUnassociatedAccountList.size();
        }

        @Override
        public Object getItem(int position) {
            return mUnassociatedAccountList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder;
            // A view is inflated only when there is no recycled one; the ViewHolder stored as the
            // tag avoids calling findViewById again on reuse.
            if (view == null) {
                view = ((LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.unassociated_accounts_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) view.findViewById(R.id.unAssociatedAccountImage);
                viewHolder.title = (TextView) view.findViewById(R.id.unAssociatedAccountTitle);
                viewHolder.desc1 = (TextView) view.findViewById(R.id.unAssociatedAccount_description);

                view.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            Account unAssociatedAccount = (Account) mUnassociatedAccountList.get(position);

            // Picasso shows the placeholder until the image loads and retargets recycled
            // ImageViews, so old images do not linger.
            Picasso.get().load(unAssociatedAccount.getImageURL()).placeholder(R.drawable.aha_tile_300).into(viewHolder.imageView);

            viewHolder.title.setText(unAssociatedAccount.getAccountName());

            viewHolder.desc1.setText(unAssociatedAccount.getMessage());

            // Every drawn row asks for the spinner to close, so it disappears as soon as the first
            // row appears.
            mHandler.sendEmptyMessage(DISMISS_DIALOG);
            return view;
        }

    }

    /**
     * Caches a row's child views, attached with setTag in getView.
     */
    static class ViewHolder {
        public ImageView imageView;
        public TextView title;
        public TextView desc1;
    }
}
