/*
 * Follows checkout into the pay screen and checks the amount and the two pay methods, with the
 * first one preselected. It then pays with the second method. The test checks that the pay form
 * carries that method and the same order ids the screen was given, and that the order list queried
 * afterwards still starts with that order.
 */
package com.melroria.nyjmall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melroria.nyjmall.R;
import com.melroria.nyjmall.entity.OrderList;
import com.melroria.nyjmall.util.ApiUtils;

import org.junit.Test;

import java.util.Map;

public class PayActivityTest extends CartSteps {

    @Test
    public void listsThePayMethodsAndPaysTheOrdersWithTheChosenOneWhichStayUnpaid() throws Exception {
        login("amy");
        addAddress("张三");
        addToCart("1");
        click(ConfirmOrderActivityTest.checkOut().get(), R.id.confirm_order_commit_tv);
        PayActivity pay = openNext(PayActivity.class);
        assertEquals("应付金额：￥139.00", ConfirmOrderActivityTest.text(pay, R.id.pay_money_tv));
        RadioGroup methods = (RadioGroup) pay.findViewById(R.id.pay_method_rg);
        assertEquals(2, methods.getChildCount());
        // The two buttons are read by position: child 0 must be the online method and child 1 the
        // other.
        RadioButton online = (RadioButton) methods.getChildAt(0), cod = (RadioButton) methods.getChildAt(1);
        assertEquals("在线支付", online.getText().toString());
        assertEquals("货到付款", cod.getText().toString());
        assertTrue(online.isChecked());

        click(cod);
        click(pay, R.id.pay_commit_tv);
        Map<String, String> paid = server.lastForm("/Order/pay");
        assertEquals("cod", paid.get("payname"));
        // The oids sent are exactly the order string that the screen received in its intent.
        assertEquals(pay.getIntent().getStringExtra(PayActivity.EXTRA_ORDERS), paid.get("oids"));
        assertEquals("请在支付服务中完成付款", toast());
        // The order list fetched with 30 as its state argument still has the paid order first.
        OrderList unpaid = ask(ApiUtils.GetOrderListApi.class, sid(), uid(), 30, "", "", 1, 15);
        assertEquals(paid.get("oids"), unpaid.orders.get(0).oid);
    }
}
