/*
 * Checks the main screen's five tabs: each bottom button shows its own fragment, hides the other
 * four and checks its radio button. Each switch also sends a broadcast that says whether the scan
 * tab is the one now showing. A second test recreates the activity and counts the fragments in the
 * content container, to prove that recreation keeps exactly one fragment per tab.
 */
package com.melroria.nyjmall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.melroria.nyjmall.AppTest;
import com.melroria.nyjmall.R;
import com.melroria.nyjmall.fragment.CategoryFragment;
import com.melroria.nyjmall.fragment.IndexFragment;
import com.melroria.nyjmall.fragment.ScanFragment;
import com.melroria.nyjmall.fragment.TrolleyFragment;
import com.melroria.nyjmall.fragment.UserFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class MainActivityTest extends AppTest {

    /**
     * The arrays are aligned by index: entry i is the tag of the fragment that BUTTONS[i] shows.
     */
    private static final String[] TAGS = {IndexFragment.TAG, CategoryFragment.TAG, ScanFragment.TAG,
            TrolleyFragment.TAG, UserFragment.TAG};
    private static final int[] BUTTONS = {R.id.main_home_btn, R.id.main_category_btn, R.id.main_scan_btn,
            R.id.main_trolley_btn, R.id.main_user_btn};

    @Test
    public void opensOnHomeAndEachTabShowsItsFragmentAndBroadcastsTheScanStatus() {
        MainActivity activity = open(MainActivity.class, null);
        assertShown(activity, 0);
        // Visits every other tab and ends back on home, so switching back to index 0 from another
        // tab is covered too.
        for (int tab : new int[]{1, 2, 3, 4, 0}) {
            click(activity, BUTTONS[tab]);
            assertShown(activity, tab);
            // Only the last broadcast is read, because it must come from the switch just made.
            List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            Intent last = broadcasts.get(broadcasts.size() - 1);
            assertEquals("com.app.intent.action.scanCodeReceiver", last.getAction());
            // The flag is true only for index 2, the scan tab, and false on every other switch.
            assertEquals(tab == 2, last.getBooleanExtra("isScanQC", false));
        }
    }

    @Test
    public void aRecreatedScreenKeepsOneOfEachTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        controller.recreate();
        settle();
        // The container must hold five children, not ten, so the recreated activity cannot have
        // added new fragments beside the restored ones.
        assertEquals(TAGS.length, controller.get().<ViewGroup>findViewById(R.id.fragment_content).getChildCount());
        assertShown(controller.get(), 0);
    }

    private static void assertShown(MainActivity activity, int tab) {
        for (int i = 0; i < TAGS.length; i++) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAGS[i]);
            // The tag serves as the failure message, so a wrongly shown or hidden fragment is
            // named.
            assertEquals(TAGS[i], i != tab, fragment.isHidden());
        }
        assertTrue(activity.<android.widget.RadioButton>findViewById(BUTTONS[tab]).isChecked());
    }
}
