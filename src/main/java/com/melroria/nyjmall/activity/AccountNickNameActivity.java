/*
 * Lets the user change their nickname. The commit button checks that the text is not blank, then
 * sends it with the rest of the stored profile through EditPersonalInformationApi. AskCallback
 * keeps the nickname that request sent. On a success code it writes that nickname to the stored
 * user info and closes the screen; otherwise it shows the server's message. Cancel closes without
 * sending.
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
 * 账户--昵称
 */
public class AccountNickNameActivity extends BaseActivity {

    private static final String TAG = AccountNickNameActivity.class.getSimpleName();
    @SuppressWarnings("all")
    private EditText nicknameEt;
    @SuppressWarnings("all")
    private Button commitBtn;
    @SuppressWarnings("all")
    private Button cancelBtn;
    private ApiUtils.EditPersonalInformationApi editPersonalInformationApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_nickname);
        initView();
        initListener();
        editPersonalInformationApi = RetrofitUtils.createApi(this, ApiUtils.EditPersonalInformationApi.class);
    }

    private void initView() {
        nicknameEt = (EditText) findViewById(R.id.account_nickname_nickname_et);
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
                    // Sent as typed; checkCommit only decides whether the request goes out.
                    String nickname = nicknameEt.getText().toString();
                    if (checkCommit(nickname)) {
                        // Every profile field other than the nickname is sent back as stored, and
                        // the sid comes from getSid, not from the user info.
                        UserInfo userInformation = SharedPreferencesUtils.getUserInformation();
                        String userid = userInformation.userinfo.userid;
                        String sid = SharedPreferencesUtils.getSid();
                        String headerportrait = userInformation.userinfo.headPortraitUrl;
                        String sex = userInformation.userinfo.sex;
                        String phone = userInformation.userinfo.phone;
                        String birthday = userInformation.userinfo.birthday;
                        editPersonalInformationApi.ask(userid, sid, headerportrait, nickname, sex, phone, birthday, new AskCallback<BaseEntity<UserInfo>>(AccountNickNameActivity.this, nickname));
                    }
                    break;
                case R.id.common_cancel_btn:
                    finish();
                    break;
            }
        }
    };

    /**
     * Blocks the request and shows the blank-nickname toast when StringUtils.isBlank holds for the
     * text.
     */
    private boolean checkCommit(String nickname) {
        if (StringUtils.isBlank(nickname)) {
            ToastUtils.show(this, R.string.account_nickname_blank_toast);
            return false;
        }

        return true;
    }

    /**
     * Static, so it keeps no reference to the screen of its own and reaches the activity through
     * getActivity.
     */
    private static final class AskCallback<T> extends ActivityCallback<T> {
        /** The nickname this request sent. */
        private final String nickname;

        public AskCallback(BaseActivity activity, String nickname) {
            super(activity);
            this.nickname = nickname;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(T object, Response response) {
            // Only the header and the success code are read; the body is not used.
            BaseEntity<String> baseEntity = (BaseEntity<String>) object;
            BaseActivity activity = getActivity();
            if (BaseEntity.isSuccessCode(baseEntity)) {
                ToastUtils.show(activity, baseEntity.header.msg);
                UserInfo userInformation = SharedPreferencesUtils.getUserInformation();
                // Stores the nickname sent, which the server saved, even if the text was edited
                // in between.
                userInformation.userinfo.nickname = nickname;
                SharedPreferencesUtils.setUserInformation(userInformation);
                activity.finish();
                return;
            }
            // On a failure code the stored nickname and the screen stay as they were, so the user
            // can edit and send again.
            ToastUtils.show(activity, baseEntity.header.msg);
        }

        @Override
        public void onFinish() {

        }
    }
}
