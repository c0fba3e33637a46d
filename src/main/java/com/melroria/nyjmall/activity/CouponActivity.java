/*
 * Shows the coupon types offered for a store or goods item and lets the user claim one. Creation
 * reads the store and goods ids from the intent, builds the list and claim APIs, and requests the
 * list. CouponGrantAskCallback turns each returned coupon type into a ready-made row view, tags
 * the row with its CouponType and stores it in viewList. couponAdapter serves those same views. A
 * row tap reads the tag back and either opens login, shows an "already taken" toast, or sends a
 * claim whose callback closes the screen on success.
 */
package com.melroria.nyjmall.activity;

import android.content.Intent;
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
import com.melroria.nyjmall.entity.CouponInfo;
import com.melroria.nyjmall.entity.UserInfo;
import com.melroria.nyjmall.util.ActivityCallback;
import com.melroria.nyjmall.util.ApiUtils;
import com.melroria.nyjmall.util.RetrofitUtils;
import com.melroria.nyjmall.util.SharedPreferencesUtils;
import com.melroria.nyjmall.util.StringUtils;
import com.melroria.nyjmall.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

/**
 * 优惠券领取界面
 * 
 */
public class CouponActivity extends BaseActivity {

	public static final String TAG = CouponActivity.class.getSimpleName();
	
	/**
	 * Intent extra key read in initData; a missing or blank value is sent to the server as an
	 * empty string.
	 */
	public static String EXTRA_STOREID = "extraStoreId";
	public static String EXTRA_GOODSID = "extraGoodsId";
	
	private ListView couponLv;
	
	private ApiUtils.CouponGetCouponGrantList couponGrantListApi;
	/**
	 * Used only by the row click listener; initData creates it before initListener attaches that
	 * listener.
	 */
	private ApiUtils.CouponGetCoupon getCouponApi;
	
