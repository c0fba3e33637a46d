/*
 * Stand-in for Baidu's app-update SDK (see BDAutoUpdateSDK).
 */
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
    void onCheckComplete();
}
