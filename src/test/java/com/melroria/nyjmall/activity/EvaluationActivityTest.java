/*
 * Checks the review screen reached from the order list. amy orders product 1 to a saved address,
 * the server moves that order to state 140, and the order's review buttons open
 * EvaluationActivity. Committing with no stars only toasts, and no ReviewProduct form reaches the
 * server. With four stars and a message, the form carries the order id, the record id of the
 * order's first product as the order-list API reports it, the star count as the text "4", and the
 * message.
 */
package com.melroria.nyjmall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.melroria.nyjmall.R;
import com.melroria.nyjmall.entity.Order;
import com.melroria.nyjmall.entity.OrderList;
import com.melroria.nyjmall.util.ApiUtils;

import org.junit.Test;

import java.util.Map;

public class EvaluationActivityTest extends CartSteps {

    @Test
    public void sendsTheStarsAndMessageForTheProductOfACompletedOrderAndRefusesZeroStars() throws Exception {
        login("amy");
        addAddress("张三");
        String oid = order("1");
        server.setOrderState(oid, 140);
        // The order is read back through the API beforehand so that its record id can be compared
        // with what the screen sends.
        Order order = ((OrderList) ask(ApiUtils.GetOrderListApi.class, sid(), uid(), 0, "", "", 1, 15)).orders.get(0);
        View list = MyOrdersActivityTest.allOrders();
        tap(list.findViewById(R.id.item_order_bottom_evaluation_tv));
        tap(list.findViewById(R.id.item_order_waitting_evaluation_evaluation_tv));
        EvaluationActivity review = openNext(EvaluationActivity.class);

        click(review, R.id.evaluation_commit_tv);
        assertEquals("请选择评分", toast());
        assertNull(server.lastForm("/UCenter/ReviewProduct"));

        ((RatingBar) review.findViewById(R.id.evaluation_grade_content_rb)).setRating(4);
        ((EditText) review.findViewById(R.id.evaluation_message_et)).setText("很舒服");
        click(review, R.id.evaluation_commit_tv);
        Map<String, String> sent = server.lastForm("/UCenter/ReviewProduct");
        assertEquals(oid, sent.get("orderid"));
        assertEquals(order.products.get(0).recordid, sent.get("recordid"));
        assertEquals("4", sent.get("star"));
        assertEquals("很舒服", sent.get("msg"));
        assertEquals("评价成功", toast());
    }
}
