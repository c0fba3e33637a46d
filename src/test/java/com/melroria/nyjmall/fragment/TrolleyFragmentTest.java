/*
 * Checks the shopping cart in the main screen's cart tab and in the cart screen opened from a
 * product page. Products are added through CartSteps. Each change (plus, minus, delete, selection,
 * select all, coupons and checkout) is checked against the form the server last received, the rows
 * the list shows, and the total and count in the footer.
 */
package com.melroria.nyjmall.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melroria.nyjmall.R;
import com.melroria.nyjmall.activity.CartSteps;
import com.melroria.nyjmall.activity.ConfirmOrderActivity;
import com.melroria.nyjmall.activity.CouponActivity;
import com.melroria.nyjmall.activity.GoodsActivity;
import com.melroria.nyjmall.activity.LoginActivity;
import com.melroria.nyjmall.activity.MainActivity;
import com.melroria.nyjmall.activity.TrolleyActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

/**
 * A tall screen, so the ListView has a row view for every store header and product; getChildAt
 * only reaches rows on screen.
 */
@Config(qualifiers = "w360dp-h1200dp")
public class TrolleyFragmentTest extends CartSteps {

    @Test
    public void cartTabListsProductsByStoreAndChangesThemThroughTheServer() throws Exception {
        login("amy");
        // Products 1 and 2 share the first store and 24 is in the second. The rows are therefore
        // header, product 1, product 2, header, product 24, at indexes 0 to 4.
        addToCart("1", "2", "24");
        MainActivity main = openCartTab();
        ListView cart = (ListView) main.findViewById(R.id.trolley_lv);
        // The cart tab hides the back arrow; the last test checks that the cart screen shows one.
        assertFalse(((View) cart.getParent()).findViewById(R.id.common_back_iv).isShown());
        assertEquals("柔美内衣旗舰店", text(cart.getChildAt(0), R.id.item_trolley_name_tv));
        assertEquals("柔美蕾丝文胸 肤色 80B", text(cart.getChildAt(2), R.id.item_trolley_goods_name));
        assertEquals("暖居家居服专营店", text(cart.getChildAt(3), R.id.item_trolley_name_tv));
        assertEquals("暖居纯棉睡衣套装", text(cart.getChildAt(4), R.id.item_trolley_goods_name));
        // The 427.00 total is 129.00 for product 1 plus 298.00 for the other two. The plus step
        // adds 129.00 to reach 556.00, and the deselect test leaves 298.00.
        assertTotals(main, "￥427.00", "3");

        // all() returns matching views in list order, so index 0 is product 1's control.
        click(all(cart, R.id.item_trolley_plus).get(0));
        assertEquals("2", server.lastForm("/Carts/ChangeProductCount").get("buynum"));
        assertEquals(Arrays.asList("2", "1", "1"), texts(cart, R.id.item_trolley_count));
        assertTotals(main, "￥556.00", "4");
        click(all(cart, R.id.item_trolley_minus).get(0));
        assertEquals(Arrays.asList("1", "1", "1"), texts(cart, R.id.item_trolley_count));
        // Minus at 1 sends nothing, so a plus after it still counts from 1.
        click(all(cart, R.id.item_trolley_minus).get(0));
        click(all(cart, R.id.item_trolley_plus).get(0));
        assertEquals(Arrays.asList("2", "1", "1"), texts(cart, R.id.item_trolley_count));

        // The second product row's delete removes pid 2, and the list then shows only the other
        // two products.
        click(all(cart, R.id.item_trolley_delete).get(1));
        assertEquals("2", server.lastForm("/Carts/DelProduct").get("pid"));
        assertEquals(Arrays.asList("柔美蕾丝文胸 肤色 75B", "暖居纯棉睡衣套装"), texts(cart, R.id.item_trolley_goods_name));

        // The coupon tap must open the coupon screen for the second store, id 2, without showing
        // any toast; the toast count before and after proves it.
        int toasts = ShadowToast.shownToastCount();
        click(all(cart, R.id.item_trolley_coupon_iv).get(1));
        Intent coupons = nextIntent();
        assertEquals(CouponActivity.class.getName(), coupons.getComponent().getClassName());
        assertEquals("2", coupons.getStringExtra(CouponActivity.EXTRA_STOREID));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void selectingSendsTheSelectionAndSelectAllClearsOrRestoresIt() throws Exception {
        login("amy");
        addToCart("1", "2", "24");
        MainActivity main = openCartTab();
        ListView cart = (ListView) main.findViewById(R.id.trolley_lv);
        CheckBox checkAll = (CheckBox) main.findViewById(R.id.trolley_cb_check_all);
        assertTrue(checkAll.isChecked());

        click(all(cart, R.id.item_trolley_check).get(0));
        // The selected field lists chosen products joined by "-" in the form 0_ plus pid.
        // Unchecking product 1 leaves 0_2-0_24.
        assertEquals("0_2-0_24", server.lastForm("/Carts/ChangeProductCount").get("selected"));
        assertFalse(((CheckBox) all(cart, R.id.item_trolley_check).get(0)).isChecked());
        assertFalse(checkAll.isChecked());
        assertTotals(main, "￥298.00", "2");
        click(all(cart, R.id.item_trolley_check).get(0));
        assertEquals("0_1-0_2-0_24", server.lastForm("/Carts/ChangeProductCount").get("selected"));

        // With every box checked again, this tap reloads the cart with an empty selected field,
        // and the totals stay at all three products.
        click(checkAll);
        assertEquals("", server.lastForm("/Carts/GetMyCart").get("selected"));
        assertTotals(main, "￥427.00", "3");

        Map<String, String> lastLoad = server.lastForm("/Carts/GetMyCart");
        click(checkAll);
        // The same form object is still the last one, so this tap sent no request. It clears every
        // box on screen, leaving 0.00 and 0.
        assertSame(lastLoad, server.lastForm("/Carts/GetMyCart"));
        assertTotals(main, "￥0.00", "0");
        for (View box : all(cart, R.id.item_trolley_check)) {
            assertFalse(((CheckBox) box).isChecked());
        }
        // Checkout with nothing selected shows a toast and opens nothing.
        click(main, R.id.trolley_tv_go_pay);
        assertEquals("请选择要结算的商品", toast());
        assertNull(nextIntent());
    }

    @Test
    public void checkingOutOpensLoginLoggedOutAndConfirmOrderWithTheSelectionLoggedIn() throws Exception {
        // Logged out, the added products still appear in the cart, each with a count of 1.
        addToCart("1", "2");
        MainActivity main = openCartTab();
        ListView cart = (ListView) main.findViewById(R.id.trolley_lv);
        assertEquals(Arrays.asList("1", "1"), texts(cart, R.id.item_trolley_count));
        // Unchecking product 1 leaves product 2 selected. Checkout while logged out opens the
        // login screen.
        click(all(cart, R.id.item_trolley_check).get(0));
        click(main, R.id.trolley_tv_go_pay);
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());

        login("amy");
        // After login the same tab's checkout opens confirm order with only 0_2 selected.
        click(main, R.id.trolley_tv_go_pay);
        Intent confirm = nextIntent();
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("0_2", confirm.getStringExtra(ConfirmOrderActivity.EXTRA_SELECT_PRODUCT));
    }

