/*
 * Drives the login screen as a user would, reaching it from the user tab through openLogin, which
 * RegisterActivityTest also uses. Each test first calls login to set up an account and then clears
 * the stored user, so the screen opens logged out while the server still knows the name. The first
 * test covers the input checks, a refused password and the show-password toggle. The second covers
 * a good login, the user it stores and the name history that the autocomplete field offers.
 */
package com.melroria.nyjmall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.melroria.nyjmall.AppTest;
import com.melroria.nyjmall.R;
import com.melroria.nyjmall.fragment.UserFragmentTest;
import com.melroria.nyjmall.util.SharedPreferencesUtils;

import org.junit.Test;

public class LoginActivityTest extends AppTest {

    @Test
    public void refusesBlankFieldsAndAWrongPasswordAndShowsOrHidesThePassword() throws Exception {
        login("ann");
        SharedPreferencesUtils.clearUserInformation();
        LoginActivity activity = openLogin();
        EditText password = activity.findViewById(R.id.login_password_et);
        // With both fields empty, the app refuses with a toast before sending any request.
        click(activity, R.id.login_btn);
        assertEquals(activity.getString(R.string.login_error_input1), toast());
        // A password of a single space counts as blank, so the same toast comes and, as the null
        // form below shows, nothing reaches the login endpoint.
        fill(activity, "ann", " ");
        click(activity, R.id.login_btn);
        assertEquals(activity.getString(R.string.login_error_input1), toast());
        assertNull(server.lastForm("/Account/Login"));

        fill(activity, "ann", "wrong1");
        click(activity, R.id.login_btn);
        // A non-blank wrong password is sent exactly as typed, and the app then stores no user and
        // stays open.
        assertEquals("wrong1", server.lastForm("/Account/Login").get("password"));
        assertNull(SharedPreferencesUtils.getUserInformation());
        assertFalse(activity.isFinishing());

        click(activity, R.id.login_is_cipher_tb);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        // 6 is the length of "wrong1", so the toggle keeps the cursor at the end of the text in
        // both directions.
        assertEquals(6, password.getSelectionStart());
        click(activity, R.id.login_is_cipher_tb);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(6, password.getSelectionStart());
    }

    @Test
    public void logsInKeepsTheNameForTheAutocompleteAndCloses() throws Exception {
        String userid = login("ann").userinfo.userid;
        SharedPreferencesUtils.clearUserInformation();
        LoginActivity activity = openLogin();
        fill(activity, "ann", "secret1");
        click(activity, R.id.login_btn);
        // Success closes the screen and stores the user the server returned, whose id matches the
        // one login gave for "ann".
        assertTrue(activity.isFinishing());
        assertEquals(userid, SharedPreferencesUtils.getUserId());
        assertEquals("ann", SharedPreferencesUtils.getUserInformation().userinfo.username);

        SharedPreferencesUtils.clearUserInformation();
        AutoCompleteTextView username = openLogin().findViewById(R.id.login_username_actv);
        // When the screen is reopened logged out, the name field's adapter holds the single name
        // used so far.
        assertEquals(1, username.getAdapter().getCount());
        assertEquals("ann", username.getAdapter().getItem(0));

        // A name that ends another name in the history is a new name.
        login("nn");
        SharedPreferencesUtils.clearUserInformation();
        activity = openLogin();
        fill(activity, "nn", "secret1");
        click(activity, R.id.login_btn);
        SharedPreferencesUtils.clearUserInformation();
        username = openLogin().findViewById(R.id.login_username_actv);
        assertEquals(2, username.getAdapter().getCount());
        // The newest name comes first, at index 0, ahead of "ann".
        assertEquals("nn", username.getAdapter().getItem(0));
    }

    /** Opens the login screen from the user tab's login button. */
    static LoginActivity openLogin() {
        View tab = UserFragmentTest.userTab();
        click(tab.findViewById(R.id.user_login_btn));
        return openNext(LoginActivity.class);
    }

    /**
     * Fills the name and password fields without submitting, so each test chooses when to click.
     */
    private static void fill(LoginActivity activity, String username, String password) {
        activity.<EditText>findViewById(R.id.login_username_actv).setText(username);
        activity.<EditText>findViewById(R.id.login_password_et).setText(password);
    }
}
