/*
 * Lets the user pick a sex (secret, male or female) and saves it both to the server and to the
 * locally stored profile. initView preselects a radio button from the stored user info. The commit
 * button maps the checked button to a code and sends it, with the other stored profile fields,
 * through the edit-profile API. AskCallback then writes the new code back to SharedPreferences and
 * closes the screen when the response has a success code. The chosen code travels from the click
 * handler to the callback through the static field sex.
 */
package com.melroria.nyjmall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.melroria.nyjmall.R;
import com.melroria.nyjmall.base.BaseActivity;
import com.melroria.nyjmall.base.BaseEntity;
import com.melroria.nyjmall.entity.UserInfo;
import com.melroria.nyjmall.util.ActivityCallback;
import com.melroria.nyjmall.util.ApiUtils;
import com.melroria.nyjmall.util.RetrofitUtils;
import com.melroria.nyjmall.util.SharedPreferencesUtils;
import com.melroria.nyjmall.util.ToastUtils;

import retrofit.client.Response;

public class AccountSexActivity extends BaseActivity {


    private static final String TAG = AccountSexActivity.class.getSimpleName();

    private RadioGroup sexRg;
    private Button commitBtn, cancelBtn;
    private ApiUtils.EditPersonalInformationApi editPersonalInformationApi;
    /**
     * Static so that the static nested AskCallback can read the code chosen at commit time. It
     * holds "0", "1" or "2" once commit has been tapped, and every instance of this activity
     * shares it.
     */
    private static String sex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_sex);

        initView();
        initListener();

        editPersonalInformationApi = RetrofitUtils.createApi(this, ApiUtils.EditPersonalInformationApi.class);
    }

    private void initView() {
        sexRg = (RadioGroup) findViewById(R.id.account_sex_sex_rg);
        commitBtn = (Button) findViewById(R.id.common_commit_btn);
        cancelBtn = (Button) findViewById(R.id.common_cancel_btn);

        UserInfo userInfo = SharedPreferencesUtils.getUserInformation();
        // This local variable shadows the static field and only drives the initial selection. The
        // codes are "0" for secret, "1" for male and "2" for female. Any other value, including
        // null, leaves no button checked, because equals is called on the literal.
        String sex = userInfo.userinfo.sex;

        if("0".equals(sex)){
            sexRg.check(R.id.account_sex_secret_rb);
        }
        if("1".equals(sex)){
            sexRg.check(R.id.account_sex_male_rb);
        }
        if("2".equals(sex)){
            sexRg.check(R.id.account_sex_female_rb);
        }

    }

    private void initListener() {
        commitBtn.setOnClickListener(onClickListener);
        cancelBtn.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int sourceId = v.getId();

            switch (sourceId) {
                case R.id.common_commit_btn:
                    int sexId = sexRg.getCheckedRadioButtonId();

                    // Starts at "0", so when neither male nor female is checked (secret, or
                    // nothing at all) the secret code is sent.
                    sex = "0";
                    if (sexId == R.id.account_sex_male_rb) {
                        sex = "1";
                    }
                    if (sexId == R.id.account_sex_female_rb) {
                        sex = "2";
                    }

                    // The edit API takes the whole profile, so every other field is resent
                    // unchanged from the stored user info and only sex carries a new value.
                    UserInfo userInfo = SharedPreferencesUtils.getUserInformation();
                    String userid = userInfo.userinfo.userid;
                    String sid = SharedPreferencesUtils.getSid();
                    String headerportrait = userInfo.userinfo.headPortraitUrl;
                    String nickname = userInfo.userinfo.nickname;
                    String phone = userInfo.userinfo.phone;
                    String birthday = userInfo.userinfo.birthday;

                    editPersonalInformationApi.ask(userid, sid, headerportrait, nickname, sex, phone, birthday, new AskCallback<BaseEntity<UserInfo>>(AccountSexActivity.this));

                    break;
                case R.id.common_cancel_btn:
                    finish();
                    break;
            }

        }
    };

    /**
     * Static nested class, so it holds no implicit reference to the activity and reaches it
     * through getActivity from ActivityCallback.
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
            BaseEntity baseEntity = (BaseEntity) object;
            BaseActivity activity = getActivity();

            // On success the local profile gets the same code that was sent, which keeps the
            // preselection in initView in step with the server. On failure only the server message
            // is shown and the screen stays open.
            if (BaseEntity.isSuccessCode(baseEntity)) {
                ToastUtils.show(activity, baseEntity.header.msg);
                UserInfo userInfo = SharedPreferencesUtils.getUserInformation();
                userInfo.userinfo.sex = sex;
                SharedPreferencesUtils.setUserInformation(userInfo);
                activity.finish();
            } else {
                ToastUtils.show(activity, baseEntity.header.msg);
            }
        }

        @Override
        public void onFinish() {

        }
    }


}
