/*
 * Exercises the order list that the user tab's entries open, where each entry starts
 * MyOrdersActivity on its own tab. Orders are placed with order and moved between tabs with
 * server.setOrderState. The tests then read the rows, tap row buttons, answer confirmation dialogs
 * through answer, and check either the forms the server received or the intent the app started.
 * allOrders and answer are shared with OrderDetailActivityTest.
 */
package com.melroria.nyjmall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.melroria.nyjmall.R;
import com.melroria.nyjmall.entity.Order;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

/**
 * The tall window lets the list lay out many rows at once, so row counts such as 15 can be
 * checked.
 */
@Config(qualifiers = "w360dp-h1200dp")
public class MyOrdersActivityTest extends CartSteps {

    @Test
    public void eachTabListsItsOrdersAndTheNextPageComesOnScrollingToTheEnd() throws Exception {
        login("amy");
        addAddress("张三");
        // Four orders get other states, so each of the other tabs has one row and the twelve plain
        // orders below are the only ones waiting for payment.
        server.setOrderState(order("19"), 50);
        server.setOrderState(order("20"), 110);
        server.setOrderState(order("21"), 140);
        server.setOrderState(order("22"), 160);
        for (int i = 0; i < 12; i++) {
            order("1");
        }
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.main_user_btn);

        View list = ordersOf(main, R.id.account_waitting_pay);
        assertEquals(Collections.nCopies(12, "等待付款"), rowTexts(list, R.id.item_order_status_content_tv));
        assertEquals(Arrays.asList("确认中"), rowTexts(ordersOf(main, R.id.account_waitting_delivier), R.id.item_order_status_content_tv));
        list = ordersOf(main, R.id.account_waitting_receive);
        assertEquals(Arrays.asList("已发货"), rowTexts(list, R.id.item_order_status_content_tv));
        // A shipped order's row shows its receive button.
        assertEquals(View.VISIBLE, list.findViewById(R.id.item_order_bottom_receive_tv).getVisibility());
        assertEquals(Arrays.asList("棉语平角内裤"), rowTexts(ordersOf(main, R.id.account_waitting_evaluation),
                R.id.item_order_waitting_evaluation_name_tv));
        list = ordersOf(main, R.id.account_pay_back);
        assertEquals(Arrays.asList("退货"), rowTexts(list, R.id.item_order_status_content_tv));
        // The refund row puts the refund amount in its bottom title.
        assertEquals(Arrays.asList("退款金额：￥55.0"), rowTexts(list, R.id.item_order_bottom_title_tv));

