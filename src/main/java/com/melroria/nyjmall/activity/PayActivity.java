/*
 * initData reads the two extras and starts the pay-method request, and PayListCallBack later fills
 * payRg, so commit has nothing to send until that answer arrives. Each button's tag holds its
 * method's systemname, which commit passes along with the comma-separated order ids in orders.
 * Both callbacks are inner classes that use the activity's views and fields. The pay answer is
 * only shown as a message.
 */
package com.melroria.nyjmall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melroria.nyjmall.R;
import com.melroria.nyjmall.base.BaseActivity;
import com.melroria.nyjmall.base.BaseEntity;
import com.melroria.nyjmall.base.Log;
import com.melroria.nyjmall.entity.ConfirmOrderInfo;
import com.melroria.nyjmall.entity.PayInfo;
import com.melroria.nyjmall.entity.PayPluginInfo;
import com.melroria.nyjmall.util.ActivityCallback;
import com.melroria.nyjmall.util.ApiUtils;
import com.melroria.nyjmall.util.RetrofitUtils;
import com.melroria.nyjmall.util.SharedPreferencesUtils;
import com.melroria.nyjmall.util.ToastUtils;
import com.melroria.nyjmall.util.Utility;

import retrofit.client.Response;

/**
 * Pays the orders handed over by checkout or the order list: shows the amount, lists the pay
 * methods with the default one chosen, and pays the orders with the chosen method.
 */
public class PayActivity extends BaseActivity {
    private static final String TAG = PayActivity.class.getSimpleName();
    /**
     * Callers must put EXTRA_PAY_MONEY as a double, since getDoubleExtra is used and a value of
     * another type reads as the default.
     */
    public static final String EXTRA_ORDERS = "extraOrders";
    public static final String EXTRA_PAY_MONEY = "extraPayMoney";

    private TextView moneyTv;
    private RadioGroup payRg;
    private TextView commitTv;

    private String orders = "";                     //订单ID, 多个以逗号隔开

    private ApiUtils.OrderGetPayListApi payListApi;
    private ApiUtils.OrderPayApi payApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        findViews();
        initData();
        initListener();
    }

    @Override
    protected void findViews() {
        super.findViews();

        moneyTv = (TextView) findViewById(R.id.pay_money_tv);
        payRg = (RadioGroup) findViewById(R.id.pay_method_rg);
        commitTv = (TextView) findViewById(R.id.pay_commit_tv);
    }

    @Override
    protected void initData() {
        super.initData();

        orders = getIntent().getStringExtra(EXTRA_ORDERS);
        // A missing amount shows as 0.
        double payMoney = getIntent().getDoubleExtra(EXTRA_PAY_MONEY, 0);
        moneyTv.setText(String.format(getString(R.string.pay_money), Utility.getDigitValue(payMoney + "", 2)));

        // Both APIs are built before the list request, so payApi exists by the time a method can
        // be checked and committed.
        payListApi = RetrofitUtils.createApi(this, ApiUtils.OrderGetPayListApi.class);
        payApi = RetrofitUtils.createApi(this, ApiUtils.OrderPayApi.class);
        payListApi.ask(SharedPreferencesUtils.getSid(), new PayListCallBack<BaseEntity<ConfirmOrderInfo>>(this));
    }

    private void initListener() {
        commitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each radio button carries its method's systemname as tag; the list comes with
                // the default one checked.
                View checked = payRg.findViewById(payRg.getCheckedRadioButtonId());
                // Nothing is checked before the list answer arrives, or when no method was marked
                // default and the user picked none; then no request is sent.
                if (checked == null) {
                    return;
                }
                // The tag is the method's systemname set in PayListCallBack, so it is a String for
                // every button in the group.
                payApi.ask(SharedPreferencesUtils.getSid(), SharedPreferencesUtils.getUserId(), (String) checked.getTag(),
                        orders, new PayCallBack<BaseEntity<PayInfo>>(PayActivity.this));
            }
        });
    }

    /**
     * One radio button per pay method; the one marked isdefault is checked.
     */
    class PayListCallBack<T> extends ActivityCallback<T> {

        public PayListCallBack(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onStart() {

        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(T object, Response response) {
            BaseEntity<ConfirmOrderInfo> entity = (BaseEntity<ConfirmOrderInfo>) object;

            if (BaseEntity.isSuccessCode(entity) && BaseEntity.isNotEmptyBody(entity) && entity.body.paypluginlist != null) {
                // Clears earlier buttons, so a repeated answer replaces the list instead of adding
                // to it.
                payRg.removeAllViews();
                for (PayPluginInfo payPluginInfo : entity.body.paypluginlist) {
                    RadioButton payRb = new RadioButton(PayActivity.this);
                    payRb.setText(payPluginInfo.friendlyname);
                    payRb.setTag(payPluginInfo.systemname);
                    payRg.addView(payRb);
                    // check runs after addView because the group gives an id-less button a
                    // generated id when it is added; if several methods have isdefault 1, the last
                    // of them ends up checked.
                    if (payPluginInfo.isdefault == 1) {
                        payRg.check(payRb.getId());
                    }
                }
            } else {
                // Also reached for a success answer with no body or no list, which then shows the
                // server's message.
                ToastUtils.show(getActivity(), entity.header.msg);
            }
        }

        @Override
        public void onFinish() {
            Log.i(TAG, "onFinish");
        }
    }

    class PayCallBack<T> extends ActivityCallback<T> {

        public PayCallBack(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onStart() {

        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(T object, Response response) {
            BaseEntity<PayInfo> entity = (BaseEntity<PayInfo>) object;
            // The message is the only result shown; the screen stays open whether or not payment
            // succeeded.
            ToastUtils.show(getActivity(), entity.header.msg);
        }

        @Override
        public void onFinish() {
            Log.i(TAG, "onFinish");
        }
    }
}