	/**
	 * The only source of rows: CouponGrantAskCallback fills it in server order, and couponAdapter
	 * reads it directly for its count and views.
	 */
	private List<View> viewList = new ArrayList<View>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		findViews();
		// Order matters: initData sets the adapter and creates getCouponApi before the click
		// listener that needs them is attached.
		initData();
		initListener();
	}

	@Override
	protected void findViews() {
		couponLv = (ListView) findViewById(R.id.coupon_lv);
	}
	
	@Override
	protected void initData() {
		// Attached while viewList is empty, so the list shows no rows until the grant-list
		// response arrives and notifies the adapter.
		couponLv.setAdapter(couponAdapter);
		
		String storeId = getIntent().getStringExtra(EXTRA_STOREID);
		String goodsId = getIntent().getStringExtra(EXTRA_GOODSID);
		
		// getStringExtra gives null for an absent extra, so null and blank ids are both normalised
		// to "" before the request.
		if (StringUtils.isBlank(storeId)) {
			storeId = "";
		}
		
		if (StringUtils.isBlank(goodsId)) {
			goodsId = "";
		}
		
		// 初始化获取优惠券的API 以及 领取优惠券的API
		couponGrantListApi = RetrofitUtils.createApi(this, ApiUtils.CouponGetCouponGrantList.class);
		getCouponApi = RetrofitUtils.createApi(this, ApiUtils.CouponGetCoupon.class);
		
		
		// Arguments go as sid, user id, goodsId, then storeId; the response is handled by
		// CouponGrantAskCallback.
		couponGrantListApi.ask(SharedPreferencesUtils.getSid(), SharedPreferencesUtils.getUserId(), goodsId, storeId, new CouponGrantAskCallback<BaseEntity<CouponInfo>>(this));
	}
	
	private void initListener() {
		couponLv.setOnItemClickListener(couponOnItemClickListener);
	}

	private BaseAdapter couponAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return viewList.size();
		}
		
		@Override
		public Object getItem(int position) {
			// Row data is not kept here; the click listener reads the CouponType from the row
			// view's tag instead.
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 每个位置都有自己预先创建的view, 不复用convertView
			return viewList.get(position);
		}
	};
	
	private AdapterView.OnItemClickListener couponOnItemClickListener = new AdapterView.OnItemClickListener() {
		
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The tag was set to this row's CouponType when the row was inflated.
			CouponInfo.CouponType couponType = (CouponInfo.CouponType) view.getTag();
			UserInfo userInfo = SharedPreferencesUtils.getUserInformation();
			
			// No stored user info means not logged in; the login screen opens and no claim request
			// is sent.
			if (userInfo == null) {
				Intent loginIntent = new Intent(CouponActivity.this, LoginActivity.class);
				CouponActivity.this.startActivity(loginIntent);
			} else {
				// Uses the flag from the last list response; it is not updated after a claim
				// because the screen closes on success.
				if (couponType.isreceived) {
					ToastUtils.show(CouponActivity.this, getString(R.string.can_get_coupon_taked));
				} else {
					getCouponApi.ask(SharedPreferencesUtils.getSid(), userInfo.userinfo.userid, couponType.coupontypeid, new CouponGetAskCallback<BaseEntity<CouponInfo>>(CouponActivity.this));
				}
				
			}
			
		}
	};
	
	/**
	 * Handles the claim response; onStart and onFinish do nothing.
	 */
	private final class CouponGetAskCallback<T> extends ActivityCallback<T> {

		public CouponGetAskCallback(BaseActivity activity) {
			super(activity);
		}

		@Override
		public void onStart() {
			
		}

		@Override
		public void onSuccess(T object, Response response) {
			BaseEntity<CouponInfo> baseEntity = (BaseEntity<CouponInfo>) object;

			// The server message is shown whether or not the claim succeeded.
			ToastUtils.show(getActivity(), baseEntity.header.msg);
			
			if (BaseEntity.isSuccessCode(baseEntity)) {
				finish();
			}
		}

		@Override
		public void onFinish() {
			
		}
	}
	
	private final class CouponGrantAskCallback<T> extends ActivityCallback<T> {

		public CouponGrantAskCallback(BaseActivity activity) {
			super(activity);
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(T object, Response response) {
			BaseEntity<CouponInfo> baseEntity = (BaseEntity<CouponInfo>) object;

			ToastUtils.show(getActivity(), baseEntity.header.msg);
			
			// Rows are rebuilt only when the code is a success and the body is present.
			if (BaseEntity.isSuccessCode(baseEntity) && BaseEntity.isNotEmptyBody(baseEntity)) {
				List<CouponInfo.CouponType> couponTypeList = baseEntity.body.coupontypelist;
				// A null or empty list leaves the existing rows and the adapter unchanged.
				if (couponTypeList != null && couponTypeList.size() != 0) {
					// Cleared before rebuilding so that a repeated response replaces rows instead
					// of appending duplicates.
					viewList.clear();
					for(CouponInfo.CouponType couponType : couponTypeList) {
						// 新建一个view
						View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_goods_base_pop_coupon_lv, null);
						// The click listener reads this tag to know which coupon type to claim.
						view.setTag(couponType);
						TextView moneyTv = (TextView) view.findViewById(R.id.goods_base_pop_coupon_money_tv);
						TextView tipTv = (TextView) view.findViewById(R.id.goods_base_pop_coupon_description_tv);
						TextView dateTv = (TextView) view.findViewById(R.id.goods_base_pop_coupon_date_tv);
						TextView takeTv = (TextView) view.findViewById(R.id.goods_base_pop_coupon_take_tv);
						// 设置优惠券的 价格 描述 起止时间 是否领取
						moneyTv.setText(couponType.discountvalue);
						tipTv.setText(couponType.couponname);
						// The two times are joined with a hyphen as given, with no formatting; for
						// example, start "S" and end "E" show as "S-E".
						dateTv.setText(couponType.usestarttime+"-"+couponType.useendtime);
						if (couponType.isreceived) {
							takeTv.setText(getString(R.string.can_get_coupon_taked));
						} else {
							takeTv.setText(getString(R.string.can_get_coupon_untake));
						}
						viewList.add(view);
					}
					
					// Called once after all rows exist, so the ListView asks getView for the new
					// set.
					couponAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onFinish() {

		}
	}
	
}
