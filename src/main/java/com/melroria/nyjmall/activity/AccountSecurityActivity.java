/*
 * Shows the account-security screen with three clickable rows for login password, phone
 * verification and pay password. onCreate inflates the layout, findViews binds the rows, and
 * initListener attaches one shared listener that tells the rows apart by view id. In the shown
 * code each row only shows a toast naming its action.
 */
package com.melroria.nyjmall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.melroria.nyjmall.R;
import com.melroria.nyjmall.base.BaseActivity;
import com.melroria.nyjmall.util.ToastUtils;

/**
 * 账户安全Activity
 *
 */
public class AccountSecurityActivity extends BaseActivity {


    private static final String TAG = AccountSecurityActivity.class.getSimpleName();

    RelativeLayout rl_login_pwd;
    RelativeLayout rl_mobil_commit;
    RelativeLayout rl_pay_pwd;

    /**
     * One listener serves all three rows. The switch on the clicked view's id picks the toast, and
     * an id not listed falls through with no effect.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int sourceId = v.getId();

            switch (sourceId) {
                case R.id.security_rl_login_password_container:
                    ToastUtils.show(AccountSecurityActivity.this,"登录密码修改");
                    break;
                case R.id.security_rl_mobil_commit_container:
                    ToastUtils.show(AccountSecurityActivity.this,"手机认证");
                    break;
                case R.id.security_rl_pay_password_container:
                    ToastUtils.show(AccountSecurityActivity.this,"支付密码修改");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);

        // findViews must run before initListener, because initListener calls setOnClickListener on
        // the fields that findViews fills. In the reverse order those fields would still be null
        // and the calls would throw a NullPointerException.
        findViews();
        initListener();
    }

    @Override
    protected void findViews() {
        super.findViews();
        rl_login_pwd = (RelativeLayout) findViewById(R.id.security_rl_login_password_container);
        rl_mobil_commit = (RelativeLayout) findViewById(R.id.security_rl_mobil_commit_container);
        rl_pay_pwd = (RelativeLayout) findViewById(R.id.security_rl_pay_password_container);
    }

    private void initListener() {
        rl_login_pwd.setOnClickListener(onClickListener);
        rl_mobil_commit.setOnClickListener(onClickListener);
        rl_pay_pwd.setOnClickListener(onClickListener);
    }


}
