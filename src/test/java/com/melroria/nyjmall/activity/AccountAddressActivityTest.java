/*
 * Runs the address book screen end to end against the server. It covers adding an address through
 * the editor and the area picker, editing, deleting, switching the default, a default change the
 * server refuses, and picking an address from checkout. The list is kept as an ActivityController,
 * so pause and resume reload it after the editor closes. Rows are built straight from the adapter,
 * and the default mark is told apart by the drawable resource it was created from.
 */
package com.melroria.nyjmall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melroria.nyjmall.AppTest;
import com.melroria.nyjmall.R;
import com.melroria.nyjmall.fragment.UserFragmentTest;
import com.melroria.nyjmall.sqlite.Dao.AddressListDao;
import com.melroria.nyjmall.sqlite.Helper.SQLiteHelper_AddressList;
import com.melroria.nyjmall.util.ApiUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

public class AccountAddressActivityTest extends AppTest {

    /** The address cache keeps a static helper built from an earlier test's application: close and drop it. */
    @Before
    public void forgetTheOldApplicationsAddressCache() {
        SQLiteHelper_AddressList old = ReflectionHelpers.getStaticField(SQLiteHelper_AddressList.class, "instance");
        if (old != null) {
            old.close();
        }
        // Both singletons are cleared, so the next lookup builds them again for this test's
        // application.
        ReflectionHelpers.setStaticField(SQLiteHelper_AddressList.class, "instance", null);
        ReflectionHelpers.setStaticField(AddressListDao.class, "mInstance", null);
    }

    @Test
    public void addsAnAddressPickedWithTheAreaPickerAndRefusesABlankField() throws Exception {
        login("ann");
        ActivityController<AccountAddressActivity> list = openList();
        click(list.get(), R.id.add_recipient_address_btn);
        AddEditorAddressActivity editor = openNext(AddEditorAddressActivity.class);
        // No area has been picked yet, so saving must fail with the toast and send nothing.
        fill(editor, "Ann", "13800000000", "1 Road");
        click(editor, R.id.add_address_btn_save);
        assertEquals("请正确填入信息", toast());
        assertNull(server.lastForm("/UCenter/AddAddr"));

        click(editor, R.id.add_address_dtv_areas);
        // The area click starts AreaActivity for a result. The same intent is handed back to the
        // editor below.
        Intent pick = nextIntent();
        AreaActivity area = open(AreaActivity.class, pick);
        // Each click moves the picker to the next level, so the list is read again each round.
        for (String name : new String[]{"广东省", "广州市", "天河区"}) {
            ListView lv = area.findViewById(R.id.area_lv);
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                // The picker's rows are plain TextViews, built here from the adapter.
                View row = lv.getAdapter().getView(i, null, lv);
                if (name.equals(((TextView) row).getText().toString())) {
                    click(row);
                    break;
                }
            }
        }
        assertTrue(area.isFinishing());
        // The picker's result is passed to the editor by hand; Robolectric does not pass it
        // between the two activities.
        shadowOf(editor).receiveResult(pick, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        assertEquals("广东省 广州市 天河区", text(editor, R.id.add_address_dtv_areas));
        click(editor, R.id.add_address_btn_save);
        // The same region id that addAddress sends for this district.
        assertEquals("111", server.lastForm("/UCenter/AddAddr").get("regionid"));
        assertTrue(editor.isFinishing());

        // Pausing and resuming the list makes it load again, as coming back from the editor does.
        list.pause().resume();
        waitForRows(list.get(), 1);
        View row = row(list.get(), 0);
        assertEquals("Ann", text(row, R.id.recipient_name_tv));
        assertEquals("13800000000", text(row, R.id.recipient_phone_tv));
        assertEquals("广东省 广州市 天河区1 Road", text(row, R.id.recipient_address_tv));
    }

