/*
 * Shows an order-confirmation screen and submits the order. On each resume it sends the selected
 * product IDs and the current address ID to a confirm-order API, and ContentCallBack passes the
 * response body to loadContentData. That method fills in the receiver, product rows, coupon count,
 * credit offer and money totals. Coupon and credit choices are kept in fields: couponMoney and
 * scorePayMoney are subtracted from realPay whenever the payable text is redrawn. The submit
 * button sends these choices to a submit-order API, and SubmitOrderCallBack opens PayActivity with
 * the returned order IDs and the same computed amount.
 */
package com.melroria.nyjmall.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melroria.nyjmall.R;
import com.melroria.nyjmall.base.BaseActivity;
import com.melroria.nyjmall.base.BaseEntity;
import com.melroria.nyjmall.base.Log;
import com.melroria.nyjmall.component.view.NoScrollListView;
import com.melroria.nyjmall.entity.AddressInfo;
import com.melroria.nyjmall.entity.ConfirmOrderInfo;
import com.melroria.nyjmall.entity.CouponInfo;
import com.melroria.nyjmall.entity.PayPluginInfo;
import com.melroria.nyjmall.entity.StoreCartInfo;
import com.melroria.nyjmall.entity.SubmitOrderInfo;
import com.melroria.nyjmall.util.ActivityCallback;
import com.melroria.nyjmall.util.ApiUtils;
import com.melroria.nyjmall.util.RetrofitUtils;
import com.melroria.nyjmall.util.SharedPreferencesUtils;
import com.melroria.nyjmall.util.ToastUtils;
import com.melroria.nyjmall.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.client.Response;

public class ConfirmOrderActivity extends BaseActivity {
    private static final String TAG = ConfirmOrderActivity.class.getSimpleName();
    /**
     * Intent extra key under which the caller passes the product IDs to settle, as one string.
     */
    public static final String EXTRA_SELECT_PRODUCT = "extraSelectProduct";

    private RelativeLayout receiverRl;
    private TextView receiverNameTv;
    private TextView receiverPhoneTv;
    private TextView receiverAddressTv;
    private NoScrollListView productNslv;
    private RelativeLayout couponRl;
    private TextView couponCountTv;
    private TextView couponUseTv;
    private TextView scoreContentTv;
    private CheckBox scoreUseCb;
    private EditText messageEt;

    private TextView productsMoneyTv;
    private TextView freightMoneyTv;
    private TextView couponMoneyTv;
    private TextView scoreMoneyTv;
    private TextView realPayTv;
    private TextView commitOrderTv;

    private String productIds = "";                 //需要结算的商品ID
    /**
     * Public and static, so its value is held by the class rather than by each screen instance.
     * initData resets it to empty, and onResume sends whatever value it holds at that moment to
     * the confirm API.
     */
    public static String addressId = "";               //地址ID
    /**
     * Stays empty until a coupon is confirmed in the dialog; it is sent unchanged to the submit
     * API.
     */
    private String couponSelected = "";             //选择的优惠券
    private String payname = "";                    //支付接口名

    private ApiUtils.OrderConfirmOrderApi confirmOrderApi;
    private ApiUtils.OrderSubmitOrderApi submitOrderApi;

    /**
     * Prebuilt product row views that productAdapter returns directly. onResume clears it and
     * loadContentData appends to it.
     */
    private List<View> productViewList = new ArrayList<>();
    private List<View> couponDialogViewList = new ArrayList<>();
    /**
     * couponMoney, scorePayMoney and realPay together give the payable amount as realPay -
     * couponMoney - scorePayMoney, for example 100.00 - 10.00 - 2.50 = 87.50.
     */
    private double couponMoney = 0.00;            //优惠券抵用
    private double scorePayMoney = 0.00;
    private double realPay = 0.00;
    /**
     * maxUseScore is the most credits the order can use and myScore is the user's balance; both
     * come from the confirm response.
     */
    private int maxUseScore = 0;
    private int myScore = 0;

