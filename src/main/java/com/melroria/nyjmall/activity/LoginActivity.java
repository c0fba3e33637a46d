/*
 * Shows a login form that sends the trimmed username and password, with the stored sid and shop
 * uid, through a Retrofit login API, and closes once a user is stored. onCreate must bind the
 * views before it sets the listeners and the autocomplete adapter. On a success reply, the
 * callback stores the returned user info, adds the typed name to the front of a comma-joined
 * history string in shared preferences, and finishes the screen. initAutoComplete offers the first
 * five names of that history as dropdown suggestions. A toggle switches the password field between
 * masked and plain text.
 */
package com.melroria.nyjmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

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
import com.melroria.nyjmall.util.Utility;

import retrofit.client.Response;

public class LoginActivity extends BaseActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();
    private Button loginBtn;
    private Button registerBtn;
    private AutoCompleteTextView userNameActv;
    private EditText passwordEt;
    private ToggleButton  login_is_cipher_tb;
    /**
     * Built in onCreate after the views are bound; each login click calls it with a new callback.
     */
    private ApiUtils.LoginApi loginApi;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViews();
        initListener();
        initAutoComplete();
        loginApi = RetrofitUtils.createApi(this, ApiUtils.LoginApi.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stored user info means a login has already happened, so the screen closes rather than
        // asking again; this also applies when the screen comes back into view from another one.
        if(SharedPreferencesUtils.getUserInformation() != null){
            finish();
        }
    }

    @Override protected void findViews() {
        super.findViews();
        loginBtn = (Button) findViewById(R.id.login_btn);
        registerBtn = (Button) findViewById(R.id.login_register_btn);
        userNameActv = (AutoCompleteTextView) findViewById(R.id.login_username_actv);
        passwordEt = (EditText) findViewById(R.id.login_password_et);
        login_is_cipher_tb = (ToggleButton) findViewById(R.id.login_is_cipher_tb);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override public void onClick(View view){
            int sourceId = view.getId();
            switch (sourceId){
                case R.id.login_btn:
                    String username = userNameActv.getText().toString().trim();
                    String pwd = passwordEt.getText().toString().trim();
                    // Read from preferences on every click, so a value saved after this screen
                    // opened is still sent.
                    String proxyuid = SharedPreferencesUtils.getShopuid();
                    // The request goes out only when both fields are non-blank; otherwise
                    // checkCommit shows an error toast and nothing is sent.
                    if(checkCommit(username, pwd)){
                        loginApi.ask(username, pwd, SharedPreferencesUtils.getSid(), proxyuid, new AskCallback<>(LoginActivity.this));
                    }
                    break;
                case R.id.login_register_btn:
                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                    startActivity(intent);
                    break;

                case R.id.login_is_cipher_tb:
                    // Checked means the password is shown in plain text, unchecked means it is
                    // masked.
                    boolean isHidden = login_is_cipher_tb.isChecked() ;
                    CharSequence charSequence = passwordEt.getText().toString();
                    // With an empty field the display mode is left unchanged, even though the
                    // toggle's checked state has already flipped.
                    if(!"".equals(charSequence)){
                        if(isHidden){
                            passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        }else{
                            passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                        passwordEt.postInvalidate();
                        // Puts the cursor back at the end of the password after the display mode
                        // changes; with 6 characters it goes to position 6.
                        Selection.setSelection(passwordEt.getText(), charSequence.length());
                    }
                    break;
            }
        }
    };

    private void initListener(){
        loginBtn.setOnClickListener(onClickListener);
        registerBtn.setOnClickListener(onClickListener);
        userNameActv.setOnClickListener(onClickListener);
        login_is_cipher_tb.setOnClickListener(onClickListener);
    }

    private void initAutoComplete(){
        // The history is a comma-joined string with the newest name first, because
        // saveUserNameHistory prepends each new name followed by a comma.
        final String longHistory = SharedPreferencesUtils.getLoginUsernameHistory();
        // Splitting drops the trailing empty entry, so "bob,amy," gives two names; an empty
        // history gives one empty entry.
        String[] hisArrays = longHistory.split(",");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, hisArrays);
        //只保留最近的5条的记录
        if (hisArrays.length > 5){
            // The newest-first order puts the latest names at indices 0 to 4, so a history of 7
            // names is cut to its first five.
            String[] newArrays = new String[5];
            System.arraycopy(hisArrays, 0, newArrays, 0, 5);
            adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_dropdown_item_1line, newArrays);
        }
        userNameActv.setAdapter(adapter);
        userNameActv.setDropDownHeight(350);
        // A threshold of 1 makes suggestions appear after a single typed character.
        userNameActv.setThreshold(1);
        userNameActv.setCompletionHint("最近的5条记录");
        userNameActv.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override public void onFocusChange(View v, boolean hasFocus){
                AutoCompleteTextView view = (AutoCompleteTextView) v;
                // On focus, the full dropdown opens without any typing, but only when some history
                // exists.
                if (hasFocus && !StringUtils.isBlank(longHistory)) {
                    view.showDropDown();
                }
            }
        });
    }

    /**
     * 提交之前验证
     */
    private boolean checkCommit(String userName, String pwd){
        if(!StringUtils.isBlank(userName)
                && !StringUtils.isBlank(pwd)){
            // The soft keyboard is hidden only on the accepted path, so after the error toast it
            // stays open for correction.
            Utility.inputSoftHide(this);
            return true;
        }else {
            ToastUtils.show(this, R.string.login_error_input1);
            return false;
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity. It reaches the screen only
     * through getActivity().
     */
    private static final class AskCallback<T> extends ActivityCallback<T> {
        public AskCallback(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onStart() {
        }

        @Override public void onSuccess(T object, Response response) {
            @SuppressWarnings("unchecked")
            BaseEntity<UserInfo> baseEntity = (BaseEntity<UserInfo>) object;
            BaseActivity activity = getActivity();
            if(BaseEntity.isSuccessCode(baseEntity)){
                ToastUtils.show(activity, baseEntity.header.msg);
                // The stored username is replaced with the field's untrimmed text, which is the
                // same text the history saves.
                baseEntity.body.userinfo.username = ((LoginActivity) activity).userNameActv.getText().toString();
                // Storing the user here is what makes onResume finish this screen on any later
                // return.
                SharedPreferencesUtils.setUserInformation(baseEntity.body);
                ((LoginActivity) activity).saveUserNameHistory();
                activity.finish();
            }
        }

        @Override
        public void onFinish() {
        }
    }

    private void saveUserNameHistory(){
        String text = userNameActv.getText().toString();
        String longHistory = SharedPreferencesUtils.getLoginUsernameHistory();
        // Wrapping both sides in commas matches only whole entries. With history "bob,amy," the
        // name "am" is added but "amy" is not, and a name already present is not moved to the
        // front.
        if (!("," + longHistory).contains("," + text + ",")) {
            StringBuilder stringBuilder = new StringBuilder(longHistory);
            stringBuilder.insert(0, text + ",");
            SharedPreferencesUtils.setLoginUsernameHistory(stringBuilder.toString());
        }
    }
}