    @Test
    public void editsDeletesAndMakesAnAddressTheDefault() throws Exception {
        login("ann");
        addAddresses();
        final ActivityController<AccountAddressActivity> list = openList();
        waitForRows(list.get(), 2);
        // The first address added becomes the default, so row 0 carries the pressed mark.
        assertEquals(R.mipmap.recipient_myorder_pressed, defaultMark(list.get(), 0));

        // Row 1 is Bea, the address added second.
        click(row(list.get(), 1).findViewById(R.id.recipient_editor_lay));
        AddEditorAddressActivity editor = openNext(AddEditorAddressActivity.class);
        assertEquals("Bea", text(editor, R.id.add_address_et_name));
        fill(editor, "Cat", "13900000000", "3 Road");
        click(editor, R.id.add_address_btn_save);
        assertTrue(editor.isFinishing());
        assertEquals("111", server.lastForm("/UCenter/ModifyAddr").get("regionid"));
        list.pause().resume();
        // The reload happens in the background, so the new name is waited for rather than checked
        // at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Cat".equals(text(row(list.get(), 1), R.id.recipient_name_tv));
            }
        });

        // Making row 1 the default must also clear the mark on row 0 once the server answers.
        click(row(list.get(), 1).findViewById(R.id.recipient_default_lay));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return defaultMark(list.get(), 1) == R.mipmap.recipient_myorder_pressed;
            }
        });
        assertEquals(R.mipmap.recipient_myorder_normal, defaultMark(list.get(), 0));

        // Deleting the old default leaves only Cat.
        click(row(list.get(), 0).findViewById(R.id.recipient_delete_lay));
        waitForRows(list.get(), 1);
        assertEquals("Cat", text(row(list.get(), 0), R.id.recipient_name_tv));
    }

    @Test
    public void aRefusedDefaultChangeLeavesTheAddressAsShown() throws Exception {
        login("ann");
        addAddresses();
        ActivityController<AccountAddressActivity> list = openList();
        waitForRows(list.get(), 2);
        // Deleted from another device: the server refuses changes to it.
        ask(ApiUtils.UCenterDeleteAddress.class, uid(), sid(), text(row(list.get(), 1), R.id.recipient_id_tv));
        // Done twice: after a refusal the row must still read as not default, so the second click
        // again asks for true.
        for (int i = 0; i < 2; i++) {
            click(row(list.get(), 1).findViewById(R.id.recipient_default_lay));
            assertEquals("true", server.lastForm("/UCenter/ModifyAddr").get("addressdefault"));
        }
        assertEquals(R.mipmap.recipient_myorder_normal, defaultMark(list.get(), 1));
    }

    @Test
    public void picksAnAddressForCheckout() throws Exception {
        login("ann");
        addAddresses();
        addToCart("1");
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.main_trolley_btn);
        click(main, R.id.trolley_tv_go_pay);
        click(openNext(ConfirmOrderActivity.class), R.id.confirm_order_receiver_rl);
        AccountAddressActivity list = openNext(AccountAddressActivity.class);
        waitForRows(list, 2);
        click(row(list, 1).findViewById(R.id.recipient_info_lay));
        // addressId is static, so it can be read while the confirmation screen is not in front.
        assertEquals(text(row(list, 1), R.id.recipient_id_tv), ConfirmOrderActivity.addressId);
        assertTrue(list.isFinishing());
    }

    /** Two addresses; the first becomes the default. */
    private static void addAddresses() throws Exception {
        addAddress("Ann");
        addAddress("Bea");
    }

    /** The address list, opened from the user tab, kept by its controller to resume it later. */
    private static ActivityController<AccountAddressActivity> openList() {
        // Starting from the user tab gives the list the intent that the app itself builds.
        UserFragmentTest.userTab().findViewById(R.id.user_address_rl).performClick();
        Intent intent = nextIntent();
        assertEquals(AccountAddressActivity.class.getName(), intent.getComponent().getClassName());
        // Built by hand instead of with open, so the controller stays available for pause and
        // resume.
        ActivityController<AccountAddressActivity> controller = Robolectric.buildActivity(AccountAddressActivity.class, intent).setup();
        settle();
        return controller;
    }

    private static void waitForRows(final Activity list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts adapter items, not visible children, so rows below the fold are counted
                // too.
                return list.<ListView>findViewById(R.id.recipient_info_lv).getAdapter().getCount() == count;
            }
        });
    }

    private static View row(Activity list, int position) {
        ListView lv = list.findViewById(R.id.recipient_info_lv);
        // A null convert view makes the adapter build a new row, which is never attached to the
        // list.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static int defaultMark(Activity list, int position) {
        ImageView mark = row(list, position).findViewById(R.id.recipient_default_iv);
        // Compared by source resource id, because each render creates new drawable objects.
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    private static void fill(Activity editor, String name, String mobile, String detail) {
        editor.<EditText>findViewById(R.id.add_address_et_name).setText(name);
        editor.<EditText>findViewById(R.id.add_address_et_mobile).setText(mobile);
        editor.<EditText>findViewById(R.id.add_address_et_address_detail).setText(detail);
    }

    private static String text(View parent, int id) {
        return parent.<TextView>findViewById(id).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window, not only the content view.
        return text(activity.getWindow().getDecorView(), id);
    }
}
