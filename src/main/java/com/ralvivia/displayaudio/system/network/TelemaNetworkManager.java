/*
 * Asks the Android ConnectivityManager to bring up and keep a network with internet and
 * unrestricted capabilities, either over the platform's telematics transport or over Wi-Fi, and
 * later releases that request. Each start or register call files a NetworkRequest bound to one of
 * two fixed callback objects. The matching stop or unregister call passes that same object back,
 * because unregisterNetworkCallback finds the request by its callback. Every public call needs the
 * Context from the second constructor; without it each call returns false and does nothing.
 */
package com.ralvivia.displayaudio.system.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.util.Log;

public class TelemaNetworkManager {
    private static final String TAG = "BeansAPI";
    /**
     * Null when the no-argument constructor is used; every operation checks it first and returns
     * false while it stays null.
     */
    private Context mContext = null;

    /**
     * Callback bound to the telematics request. Its handlers only log entry and exit, so network
     * changes show up only in the log. This same instance must reach stopUsingTelematicsNetwork
     * for the request to be released.
     */
    private ConnectivityManager.NetworkCallback mCallback = new ConnectivityManager.NetworkCallback() {
        public void onAvailable(Network network) {
            Log.d(TAG, "IN TelemaNetworkManager.mCallback.onAvailable");

            Log.d(TAG, "OUT TelemaNetworkManager.mCallback.onAvailable");
        }

        public void onCapabilitiesChanged(Network network,
                NetworkCapabilities networkCapabilities) {
            Log.d(TAG, "IN TelemaNetworkManager.mCallback.onCapabilitiesChanged");

            Log.d(TAG, "OUT TelemaNetworkManager.mCallback.onCapabilitiesChanged");
        }

        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            Log.d(TAG, "IN TelemaNetworkManager.mCallback.onLinkPropertiesChanged");

            Log.d(TAG, "OUT TelemaNetworkManager.mCallback.onLinkPropertiesChanged");
        }

        public void onLosing(Network network, int maxMsToLive) {
            Log.d(TAG, "IN TelemaNetworkManager.mCallback.onLosing");

            Log.d(TAG, "OUT TelemaNetworkManager.mCallback.onLosing");
        }

