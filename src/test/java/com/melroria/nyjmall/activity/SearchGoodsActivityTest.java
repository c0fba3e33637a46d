/*
 * Tests the search screen opened from the home tab. A keyword opens GoodsListActivity with that
 * keyword as "extraKeyword" and is added to a stored history shown newest first. The tests cover
 * the empty keyword, the limit of ten rows, repeated keywords, clearing, reloading the history on
 * resume, and row views reused while scrolling. openSearch and search are shared with other tests.
 */
package com.melroria.nyjmall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melroria.nyjmall.AppTest;
import com.melroria.nyjmall.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

public class SearchGoodsActivityTest extends AppTest {

    /** The search screen, opened from the home tab's search box. */
    static SearchGoodsActivity openSearch() {
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.home_search_et);
        return openNext(SearchGoodsActivity.class);
    }

    /** Types a keyword and searches; returns the goods list the app opened. */
    static GoodsListActivity search(SearchGoodsActivity activity, String keyword) {
        activity.<EditText>findViewById(R.id.search_goods_title_input_et).setText(keyword);
        click(activity, R.id.search_goods_title_button_tv);
        return openNext(GoodsListActivity.class);
    }

    private static String history(SearchGoodsActivity activity) {
        ListView list = activity.findViewById(R.id.search_goods_content_lv);
        // Joins every row's text with a trailing '|', so an empty history gives "" and two rows
        // give "a|b|".
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Asks the adapter for each view directly, so rows that are off screen are counted
            // too.
            rows.append(((TextView) list.getAdapter().getView(i, null, list)).getText()).append('|');
        }
        return rows.toString();
    }

    private static Intent clickRow(SearchGoodsActivity activity, int position) {
        ListView list = activity.findViewById(R.id.search_goods_content_lv);
        // Clicks with the adapter's view for that position, as a tap on the row would, and returns
        // the intent this started.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return nextIntent();
    }

    @Test
    public void keywordOpensTheGoodsListAndIsKeptInTheHistory() {
        SearchGoodsActivity activity = openSearch();
        assertEquals("", history(activity));
        GoodsListActivity list = search(activity, "文胸");
        assertEquals("文胸", list.getIntent().getStringExtra("extraKeyword"));
        // The search screen stays usable after the goods list opens, so a second keyword can be
        // searched.
        search(activity, "睡衣");

        activity = openSearch();
        // The history, newest first, shows in a freshly opened screen, so it is stored and not
        // only held by the activity.
        assertEquals("睡衣|文胸|", history(activity));
        // Row 1 holds the older keyword.
        assertEquals("文胸", clickRow(activity, 1).getStringExtra("extraKeyword"));

        click(activity, R.id.search_goods_history_clear);
        assertEquals("", history(activity));
        // A freshly opened screen is empty too, so clearing also removes the stored history.
        assertEquals("", history(openSearch()));
    }

    @Test
    public void emptyKeywordIsRefusedAndTheHistoryKeepsTenKeywords() {
        SearchGoodsActivity activity = openSearch();
        click(activity, R.id.search_goods_title_button_tv);
        assertEquals(activity.getString(R.string.search_goods_title_input_toast), toast());
        assertNull(nextIntent());
        for (int i = 1; i <= 11; i++) {
            activity.<EditText>findViewById(R.id.search_goods_title_input_et).setText("k" + i);
            click(activity, R.id.search_goods_title_button_tv);
        }
        // Eleven searches keep only the ten newest, so k1 is dropped.
        assertEquals("k11|k10|k9|k8|k7|k6|k5|k4|k3|k2|", history(openSearch()));
        search(openSearch(), "k2");
        // Searching k2 again, which is already in the history, adds no row and leaves the order
        // unchanged.
        assertEquals("k11|k10|k9|k8|k7|k6|k5|k4|k3|k2|", history(openSearch()));
    }

    @Test
    public void backFromTheGoodsListTheHistoryShowsTheKeywordEvenIfItEndsAnother() {
        click(open(MainActivity.class, null), R.id.home_search_et);
        // The screen is built from the intent the main screen started, so the test can pause and
        // resume this same instance.
        ActivityController<SearchGoodsActivity> controller = Robolectric.buildActivity(SearchGoodsActivity.class,
                nextIntent()).setup();
        search(controller.get(), "纯棉睡衣");
        // The history is reread on resume, so the keyword shows when the user comes back from the
        // goods list.
        controller.pause().resume();
        assertEquals("纯棉睡衣|", history(controller.get()));
        search(controller.get(), "睡衣");
        controller.pause().resume();
        // The second keyword is the tail of the first, yet it gets its own row, ahead of the older
        // one.
        assertEquals("睡衣|纯棉睡衣|", history(controller.get()));
    }

    @Test
    @Config(qualifiers = "w360dp-h400dp")
    public void scrolledHistoryRowsShowAndSearchTheirOwnKeyword() {
        SearchGoodsActivity activity = openSearch();
        for (int i = 1; i <= 10; i++) {
            search(activity, "k" + i);
        }
        ListView list = openSearch().findViewById(R.id.search_goods_content_lv);
        list.scrollListBy(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The row at position p shows k(10 - p), with the newest, k10, at 0; for example, with
            // first visible position 2, child 1 shows k7.
            assertEquals("k" + (10 - list.getFirstVisiblePosition() - i), ((TextView) list.getChildAt(i)).getText().toString());
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        list.performItemClick(last, list.getLastVisiblePosition(), 0);
        // The last visible row searches the keyword it shows, not a keyword left over from a
        // reused view.
        assertEquals("k" + (10 - list.getLastVisiblePosition()), nextIntent().getStringExtra("extraKeyword"));
    }
}
