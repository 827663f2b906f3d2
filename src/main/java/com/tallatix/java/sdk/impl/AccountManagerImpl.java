package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.AccountManager;
import com.tallatix.java.sdk.IAccountsListRequestListener;
import com.tallatix.java.sdk.IAccountsRequestListener;
import com.tallatix.java.sdk.IAccountsSignUpServiceListener;
import com.tallatix.java.sdk.IAssociatedAccountUnlinkListener;
import com.tallatix.java.sdk.IAssociatedAccountsRequestListener;
import com.tallatix.java.sdk.IAuthenticationUnLinkListener;
import com.tallatix.java.sdk.ICallBackAuthenticateService;
import com.tallatix.java.sdk.ICallBackPINAuthService;
import com.tallatix.java.sdk.IPollingResultsListener;
import com.tallatix.java.sdk.IPollingTimerListener;
import com.tallatix.java.sdk.enums.AccountAuthType;
import com.tallatix.java.sdk.enums.AccountServiceName;
import com.tallatix.java.sdk.log.ALog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Account Authentication management for third party service.
 */

public class AccountManagerImpl implements AccountManager {
    private static final String TAG = "AccountManagerImpl";
    /**
     * Shared instance. The polling fields below hold one poll at a time, so a second
     * pollForAuthorization call replaces the service, device code and listener of the first.
     */
    public final static AccountManager Instance = new AccountManagerImpl();

    /**
     * At most one timer exists, because startPollingTimer cancels the previous timer before it
     * creates the next one.
     */
    private Timer timer = null;
    private List mAccountList;
    /**
     * Grows by the interval each time a check fires. Example: an interval of 5000 and three checks
     * give 15000. Only pollForAuthorization resets it; re-polls keep adding.
     */
    private int mTotalTime = 0;

    /**
     * Parameters of the current poll, kept so timerListener can send the same request again while
     * authorization is still pending.
     */
    AccountServiceName mServiceName;
    String mDeviceCode;
    int mInterval;
    private IPollingResultsListener mPollListener;
    private volatile boolean mPollCancelled;

    /**
     * Request the list of accounts for the user; the received list is kept and passed to the listener.
     *
     * @param accountType - Account type
     * @param listener - Listener for availability of the account list query.
     */
    @Override
    public void requestAccountList(String accountType, final IAccountsListRequestListener listener) {

        ProtocolTransactionManager.getInstance().accountListRequest(new IAccountsRequestListener() {

            @Override
            public void onResponse(List accountList) {
                // The stored list is replaced on every successful response. On error it keeps its
                // previous value.
                mAccountList = accountList;
                listener.onResponse(mAccountList);
            }

            @Override
            public void onErrorResponse() {
                listener.onErrorResponse();
            }
        });
    }

    /**
     * Request the selected accounts service to create credentials for a user account.
     *
     * @param accountServiceName - Name of account service
     * @param body - sign up field values
     * @param listener - Listener for availability of the sign up result.
     */
    @Override
    public void signUpService(AccountServiceName accountServiceName, Map body,
                              String explicitContent, String emailUpdates, String termsAccepted, IAccountsSignUpServiceListener listener) {
        ProtocolTransactionManager.getInstance().
                accountSignUpRequest(accountServiceName, body, explicitContent, emailUpdates, termsAccepted, listener);
    }

    /**
     * Request the selected accounts service to authenticate with the given auth type.
     *
     * @param accountServiceName - Name of account service
     * @param accountAuthType - Authentication type deciding which request is sent
     * @param map - login field values
     * @param listener - Listener for availability of the authentication request result.
     */
    @Override
    public void authenticateService(AccountServiceName accountServiceName, AccountAuthType accountAuthType,
                                    Map map, ICallBackAuthenticateService listener) {


        // Only these four auth types send a request. Any other type, including null, returns
        // without calling the listener.
        if (accountAuthType == AccountAuthType.CREDENTIALS) {
            ProtocolTransactionManager.getInstance().accountCredentialsLoginRequest(accountServiceName, map, listener);
        } else if (accountAuthType == AccountAuthType.OAUTH2DEVICE) {
            ProtocolTransactionManager.getInstance().accountOAuthLoginRequest(accountServiceName, map, listener);
        } else if (accountAuthType == AccountAuthType.PINAUTH) {
            ProtocolTransactionManager.getInstance().accountPinAuthRequest(accountServiceName, map, listener);
        } else if (accountAuthType == AccountAuthType.CLIENTTOKEN) {
            ProtocolTransactionManager.getInstance().accountClientTokenRequest(accountServiceName, map, listener);
        }
    }

    /**
     * Polling request for this service to check if user accepted the authentication.
     *
     * @param serviceName - Name of account service
     * @param deviceCode - Device code by which User account authentication url obtained for particular service.
     * @param interval - Delay before each authentication status check, passed to the timer.
     * @param listener - Listener for availability of the polling request.
     */
    @Override
    public void pollForAuthorization(AccountServiceName serviceName, String deviceCode, int interval, IPollingResultsListener listener) {

        // Resets the total only for a new poll. Re-polls go through pollForAuthorizationLocal and
        // keep the running total.
        mTotalTime = 0;
        mPollCancelled = false;
        pollForAuthorizationLocal(serviceName, deviceCode, interval, listener);
    }

    /**
     * Stores the poll parameters and schedules one status check. Repeats come from timerListener
     * calling back here, not from a repeating timer.
     */
    public void pollForAuthorizationLocal(AccountServiceName serviceName, String deviceCode, int interval,
                                          IPollingResultsListener listener) {

        ALog.e(TAG, "check thread, pollForAuthorization");
        mServiceName = serviceName;
        mDeviceCode = deviceCode;
        mInterval = interval;
        mPollListener = listener;
        startPollingTimer(serviceName, deviceCode, interval, timerListener);
    }

