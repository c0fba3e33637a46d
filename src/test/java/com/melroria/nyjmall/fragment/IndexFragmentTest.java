/*
 * Checks the home tab of the main screen against the server's home page. It checks the titles and
 * the first theme-street item with its price, then taps every advert, brand cell, street item and
 * street list and checks the activity and string extras of the intent each one starts. Two other
 * tests check that a tap before the page loads starts nothing, and that the advert carousel turns
 * again after the screen is stopped and restarted. The page helper turns a ViewPager and finds the
 * page on show by matching a child's left edge to the pager's scroll offset.
 */
package com.melroria.nyjmall.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melroria.nyjmall.AppTest;
import com.melroria.nyjmall.R;
import com.melroria.nyjmall.activity.GoodsActivity;
import com.melroria.nyjmall.activity.GoodsListActivity;
import com.melroria.nyjmall.activity.MainActivity;
import com.melroria.nyjmall.activity.WebSiteActivity;
import com.melroria.nyjmall.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class IndexFragmentTest extends AppTest {

    @Test
    public void homeShowsTheServersPageAndEachItemOpensWhatItNames() {
        MainActivity main = open(MainActivity.class, null);
        assertEquals(SharedPreferencesUtils.getSid(), server.lastForm("/Home/Index").get("sid"));
        assertEquals("热门单品", text(main, R.id.home_brand_title_tv));
        assertEquals("内裤", text(main, R.id.home_themestreet2_title_tv));
        View street2 = main.<ListView>findViewById(R.id.home_themestreet2_lv).getChildAt(0);
        assertEquals("棉语纯棉三角内裤", ((TextView) street2.findViewById(R.id.item2_title_tv)).getText().toString());
        assertEquals("￥29.00", ((TextView) street2.findViewById(R.id.item2_money_tv)).getText().toString());

        // Adverts: the top carousel and the three banners.
        ViewPager adverts = main.findViewById(R.id.home_asvp1_asvp);
        // Three advert pages: page 0 opens a product, and page 2 opens a web page with its own
        // title.
        assertEquals(3, adverts.getAdapter().getCount());
        assertOpens(page(adverts, 0, R.id.item_adver_iv), GoodsActivity.class, "goodsId", "1");
        assertOpens(page(adverts, 2, R.id.item_adver_iv), WebSiteActivity.class,
                "url", "http://www.shop.example/activity/winter.html", "title", "冬季家居节");
        assertOpens(main.findViewById(R.id.home_adver_1_iv), GoodsActivity.class, "goodsId", "24");
        assertOpens(main.findViewById(R.id.home_adver_2_iv), GoodsListActivity.class,
                "extraKeyword", "睡衣", "extraBrandId", "3");
        // Brand carousel: three cells a page.
        ViewPager brands = main.findViewById(R.id.home_asvp2_asvp);
        assertOpens(page(brands, 0, R.id.item2_iv), GoodsActivity.class, "goodsId", "13");
        assertOpens(page(brands, 0, R.id.item3_iv), GoodsListActivity.class,
                "extraKeyword", "文胸", "extraBrandId", "1");
        // Page 1 of the brand carousel, third cell, opens a web page.
        assertOpens(page(brands, 1, R.id.item3_iv), WebSiteActivity.class,
                "url", "http://www.shop.example/activity/new.html", "title", "新品上市");
        // Theme street ware, and the streets' lists: each searches with its street's name.
        assertOpens(street2.findViewById(R.id.item2_rl), GoodsActivity.class, "goodsId", "20",
                "url", "https://www.shop.example/Api/Ware/ProductDetail?sid=" + SharedPreferencesUtils.getSid() + "&pid=20");
        assertOpens(main.findViewById(R.id.home_themestreet2_rl), GoodsListActivity.class, "extraKeyword", "内裤");
        assertOpens(main.findViewById(R.id.home_themestreet3_rl), GoodsListActivity.class, "extraKeyword", "睡衣");
    }

    @Test
    public void anAdvertTappedBeforeTheHomePageLoadedOpensNothing() {
        synchronized (server) { // the server answers once this block ends
            // The screen is built and tapped inside the block, so the click lands before the home
            // page answer arrives.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.home_adver_1_iv).performClick();
        }
        assertEquals(null, nextIntent());
        // Lets the held-back answer be handled within this test.
        settle();
    }

    @Test
    public void carouselsTurnAgainAfterTheScreenComesBack() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        ViewPager adverts = controller.get().findViewById(R.id.home_asvp1_asvp);
        // A full stop and restart cycle; the carousel must start turning again after resume.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // After 5000 ms of main-looper time the carousel must have moved from page 0 to page 1; a
        // carousel left stopped would still show 0.
        assertEquals(1, adverts.getCurrentItem());
    }

    private static String text(MainActivity main, int id) {
        return main.<TextView>findViewById(id).getText().toString();
    }

    /** The view with this id on the page the pager shows after turning to it. */
    private static View page(ViewPager pager, int page, int id) {
        // No smooth scroll, so scrollX reaches the page at once; settle then lets the pager lay
        // out its pages.
        pager.setCurrentItem(page, false);
        settle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Child index need not match page index, so the page on show is the child whose left
            // edge equals the scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i).findViewById(id);
            }
        }
        throw new AssertionError("no page " + page);
    }

    /** Taps the view and checks the screen it opens, with the extras as name, value pairs. */
    private static void assertOpens(View view, Class<?> screen, String... extras) {
        click(view);
        Intent intent = nextIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i], extras[i + 1], intent.getStringExtra(extras[i]));
        }
        // A second intent, or none at all before this, would mean the tap did not start exactly
        // one activity.
        assertEquals(null, nextIntent());
    }
}
