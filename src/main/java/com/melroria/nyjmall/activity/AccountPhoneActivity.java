/*
 * Changes the stored phone number. The commit button checks the field, then sends the whole stored
 * profile to the edit-profile API with only the phone replaced. The callback receives the typed
 * number at construction and writes it into the stored profile only after the server reports
 * success, then closes the screen. Cancel closes the screen without a request.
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
 * 账户--手机号
 */
public class AccountPhoneActivity extends BaseActivity {

    private EditText phoneEt;
    private Button commitBtn;
    private Button cancelBtn;
    /**
     * Created in onCreate after findViews; the commit listener uses it, so it must exist before
     * any press is handled.
     */
    private ApiUtils.EditPersonalInformationApi editPersonalInformationApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_phone);
        findViews();
        initListener();
        editPersonalInformationApi = RetrofitUtils.createApi(this, ApiUtils.EditPersonalInformationApi.class);
    }

    @Override
    protected void findViews() {
        super.findViews();
        phoneEt = (EditText) findViewById(R.id.account_phone_phone_et);
        commitBtn = (Button) findViewById(R.id.common_commit_btn);
        cancelBtn = (Button) findViewById(R.id.common_cancel_btn);
    }

    private void initListener() {
        commitBtn.setOnClickListener(onClickListener);
        cancelBtn.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.common_commit_btn:// 提交
                    // Surrounding spaces are dropped, so " 138" is sent as "138" and a field of
                    // spaces counts as blank.
                    String phone = phoneEt.getText().toString().trim();
                    if (StringUtils.isBlank(phone)) {
                        ToastUtils.show(AccountPhoneActivity.this, R.string.account_phone_blank_toast);
                        return;
                    }
                    // The other fields go back unchanged from the stored profile.
                    UserInfo userInformation = SharedPreferencesUtils.getUserInformation();
                    // Passing phone to the callback too keeps the number that was sent, even if
                    // the field is edited before the answer arrives.
                    editPersonalInformationApi.ask(userInformation.userinfo.userid, SharedPreferencesUtils.getSid(),
                            userInformation.userinfo.headPortraitUrl, userInformation.userinfo.nickname,
                            userInformation.userinfo.sex, phone, userInformation.userinfo.birthday,
                            new AskCallback<BaseEntity<UserInfo>>(AccountPhoneActivity.this, phone));
                    break;
                case R.id.common_cancel_btn:
                    finish();
                    break;
            }
        }
    };

    /**
     * Static, so it reaches the screen only through getActivity(). Stores the phone it was made
     * with once the server reports success.
     */
    private static final class AskCallback<T> extends ActivityCallback<T> {

        /**
         * The number sent with this request, written to the stored profile on success.
         */
        private String phone;

        public AskCallback(BaseActivity activity, String phone) {
            super(activity);
            this.phone = phone;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(T object, Response response) {
            BaseEntity<UserInfo> baseEntity = (BaseEntity<UserInfo>) object;
            BaseActivity activity = getActivity();
            // The server's message is shown on success and failure alike; on failure the screen
            // stays open with the typed number.
            ToastUtils.show(activity, baseEntity.header.msg);
            if (BaseEntity.isSuccessCode(baseEntity)) {
                // The stored profile is reread at answer time and only its phone is changed, so
                // fields saved in between are kept.
                UserInfo userInformation = SharedPreferencesUtils.getUserInformation();
                userInformation.userinfo.phone = phone;
                SharedPreferencesUtils.setUserInformation(userInformation);
                activity.finish();
            }
        }

        @Override
        public void onFinish() {
        }
    }
}
