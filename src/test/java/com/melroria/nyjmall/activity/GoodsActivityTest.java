/*
 * Exercises the product screen of product 1, reached from row 3 of a search for 柔美蕾丝文胸, against
 * the test server. One activity holds the base, detail and review tabs, so tests switch tabs and
 * products and check that each tab follows the current product. Picking attribute values in the
 * popup requests another product id of the same family. Cart effects are read back from the server
 * through cart(). layOut followed by getChildAt is used wherever only rows the list really reuses
 * can show stale content. The coupon and buy-now cases log in midway without reopening the screen.
 */
package com.melroria.nyjmall.activity;

import static com.melroria.nyjmall.activity.GoodsListActivityTest.layOut;
import static com.melroria.nyjmall.activity.GoodsListActivityTest.stopAtEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melroria.nyjmall.AppTest;
import com.melroria.nyjmall.R;
import com.melroria.nyjmall.entity.StoreCartInfo;
import com.melroria.nyjmall.util.ApiUtils;
import com.melroria.nyjmall.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;


public class GoodsActivityTest extends AppTest {

    /** Product 1 (肤色/75B of the SKU family 1-4), opened from the goods list of a search. */
    static GoodsActivity openProduct1() {
        GoodsListActivity list = GoodsListActivityTest.searchFor("柔美蕾丝文胸");
        ListView rows = list.findViewById(R.id.goods_list_content_lv);
        // getView with no convertView builds a fresh row for position 3, so its click listener
        // fires without the result list being laid out.
        click(rows.getAdapter().getView(3, null, rows));
        return openNext(GoodsActivity.class);
    }

    /** Product 1 as openProduct1 opens it, kept by its controller to stop and start it later. */
    private static ActivityController<GoodsActivity> product1() {
        GoodsListActivity list = GoodsListActivityTest.searchFor("柔美蕾丝文胸");
        ListView rows = list.findViewById(R.id.goods_list_content_lv);
        click(rows.getAdapter().getView(3, null, rows));
        // The intent the click started is handed to buildActivity rather than openNext, so the
        // test keeps a controller that can later pause, stop, restart and resume this same
        // activity.
        ActivityController<GoodsActivity> controller = Robolectric.buildActivity(GoodsActivity.class, nextIntent()).setup();
        settle();
        return controller;
    }

    /** The radio button of a value in the attribute popup, as its laid-out list shows it. */
    private static RadioButton value(GoodsActivity activity, int row, int value) {
        ListView rows = activity.findViewById(R.id.goods_base_pop_attr_nslv);
        // The list is laid out first so that getChildAt returns the row actually on screen,
        // possibly a reused one, rather than null.
        layOut(rows);
        ViewGroup values = rows.getChildAt(row).findViewById(R.id.goods_base_pop_content_frg);
        return (RadioButton) values.getChildAt(value);
    }

    /** The review rows a laid-out list shows, each with the text its position's row holds. */
    private static void assertRowsShowTheirOwnReviews(ListView reviews) {
        layOut(reviews);
        for (int i = 0; i < reviews.getChildCount(); i++) {
            // A fresh view for the same position is the reference: a recycled row still holding an
            // earlier review's text would differ from it.
            View own = reviews.getAdapter().getView(reviews.getFirstVisiblePosition() + i, null, reviews);
            assertEquals(((TextView) own.findViewById(R.id.goods_evaluation_lv_description_tv)).getText(),
                    ((TextView) reviews.getChildAt(i).findViewById(R.id.goods_evaluation_lv_description_tv)).getText());
        }
    }

