/*
 * Shows the signed-in user's orders of one state as a ListView whose rows are views built ahead of
 * time. The state comes from the launching intent. initData asks for page 1, and the scroll
 * listener asks for the current page again when scrolling stops at the bottom. ContentAskCallback
 * accepts a reply only for the page still current, turns it into rows through loadContentData and
 * then advances the shared page counter. One touch listener reads the Order stored in each tapped
 * view's tag and opens details, payment or evaluation, or confirms a cancel or delete in a dialog.
 * A successful cancel or delete resets page to 1, clears the rows and reloads the list from the
 * start.
 */
package com.melroria.nyjmall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melroria.nyjmall.R;
import com.melroria.nyjmall.base.BaseActivity;
import com.melroria.nyjmall.base.BaseEntity;
import com.melroria.nyjmall.entity.Order;
import com.melroria.nyjmall.entity.OrderList;
import com.melroria.nyjmall.util.ActivityCallback;
import com.melroria.nyjmall.util.ApiUtils;
import com.melroria.nyjmall.util.RetrofitUtils;
import com.melroria.nyjmall.util.SharedPreferencesUtils;
import com.melroria.nyjmall.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

/** 我的 -- 我的订单 */
public class MyOrdersActivity extends BaseActivity {
    public final static String TAG = MyOrdersActivity.class.getSimpleName();
    /**
     * Key of the int intent extra that becomes orderState; if the extra is absent, orderState
     * stays 0.
     */
    public final static String EXTRA_ORDERS_TYPE = "extraOrdersType";

    private ListView contentLv;                                                 // 订单主控件
    private ApiUtils.UCenterCancelOrderApi cancelOrderApi;                      // 取消订单接口
    private ApiUtils.UCenterDeleteOrderApi deleteOrderApi;                      // 删除订单接口
    private ApiUtils.GetOrderListApi orderListApi;                              // List数据请求

    /**
     * Sent as the state filter in every list request. The value 2 also switches loadContentData to
     * the per-product evaluation layout with no summary rows.
     */
    private int orderState = 0;                                                 // 订单类型
    /**
     * Next page to request: it starts at 1, is raised only by an accepted ContentAskCallback
     * reply, and is set back to 1 after a successful cancel or delete.
     */
    private int page = 1;                                                       // 当前页
    private int pageSize = 15;                                                  // 一页显示多少条

    /**
     * Holds the finished row views in display order; the adapter returns these objects directly,
     * so each entry is exactly one list row. loadContentData and loadWaittingEvaluationData append
     * to it, and reloads or the evaluate action clear it.
     */
    private List<View> contentViewList = new ArrayList<>();                     // 订单ListView数据源

