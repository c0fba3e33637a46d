/*
 * Shows one order passed in through the launching Intent: its receiver, payment, delivery, times,
 * money breakdown and product rows, plus action buttons chosen by order state. onCreate reads the
 * Order first, then binds widgets in findViews, attaches listeners in initListener and fills
 * everything in initData, which also creates the cancel and delete API clients. Product rows are
 * inflated once into productViewList and handed out unchanged by productAdapter. Cancel and delete
 * go through a confirmation dialog whose positive button calls the matching API and toasts the
 * server's message.
 */
package com.melroria.nyjmall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melroria.nyjmall.R;
import com.melroria.nyjmall.base.BaseActivity;
import com.melroria.nyjmall.base.BaseEntity;
import com.melroria.nyjmall.component.view.NoScrollListView;
import com.melroria.nyjmall.entity.Order;
import com.melroria.nyjmall.util.ActivityCallback;
import com.melroria.nyjmall.util.ApiUtils;
import com.melroria.nyjmall.util.RetrofitUtils;
import com.melroria.nyjmall.util.SharedPreferencesUtils;
import com.melroria.nyjmall.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class OrderDetailActivity extends BaseActivity {

    public static final String TAG = OrderDetailActivity.class.getSimpleName();
    /**
     * Intent key under which the caller must put a Serializable Order; onCreate reads it back and
     * initData dereferences it without a null check.
     */
    public static final String EXTRA_ORDER = "extraOrder";

    private TextView orderNumTv;
    private TextView receiverNameTv;
    private TextView receiverPhoneTv;
    private TextView receiverAddressTv;
    private NoScrollListView productNslv;
    private TextView payContentTv;
    private TextView delivierContentTv;
    private TextView timeBookTv;
    private TextView timePayTv;
    private TextView timeDelivierTv;
    private TextView productTotalMoneyContentTv;
    private RelativeLayout couponRl;
    private TextView couponContentTv;
    private RelativeLayout scoreRl;
    private TextView scoreContentTv;
    private TextView freightContentTv;
    private TextView realPayContentTv;
    private TextView cancelTv;
    private TextView payTv;
    private TextView deleteTv;
    private TextView checkDelivierTv;
    private TextView receiveTv;
    private TextView evaluationTv;

    private Order order;

    /**
     * Prebuilt row views, one per product, in the order of order.products; the adapter below
     * serves these instead of inflating rows itself.
     */
    private List<View> productViewList = new ArrayList<>();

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
            // Returns the stored view for this position and ignores convertView, so each row keeps
            // its own inflated view and tag.
            return productViewList.get(position);
        }
    };

    // 底部按钮点击事件监听
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the cancel and delete ids open a dialog; any other id falls to default, and the
            // id itself is passed on so the dialog knows which action to confirm.
            int sourceId = v.getId();
            switch (sourceId) {
                case R.id.order_detail_cancel_tv:
                case R.id.order_detail_delete_tv:
                    checkCommitDialog(sourceId);
                    break;
                default:
                    break;
            }
        }
    };

    // 商品列表 Item 点击事件监听
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItem in productAdapter returns null, so the product is recovered from the tag
            // that loadProductData set on the row view.
            Order.Product product = (Order.Product) view.getTag();
            Intent goodsIntent = new Intent(OrderDetailActivity.this, GoodsActivity.class);
            // The page address carries the stored sid and the product's pid as query parameters;
            // for pid 12 it ends in "&pid=12".
            goodsIntent.putExtra("url", "https://www.shop.example/Api/Ware/ProductDetail"
                    + "?sid=" + SharedPreferencesUtils.getSid() + "&pid=" + product.pid);
            goodsIntent.putExtra("goodsId", product.pid);
            OrderDetailActivity.this.startActivity(goodsIntent);
        }
    };

    private ApiUtils.UCenterCancelOrderApi cancelOrderApi;
    private ApiUtils.UCenterDeleteOrderApi deleteOrderApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        // Must run before findViews and initData, because initData reads fields of this order to
        // fill every view.
        order = (Order) getIntent().getSerializableExtra(EXTRA_ORDER);

        findViews();
        initListener();
        initData();
    }

    @Override
    protected void findViews() {
        super.findViews();
        orderNumTv = (TextView) findViewById(R.id.order_detail_order_num);
        receiverNameTv = (TextView) findViewById(R.id.order_detail_receiver_name);
        receiverPhoneTv = (TextView) findViewById(R.id.order_detail_receiver_phone);
        receiverAddressTv = (TextView) findViewById(R.id.order_detail_receiver_address);
        productNslv = (NoScrollListView) findViewById(R.id.order_detail_product_nslv);
        payContentTv = (TextView) findViewById(R.id.order_detail_pay_content_tv);
        delivierContentTv = (TextView) findViewById(R.id.order_detail_delivier_content_tv);
        timeBookTv = (TextView) findViewById(R.id.order_detail_time_book_tv);
        timePayTv = (TextView) findViewById(R.id.order_detail_time_pay_tv);
        timeDelivierTv = (TextView) findViewById(R.id.order_detail_time_delivier_tv);
        productTotalMoneyContentTv
                = (TextView) findViewById(R.id.order_detail_product_total_money_content_tv);
        couponRl = (RelativeLayout) findViewById(R.id.order_detail_coupon_rl);
        couponContentTv = (TextView) findViewById(R.id.order_detail_coupon_content_tv);
        scoreRl = (RelativeLayout) findViewById(R.id.order_detail_score_rl);
        scoreContentTv = (TextView) findViewById(R.id.order_detail_score_content_tv);
        freightContentTv = (TextView) findViewById(R.id.order_detail_freight_content_tv);
        realPayContentTv = (TextView) findViewById(R.id.order_detail_real_pay_content_tv);
        cancelTv = (TextView) findViewById(R.id.order_detail_cancel_tv);
        payTv = (TextView) findViewById(R.id.order_detail_pay_tv);
        deleteTv = (TextView) findViewById(R.id.order_detail_delete_tv);
        checkDelivierTv = (TextView) findViewById(R.id.order_detail_check_freight_tv);
        receiveTv = (TextView) findViewById(R.id.order_detail_receive_tv);
        evaluationTv = (TextView) findViewById(R.id.order_detail_evaluation_tv);
    }

    @Override
    protected void initData() {
        super.initData();
        orderNumTv.setText(String.format(getString(R.string.order_detail_order_num), order.osn));
        receiverNameTv.setText(order.consignee);
        receiverPhoneTv.setText(order.mobile);
        receiverAddressTv.setText(order.address);
        // The adapter is attached before loadProductData fills the list, so the
        // notifyDataSetChanged at the end of that method refreshes an already-bound list.
        productNslv.setAdapter(productAdapter);
        loadProductData();
        payContentTv.setText(order.payfriendname);
        delivierContentTv.setText(order.shipconame);
        timeBookTv.setText(String.format(getString(R.string.order_detail_time_book), order.addtime));
        timePayTv.setText(String.format(getString(R.string.order_detail_time_pay), order.paytime));
        timeDelivierTv.setText(String.format(getString(R.string.order_detail_time_delivier), order.shiptime));
        // Each amount is shown with a sign prefix; a couponmoney of 5 shows as "-￥5", and shipfee
        // 8 as "+￥8".
        productTotalMoneyContentTv.setText("￥" + order.productamount);
        couponContentTv.setText("-￥" + order.couponmoney);
        scoreContentTv.setText("-￥" + order.paycreditmoney);
        freightContentTv.setText("+￥" + order.shipfee);
        realPayContentTv.setText("￥" + order.surplusmoney);

        // The API clients are created here, after the views are filled; the dialog's positive
        // button relies on them being non-null.
        cancelOrderApi = RetrofitUtils.createApi(this, ApiUtils.UCenterCancelOrderApi.class);
        deleteOrderApi = RetrofitUtils.createApi(this, ApiUtils.UCenterDeleteOrderApi.class);

        showBottomTextView();
    }

    private void initListener() {
        productNslv.setOnItemClickListener(onItemClickListener);
        cancelTv.setOnClickListener(onClickListener);
        payTv.setOnClickListener(onClickListener);
        deleteTv.setOnClickListener(onClickListener);
        checkDelivierTv.setOnClickListener(onClickListener);
        receiveTv.setOnClickListener(onClickListener);
        evaluationTv.setOnClickListener(onClickListener);
    }

    private void showBottomTextView() {
        // Each orderstate value shows its own set of bottom buttons; a value matching none of
        // these four leaves every button at the visibility set in the layout.
        if (order.orderstate == 30) {
            cancelTv.setVisibility(View.VISIBLE);
            payTv.setVisibility(View.VISIBLE);
        } else if (order.orderstate == 110) {
            checkDelivierTv.setVisibility(View.VISIBLE);
            receiveTv.setVisibility(View.VISIBLE);
        } else if (order.orderstate == 140) {
            deleteTv.setVisibility(View.VISIBLE);
            evaluationTv.setVisibility(View.VISIBLE);
        } else if (order.orderstate == 200) {
            deleteTv.setVisibility(View.VISIBLE);
        }
    }

    private void loadProductData() {
        List<Order.Product> productList = order.products;
        // A null products list throws here; an empty list adds no rows and the list stays empty.
        for (Order.Product product : productList) {
            // Inflated with no parent, so each row stands alone until the adapter returns it to
            // the list.
            View view = LayoutInflater.from(this).inflate(R.layout.item_order_detail_product_lv, null);
            ImageView imageIv = (ImageView) view.findViewById(R.id.item_order_detail_image_iv);
            TextView nameTv = (TextView) view.findViewById(R.id.item_order_detail_product_name_tv);
            TextView priceTv = (TextView) view.findViewById(R.id.item_order_detail_product_price_tv);
            TextView countTv = (TextView) view.findViewById(R.id.item_order_detail_product_count_tv);
            ImageLoader.getInstance().displayImage(product.showimg, imageIv, displayImageOptions);
            nameTv.setText(product.name);
            priceTv.setText("￥" + product.shopprice);
            countTv.setText("x" + product.buycount);
            // The tag is what the item click listener reads to find the pid for the goods page.
            view.setTag(product);
            productViewList.add(view);
        }
        // One refresh after all rows are added, rather than one per product.
        productAdapter.notifyDataSetChanged();
    }


    /**
     * actionCode is the id of the clicked button; it is final so the anonymous button listener
     * below can read it.
     */
    private void checkCommitDialog(final int actionCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message is chosen by id; an id other than cancel or delete leaves the dialog with no
        // message.
        if (actionCode == R.id.order_detail_cancel_tv) {
            builder.setMessage(getResources().getString(R.string.orders_cancel_order_dialog_title));
        } else if (actionCode == R.id.order_detail_delete_tv) {
            builder.setMessage(getResources().getString(R.string.orders_delete_order_dialog_title));
        }
        builder.setPositiveButton(getResources().getString(R.string.common_affirm_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                if (actionCode == R.id.order_detail_cancel_tv) {
                    // The request carries the stored sid and user id with this order's oid; the
                    // result arrives in ActionAskCallback.
                    cancelOrderApi.ask(SharedPreferencesUtils.getSid(), SharedPreferencesUtils.getUserId(), order.oid,
                            new ActionAskCallback<>(OrderDetailActivity.this));
                } else if (actionCode == R.id.order_detail_delete_tv) {
                    deleteOrderApi.ask(SharedPreferencesUtils.getSid(), SharedPreferencesUtils.getUserId(), order.oid,
                            new ActionAskCallback<>(OrderDetailActivity.this));
                }
                // Dismissed right after the request is sent, without waiting for the response.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.common_cancel_btn),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which){
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Shared by the cancel and delete requests; it only reports the server's message and leaves
     * the screen's data and buttons unchanged.
     */
    private final class ActionAskCallback<T> extends ActivityCallback<T> {

        public ActionAskCallback(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(T t, Response response) {
            // The cast assumes both API response types extend BaseEntity; any other type throws
            // ClassCastException here.
            BaseEntity baseEntity = (BaseEntity) t;
            // Shows the message from the response header, whether that reports success or a
            // refusal.
            ToastUtils.show(getActivity(), baseEntity.header.msg);
        }

        @Override
        public void onFinish() {

        }

    }

}
