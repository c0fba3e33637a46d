/*
 * Robolectric tests of the user tab that MainActivity shows after its user button is pressed,
 * checked against the requests recorded by server.lastForm. A guest must be sent to LoginActivity
 * by the login button and by every entry in ENTRIES, while help and the update check still work
 * without a login. A logged-in user sees the name, level, coupon, score and order counts, and each
 * entry starts its own screen with the order type from ENTRIES. The avatar tests run the album
 * pick, the crop screen and the upload, then check the name stored for the user. The static
 * helpers are public so other tests can repeat these flows.
 */
package com.melroria.nyjmall.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.melroria.nyjmall.AppTest;
import com.melroria.nyjmall.R;
import com.melroria.nyjmall.activity.AccountAddressActivity;
import com.melroria.nyjmall.activity.CropImageActivity;
import com.melroria.nyjmall.activity.HelpActivity;
import com.melroria.nyjmall.activity.LoginActivity;
import com.melroria.nyjmall.activity.MainActivity;
import com.melroria.nyjmall.activity.MyCouponActivity;
import com.melroria.nyjmall.activity.MyDiscountActivity;
import com.melroria.nyjmall.activity.MyOrdersActivity;
import com.melroria.nyjmall.activity.MyRightsActivity;
import com.melroria.nyjmall.activity.MyScoreActivity;
import com.melroria.nyjmall.activity.UserAccountInfoActivity;
import com.melroria.nyjmall.entity.UserInfo;
import com.melroria.nyjmall.util.ApiUtils;
import com.melroria.nyjmall.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class UserFragmentTest extends AppTest {

    /** Entries that need a login, with the screen each opens when logged in (an order type for orders). */
    private static final Object[][] ENTRIES = {
            {R.id.account_my_orders, MyOrdersActivity.class, 0}, {R.id.account_waitting_pay, MyOrdersActivity.class, 30},
            {R.id.account_waitting_delivier, MyOrdersActivity.class, 1},
            {R.id.account_waitting_receive, MyOrdersActivity.class, 110},
            {R.id.account_waitting_evaluation, MyOrdersActivity.class, 2}, {R.id.account_pay_back, MyOrdersActivity.class, 160},
            {R.id.account_my_coupon, MyCouponActivity.class, -1}, {R.id.account_my_scores, MyScoreActivity.class, -1},
            {R.id.user_address_rl, AccountAddressActivity.class, -1}, {R.id.account_my_discount, MyDiscountActivity.class, -1},
            {R.id.account_my_rights, MyRightsActivity.class, -1}, {R.id.user_account_info_tv, UserAccountInfoActivity.class, -1}};

    @Test
    public void loggedOutEveryEntryButHelpAndUpdateCheckOpensLogin() {
        View tab = userTab();
        // A guest gets the login button in place of the account row, and the row must be GONE, not
        // just hidden.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.user_login_btn).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.user_account_rl).getVisibility());
        click(tab.findViewById(R.id.user_login_btn));
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
        // nextIntent is read after every click, so an entry that starts nothing, or starts
        // something other than the login screen, fails on its own row.
        for (Object[] entry : ENTRIES) {
            click(tab.findViewById((Integer) entry[0]));
            assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
        }
        // Help needs no login, so even a guest must reach HelpActivity.
        click(tab.findViewById(R.id.account_my_help));
        openNext(HelpActivity.class);
        // A value is stored first so that an empty file afterwards proves the check cleared it;
        // the file is read right after the click with no settle, so the clearing must happen
        // during the click.
        SharedPreferences update = RuntimeEnvironment.getApplication().getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        update.edit().putString("checked", "1").commit();
        click(tab.findViewById(R.id.account_check_update));
        assertTrue(update.getAll().isEmpty());
        // The update check must not start any screen.
        assertNull(nextIntent());
    }

    @Test
    public void loggedInShowsTheAccountAndEachEntryOpensItsScreen() throws Exception {
        // The account is set up through the API before the tab opens, so the tab's first Me
        // request already sees one coupon and one order.
        UserInfo user = login("ann");
        // Taking coupon type 1 gives one unused coupon, hence "1张" below; no discount is set up,
        // hence "0张".
        ask(ApiUtils.CouponGetCoupon.class, sid(), uid(), "1");
        // The address comes first because the shop server refuses to submit an order for a user
        // who has no address.
        addAddress("Ann");
        order("1");
        View tab = userTab();
        assertEquals(View.GONE, tab.findViewById(R.id.user_login_btn).getVisibility());
        assertEquals("ann", text(tab, R.id.user_account_username_tv));
        assertEquals("注册会员", text(tab, R.id.user_account_levelname_tv));
        assertEquals("1张", text(tab, R.id.account_coupon_count_dtv));
        // 500 is the credit count every new user starts with on the shop server, and 注册会员 is the
        // level name it always sends.
        assertEquals("500", text(tab, R.id.account_score_count_dtv));
        assertEquals("0张", text(tab, R.id.account_discount_count_dtv));
        assertEquals("1", text(tab, R.id.account_waitting_pay_count_tv));
        // A count above zero shows its badge; nothing awaits shipment, so that badge must be gone.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.account_waitting_pay_count_tv).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.account_waitting_delivier_count_tv).getVisibility());
        // The Me request must name the logged-in user, since the server refuses a userid that
        // differs from the one bound to the sid.
        assertEquals(user.userinfo.userid, server.lastForm("/UCenter/Me").get("userid"));
        // Logged in, each entry must start its own class with its order type, and its intent must
        // carry no extraKeyIntent extra.
        for (Object[] entry : ENTRIES) {
            click(tab.findViewById((Integer) entry[0]));
            Intent next = nextIntent();
            assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
            assertEquals(entry[2], next.getIntExtra("extraOrdersType", -1));
            assertFalse(next.hasExtra("extraKeyIntent"));
        }
        // The loop only reads intents; help and scores are then opened for real, so their screens
        // must also start.
        click(tab.findViewById(R.id.account_my_help));
        openNext(HelpActivity.class);
        click(tab.findViewById(R.id.account_my_scores));
        openNext(MyScoreActivity.class);
    }

    @Test
    public void avatarFromTheAlbumIsCroppedUploadedAndStored() throws Exception {
        login("ann");
        View tab = userTab();
        Activity main = (Activity) tab.getContext();
        // Tapping the account row opens a dialog, and its avatar button starts the album pick,
        // which is read back as the next intent.
        click(tab.findViewById(R.id.user_account_rl));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.modify_avatar_img_btn));
        Intent pick = nextIntent();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real PNG in the app's cache dir, so the crop screen has an image it can decode.
        File image = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png"));
        // The pick is answered the way a gallery would answer it: RESULT_OK, with the file's URI
        // as data.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertAvatarUploaded(main);
    }

    @Test
    public void anAlbumImageTheProviderCannotFindIsNotCropped() throws Exception {
        login("ann");
        View tab = userTab();
        Activity main = (Activity) tab.getContext();
        // Two ways the provider can fail to give a path: noRow has the DATA column but no row, and
        // noPath has a row but no DATA column.
        RoboCursor noRow = new RoboCursor();
        noRow.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        RoboCursor noPath = new RoboCursor();
        noPath.setColumnNames(Arrays.asList(MediaStore.Images.Media.DISPLAY_NAME));
        noPath.setResults(new Object[][]{{"album.png"}});
        // The dialog is opened again for each cursor, because each case uses up the pick intent
        // that its click started.
        for (RoboCursor cursor : new RoboCursor[]{noRow, noPath}) {
            click(tab.findViewById(R.id.user_account_rl));
            click(ShadowDialog.getLatestDialog().findViewById(R.id.modify_avatar_img_btn));
            assertAlbumImageNotFound(main, cursor);
        }
    }

    /** Hands the caller the album image the provider answers with the cursor for, and checks nothing is cropped. */
    public static void assertAlbumImageNotFound(Activity caller, RoboCursor cursor) {
        // A content URI, so the app must query the content resolver, and the shadow answers that
        // query with the given cursor; any authority works, because only the shadow sees it.
        Uri uri = Uri.parse("content://gallery.example/images/7");
        shadowOf(caller.getContentResolver()).setCursor(uri, cursor);
        // nextIntent must be the pick that the caller's dialog started, so the avatar button has
        // to be clicked just before this is called.
        shadowOf(caller).receiveResult(nextIntent(), Activity.RESULT_OK, new Intent().setData(uri));
        // The toast is read at once, so the message must be shown while the result is being
        // handled.
        assertEquals("图片没找到", toast());
        assertNull(nextIntent());
        // The cursor must be closed on both failing paths, not only when a path is found.
        assertTrue(cursor.isClosed());
    }

    /** Runs the crop screen the app started, hands its result back and checks the upload and the stored name. */
    public static void assertAvatarUploaded(Activity caller) {
        // The intent the app starts after the pick is the crop request, and it is kept so it can
        // be answered below.
        Intent cropIntent = nextIntent();
        CropImageActivity crop = open(CropImageActivity.class, cropIntent);
        click(crop, R.id.crop_image_confirm_btn);
        // The crop screen returns the cropped file's path in the "path" extra, and that file must
        // exist before the upload.
        File cropped = new File(shadowOf(crop).getResultIntent().getStringExtra("path"));
        assertTrue(cropped.isFile());
        // The crop's own result code and intent are passed back to the caller, as Android does
        // when the crop screen finishes.
        shadowOf(caller).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The server is read only after settle, so any work that handling the result started can
        // finish first.
        settle();
        // Type 1 is the avatar kind: the shop server sets headPortraitUrl only for that type, and
        // refuses it from a guest.
        assertEquals("1", server.lastForm("/UCenter/Upload").get("type"));
        String stored = SharedPreferencesUtils.getUserInformation().userinfo.headPortraitUrl;
        // The server names an upload "upload/" + a fresh id + "_" + the file name, so a crop file
        // "c1.png" given id 7 is stored as "upload/7_c1.png". The server turns any character
        // outside letters, digits, '.', '_' and '-' into '_', so this match holds only for crop
        // names made of those characters.
        assertTrue(stored, stored.matches("upload/\\d+_" + cropped.getName()));
        // The cropped file must be deleted once it has been uploaded.
        assertFalse(cropped.exists());
    }

    /** Writes a small real PNG (6x4, so the crop has something to cut) to the file. */
    public static File png(File file) throws Exception {
        // mkdirs creates the parent folder when it does not exist, so a path under a new folder
        // works too.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value of 100 has no effect here.
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        // Closing the stream flushes the PNG before the file is handed on.
        out.close();
        return file;
    }

    /** Opens the app and its user tab; returns the tab's view. */
    public static View userTab() {
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.main_user_btn);
        // The fragment is found by UserFragment.TAG, so the button click must have added it;
        // getView returns the tab's root view.
        return main.getSupportFragmentManager().findFragmentByTag(UserFragment.TAG).getView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