    /** ListView内Item单个与整体的点击事件 */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener(){
        // One listener instance is attached to every row body and bottom button, so this flag is
        // shared by all of them. It is set on ACTION_DOWN and cleared by any ACTION_MOVE, so a
        // press that drags before ACTION_UP triggers nothing.
        boolean isTap = false;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true for DOWN and MOVE keeps the rest of the gesture coming to this view;
            // only the ACTION_UP of a tap returns false.
            boolean isConsumption = true;                                                                           // 是否消耗事件, true消耗, false不消耗
            if(MotionEvent.ACTION_DOWN == event.getAction()){isTap = true;}
            if(MotionEvent.ACTION_MOVE == event.getAction()){isTap = false;}
            if(MotionEvent.ACTION_UP == event.getAction() && isTap){
                isConsumption = false;
                // The view id selects the action, and the tag holds the Order that loadContentData
                // attached to both the row body and that order's buttons.
                int actionCode = v.getId();                                                                         // 操作代码
                Order order = (Order)v.getTag();
                if(R.id.item_order_rl == actionCode){                                                               // 整体部分展示
                    Intent orderDetailIntent = new Intent(MyOrdersActivity.this, OrderDetailActivity.class);
                    orderDetailIntent.putExtra(OrderDetailActivity.EXTRA_ORDER, order);
                    startActivity(orderDetailIntent);
                } else if(R.id.item_order_bottom_cancel_tv == actionCode){                                          // 左下角取消订单(待付款)
                    checkCommitDialog(actionCode, order);
                } else if(R.id.item_order_bottom_pay_tv == actionCode){                                             // 右下角付款订单(待付款)
                    Intent payIntent = new Intent(MyOrdersActivity.this, PayActivity.class);
                    // The payment screen gets only the order id and the remaining amount to pay,
                    // not the whole Order.
                    payIntent.putExtra(PayActivity.EXTRA_ORDERS, order.oid);                                        // 订单id
                    payIntent.putExtra(PayActivity.EXTRA_PAY_MONEY, order.surplusmoney);                            // 支付金额
                    startActivity(payIntent);
                } else if(R.id.item_order_bottom_check_freight_tv == actionCode){                                   // 左下角查看物流(待收货)

                } else if(R.id.item_order_bottom_receive_tv == actionCode){                                         // 右下角收货(待收货)

                } else if(R.id.item_order_bottom_evaluation_tv == actionCode){                                      // 右下角评价订单(待评价)
                    // Replaces every row in the list with just this order's products in the
                    // evaluation layout, each product with its own evaluate button. The earlier
                    // rows come back only when something later clears the list and reloads it.
                    contentViewList.clear();
                    loadWaittingEvaluationData(order);
                    contentAdapter.notifyDataSetChanged();
                } else if(R.id.item_order_bottom_delete_tv == actionCode){                                          // 右下角删除订单(待评价, 已完成)
                    checkCommitDialog(actionCode, order);
                }
                // Resets the flag so the next gesture has to begin with ACTION_DOWN to count as a
                // tap.
                isTap = false;
            }
            return isConsumption;
        }
    };

    /** 内容展示 */
    private BaseAdapter contentAdapter = new BaseAdapter() {
        @Override
        public int getCount() { return contentViewList.size(); }

        @Override
        public Object getItem(int position) { return null; }

        @Override
        public long getItemId(int position) { return 0; }

        // convertView is ignored and the stored view is returned, so each row stays the one view
        // built for it, with its tags and listeners, and the number of views grows with every
        // loaded page.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return contentViewList.get(position);
        }
    };

    /** ListView滚动事件 */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Asks for the next page only when scrolling stops with the last row visible; page
            // itself is advanced only in ContentAskCallback, which drops a reply for a page other
            // than the current one, such as a second request for the same page.
            if(AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState && view.getLastVisiblePosition() == view.getCount() - 1){
                // The current page is passed twice: once as the page to fetch and once to the
                // callback as the page it must still match when the reply arrives.
                orderListApi.ask(SharedPreferencesUtils.getSid(), SharedPreferencesUtils.getUserId(),
                                            orderState, "", "", page, pageSize, new ContentAskCallback<>(MyOrdersActivity.this, page));
            }
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);

        // The order matters: findViews must run first because initData sets the adapter on
        // contentLv, and the first request may reply before initListener runs.
        findViews();
        initData();
        initListener();
    }

    @Override
    protected void findViews() {
        super.findViews();
        contentLv = (ListView)findViewById(R.id.my_orders_content_lv);
    }

    @Override
    protected void initData() {
        super.initData();
        // Must be read before the first request below, which sends orderState as its filter.
        orderState = getIntent().getIntExtra(EXTRA_ORDERS_TYPE, 0);                                 // 获取订单类型
        contentLv.setAdapter(contentAdapter);

        orderListApi = RetrofitUtils.createApi(this, ApiUtils.GetOrderListApi.class);
        // First page request; its reply fills the list through ContentAskCallback and raises page
        // to 2 if it is accepted.
        orderListApi.ask(SharedPreferencesUtils.getSid(), SharedPreferencesUtils.getUserId(),
                                    orderState, "", "", page, pageSize, new ContentAskCallback<>(this, page));
        cancelOrderApi = RetrofitUtils.createApi(this, ApiUtils.UCenterCancelOrderApi.class);
        deleteOrderApi = RetrofitUtils.createApi(this, ApiUtils.UCenterDeleteOrderApi.class);
    }

    private void initListener() {
        contentLv.setOnScrollListener(onScrollListener);
    }

    /** 加载内容数据 */
    private void loadContentData(OrderList orderList){
        // A null list, null orders or an empty page adds no rows and does not notify the adapter,
        // so the rows already shown stay unchanged.
        if(null != orderList && null != orderList.orders && 0 != orderList.orders.size()){              // 有数据,加载数据,显示ListView
            List<Order> orders = orderList.orders;
            for (Order order : orders){                                                                 // (大分组) 按单展示
                List<Order.Product> productList = order.products;
                // An order with no products adds no rows at all, not even its summary row.
                if(null != productList && 0 != productList.size()){                                     // 每个订单中包含商品数据信息
                    // In state 2, each product gets an evaluation row and no summary row is added;
                    // all other states use the per-product rows built below.
                    if(2 == orderState){
                        loadWaittingEvaluationData(order);                                              // 加载待评价数据
                    } else {
                        // Each product becomes one row. After the last product, one summary row
                        // with the order's buttons is added, so a 3-product order takes 4 rows.
                        for (int i=0; i<productList.size(); i++){                                       // (小分组) 按每个订单商品展示
                            Order.Product product = productList.get(i);
                            View productView = LayoutInflater.from(MyOrdersActivity.this).inflate(R.layout.item_order_lv, null);
                            RelativeLayout                      orderRl                     = (RelativeLayout)          productView.findViewById(R.id.item_order_rl);
                            ImageView                           imageIv                     = (ImageView)               productView.findViewById(R.id.item_order_image_iv);
                            TextView                            nameTv                      = (TextView)                productView.findViewById(R.id.item_order_name_tv);
                            TextView                            timeContentTv               = (TextView)                productView.findViewById(R.id.item_order_time_content_tv);
                            TextView                            statusContentTv             = (TextView)                productView.findViewById(R.id.item_order_status_content_tv);
                            TextView                            countTv                     = (TextView)                productView.findViewById(R.id.item_order_count_tv);
                            ImageLoader.getInstance().displayImage(product.showimg, imageIv, displayImageOptions);      // 数据加载
                            nameTv.setText(product.name);
                            timeContentTv.setText(order.addtime);
                            statusContentTv.setText(Order.getStatusName(order.orderstate));
                            countTv.setText("x " + product.buycount);
                            // Only the row body gets the tag and the shared listener; a tap
                            // anywhere on it opens OrderDetailActivity with this order.
                            orderRl.setTag(order);
                            orderRl.setOnTouchListener(onTouchListener);
                            contentViewList.add(productView);

                            // The summary is added only when i is the last index, so i+1 equals
                            // the number of products, not the total of their buycount. For
                            // products bought ×2 and ×5, the count shown is 2.
                            if(productList.size() - 1 == i){                                            // 需要添加Item底部选项（最后一行）
                                View sumView = LayoutInflater.from(MyOrdersActivity.this).inflate(R.layout.item_order_bottom_lv, null);
                                TextView                            bottomTitleTv               = (TextView)                sumView.findViewById(R.id.item_order_bottom_title_tv);
                                TextView                            cancelOrderTv               = (TextView)                sumView.findViewById(R.id.item_order_bottom_cancel_tv);
                                TextView                            payOrderTv                  = (TextView)                sumView.findViewById(R.id.item_order_bottom_pay_tv);
                                TextView                            checkFreightTv              = (TextView)                sumView.findViewById(R.id.item_order_bottom_check_freight_tv);
                                TextView                            deleteTv                    = (TextView)                sumView.findViewById(R.id.item_order_bottom_delete_tv);
                                TextView                            evaluationTv                = (TextView)                sumView.findViewById(R.id.item_order_bottom_evaluation_tv);
                                TextView                            receiveTv                   = (TextView)                sumView.findViewById(R.id.item_order_bottom_receive_tv);

                                // 分类展示
                                if(30 == order.orderstate){                                             // 待付款 --> 取消订单, 付款
                                    cancelOrderTv.setVisibility(View.VISIBLE);
                                    payOrderTv.setVisibility(View.VISIBLE);
                                    String                                sumCountStr                 = String.format(getResources().getString(R.string.orders_sum_count_1), i+1);
                                    // Html.fromHtml below turns the font tag into red text; the
                                    // amount is surplusmoney, the same value later sent to the
                                    // payment screen.
                                    String                                sumMoneyStr                 = "<font color='red'>" + "￥" + order.surplusmoney + "</font>";
                                    String                                sumFreightStr               = String.format(getResources().getString(R.string.orders_sum_count_2), order.shipfee);
                                    cancelOrderTv.setOnTouchListener(onTouchListener);
                                    cancelOrderTv.setTag(order);
                                    payOrderTv.setOnTouchListener(onTouchListener);
                                    payOrderTv.setTag(order);
                                    bottomTitleTv.setText(Html.fromHtml(sumCountStr + sumMoneyStr + sumFreightStr));
                                    contentViewList.add(sumView);
                                } else if(110 == order.orderstate){                                     // 待收货 --> 查看物流, 收货
                                    checkFreightTv.setVisibility(View.VISIBLE);
                                    receiveTv.setVisibility(View.VISIBLE);
                                    String                                sumCountStr                 = String.format(getResources().getString(R.string.orders_sum_count_1), i+1);
                                    String                                sumMoneyStr                 = "<font color='red'>" + "￥" + order.surplusmoney + "</font>";
                                    String                                sumFreightStr               = String.format(getResources().getString(R.string.orders_sum_count_2), order.shipfee);
                                    checkFreightTv.setOnTouchListener(onTouchListener);
                                    checkFreightTv.setTag(order);
                                    receiveTv.setOnTouchListener(onTouchListener);
                                    receiveTv.setTag(order);
                                    bottomTitleTv.setText(Html.fromHtml(sumCountStr + sumMoneyStr + sumFreightStr));
                                    contentViewList.add(sumView);
                                } else if(140 == order.orderstate){                                     // 待评价 --> 评价, 删除
                                    deleteTv.setVisibility(View.VISIBLE);
                                    evaluationTv.setVisibility(View.VISIBLE);
                                    String                                sumCountStr                 = String.format(getResources().getString(R.string.orders_sum_count_1), i+1);
                                    String                                sumMoneyStr                 = "<font color='red'>" + "￥" + order.surplusmoney + "</font>";
                                    String                                sumFreightStr               = String.format(getResources().getString(R.string.orders_sum_count_2), order.shipfee);
                                    evaluationTv.setOnTouchListener(onTouchListener);
                                    evaluationTv.setTag(order);
                                    deleteTv.setOnTouchListener(onTouchListener);
                                    deleteTv.setTag(order);
                                    bottomTitleTv.setText(Html.fromHtml(sumCountStr + sumMoneyStr + sumFreightStr));
                                    contentViewList.add(sumView);
                                } else if(160 == order.orderstate){                                     // 退款展示
                                    // Refund summaries use a refund title formatted with
                                    // surplusmoney, followed by the red amount, with no item
                                    // count, no freight and no buttons.
                                    String                                sumCountStr                 = String.format(getResources().getString(R.string.orders_bottom_refund_title), order.surplusmoney);
                                    String                                sumMoneyStr                 = "<font color='red'>" + "￥" + order.surplusmoney + "</font>";
                                    bottomTitleTv.setText(Html.fromHtml(sumCountStr + sumMoneyStr));
                                    contentViewList.add(sumView);
                                } else if(200 == order.orderstate) {                                    // 已完成 --> 删除
                                    deleteTv.setVisibility(View.VISIBLE);
                                    String                                sumCountStr                 = String.format(getResources().getString(R.string.orders_sum_count_1), i+1);
                                    String                                sumMoneyStr                 = "<font color='red'>" + "￥" + order.surplusmoney + "</font>";
                                    String                                sumFreightStr               = String.format(getResources().getString(R.string.orders_sum_count_2), order.shipfee);
                                    deleteTv.setOnTouchListener(onTouchListener);
                                    deleteTv.setTag(order);
                                    bottomTitleTv.setText(Html.fromHtml(sumCountStr + sumMoneyStr + sumFreightStr));
                                    contentViewList.add(sumView);
                                } else {                                                                // 其他状态只展示汇总, 无操作按钮
                                    String                                sumCountStr                 = String.format(getResources().getString(R.string.orders_sum_count_1), i+1);
                                    String                                sumMoneyStr                 = "<font color='red'>" + "￥" + order.surplusmoney + "</font>";
                                    String                                sumFreightStr               = String.format(getResources().getString(R.string.orders_sum_count_2), order.shipfee);
                                    bottomTitleTv.setText(Html.fromHtml(sumCountStr + sumMoneyStr + sumFreightStr));
                                    contentViewList.add(sumView);
                                }
                            }
                        }
                    }
                }
            }
            // The adapter is notified once, after every order on the page has been appended.
            contentAdapter.notifyDataSetChanged();
        }
    }

    /** 加载待评价数据 */
    private void loadWaittingEvaluationData(final Order order){
        // 评价订单展示方式与其他的不一样
        List<Order.Product> productList = order.products;
        // An order with no products adds nothing to the list.
        if(null != productList && 0 != productList.size()){
            for (final Order.Product product : productList){
                // One row per product, with no summary row; every row shares the final order
                // reference captured by its button's listener.
                View view = LayoutInflater.from(MyOrdersActivity.this).inflate(R.layout.item_order_waitting_evaluation_lv, null);
                ImageView                           imageIv                     = (ImageView)               view.findViewById(R.id.item_order_waitting_evaluation_image_tv);
                TextView                            nameTv                      = (TextView)                view.findViewById(R.id.item_order_waitting_evaluation_name_tv);
                TextView                            evaluationTv                = (TextView)                view.findViewById(R.id.item_order_waitting_evaluation_evaluation_tv);
                ImageLoader.getInstance().displayImage(product.showimg, imageIv, displayImageOptions);      // 数据加载
                nameTv.setText(product.name);
                evaluationTv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Consumes the whole gesture and fires on its ACTION_UP; a press that turns
                        // into a scroll gets ACTION_CANCEL from the list instead and opens nothing.
                        boolean isConsumptionEvent = true;
                        if(MotionEvent.ACTION_UP == event.getAction()){
                            Intent evaluationIntent = new Intent(MyOrdersActivity.this, EvaluationActivity.class);
                            // The evaluation screen gets the product's image URL, the order id and
                            // the product's recordid.
                            evaluationIntent.putExtra(EvaluationActivity.EXTRA_IMAGEURL, product.showimg);
                            evaluationIntent.putExtra(EvaluationActivity.EXTRA_ORDERID, order.oid);
                            evaluationIntent.putExtra(EvaluationActivity.EXTRA_RECORDID, product.recordid);
                            startActivity(evaluationIntent);
                        }
                        return isConsumptionEvent;
                    }
                });
                // Appended after the rows already in the list; callers decide whether the list is
                // cleared first.
                contentViewList.add(view);
            }
        }
    }

    /** 确认取消或删除订单, 发起网络请求 */
    private void checkCommitDialog(final int actionCode, final Order order){
        // Only the cancel and delete ids set a dialog message, and the touch listener calls this
        // method only with those two ids.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if(R.id.item_order_bottom_cancel_tv == actionCode){
            builder.setMessage(getResources().getString(R.string.orders_cancel_order_dialog_title));
        } else if(R.id.item_order_bottom_delete_tv == actionCode) {
            builder.setMessage(getResources().getString(R.string.orders_delete_order_dialog_title));
        }
        builder.setPositiveButton(getResources().getString(R.string.common_affirm_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // actionCode is checked again here to choose the API; both requests share
                // ActionAskCallback, which reloads the list when they succeed.
                if(R.id.item_order_bottom_cancel_tv == actionCode){
                    cancelOrderApi.ask(SharedPreferencesUtils.getSid(), SharedPreferencesUtils.getUserId(), order.oid,
                            new ActionAskCallback<>(MyOrdersActivity.this));
                } else if(R.id.item_order_bottom_delete_tv == actionCode){
                    deleteOrderApi.ask(SharedPreferencesUtils.getSid(), SharedPreferencesUtils.getUserId(), order.oid,
                            new ActionAskCallback<>(MyOrdersActivity.this));
                }
                // The dialog closes as soon as the request is sent; the result arrives later as a
                // toast from ActionAskCallback.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.common_cancel_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /** 操作回调接口 */
    private final class ActionAskCallback<T> extends ActivityCallback<T>{

        /**
         * Reports the result of cancel and delete requests; on success it triggers a full reload
         * of the list.
         */
        public ActionAskCallback(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onStart() {}

        @Override
        public void onSuccess(T object, Response response) {
            // The reply is treated as a BaseEntity so that its success code and header message can
            // be read, whatever T is.
            BaseEntity baseEntity = (BaseEntity)object;
            BaseActivity activity = getActivity();
            if(BaseEntity.isSuccessCode(baseEntity)){
                // Resetting page before the request makes the reload start at page 1 and makes
                // ContentAskCallback accept only a reply for page 1, so a late reply for an older
                // page is dropped.
                page = 1;
                contentViewList.clear();
                // Notifying right after clearing empties the list on screen at once, before the
                // fresh page 1 arrives.
                contentAdapter.notifyDataSetChanged();
                orderListApi.ask(SharedPreferencesUtils.getSid(), SharedPreferencesUtils.getUserId(),
                        orderState, "", "", page, pageSize, new ContentAskCallback<>(MyOrdersActivity.this, page));
                // The server's header message is shown whether the action succeeded or not.
                ToastUtils.show(activity, baseEntity.header.msg);
            } else {
                ToastUtils.show(activity, baseEntity.header.msg);
            }
        }

        @Override
        public void onFinish() {}
    }

    /** 内容回调接口 */
    private final class ContentAskCallback<T> extends ActivityCallback<T>{
        /** The page this request asked for. */
        private final int askedPage;

        /**
         * askedPage is fixed when the request is made, so it can be compared with page, which may
         * have changed by the time the reply arrives.
         */
        public ContentAskCallback(BaseActivity activity, int askedPage) {
            super(activity);
            this.askedPage = askedPage;
        }

        @Override
        public void onStart() { }

        @Override
        public void onSuccess(T object, Response response) {
            // Unchecked cast: the body is taken to be an OrderList, which loadContentData reads.
            BaseEntity<OrderList> baseEntity = (BaseEntity)object;
            BaseActivity activity = getActivity();
            // Rows are added and page advanced only for a success code with a non-empty body, for
            // the page still current; otherwise page stays, so the next scroll asks for the same
            // page again. Both branches show the header message.
            if(askedPage == page && BaseEntity.isSuccessCode(baseEntity) && BaseEntity.isNotEmptyBody(baseEntity)){
                ToastUtils.show(activity, baseEntity.header.msg);
                loadContentData(baseEntity.body);
                // Advanced only after the rows are added. For example, once page 1 is accepted,
                // page becomes 2; another reply that asked for page 1 then has askedPage 1 ≠ 2 and
                // adds nothing.
                page ++;
            } else {
                ToastUtils.show(activity, baseEntity.header.msg);
            }
        }

        @Override
        public void onFinish() { }
    }
}
