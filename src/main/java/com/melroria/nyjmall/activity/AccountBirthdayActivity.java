/*
 * Lets the user set a birthday with a date picker and saves it to the server together with the
 * rest of the stored profile. initView starts the picker on the stored birthday, or on today when
 * none is stored. The commit button builds a year-month-day string from the picker and sends it
 * through EditPersonalInformationApi. AskCallback keeps the string that request sent, and on a
 * success code writes it into the stored user info and closes the screen. Cancel just closes.
 */
package com.melroria.nyjmall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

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

import java.util.Date;

import retrofit.client.Response;

/**
 * 账户--生日
 */
public class AccountBirthdayActivity extends BaseActivity {

    private static final String TAG = AccountBirthdayActivity.class.getSimpleName();
    /**
     * Written by onDateChanged and, from the picker, on commit, which hands it to its AskCallback.
     * Being static, it keeps its value across instances of this screen.
     */
    @SuppressWarnings("all")
    private static String birthday;

    private DatePicker datePicker;
    @SuppressWarnings("all")
    private Button commitBtn;
    @SuppressWarnings("all")
    private Button cancelBtn;

    private ApiUtils.EditPersonalInformationApi editPersonalInformationApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_birthday);
        initView();
        initListener();
        editPersonalInformationApi = RetrofitUtils.createApi(this, ApiUtils.EditPersonalInformationApi.class);
    }

    private void initView() {
        datePicker = (DatePicker) findViewById(R.id.account_birthday_birthday_dp);
        commitBtn = (Button) findViewById(R.id.common_commit_btn);
        cancelBtn = (Button) findViewById(R.id.common_cancel_btn);

        // 初始化 生日/日期
        UserInfo userInformation = SharedPreferencesUtils.getUserInformation();
        // Reads the stored user info without a null check, so this screen needs a signed-in user.
        String bday = userInformation.userinfo.birthday;
        Date date = new Date(System.currentTimeMillis());
        // Date counts years from 1900 and months from 0, as DatePicker expects months
        int year = date.getYear() + 1900;
        int month = date.getMonth();
        int day = date.getDate();
        // 已设置，获取设置的生日/日期
        if (!StringUtils.isBlank(bday)) {
            // Expects three dash-separated integers, as this screen writes them. The middle one
            // goes to the picker as a zero-based month, so "2000-2-5" opens on 5 March 2000. Fewer
            // than three parts, or text that is not a number, throws here.
            String[] dates = bday.split("[-]");
            year = Integer.parseInt(dates[0]);
            month = Integer.parseInt(dates[1]);
            day = Integer.parseInt(dates[2]);
        }
        // The listener passed here keeps the static birthday in step as the user moves the picker.
        datePicker.init(year, month, day, onDateChangedListener);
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
                    UserInfo userInformation = SharedPreferencesUtils.getUserInformation();
                    String userid = userInformation.userinfo.userid;
                    String sid = SharedPreferencesUtils.getSid();
                    String headerportrait = userInformation.userinfo.headPortraitUrl;
                    String nickname = userInformation.userinfo.nickname;
                    String sex = userInformation.userinfo.sex;
                    String phone = userInformation.userinfo.phone;
                    // Sends the stored profile unchanged apart from birthday, the date the picker
                    // shows, moved or not, with the sid taken from getSid.
                    birthday = datePicker.getYear() + "-" + datePicker.getMonth() + "-" + datePicker.getDayOfMonth();
                    // The callback keeps its own copy of the string, so on success it stores what
                    // this request sent, even if the static field changes before the reply comes
                    // back.
                    editPersonalInformationApi.ask(userid, sid, headerportrait, nickname, sex, phone, birthday, new AskCallback<BaseEntity<UserInfo>>(AccountBirthdayActivity.this, birthday));
                    break;
                case R.id.common_cancel_btn:// 取消
                    finish();
                    break;
            }
        }
    };

    private DatePicker.OnDateChangedListener onDateChangedListener = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Uses the same zero-based month format as the commit handler. For example, 5 March
            // 2000 gives "2000-2-5".
            birthday = year + "-" + monthOfYear + "-" + dayOfMonth;
        }
    };

    /**
     * Being static, it keeps no reference to the screen of its own and reaches the activity only
     * through getActivity.
     */
    private static final class AskCallback<T> extends ActivityCallback<T> {
        /** The birthday this request sent. */
        private final String birthday;

        public AskCallback(BaseActivity activity, String birthday) {
            super(activity);
            this.birthday = birthday;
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
                // The stored profile changes only after the server accepts the new date. On a
                // failure code the server's message is shown and the screen stays open.
                UserInfo userInformation = SharedPreferencesUtils.getUserInformation();
                userInformation.userinfo.birthday = birthday;
                SharedPreferencesUtils.setUserInformation(userInformation);
                activity.finish();
                return;
            }
            ToastUtils.show(activity, baseEntity.header.msg);
        }

        @Override
        public void onFinish() {

        }
    }
}
