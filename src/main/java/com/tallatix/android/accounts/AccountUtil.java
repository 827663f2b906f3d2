package com.tallatix.android.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import com.tallatix.android.content.AhaContentProvider;

/**
 * The app's account (type com.tallatix.android.app) in the system AccountManager: one per signed-in
 * user, holding the password, and synced with the app's content provider.
 */
public class AccountUtil {

    public static final String ACCOUNT_TYPE = "com.tallatix.android.app";

    public static void maybeCreateAccount(Context context, String userName, String password) {
        maybeCreateAccount(AccountManager.get(context), userName, password);
    }

    /**
     * Adds the account when the user has none yet, else stores the new password. Without a user
     * name or password there is nothing to store.
     */
    public static void maybeCreateAccount(AccountManager accountManager, String userName, String password) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            return;
        }
        Account account = new Account(userName, ACCOUNT_TYPE);
        if (!accountManager.addAccountExplicitly(account, password, null)) {
            accountManager.setPassword(account, password);
        }
    }

    public static void removeAccount(Context context, String userName) {
        AccountManager.get(context).removeAccountExplicitly(new Account(userName, ACCOUNT_TYPE));
    }

    /**
     * Makes sure the account exists and lets the system sync the provider's data for it.
     */
    public static void enableAccountSync(Context context, String userName, String password) {
        maybeCreateAccount(context, userName, password);
        Account account = new Account(userName, ACCOUNT_TYPE);
        ContentResolver.setIsSyncable(account, AhaContentProvider.AUTHORITY, 1);
        ContentResolver.setSyncAutomatically(account, AhaContentProvider.AUTHORITY, true);
    }
}
