/*
 * Shows the cart as a list of store headers, each followed by its products, and lets the user
 * check products, change quantities, delete items, open a store's coupons and send the checked
 * selection on to order confirmation. The cart is fetched on every resume. The get, change and
 * delete requests all share AskCallBack, whose successful reply replaces the cached StoreCartInfo,
 * rebuilds the adapter and rewrites the bottom totals. Check state lives in productIsCheckedMap,
 * keyed by pid, which outlives each rebuild so that rows, the select-all box and createSelected
 * agree. Checkbox listeners are detached while boxes are set from code, so binding a row never
 * sends a request.
 */
package com.melroria.nyjmall.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melroria.nyjmall.R;
import com.melroria.nyjmall.activity.ConfirmOrderActivity;
import com.melroria.nyjmall.activity.CouponActivity;
import com.melroria.nyjmall.activity.LoginActivity;
import com.melroria.nyjmall.base.BaseActivity;
import com.melroria.nyjmall.base.BaseEntity;
import com.melroria.nyjmall.base.BaseFragment;
import com.melroria.nyjmall.base.Log;
import com.melroria.nyjmall.component.view.TitleView;
import com.melroria.nyjmall.entity.StoreCartInfo;
import com.melroria.nyjmall.entity.UserInfo;
import com.melroria.nyjmall.util.ActivityCallback;
import com.melroria.nyjmall.util.ApiUtils;
import com.melroria.nyjmall.util.RetrofitUtils;
import com.melroria.nyjmall.util.SharedPreferencesUtils;
import com.melroria.nyjmall.util.StringUtils;
import com.melroria.nyjmall.util.ToastUtils;
import com.melroria.nyjmall.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.client.Response;

public class TrolleyFragment extends BaseFragment {
    public static final String TAG = TrolleyFragment.class.getSimpleName();
    /**
     * Boolean extra read from the host activity's intent; when true the title bar's back arrow is
     * shown and finishes the activity, otherwise it is hidden.
     */
    public static final String EXTRA_SHOW_BACK_FLAG = "extraShowBackFlag";

    private ListView trolleyLv;
    private RelativeLayout settlementRl;
    private CheckBox checkAllCb;
    private TextView realPayTv;
    private TextView totalCashTv;
    private TextView goPayTv;

    private ApiUtils.CartsGetMyCart getCartApi;
    private ApiUtils.CartsChangeMyCart changeCartApi;
    private ApiUtils.CartsDelete deleteCartApi;

    protected TitleView mTitleView;
    protected ImageView mIvBack;
    protected ImageView mIvCustom;
    protected TextView mTvTitle;

    private StoreCartInfo storeCartInfo;
    private UserInfo userInfo;
    /**
     * Maps product pid to its checked state. It is filled by checkedAll, by row binding and by the
     * per-row listener, and it is never cleared, so choices persist across cart refetches. A pid
     * with no entry counts as checked.
     */
    private HashMap<String, Boolean> productIsCheckedMap = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        globalView = inflater.inflate(R.layout.fragment_trolley, container, false);

        // findViews must run before initData and initListener, which use mIvBack, goPayTv and
        // checkAllCb.
        findViews();
        initData();
        initListener();

