/*
 * Walks the store-coupon screen opened from the coupon icon of product 1's cart row. In the
 * logged-in case amy first takes coupon type 1 through the API, so the list shows the first of the
 * store's two coupons as taken and the second as claimable. Tapping the taken row only toasts and
 * sends nothing; tapping the other posts coupontypeid 2, toasts success and finishes the screen.
 * Logged out, both rows read claimable and a tap starts LoginActivity instead. storeCoupons builds
 * the path to the list, and choose taps a row and lets the queued work run.
 */
package com.melroria.nyjmall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.melroria.nyjmall.R;
import com.melroria.nyjmall.util.ApiUtils;

import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

public class CouponActivityTest extends CartSteps {

    @Test
    public void listsTheStoreCouponsTakenApartAndClaimsAnUntakenOne() throws Exception {
        login("amy");
        ask(ApiUtils.CouponGetCoupon.class, sid(), uid(), "1");
        ListView list = storeCoupons();
        assertEquals(Arrays.asList("柔美内衣店满100减10", "柔美内衣店满300减50"), texts(list, R.id.goods_base_pop_coupon_description_tv));
        assertEquals(Arrays.asList("已领取", "立即领取"), texts(list, R.id.goods_base_pop_coupon_take_tv));

        // The map captured here is the server's record of the API claim, so assertSame after the
        // first tap proves that no newer GetCoupon form arrived.
        Map<String, String> claimed = server.lastForm("/Coupon/GetCoupon");
        choose(list, 0);
        assertEquals("已领取", toast());
        assertSame(claimed, server.lastForm("/Coupon/GetCoupon"));
        choose(list, 1);
        assertEquals("2", server.lastForm("/Coupon/GetCoupon").get("coupontypeid"));
        assertEquals("领取成功", toast());
        assertTrue(((CouponActivity) list.getContext()).isFinishing());
    }

    @Test
    public void claimingLoggedOutOpensLogin() throws Exception {
        ListView list = storeCoupons();
        assertEquals(Arrays.asList("立即领取", "立即领取"), texts(list, R.id.goods_base_pop_coupon_take_tv));
        choose(list, 1);
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    /** The coupons of the store of product 1, opened from its row in the cart. */
    private static ListView storeCoupons() throws Exception {
        addToCart("1");
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.main_trolley_btn);
        click(main.findViewById(R.id.item_trolley_coupon_iv));
        return (ListView) openNext(CouponActivity.class).findViewById(R.id.coupon_lv);
    }

    private static void choose(ListView list, int position) {
        // The row view comes from getChildAt, so the screen must already be laid out by the time
        // the list is returned.
        list.performItemClick(list.getChildAt(position), position, 0);
        settle();
    }
}
