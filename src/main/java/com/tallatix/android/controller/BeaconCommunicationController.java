/*
 * Keeps one shared controller that decides when the session's beacons stop and recreates a session
 * when the app changes foreground state without one. Three flags (playing, foreground, a
 * connection set by callers) are updated by the player-state callback and the setters, and each
 * update re-runs the same stop check against the current session. When the foreground flag changes
 * and a session exists, the session is switched between foreground and background mode; when none
 * exists, a locale is settled and a session request is sent through the plain, guest or Google
 * path. The Google path first refreshes the access token on a background thread, then requests the
 * session from its main-thread completion. initialize() must run once so that player state changes
 * reach this object at all.
 */
package com.tallatix.android.controller;

import android.content.Intent;
import android.util.Log;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.receiver.IShortcutsCallbackAfterSessionCreated;
import com.tallatix.android.model.SupportedLocaleObject;
import android.os.AsyncTask;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.sdk.AndroidExtensions.StationPlayerStateChangeNotifier;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.StationPlayerState;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.protocol.Api;
import com.tallatix.util.NetworkUtils;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;
import java.util.Locale;

/**
 * Acts as a player-state listener so that the playing flag can follow the player and feed the
 * beacon stop check.
 */
public class BeaconCommunicationController implements StationPlayer.StationPlayerStateListener {
    private static final String TAG = BeaconCommunicationController.class.getSimpleName();
    /**
     * Constant false makes log() a no-op; setting it to true sends every state message to ALog at
     * debug level.
     */
    private static final boolean DEBUG = false;

	/**
	 * Created eagerly when the class loads; the private constructor below leaves this the only
	 * instance.
	 */
	public static final BeaconCommunicationController Instance = new BeaconCommunicationController();
	
	/**
	 * Connection flag pushed in through setIsBpConnected; while true, beacons are not stopped.
	 */
	private boolean mIsBpConnected;
	/**
	 * Mirrors whether the player last reported the playing state; it stays false until
	 * initialize() has registered the listener and a state arrives.
	 */
	private boolean mIsPlaying;
	/**
	 * Public and writable directly, but a direct write skips the change check, mode switch and
	 * beacon check that setIsAppInForeground performs.
	 */
	public boolean mIsAppInForeground;
	
	private BeaconCommunicationController() { }
	
	/**
	 * Adds this singleton to the notifier's listeners; calling it more than once may register it
	 * more than once, depending on the notifier.
	 */
	public void initialize() {
		StationPlayerStateChangeNotifier.Instance.addListener(this);
	}
	
	/**
	 * Beacons are stopped only when all three flags are false and a session exists. For example,
	 * going to background while playing stops nothing, and the stop happens later when playback
	 * ends. Nothing here ever starts beacons again.
	 */
	private void maybeStopBeacons() {
		if ( ! mIsPlaying && ! mIsAppInForeground && ! mIsBpConnected && SessionImpl.getInstance() != null) {
			SessionImpl.getInstance().stopBeacons();
		}
	}
	
	/**
	 * Acts only on an actual change of the foreground flag, so repeated calls with the same value
	 * do nothing. When no session exists, creation is attempted on either transition, background
	 * included, not only on returning to foreground.
	 */
	public void setIsAppInForeground(boolean isAppInForeground, final AhaApplication instance) {
		if (mIsAppInForeground != isAppInForeground) {
			mIsAppInForeground = isAppInForeground;
			log( "setIsAppInForeground() - mIsAppInForeground: " + mIsAppInForeground );
			if (SessionImpl.getInstance() != null) {
				if (mIsAppInForeground) {
					SessionImpl.getInstance().setForegroundMode();

                    // Each return to foreground with guest, Facebook or Google login re-marks the
                    // player as being in SSO mode, when a player instance exists.
                    if (UserSettings.isGuestModeEnabled() || UserSettings.isFacebookSSOEnabled() || UserSettings.isGooglePlusSSOEnabled()){
                        if (NewStationPlayerImpl.getInstance() != null) {
                            NewStationPlayerImpl.getInstance().setSsoModeActive(true);
                        }
                    }
				}
				else {
					SessionImpl.getInstance().setBackgroundMode();
				}
			}
            else {

                // Both locales are read up front; the overridden one is used only in the branch
                // where an override is already saved.
                Locale localeFromDevice = Locale.getDefault();
                Locale localeOverridden = UserSettings.getOverriddenLocale();

                // With no saved override, the device locale is accepted only if a supported match
                // exists. It is then saved as the override, so later calls take the other branch.
                // When it is unsupported, no session is requested from here.
                if (!UserSettings.isLocaleOverridden()) {
                    SupportedLocaleObject matchedLocale = SupportedLocaleObject.getSupportedMatchedLocale(localeFromDevice);
                    if (matchedLocale == null) {
                        // do nothing. Alert dialog will be shown.
                        ALog.i( TAG, "Create session from OnAppLaunchActivity from showLocaleSelectionAlertDialog when locale is not supported from AHA app");
                    } else {
                        UserSettings.saveOverriddenLocale(localeFromDevice);
                        requestSessionCreation(instance);
                    }
                } else {
                    // The saved override is reapplied to the configuration before the session
                    // request is sent.
                    UserSettings.updateLocaleConfiguration(localeOverridden);
                    requestSessionCreation(instance);
                }

			}

			// Runs after either branch. A switch to background with a live session, no playback
			// and no connection stops beacons immediately.
			maybeStopBeacons();
		}
	}


