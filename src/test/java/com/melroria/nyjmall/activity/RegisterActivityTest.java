/*
 * Reaches the register screen from the login screen. It checks that bad input is refused before
 * any request is sent. It then checks that a successful registration closes the screen and leaves
 * the new user stored, as a login would.
 */
package com.melroria.nyjmall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.melroria.nyjmall.AppTest;
import com.melroria.nyjmall.R;
import com.melroria.nyjmall.util.SharedPreferencesUtils;

import org.junit.Test;

public class RegisterActivityTest extends AppTest {

    @Test
    public void refusesBlankFieldsAndUnequalPasswordsThenRegistersAndLogsIn() {
        click(LoginActivityTest.openLogin(), R.id.login_register_btn);
        RegisterActivity activity = openNext(RegisterActivity.class);
        // An empty second password gets the first error toast.
        fill(activity, "bob", "secret1", "", "1234");
        click(activity, R.id.register_btn);
        assertEquals(activity.getString(R.string.register_error_input1), toast());
        // Two different passwords get the second error toast, and neither case sends a request.
        fill(activity, "bob", "secret1", "secret2", "1234");
        click(activity, R.id.register_btn);
        assertEquals(activity.getString(R.string.register_error_input2), toast());
        assertNull(server.lastForm("/Account/Register"));

        fill(activity, "bob", "secret1", "secret1", "1234");
        click(activity, R.id.register_btn);
        assertTrue(activity.isFinishing());
        // The stored user is the one the server returned, with id "1".
        assertEquals("1", SharedPreferencesUtils.getUserId());
        assertEquals("bob", SharedPreferencesUtils.getUserInformation().userinfo.username);
        assertEquals("secret1", server.lastForm("/Account/Register").get("pwd"));
    }

    /**
     * The texts map by index onto the name, password, password-again and captcha fields; fewer
     * than four texts would throw.
     */
    private static void fill(RegisterActivity activity, String... texts) {
        int[] ids = {R.id.register_username_et, R.id.register_password_et, R.id.register_password_again_et,
                R.id.register_captcha_et};
        for (int i = 0; i < ids.length; i++) {
            activity.<EditText>findViewById(ids[i]).setText(texts[i]);
        }
    }
}
