/*
 * Registers an account. The button reads the four fields, and checkCommit checks that three are
 * filled and the two passwords match. Only then is the register request sent with the captcha, the
 * session id and the shop uid. The static callback gets the screen from getActivity() when the
 * answer arrives. On a success code it stores the returned body as the signed-in user before
 * closing.
 */
package com.melroria.nyjmall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melroria.nyjmall.R;
import com.melroria.nyjmall.base.BaseActivity;
import com.melroria.nyjmall.base.BaseEntity;
import com.melroria.nyjmall.entity.UserInfo;
import com.melroria.nyjmall.util.ActivityCallback;
import com.melroria.nyjmall.util.ApiUtils;
import com.melroria.nyjmall.util.RetrofitUtils;
import com.melroria.nyjmall.util.SharedPreferencesUtils;
import com.melroria.nyjmall.util.StringUtils;
import com.melroria.nyjmall.util.ToastUtils;

import retrofit.client.Response;

/**
 * 注册: username, password twice and captcha. Register answers as login does, so on a success code
 * the returned user is stored and the screen closes; LoginActivity then closes on resume.
 */
public class RegisterActivity extends BaseActivity {

    private EditText usernameEt;
    private EditText passwordEt;
    private EditText passwordAgainEt;
    private EditText captchaEt;
    private Button registerBtn;
    /**
     * Created in onCreate after findViews; the click listener reads it, so it exists before any
     * press can be handled.
     */
    private ApiUtils.RegisterApi registerApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        findViews();
        registerApi = RetrofitUtils.createApi(this, ApiUtils.RegisterApi.class);
    }

    @Override
    protected void findViews() {
        super.findViews();
        usernameEt = (EditText) findViewById(R.id.register_username_et);
        passwordEt = (EditText) findViewById(R.id.register_password_et);
        passwordAgainEt = (EditText) findViewById(R.id.register_password_again_et);
        captchaEt = (EditText) findViewById(R.id.register_captcha_et);
        registerBtn = (Button) findViewById(R.id.register_btn);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four values are trimmed, so "abc " and "abc" count as the same password and
                // a field of spaces counts as blank.
                String username = usernameEt.getText().toString().trim();
                String pwd = passwordEt.getText().toString().trim();
                String pwdAgain = passwordAgainEt.getText().toString().trim();
                String captcha = captchaEt.getText().toString().trim();
                if (checkCommit(username, pwd, pwdAgain)) {
                    // The captcha is not checked locally; an empty one is still sent.
                    registerApi.ask(username, pwd, captcha, SharedPreferencesUtils.getSid(), SharedPreferencesUtils.getShopuid(),
                            new AskCallback<BaseEntity<UserInfo>>(RegisterActivity.this));
                }
            }
        });
    }

    /**
     * Shows the first failing rule's toast and returns false: a blank field gives
     * register_error_input1 before the passwords are compared, and different passwords give
     * register_error_input2.
     */
    private boolean checkCommit(String username, String pwd,
            String pwdAgain) {
        boolean result = false;

        if (StringUtils.isBlank(username) || StringUtils.isBlank(pwd)
                || StringUtils.isBlank(pwdAgain)) {
            ToastUtils.show(this, R.string.register_error_input1);
        } else if (!pwd.equals(pwdAgain)) {
            ToastUtils.show(this, R.string.register_error_input2);
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Static, so it reaches the screen only through getActivity(). Handled as login's answer (see
     * ApiUtils.LoginApi): only a success code is shown; otherwise the screen stays open.
     */
    private static final class AskCallback<T> extends ActivityCallback<T> {

        public AskCallback(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(T object, Response response) {
            @SuppressWarnings("unchecked")
            BaseEntity<UserInfo> baseEntity = (BaseEntity<UserInfo>) object;
            BaseActivity activity = getActivity();
            if (BaseEntity.isSuccessCode(baseEntity)) {
                ToastUtils.show(activity, baseEntity.header.msg);
                // The body is stored whole as the signed-in user before finish, so the stored user
                // is set by the time the screen closes.
                SharedPreferencesUtils.setUserInformation(baseEntity.body);
                activity.finish();
            }
        }

        @Override
        public void onFinish() {
        }
    }
}
