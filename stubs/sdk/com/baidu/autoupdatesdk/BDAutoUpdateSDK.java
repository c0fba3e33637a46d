/*
 * Stand-in for Baidu's app-update SDK, which can't be had here: there is never an update.
 */
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {

    /** Checks for an update: none is available, so the check completes at once. */
    public static void uiUpdateAction(Context context, UICheckUpdateCallback callback) {
        callback.onCheckComplete();
    }

    /** No update package exists, so the download fails. */
    public static void cpUpdateDownload(Context context, AppUpdateInfo info, CPUpdateDownloadCallback callback) {
        callback.onFail(new IllegalStateException("no update available"), "no update available");
    }

    /** Nothing to install. */
    public static void cpUpdateInstall(Context context, String apkPath) {
    }
}
