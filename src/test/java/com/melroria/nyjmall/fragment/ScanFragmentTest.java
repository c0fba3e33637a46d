/*
 * Sends scanned text into the app through the scanner's broadcast and checks what opens. A product
 * code opens the goods screen, and a later add-to-cart there must send the scanned shop id. A web
 * address opens the web page screen, and an address that cannot be parsed is refused with a toast.
 * An @After hook resets the shop that the goods screen remembers.
 */
package com.melroria.nyjmall.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.melroria.nyjmall.AppTest;
import com.melroria.nyjmall.R;
import com.melroria.nyjmall.activity.GoodsActivity;
import com.melroria.nyjmall.activity.MainActivity;
import com.melroria.nyjmall.activity.WebSiteActivity;
import com.melroria.nyjmall.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ScanFragmentTest extends AppTest {

    @After
    public void forgetShop() {
        // Static: it would go with every later add-to-cart of this JVM.
        GoodsActivity.realStoreId = "";
    }

    @Test
    public void productCodeOpensTheProductAndItsShopGoesWithAddToCart() {
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.main_scan_btn);
        // A product code comes as type=1 with pid, shopuid and name pairs. pid becomes the goodsId
        // extra, and shopuid is later sent as refeeid.
        scan("type=1&pid=5&shopuid=77&name=柔美文胸");
        Intent intent = nextIntent();
        assertEquals(GoodsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("5", intent.getStringExtra("goodsId"));
        // The detail tab loads this page; the session id in it goes only over TLS.
        assertEquals("https://www.store.example/Api/Ware/ProductDetail?sid=" + SharedPreferencesUtils.getSid() + "&pid=5",
                intent.getStringExtra("url"));
        // Opens the goods screen with the intent the scan produced, then adds the product to the
        // cart.
        click(open(GoodsActivity.class, intent), R.id.goods_join_tv);
        assertEquals("5", server.lastForm("/Carts/AddProduct").get("pid"));
        assertEquals("77", server.lastForm("/Carts/AddProduct").get("refeeid"));
    }

    @Test
    public void webAddressOpensTheWebPageAndAMalformedOneIsRefused() {
        open(MainActivity.class, null);
        scan("http://www.shop.example/a.html?b=1");
        Intent intent = nextIntent();
        assertEquals(WebSiteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://www.shop.example/a.html?b=1", intent.getStringExtra("url"));

        // A space inside the host makes the address invalid. The toast repeats the scanned text,
        // and no screen opens.
        scan("www.shop example");
        assertEquals("地址有误：www.shop example", toast());
        assertNull(nextIntent());
    }

    /** What the scanner module, outside the app, sends with the text it read. */
    static void scan(String result) {
        // Uses the action and extra name the receiver listens for; settle lets the receiver run,
        // along with any activity it starts, before the checks.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.app.intent.action.scanCodeReceiver").putExtra("resultString", result));
        settle();
    }
}