        // Sixteen orders exist (four plus twelve), and the all-orders tab first shows fifteen of
        // them.
        ListView all = (ListView) ordersOf(main, R.id.account_my_orders);
        assertEquals(15, rowTexts(all, R.id.item_order_status_content_tv).size());
        // Two drags at the end bring in page 2 and, with it, the sixteenth order; the last request
        // is still for page 2 and no row appears twice.
        scrollToEnd(all, 2);
        assertEquals("2", server.lastForm("/UCenter/GetOrderList").get("page"));
        assertEquals(16, rowTexts(all, R.id.item_order_status_content_tv).size());
    }

    @Test
    public void cancelAndDeleteAskFirstAndThenReloadTheList() throws Exception {
        login("amy");
        addAddress("张三");
        String done = order("1");
        server.setOrderState(done, 140);
        String toPay = order("20");
        View list = allOrders();
        // The list is newest first, since toPay was placed after done.
        assertEquals(Arrays.asList("等待付款", "已完成"), rowTexts(list, R.id.item_order_status_content_tv));

        // The first cancel button found is on toPay's row, as the oid checked below shows.
        tap(list.findViewById(R.id.item_order_bottom_cancel_tv));
        // Declining the dialog sends nothing to the server.
        assertEquals("确定取消该订单吗？", answer(DialogInterface.BUTTON_NEGATIVE));
        assertNull(server.lastForm("/UCenter/CancelOrder"));
        tap(list.findViewById(R.id.item_order_bottom_cancel_tv));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(toPay, server.lastForm("/UCenter/CancelOrder").get("oid"));
        // After the user confirms, the list reloads and shows the cancelled order in the same
        // place.
        assertEquals(Arrays.asList("取消", "已完成"), rowTexts(list, R.id.item_order_status_content_tv));

        // The second delete button found sits on the completed order's row; after deletion the
        // reloaded list keeps only the cancelled order.
        tap(all(list, R.id.item_order_bottom_delete_tv).get(1));
        assertEquals("确定删除该订单吗？", answer(DialogInterface.BUTTON_POSITIVE));
        assertEquals(done, server.lastForm("/UCenter/DeleteOrder").get("oid"));
        assertEquals(Arrays.asList("取消"), rowTexts(list, R.id.item_order_status_content_tv));
    }

    @Test
    public void cancellingTheLastOrderOfATabEmptiesItsList() throws Exception {
        login("amy");
        addAddress("张三");
        order("1");
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.main_user_btn);
        ListView list = (ListView) ordersOf(main, R.id.account_waitting_pay);
        tap(list.findViewById(R.id.item_order_bottom_cancel_tv));
        answer(DialogInterface.BUTTON_POSITIVE);
        // No children remain, because the reloaded, now empty list drops its old rows.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void aScrollStartedOnTheEvaluateButtonOpensNothing() throws Exception {
        login("amy");
        addAddress("张三");
        server.setOrderState(order("1"), 140);
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.main_user_btn);
        View list = ordersOf(main, R.id.account_waitting_evaluation);
        View button = list.findViewById(R.id.item_order_waitting_evaluation_evaluation_tv);
        int[] at = new int[2];
        int[] listAt = new int[2];
        button.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        // Computes the button's top-left corner relative to the list, plus one pixel, so that the
        // touch lands on the button itself.
        float x = at[0] - listAt[0] + 1, y = at[1] - listAt[1] + 1;
        long now = SystemClock.uptimeMillis();
        // Down on the button, a 200-pixel move, then up: the list reads this as a scroll, not a
        // click, so no activity may start.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, y + 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, y + 200, 0));
        settle();
        assertNull(nextIntent());
        // A plain tap on the same button does open the evaluation screen.
        tap(button);
        assertEquals(EvaluationActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void payOpensPayActivityAndAnOrderOpensItsDetail() throws Exception {
        login("amy");
        addAddress("张三");
        String oid = order("1");
        View list = allOrders();
        tap(list.findViewById(R.id.item_order_bottom_pay_tv));
        Intent pay = nextIntent();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(oid, pay.getStringExtra(PayActivity.EXTRA_ORDERS));
        // The pay intent carries the order id and the amount, 139.0 for the order placed with "1".
        assertEquals(139.0, pay.getDoubleExtra(PayActivity.EXTRA_PAY_MONEY, 0), 0.001);

        // Tapping the row body opens the detail screen, with the whole Order passed as a
        // serializable extra.
        tap(list.findViewById(R.id.item_order_rl));
        Intent detail = nextIntent();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(oid, ((Order) detail.getSerializableExtra(OrderDetailActivity.EXTRA_ORDER)).oid);
    }

    /** The list of all orders, opened from the user tab. */
    static View allOrders() {
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.main_user_btn);
        return ordersOf(main, R.id.account_my_orders);
    }

    /** Presses a button of the dialog shown and returns the dialog's question. */
    static String answer(int button) {
        // Takes the newest dialog, so this must be called right after the tap that shows it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String question = shadowOf(dialog).getMessage().toString();
        click(dialog.getButton(button));
        return question;
    }

    /**
     * Clicks a user-tab entry and returns the list view of the order screen that the entry opened.
     */
    private static View ordersOf(MainActivity main, int entry) {
        click(main, entry);
        return openNext(MyOrdersActivity.class).findViewById(R.id.my_orders_content_lv);
    }

    /** Drags the list up at its end the given number of times, before any answer comes back. */
    private static void scrollToEnd(ListView list, int gestures) {
        // Jumps to the last row first, so the drags below happen at the end of the list.
        list.setSelection(list.getCount() - 1);
        settle();
        for (int i = 0; i < gestures; i++) {
            // Each gesture starts 3000 ms after the previous one, so their event times never
            // overlap.
            long now = SystemClock.uptimeMillis() + i * 3000;
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
            for (int y = 350; y > 0; y -= 50) {
                // The moves go from y 350 up to y 50 in steps of 50, timed now+50 to now+350 (400
                // minus y), dragging the finger upward from the down point at 400.
                list.dispatchTouchEvent(MotionEvent.obtain(now, now + 400 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
            }
            // The release comes at now+2000, well after the last move at now+350.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 100, 50, 0));
        }
        settle();
    }
}
