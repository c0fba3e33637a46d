/*
 * Checks the three states of the coupon list. Two coupons are fetched for the user and the first
 * is spent on an order. The screen, opened from the user tab, must show the other coupon by
 * default, the spent one under the used tab and nothing under the expired tab, and each tab must
 * send its own state value.
 */
package com.melroria.nyjmall.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.melroria.nyjmall.R;
import com.melroria.nyjmall.entity.CouponInfo;
import com.melroria.nyjmall.util.ApiUtils;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class MyCouponActivityTest extends CartSteps {

    @Test
    public void eachStateListsItsCoupons() throws Exception {
        login("amy");
        addAddress("张三");
        CouponInfo used = ask(ApiUtils.CouponGetCoupon.class, sid(), uid(), "1");
        CouponInfo unused = ask(ApiUtils.CouponGetCoupon.class, sid(), uid(), "3");
        addToCart("1");
        // Spending the first coupon on this order takes it out of the default list.
        ask(ApiUtils.OrderSubmitOrderApi.class, sid(), uid(), "0_1", "", "", used.getCouponlist().get(0).couponid, 0, "", "");
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.main_user_btn);
        click(main, R.id.account_my_coupon);
        MyCouponActivity coupons = openNext(MyCouponActivity.class);
        View list = coupons.findViewById(R.id.my_coupon_lv);
        // Only the unspent coupon is listed, with its own number and end date.
        assertEquals(Arrays.asList("￥20"), rowTexts(list, R.id.item_coupon_dtv_cash));
        assertEquals(Arrays.asList("券号：" + unused.getCouponlist().get(0).couponsn), rowTexts(list, R.id.item_coupon_tv_coupon_id));
        assertEquals(Arrays.asList("2030-12-31到期"), rowTexts(list, R.id.item_coupon_tv_end_time));

        click(coupons, R.id.coupon_tv_had_used);
        assertEquals("2", server.lastForm("/Coupon/GetCouponList").get("state"));
        // The used tab now lists the spent coupon, whose amount differs from the unspent one.
        assertEquals(Arrays.asList("￥10"), rowTexts(list, R.id.item_coupon_dtv_cash));
        click(coupons, R.id.coupon_tv_out_date);
        assertEquals("3", server.lastForm("/Coupon/GetCouponList").get("state"));
        assertEquals(Collections.emptyList(), rowTexts(list, R.id.item_coupon_dtv_cash));
    }
}
