/*
 * Opens the web page screen, either from the home page's third banner or from a hand-built intent.
 * It checks the address its WebView loads, the title, the offline page and its refresh button, and
 * that a download from the page starts no activity. Connectivity is switched through Robolectric's
 * connectivity shadow, and the online network info is kept so a later refresh can go online again.
 */
package com.melroria.nyjmall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.melroria.nyjmall.AppTest;
import com.melroria.nyjmall.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

public class WebSiteActivityTest extends AppTest {

    /**
     * The address the banner page must load, both on opening and again on refresh once the network
     * is back.
     */
    private static final String URL = "http://www.shop.example/activity/member.html";

    @Test
    public void loadsTheUrlItWasOpenedWith() {
        WebSiteActivity page = openFromHome();
        assertEquals(URL, shadowOf(page.<WebView>findViewById(R.id.page_website_mWbB)).getLastLoadedUrl());
        assertEquals("会员日", title(page, R.id.layout_title));
        assertEquals(View.GONE, page.findViewById(R.id.lay_page_exception).getVisibility());
        // With activity checking on, starting an intent that no activity resolves throws instead
        // of being recorded. The PDF download below must end with no intent queued.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(page.<WebView>findViewById(R.id.page_website_mWbB)).getDownloadListener()
                .onDownloadStart("http://www.shop.example/manual.pdf", "", "", "application/pdf", 0);
        assertNull(nextIntent());
    }

    @Test
    public void offlineShowsTheOfflinePageAndRefreshLoadsOnceOnline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept before it is cleared, so it can be restored for the refresh below.
        NetworkInfo online = manager.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(manager);
        network.setActiveNetworkInfo(null);
        WebSiteActivity page = openFromHome();
        WebView webView = page.findViewById(R.id.page_website_mWbB);
        View offline = page.findViewById(R.id.lay_page_exception);
        // Opening offline shows the toast and the offline layout, puts the title in lay_title
        // instead of layout_title, and loads nothing.
        assertEquals("亲，网络断了哦，请检查网络设置", toast());
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals("微官网", title(page, R.id.lay_title));
        assertNull(shadowOf(webView).getLastLoadedUrl());

        // Refresh while still offline keeps the offline page and still loads nothing.
        click(page, R.id.bt_reflush);
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertNull(shadowOf(webView).getLastLoadedUrl());

        network.setActiveNetworkInfo(online);
        click(page, R.id.bt_reflush);
        assertEquals(View.GONE, offline.getVisibility());
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aUrlWithoutSchemeKeepsHttpWhenTheUserIsAdded() {
        // The address has no scheme and ends with an empty fromuser value. The FROM_USER value "7"
        // must be appended right after it, and http must be put in front.
        WebSiteActivity page = open(WebSiteActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebSiteActivity.class)
                .putExtra(WebSiteActivity.URL, "www.shop.example/activity/member.html?fromuser=")
                .putExtra(WebSiteActivity.FROM_USER, "7"));
        assertEquals("http://www.shop.example/activity/member.html?fromuser=7",
                shadowOf(page.<WebView>findViewById(R.id.page_website_mWbB)).getLastLoadedUrl());
    }

    /** The web page of the home page's last banner. */
    private static WebSiteActivity openFromHome() {
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.home_adver_3_iv);
        return openNext(WebSiteActivity.class);
    }

    private static String title(WebSiteActivity page, int titleView) {
        // Both title containers include the same title view, so its common_title_tv is looked up
        // inside the container given.
        return ((TextView) page.findViewById(titleView).findViewById(R.id.common_title_tv)).getText().toString();
    }
}
