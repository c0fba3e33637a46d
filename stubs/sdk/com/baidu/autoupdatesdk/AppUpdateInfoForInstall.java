/*
 * Stand-in for Baidu's app-update SDK (see BDAutoUpdateSDK): a downloaded update, never made here.
 */
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {

    private String installPath;

    /**
     * installPath is never assigned, so this always returns null, unlike the SDK, which returns
     * the downloaded package's path.
     */
    public String getInstallPath() {
        return installPath;
    }
}