    /**
     * Same flow as the two-argument version, but the callback is passed on to session creation. It
     * can only fire when the flag changed, no session existed and the locale was accepted; in
     * every other case it is never called.
     */
    public void setIsAppInForeground(boolean isAppInForeground, final AhaApplication instance,final IShortcutsCallbackAfterSessionCreated shortcutsCallback) {
        if (mIsAppInForeground != isAppInForeground) {
            mIsAppInForeground = isAppInForeground;
            log( "setIsAppInForeground() - mIsAppInForeground: " + mIsAppInForeground );
            if (SessionImpl.getInstance() != null) {
                if (mIsAppInForeground) {
                    SessionImpl.getInstance().setForegroundMode();

                    if (UserSettings.isGuestModeEnabled() || UserSettings.isFacebookSSOEnabled() || UserSettings.isGooglePlusSSOEnabled()){
                        if (NewStationPlayerImpl.getInstance() != null) {
                            NewStationPlayerImpl.getInstance().setSsoModeActive(true);
                        }
                    }
                }
                else {
                    SessionImpl.getInstance().setBackgroundMode();
                }
            }
            else {

                Locale localeFromDevice = Locale.getDefault();
                Locale localeOverridden = UserSettings.getOverriddenLocale();

                if (!UserSettings.isLocaleOverridden()) {
                    SupportedLocaleObject matchedLocale = SupportedLocaleObject.getSupportedMatchedLocale(localeFromDevice);
                    if (matchedLocale == null) {
                        // do nothing. Alert dialog will be shown.
                        ALog.i( TAG, "Create session from OnAppLaunchActivity from showLocaleSelectionAlertDialog when locale is not supported from AHA app");
                    } else {
                        UserSettings.saveOverriddenLocale(localeFromDevice);
                        requestSessionCreation(instance,shortcutsCallback);
                    }
                } else {
                    UserSettings.updateLocaleConfiguration(localeOverridden);
                    requestSessionCreation(instance,shortcutsCallback);
                }

            }

            maybeStopBeacons();
        }
    }
    // Request session creation

