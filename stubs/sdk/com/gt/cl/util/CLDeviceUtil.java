/*
 * Replacement for the device helper of an outside utility library that can't be had here.
 */
package com.gt.cl.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CLDeviceUtil {

    /** Whether the device has a connected network. */
    public static boolean isConnectNetWork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
