/*
 * Shows the signed-in user's account fields and sends each row to its own edit screen. onCreate
 * only binds views and listeners. The values are filled in onResume from the UserInfo stored in
 * shared preferences, so a change saved in an edit screen shows as soon as the user returns. The
 * sign-out button clears the stored user information and closes this screen. One shared click
 * listener switches on the view id for every row.
 */
package com.melroria.nyjmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melroria.nyjmall.R;
import com.melroria.nyjmall.base.BaseActivity;
import com.melroria.nyjmall.entity.UserInfo;
import com.melroria.nyjmall.util.SharedPreferencesUtils;
import com.melroria.nyjmall.util.StringUtils;
import com.melroria.nyjmall.util.ToastUtils;

public class UserAccountInfoActivity extends BaseActivity {
	private static final String TAG = UserAccountInfoActivity.class.getSimpleName();

	private RelativeLayout headerRl;
	private RelativeLayout usernameRl;
	private RelativeLayout nicknameRl;
	private RelativeLayout sexRl;
	private RelativeLayout birthdayRl;
	private RelativeLayout phoneRl;
	private RelativeLayout securityRl;

	private ImageView headerIv;
	private TextView usernameTv;
	private TextView nicknameTv;
	private TextView sexTv;
	private TextView birthdayTv;
	private TextView phoneTv;
	private TextView securityTv;
	private Button loginOutBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_account_info);

		findViews();
		initListener();
	}

	@Override
	protected void onResume() {
		// Refilled on every resume rather than once in onCreate, so edits made in the launched
		// screens appear when the user returns.
		super.onResume();
		UserInfo userInfo = SharedPreferencesUtils.getUserInformation();
		// With no stored user, the views keep their layout contents. The header image URL is a
		// fixed host prefix joined to the stored path, and the sex code is turned into display
		// text by UserInfo.getSexName.
		if (userInfo != null) {
			// 设置头像
			ImageLoader.getInstance().displayImage("http://img.store.example/" + userInfo.userinfo.headPortraitUrl, headerIv);
			// 设置用户名
			usernameTv.setText(userInfo.userinfo.username);
			// 设置昵称
			nicknameTv.setText(userInfo.userinfo.nickname);
			// 设置性别
			sexTv.setText(UserInfo.getSexName(userInfo.userinfo.sex));
			// 设置生日
			birthdayTv.setText(userInfo.userinfo.birthday);
			// 设置手机号
			if (StringUtils.isBlank(userInfo.userinfo.phone)) {
				// A blank phone number shows a prompt string instead of an empty value.
				phoneTv.setText(R.string.account_info_phone_tip);
			} else {
				phoneTv.setText(userInfo.userinfo.phone);
			}
		}
	}

	@Override
	protected void findViews() {
		// The base hook runs first, before this screen's own views are looked up.
		super.findViews();
		headerRl = (RelativeLayout) findViewById(R.id.account_header_rl);
		usernameRl = (RelativeLayout) findViewById(R.id.account_username_rl);
		nicknameRl = (RelativeLayout) findViewById(R.id.account_nickname_rl);
		sexRl = (RelativeLayout) findViewById(R.id.account_sex_rl);
		birthdayRl = (RelativeLayout) findViewById(R.id.account_birthday_rl);
		phoneRl = (RelativeLayout) findViewById(R.id.account_phone_rl);
		securityRl = (RelativeLayout) findViewById(R.id.account_security_rl);

		headerIv = (ImageView) findViewById(R.id.account_header_iv);
		usernameTv = (TextView) findViewById(R.id.account_username_tv);
		nicknameTv = (TextView) findViewById(R.id.account_nickname_tv);
		sexTv = (TextView) findViewById(R.id.account_sex_tv);
		birthdayTv = (TextView) findViewById(R.id.account_birthday_tv);
		phoneTv = (TextView) findViewById(R.id.account_phone_tv);
		securityTv = (TextView) findViewById(R.id.account_security_tv);
		loginOutBtn = (Button) findViewById(R.id.account_login_out_btn);
	}

	private void initListener() {
		headerRl.setOnClickListener(onClickListener);
		usernameRl.setOnClickListener(onClickListener);
		nicknameRl.setOnClickListener(onClickListener);
		sexRl.setOnClickListener(onClickListener);
		birthdayRl.setOnClickListener(onClickListener);
		phoneRl.setOnClickListener(onClickListener);
		securityRl.setOnClickListener(onClickListener);
		loginOutBtn.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each row opens its edit screen with no extras; the edited value is read back from
			// shared preferences on the next onResume.
			switch (v.getId()) {
				case R.id.account_header_rl:
					// 设置头像
					Intent headerIntent = new Intent(UserAccountInfoActivity.this, AccountHeaderActivity.class);
					startActivity(headerIntent);
					break;
				case R.id.account_nickname_rl:
					// 设置昵称
					Intent nicknameIntent = new Intent(UserAccountInfoActivity.this, AccountNickNameActivity.class);
					startActivity(nicknameIntent);
					break;
				case R.id.account_sex_rl:
					// 设置性别
					Intent sexIntent = new Intent(UserAccountInfoActivity.this, AccountSexActivity.class);
					startActivity(sexIntent);
					break;
				case R.id.account_birthday_rl:
					// 设置生日
					Intent birthdayIntent = new Intent(UserAccountInfoActivity.this, AccountBirthdayActivity.class);
					startActivity(birthdayIntent);
					break;
				case R.id.account_phone_rl:
					// 设置号码
					Intent phoneIntent = new Intent(UserAccountInfoActivity.this, AccountPhoneActivity.class);
					startActivity(phoneIntent);
					break;
				case R.id.account_security_rl:
					// 设置安全
					Intent securityIntent = new Intent(UserAccountInfoActivity.this, AccountSecurityActivity.class);
					startActivity(securityIntent);
					break;
				case R.id.account_login_out_btn:
					// 登出
					SharedPreferencesUtils.clearUserInformation();
					ToastUtils.show(UserAccountInfoActivity.this,
							UserAccountInfoActivity.this.getResources().getString(R.string.account_info_login_out_toast));
					finish();
					break;
			}
		}
	};
}
