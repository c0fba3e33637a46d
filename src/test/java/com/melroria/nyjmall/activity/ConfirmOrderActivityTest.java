/*
 * Tests of the order confirmation screen reached from the cart. They cover its address, products
 * and amounts, changing the receiver through the address list, and applying a coupon and credits
 * before submitting to the pay screen. They also check that a product row opens its product page
 * and that the confirmed order survives a trip through a Parcel. checkOut keeps the screen's
 * controller so tests can pause and resume it.
 */
package com.melroria.nyjmall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melroria.nyjmall.R;
import com.melroria.nyjmall.entity.ConfirmOrderInfo;
import com.melroria.nyjmall.entity.CouponInfo;
import com.melroria.nyjmall.entity.OrderList;
import com.melroria.nyjmall.util.ApiUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Tall enough for every product row to be laid out as a child of the list, which two tests count
 * or click.
 */
@Config(qualifiers = "w360dp-h1200dp")
public class ConfirmOrderActivityTest extends CartSteps {

    @Test
    public void showsTheAddressProductsAndAmountsOfTheSelection() throws Exception {
        login("amy");
        addAddress("张三");
        addToCart("1", "24");
        Activity confirm = checkOut().get();
        assertEquals("张三", text(confirm, R.id.confirm_order_receiver_name_tv));
        assertEquals("13900000000", text(confirm, R.id.confirm_order_receiver_phone_tv));
        assertEquals("广东省 广州市 天河区 张三路1号", text(confirm, R.id.confirm_order_receiver_address_tv));
        View products = confirm.findViewById(R.id.confirm_order_product_lv);
        assertEquals(Arrays.asList("柔美蕾丝文胸 肤色 75B", "暖居纯棉睡衣套装"), texts(products, R.id.item_confirm_order_name_tv));
        assertEquals(Arrays.asList("129.00", "169.00"), texts(products, R.id.item_confirm_order_money_tv));
        // 129.00 plus 169.00 gives the 298.00 subtotal. Adding the 18.00 freight, with no credits
        // used yet, makes 316.00 due.
        assertEquals("￥298.00", text(confirm, R.id.confirm_order_products_money_tv));
        assertEquals("+￥18.00", text(confirm, R.id.confirm_order_freight_tv));
        assertEquals("共500积分，本单最多可用500积分，抵￥5.00", text(confirm, R.id.confirm_order_score_content_tv));
        assertEquals("实付款：￥316.00", text(confirm, R.id.confirm_order_real_pay_tv));
        // No coupon has been taken, so the coupon row only shows a toast.
        click(confirm, R.id.confirm_order_coupon_rl);
        assertEquals("暂无可用优惠券", toast());
    }

