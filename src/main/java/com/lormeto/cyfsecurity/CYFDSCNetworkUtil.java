/*
 * Waits for a usable internet connection and then triggers one DSC fetch or refresh through
 * CYFMonitor. setAppContext must supply the Application first; without it, isConnectedToInternet
 * reports online and registration and unregistration do nothing.
 * registerForNetworkCallbackAndRefreshDSC registers a ConnectivityManager callback that stores
 * link properties carrying addresses and, whenever a network becomes available, schedules
 * connectivityCheckTask on the main thread. That task polls until a stored link exists and
 * isConnectedToInternet agrees. It then calls CYFMonitor and unregisterCallBack, which drops the
 * callback so a later registration builds a new one.
 */
package com.lormeto.cyfsecurity;

import android.app.Application;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.lormeto.cyfsecurity.util.Log;

public class CYFDSCNetworkUtil {

    /**
     * The log tag, the message prefixes, and the permission and system service names are assigned
     * once in the static initializer from StringDecoder and are then read by the methods below.
     */
    static String logTag;
    static String networkPermission;
    static String connectivityServiceName;
    static String isConnectedErrorPrefix;
    static Application appContext;

    static String registerErrorPrefix;
    static String unregisterErrorPrefix;

    /**
     * Created lazily by registration and set back to null by unregisterCallBack, so at most one
     * instance is held at a time.
     */
    private static ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Written from the network callback only when the link has at least one address, and read by
     * connectivityCheckTask; once set, the shown code never resets it to null.
     */
    static LinkProperties lastLinkProperties = null;

    /**
     * Bound to the main looper, so connectivityCheckTask runs on the main thread whichever thread
     * delivers the network callbacks.
     */
    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Polls until the link has addresses and the device is online, then refreshes the DSC once
    static final Runnable connectivityCheckTask = new Runnable() {
        @Override
        public void run() {
            try {
                // All three conditions must hold: a stored link, an online result, and a non-empty
                // address list. If any fails, the task reposts itself 100 ms later, so it keeps
                // polling until they all hold.
                if (lastLinkProperties != null && isConnectedToInternet() &&
                        !lastLinkProperties.getLinkAddresses().isEmpty()) {

                    // The fetch is skipped when CYFMonitor already reports fetching complete, but
                    // polling still stops and the callback is still unregistered.
                    if (appContext != null && !CYFMonitor._isDSCFetchingCompleted()) {
                        CYFMonitor._fetchOrRefreshDSC(false, appContext);
                    }

                    // Drop any pending checks
                    mainHandler.removeCallbacks(this);

                    // Clean up and unregister callback
                    unregisterCallBack();

                } else {
                    // Check again after delay
                    mainHandler.postDelayed(this, 100);
                }
            } catch (Exception e) {
                // Silently handle any exceptions
            }
        }
    };
    static {
        // Each key is a 16-bit half of a CYFIntegrityChecker field XORed with a constant;
        // networkPermission uses a fixed key instead.
        logTag = StringDecoder.decodeA("", CYFIntegrityChecker.networkLogTagKey & 0xFFFF ^ 0x4742);
        networkPermission = StringDecoder.decodeB("", 191);
        connectivityServiceName = StringDecoder.decodeC("", CYFIntegrityChecker.connectivityServiceKey & 0xFFFF ^ 0x3645);
        isConnectedErrorPrefix = StringDecoder.decodeD("", CYFIntegrityChecker.connectionErrorKey >>> 16 & 0xFFFF ^ 0x6909);
        registerErrorPrefix = StringDecoder.decodeA("", CYFIntegrityChecker.registerErrorKey >>> 16 & 0xFFFF ^ 0xa3fd);
        unregisterErrorPrefix = StringDecoder.decodeB("", CYFIntegrityChecker.unregisterErrorKey & 0xFFFF ^ 0x4803);
    }