    public void requestSessionCreation(final AhaApplication instance){
        // With no network, no request is made and the method only logs.
        if (NetworkUtils.isNetworkAvailable() != false) {
            ALog.i( TAG, "setIsAppInForeground session is null. recreating session");

            // Guest, Facebook and Google logins go to the guest-user endpoint; any other login
            // uses the plain request, whose outcome is not observed here.
            boolean isGuestOrSsoLogin = UserSettings.isGuestModeEnabled() || UserSettings.isFacebookSSOEnabled() || UserSettings.isGooglePlusSSOEnabled();
            if (!isGuestOrSsoLogin) {
                Api.Instance.createSessionAsync();
            } else {

                if (NewStationPlayerImpl.getInstance() != null) {
                    NewStationPlayerImpl.getInstance().setSsoModeActive(true);
                }

                if (UserSettings.isGooglePlusSSOEnabled()) {
                    ALog.i( TAG, "GooglePlusSSO is Enabled, Create user Session Asynchronously");
                    // The token fetch runs in doInBackground because GoogleAuthUtil token calls
                    // must not run on the main thread. The cached token is cleared first, so that
                    // getToken returns a fresh one for the stored email.
                    AsyncTask<Void, Void, String> getGooglePlusTokenTask = new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            String mAccessToken = null;
                            try {
                                // This can only be called from inside an AsyncTask doInBackground, or the operation will fail
                                String email = UserSettings.getGooglePlusSSOUserEmail();

                                ALog.d( TAG, "Google SSO Mail :: " + email);
                                // A null stored email skips the fetch and leaves the result null.
                                if (email != null) {
                                    GoogleAuthUtil.clearToken(instance.getApplicationContext(), UserSettings.getGooglePlusSSOToken());

                                    mAccessToken = GoogleAuthUtil.getToken(instance.getApplicationContext(), email,
                                            "oauth2:profile email");
                                    ALog.i( TAG, "GooglePlusSSO is Enabled, New Token got");
                                }
                            } catch (IOException ie) {
                                ALog.d( TAG, "SessionRenew Token retrieved IOException :: " + ie.getMessage());
                                ie.printStackTrace();
                            } catch (UserRecoverableAuthException ue) {
                                ALog.d( TAG, "SessionRenew Token retrieved UserRecoverableAuthException :: " + ue.getMessage());
                                ue.printStackTrace();
                            } catch (GoogleAuthException ge) {
                                ALog.d( TAG, "SessionRenew Token retrieved GoogleAuthException :: " + ge.getMessage());
                                ge.printStackTrace();
                            } catch (Exception e) {
                                ALog.d( TAG, "SessionRenew Token retrieved Generic Exception :: " + e.getMessage());
                                e.printStackTrace();
                            }
                            return mAccessToken;
                        }

                        @Override
                        protected void onPostExecute(String token) {
                            Log.i(TAG, "Google SSO Enabled Access token retrieved:" + (token != null));
                            if (token != null) {
                                ALog.d( TAG, "Google SSO Enabled Fresh Token retrieved SUCCESSFULLY");
                                UserSettings.saveGooglePlusSSOToken(token);
                            }
                            //Call Api Here
                            Api.Instance.guestUserCreateSessionAsync(new Api.ICreateSessionResponseListener() {
                                @Override
                                public void onResponse(Session session) {
                                    String sessionId = session.getSessionId();
                                    if (sessionId != null) {
                                        ALog.i(TAG, "guestUserCreateSessionAsync is SUCCESS");
                                    }
                                }
                            }, new Api.ICreateSessionResponseErrorListener() {
                                @Override
                                public void onErrorResponse(ResponseStatus responseStatus) {
                                    // Only the token-expired error code acts: the application
                                    // broadcasts LOGIN_TOKEN_EXPIRED_LOGOUT. Any other error is
                                    // dropped. The response is assumed to carry at least a first
                                    // error.
                                    if (responseStatus.getFirstError().getCode() == ErrorCode.ERR_CREATING_SESSION_TOKEN_EXPIRED.getErrorCode()) {
                                        ALog.i(TAG, "guestUserCreateSessionAsync is FAILED :: reason :: Token Expired GooglePlus!!!!! - LoggingOut - Closing the App");
                                        Intent intent = new Intent();
                                        intent.setAction("LOGIN_TOKEN_EXPIRED_LOGOUT");
                                        instance.sendBroadcast(intent);
                                    }
                                }
                            });
                        }
                    };
                    getGooglePlusTokenTask.execute();
                } else {
                    // Guest and Facebook logins need no token refresh, so the guest-user request
                    // goes out directly with the same success and expiry handling as the Google
                    // path.
                    Api.Instance.guestUserCreateSessionAsync(new Api.ICreateSessionResponseListener() {
                        @Override
                        public void onResponse(Session session) {
                            String sessionId = session.getSessionId();
                            if (sessionId != null) {
                                ALog.i(TAG, "guestUserCreateSessionAsync is SUCCESS");
                            }
                        }
                    }, new Api.ICreateSessionResponseErrorListener() {
                        @Override
                        public void onErrorResponse(ResponseStatus responseStatus) {
                            if(responseStatus.getFirstError().getCode() == ErrorCode.ERR_CREATING_SESSION_TOKEN_EXPIRED.getErrorCode()) {
                                ALog.i( TAG, "guestUserCreateSessionAsync is FAILED :: reason :: Token Expired!!!!!Guest and Facebook - LoggingOut - Closing the App");
                                Intent intent = new Intent();
                                intent.setAction("LOGIN_TOKEN_EXPIRED_LOGOUT");
                                instance.sendBroadcast(intent);
                            }
                        }
                    });
                }
            }

        }else{
            ALog.i( TAG, "setIsAppInForeground session is null but network is unavailable. So do not send request to create session.");
        }

    }

    /**
     * Variant that reports the outcome through a callback that may be null. The plain path reports
     * success or failure on every response and also clears the application's pending-session flag.
     * The guest and SSO paths report true only when the session id is non-null, and false only on
     * the token-expired error. Other outcomes on those paths call nothing and leave the pending
     * flag as it was.
     */
    public void requestSessionCreation(final AhaApplication instance, final IShortcutsCallbackAfterSessionCreated shortcutsCallback){
        if (NetworkUtils.isNetworkAvailable() != false) {
            ALog.i( TAG, "setIsAppInForeground session is null. recreating session --shortcuts");

            boolean isGuestOrSsoLogin = UserSettings.isGuestModeEnabled() || UserSettings.isFacebookSSOEnabled() || UserSettings.isGooglePlusSSOEnabled();
            if (!isGuestOrSsoLogin) {
                Api.Instance.createSessionAsync(new Api.ICreateSessionResponseListener() {
                    @Override
                    public void onResponse(Session session) {
                        // The pending flag is cleared before the callback runs, so the callback
                        // already sees no session in progress.
                        AppGlobals.Instance.getAhaApplication().setPendingSessionInProgress(false);
                        if(shortcutsCallback != null) {
                            shortcutsCallback.onSessionCreated(true);
                        }
                    }
                }, new Api.ICreateSessionResponseErrorListener() {
                    @Override
                    public void onErrorResponse(ResponseStatus responseStatus) {
                        AppGlobals.Instance.getAhaApplication().setPendingSessionInProgress(false);
                        if(shortcutsCallback != null) {
                            shortcutsCallback.onSessionCreated(false);
                        }
                    }
                });
            } else {

                if (NewStationPlayerImpl.getInstance() != null) {
                    NewStationPlayerImpl.getInstance().setSsoModeActive(true);
                }

                if (UserSettings.isGooglePlusSSOEnabled()) {
                    ALog.i( TAG, "GooglePlusSSO is Enabled, Create user Session Asynchronously");
                    // Same token refresh as in the one-argument version: a null email or any
                    // exception yields a null token, and the session request is still sent
                    // afterwards.
                    AsyncTask<Void, Void, String> getGooglePlusTokenTask = new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            String mAccessToken = null;
                            try {
                                // This can only be called from inside an AsyncTask doInBackground, or the operation will fail
                                String email = UserSettings.getGooglePlusSSOUserEmail();

                                ALog.d( TAG, "Google SSO Mail :: " + email);
                                if (email != null) {
                                    GoogleAuthUtil.clearToken(instance.getApplicationContext(), UserSettings.getGooglePlusSSOToken());

                                    mAccessToken = GoogleAuthUtil.getToken(instance.getApplicationContext(), email,
                                            "oauth2:profile email");
                                    ALog.i( TAG, "GooglePlusSSO is Enabled, New Token got");
                                }
                            } catch (IOException ie) {
                                ALog.d( TAG, "SessionRenew Token retrieved IOException :: " + ie.getMessage());
                                ie.printStackTrace();
                            } catch (UserRecoverableAuthException ue) {
                                ALog.d( TAG, "SessionRenew Token retrieved UserRecoverableAuthException :: " + ue.getMessage());
                                ue.printStackTrace();
                            } catch (GoogleAuthException ge) {
                                ALog.d( TAG, "SessionRenew Token retrieved GoogleAuthException :: " + ge.getMessage());
                                ge.printStackTrace();
                            } catch (Exception e) {
                                ALog.d( TAG, "SessionRenew Token retrieved Generic Exception :: " + e.getMessage());
                                e.printStackTrace();
                            }
                            return mAccessToken;
                        }

                        @Override
                        protected void onPostExecute(String token) {
                            Log.i(TAG, "Google SSO Enabled Access token retrieved:" + (token != null));
                            if (token != null) {
                                ALog.d( TAG, "Google SSO Enabled Fresh Token retrieved SUCCESSFULLY");
                                UserSettings.saveGooglePlusSSOToken(token);
                            }
                            //Call Api Here
                            Api.Instance.guestUserCreateSessionAsync(new Api.ICreateSessionResponseListener() {
                                @Override
                                public void onResponse(Session session) {
                                    String sessionId = session.getSessionId();
                                    // A response without a session id is logged nowhere and leaves
                                    // the callback uncalled.
                                    if (sessionId != null) {
                                        ALog.i(TAG, "guestUserCreateSessionAsync is SUCCESS");
                                        if(shortcutsCallback != null) {
                                            shortcutsCallback.onSessionCreated(true);
                                        }
                                    }
                                }
                            }, new Api.ICreateSessionResponseErrorListener() {
                                @Override
                                public void onErrorResponse(ResponseStatus responseStatus) {
                                    // On expiry the callback gets false first, and only then is
                                    // the logout broadcast sent through the application.
                                    if (responseStatus.getFirstError().getCode() == ErrorCode.ERR_CREATING_SESSION_TOKEN_EXPIRED.getErrorCode()) {
                                        ALog.i(TAG, "guestUserCreateSessionAsync is FAILED :: reason :: Token Expired GooglePlus!!!!! - LoggingOut - Closing the App");
                                        if(shortcutsCallback != null) {
                                            shortcutsCallback.onSessionCreated(false);
                                        }
                                        Intent intent = new Intent();
                                        intent.setAction("LOGIN_TOKEN_EXPIRED_LOGOUT");
                                        instance.sendBroadcast(intent);
                                    }
                                }
                            });
                        }
                    };
                    getGooglePlusTokenTask.execute();
                } else {
                    // Guest and Facebook path: the same outcome rules as the Google branch,
                    // without the token refresh.
                    Api.Instance.guestUserCreateSessionAsync(new Api.ICreateSessionResponseListener() {
                        @Override
                        public void onResponse(Session session) {
                            String sessionId = session.getSessionId();
                            if (sessionId != null) {
                                ALog.i(TAG, "guestUserCreateSessionAsync is SUCCESS");
                                if(shortcutsCallback != null) {
                                    shortcutsCallback.onSessionCreated(true);
                                }
                            }
                        }
                    }, new Api.ICreateSessionResponseErrorListener() {
                        @Override
                        public void onErrorResponse(ResponseStatus responseStatus) {
                            // Errors other than token expiry leave the caller without any
                            // callback.
                            if(responseStatus.getFirstError().getCode() == ErrorCode.ERR_CREATING_SESSION_TOKEN_EXPIRED.getErrorCode()) {
                                ALog.i( TAG, "guestUserCreateSessionAsync is FAILED :: reason :: Token Expired!!!!!Guest and Facebook - LoggingOut - Closing the App");
                                if(shortcutsCallback != null) {
                                    shortcutsCallback.onSessionCreated(false);
                                }
                                Intent intent = new Intent();
                                intent.setAction("LOGIN_TOKEN_EXPIRED_LOGOUT");
                                instance.sendBroadcast(intent);
                            }
                        }
                    });
                }
            }

        }else{
            // Offline, the callback gets false at once, so a waiting caller is not left hanging.
            ALog.i( TAG, "setIsAppInForeground session is null but network is unavailable. So do not send request to create session.");
            if(shortcutsCallback != null) {
                shortcutsCallback.onSessionCreated(false);
            }
        }

    }

	/**
	 * Stored without a change check, so each call re-runs the stop check. Setting it back to true
	 * does not restart beacons that were already stopped.
	 */
	public void setIsBpConnected(boolean isBpConnected) {
		mIsBpConnected = isBpConnected;
		log( "setIsBpConnected() - mIsBpConnected: " + mIsBpConnected );
		maybeStopBeacons();
	}

	@Override
	public void onStationPlayerStateChange(StationPlayerState state) {
		// Any state other than PLAYING counts as not playing, so every such transition can trigger
		// the stop check.
		mIsPlaying = state == StationPlayerState.STATION_PLAYER_STATE_PLAYING;
		log( "onStationPlayerStateChange() - mIsPlaying: " + mIsPlaying );
		maybeStopBeacons();
	}
	
	/**
	 * Static helper tagged with the class name; callers still build the message string even when
	 * DEBUG is false.
	 */
	private static void log(String msg) {
		if (DEBUG) {
			ALog.d(BeaconCommunicationController.class.getSimpleName(), msg);
		}
	}
}
