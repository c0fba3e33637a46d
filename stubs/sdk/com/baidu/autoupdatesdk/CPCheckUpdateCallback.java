/*
 * Stand-in for Baidu's app-update SDK (see BDAutoUpdateSDK).
 */
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {
    void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
