/*
 * Robolectric tests of the scan history screen, reached from MainActivity through the scan and
 * history buttons. Records are written straight into scan.db, as the scanner module would write
 * them. The screen must list them newest first, each titled by the name parameter of a goods
 * record or by "链接" for a link, with its date beside it. Clicking a goods record starts
 * GoodsActivity with the record's pid as goodsId; a long press deletes one record and reloads, and
 * the clean button empties the list and shows a placeholder. waitForRows holds each check until
 * the adapter, the laid-out rows and the database agree.
 */
package com.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ericssonlabs.R;
import com.melroria.nyjmall.AppTest;
import com.melroria.nyjmall.activity.MainActivity;
import com.zxing.sqlite.ScanDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class HistoricalRecordActivityTest extends AppTest {

    @Before
    public void forgetDao() throws Exception {
        // The singleton keeps the database of an earlier test's application.
        Field instance = ScanDao.class.getDeclaredField("mInstance");
        // mInstance is private, so reflection has to open it before it can be cleared.
        instance.setAccessible(true);
        // The receiver is null because the field is static; the next getInstance call builds a DAO
        // on this test's application.
        instance.set(null, null);
    }

    @Test
    public void historyListsSendsAgainDeletesAndClears() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        // The scanner module, outside the app, saves its results.
        ScanDao.getInstance(RuntimeEnvironment.getApplication()).queryAll();
        // The queryAll call above is made only for its side effect on ScanDao, so that the
        // ScanResult table is in place before these raw inserts.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("scan.db", 0, null);
        db.execSQL("INSERT INTO ScanResult (content, date) VALUES (?, ?)",
                new Object[]{"type=1&pid=5&shopuid=77&name=柔美文胸", "2025-03-01 10:00"});
        db.execSQL("INSERT INTO ScanResult (content, date) VALUES (?, ?)",
                new Object[]{"http://www.shop.example/a.html", "2025-03-02 11:00"});
        click(main, R.id.main_scan_btn);
        click(main, R.id.scan_history_btn);
        final HistoricalRecordActivity history = openNext(HistoricalRecordActivity.class);
        final ListView list = history.findViewById(R.id.scan_historical_record_lv);
        waitForRows(list, 2);
        // The record added second is listed first; it is a link, so it is titled "链接" rather than
        // by a name parameter.
        assertEquals("链接 2025-03-02 11:00", row(list, 0));
        View title = list.getChildAt(0).findViewById(R.id.tv_scan_title);
        // The title must start at the row's left padding and end before the date begins, so the
        // two never overlap.
        assertEquals(list.getChildAt(0).getPaddingLeft(), title.getLeft());
        assertTrue(title.getRight() < list.getChildAt(0).findViewById(R.id.tv_scan_date).getLeft());
        assertEquals("柔美文胸 2025-03-01 10:00", row(list, 1));

        // Row 1 holds the goods record, and pid=5 in its content must come through as the string
        // extra goodsId.
        click(list.getChildAt(1));
        Intent intent = nextIntent();
        assertEquals("com.melroria.nyjmall.activity.GoodsActivity", intent.getComponent().getClassName());
        assertEquals("5", intent.getStringExtra("goodsId"));

        // The reload after a long press: the list is laid out anew (a smaller window) before its answer is shown.
        final List<Runnable> loads = new CopyOnWriteArrayList<Runnable>();
        // Reloads are queued instead of run, so the test decides when the long press's load runs
        // relative to the layout below.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable load) {
                loads.add(load);
            }
        });
        list.getChildAt(0).performLongClick();
        // Waits until the long press has queued its reload.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loads.isEmpty();
            }
        });
        // The load runs first, and the list is then laid out one pixel shorter before its answer
        // is shown; the goods record must still be the one row left.
        loads.get(0).run();
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 1);
        waitForRows(list, 1);
        assertEquals("柔美文胸 2025-03-01 10:00", row(list, 0));

        // Clearing must empty both the list and scan.db, because waitForRows also counts queryAll;
        // after that the list must be GONE.
        click(history.findViewById(R.id.tv_scan_clean_historical_data));
        waitForRows(list, 0);
        assertEquals(View.GONE, list.getVisibility());
        ViewGroup screen = (ViewGroup) list.getParent();
        // The placeholder is the last child of the list's parent, and its message is the
        // placeholder's first child.
        View placeholder = screen.getChildAt(screen.getChildCount() - 1);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertEquals(history.getString(R.string.scan_history_empty), ((TextView) ((ViewGroup) placeholder).getChildAt(0)).getText());
    }

    @Test
    public void aRecordWithoutANameShowsAndSendsItsOwnContentInAReusedRow() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        ScanDao.getInstance(RuntimeEnvironment.getApplication()).queryAll();
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("scan.db", 0, null);
        db.execSQL("INSERT INTO ScanResult (content, date) VALUES (?, ?)", new Object[]{"type=1&pid=6", "2025-03-01 10:00"});
        db.execSQL("INSERT INTO ScanResult (content, date) VALUES (?, ?)",
                new Object[]{"type=1&pid=5&name=柔美文胸", "2025-03-02 11:00"});
        click(main, R.id.main_scan_btn);
        click(main, R.id.scan_history_btn);
        ListView list = openNext(HistoricalRecordActivity.class).findViewById(R.id.scan_historical_record_lv);
        waitForRows(list, 2);
        // Deleting the named record reloads the list, and its row's view now shows the other record.
        list.getChildAt(0).performLongClick();
        waitForRows(list, 1);
        // The remaining record has no name, so its title is empty and row() puts a single space
        // before the date.
        assertEquals(" 2025-03-01 10:00", row(list, 0));
        click(list.getChildAt(0));
        // The click must act on the record the row now shows, pid 6, not on the deleted record's
        // pid 5.
        assertEquals("6", nextIntent().getStringExtra("goodsId"));
    }

    private static String row(ListView list, int position) {
        // The position is a child index of the laid-out list, which equals the adapter position
        // only while every row is on screen.
        View row = list.getChildAt(position);
        return ((TextView) row.findViewById(R.id.tv_scan_title)).getText() + " "
                + ((TextView) row.findViewById(R.id.tv_scan_date)).getText();
    }

    private static void waitForRows(final ListView list, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three counts must agree: the adapter's, the rows laid out, and the records
                // left in scan.db. A stale view or an undeleted record keeps the wait going.
                return list.getAdapter().getCount() == rows && list.getChildCount() == rows
                        && ScanDao.getInstance(list.getContext()).queryAll().size() == rows;
            }
        });
    }
}