        return globalView;
    }

    protected void findViews() {
        mTitleView = (TitleView) findViewById(R.id.layout_title);
        if (mTitleView != null) {
            mIvBack = (ImageView) mTitleView.getChild(TitleView.VIEW_BACK);
            mIvCustom = (ImageView) mTitleView.getChild(TitleView.VIEW_CUSTOM);
            mTvTitle = (TextView) mTitleView.getChild(TitleView.VIEW_TITLE);
        }
        trolleyLv = (ListView) findViewById(R.id.trolley_lv);
        settlementRl = (RelativeLayout) findViewById(R.id.trolley_rl_settlement_container);
        checkAllCb = (CheckBox) findViewById(R.id.trolley_cb_check_all);
        realPayTv = (TextView) findViewById(R.id.trolley_tv_real_pay);
        totalCashTv = (TextView) findViewById(R.id.trolley_tv_total_cash);
        goPayTv = (TextView) findViewById(R.id.trolley_tv_go_pay);
    }

    @Override    protected void initData() {
        super.initData();

        // The flag comes from the hosting activity's intent, so the same fragment shows a back
        // arrow only when the opening activity sets it.
        boolean isShowBackFlag = getActivity().getIntent().getBooleanExtra(EXTRA_SHOW_BACK_FLAG, false);
        if (isShowBackFlag) {
            mIvBack.setVisibility(View.VISIBLE);
        } else {
            mIvBack.setVisibility(View.GONE);
        }

        // All three APIs are later called with the user id and sid read from shared preferences at
        // call time.
        getCartApi = RetrofitUtils.createApi(getActivity(), ApiUtils.CartsGetMyCart.class);
        changeCartApi = RetrofitUtils.createApi(getActivity(), ApiUtils.CartsChangeMyCart.class);
        deleteCartApi = RetrofitUtils.createApi(getActivity(), ApiUtils.CartsDelete.class);

        userInfo = SharedPreferencesUtils.getUserInformation();
    }

    private void initListener() {
        if (mIvBack != null) {
            mIvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }

        goPayTv.setOnClickListener(onClickListener);

        // Set to checked before the listener is attached, so this initial state does not run
        // checkedAll.
        checkAllCb.setChecked(true);
        checkAllCb.setOnCheckedChangeListener(onCheckedAllChangeListener);
    }

    private void getCart() {
        // The cast requires the host activity to be a BaseActivity, or a ClassCastException is
        // thrown; the reply goes to AskCallBack.
        getCartApi.ask(SharedPreferencesUtils.getUserId(), SharedPreferencesUtils.getSid(), "",
                new AskCallBack<>((BaseActivity) getActivity()));
    }

    private void changeCart(String pid, String buycount, String selected) {
        // The reply to a change goes through the same AskCallBack, so a successful reply is read
        // as a full StoreCartInfo and replaces the displayed cart.
        changeCartApi.ask(SharedPreferencesUtils.getUserId(), SharedPreferencesUtils.getSid(), pid, buycount, selected,
                new AskCallBack<>((BaseActivity) getActivity()));
    }

    private void deleteCart(String pid, String selected) {
        // Sends the pid with an empty fourth argument; the reply is handled like any other cart
        // reply.
        deleteCartApi.ask(SharedPreferencesUtils.getUserId(), SharedPreferencesUtils.getSid(), pid, "",
                new AskCallBack<>((BaseActivity) getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Refetches on every resume, so the list reflects the server cart each time the fragment
        // returns to the front.
        getCart();
    }

    private CompoundButton.OnCheckedChangeListener onCheckedAllChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            checkedAll(isChecked);
        }
    };
    /**
     * 全选状态改变时处理
     * @param isChecked
     */
    private void checkedAll(boolean isChecked) {
        // Before the first cart reply storeCartInfo is null and nothing happens here, though the
        // checkbox itself still toggles.
        if(storeCartInfo != null) {
            List<StoreCartInfo.StoreCart> storeCarts = storeCartInfo.getStorecarts();
            for(int i = 0; i < storeCarts.size(); i++) {
                List<StoreCartInfo.Product> products = storeCarts.get(i).products;
                int size = products.size();
                // Every product pid is written, so this overrides any single-row choice made
                // earlier.
                for(int j = 0; j < size; j++) {
                    productIsCheckedMap.put(products.get(j).pid, isChecked);
                }
            }
            // Checking all refetches the cart, whose rebuilt rows read true from the map;
            // unchecking redraws from the cached cart, and each row then reads false.
            if(isChecked) {
                getCart();
            } else {
                setProductList(storeCartInfo);
            }
            // These totals come from the cached cart, not from the refetch, which answers later
            // through AskCallBack. Example: productamount 59.80 and totalcount 3 show the sum
            // label with ￥59.80 and the pay label formatted with 3; when unchecked it shows ￥0.00
            // and 0.
            if (isChecked) {
                String sumCountStr = getString(R.string.trolley_bottom_sum);
                String sumMoneyStr = "<font color='" + getResources().getColor(R.color.trolley_bottom_text_red) + "'>￥" + storeCartInfo.getCart().productamount + "</font>";
                realPayTv.setText(Html.fromHtml(sumCountStr + sumMoneyStr));
                goPayTv.setText(String.format(getString(R.string.trolley_bottom_pay), storeCartInfo.getCart().totalcount));
            } else {
                String sumCountStr = getString(R.string.trolley_bottom_sum);
                String sumMoneyStr = "<font color='" + getResources().getColor(R.color.trolley_bottom_text_red) + "'>￥0.00</font>";
                realPayTv.setText(Html.fromHtml(sumCountStr + sumMoneyStr));
                goPayTv.setText(String.format(getString(R.string.trolley_bottom_pay), 0));
            }
        }
    }

    /**
     * Flattens the store carts into one row list, each store header followed by its products. For
     * store A with p1 and p2 and store B with p3, the rows are A, p1, p2, B, p3 and products is
     * p1, p2, p3. The product list is kept on goPayTv's tag for the pay click, and a new adapter
     * is set on every call.
     */
    private void setProductList(StoreCartInfo storeCartInfo) {
        // Cached so that checkedAll and the bottom totals can reuse the latest cart.
        this.storeCartInfo = storeCartInfo;
        List<StoreCartInfo.StoreCart> storeCarts = storeCartInfo.getStorecarts();
        List<StoreCartInfo.Product> products = new ArrayList<>();
        List<Object> objectList = new ArrayList<>();

        for (int i = 0; i < storeCarts.size(); i++) {
            StoreCartInfo.StoreCart storeCart = storeCarts.get(i);
            products.addAll(storeCart.products);
            objectList.add(storeCart.storeinfo);
            for (StoreCartInfo.Product product: storeCart.products) {
                objectList.add(product);
            }
        }
        goPayTv.setTag(products);
        trolleyLv.setAdapter(new CartAdapter(getActivity(), objectList, products));
    }

    /**
     * Adapter over the mixed row list; productList holds only the products and is used to build
     * the selection string sent with each change.
     */
    class CartAdapter extends BaseAdapter {
        private Context context;
        private List<Object> objectList;
        private List<StoreCartInfo.Product> productList;

        public CartAdapter(Context context, List<Object> objectList, List<StoreCartInfo.Product> productList) {
            this.objectList = objectList;
            this.productList = productList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return objectList.size();
        }

        @Override
        public Object getItem(int position) {
            return objectList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object object = objectList.get(position);
            // Rows are told apart only by the object's type. No view types are declared, so a
            // recycled view may come from the other layout.
            if(object instanceof StoreCartInfo.Store) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_trolley_store_lv, null);
                    Holder holder = new Holder();
                    holder.storeCouponIv = (ImageView) convertView.findViewById(R.id.item_trolley_coupon_iv);
                    holder.storeNameTv = (TextView) convertView.findViewById(R.id.item_trolley_name_tv);
                    convertView.setTag(holder);
                }

                Holder holder = (Holder) convertView.getTag();
                // A null coupon view means the recycled view was a product row, so a store row is
                // inflated afresh.
                if (holder.storeCouponIv == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_trolley_store_lv, null);
                    holder = new Holder();
                    holder.storeCouponIv = (ImageView) convertView.findViewById(R.id.item_trolley_coupon_iv);
                    holder.storeNameTv = (TextView) convertView.findViewById(R.id.item_trolley_name_tv);
                    convertView.setTag(holder);
                }
                final StoreCartInfo.Store store = (StoreCartInfo.Store) object;
                holder.storeNameTv.setText(store.name);
                // The coupon icon opens CouponActivity with this store's id.
                holder.storeCouponIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent couponIntent = new Intent(getActivity(), CouponActivity.class);
                        couponIntent.putExtra(CouponActivity.EXTRA_STOREID, store.storeid);
                        startActivity(couponIntent);
                    }
                });
            } else {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_trolley_product_lv, null);
                    Holder holder = new Holder();
                    holder.cb_checked = (CheckBox) convertView.findViewById(R.id.item_trolley_check);
                    holder.iv_goods_img = (ImageView) convertView.findViewById(R.id.item_trolley_img);
                    holder.tv_goods_name = (TextView) convertView.findViewById(R.id.item_trolley_goods_name);
                    holder.tv_goods_cash = (TextView) convertView.findViewById(R.id.item_trolley_goods_cash);
                    holder.tv_minus = (TextView) convertView.findViewById(R.id.item_trolley_minus);
                    holder.tv_goods_count = (TextView) convertView.findViewById(R.id.item_trolley_count);
                    holder.tv_plus = (TextView) convertView.findViewById(R.id.item_trolley_plus);
                    holder.iv_goods_delete = (ImageView) convertView.findViewById(R.id.item_trolley_delete);
                    convertView.setTag(holder);
                }

                Holder holder = (Holder) convertView.getTag();
                // A null checkbox means the recycled view was a store row, so a product row is
                // inflated instead.
                if (holder.cb_checked == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_trolley_product_lv, null);
                    holder = new Holder();
                    holder.cb_checked = (CheckBox) convertView.findViewById(R.id.item_trolley_check);
                    holder.iv_goods_img = (ImageView) convertView.findViewById(R.id.item_trolley_img);
                    holder.tv_goods_name = (TextView) convertView.findViewById(R.id.item_trolley_goods_name);
                    holder.tv_goods_cash = (TextView) convertView.findViewById(R.id.item_trolley_goods_cash);
                    holder.tv_minus = (TextView) convertView.findViewById(R.id.item_trolley_minus);
                    holder.tv_goods_count = (TextView) convertView.findViewById(R.id.item_trolley_count);
                    holder.tv_plus = (TextView) convertView.findViewById(R.id.item_trolley_plus);
                    holder.iv_goods_delete = (ImageView) convertView.findViewById(R.id.item_trolley_delete);
                    convertView.setTag(holder);
                }

                StoreCartInfo.Product product = (StoreCartInfo.Product) objectList.get(position);

                // A new listener is made on every bind so it refers to the product now shown in
                // this row.
                OnCheckedSingleChangeListener changeListener = new OnCheckedSingleChangeListener(product);
                Boolean isChecked = productIsCheckedMap.get(product.pid);
                // Only an explicit false leaves the box unchecked; a missing entry is treated as
                // checked and recorded as true. Listeners are detached around setChecked so
                // binding never calls changeCart or checkedAll.
                if (isChecked != null && !isChecked) {
                    if (!isChecked) {
                        holder.cb_checked.setOnCheckedChangeListener(null);
                        holder.cb_checked.setChecked(false);
                        holder.cb_checked.setOnCheckedChangeListener(changeListener);
                        // Any unchecked product clears the select-all box without running
                        // checkedAll.
                        TrolleyFragment.this.checkAllCb.setOnCheckedChangeListener(null);
                        TrolleyFragment.this.checkAllCb.setChecked(false);
                        TrolleyFragment.this.checkAllCb.setOnCheckedChangeListener(onCheckedAllChangeListener);
                        productIsCheckedMap.put(product.pid, false);
                    }
                } else {
                    holder.cb_checked.setOnCheckedChangeListener(null);
                    holder.cb_checked.setChecked(true);
                    holder.cb_checked.setOnCheckedChangeListener(changeListener);
                    productIsCheckedMap.put(product.pid, true);
                }
                // The image path is chosen according to the target ImageView and loaded through
                // the shared ImageLoader with displayImageOptions.
                String url = Utility.getImagePathByImageView(product.showimg, holder.iv_goods_img);
                ImageLoader.getInstance().displayImage(url, holder.iv_goods_img, displayImageOptions);

                holder.tv_goods_name.setText(product.name);
                holder.tv_goods_cash.setText("￥" + product.shopprice + "元");
                // buycount is a string and is shown as received.
                holder.tv_goods_count.setText(product.buycount);

                // One listener serves plus, minus and delete, telling them apart by view id.
                TrolleyOnClickListener onClickListener = new TrolleyOnClickListener(product);
                holder.tv_plus.setOnClickListener(onClickListener);
                holder.tv_minus.setOnClickListener(onClickListener);
                holder.iv_goods_delete.setOnClickListener(onClickListener);

            }

            return convertView;
        }

        /**
         * Click handler bound to one product; it edits that product's buycount in place and sends
         * the new count with the current selection.
         */
        class TrolleyOnClickListener implements View.OnClickListener {
            private StoreCartInfo.Product product;

            public TrolleyOnClickListener(StoreCartInfo.Product product) {
                this.product = product;
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.item_trolley_minus:
                        // A buycount that is not an integer, or already 1, is ignored and no
                        // request is sent. The local count is changed before the request, and the
                        // list is rebuilt from the reply.
                        if (StringUtils.isInteger(product.buycount) && Integer.parseInt(product.buycount) > 1) {
                            int count = Integer.parseInt(product.buycount);
                            count--;
                            product.buycount = String.valueOf(count);
                            changeCart(product.pid, product.buycount, createSelected(productList));
                        }
                        break;
                    case R.id.item_trolley_plus:
                        // Plus has no upper limit here: any integer count is raised by one, so "3"
                        // becomes "4" and 4 is sent.
                        if (StringUtils.isInteger(product.buycount)) {
                            int count = Integer.parseInt(product.buycount);
                            count++;
                            product.buycount = String.valueOf(count);
                            changeCart(product.pid, product.buycount, createSelected(productList));
                        }
                        break;
                    case R.id.item_trolley_delete:
                        // Deletion sends only the pid; the selection string built here is passed
                        // to deleteCart.
                        deleteCart(product.pid, createSelected(productList));
                        break;
                }
            }

        }

        /**
         * Fired only by user taps, since binding detaches it before setting the box.
         */
        class OnCheckedSingleChangeListener implements CompoundButton.OnCheckedChangeListener {
            private StoreCartInfo.Product product;

            public OnCheckedSingleChangeListener(StoreCartInfo.Product product) {
                this.product = product;
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores "true" or "false" on the product and in the map, so the selection string
                // built below now includes or excludes this pid.
                product.selected = String.valueOf(isChecked);
                productIsCheckedMap.put(product.pid, isChecked);
                // Unchecking clears select-all without running checkedAll; checking one product
                // never re-checks select-all, even when every product is then checked.
                if (!isChecked) {
                    checkAllCb.setOnCheckedChangeListener(null);
                    checkAllCb.setChecked(isChecked);
                    checkAllCb.setOnCheckedChangeListener(onCheckedAllChangeListener);
                }
                // Sends the product's current count, unchanged, together with the rebuilt
                // selection.
                changeCart(product.pid, product.buycount, createSelected(productList));
            }
        }

        /**
         * One holder class serves both row kinds; only the fields of the inflated layout are set,
         * and the null checks in getView rely on that.
         */
        class Holder {
            //coupon
            ImageView storeCouponIv;
            TextView storeNameTv;
            //product
            CheckBox cb_checked;
            ImageView iv_goods_img;
            TextView tv_goods_name;
            TextView tv_goods_cash;
            TextView tv_minus;
            TextView tv_goods_count;
            TextView tv_plus;
            ImageView iv_goods_delete;

        }
    }

    /**
     * Builds the selection as type_pid pairs joined by '-', in list order. Example: (type 1, pid
     * 10, true), (type 2, pid 11, false) and (type 1, pid 12, no entry) give "1_10-1_12". A null
     * or empty list, or one with nothing checked, gives an empty string.
     */
    private String createSelected(List<StoreCartInfo.Product> products) {
        String str = "";
        if (products != null && products.size() != 0) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < products.size(); i++) {
                StoreCartInfo.Product product = products.get(i);
                // products not yet shown in the list count as checked
                Boolean checked = productIsCheckedMap.get(product.pid);
                if (checked == null || checked) {
                    if (buffer.length() == 0) {
                        buffer.append(product.type + "_" + product.pid);
                    } else {
                        buffer.append("-" + product.type + "_" + product.pid);
                    }
                }
            }
            str = buffer.toString();
        }
        return str;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int sourceId = v.getId();
            switch (sourceId) {
                case R.id.trolley_tv_go_pay:
                    // The tag is the list stored by setProductList; before any cart reply it is
                    // null, createSelected returns empty and the toast is shown.
                    List<StoreCartInfo.Product> productList = (List<StoreCartInfo.Product>) v.getTag();
                    String selectProductStr = createSelected(productList);
                    if (StringUtils.isBlank(selectProductStr)) {
                        ToastUtils.show(getActivity(), getString(R.string.trolley_empty_toast));
                    } else {
                        // A blank user id opens login instead of order confirmation, and the
                        // selection is not passed on.
                        if (!StringUtils.isBlank(SharedPreferencesUtils.getUserId())) {
                            Intent intent = new Intent(getActivity(), ConfirmOrderActivity.class);
                            intent.putExtra(ConfirmOrderActivity.EXTRA_SELECT_PRODUCT, selectProductStr);
                            startActivity(intent);
                        } else {
                            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(loginIntent);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Shared callback for get, change and delete; every reply is cast to BaseEntity<StoreCartInfo>
     * whatever T is.
     */
    class AskCallBack<T> extends ActivityCallback<T> {
        public AskCallBack(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onStart() {
            Log.i(TAG, "onStart");
        }

        @Override
        public void onSuccess(T object, Response response) {
            Log.i(TAG, "onSuccess");
            BaseEntity<StoreCartInfo> entity = (BaseEntity<StoreCartInfo>) object;
            // The server message is shown for every reply, whether or not its code means success.
            ToastUtils.show(getActivity(), entity.header.msg);
            if (BaseEntity.isSuccessCode(entity)) {
                // The list is rebuilt first, which updates storeCartInfo, and the totals below
                // read from that new cart.
                setProductList(entity.body);

                String sumCountStr = TrolleyFragment.this.getString(R.string.trolley_bottom_sum);
                String sumMoneyStr = "<font color='" + TrolleyFragment.this.getResources().getColor(R.color.trolley_bottom_text_red) + "'>￥" + storeCartInfo.getCart().productamount + "</font>";
                realPayTv.setText(Html.fromHtml(sumCountStr + sumMoneyStr));
                goPayTv.setText(String.format(TrolleyFragment.this.getString(R.string.trolley_bottom_pay), storeCartInfo.getCart().totalcount));
            }
        }

        @Override
        public void onFinish() {
            Log.i(TAG, "onFinish");
        }
    }

}
