/*
 * Shows the user's account settings: one header row for the signed-in user, then linked accounts,
 * then accounts that can still be linked, all in a single ListView. onCreate shows a spinner and
 * asks AccountManagerImpl for the account list. The reply is moved to the UI thread, flattened
 * into typed CustomAccountsList rows, and handed to a fresh AccountsAdapter. Tapping a row opens a
 * login or web view activity for request code 110, or confirms and unlinks an account. A returned
 * result or a successful unlink fetches the list again. mHandler dismisses the shared progress
 * dialog, and several paths post to it.
 */
package com.tallatix.android.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.tallatix.android.model.CustomAccountsList;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.java.sdk.IAccountsListRequestListener;
import com.tallatix.java.sdk.IAuthenticationUnLinkListener;
import com.tallatix.java.sdk.enums.AccountAuthType;
import com.tallatix.java.sdk.enums.AccountServiceName;
import com.tallatix.java.sdk.impl.AccountImpl;
import com.tallatix.java.sdk.impl.AccountManagerImpl;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.util.NetworkUtils;
import com.tallatix.util.TinySharedPreferenceDB;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Row-type strings below are compared with == in getView, so each row's type must be set from
 * these same constant objects and not from equal strings built elsewhere.
 */
public class SettingsAccountsActivity extends AhaBaseToolBarActivity implements IConstants  {

	private static final String TAG = "SettingsAccountsActivity";
	private ImageFetcher mImageFetcher;
	private ListView accountsListView;
	LinearLayout linearLayout;
	/**
	 * Type of the single top row, which shows the signed-in user's name or SSO email and a logout
	 * button.
	 */
	private static String AHA_WIDGET = "AHA_WIDGET";
	private static String ASSOCIATED_ACCOUNT_HEADER_WIDGET = "ASSOCIATED_HEADER_WIDGET";
	private static String UN_ASSOCIATED_ACCOUNT_HEADER_WIDGET = "UN_ASSOCIATED_HEADER_WIDGET";
	private static String ASSOCIATED_ACCOUNT_WIDGET = "ASSOCIATED_ACCOUNT_WIDGET";
	private static String UN_ASSOCIATED_ACCOUNT_WIDGET = "UN_ASSOCIATED_ACCOUNT_WIDGET";

	/**
	 * Intent extra keys read by the launched web view activity; startSettingsWebViewActivity sets
	 * both.
	 */
	public static final String KEY_requestCode = "com.tallatix.android.app.requestCode";
	public static final String KEY_url = "com.tallatix.android.app.url";
	/**
	 * Message codes for mHandler; DISMISS_DIALOG is posted from list load failures, from every
	 * getView call and from back presses.
	 */
	public static final int DISMISS_DIALOG = 1;
	public static final int SHOW_DIALOG = 2;
	/**
	 * Created and shown in onCreate; only dismissed, through mHandler or onDestroy, once rows are
	 * drawn or loading fails.
	 */
	ProgressDialog mProgressDialog = null;
	/**
	 * Title of the account most recently unlinked; set in unlinkAccount just before refreshSession
	 * reads it.
	 */
	private String mCurrentUnlinkedStation = null;
	static final String PACKAGE_NAME = "com.tallatix.android.app.";