    private static String text(GoodsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What the server's cart holds for this device: "pid×count," each. */
    private static String cart() throws Exception {
        // The cart is asked of the server directly, so the string reflects what was stored rather
        // than what the screen shows. For example, two of product 1 gives "1×2,".
        StoreCartInfo cart = ask(ApiUtils.CartsGetMyCart.class, uid(), sid(), "");
        StringBuilder held = new StringBuilder();
        for (StoreCartInfo.StoreCart store : cart.getStorecarts()) {
            for (StoreCartInfo.Product product : store.products) {
                held.append(product.pid).append('×').append(product.buycount).append(',');
            }
        }
        return held.toString();
    }

    @Test
    public void loadsTheProductAndTheDetailTabGetsItsUrl() {
        GoodsActivity activity = openProduct1();
        assertEquals("1", server.lastForm("/Ware/Product").get("goodsid"));
        assertEquals("柔美蕾丝文胸 肤色 75B", text(activity, R.id.goods_base_name_tv));
        assertEquals("￥129.00", text(activity, R.id.goods_base_money_tv));
        assertEquals("肤色、75B", text(activity, R.id.goods_base_attr_content_tv));
        click(activity, R.id.goods_detail_tv);
        WebView web = activity.findViewById(R.id.page_website_mWbB);
        // The URL ends in the stored sid and pid=1, tying the detail page to the product being
        // shown.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/Ware/ProductDetail?sid=" + SharedPreferencesUtils.getSid() + "&pid=1"));
    }

    @Test
    public void aDownloadNoAppCanOpenLeavesTheDetailTabOpen() {
        GoodsActivity activity = openProduct1();
        click(activity, R.id.goods_detail_tv);
        WebView web = activity.findViewById(R.id.page_website_mWbB);
        // With checkActivities(true), starting an activity that nothing resolves fails. The null
        // nextIntent shows that the PDF download started nothing and that the screen stayed
        // usable.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(web).getDownloadListener().onDownloadStart("http://www.shop.example/manual.pdf", "", "", "application/pdf", 0);
        assertNull(nextIntent());
    }

    @Test
    public void pickingAttributeValuesSwitchesToThatProduct() {
        GoodsActivity activity = openProduct1();
        click(activity, R.id.goods_base_attr_rl);
        ListView rows = activity.findViewById(R.id.goods_base_pop_attr_nslv);
        // Row 0 of the popup is the colour row. Its second button is 黑色, and picking it asks the
        // server for product 3.
        ViewGroup colours = rows.getAdapter().getView(0, null, rows).findViewById(R.id.goods_base_pop_content_frg);
        assertEquals("黑色", ((RadioButton) colours.getChildAt(1)).getText());
        click(colours.getChildAt(1));
        assertEquals("3", server.lastForm("/Ware/Product").get("goodsid"));
        assertEquals("柔美蕾丝文胸 黑色 75B", text(activity, R.id.goods_base_name_tv));
        assertEquals("￥139.00", text(activity, R.id.goods_base_pop_attr_money_tv));
        // Row 1 holds the sizes. Its second value turns product 3 (黑色 75B) into product 4, the 黑色
        // 80B one.
        rows = activity.findViewById(R.id.goods_base_pop_attr_nslv);
        ViewGroup sizes = rows.getAdapter().getView(1, null, rows).findViewById(R.id.goods_base_pop_content_frg);
        click(sizes.getChildAt(1));
        assertEquals("4", server.lastForm("/Ware/Product").get("goodsid"));
        assertEquals("黑色、80B", text(activity, R.id.goods_base_attr_content_tv));
    }

    @Test
    public void tabsKeepTheirReviewsAndThePickedProduct() throws Exception {
        GoodsActivity activity = openProduct1();
        click(activity, R.id.goods_evaluation_tv);
        click(activity, R.id.goods_base_tv);
        click(activity, R.id.goods_base_attr_rl);
        ListView rows = activity.findViewById(R.id.goods_base_pop_attr_nslv);
        ViewGroup colours = rows.getAdapter().getView(0, null, rows).findViewById(R.id.goods_base_pop_content_frg);
        click(colours.getChildAt(1));
        // After a product pick, coming back to reviews must show a fresh first page of 15. The
        // base tab must still name product 3, and that product is what the join adds.
        click(activity, R.id.goods_evaluation_tv);
        assertEquals("1", server.lastForm("/Ware/GetReviewProduct").get("page"));
        assertEquals(15, activity.<ListView>findViewById(R.id.goods_evaluation_content_lv).getAdapter().getCount());
        click(activity, R.id.goods_detail_tv);
        click(activity, R.id.goods_base_tv);
        assertEquals("柔美蕾丝文胸 黑色 75B", text(activity, R.id.goods_base_name_tv));
        click(activity, R.id.goods_join_tv);
        assertEquals("3×1,", cart());
    }

    @Test
    public void quantityKeepsToItsLimitsAndIsAddedToTheCart() throws Exception {
        GoodsActivity activity = openProduct1();
        click(activity, R.id.goods_base_attr_rl);
        View quantity = activity.findViewById(R.id.goods_base_pop_attr_count_aasv);
        EditText count = quantity.findViewById(R.id.vas_content_et);
        // Subtracting at 1 is refused with a toast and leaves 1. The add then makes 2, and typing
        // 0 is refused and restores that 2, so the join sends quantity 2.
        click(quantity.findViewById(R.id.vas_subtract_tv));
        assertEquals("请输入一个大于1的数字", toast());
        assertEquals("1", count.getText().toString());
        click(quantity.findViewById(R.id.vas_add_tv));
        count.setText("0");
        assertEquals("请输入一个大于1的数字", toast());
        assertEquals("2", count.getText().toString());
        click(activity, R.id.goods_join_tv);
        assertEquals("已加入购物车", toast());
        assertEquals("1×2,", cart());

        // Opening product 1 again and joining adds one more. The server merges this with the
        // earlier two into a single line, 1×3.
        activity.finish();
        click(openProduct1(), R.id.goods_join_tv);
        assertEquals("1×3,", cart());
    }

    @Test
    public void quantityWithMoreDigitsThanItCanHoldGoesBack() throws Exception {
        GoodsActivity activity = openProduct1();
        click(activity, R.id.goods_base_attr_rl);
        EditText count = activity.findViewById(R.id.goods_base_pop_attr_count_aasv).findViewById(R.id.vas_content_et);
        // 12345678901 is above Integer.MAX_VALUE (2147483647). The field falls back to 1, and the
        // cart receives 1×1.
        count.setText("12345678901");
        assertEquals("1", count.getText().toString());
        click(activity, R.id.goods_join_tv);
        assertEquals("1×1,", cart());
    }

    @Test
    public void storeCouponsAreClaimedOnceLoggedIn() throws Exception {
        GoodsActivity activity = openProduct1();
        assertEquals("满100减10", text(activity, R.id.goods_base_coupon_content_tv));
        assertEquals("满300减50", text(activity, R.id.goods_base_coupon_content2_tv));
        click(activity, R.id.goods_base_coupon_ll);
        ListView coupons = activity.findViewById(R.id.goods_base_pop_coupon_lv);
        assertEquals(2, coupons.getAdapter().getCount());
        View row = coupons.getAdapter().getView(0, null, coupons);
        // The same row view is clicked throughout, so the label the adapter changes after a claim
        // can be read straight off it.
        coupons.performItemClick(row, 0, 0);
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertNull(server.lastForm("/Coupon/GetCoupon"));

        // The popup stays open across the login. The next tap on the same row sends coupon type 1
        // without the screen being reopened.
        login("amy");
        coupons.performItemClick(row, 0, 0);
        settle();
        assertEquals("1", server.lastForm("/Coupon/GetCoupon").get("coupontypeid"));
        assertEquals("领取成功", toast());
        assertEquals("已领取", ((TextView) row.findViewById(R.id.goods_base_pop_coupon_take_tv)).getText());
        coupons.performItemClick(row, 0, 0);
        settle();
        assertEquals("已领取", toast());
    }

    @Test
    public void buyNowAsksToLogInThenConfirmsTheOrderOfThisProductIfTheCartTakesIt() throws Exception {
        GoodsActivity activity = openProduct1();
        click(activity, R.id.goods_buy_tv);
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());

        login("amy");
        EditText count = activity.findViewById(R.id.goods_base_pop_attr_count_aasv).findViewById(R.id.vas_content_et);
        // The count field is reached directly after login. 51 is refused with 库存不足 and no intent;
        // 1 goes to ConfirmOrderActivity with extraSelectProduct 0_1.
        count.setText("51");
        click(activity, R.id.goods_buy_tv);
        assertEquals("库存不足", toast());
        assertNull(nextIntent());
        count.setText("1");
        click(activity, R.id.goods_buy_tv);
        Intent intent = nextIntent();
        assertEquals(ConfirmOrderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("0_1", intent.getStringExtra("extraSelectProduct"));
    }

    @Test
    public void reviewsTabShowsFiveKindsAndPages() {
        GoodsActivity activity = openProduct1();
        click(activity, R.id.goods_evaluation_tv);
        assertEquals("0", server.lastForm("/Ware/GetReviewProduct").get("type"));
        String[] tabs = {"全部(17)", "好评(13)", "中评(2)", "差评(2)", "有图(3)"};
        int[] ids = {R.id.goods_evaluation_head_all_tv, R.id.goods_evaluation_head_good_tv, R.id.goods_evaluation_head_mid_tv,
                R.id.goods_evaluation_head_bad_tv, R.id.goods_evaluation_head_pic_tv};
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(tabs[i], text(activity, ids[i]));
        }
        ListView reviews = activity.findViewById(R.id.goods_evaluation_content_lv);
        assertEquals(15, reviews.getAdapter().getCount());
        GoodsListActivityTest.scrollToEnd(reviews);
        assertEquals("2", server.lastForm("/Ware/GetReviewProduct").get("page"));
        assertEquals(17, reviews.getAdapter().getCount());
        // These are the first-page sizes by type 0 to 4. The all tab shows 15 of its 17, while
        // each other tab fits its whole count on one page.
        int[] firstPages = {15, 13, 2, 2, 3};
        // The loop walks backwards, so every click changes the type. Each tab must restart at page
        // 1 and replace the 17 rows loaded before.
        for (int i = 4; i >= 0; i--) {
            click(activity, ids[i]);
            assertEquals(String.valueOf(i), server.lastForm("/Ware/GetReviewProduct").get("type"));
            assertEquals("1", server.lastForm("/Ware/GetReviewProduct").get("page"));
            assertEquals(firstPages[i], reviews.getAdapter().getCount());
        }
    }

