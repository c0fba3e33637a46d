/*
 * Tests the search results screen and supplies the list helpers that GoodsActivityTest reuses.
 * searchFor goes through the search screen. shown reads product ids from rows the adapter builds
 * fresh, in both the one-column and the two-cell layout, so one order can be compared across a
 * layout switch. Scrolling is simulated by selecting the last row, laying the list out at 480×800
 * and calling the list's own scroll listener with SCROLL_STATE_IDLE; settle then lets the page
 * request finish. pick opens an attribute row, taps the listed values in order and commits the
 * value panel.
 */
package com.melroria.nyjmall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.melroria.nyjmall.AppTest;
import com.melroria.nyjmall.R;
import com.melroria.nyjmall.entity.Index;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

public class GoodsListActivityTest extends AppTest {

    static GoodsListActivity searchFor(String keyword) {
        return SearchGoodsActivityTest.search(SearchGoodsActivityTest.openSearch(), keyword);
    }

    /** The ids of the products shown, in order, in either layout. */
    static String shown(GoodsListActivity activity) {
        ListView list = activity.findViewById(R.id.goods_list_content_lv);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A one-column row holds m1, and a two-column row holds m21 and m22.
            for (int id : new int[]{R.id.goods_list_m1_rl, R.id.goods_list_m21_rl, R.id.goods_list_m22_rl}) {
                View cell = row.findViewById(id);
                // Only visible cells are read, so a cell the layout hides adds no id.
                if (cell != null && cell.getVisibility() == View.VISIBLE) {
                    // Each cell's tag holds its Ware, and that Ware's wareid is appended as "id,".
                    ids.append(((Index.ThemeStreet.Ware) cell.getTag()).wareid).append(',');
                }
            }
        }
        return ids.toString();
    }

    /** Scrolls a list to its last row and lets it come to rest, as a fling to the end does. */
    static void scrollToEnd(ListView list) {
        stopAtEnd(list);
        settle();
    }

    /** Scrolls a list to its last row and stops there, without waiting for what that starts. */
    static void stopAtEnd(ListView list) {
        // getCount() - 1 is the last row; on an empty list this is -1.
        list.setSelection(list.getCount() - 1);
        layOut(list);
        // The listener is read from ListView's private mOnScrollListener field and called
        // directly, because selecting and laying out do not report a scroll-state change.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Lays the list out as a 480×800 screen shows it, so its rows are (re)used as on a device. */
    static void layOut(ListView list) {
        // Until it is measured and laid out, the list has no children. The fixed 480×800 size
        // decides how many rows are created and which are reused.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private static void pick(GoodsListActivity activity, int listId, int row, int... values) {
        ListView list = activity.findViewById(listId);
        // Clicking the attribute row opens the value list. Each index in values is then tapped in
        // order before the commit.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        ListView valueList = activity.findViewById(R.id.goods_list_attr_value_nslv);
        for (int value : values) {
            valueList.performItemClick(valueList.getAdapter().getView(value, null, valueList), value, 0);
        }
        click(activity, R.id.goods_list_attr_value_commit_tv);
    }

    private static String rowText(GoodsListActivity activity, int listId, int row) {
        ListView list = activity.findViewById(listId);
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.goods_list_attrs_content_tv)).getText().toString();
    }

    @Test
    public void showsTheResultsInOneOrTwoColumnsAndKeepsTheChoice() {
        GoodsListActivity activity = searchFor("文胸");
        Map<String, String> form = server.lastForm("/Ware/Search");
        assertEquals("文胸", form.get("keyword"));
        assertEquals("1", form.get("page"));
        // Sixteen products show in one column, one per row. Switching to two columns halves the
        // rows to 8 but keeps the same id order, and a new search stays in two columns.
        assertEquals("17,18,6,16,13,11,15,4,10,14,8,3,12,2,9,5,", shown(activity));
        ListView list = activity.findViewById(R.id.goods_list_content_lv);
        assertEquals(16, list.getAdapter().getCount());
        assertEquals("￥299.00", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.goods_list_m1_money_tv)).getText());

        click(activity, R.id.goods_list_title_change_iv);
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("17,18,6,16,13,11,15,4,10,14,8,3,12,2,9,5,", shown(activity));

        GoodsListActivity again = searchFor("文胸");
        assertEquals(8, again.<ListView>findViewById(R.id.goods_list_content_lv).getAdapter().getCount());
    }

    @Test
    public void sortsBySalesAndByPrice() {
        GoodsListActivity activity = searchFor("文胸");
        click(activity, R.id.goods_list_head_sales_tv);
        // Sales sorting sends orderby 0 with isasc false. The first price tap sends orderby 1
        // ascending, and the second flips isasc to false.
        assertEquals("0", server.lastForm("/Ware/Search").get("orderby"));
        assertEquals("false", server.lastForm("/Ware/Search").get("isasc"));
        assertTrue(shown(activity).startsWith("7,1,5,9,"));
        click(activity, R.id.goods_list_head_price_tv);
        assertEquals("1", server.lastForm("/Ware/Search").get("orderby"));
        assertEquals("true", server.lastForm("/Ware/Search").get("isasc"));
        assertTrue(shown(activity).startsWith("9,7,12,"));
        click(activity, R.id.goods_list_head_price_tv);
        assertEquals("false", server.lastForm("/Ware/Search").get("isasc"));
        assertTrue(shown(activity).startsWith("17,6,13,"));
    }

    @Test
    public void theListScrollsWhileANewOrderIsOnItsWay() {
        GoodsListActivity activity = searchFor("文胸");
        ListView list = activity.findViewById(R.id.goods_list_content_lv);
        layOut(list);
        // performClick leaves the sales request pending while the list scrolls 400 pixels. After
        // settle, the rows must be in sales order.
        activity.findViewById(R.id.goods_list_head_sales_tv).performClick();
        list.scrollListBy(400);
        settle();
        assertTrue(shown(activity).startsWith("7,1,5,9,"));
    }

    @Test
    public void filterPanelSearchesByCategoryBrandAttributeValuesAndPrice() {
        GoodsListActivity activity = searchFor("文胸");
        click(activity, R.id.goods_list_head_filtrate_tv);
        pick(activity, R.id.goods_list_attrs_1_nslv, 0, 1);          // 分类: 文胸
        pick(activity, R.id.goods_list_attrs_1_nslv, 1, 1);          // 品牌: 柔美
        pick(activity, R.id.goods_list_attrs_2_nslv, 1, 2);          // 颜色: 黑色
        pick(activity, R.id.goods_list_attrs_2_nslv, 3, 2, 3);       // 材质: 蕾丝, 真丝
        pick(activity, R.id.goods_list_attrs_2_nslv, 0, 2);          // 价格: 100-200
        assertEquals("文胸", rowText(activity, R.id.goods_list_attrs_1_nslv, 0));
        assertEquals("柔美", rowText(activity, R.id.goods_list_attrs_1_nslv, 1));
        assertEquals("100-200", rowText(activity, R.id.goods_list_attrs_2_nslv, 0));
        assertEquals("黑色", rowText(activity, R.id.goods_list_attrs_2_nslv, 1));
        click(activity, R.id.goods_list_attrs_head_commit_tv);
        Map<String, String> form = server.lastForm("/Ware/Search");
        assertEquals("1", form.get("cateid"));
        assertEquals("1", form.get("brandid"));
        assertEquals("2", form.get("filterprice"));
        // filterattr joins value ids with '-' in no fixed order. Both it and the 材质 row text are
        // sorted before comparing, for example into [102, 302, 303].
        assertEquals("[102, 302, 303]", sorted(form.get("filterattr").split("-")));
        assertEquals("[真丝, 蕾丝]", sorted(rowText(activity, R.id.goods_list_attrs_2_nslv, 3).split("、")));
        assertEquals("4,3,", shown(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.goods_list_attrs_sv).getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndARowOpensTheProduct() {
        GoodsListActivity activity = searchFor("文胸");
        ListView list = activity.findViewById(R.id.goods_list_content_lv);
        // The end is asked for twice before page 2 arrives. Only one page 2 is appended, giving 16
        // + 2 = 18 rows.
        stopAtEnd(list);
        scrollToEnd(list);                                           // again, before page 2 has come
        assertEquals("2", server.lastForm("/Ware/Search").get("page"));
        assertEquals(18, list.getAdapter().getCount());
        // Page 3 comes back empty, so the no-more toast shows and the count stays 18. A later
        // scroll sends no page 4.
        scrollToEnd(list);
        assertEquals("3", server.lastForm("/Ware/Search").get("page"));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.common_nomore_toast)));
        assertEquals(18, list.getAdapter().getCount());
        scrollToEnd(list);                                           // past the last page
        assertEquals("3", server.lastForm("/Ware/Search").get("page"));

        // Row 17 in one column is product 7. Its intent carries goodsId 7 and an https url ending
        // in &pid=7.
        click(list.getAdapter().getView(17, null, list));
        android.content.Intent intent = nextIntent();
        assertEquals(GoodsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("7", intent.getStringExtra("goodsId"));
        assertTrue(intent.getStringExtra("url").startsWith("https://"));
        assertTrue(intent.getStringExtra("url").endsWith("&pid=7"));
    }

    @Test
    public void allRowOfAnAttributeDropsItsValuesAndBackClosesThePanelBeforeTheScreen() {
        GoodsListActivity activity = searchFor("文胸");
        click(activity, R.id.goods_list_head_filtrate_tv);
        // Picking 肤色 and then 不限 (value 0) clears the colour, so filterattr is empty and all 16
        // results come back.
        pick(activity, R.id.goods_list_attrs_2_nslv, 1, 1, 0);       // 颜色: 肤色, then 不限
        click(activity, R.id.goods_list_attrs_head_commit_tv);
        assertEquals("", server.lastForm("/Ware/Search").get("filterattr"));
        assertEquals(16, activity.<ListView>findViewById(R.id.goods_list_content_lv).getAdapter().getCount());

        click(activity, R.id.goods_list_head_filtrate_tv);
        // The first back press only closes the open filter panel; the second finishes the screen.
        back(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.goods_list_attrs_sv).getVisibility());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void attributesWhoseIdsShareDigitsKeepTheirOwnValues() {
        GoodsListActivity activity = searchFor("文胸");
        click(activity, R.id.goods_list_head_filtrate_tv);
        pick(activity, R.id.goods_list_attrs_2_nslv, 4, 1);          // 杯型 (attribute 12): 全罩杯 (1201)
        ListView attrs = activity.findViewById(R.id.goods_list_attrs_2_nslv);
        attrs.performItemClick(attrs.getAdapter().getView(2, null, attrs), 2, 0);   // 尺码: 75B is 201
        ListView values = activity.findViewById(R.id.goods_list_attr_value_nslv);
        // 201 shares digits with the picked 1201, yet its marker view must stay GONE because the
        // two values belong to different attributes.
        assertEquals(View.GONE, values.getAdapter().getView(1, null, values).findViewById(R.id.goods_list_attr_value_content_tv).getVisibility());
        click(activity, R.id.goods_list_attr_value_back_iv);
        pick(activity, R.id.goods_list_attrs_2_nslv, 1, 2);          // 颜色 (attribute 1): 黑色 (102)
        click(activity, R.id.goods_list_attrs_head_commit_tv);
        // Only 102 and 1201 are sent, since the 尺码 panel was left with its back button and nothing
        // was picked there.
        assertEquals("[102, 1201]", sorted(server.lastForm("/Ware/Search").get("filterattr").split("-")));
    }

    @Test
    public void aCategoryNameWithTheSeparatorIsShownWhole() {
        GoodsListActivity activity = searchFor("暖居");
        click(activity, R.id.goods_list_head_filtrate_tv);
        pick(activity, R.id.goods_list_attrs_1_nslv, 0, 3);          // 分类: 睡衣、家居服
        // The row joins several values with 、, but a single name that contains 、 is still shown
        // whole.
        assertEquals("睡衣、家居服", rowText(activity, R.id.goods_list_attrs_1_nslv, 0));
    }

    private static String sorted(String[] values) {
        // The array is sorted in place, which is harmless here because callers pass the fresh
        // result of a split.
        Arrays.sort(values);
        return Arrays.toString(values);
    }

    private static void back(GoodsListActivity activity) {
        // Down and up are both dispatched, as a real key press sends them, and settle then lets
        // the resulting work run.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }
}