    /**
     * Returns true whenever the state cannot be checked: no context, permission not granted, no
     * ConnectivityManager, or an exception. Returns false only when there is no active network or
     * it has no capabilities. Otherwise it is true if the active network uses Wi-Fi, cellular,
     * Ethernet or VPN transport, so a Bluetooth-only link gives false.
     */
    public static boolean isConnectedToInternet() {
        if (appContext == null) {
            return true;
        }

        try {
            if (ActivityCompat.checkSelfPermission(appContext, networkPermission)
                    != PackageManager.PERMISSION_GRANTED) {
                return true;
            }

            ConnectivityManager connectivityManager =
                    (ConnectivityManager) appContext.getSystemService(connectivityServiceName);
            if (connectivityManager == null) {
                return true;
            }

            Network network = connectivityManager.getActiveNetwork();
            if (network == null) {
                return false;
            }

            NetworkCapabilities capabilities =
                    connectivityManager.getNetworkCapabilities(network);
            if (capabilities == null) {
                return false;
            }

            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        } catch (Exception e) {
            Log.e(logTag, isConnectedErrorPrefix + e.getMessage());
            return true;
        }
    }

    /**
     * Does nothing once CYFMonitor reports DSC fetching complete. The callback object is built
     * only when none is held, but registerNetworkCallback runs on every call that gets this far.
     * The request only matches networks that offer internet capability.
     */
    public static void registerForNetworkCallbackAndRefreshDSC() {
        if (appContext == null) {
            return;
        }

        try {
            if (!CYFMonitor._isDSCFetchingCompleted()) {

                if (networkCallback == null) {
                    networkCallback = new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(@NonNull Network network) {
                            try {
                                // Removing before reposting restarts the 200 ms delay, so several
                                // quick onAvailable calls leave only one pending check.
                                mainHandler.removeCallbacks(connectivityCheckTask);
                                mainHandler.postDelayed(connectivityCheckTask, 200);
                            } catch (Exception e) {
                                // Silently handle any exceptions
                            }
                        }

                        @Override
                        public void onLost(@NonNull Network network) {
                        }

                        @Override
                        public void onCapabilitiesChanged(@NonNull Network network,
                                                          @NonNull NetworkCapabilities networkCapabilities) {
                        }

                        @Override
                        public void onLinkPropertiesChanged(@NonNull Network network,
                                                            @NonNull LinkProperties linkProperties) {
                            try {
                                // Links without addresses are ignored, so whatever is stored had a
                                // non-empty address list at the time it was stored.
                                if (linkProperties != null && !linkProperties.getLinkAddresses().isEmpty()) {
                                    lastLinkProperties = linkProperties;
                                }
                            } catch (Exception e) {
                                // Silently handle any exceptions
                            }
                        }
                    };
                }

                ConnectivityManager connectivityManager =
                        (ConnectivityManager) appContext.getSystemService(connectivityServiceName);
                // Without a ConnectivityManager nothing is registered, and no check is ever
                // scheduled from here.
                if (connectivityManager != null) {
                    NetworkRequest networkRequest = new NetworkRequest.Builder()
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .build();
                    connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
                }
            }
        } catch (Exception e) {
            Log.e(logTag, registerErrorPrefix + e.getMessage());
        }
    }

    /**
     * Must be called before the other methods, since the stored Application supplies the system
     * service and the permission check.
     */
    public static void setAppContext(Application appContextParam) {
        appContext = appContextParam;
    }
    
    /**
     * Unregisters the network callback and clears it.
     */
    public static void unregisterCallBack() {
        // Skipped when no callback is held, so a second call after a successful unregistration
        // does nothing.
        if (appContext != null && networkCallback != null) {
            try {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) appContext.getSystemService(connectivityServiceName);
                if (connectivityManager != null) {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
            } catch (Exception e) {
                Log.e(logTag, unregisterErrorPrefix + e.getMessage());
            } finally {
                // Always clear the callback reference
                networkCallback = null;
            }
        }
    }

}