    @Test
    public void pickingAnAddressInTheAddressListChangesTheReceiver() throws Exception {
        login("amy");
        addAddress("张三");
        addAddress("李四");
        addToCart("1");
        ActivityController<ConfirmOrderActivity> confirm = checkOut();
        click(confirm.get(), R.id.confirm_order_receiver_rl);
        final AccountAddressActivity addresses = openNext(AccountAddressActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until both rows have been built before picking the second.
                return all(addresses.getWindow().getDecorView(), R.id.recipient_info_lay).size() == 2;
            }
        });
        settle();
        View second = all(addresses.getWindow().getDecorView(), R.id.recipient_info_lay).get(1);
        assertEquals("李四", ((TextView) second.findViewById(R.id.recipient_name_tv)).getText().toString());
        click(second);
        assertTrue(addresses.isFinishing());

        // Resuming loads the confirmation again with the picked address, which the next
        // ConfirmOrder request carries.
        confirm.pause().resume();
        settle();
        assertEquals("李四", text(confirm.get(), R.id.confirm_order_receiver_name_tv));
        assertEquals("3", server.lastForm("/Order/ConfirmOrder").get("shipaddrid"));
        // Only one product is in the cart, so there is one row.
        assertEquals(1, ((ListView) confirm.get().findViewById(R.id.confirm_order_product_lv)).getChildCount());
    }

    @Test
    public void couponAndCreditsLowerTheTotalAndSubmittingOpensPayWithTheOrders() throws Exception {
        login("amy");
        addAddress("张三");
        addToCart("1", "24");
        CouponInfo taken = ask(ApiUtils.CouponGetCoupon.class, sid(), uid(), "1");
        ActivityController<ConfirmOrderActivity> controller = checkOut();
        Activity confirm = controller.get();
        // The coupon was taken before checkout, so the summary counts it as usable.
        assertEquals("1张可用", text(confirm, R.id.confirm_order_coupon_count_tv));

        click(confirm, R.id.confirm_order_coupon_rl);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        View list = dialog.findViewById(R.id.dialog_confirm_order_coupon_lv);
        assertEquals(Arrays.asList("柔美内衣店满100减10"), texts(list, R.id.item_coc_name_tv));
        // Checking the coupon's radio button and then confirming applies it.
        click(all(list, R.id.item_coc_rb).get(0));
        click(dialog.findViewById(R.id.dialog_confirm_order_commit_tv));
        assertEquals("-￥10.00", text(confirm, R.id.confirm_order_coupon_money_tv));
        // 316.00 minus the 10.00 coupon gives 306.00.
        assertEquals("实付款：￥306.00", text(confirm, R.id.confirm_order_real_pay_tv));

        click(confirm, R.id.confirm_order_score_use_cb);
        assertEquals("-￥5.00", text(confirm, R.id.confirm_order_score_money_tv));
        // The 500 credits take off 5.00 more: 306.00 minus 5.00 gives 301.00.
        assertEquals("实付款：￥301.00", text(confirm, R.id.confirm_order_real_pay_tv));
        // Back on the screen, the summary is loaded again and the total still takes both off.
        controller.pause().resume();
        settle();
        assertEquals("实付款：￥301.00", text(confirm, R.id.confirm_order_real_pay_tv));

        click(confirm, R.id.confirm_order_commit_tv);
        // The submitted form must carry the coupon's id and all 500 credits.
        Map<String, String> submitted = server.lastForm("/Order/SubmitOrder");
        assertEquals(taken.getCouponlist().get(0).couponid, submitted.get("couponselected"));
        assertEquals("500", submitted.get("paycreditcount"));
        Intent pay = nextIntent();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        OrderList orders = ask(ApiUtils.GetOrderListApi.class, sid(), uid(), 30, "", "", 1, 15);
        // The pay extra lists the order at index 1 of the order list first, joined to index 0 by a
        // comma.
        assertEquals(orders.orders.get(1).oid + "," + orders.orders.get(0).oid, pay.getStringExtra(PayActivity.EXTRA_ORDERS));
        // The amount handed to pay matches the 301.00 shown.
        assertEquals(301.0, pay.getDoubleExtra(PayActivity.EXTRA_PAY_MONEY, 0), 0.001);
    }

    @Test
    public void productRowOpensTheProductWhoseDetailGoesOverHttps() throws Exception {
        login("amy");
        addAddress("张三");
        addToCart("1");
        assertRowOpensTheDetailOverHttps(checkOut().get().<ListView>findViewById(R.id.confirm_order_product_lv), 0, "1");
    }

    /** Taps the product row, opens its product page and checks the detail tab loads its product over https. */
    static void assertRowOpensTheDetailOverHttps(ListView rows, int position, String pid) {
        // performItemClick calls the item listener without a touch. getChildAt needs the row to be
        // laid out.
        rows.performItemClick(rows.getChildAt(position), position, position);
        GoodsActivity goods = openNext(GoodsActivity.class);
        click(goods, R.id.goods_detail_tv);
        // The shadow records the last URL that was asked for, without loading it.
        String url = shadowOf(goods.<WebView>findViewById(R.id.page_website_mWbB)).getLastLoadedUrl();
        // The url itself is the failure message.
        assertTrue(url, url.startsWith("https://") && url.endsWith("&pid=" + pid));
    }

    @Test
    public void theConfirmedOrderTravelsAsAnIntentExtra() throws Exception {
        login("amy");
        addAddress("张三");
        addToCart("1");
        ask(ApiUtils.CouponGetCoupon.class, sid(), uid(), "1");
        ConfirmOrderInfo info = ask(ApiUtils.OrderConfirmOrderApi.class, sid(), uid(), "0_1", "", "");
        // Writing the intent into a Parcel and reading it back forces its extras to be serialized.
        Parcel parcel = Parcel.obtain();
        new Intent().putExtra("order", info).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent back = Intent.CREATOR.createFromParcel(parcel);
        // Lets the extras find the entity classes when they are unpacked.
        back.setExtrasClassLoader(ConfirmOrderInfo.class.getClassLoader());
        ConfirmOrderInfo copy = (ConfirmOrderInfo) back.getSerializableExtra("order");
        assertEquals("张三", copy.defaultfullshipaddressinfo.consignee);
        assertEquals("柔美蕾丝文胸 肤色 75B", copy.storeorderlist.get(0).products.get(0).name);
        assertEquals(info.couponlist.get(0).couponid, copy.couponlist.get(0).couponid);
    }

    /** Opens the cart tab and checks out everything in it. */
    static ActivityController<ConfirmOrderActivity> checkOut() {
        // A fresh main screen. The cart tab then checks out everything in the cart.
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.main_trolley_btn);
        click(main, R.id.trolley_tv_go_pay);
        Intent intent = nextIntent();
        assertEquals(ConfirmOrderActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is returned so callers can pause and resume the screen.
        ActivityController<ConfirmOrderActivity> controller = Robolectric.buildActivity(ConfirmOrderActivity.class,
                intent).setup();
        settle();
        return controller;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