    private void startPollingTimer(final AccountServiceName serviceName,
                                   final String deviceCode,
                                   final int interval,
                                   final IPollingTimerListener timerListener) {

        // Cancelling first keeps only one pending check. Each re-poll would otherwise leave an
        // earlier Timer and its thread alive.
        cancelTimer();
        timer = new java.util.Timer();
        // A single delay argument runs the task once, interval milliseconds from now.
        timer.schedule(
                new java.util.TimerTask() {
                    @Override
                    public void run() {
                        // Names the Timer's background thread SDK_AccountsPolling so it can be
                        // identified in logs and thread dumps.
                        Thread.currentThread().setName("SDK_AccountsPolling");
                        ALog.e(TAG, "check thread, Start polling timer");
                        ProtocolTransactionManager.getInstance().pollForAccountAuthStatus(serviceName, deviceCode, timerListener);
                        // Added once the status request call returns. This does not depend on
                        // whether a response has arrived yet.
                        mTotalTime += interval;
                        ALog.e(TAG, "check thread, Exit polling timer");
                    }
                },
                interval
        );
    }


    /**
     * Decides whether to finish or poll again. Success, and any error type other than 1, reach the
     * caller's listener once. Error type 1 schedules another check.
     */
    IPollingTimerListener timerListener = new IPollingTimerListener() {

        @Override
        public void onResponse(boolean isSuccess, String message, int errorType) {
            ALog.e(TAG, "check thread, pollForAuthorization onResponse");
            if (mPollCancelled) {
                return;
            }

            if (isSuccess) {
                ALog.e(TAG, "check thread, pollForAuthorization onResponse success");
                cancelTimer();
                mPollListener.onResponse(isSuccess, message);

            } else {
                ALog.e(TAG, "check thread, pollForAuthorization onResponse failed");

                // error type 1: authorization still pending, poll again
                if (errorType == ProtocolTransactionManager.OAUTH2_AUTHENTICATION_PENDING) {
                    // Uses the stored fields, so a pollForAuthorization call made in the meantime
                    // moves this loop to the new service and listener.
                    pollForAuthorizationLocal(mServiceName, mDeviceCode, mInterval, mPollListener);
                } else {
                    cancelTimer();
                    mPollListener.onResponse(isSuccess, message);
                }

            }
        }

        @Override
        public void onErrorResponse(String msg) {
            // Ends polling, because no further check is scheduled on this path.
            cancelTimer();
            mPollListener.onErrorResponse(msg);
        }
    };

    /**
     * Cancel a pollForAuthorization request that is pending.
     */
    @Override
    public void cancelPollForAuthorization() {
        ALog.e(TAG, "check thread, cancelPollForAuthorization");
        // Cancels the pending timer and sets the cancelled flag, so a status response that
        // arrives afterwards is ignored by timerListener.
        mPollCancelled = true;
        cancelTimer();
    }


    /**
     * Unlink an authenticated account.
     *
     * @param accountServiceName - Name of account service
     * @param listener - Listener for availability of the unlink request.
     */
    @Override
    public void unlinkAccount(AccountServiceName accountServiceName, final IAuthenticationUnLinkListener listener) {
        ProtocolTransactionManager.getInstance().associatedAccountUnlink(accountServiceName, new IAssociatedAccountUnlinkListener() {
            @Override
            public void onResponse(boolean isSuccess, String message) {
                ALog.v(TAG, "onResponse isUnlinked=" + isSuccess);
                listener.onResponse(isSuccess, message);
            }

            @Override
            public void onErrorResponse(String error) {
                listener.onErrorResponse(error);
            }
        });
    }

    /**
     * Send request for PIN authentication status of a device.
     *
     * @param accountServiceName - Name of account service
     * @param token - (String)
     * @param tokenSecret - (String)
     * @param verifier - (String)
     * @param listener - Listener for availability of the PIN auth status result.
     */
    @Override
    public void pinAuthStatusForDeviceRequest(AccountServiceName accountServiceName, String token, String tokenSecret,
                                              String verifier, ICallBackPINAuthService listener) {
        ProtocolTransactionManager.getInstance().AccountPinAuthStatusForDeviceRequest(accountServiceName, token,
                tokenSecret, verifier, listener);
    }

    /**
     * Request the list of accounts and pass only the associated ones to the listener.
     *
     * @param listener - Listener for availability of the associated account list query.
     */
    @Override
    public void requestAssociatedAccountList(final IAssociatedAccountsRequestListener listener) {
        // A new list for each call. The cast below requires every entry to be an AccountImpl; any
        // other type throws ClassCastException.
        final List associatedAccountList = new ArrayList();
        ProtocolTransactionManager.getInstance().accountListRequest(new IAccountsRequestListener() {
            @Override
            public void onResponse(List accountList) {
                // Unlike requestAccountList, this does not store the received list in
                // mAccountList.
                for (int i = 0; i < accountList.size(); i++) {
                    AccountImpl account = (AccountImpl) accountList.get(i);
                    if (account.isAccountAssociated()) {
                        associatedAccountList.add(account);
                    }
                }
                listener.onResponse(associatedAccountList);
            }

            @Override
            public void onErrorResponse() {
                listener.onErrorResponse();
            }
        });
    }

    /**
     * Does nothing when no timer exists. Clearing the field tells later calls and
     * startPollingTimer that nothing is pending.
     */
    public void cancelTimer() {
        if (timer != null) {
            ALog.e(TAG, "Cancel polling timer");
            timer.cancel();
            timer = null;
        }
    }
}
