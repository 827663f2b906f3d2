/*
 * Plays a startup video while a login session is requested in the background, then opens the
 * dashboard once both have finished. The video-completion handler and the session callback each
 * check the flags isVideoPlaying, isSessionStarted and isSessionFailed under the activity's
 * monitor, so whichever of them runs second launches the dashboard or shows the error. A failed
 * login records a FailState, and its dialog is held back until the video ends. For maintenance and
 * unknown errors, a timer polls the network every five seconds, shows an overlay while it is down,
 * and retries the login once it comes back.
 */
package com.tallatix.android.app.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.R;
import com.tallatix.android.app.dashboard.DashboardActivity;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.AndroidUtilities;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceSingleton;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.NewUserData;
import com.tallatix.java.sdk.impl.Policy;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.util.NetworkUtils;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity registers itself as the video's completion listener in initViews.
 */
public class StartupAnimation extends Activity implements MediaPlayer.OnCompletionListener {

	private static final String	TAG	= StartupAnimation.class.getSimpleName();

	/**
	 * Gates every call to log(); ALog.d calls made directly elsewhere are not affected.
	 */
	private static final boolean DEBUG = true;

	private AhaApplication mApplication;
	private VideoView mVideoView;
	private RelativeLayout mParentLayout;
	private TextView mLoadingText;
	private LinearLayout mLoadingLayout;
	/**
	 * Starts true and is cleared only in onCompletion, and only when no session has started yet;
	 * the session callback reads it to decide whether the dashboard can open immediately.
	 */
	private boolean isVideoPlaying = true;
	private boolean isSessionStarted = false;
	private Dialog errorRetryDialog = null;
	/**
	 * Set on the UI thread when a login fails, and cleared by removeNetworkDownOverlay just before
	 * it retries.
	 */
	private boolean isSessionFailed = false;
	/**
	 * Keeps the classified failure so onCompletion can show the matching dialog after the video
	 * ends.
	 */
	private FailState mFailState = FailState.NONE;
	/**
	 * Read by the session callback: when set, a newly created session is stopped instead of being
	 * used.
	 */
	private boolean isUserPressedBack = false;
	/**
	 * Taken from the "sessionCreated" extra; while true, onStart does not jump straight to the
	 * dashboard, so the video plays first.
	 */
	private boolean playMovieForLoginAlready = false;

	private String mUserName;
	private String mPassword;
	/**
	 * A non-null task makes performLogin do nothing, so every retry path clears this reference
	 * first.
	 */
	private LoginTask mLoginTsk = null;

	private Timer checkNetworkTimer = null;
	private boolean isReturningUser;

	/**
	 * Set from the first error code of a failed session response; NONE is the value before any
	 * failure.
	 */
	enum FailState {
		EMAIL_VALIDATION,
		BAD_CREDENTIALS,
		SERVER_MAINTENANCE,
		UNKNOWN,
		NONE
	}

	private static void log(String s) {
		if (DEBUG) {
			ALog.d(TAG, s);
		}
	}

