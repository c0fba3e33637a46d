/*
 * Drives the account info screen, reached from the user tab after a login, and each screen its
 * rows open: nickname, sex, birthday, phone, avatar and account security. Each editor commits
 * through the test server, and the last form for the edit-personal-information path is read back.
 * The test also checks the stored user information and what the info screen shows once it is
 * paused and resumed. The info screen is kept as an ActivityController so later steps can open
 * rows from it and resume it, and small helpers open it, open a row's screen, save an editor and
 * read a text view.
 */
package com.melroria.nyjmall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melroria.nyjmall.AppTest;
import com.melroria.nyjmall.R;
import com.melroria.nyjmall.fragment.UserFragmentTest;
import com.melroria.nyjmall.util.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;

public class UserAccountInfoActivityTest extends AppTest {

    @Test
    public void showsTheStoredProfileAndLogsOut() throws Exception {
        login("ann");
        UserAccountInfoActivity activity = openInfo().get();
        assertEquals("ann", text(activity, R.id.account_username_tv));
        assertEquals("ann", text(activity, R.id.account_nickname_tv));
        // A freshly logged-in profile shows this sex text and the phone tip string where a number
        // would be.
        assertEquals("保密", text(activity, R.id.account_sex_tv));
        assertEquals(activity.getString(R.string.account_info_phone_tip), text(activity, R.id.account_phone_tv));
        // One click must do three things, checked in turn: clear the stored user information, show
        // the logout toast and finish the screen.
        click(activity, R.id.account_login_out_btn);
        assertNull(SharedPreferencesUtils.getUserInformation());
        assertEquals(activity.getString(R.string.account_info_login_out_toast), toast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nicknameSexBirthdayAndPhoneAreSavedThroughTheServerAndShown() throws Exception {
        login("ann");
        ActivityController<UserAccountInfoActivity> info = openInfo();
        Activity edit = openRow(info, R.id.account_nickname_rl, AccountNickNameActivity.class);
        // Committing an empty nickname only shows the blank toast, and the null check proves that
        // no edit form reached the server.
        click(edit, R.id.common_commit_btn);
        assertEquals(edit.getString(R.string.account_nickname_blank_toast), toast());
        assertNull(server.lastForm("/UCenter/EditPersonalInformation"));
        save(edit, R.id.account_nickname_nickname_et, "Annie");

        edit = openRow(info, R.id.account_sex_rl, AccountSexActivity.class);
        edit.<RadioGroup>findViewById(R.id.account_sex_sex_rg).check(R.id.account_sex_female_rb);
        // Field 0 with null text makes save type nothing, because the choice was already made on
        // the radio group.
        save(edit, 0, null);

        edit = openRow(info, R.id.account_birthday_rl, AccountBirthdayActivity.class);
        edit.<DatePicker>findViewById(R.id.account_birthday_birthday_dp).updateDate(1990, 4, 6);
        save(edit, 0, null);

        save(openRow(info, R.id.account_phone_rl, AccountPhoneActivity.class), R.id.account_phone_phone_et, "13800000000");
        // The phone save was the last edit, yet its form still carries the nickname set first, so
        // each edit is expected to send the whole profile.
        assertEquals("Annie", server.lastForm("/UCenter/EditPersonalInformation").get("nickname"));

        // Pausing and resuming the kept info screen makes it show the profile again, so the rows
        // below must reflect every saved edit.
        info.pause().resume();
        Activity activity = info.get();
        assertEquals("Annie", text(activity, R.id.account_nickname_tv));
        assertEquals("女", text(activity, R.id.account_sex_tv));
        assertEquals("1990-4-6", text(activity, R.id.account_birthday_tv));
        assertEquals("13800000000", text(activity, R.id.account_phone_tv));
    }

    @Test
    public void anUntouchedBirthdaySendsTheShownDate() throws Exception {
        login("ann");
        ActivityController<UserAccountInfoActivity> info = openInfo();
        // The first save stores a birthday. The second editor changes its picker and is cancelled.
        // The third is committed untouched and must send the stored date, not the cancelled one.
        Activity edit = openRow(info, R.id.account_birthday_rl, AccountBirthdayActivity.class);
        edit.<DatePicker>findViewById(R.id.account_birthday_birthday_dp).updateDate(1990, 4, 6);
        save(edit, 0, null);
        edit = openRow(info, R.id.account_birthday_rl, AccountBirthdayActivity.class);
        edit.<DatePicker>findViewById(R.id.account_birthday_birthday_dp).updateDate(2000, 0, 1);
        // Cancel must discard the picker change, so the next editor starts again from the stored
        // birthday.
        click(edit, R.id.common_cancel_btn);
        save(openRow(info, R.id.account_birthday_rl, AccountBirthdayActivity.class), 0, null);
        assertEquals("1990-4-6", server.lastForm("/UCenter/EditPersonalInformation").get("birthday"));
        assertEquals("1990-4-6", SharedPreferencesUtils.getUserInformation().userinfo.birthday);
    }

    @Test
    public void theNicknameStoredIsTheOneSent() throws Exception {
        login("ann");
        Activity edit = openRow(openInfo(), R.id.account_nickname_rl, AccountNickNameActivity.class);
        EditText field = edit.findViewById(R.id.account_nickname_nickname_et);
        field.setText("Annie");
        // performClick is used with no settle until the field has changed, so the text changes
        // while the save is still waiting for the server's answer.
        edit.findViewById(R.id.common_commit_btn).performClick();
        field.setText("Bob");
        settle();
        // The form sent and the stored nickname must both hold the text at commit time, not the
        // text typed afterwards.
        assertEquals("Annie", server.lastForm("/UCenter/EditPersonalInformation").get("nickname"));
        assertEquals("Annie", SharedPreferencesUtils.getUserInformation().userinfo.nickname);
    }

    @Test
    public void avatarFromTheCameraIsCroppedUploadedAndShown() throws Exception {
        login("ann");
        // The camera path is taken with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Below target 30 the platform turns the camera's file Uri into a media content Uri; Robolectric has no
        // media provider for that, so the app's file Uri goes to the camera as apps targeting 30 send it.
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 30;
        ActivityController<UserAccountInfoActivity> info = openInfo();
        Activity header = openRow(info, R.id.account_header_rl, AccountHeaderActivity.class);
        click(header, R.id.account_header_modify_btn);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.modify_avatar_phone_btn));
        // The capture intent names the file Uri the photo should go to. A PNG is written at that
        // path, then the OK result is delivered to the header screen.
        Intent capture = nextIntent();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        UserFragmentTest.png(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(header).receiveResult(capture, Activity.RESULT_OK, null);
        // Crop and upload are checked by the same helper the user tab tests use.
        UserFragmentTest.assertAvatarUploaded(header);

        info.pause().resume();
        // After resume the header image is requested from the image host joined with the stored
        // headPortraitUrl. startsWith leaves room for anything after it, and the assertion message
        // shows the actual Uri.
        String loading = ImageLoader.getInstance().getLoadingUriForView(
                info.get().<ImageView>findViewById(R.id.account_header_iv));
        assertTrue(loading, loading.startsWith("http://img.store.example/"
                + SharedPreferencesUtils.getUserInformation().userinfo.headPortraitUrl));
    }

    @Test
    public void anAlbumImageTheProviderCannotFindIsNotCropped() throws Exception {
        login("ann");
        Activity header = openRow(openInfo(), R.id.account_header_rl, AccountHeaderActivity.class);
        click(header, R.id.account_header_modify_btn);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.modify_avatar_img_btn));
        // The cursor has only the DATA column and no rows, so the album lookup finds no file for
        // the chosen image.
        RoboCursor noRow = new RoboCursor();
        noRow.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        UserFragmentTest.assertAlbumImageNotFound(header, noRow);
    }

    @Test
    public void accountSecurityRowsAnswer() throws Exception {
        login("ann");
        Activity security = openRow(openInfo(), R.id.account_security_rl, AccountSecurityActivity.class);
        // Answers pair with rows by index, and each security row answers with a toast of its own
        // text.
        String[] answers = {"登录密码修改", "手机认证", "支付密码修改"};
        int[] rows = {R.id.security_rl_login_password_container, R.id.security_rl_mobil_commit_container,
                R.id.security_rl_pay_password_container};
        for (int i = 0; i < rows.length; i++) {
            click(security, rows[i]);
            assertEquals(answers[i], toast());
        }
    }

    /** The account info screen, opened from the user tab, kept by its controller to resume it later. */
    private static ActivityController<UserAccountInfoActivity> openInfo() {
        // Starting from the user tab gives the info screen the same intent the app sends. The
        // intent is checked to name this screen before the screen is built from it.
        UserFragmentTest.userTab().findViewById(R.id.user_account_info_tv).performClick();
        Intent intent = nextIntent();
        assertEquals(UserAccountInfoActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the screen through create, start and resume, and settle lets the profile
        // request finish before any check.
        ActivityController<UserAccountInfoActivity> controller = Robolectric.buildActivity(UserAccountInfoActivity.class, intent).setup();
        settle();
        return controller;
    }

    /**
     * Taps a row on the live info screen and returns the screen that opened next, typed as the
     * expected class.
     */
    private static <T extends Activity> T openRow(ActivityController<UserAccountInfoActivity> info, int row, Class<T> cls) {
        click(info.get(), row);
        return openNext(cls);
    }

    /** Types the text (if any) into the field, commits and checks the screen closed on the server's answer. */
    private static void save(Activity edit, int field, String text) {
        // Null text is for editors with no text field, such as sex and birthday; the field id is
        // then not used.
        if (text != null) {
            edit.<EditText>findViewById(field).setText(text);
        }
        click(edit, R.id.common_commit_btn);
        assertEquals("修改成功", toast());
        assertTrue(edit.isFinishing());
    }

    private static String text(Activity activity, int id) {
        return activity.<TextView>findViewById(id).getText().toString();
    }
}
