/*
 * Checks the order detail screen reached by tapping the first row of the all-orders list: its
 * header, address, product rows, money lines and which action buttons show. It then checks that
 * cancel and delete each ask first, send the order id and confirm with a toast. It relies on
 * helpers from MyOrdersActivityTest and ConfirmOrderActivityTest.
 */
package com.melroria.nyjmall.activity;

import static com.melroria.nyjmall.activity.ConfirmOrderActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.melroria.nyjmall.R;
import com.melroria.nyjmall.entity.Order;
import com.melroria.nyjmall.entity.OrderList;
import com.melroria.nyjmall.util.ApiUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@Config(qualifiers = "w360dp-h1200dp")
public class OrderDetailActivityTest extends CartSteps {

    @Test
    public void showsTheOrderOpenedInTheList() throws Exception {
        login("amy");
        addAddress("张三");
        // Places one order holding two products; the list call below fetches it so its number and
        // time can be compared with the screen.
        order("1", "19");
        Order order = ((OrderList) ask(ApiUtils.GetOrderListApi.class, sid(), uid(), 0, "", "", 1, 15)).orders.get(0);
        Activity detail = openDetail();
        assertEquals("订单编号：" + order.osn, text(detail, R.id.order_detail_order_num));
        assertEquals("下单时间：" + order.addtime, text(detail, R.id.order_detail_time_book_tv));
        assertEquals("张三", text(detail, R.id.order_detail_receiver_name));
        assertEquals("广东省 广州市 天河区 张三路1号", text(detail, R.id.order_detail_receiver_address));
        View products = detail.findViewById(R.id.order_detail_product_nslv);
        assertEquals(Arrays.asList("柔美蕾丝文胸 肤色 75B", "柔美蕾丝三角内裤"), texts(products, R.id.item_order_detail_product_name_tv));
        assertEquals(Arrays.asList("￥129.00", "￥39.00"), texts(products, R.id.item_order_detail_product_price_tv));
        assertEquals("在线支付", text(detail, R.id.order_detail_pay_content_tv));
        // 129.00 + 39.00 = 168.00, and with the 10.00 freight the paid total is 178.0, shown with
        // one decimal.
        assertEquals("￥168.00", text(detail, R.id.order_detail_product_total_money_content_tv));
        assertEquals("+￥10.00", text(detail, R.id.order_detail_freight_content_tv));
        assertEquals("￥178.0", text(detail, R.id.order_detail_real_pay_content_tv));
        // A new order shows the cancel button but not the delete button.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.order_detail_cancel_tv).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.order_detail_delete_tv).getVisibility());
        // Row 1 is the second product, the one placed with "19".
        ConfirmOrderActivityTest.assertRowOpensTheDetailOverHttps((ListView) products, 1, "19");
    }

    @Test
    public void cancelAndDeleteAskFirst() throws Exception {
        login("amy");
        addAddress("张三");
        String toPay = order("1");
        Activity detail = openDetail();
        // Cancelling is done from the detail screen of the only order.
        click(detail, R.id.order_detail_cancel_tv);
        assertEquals("确定取消该订单吗？", MyOrdersActivityTest.answer(DialogInterface.BUTTON_POSITIVE));
        assertEquals(toPay, server.lastForm("/UCenter/CancelOrder").get("oid"));
        assertEquals("订单已取消", toast());

        // Placed after the cancelled order, this one becomes the first row that openDetail taps,
        // as the delete oid below confirms.
        String done = order("20");
        server.setOrderState(done, 140);
        detail = openDetail();
        click(detail, R.id.order_detail_delete_tv);
        assertEquals("确定删除该订单吗？", MyOrdersActivityTest.answer(DialogInterface.BUTTON_POSITIVE));
        assertEquals(done, server.lastForm("/UCenter/DeleteOrder").get("oid"));
        assertEquals("订单已删除", toast());
    }

    /**
     * Taps the first row's body in a fresh all-orders list and returns the detail screen it
     * opened.
     */
    private static Activity openDetail() {
        tap(MyOrdersActivityTest.allOrders().findViewById(R.id.item_order_rl));
        return openNext(OrderDetailActivity.class);
    }
}