    @Test
    public void productPageCartButtonOpensTheCartWithABackArrow() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        // The first product cell found anywhere on the home page; joining the cart from its goods
        // page must list exactly that product.
        click(all(main.getWindow().getDecorView(), R.id.item1_rl).get(0));
        GoodsActivity goods = openNext(GoodsActivity.class);
        click(goods, R.id.goods_join_tv);
        click(goods, R.id.goods_trolley_tv);
        TrolleyActivity trolley = openNext(TrolleyActivity.class);
        assertEquals(Arrays.asList("柔美蕾丝文胸 肤色 75B"), texts(trolley.findViewById(R.id.trolley_lv),
                R.id.item_trolley_goods_name));
        click(trolley, R.id.common_back_iv);
        // The cart screen's back arrow must finish it.
        assertTrue(trolley.isFinishing());
    }

    private static MainActivity openCartTab() {
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.main_trolley_btn);
        return main;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The footer shows the total after a fixed prefix, and the checkout button shows the selected
     * count in parentheses.
     */
    private static void assertTotals(Activity cart, String amount, String count) {
        assertEquals("合计：" + amount, text(cart.getWindow().getDecorView(), R.id.trolley_tv_real_pay));
        assertEquals("去结算(" + count + ")", text(cart.getWindow().getDecorView(), R.id.trolley_tv_go_pay));
    }
}
