/*
 * Stand-in for Google Play services' Plus API (com.google.android.gms:play-services-plus), which
 * no registry serves and whose service no longer exists. It holds only the members the app calls.
 * Plus.API adds a client to the real GoogleApiClient (play-services-base); that client binds to
 * the Plus service like any Play services client, so on a device without it the connection fails
 * and the app's onConnectionFailed handles that.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    static final Api.ClientKey<PlusClient> CLIENT_KEY = new Api.ClientKey<PlusClient>();

    public static final Api<PlusOptions> API = new Api<PlusOptions>("Plus.API",
            new Api.AbstractClientBuilder<PlusClient, PlusOptions>() {
                @Override
                public PlusClient buildClient(Context context, Looper looper, ClientSettings settings, PlusOptions options,
                        GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new PlusClient(context, looper, settings, callbacks, failedListener);
                }
            }, CLIENT_KEY);

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final Accounts AccountApi = new Accounts();

    public static final People PeopleApi = new People() {
        @Override
        public Person getCurrentPerson(GoogleApiClient client) {
            return client.getClient(CLIENT_KEY).getCurrentPerson();
        }
    };

    private Plus() {
    }

    public static final class PlusOptions implements Api.ApiOptions.Optional {
        private PlusOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }

    /** The account calls of the Plus API; both need a connected client. */
    public static final class Accounts {
        public String getAccountName(GoogleApiClient client) {
            return client.getClient(CLIENT_KEY).getAccountName();
        }

        public void clearDefaultAccount(GoogleApiClient client) {
            client.getClient(CLIENT_KEY).clearDefaultAccount();
        }
    }

    static final class PlusClient extends GmsClient<IInterface> {
        private String mAccountName;

        PlusClient(Context context, Looper looper, ClientSettings settings,
                GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
            super(context, looper, 2, settings, callbacks, failedListener);
            mAccountName = (getAccount() != null) ? getAccount().name : null;
        }

        String getAccountName() {
            checkConnected();
            return mAccountName;
        }

        /** The profile comes from the Plus service; none was received. */
        Person getCurrentPerson() {
            checkConnected();
            return null;
        }

        void clearDefaultAccount() {
            checkConnected();
            mAccountName = null;
        }

        @Override
        protected String getStartServiceAction() {
            return "com.google.android.gms.plus.service.START";
        }

        @Override
        protected String getServiceDescriptor() {
            return "com.google.android.gms.plus.internal.IPlusService";
        }

        @Override
        protected IInterface createServiceInterface(final IBinder binder) {
            return new IInterface() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