	/**
	 * The spinner is shown before the request starts, so it covers the whole wait; the list is
	 * fetched here once and again only after results or unlinks.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_accounts_new);
		ALog.i("SettingsAccountsActivity","onCreate");
		overridePendingTransition(R.anim.pull_in_from_right, R.anim.push_out_to_left);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(getString(R.string.loading));
		mProgressDialog.show();
		accountsListView = (ListView)findViewById(R.id.accountListView);
		linearLayout = findViewById(R.id.mainlayout);
		getAllAccountsList();

	}

	/**
	 * Runs on every resume, including returns from the login and web view activities, so the
	 * toolbar and the static flag are reapplied each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ALog.i("SettingsAccountsActivity","onResume");
		setAhaToolbar();
		StationGridFragment.setAssociateAccountsStartedFromSettings(true);
		//check for Internet connectivity and show snack bar if network connection is lost.
		if (!NetworkUtils.isNetworkAvailable()) {
			Alerts.showNetworkLostSnackBar(this, linearLayout);
		}
	}

	/**
	 * Builds the "first / last" breadcrumb title in the custom toolbar view and wires its left
	 * arrow to back navigation.
	 */
	private void setAhaToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		TextView title = (TextView)toolbar.findViewById(R.id.toolbar_title);
		ImageView navMenuButton = (ImageView) toolbar.findViewById(R.id.toolbar_nav_icon);
		if(toolbar != null) {
			navMenuButton.setVisibility(View.VISIBLE);
			navMenuButton.setImageResource(R.drawable.ic_left_arrow_orange);

			// The whole title gets the orange span first, and then the part before the last " / "
			// gets the dim white span. So only the final segment stays orange; for "X / Y",
			// lastIndexOf returns 1 and only index 0 is dimmed.
			String headerTitle = getString(R.string.settings) + " / " +  getString(R.string.accounts);
			SpannableString headTitle = new SpannableString(headerTitle);
			headTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 0, headTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			headTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.thirtyThreePercentWhite)), 0, headerTitle.lastIndexOf(" / "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			setSupportActionBar(toolbar);
			// The built-in title is blanked so only the custom title TextView shows the text.
			toolbar.setTitle("");
			title.setText(headTitle);
			navMenuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SettingsAccountsActivity.this.onBackPressed();
				}
			});
		}
	}
	
	/**
	 * Turns the raw SDK list into display rows in a fixed order. The user row comes first, then an
	 * associated header with its accounts, then an unassociated header with its accounts; a header
	 * is added only when its group is non-empty. For example, 3 accounts with 2 linked give 1 +
	 * (1+2) + (1+1) = 6 rows.
	 */
	private List<CustomAccountsList> getCustomAccountsList(List list){
		
		ALog.i(TAG, "getCustomAccountsList called");
		List<CustomAccountsList> accountsList = new ArrayList<CustomAccountsList>();
		ArrayList<AccountImpl> associatedAccountsArrayList = new ArrayList<AccountImpl>();
		ArrayList<AccountImpl> unAssociatedAccountsArrayList = new ArrayList<AccountImpl>();
		
		accountsList.add(getAhaAccount());
		for (int i = 0; i < list.size(); i++) {
			// Every element is cast to AccountImpl, so the listener must deliver only AccountImpl
			// items or this throws ClassCastException.
			AccountImpl account = (AccountImpl)list.get(i);
			if(!account.isAccountAssociated()){
				unAssociatedAccountsArrayList.add(account);
			}
			else{
				associatedAccountsArrayList.add(account);
			}
		}
		// The linked accounts are saved under "linkedservices" on every load, even when the list
		// is empty, overwriting the previous value.
		TinySharedPreferenceDB tinySharedPreferenceDB = new TinySharedPreferenceDB(this);
		tinySharedPreferenceDB.putListObject("linkedservices",associatedAccountsArrayList);
		//Associated accounts List
		if(associatedAccountsArrayList.size() > 0 ){
			ALog.i(TAG, "Associated accounts size::" + associatedAccountsArrayList.size());
			accountsList.add(getAssociatedAccountHeader());
			for (int i = 0; i < associatedAccountsArrayList.size(); i++){
				// Linked rows carry no description, terms URL or sign-up flag, because only the
				// unassociated click path reads those.
				CustomAccountsList customAccountsList = new CustomAccountsList();
				AccountImpl accountImpl = associatedAccountsArrayList.get(i);
				customAccountsList.setAccountType(ASSOCIATED_ACCOUNT_WIDGET);
				customAccountsList.setAccountURL(accountImpl.getAccountURL());
				customAccountsList.setImageURL(accountImpl.getImageURL());
				customAccountsList.setLoginName(accountImpl.getAccountID());
				customAccountsList.setTitle(accountImpl.getAccountName());
				customAccountsList.setAuthTypeModes(accountImpl.getAuthTypeModes());
				customAccountsList.setAccountServiceName(accountImpl.getAccountServiceName());
				customAccountsList.setSignUpParamsList(accountImpl.getSignUpParamsList());
				accountsList.add(customAccountsList);
			}
		}
		//UnAssociated accounts List
		if(unAssociatedAccountsArrayList.size() > 0 ){
			ALog.i(TAG, "UnAssociated accounts size::" + unAssociatedAccountsArrayList.size());
			accountsList.add(getUnAssociatedAccountHeader());
			for (int i = 0; i < unAssociatedAccountsArrayList.size(); i++){
				// Unassociated rows also carry the description, terms-of-service URL and sign-up
				// flag, which are forwarded to the login activity on click.
				CustomAccountsList customAccountsList = new CustomAccountsList();
				AccountImpl accountImpl = unAssociatedAccountsArrayList.get(i);
				customAccountsList.setAccountType(UN_ASSOCIATED_ACCOUNT_WIDGET);
				customAccountsList.setAccountURL(accountImpl.getAccountURL());
				customAccountsList.setImageURL(accountImpl.getImageURL());
				customAccountsList.setLoginName(accountImpl.getAccountID());
				customAccountsList.setTitle(accountImpl.getAccountName());
				customAccountsList.setDescription(accountImpl.getMessage());
				customAccountsList.setAuthTypeModes(accountImpl.getAuthTypeModes());
				customAccountsList.setAccountServiceName(accountImpl.getAccountServiceName());
				customAccountsList.setTOSPageUrl(accountImpl.getTOSPageUrl());
				customAccountsList.setSignUpSupported(accountImpl.IsSignUpSupported());
				customAccountsList.setSignUpParamsList(accountImpl.getSignUpParamsList());
				accountsList.add(customAccountsList);
			}
		}
		return accountsList;
	}

	/**
	 * Marker row with only its type set; getView fills it from UserSettings instead of from
	 * account data.
	 */
	private CustomAccountsList getAhaAccount() {
		CustomAccountsList customAhatHeaderList = new CustomAccountsList();
		customAhatHeaderList.setAccountType(AHA_WIDGET);
		return customAhatHeaderList;
	}

	private CustomAccountsList getAssociatedAccountHeader() {
		CustomAccountsList customAccountHeaderList = new CustomAccountsList();
		customAccountHeaderList.setAccountType(ASSOCIATED_ACCOUNT_HEADER_WIDGET);
		return customAccountHeaderList;
	}
	private CustomAccountsList getUnAssociatedAccountHeader() {
		CustomAccountsList customAccountHeaderList = new CustomAccountsList();
		customAccountHeaderList.setAccountType(UN_ASSOCIATED_ACCOUNT_HEADER_WIDGET);
		return customAccountHeaderList;
	}
	/**
	 * Creates the fetcher once, on first adapter creation, and reuses it for later adapters. The
	 * application context must implement IImageCacheManager or the cast throws.
	 */
	private void initializeImageFetcher() {
		if (mImageFetcher == null) {
			IImageCacheManager cacheManager = (IImageCacheManager) getApplicationContext();

			ImageCache imageCache = cacheManager.getImageCache();
			mImageFetcher = new ImageFetcher(this);
			mImageFetcher.setImageCache(imageCache);
			// Set the default loading image
			mImageFetcher.setLoadingImage(R.drawable.aha_tile_300);
		}
	}
	
	/**
	 * Passes null as the first request argument. The reply may arrive off the main thread, so the
	 * success path posts to the UI thread before touching views. A non-empty list replaces the
	 * adapter, and getView then dismisses the spinner; a null or empty list, or an error,
	 * dismisses it directly.
	 */
	private void getAllAccountsList() {
		ALog.i(TAG,"getAllAccountsList");
		AccountManagerImpl.Instance.requestAccountList(null,new IAccountsListRequestListener() {
			@Override
			public void onResponse(final List list) {
				ALog.i(TAG,"getAllAccountsList:: onResponse");
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// A null or empty reply leaves any earlier adapter in place, so the screen
						// keeps showing the last loaded rows.
						if(list != null && list.size() > 0){
							ALog.i(TAG,"Accounts list size::" +list.size());	
							List<CustomAccountsList> customAccountsLists = getCustomAccountsList(list);
							AccountsAdapter accountsAdapter = new AccountsAdapter(SettingsAccountsActivity.this,customAccountsLists);
							accountsListView.setAdapter(accountsAdapter); 
						}else {
							//dismiss progressbar 
							mHandler.sendEmptyMessage(DISMISS_DIALOG);
						}
					}
				});	
			}

			@Override
			public void onErrorResponse() {
				ALog.i(TAG,"getAllAccountsList:: onErrorResponse");
				//dismiss progressbar
				mHandler.sendEmptyMessage(DISMISS_DIALOG);
			}
		});
	}

	/**
	 * Maps each CustomAccountsList row to a layout chosen by its type. It holds the row list as
	 * given and does not copy it.
	 */
	class AccountsAdapter extends BaseAdapter
	{
		List accountsList;
		Context mContext;
		
		public AccountsAdapter(Activity activity,List lists) {
			this.accountsList = lists;
			this.mContext = activity;
			initializeImageFetcher();
		}

		@Override
		public int getCount() {
			return accountsList.size();
		}

		@Override
		public Object getItem(int position) {
			return accountsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Every recognized type inflates a new view, so convertView is never reused; it is
		 * returned as-is only when the type matches no branch. Each call also posts
		 * DISMISS_DIALOG, which is how the spinner closes after a successful load.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomAccountsList account = (CustomAccountsList)accountsList.get(position);
			
			View view = convertView;
			if(account.getAccountType() == AHA_WIDGET) {
				view = inflater.inflate(R.layout.aha_header, parent, false);

				TextView ahaLoginNameText = (TextView)view.findViewById(R.id.ahaLoginNameText);
				Button logoutButton = (Button)view.findViewById(R.id.aha_logout_button);
				logoutButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Alerts.showLogoutDialogV3(SettingsAccountsActivity.this);
					}
				});

				// The label follows a fixed priority. A plain user name is shown only when neither
				// SSO flag is set. Otherwise the Facebook email is shown if that SSO is on and has
				// a token, then the Google Plus email under the same test. If none apply, the
				// layout's default text stays.
				String ahaUserName = UserSettings.getUserName();
				boolean ahaFacebookSSOEnabled = UserSettings.isFacebookSSOEnabled();
				boolean ahaGooglePlusSSOEnabled = UserSettings.isGooglePlusSSOEnabled();
				String ahaFacebookSSOEmail = UserSettings.getFacebookSSOUserEmail();
				String ahaGooglePlusSSOEmail = UserSettings.getGooglePlusSSOUserEmail();

				if(ahaUserName != null && !ahaUserName.isEmpty() && !ahaFacebookSSOEnabled && !ahaGooglePlusSSOEnabled)
					ahaLoginNameText.setText(ahaUserName);
				else if(ahaFacebookSSOEnabled && UserSettings.getFacebookSSOToken() != null && ahaFacebookSSOEmail != null)
					ahaLoginNameText.setText(ahaFacebookSSOEmail);
				else if(ahaGooglePlusSSOEnabled && UserSettings.getGooglePlusSSOToken() != null && ahaGooglePlusSSOEmail != null)
					ahaLoginNameText.setText(ahaGooglePlusSSOEmail);

			} else if(account.getAccountType() == ASSOCIATED_ACCOUNT_HEADER_WIDGET) {

				view = inflater.inflate(R.layout.aha_accounts_header, parent, false);

				TextView accountsHeaderText = (TextView)view.findViewById(R.id.Settings_AccountsHeaderText);
				accountsHeaderText.setText(getString(R.string.associated_accounts));

			} else if(account.getAccountType() == ASSOCIATED_ACCOUNT_WIDGET) {


				view = inflater.inflate(R.layout.associated_accounts_list_item, parent, false);

				TextView associatedAccountTitle = (TextView)view.findViewById(R.id.associatedAccountTitle);
				TextView associatedAccountLoggedInText = (TextView)view.findViewById(R.id.associatedAccountLoggedInText);
				ImageView associateAccountImage = (ImageView) view.findViewById(R.id.associateAccountImage);

				// Unlinking needs the network. Offline, only a snack bar is shown; online, a
				// confirmation dialog must be accepted before unlinkAccount runs.
				Button logoutButton = (Button)view.findViewById(R.id.associated_account_logout);
				logoutButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						if (NetworkUtils.isNetworkAvailable()) {
							AccountServiceName serviceName = account.getAccountServiceName();
							showLogoutDialogAssociatedAccounts(SettingsAccountsActivity.this,account);
						} else {
							Alerts.showNetworkLostSnackBarWithActionButton(SettingsAccountsActivity.this, linearLayout);
						}
					}
				});

				associatedAccountTitle.setText(account.getTitle());
				associatedAccountLoggedInText.setText(account.getLoginName());
				// String.valueOf turns a null URL into the text "null" rather than a null
				// argument; the placeholder tile shows while loading or on failure.
				Picasso.get().load(String.valueOf(account.getImageURL())).placeholder(R.drawable.aha_tile_300).into(associateAccountImage);

				} else if(account.getAccountType() == UN_ASSOCIATED_ACCOUNT_HEADER_WIDGET) {

				// Reuses the associated header layout with different text.
				view = inflater.inflate(R.layout.aha_accounts_header, parent, false);

				TextView accountsHeaderText = (TextView)view.findViewById(R.id.Settings_AccountsHeaderText);
				accountsHeaderText.setText(getString(R.string.account));

			} else if(account.getAccountType() == UN_ASSOCIATED_ACCOUNT_WIDGET) {

				view = inflater.inflate(R.layout.unassociated_accounts_list_item, parent, false);

				TextView unAssociatedAccountTitle = (TextView)view.findViewById(R.id.unAssociatedAccountTitle);
				TextView unAssociatedAccountDescription = (TextView)view.findViewById(R.id.unAssociatedAccount_description);
				ImageView unAssociatedAccountImage = (ImageView) view.findViewById(R.id.unAssociatedAccountImage);

				unAssociatedAccountTitle.setText(account.getTitle());
				unAssociatedAccountDescription.setText(account.getDescription());
				Picasso.get().load(String.valueOf(account.getImageURL())).placeholder(R.drawable.aha_tile_300).into(unAssociatedAccountImage);
				// The whole row is clickable, not a button. Accounts whose auth modes include
				// CREDENTIALS open the native login screen without a network check. All others
				// need the network and open a web page.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AccountServiceName serviceName = account.getAccountServiceName();
						if(account.getAuthTypeModes().contains(AccountAuthType.CREDENTIALS)) {
							Intent loginAccountIntent = new Intent(mContext, SettingsAccountsLoginActivity.class);
							loginAccountIntent.putExtra("com.tallatix.android.app.loginAccountTitle", account.getTitle());
							loginAccountIntent.putExtra("com.tallatix.android.app.loginAccountDescription", account.getDescription());
							loginAccountIntent.putExtra("com.tallatix.android.app.loginAccountImageURL", account.getImageURL());
							loginAccountIntent.putExtra("com.tallatix.android.app.loginAccountURL", account.getAccountURL());
							loginAccountIntent.putExtra("com.tallatix.android.app.accountsServiceName", serviceName);
							loginAccountIntent.putExtra("com.tallatix.android.app.isSignUpSupported", account.IsSignUpSupported());
							// The cast is needed because putExtra has no List overload; the list
							// object must itself be Serializable or the Intent cannot be parceled.
							loginAccountIntent.putExtra("com.tallatix.android.app.signUpKeyParamValues", (Serializable) account.getSignUpParamsList());
							loginAccountIntent.putExtra("com.tallatix.android.app.termsOfServiceURL", account.getTOSPageUrl());
							loginAccountIntent.putExtra("com.tallatix.android.app.isAccountFromSettings", true);
							// Request code 110 makes onActivityResult reload the account list when
							// the login screen returns.
							startActivityForResult(loginAccountIntent,110);
						} else {
							if (NetworkUtils.isNetworkAvailable()) {
								String sessionId = SessionImpl.getSessionIdKluge();
								String url = account.getAccountURL();
								// The account URL holds percent-encoded placeholder tokens; they
								// are replaced with the current session ID and the app's return
								// URI. If no token is present, replace leaves the URL unchanged.
								url = url.replace("%7BSESSION_ID%7D", sessionId);
								url = url.replace("%7BRETURN_URL%7D", "aharadio://authentication/close");

								startSettingsWebViewActivity((Activity) mContext, url, 110);
							} else {
								Alerts.showNetworkLostSnackBarWithActionButton(SettingsAccountsActivity.this, linearLayout);
							}
						}
					}
				});
			}
			//dismiss progressbar when an account item is displayed
			mHandler.sendEmptyMessage(DISMISS_DIALOG);
			return view;
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sets the exit animation to mirror the entry animation chosen in onCreate.
		overridePendingTransition(R.anim.pull_in_from_left, R.anim.push_out_to_right);
	}

	/**
	 * The dialog is dismissed before the window goes away, so a spinner still showing does not
	 * outlive the activity.
	 */
	@Override
	protected void onDestroy() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The dismiss is posted as a message, so it runs after super.onBackPressed returns and may be
	 * handled as the activity finishes; onDestroy also dismisses as a fallback.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		//dismiss progressbar if already running
		mHandler.sendEmptyMessage(DISMISS_DIALOG);
	}
	/**
	 * Any result for 109 or 110 reloads the list, whatever the resultCode, so even a cancelled
	 * login refreshes the rows.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ALog.i(TAG,"onActivityResult called::" + requestCode);
		// 110 is the code this activity uses for both its login and web view launches.
		if ((requestCode == 109) || (requestCode == 110)) {
			getAllAccountsList();
		}
	}

	/**
	 * Created during field initialization on the main thread, so the no-argument Handler binds to
	 * that looper and its messages touch the dialog on the UI thread.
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

	/**
	 * The activity argument is used only as the Intent's context. The result always returns to
	 * this activity, because its own startActivityForResult is called.
	 */
	public void startSettingsWebViewActivity(Activity activity, String url, int requestCode) {
		// Honda Mode: pause or stop the audio before opening the web page.
		if (UserSettings.isHondaModeEnabled()) {
			StationPlayerController.pauseOrStopStationPlayer();
		}
		Intent intent = new Intent(activity, SettingsWebViewActivity.class);
		intent.putExtra(KEY_url, url);
		intent.putExtra(KEY_requestCode, requestCode);
		// Fixed value 1 sent with every web view launch from this screen.
		intent.putExtra("com.tallatix.android.app.webPageRoot", 1);
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Does nothing when there is no current station or it has no description. If the just-unlinked
	 * account title equals the current station name, ignoring case, the player variant is called;
	 * otherwise the plain session refresh runs. Both pass false.
	 */
	private void refreshSession() {
		ALog.d(TAG, "refreshSession");
		StationImpl station = CurrentStation.Instance.getStation();
		if (station != null && station.getStationDescription() != null) {
			if (mCurrentUnlinkedStation != null && mCurrentUnlinkedStation.equalsIgnoreCase(station.getStationDescription().getName())) {
				ALog.d(TAG, "1 refreshSessionClearPlayer");
				mActivityDelegate.refreshSessionWithPlayer(false);
			} else {
				ALog.d(TAG, "1 refreshSession");
				mActivityDelegate.refreshSession(false);
			}
		}
	}
	//Alert dialog for showing confirmation dialog when unlinking accounts
	private void showLogoutDialogAssociatedAccounts(Activity activity,final CustomAccountsList account) {
		// The dialog cannot be cancelled by back or an outside tap, so only the two buttons close
		// it, and only the positive one starts the unlink.
		AlertDialog alertDialog = new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.logout_from_account, account.getTitle()))
				.setPositiveButton(activity.getString(R.string.account_logout), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						unlinkAccount(account);
					}
				})
				.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setCancelable(false)
				.create();
		alertDialog.show();

	}

	/**
	 * Both callbacks are posted to the UI thread before showing toasts or touching fields. On
	 * success, the title is stored, the session is refreshed, a centered toast is shown, and the
	 * list is fetched again, which rebuilds the adapter so the account moves to the unassociated
	 * group. On failure, a toast shows the server message or error string after "Reason::".
	 */
	private void unlinkAccount(final CustomAccountsList account) {
		AccountManagerImpl.Instance.unlinkAccount(account.getAccountServiceName(),new IAuthenticationUnLinkListener() {
			@Override
			public void onResponse(final boolean isUnlinked, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						ALog.v(TAG, "onResponse isUnlinked=" + isUnlinked);
						if(isUnlinked) {
							// Remember the unlinked account so refreshSession can also reset the player if it is the current station
							mCurrentUnlinkedStation = account.getTitle();
							refreshSession();
							String successLogoutMessage = getString(R.string.success_logout_from, account.getTitle());
							Toast toast = Toast.makeText(SettingsAccountsActivity.this, successLogoutMessage, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							// Unlike onCreate, this reload does not show the spinner again, so the
							// old rows stay visible until the new adapter replaces them.
							getAllAccountsList();

						} else {
							// The reason text is appended outside the string resource, so it is
							// not localized and shows as "null" when message is null.
							String failedLogoutMessage = getString(R.string.failed_logout_from, account.getTitle()) + ". Reason::"+message;
							Toast toast = Toast.makeText(SettingsAccountsActivity.this, failedLogoutMessage, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				});
			}
			// Covers request failures reported by the SDK, as opposed to an unlink the server
			// declined, which comes through onResponse with isUnlinked false.
			@Override
			public void onErrorResponse(final String errorString) {
				runOnUiThread(new Runnable() {
					public void run() {
						ALog.v(TAG, "Unlink onErrorResponse ");
						String failedLogoutMessage = getString(R.string.failed_logout_from, account.getTitle())+ ". Reason::"+ errorString;
						Toast toast = Toast.makeText(SettingsAccountsActivity.this, failedLogoutMessage, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
			}
		});
	}
}
