/*
 * Opens the category tab of the main screen and checks it against the server's category page. The
 * request must carry the stored session id, the section titles and the first hot item must be
 * shown, and the hot image must be requested with a size prefix. Brand, trend and hot items are
 * then tapped; assertSearches checks the actionparam handed to the goods list screen and each name
 * and value in the search form it sends.
 */
package com.melroria.nyjmall.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melroria.nyjmall.AppTest;
import com.melroria.nyjmall.R;
import com.melroria.nyjmall.activity.GoodsListActivity;
import com.melroria.nyjmall.activity.MainActivity;
import com.melroria.nyjmall.util.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

import java.util.Map;

public class CategoryFragmentTest extends AppTest {

    @Test
    public void categoryTabShowsTheServersPageAndAnItemSearchesWithItsFilters() {
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.main_category_btn);
        assertEquals(SharedPreferencesUtils.getSid(), server.lastForm("/Home/Category").get("sid"));
        assertEquals("品牌推荐", text(main.findViewById(R.id.category_brand_title)));
        assertEquals("流行趋势", text(main.findViewById(R.id.category_trend_title)));
        // Child 0 is the list's first row; its fourth cell's text and image are used here and in
        // the last search.
        View hot = main.<ListView>findViewById(R.id.category_hot_category_lv).getChildAt(0);
        assertEquals("睡衣", text(hot.findViewById(R.id.category_hot_categories_tv_04)));
        // On the default 320x470 px screen a 50x50 dp hot image scales to 22 px wide and 18 px high.
        String image = ImageLoader.getInstance().getLoadingUriForView((ImageView) hot.findViewById(R.id.category_hot_categories_iv_04));
        assertTrue(image, image.startsWith("http://img.shop.example/wh_22_18_"));

        View brand = main.findViewById(R.id.category_brand_lay_item_01);
        // A brand item sets only brandid, and its info text is hidden.
        assertSearches(brand.findViewById(R.id.category_brand_iv_02), "cateid=&brandid=2&keyword=&filterattr=&filterprice=",
                "brandid", "2");
        assertEquals(View.GONE, brand.findViewById(R.id.category_brand_tv_info_02).getVisibility());
        View trend = main.findViewById(R.id.category_trend_lay_item_01);
        assertEquals(View.GONE, trend.findViewById(R.id.category_trend_tv_info_01).getVisibility());
        // Trend items carry their category plus either an attribute or a price filter, and each
        // value must reach its own search field.
        assertSearches(trend.findViewById(R.id.category_trend_iv_01), "cateid=1&brandid=&keyword=&filterattr=302&filterprice=",
                "cateid", "1", "filterattr", "302");
        assertSearches(trend.findViewById(R.id.category_trend_iv_03), "cateid=1&brandid=&keyword=&filterattr=&filterprice=1",
                "cateid", "1", "filterprice", "1");
        // A hot item searches by its shown text as the keyword, with no category or brand.
        assertSearches(hot.findViewById(R.id.category_hot_categories_iv_04), "cateid=&brandid=&keyword=睡衣&filterattr=&filterprice=",
                "keyword", "睡衣");
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Taps the item: the goods list gets its actionparam and searches with these fields (name, value pairs). */
    private static void assertSearches(View item, String actionparam, String... fields) {
        click(item);
        assertEquals(actionparam, openNext(GoodsListActivity.class).getIntent().getStringExtra("extraParam"));
        Map<String, String> form = server.lastForm("/Ware/Search");
        // Names and values alternate, so fields must have an even length. The field name is the
        // assertion message, so a failure says which field differs.
        for (int i = 0; i < fields.length; i += 2) {
            assertEquals(fields[i], fields[i + 1], form.get(fields[i]));
        }
    }
}