        public void onLost(Network network) {
            Log.d(TAG, "IN TelemaNetworkManager.mCallback.onLost");

            Log.d(TAG, "OUT TelemaNetworkManager.mCallback.onLost");
        }
    };

    /**
     * Callback bound to the Wi-Fi request; its handlers take no action. It is kept as a field so
     * unregisterHostnameUsingWiFi can hand the identical object to unregisterNetworkCallback.
     */
    private ConnectivityManager.NetworkCallback mWiFiCallback = new ConnectivityManager.NetworkCallback() {
        public void onAvailable(Network network) {
        }

        public void onCapabilitiesChanged(Network network,
                NetworkCapabilities networkCapabilities) {
        }

        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        }

        public void onLosing(Network network, int maxMsToLive) {
        }

        public void onLost(Network network) {
        }
    };

    /**
     * Leaves the manager without a Context, so all later calls return false.
     */
    public TelemaNetworkManager() {
        Log.d(TAG, "IN TelemaNetworkManager.TelemaNetworkManager");
        mContext = null;
        Log.d(TAG, "OUT TelemaNetworkManager.TelemaNetworkManager");
    }

    public TelemaNetworkManager(Context appContext) {
        Log.d(TAG, "IN TelemaNetworkManager.TelemaNetworkManager " + appContext);
        this.mContext = appContext;
        Log.d(TAG, "OUT TelemaNetworkManager.TelemaNetworkManager");
    }

    /**
     * Returns true as soon as the request is handed to requestNetwork, before any network is
     * available; onAvailable may come later or never. Returns false when there is no Context or
     * service, or when the platform rejects the request with IllegalArgumentException, for example
     * while the same callback is still registered.
     */
    public boolean startUsingTelematicsNetwork() {
        Log.d(TAG, "IN TelemaNetworkManager.startUsingTelematicsNetwork");

        boolean ret = false;
        try {
            if (mContext != null) {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager)mContext.getSystemService(mContext.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkRequest.Builder builder = new NetworkRequest.Builder();
                    builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
                    builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                    // Platform-specific transport type of the telematics link
                    builder.addTransportType(7);
                    NetworkRequest networkRequest = builder.build();
                    if (networkRequest != null) {
                        connectivityManager.requestNetwork(networkRequest, mCallback);
                        ret = true;
                    }
                }
            }
        } catch(IllegalArgumentException ex) {
            Log.d(TAG, "ERR TelemaNetworkManager.startUsingTelematicsNetwork " + ex.getMessage());
        }

        Log.d(TAG, "OUT TelemaNetworkManager.startUsingTelematicsNetwork " + ret);
        return ret;
    }

    /**
     * Drops the telematics request by unregistering mCallback. If that callback is not registered,
     * unregisterNetworkCallback throws IllegalArgumentException; it is caught and the method
     * returns false.
     */
    public boolean stopUsingTelematicsNetwork() {
        Log.d(TAG, "IN TelemaNetworkManager.stopUsingTelematicsNetwork");

        boolean ret = false;
        try {
            if (mContext != null) {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager)mContext.getSystemService(mContext.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    connectivityManager.unregisterNetworkCallback(mCallback);
                    ret = true;
                }
            }
        } catch(IllegalArgumentException ex) {
            Log.d(TAG, "ERR TelemaNetworkManager.stopUsingTelematicsNetwork " + ex.getMessage());
        }

        Log.d(TAG, "OUT TelemaNetworkManager.stopUsingTelematicsNetwork " + ret);
        return ret;
    }

    /**
     * Same capabilities as the telematics request, but over Wi-Fi transport. The platform's
     * ConnectivityManager takes no host addresses, so hostAddresses is not passed on.
     */
    public boolean registerHostnameUsingWiFi(String hostAddresses[]) {
        Log.d(TAG, "IN TelemaNetworkManager.registerHostnameUsingWiFi");

        boolean ret = false;
        try {
            if (mContext != null) {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager)mContext.getSystemService(mContext.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkRequest.Builder builder = new NetworkRequest.Builder();
                    builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
                    builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                    // Only the transport differs from startUsingTelematicsNetwork, and the result
                    // is bound to the separate mWiFiCallback, so both requests can be active at
                    // once.
                    builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                    NetworkRequest networkRequest = builder.build();
                    if (networkRequest != null) {
                        connectivityManager.requestNetwork(networkRequest, mWiFiCallback);
                        ret = true;
                    }
                }
            }
        } catch(IllegalArgumentException ex) {
            Log.d(TAG, "ERR TelemaNetworkManager.registerHostnameUsingWiFi " + ex.getMessage());
        } catch(Exception ex) {
            Log.d(TAG, "ERR TelemaNetworkManager.registerHostnameUsingWiFi " + ex.getMessage());
        }

        Log.d(TAG, "OUT TelemaNetworkManager.registerHostnameUsingWiFi " + ret);
        return ret;
    }

    /**
     * Releases the Wi-Fi request by handing mWiFiCallback back; hostAddresses is not used here
     * either. Without a prior successful register, this ends in the caught
     * IllegalArgumentException and returns false.
     */
    public boolean unregisterHostnameUsingWiFi(String hostAddresses[]) {
        Log.d(TAG, "IN TelemaNetworkManager.unregisterHostnameUsingWiFi");

        boolean ret = false;
        try {
            if (mContext != null) {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager)mContext.getSystemService(mContext.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    connectivityManager.unregisterNetworkCallback(mWiFiCallback);
                    ret = true;
                }
            }
        } catch(IllegalArgumentException ex) {
            Log.d(TAG, "ERR TelemaNetworkManager.unregisterHostnameUsingWiFi " + ex.getMessage());
        } catch(Exception ex) {
            Log.d(TAG, "ERR TelemaNetworkManager.unregisterHostnameUsingWiFi " + ex.getMessage());
        }

        Log.d(TAG, "OUT TelemaNetworkManager.unregisterHostnameUsingWiFi " + ret);
        return ret;
    }
}