    @Test
    public void aScannedShopGoesOnlyWithTheScannedProduct() {
        click(open(MainActivity.class, null), R.id.main_scan_btn);
        // The scan result arrives as a broadcast whose query-style string names product 5 and shop
        // user 77. Joining from the screen it opens sends refeeid 77, while product 1 opened
        // afterwards from search sends an empty refeeid.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.app.intent.action.scanCodeReceiver")
                .putExtra("resultString", "type=1&pid=5&shopuid=77&name=柔美文胸"));
        settle();
        click(openNext(GoodsActivity.class), R.id.goods_join_tv);
        assertEquals("77", server.lastForm("/Carts/AddProduct").get("refeeid"));
        click(openProduct1(), R.id.goods_join_tv);
        assertEquals("1", server.lastForm("/Carts/AddProduct").get("pid"));
        assertEquals("", server.lastForm("/Carts/AddProduct").get("refeeid"));
    }

    @Test
    public void coversTurnAgainAfterTheScreenComesBackAndAPickShowsTheNewCovers() {
        ActivityController<GoodsActivity> controller = product1();
        GoodsActivity activity = controller.get();
        ViewPager covers = activity.findViewById(R.id.goods_base_asvp);
        // A full pause-to-resume cycle is followed by five seconds of main-looper time. The cover
        // pager must have moved to page 1, so its automatic turning resumed after the stop.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(1, covers.getCurrentItem());
        View oldCover = covers.getChildAt(0);
        click(activity, R.id.goods_base_attr_rl);
        click(value(activity, 0, 1));
        assertEquals("柔美蕾丝文胸 黑色 75B", text(activity, R.id.goods_base_name_tv));
        // After the pick the pager holds two covers, and the earlier cover view has no parent. The
        // old pages were therefore replaced, not appended to.
        assertEquals(2, covers.getChildCount());
        assertNull(oldCover.getParent());
    }

    @Test
    public void aPickedProductWithoutReviewsHidesTheFormerOnesAndItsPopupShowsItsOwnValues() {
        GoodsActivity activity = openProduct1();
        ListView reviews = activity.findViewById(R.id.goods_base_evaluation_nslv);
        // Product 1 shows three reviews on the base tab. Product 3 has none, so after the pick the
        // list is empty and its section is GONE.
        layOut(reviews);
        assertEquals(3, reviews.getChildCount());
        click(activity, R.id.goods_base_attr_rl);
        click(value(activity, 0, 1));
        layOut(reviews);
        assertEquals(0, reviews.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.goods_base_evaluation_rl).getVisibility());
        // Value 0 of the colour row now reads 黑色 and is checked, so the popup lists the picked
        // product's values with its own colour selected.
        RadioButton first = value(activity, 0, 0);
        assertEquals("黑色", first.getText());
        assertTrue(first.isChecked());
    }

    @Test
    public void couponRowsShowWhatTheReloadSays() throws Exception {
        GoodsActivity activity = openProduct1();
        click(activity, R.id.goods_base_coupon_ll);
        ListView coupons = activity.findViewById(R.id.goods_base_pop_coupon_lv);
        // Laying out both before and after the pick makes the second layout reuse row views. The
        // coupon was taken through the API in between, so the reused first row must show 已领取 from
        // the reload the pick triggers.
        layOut(coupons);
        login("amy");
        ask(ApiUtils.CouponGetCoupon.class, sid(), uid(), "1");
        // Tapping the background closes the coupon popup before the attribute popup is opened.
        click(activity, R.id.goods_base_pop_bg_v);
        click(activity, R.id.goods_base_attr_rl);
        click(value(activity, 0, 1));
        layOut(coupons);
        assertEquals("已领取", ((TextView) coupons.getChildAt(0).findViewById(R.id.goods_base_pop_coupon_take_tv)).getText());
    }

    @Test
    public void reviewRowsShowEachReviewOnceInItsPlace() {
        GoodsActivity activity = openProduct1();
        click(activity, R.id.goods_evaluation_tv);
        ListView reviews = activity.findViewById(R.id.goods_evaluation_content_lv);
        // Two stops at the end come before any settle, the second while page 2 is still pending.
        // The count of 17 shows that no page was appended twice.
        stopAtEnd(reviews);
        stopAtEnd(reviews);
        settle();
        assertEquals(17, reviews.getAdapter().getCount());
        // Selecting position 16 brings the last rows on screen, built partly from recycled views,
        // for the row-by-row check.
        reviews.setSelection(16);
        assertRowsShowTheirOwnReviews(reviews);
        // The good tab is clicked without settling, so its reply is still pending when the middle
        // tab is chosen. The list must end with the middle tab's 2 rows, not the good tab's 13.
        activity.findViewById(R.id.goods_evaluation_head_good_tv).performClick();
        click(activity, R.id.goods_evaluation_head_mid_tv);
        assertEquals(2, reviews.getAdapter().getCount());
    }
}
