/*
 * Opens the discount page and the rights page from the user tab and checks each one by its title
 * text.
 */
package com.melroria.nyjmall.activity;

import static com.melroria.nyjmall.activity.ConfirmOrderActivityTest.text;
import static org.junit.Assert.assertEquals;

import com.melroria.nyjmall.R;

import org.junit.Test;

/** My discounts, and my rights beside it: pages the user tab opens. */
public class MyDiscountActivityTest extends CartSteps {

    @Test
    public void myDiscountsAndMyRightsOpenFromTheUserTab() throws Exception {
        login("amy");
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.main_user_btn);
        click(main, R.id.account_my_discount);
        assertEquals("我的优惠", text(openNext(MyDiscountActivity.class), R.id.common_title_tv));
        // The main activity is clicked again while the discount page is open, and the page started
        // by that click is then read.
        click(main, R.id.account_my_rights);
        assertEquals("我的权益", text(openNext(MyRightsActivity.class), R.id.common_title_tv));
    }
}
