/*
 * Stand-in for Baidu's app-update SDK (see BDAutoUpdateSDK): an available update, never made here.
 */
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
}
