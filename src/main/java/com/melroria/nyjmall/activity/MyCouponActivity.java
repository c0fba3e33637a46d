/*
 * Lists the stored user's coupons for one of three states (not used, used, expired), chosen with
 * three tab labels. onResume fetches the current state, so the first load and every return to the
 * screen reload the list. A click on a different tab changes currentState and fetches again. The
 * reply arrives in an inner callback that sets a new CouponAdapter on the ListView, whose rows
 * show each coupon's value, coupon number and end time.
 */
package com.melroria.nyjmall.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melroria.nyjmall.R;
import com.melroria.nyjmall.base.BaseActivity;
import com.melroria.nyjmall.base.BaseEntity;
import com.melroria.nyjmall.component.view.DrawableTextView;
import com.melroria.nyjmall.entity.CouponInfo;
import com.melroria.nyjmall.entity.UserInfo;
import com.melroria.nyjmall.util.ActivityCallback;
import com.melroria.nyjmall.util.ApiUtils;
import com.melroria.nyjmall.util.RetrofitUtils;
import com.melroria.nyjmall.util.SharedPreferencesUtils;
import com.melroria.nyjmall.util.ToastUtils;

import java.util.List;

import retrofit.client.Response;

public class MyCouponActivity extends BaseActivity {
    public static final String TAG = MyCouponActivity.class.getSimpleName();
    /**
     * Sent to the API as the decimal string of the value, so 2 becomes "2".
     */
    public static final int STATE_NOT_USED = 1;
    public static final int STATE_HAD_USED = 2;
    public static final int STATE_OUT_DATE = 3;

    private TextView tv_not_used = null;
    private TextView tv_had_used = null;
    private TextView tv_out_date = null;
    private ListView lv_coupon = null;

    /**
     * Starts at STATE_NOT_USED in init; onResume reloads whichever state is current.
     */
    private int currentState;
    private ApiUtils.CouponGetCouponList getCouponApi;
    /**
     * Holds the last list received; each adapter keeps its own reference to the list it was given.
     */
    private List<CouponInfo.Coupon> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        getCouponApi = RetrofitUtils.createApi(this, ApiUtils.CouponGetCouponList.class);
        findViews();
        // init runs before onResume, so the first fetch already has a state.
        init();
    }

    @Override
    protected void findViews() {
        super.findViews();
        tv_not_used = (TextView) findViewById(R.id.coupon_tv_not_used);
        tv_had_used = (TextView) findViewById(R.id.coupon_tv_had_used);
        tv_out_date = (TextView) findViewById(R.id.coupon_tv_out_date);
        lv_coupon = (ListView) findViewById(R.id.my_coupon_lv);
    }

    private void init(){
        currentState = STATE_NOT_USED;
        tv_not_used.setOnClickListener(onClickListener);
        tv_had_used.setOnClickListener(onClickListener);
        tv_out_date.setOnClickListener(onClickListener);

        lv_coupon.setOnItemClickListener(onItemClickListener);
    }

    private View.OnClickListener  onClickListener= new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.coupon_tv_not_used:
                    // A click on the tab already shown sends nothing; only a change of state
                    // triggers a request.
                    if(currentState != STATE_NOT_USED){
                        currentState = STATE_NOT_USED;
                        getCoupon(currentState);
                    }
                    break;
                case R.id.coupon_tv_had_used:
                    if(currentState != STATE_HAD_USED){
                        currentState = STATE_HAD_USED;
                        getCoupon(currentState);
                    }
                    break;
                case R.id.coupon_tv_out_date:
                    if(currentState != STATE_OUT_DATE){
                        currentState = STATE_OUT_DATE;
                        getCoupon(currentState);
                    }
                    break;
            }
        }
    };

    private void getCoupon(int state){
        // Read on each call, so a user must already be stored; its userid and sid go with the
        // request.
        UserInfo userInfo = SharedPreferencesUtils.getUserInformation();
        getCouponApi.ask(
                userInfo.userinfo.userid,
                userInfo.sid,
                state+"",
                new AskCallBack<>(MyCouponActivity.this));
    }

    /**
     * Not static, so it reads and writes the activity's list view and data field directly.
     */
    class AskCallBack<T> extends ActivityCallback<T> {

        public AskCallBack(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(T object, Response response) {

            @SuppressWarnings("unchecked")
            BaseEntity<CouponInfo> entity = (BaseEntity<CouponInfo>) object;
            // Every reply shows the header message, but only a success code touches the list, so a
            // failed reply leaves the previous rows in place.
            if(BaseEntity.isSuccessCode(entity)){
                ToastUtils.show(getActivity(), entity.header.msg);
                // Each success sets a new adapter. When the list is null, no adapter is set, so
                // the previous state's rows go and the list shows none.
                data = entity.body.getCouponlist();
                lv_coupon.setAdapter(data != null ? new CouponAdapter(getActivity(), data) : null);
            }else {
                ToastUtils.show(getActivity(), entity.header.msg);
            }
        }

        @Override
        public void onFinish() {

        }
    }

    private AdapterView.OnItemClickListener onItemClickListener  = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        }
    };

    class CouponAdapter extends BaseAdapter {
        private Context context;
        private List<CouponInfo.Coupon> data;

        public CouponAdapter(Context context, List<CouponInfo.Coupon> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            // Counts the list given at construction; that list is never null, because a null reply
            // list sets no adapter.
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the position as the id, since coupons carry no key here.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // New rows are inflated and get a holder; recycled rows reuse the holder from their
            // tag, so the three view lookups run once per row view.
            if(view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_coupon, null);
                Holder holder = new Holder();
                holder.dtv_cash = (DrawableTextView) view.findViewById(R.id.item_coupon_dtv_cash);
                holder.tv_couponId = (TextView) view.findViewById(R.id.item_coupon_tv_coupon_id);
                holder.tv_coupon_end_time = (TextView) view.findViewById(R.id.item_coupon_tv_end_time);

                view.setTag(holder);
            }

            Holder holder  = (Holder)view.getTag();
            CouponInfo.Coupon coupon = data.get(i);
            // All three texts are reset on every bind, so a recycled view never shows the previous
            // coupon; a discountvalue of 10 shows as ￥10.
            holder.dtv_cash.setText("￥"+coupon.discountvalue);
            holder.tv_couponId.setText("券号："+coupon.couponsn);
            holder.tv_coupon_end_time.setText(coupon.useendtime+"到期");
            return view;
        }

        class Holder{
            DrawableTextView dtv_cash;
            TextView tv_couponId;
            TextView tv_coupon_end_time;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on each return, so the list for the current tab is reloaded
        // every time the screen comes back.
        getCoupon(currentState);
    }
}
