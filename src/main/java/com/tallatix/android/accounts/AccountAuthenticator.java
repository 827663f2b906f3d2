/*
 * Lets the system AccountManager drive the app's account. Requests to add an account, confirm it
 * or update its credentials each return a Bundle whose KEY_INTENT opens AuthenticatorActivity, so
 * do token requests when no password is stored. That intent carries the
 * AccountAuthenticatorResponse, which lets the screen answer the original caller. When a password
 * is stored, getAuthToken answers at once with it. authenticateWithServerAsync stands apart from
 * these callbacks: it stores the credentials on the application and asks Api for a session.
 */
package com.tallatix.android.accounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.activity.AuthenticatorActivity;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.protocol.Api;

/**
 * The app's account authenticator for the system AccountManager. Adding or confirming an account
 * opens AuthenticatorActivity; the auth token is the account's password. A sign-in check creates a
 * session with the radio service.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Serves as the Context for intents and for AccountManager, and holds the credentials stored
     * before a session request.
     */
    private final AhaApplication mApplication;

    public AccountAuthenticator(AhaApplication application) {
        super(application);
        mApplication = application;
    }

    /**
     * Signs in with the name and password on a new thread; the receiver gets 0 when the service
     * accepted them, 1 when it did not.
     */
    public Thread authenticateWithServerAsync(final String userName, final String password, final ResultReceiver receiver) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // createSession is given no name or password, so both are stored on the
                // application before it is called.
                mApplication.setUserName(userName);
                mApplication.setPassword(password);
                Api.Instance.createSession(new Api.ICreateSessionResponseListener() {
                    @Override
                    public void onResponse(Session session) {
                        receiver.send(0, null);
                    }
                }, new Api.ICreateSessionResponseErrorListener() {
                    @Override
                    public void onErrorResponse(ResponseStatus responseStatus) {
                        receiver.send(1, null);
                    }
                });
            }
        });
        thread.start();
        return thread;
    }

    /**
     * Builds the AccountManager result that asks the caller to start AuthenticatorActivity with
     * these extras. accountName is null only from addAccount, and confirmCredentials is true only
     * from confirmCredentials.
     */
    private Bundle authenticatorScreen(AccountAuthenticatorResponse response, String accountName, String authTokenType,
            boolean confirmCredentials) {
        Intent intent = new Intent(mApplication, AuthenticatorActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
        intent.putExtra(AuthenticatorActivity.KEY_AUTHTOKEN_TYPE, authTokenType);
        intent.putExtra(AuthenticatorActivity.KEY_CONFIRM_CREDENTIALS, confirmCredentials);
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
            String[] requiredFeatures, Bundle options) {
        // No account name is known yet, so null is passed. accountType, requiredFeatures and
        // options are not used.
        return authenticatorScreen(response, null, authTokenType, false);
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        // Passes the existing account's name and no token type.
        return authenticatorScreen(response, account.name, null, true);
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options) {
        return authenticatorScreen(response, account.name, authTokenType, false);
    }

    /** The stored password is the token; without one the user is asked to sign in. */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options) {
        // A null password means nothing is stored for the account, so the sign-in screen is
        // returned instead of a token.
        String password = AccountManager.get(mApplication).getPassword(account);
        if (password == null) {
            return authenticatorScreen(response, account.name, authTokenType, false);
        }
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, password);
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // The token type string also serves as its label.
        return authTokenType;
    }

    /** The account has no optional features. */
    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // True only when no feature is asked for, that is null or an empty array. Any requested
        // feature gives false.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, features == null || features.length == 0);
        return result;
    }

    /** The account has no editable properties. */
    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }
}