    /**
     * Coupon ID to checked state for the coupon dialog. After any check, at most one entry holds
     * true, because the check listener clears the map before storing the new ID.
     */
    private HashMap<String, Boolean> couponisCheckedMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);

        // Views must be bound before initData sets the adapter on productNslv and before
        // initListener attaches listeners to them.
        findViews();
        initData();
        initListener();
    }

    @Override
    protected void findViews() {
        super.findViews();

        receiverRl = (RelativeLayout) findViewById(R.id.confirm_order_receiver_rl);
        receiverNameTv = (TextView) findViewById(R.id.confirm_order_receiver_name_tv);
        receiverPhoneTv = (TextView) findViewById(R.id.confirm_order_receiver_phone_tv);
        receiverAddressTv = (TextView) findViewById(R.id.confirm_order_receiver_address_tv);
        productNslv = (NoScrollListView) findViewById(R.id.confirm_order_product_lv);
        couponRl = (RelativeLayout) findViewById(R.id.confirm_order_coupon_rl);
        couponCountTv = (TextView) findViewById(R.id.confirm_order_coupon_count_tv);
        couponUseTv = (TextView) findViewById(R.id.confirm_order_coupon_use_tv);
        scoreContentTv = (TextView) findViewById(R.id.confirm_order_score_content_tv);
        scoreUseCb = (CheckBox) findViewById(R.id.confirm_order_score_use_cb);
        messageEt = (EditText) findViewById(R.id.confirm_order_message_et);
        productsMoneyTv = (TextView) findViewById(R.id.confirm_order_products_money_tv);
        freightMoneyTv = (TextView) findViewById(R.id.confirm_order_freight_tv);
        couponMoneyTv = (TextView) findViewById(R.id.confirm_order_coupon_money_tv);
        scoreMoneyTv = (TextView) findViewById(R.id.confirm_order_score_money_tv);
        realPayTv = (TextView) findViewById(R.id.confirm_order_real_pay_tv);
        commitOrderTv = (TextView) findViewById(R.id.confirm_order_commit_tv);
    }

    @Override
    protected void initData() {
        super.initData();

        addressId = "";
        // Read once here and reused for both the confirm request and the submit request.
        productIds = getIntent().getStringExtra(EXTRA_SELECT_PRODUCT);
        confirmOrderApi = RetrofitUtils.createApi(this, ApiUtils.OrderConfirmOrderApi.class);
        submitOrderApi = RetrofitUtils.createApi(this, ApiUtils.OrderSubmitOrderApi.class);

        productNslv.setAdapter(productAdapter);
    }

    private void initListener() {
        receiverRl.setOnClickListener(onClickListener);
        couponRl.setOnClickListener(onClickListener);
        commitOrderTv.setOnClickListener(onClickListener);

        productNslv.setOnItemClickListener(onItemClickListener);

        scoreUseCb.setOnCheckedChangeListener(scoreOnCheckedChangeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list is emptied before each reload so that loadContentData does not append the same
        // products a second time after returning from another screen.
        productViewList.clear();
        // Passes an empty string as the last argument. The response is handled by ContentCallBack,
        // which calls loadContentData only on success.
        confirmOrderApi.ask(SharedPreferencesUtils.getSid(), SharedPreferencesUtils.getUserId(),
                productIds, addressId, "", new ContentCallBack<BaseEntity<ConfirmOrderInfo>>(this));
    }

    /**
     * Runs on each successful confirm response. It overwrites addressId with the server's default
     * address when one is returned, and rebuilds the product rows from every product of every
     * store order. It then redraws the totals using the coupon and credit amounts already held in
     * fields, so choices made before a resume still lower the payable amount.
     */
    private void loadContentData(ConfirmOrderInfo confirmOrderInfo) {
        //地址默认
        AddressInfo addressInfo = confirmOrderInfo.defaultfullshipaddressinfo;
        if (addressInfo != null) {
            addressId = addressInfo.said;
            receiverNameTv.setText(addressInfo.consignee);
            receiverPhoneTv.setText(addressInfo.mobile);
            receiverAddressTv.setText(addressInfo.address);
        }

        //支付接口名
        PayPluginInfo defaultpayplugininfo = confirmOrderInfo.defaultpayplugininfo;
        if (defaultpayplugininfo != null) {
            payname = defaultpayplugininfo.systemname;
        }

        //商品列表
        List<ConfirmOrderInfo.StoreOrder> storeOrderList = confirmOrderInfo.storeorderlist;
        for (ConfirmOrderInfo.StoreOrder storeOrder : storeOrderList) {
            List<StoreCartInfo.Product> productList = storeOrder.products;
            for (StoreCartInfo.Product product : productList) {
                // One row is inflated per product, nested by store, and no views are recycled. The
                // rows live only in productViewList.
                View view = LayoutInflater.from(this).inflate(R.layout.item_confirm_order_lv, null);
                ImageView imageIv = (ImageView) view.findViewById(R.id.item_confirm_order_image_iv);
                TextView nameTv = (TextView) view.findViewById(R.id.item_confirm_order_name_tv);
                TextView moneyTv = (TextView) view.findViewById(R.id.item_confirm_order_money_tv);
                TextView countTv = (TextView) view.findViewById(R.id.item_confirm_order_count_tv);

                String url = Utility.getImagePathByImageView(product.showimg, imageIv);
                ImageLoader.getInstance().displayImage(url, imageIv, displayImageOptions);
                nameTv.setText(product.name);
                moneyTv.setText(Utility.getDigitValue(product.shopprice + "", 2));
                countTv.setText("x " + product.buycount);
                // The product ID kept as the view tag is read back by onItemClickListener when the
                // row is tapped.
                view.setTag(product.pid);   //商品ID

                productViewList.add(view);
            }
        }
        productAdapter.notifyDataSetChanged();

        //优惠券列表
        List<CouponInfo.Coupon> couponList = confirmOrderInfo.couponlist;
        // The coupon list travels on the coupon row's tag, and onClickListener reads it back from
        // there. A null list still sets the tag, so the click handler sees null and shows the
        // no-coupon toast.
        couponRl.setTag(couponList);
        if (couponList != null) {
            couponCountTv.setText(String.format(getResources().getString(R.string.confirm_order_coupon_count), couponList.size()));
        }

        //积分
        maxUseScore = confirmOrderInfo.maxusepaycredits;
        myScore = confirmOrderInfo.userpaycredits;
        String scoreContentStr = String.format(getString(R.string.confirm_order_score_content), confirmOrderInfo.userpaycredits, confirmOrderInfo.maxusepaycredits);
        // Credits convert at 100 per currency unit, so 250 usable credits show as ￥2.50 in red
        // after the credit text.
        String scoreMoneyStr = "<font color='" + getResources().getColor(R.color.c_red) + "'>" +
                "￥" + Utility.getDigitValue((maxUseScore / 100.0) + "", 2) +
                "</font>";
        scoreContentTv.setText(Html.fromHtml(scoreContentStr + scoreMoneyStr));

        productsMoneyTv.setText("￥" + Utility.getDigitValue(confirmOrderInfo.allproductamount + "", 2));
        freightMoneyTv.setText("+￥" + Utility.getDigitValue(confirmOrderInfo.allshipfee + "", 2));
        couponMoneyTv.setText("-￥" + Utility.getDigitValue(couponMoney + "", 2));
        scoreMoneyTv.setText("-￥" + Utility.getDigitValue(scorePayMoney + "", 2));
        // The server's order total is saved before discounts. The text below subtracts the locally
        // held coupon and credit amounts from it.
        realPay = confirmOrderInfo.allorderamount;
        realPayTv.setText(String.format(getString(R.string.confirm_order_real_pay), Utility.getDigitValue((realPay - couponMoney - scorePayMoney) + "", 2)));
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int sourceId = v.getId();
            switch (sourceId) {
                case R.id.confirm_order_receiver_rl:
                    Intent addressIntent = new Intent(ConfirmOrderActivity.this, AccountAddressActivity.class);
                    addressIntent.putExtra(AccountAddressActivity.EXTRA_KEY_INTENT, AccountAddressActivity.EXTRA_VALUE_CONFIRM_ORDER);
                    startActivity(addressIntent);
                    break;

                case R.id.confirm_order_coupon_rl:
                    // The unchecked cast relies on loadContentData having stored a coupon list, or
                    // null, as the tag.
                    List<CouponInfo.Coupon> couponList = (List<CouponInfo.Coupon>) v.getTag();
                    if (couponList == null || couponList.size() == 0) {
                        ToastUtils.show(ConfirmOrderActivity.this, getString(R.string.confirm_order_coupon_none_toast));
                        return;
                    }

                    showCouponDialog(couponList);
                    break;

                case R.id.confirm_order_commit_tv:
                    String message = messageEt.getText().toString();
                    // When credits are not applied, 0 credits are sent. Otherwise the full
                    // maxUseScore is sent, matching the scorePayMoney set by
                    // scoreOnCheckedChangeListener.
                    if (scorePayMoney == 0) {
                        submitOrderApi.ask(SharedPreferencesUtils.getSid(), SharedPreferencesUtils.getUserId(),
                                productIds, addressId, payname, couponSelected, 0, "", message,
                                new SubmitOrderCallBack<BaseEntity<SubmitOrderInfo>>(ConfirmOrderActivity.this));

                    } else {
                        submitOrderApi.ask(SharedPreferencesUtils.getSid(), SharedPreferencesUtils.getUserId(),
                                productIds, addressId, payname, couponSelected, maxUseScore, "", message,
                                new SubmitOrderCallBack<BaseEntity<SubmitOrderInfo>>(ConfirmOrderActivity.this));
                    }

                    break;
            }
        }
    };

    /**
     * Handles the submit-order response. It shows the server message in every case and moves on to
     * payment only when the code is a success and the body is present.
     */
    class SubmitOrderCallBack<T> extends ActivityCallback<T> {

        public SubmitOrderCallBack(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onStart() {

        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(T object, Response response) {
            BaseEntity<SubmitOrderInfo> entity = (BaseEntity<SubmitOrderInfo>) object;
            ToastUtils.show(getActivity(), entity.header.msg);

            if (BaseEntity.isSuccessCode(entity) && BaseEntity.isNotEmptyBody(entity)) {
                Intent payIntent = new Intent(ConfirmOrderActivity.this, PayActivity.class);
                payIntent.putExtra(PayActivity.EXTRA_ORDERS, entity.body.oids);
                // The pay amount is recomputed from the fields rather than read from the response,
                // so it matches the figure shown in realPayTv.
                payIntent.putExtra(PayActivity.EXTRA_PAY_MONEY, realPay - couponMoney - scorePayMoney);
                startActivity(payIntent);
            }
        }

        @Override
        public void onFinish() {
            Log.i(TAG, "onFinish");
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Relies on each product row's tag holding its product ID, set in loadContentData.
            String productId = (String) view.getTag();
            Intent goodsIntent = new Intent(ConfirmOrderActivity.this, GoodsActivity.class);
            goodsIntent.putExtra("url", "https://www.mall.example/Api/Ware/ProductDetail?sid=" + SharedPreferencesUtils.getSid() + "&pid=" + productId);
            goodsIntent.putExtra("goodsId", productId);
            startActivity(goodsIntent);
        }
    };

    /**
     * Handles the confirm-order response. The server message is always toasted, and the screen is
     * filled only on success with a non-empty body.
     */
    class ContentCallBack<T> extends ActivityCallback<T> {

        public ContentCallBack(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onStart() {

        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(T object, Response response) {
            BaseEntity<ConfirmOrderInfo> entity = (BaseEntity<ConfirmOrderInfo>) object;
            ToastUtils.show(getActivity(), entity.header.msg);

            if (BaseEntity.isSuccessCode(entity) && BaseEntity.isNotEmptyBody(entity)) {
                loadContentData(entity.body);
            }
        }

        @Override
        public void onFinish() {
            Log.i(TAG, "onFinish");
        }
    }

    /**
     * Serves the prebuilt rows as they are: getView ignores convertView and returns the stored
     * view for the position. getItem and getItemId return no useful data, so clicks identify
     * products through the view tag.
     */
    private BaseAdapter productAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return productViewList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return productViewList.get(position);
        }
    };

    /**
     * Opens a dialog listing the coupons with one radio button each. The confirm button applies
     * the first coupon, in list order, whose map entry is true. If none is checked, the previous
     * couponSelected and couponMoney stay in place. The dialog is dismissed in both cases.
     */
    private void showCouponDialog(final List<CouponInfo.Coupon> couponList) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_order_coupon, null);
        ListView couponLv = (ListView) view.findViewById(R.id.dialog_confirm_order_coupon_lv);
        TextView commitTv = (TextView) view.findViewById(R.id.dialog_confirm_order_commit_tv);
        couponLv.setAdapter(new CouponDialogAdapter(this, couponList));

        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.confirm_order_coupon_title))
                .setView(view)
                .show();

        commitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CouponInfo.Coupon coupon : couponList) {
                    Boolean isChecked = couponisCheckedMap.get(coupon.couponid);
                    if (isChecked != null && isChecked) {
                        couponSelected = coupon.couponid;
                        couponMoney = coupon.money;
                        couponMoneyTv.setText("-￥" + Utility.getDigitValue(couponMoney + "", 2));
                        // Only the payable text is redrawn here; the credit amount already chosen
                        // stays subtracted.
                        realPayTv.setText(String.format(getString(R.string.confirm_order_real_pay), Utility.getDigitValue((realPay - couponMoney - scorePayMoney) + "", 2)));
                        couponUseTv.setText(String.format(getString(R.string.confirm_order_coupon_use), Utility.getDigitValue(couponMoney + "", 2)));

                        break;
                    }
                }

                dialog.dismiss();
            }
        });
    }

    private class CouponDialogAdapter extends BaseAdapter {
        private Context context;
        private List<CouponInfo.Coupon> couponList;

        public CouponDialogAdapter(Context context, List<CouponInfo.Coupon> couponList) {
            this.context = context;
            this.couponList = couponList;
        }

        @Override
        public int getCount() {
            return couponList.size();
        }

        @Override
        public Object getItem(int position) {
            return couponList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through convertView, so the radio button's tag and checked state
            // are rewritten on every call to match the coupon at this position.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_confirm_order_coupon_lv, null);
                viewHolder.itemRb = (RadioButton) convertView.findViewById(R.id.item_coc_rb);
                viewHolder.itemTypeTv = (TextView) convertView.findViewById(R.id.item_coc_type_tv);
                viewHolder.itemNameTv = (TextView) convertView.findViewById(R.id.item_coc_name_tv);
                viewHolder.itemValidityTv = (TextView) convertView.findViewById(R.id.item_coc_validity_tv);

                convertView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) convertView.getTag();
            // A coupon missing from the map, or mapped to false, is drawn unchecked and written
            // back as false. After a first pass every displayed coupon therefore has an entry.
            Boolean isChecked = couponisCheckedMap.get(couponList.get(position).couponid);
            viewHolder.itemRb.setTag(couponList.get(position).couponid);
            if (isChecked != null && isChecked) {
                // The listener is detached before setChecked so that this change made in code does
                // not fire couponOnCheckedChangeListener. If it did fire, a check would clear the
                // map and call notifyDataSetChanged from inside getView.
                viewHolder.itemRb.setOnCheckedChangeListener(null);
                viewHolder.itemRb.setChecked(true);
                viewHolder.itemRb.setOnCheckedChangeListener(couponOnCheckedChangeListener);
                couponisCheckedMap.put(couponList.get(position).couponid, true);

            } else {
                viewHolder.itemRb.setOnCheckedChangeListener(null);
                viewHolder.itemRb.setChecked(false);
                viewHolder.itemRb.setOnCheckedChangeListener(couponOnCheckedChangeListener);
                couponisCheckedMap.put(couponList.get(position).couponid, false);
            }
            viewHolder.itemNameTv.setText(couponList.get(position).couponname);
            viewHolder.itemValidityTv.setText(String.format(getString(R.string.confirm_order_coupon_validity), couponList.get(position).endtime));

            return convertView;
        }

        /**
         * Reacts only when a button becomes checked. It clears the map so that the tapped coupon
         * is the only true entry, then refreshes the list so the other rows redraw as unchecked.
         * Unchecking does nothing, because getView rewrites those states itself.
         */
        CompoundButton.OnCheckedChangeListener couponOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    String couponId = (String) buttonView.getTag();
                    couponisCheckedMap.clear();
                    couponisCheckedMap.put(couponId, isChecked);

                    notifyDataSetChanged();
                }

            }
        };

        class ViewHolder {
            public RadioButton itemRb;
            public TextView itemTypeTv;
            public TextView itemNameTv;
            public TextView itemValidityTv;
        }
    }

    /**
     * Applies or removes the credit discount. If the balance is below the maximum, the box is
     * forced back to unchecked and a toast is shown. If the balance covers the maximum, the full
     * maximum is applied, for example 300 credits at a maximum of 250 give 2.50 off. When
     * maxUseScore is 0 the box stays checked and no amount changes.
     */
    CompoundButton.OnCheckedChangeListener scoreOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (maxUseScore != 0 && myScore < maxUseScore) {
                    // Detaching the listener keeps the reverting setChecked(false) from
                    // re-entering this method and running the unchecked branch.
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.setChecked(false);
                    buttonView.setOnCheckedChangeListener(this);
                    ToastUtils.show(ConfirmOrderActivity.this, getString(R.string.confirm_order_score_none_toast));

                } else if (maxUseScore != 0 && myScore >= maxUseScore) {
                    scorePayMoney = maxUseScore / 100.0;
                    scoreMoneyTv.setText("-￥" + Utility.getDigitValue(scorePayMoney + "", 2));
                    realPayTv.setText(String.format(getString(R.string.confirm_order_real_pay), Utility.getDigitValue((realPay - couponMoney - scorePayMoney) + "", 2)));
                }

            } else {
                // Unchecking removes the whole credit discount, so the next submit sends 0
                // credits.
                scorePayMoney = 0.0;
                scoreMoneyTv.setText("-￥" + Utility.getDigitValue(scorePayMoney + "", 2));
                realPayTv.setText(String.format(getString(R.string.confirm_order_real_pay), Utility.getDigitValue((realPay - couponMoney - scorePayMoney) + "", 2)));
            }
        }
    };
}