	/**
	 * Must run before any field that holds a view is used.
	 */
	private void initViews() {
		setContentView(R.layout.application_start_animation);
		mVideoView = (VideoView) findViewById(R.id.VideoView);
		mParentLayout = (RelativeLayout) findViewById(R.id.Startup_Animation_Layout_Prime);
		mLoadingText = (TextView) findViewById(R.id.headerTextWebView);
		mLoadingLayout = (LinearLayout) findViewById(R.id.Startup_Animation_Loading_Layout);

		mLoadingText.setTypeface(FontUtil.getRobotoLight(getAssets()));
		mVideoView.setOnCompletionListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		log("onCreate");
		super.onCreate(savedInstanceState);
		initViews();
		mApplication = (AhaApplication) getApplicationContext();
		if (getIntent() != null) {
			if (getIntent().hasExtra("returningUser")) {
				isReturningUser = getIntent().getBooleanExtra("returningUser", false);
			}
			if (getIntent().hasExtra("sessionCreated")) {
				playMovieForLoginAlready = getIntent().getBooleanExtra("sessionCreated", false);
			}
		}

		// Preferences are loaded before the stored credentials are read in the non-returning
		// branch.
		mApplication.loadPreferences();
		if (isReturningUser) {
			// Returning users bring credentials in the intent; only the username is trimmed, and
			// the password is used unchanged.
			mUserName = getIntent().getStringExtra("username").trim();
			mPassword = getIntent().getStringExtra("password");
		} else {
			mUserName = mApplication.getUserName().trim();
			mPassword = mApplication.getPassword();
		}

		// The video is played from this app's own resource, addressed by its numeric id.
		String videoUrl = "android.resource://" + getPackageName() + "/2131099656";
		mVideoView.setVideoURI(Uri.parse(videoUrl));
		mVideoView.start();
		log("onCreate isReturningUser = " + isReturningUser);
		// Only returning users log in here; everyone else counts as already having a session, so
		// onStart or onCompletion opens the dashboard.
		if (isReturningUser) {
			performLogin();
		} else {
			synchronized (this) {
				isSessionStarted = true;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set here so that a session callback arriving after destruction stops its session rather
		// than launching the dashboard.
		isUserPressedBack = true;
		if (mLoginTsk != null) {
			// cancel(true) only affects the background task; a callback already handed to the
			// service can still arrive, and isUserPressedBack filters it.
			mLoginTsk.cancel(true);
			mLoginTsk = null;
		}
		if (mVideoView != null) {
			mVideoView.clearAnimation();
			AndroidUtilities.setBackground(mVideoView, null);
			mVideoView = null;
		}
		if (checkNetworkTimer != null) {
			// Stopping the timer keeps later ticks from calling into a destroyed activity.
			checkNetworkTimer.cancel();
			checkNetworkTimer = null;
		}
		unbindDrawables(mParentLayout);

	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
		synchronized (this) {
			// For example, a non-returning user with no "sessionCreated" extra has
			// isSessionStarted true and the flag false, so the dashboard opens before the video
			// ends; with the extra set to true, onCompletion opens it instead.
			if (isSessionStarted && !playMovieForLoginAlready) {
				launchDashboardActivity();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared so that if the activity is started again, onStart goes directly to the
		// dashboard.
		playMovieForLoginAlready = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isUserPressedBack = true;
			ALog.d(TAG, "User pressed KEYCODE_BACK. Finish will be called.");
			finish();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	// Helper method to clean up views.
	private void unbindDrawables(View view) {
		// Works depth-first: each view's background callback is detached, its children are
		// unbound, and then the children are removed.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
			AndroidUtilities.setBackground(view, null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			try {
				((ViewGroup) view).removeAllViews();
			} catch (UnsupportedOperationException e) {
				// This should never happen, if it does it only means the screen will not be fully clean up.
				// A very tiny memory leak, not fatal.
			}
		}
	}

	/**
	 * Touches views and dialogs, so every caller runs it on the UI thread, either from
	 * onCompletion or from a runOnUiThread block.
	 */
	protected void showErrorDialog(FailState state) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Dialog alertDialog;
		switch (state) {
			case EMAIL_VALIDATION:
				// Called directly rather than through showDialog, so the activity does not manage
				// this dialog.
				alertDialog = onCreateDialog(1);
				alertDialog.show();
				FlurryAgent.logEvent("LoginFailed");
				break;
			case BAD_CREDENTIALS:
				builder.setTitle(getString(R.string.login_problem));
				builder.setMessage(getString(R.string.not_recognized_email_password));
				builder.setCancelable(false);
				builder.setPositiveButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Clears the same isLoginDone flag that a successful login sets to true,
						// then returns to the welcome page.
						getSharedPreferences("com.tallatix.android.AhaRadio", MODE_PRIVATE).edit().putBoolean("isLoginDone", false).commit();
						dialog.cancel();

						// finish this activity and put welcome page activity
						Intent intent = new Intent(StartupAnimation.this, WelcomePageActivity.class);
						startActivity(intent);
						finish();
					}
				});
				alertDialog = builder.create();
				alertDialog.show();

				FlurryAgent.logEvent("LoginFailed");
				break;
			case SERVER_MAINTENANCE:
			// Both cases fall through to the same recovery path: a background image plus network
			// polling.
			case UNKNOWN:
				// Try and use background image
				try {
					// The background image is optional; if it is missing or fails to decode, the
					// current background stays.
					File file = new File(DashboardActivity.SPRINGBOARD_SCREEN_PATH);
					if (file.exists()) {
						Drawable sprigDrawable = Drawable.createFromPath(file.getAbsolutePath());
						RelativeLayout mLayout = (RelativeLayout) findViewById(R.id.Startup_Animation_Layout_Prime);
						AndroidUtilities.setBackground(mLayout, sprigDrawable);
					}
				} catch (Exception e) {
				}
				// Cancelling any earlier timer keeps repeated failures from stacking several
				// polling timers.
				if (checkNetworkTimer != null) {
					checkNetworkTimer.cancel();
					checkNetworkTimer = null;
				}
				// Periodic network check.
				checkNetworkTimer = new Timer();
				// The first tick comes after one second and then one every five seconds; ticks run
				// on the Timer thread, so the check is posted to the UI thread.
				checkNetworkTimer.schedule(new TimerTask() {
					public void run() {
						runOnUiThread(new Runnable() {
							public void run() {
								if (NetworkUtils.isNetworkAvailable()) {
									removeNetworkDownOverlay();
								} else {
									showNetworkDownOverlay();
								}
							}
						});
					}

				}, 1000, 5000);
				break;
		}
	}

	private void showNetworkDownOverlay() {
		// The overlay is built once and reused across ticks; the isShowing check stops a second
		// show, although the analytics event is logged on every offline tick.
		if (errorRetryDialog == null) {
			errorRetryDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			errorRetryDialog.setContentView(R.layout.start_animation_custom_error_dialog);
			errorRetryDialog.setCancelable(true);
			// Cancelling the overlay, for example with back, finishes the activity just as the
			// back key does.
			errorRetryDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface cancelDialog) {
					isUserPressedBack = true;
					ALog.d(TAG, "NetworkDownOverLay - User pressed KEYCODE_BACK. Finish will be called.");
					finish();
				}
			});
		}

		if (!errorRetryDialog.isShowing()) {
			errorRetryDialog.show();
		}
		FlurryAgent.logEvent("ServerConnectionFailed");
	}

	private void removeNetworkDownOverlay() {
		if (errorRetryDialog != null && errorRetryDialog.isShowing()) {
			// Dropping the reference means the next outage builds a fresh dialog.
			errorRetryDialog.dismiss();
			errorRetryDialog = null;
		}
		// Without clearing the reference, performLogin would do nothing. Only a tick that finds
		// the network up after a failed login starts another login.
		synchronized (this) {
			if (!isSessionFailed) {
				return;
			}
			isSessionFailed = false;
		}
		if (mLoginTsk != null) {
			mLoginTsk = null;
		}
		performLogin();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.email_not_verified))
					.setMessage(
							getString(R.string.verify_email_password))
					.setPositiveButton(getString(R.string.resend),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The resend request carries the credentials this activity is
									// currently using.
									NewUserData user = new NewUserData();
									user.username = mUserName;
									user.password = mPassword;

									AhaService.CallbackSendVerificationEmail listener = new AhaService.CallbackSendVerificationEmail() {

										@Override
										public void onSendVerificationEmailResponse(
												AhaService service,
												ResponseStatus status) {
											if (status.isSuccess()) {
												// show email verification
												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														onCreateDialog(2).show();
													}
												});

											} else {
												dialog.cancel();
												// show problems with sending email

												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														Alerts.showAlert(
																getString(R.string.oops),
																getString(R.string.error_occured),
																StartupAnimation.this, true,
																null);
														
													}
												});
												
											}
										}
									};

									AhaServiceSingleton.getInstance()
											.requestSendVerificationEmail(user,
													listener);

								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Mirrors the Quit path, but returns the user to the
									// existing-user login screen.
									getSharedPreferences("com.tallatix.android.AhaRadio", MODE_PRIVATE).edit().putBoolean("isLoginDone", false).commit();
									dialog.cancel();

									// finish this activity and put existing user login activity
									Intent intent = new Intent(StartupAnimation.this,
											InitialExistingUserLoginActivity.class);
									startActivity(intent);
									finish();
								}
							}).create();
			break;
		case 2:
			dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.email_sent))
					.setMessage(
							new StringBuilder().append(
									getString(R.string.verify_email_has_been_sent))
									.append("<").append(mUserName).append(">")
									.toString())
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Clearing the finished task lets performLogin start a fresh
									// attempt after the user confirms.
									mLoginTsk = null;
									performLogin();
								}
							}).create();
			break;

		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	/**
	 * Reached from onStart, from the session callback and from onCompletion; it stops polling
	 * before leaving.
	 */
	private void launchDashboardActivity() {
		if (checkNetworkTimer != null) {
			checkNetworkTimer.cancel();
			checkNetworkTimer = null;
		}
		Intent i = new Intent(this, DashboardActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * The background thread only prepares and sends the request; the result arrives later through
	 * the callback, after doInBackground has returned.
	 */
	private class LoginTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The credentials are stored on the application before the request; saveCredentials on
			// success persists them.
			mApplication.setUserName(mUserName);
			mApplication.setPassword(mPassword);

			log("creating CallbackCreateSession");
			AhaService.CallbackCreateSession callback = new AhaService.CallbackCreateSession() {
				public void onCreateSessionResponse(AhaService ahaService,
						final ResponseStatus status, final Session session, Policy policy) {
					log("onCreateSessionResponse isSuccessful = " + status.isSuccess() + ", sessionId = "
							+ ((session != null) ? session.getSessionId() : "null"));
					// After back or destruction, the session is discarded and only the pending
					// flag is reset.
					if (isUserPressedBack) {
						if (session != null) {
							session.stop();
						}
						ALog.d(TAG, "CallbackCreateSession - User pressed KEYCODE_BACK. Finish will be called.");
						mApplication.setPendingSessionInProgress(false);
					} else {
						mApplication.setPendingSessionInProgress(false);
						if (status.isSuccess()) {
							mApplication.onSessionCreated(true);
							mApplication.saveCredentials();
							getSharedPreferences("com.tallatix.android.AhaRadio", MODE_PRIVATE).edit().putBoolean("isLoginDone", true).commit();
							// The session is cast, so the service must deliver a SessionImpl here.
							SessionImpl.setInstance((SessionImpl) session);

							UserSettings.getAvailableUserRegions();

							if (!UserSettings.isStreamCachingEnabled()) {
								NewStationPlayerImpl.getInstance().setCacheAbility(false);
							}

							// If the video has already ended, the dashboard opens now; otherwise
							// onCompletion sees isSessionStarted and opens it.
							synchronized (StartupAnimation.this) {
								isSessionStarted = true;
								if (!isVideoPlaying) {
									launchDashboardActivity();
								}
							}
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									synchronized (StartupAnimation.this) {
										isSessionFailed = true;
										// Only the first error's code is compared, and any code
										// not matched below becomes UNKNOWN; a maintenance code,
										// for example, leads to the network-polling path.
										if (status.getFirstError().getCode()
												== ErrorCode.ERR_EMAIL_REQUIRES_VALIDATION.getErrorCode()) {
											mFailState = FailState.EMAIL_VALIDATION;
										} else if (status.getFirstError().getCode()
												== ErrorCode.ERR_BAD_LOGIN_CREDENTIALS.getErrorCode()) {
											mFailState = FailState.BAD_CREDENTIALS;
										} else if (status.getFirstError().getCode()
												== ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE.getErrorCode()) {
											mFailState = FailState.SERVER_MAINTENANCE;
										} else {
											mFailState = FailState.UNKNOWN;
										}

										// While the video is still playing the dialog waits, and
										// onCompletion shows it when it sees isSessionFailed.
										if (!isVideoPlaying) {
											showErrorDialog(mFailState);
										}

									}
								}
							});

							mApplication.setPendingSessionInProgress(false);
						}
					}
				}
			};
			// The server preferences and target server are set up before the request so that it
			// goes to the configured server.
			mApplication.loadServerPreferences();
			AhaServiceSingleton.getInstance().setTargetServer(Util.getMappedTargetServer(AhaApplication.getTargetServerId()));
			mApplication.loadTestRouteIfEnabled();
			String clientVersion = null;
			try {
				clientVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// A failed package lookup leaves the version null, so a fixed fallback string is sent
			// instead.
			if (clientVersion == null) {
				clientVersion = "0.0.0.0";
			}

			UserSettings.saveDebugIPAddress(null);

			// Marked pending before the request; each branch of the callback clears the mark.
			mApplication.setPendingSessionInProgress(true);
			AhaServiceSingleton.getInstance().requestCreateSession(
				mUserName,
				mPassword,
				getResources().getConfiguration().locale,
				true,
				clientVersion,
				"YOUR_PARTNER_KEY",
				callback);
			return null;
		}
	}

	/**
	 * Does nothing while a task reference exists; callers that want a retry clear mLoginTsk first.
	 */
	protected void performLogin() {
		if (mLoginTsk == null) {
			mLoginTsk = new LoginTask();
			mLoginTsk.execute();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The finished video is replaced by the static background and the loading indicator.
		mParentLayout.setBackgroundResource(R.drawable.background);
		mLoadingLayout.setVisibility(View.VISIBLE);

		if (mVideoView != null) {
			mVideoView.clearAnimation();
			AndroidUtilities.setBackground(mVideoView, null);
			mVideoView.setVisibility(View.GONE);
		}

		synchronized (this) {
			// If the session is already up, the dashboard opens; otherwise isVideoPlaying is
			// cleared so the session callback opens it later, and any earlier failure is shown
			// now.
			if (isSessionStarted) {
				launchDashboardActivity();
			} else {
				isVideoPlaying = false;
				if (isSessionFailed) {
					showErrorDialog(mFailState);
				}
			}
		}
	}
}
