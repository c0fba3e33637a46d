/*
 * Goods detail screen with a three-page ViewPager for base info, web detail and evaluations,
 * switched by tab views, plus share, cart, add-to-cart and buy actions. Add-to-cart and buy send
 * the same CartsAddProduct request using GoodsBaseFragment's static goodsId and buyNum and this
 * class's static realStoreId. They differ only in the flag given to JoinCartAskCallback, which
 * decides whether a successful add continues to login or to the confirm-order screen. The back key
 * is offered to the base fragment first.
 */
package com.melroria.nyjmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melroria.nyjmall.R;
import com.melroria.nyjmall.base.BaseActivity;
import com.melroria.nyjmall.base.BaseEntity;
import com.melroria.nyjmall.entity.StoreCartInfo;
import com.melroria.nyjmall.fragment.GoodsBaseFragment;
import com.melroria.nyjmall.fragment.GoodsEvaluationFragment;
import com.melroria.nyjmall.fragment.WebSiteFragment;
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
 * 商品详情界面
 * 
 */
public class GoodsActivity extends BaseActivity {

	private static final String TAG = GoodsActivity.class.getSimpleName();
	
	/**
	 * Boolean extra; when absent it reads as false, so realStoreId becomes "".
	 */
	public static final String EXTRA_IS_FROM_SCAN_FLAG = "extraIsFromScanFlag";
	/**
	 * Static, so the value outlives this activity; each new screen sets it, to the scanned shop's id
	 * when opened from a scan and to empty otherwise.
	 */
	public static String realStoreId = "";
	
	private ImageView backIv; // 返回
	private TextView baseTv; // 商品基本信息
	private TextView detailTv; // 商品详情
	private TextView evaluationTv; // 商品评价
	private ViewPager viewPager; // 主体部分

	private TextView shareTv; // 分享
	private TextView trolleyTv; // 购物车
	private TextView joinTv; // 加入购物车
	private TextView buyTv; // 立即购买

	/**
	 * The insertion order in initData fixes the page indexes 0, 1 and 2 that the tab clicks
	 * select.
	 */
	private List<Fragment> pageList = new ArrayList<Fragment>();
	/**
	 * Created with the activity; pageList holds these same instances, and onKeyDown calls
	 * baseFragment directly.
	 */
	private GoodsBaseFragment baseFragment = new GoodsBaseFragment();
	private WebSiteFragment detailFragment = new WebSiteFragment();
	private GoodsEvaluationFragment evaluationFragment = new GoodsEvaluationFragment();
	private GoodsPageAdapter pageAdapter;
	
	ApiUtils.CartsAddProduct addProductApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods);
		findViews();
		initData();
		initListener();
	}

	@Override
	protected void findViews() {
		backIv = (ImageView) findViewById(R.id.goods_back_iv);
		baseTv = (TextView) findViewById(R.id.goods_base_tv);
		detailTv = (TextView) findViewById(R.id.goods_detail_tv);
		evaluationTv = (TextView) findViewById(R.id.goods_evaluation_tv);
		viewPager = (ViewPager) findViewById(R.id.goods_vp);
		shareTv = (TextView) findViewById(R.id.goods_share_tv);
		trolleyTv = (TextView) findViewById(R.id.goods_trolley_tv);
		joinTv = (TextView) findViewById(R.id.goods_join_tv);
		buyTv = (TextView) findViewById(R.id.goods_buy_tv);
	}

	@Override
	protected void initData() {
		// 加入购物车和立即购买的API
		addProductApi = RetrofitUtils.createApi(this, ApiUtils.CartsAddProduct.class);
		
		// 这里需要判断是否 是来自扫一扫
		boolean isFromScanFlag = getIntent().getBooleanExtra(EXTRA_IS_FROM_SCAN_FLAG, false);
		if (isFromScanFlag) { // 是从扫一扫过来的 要获取当前店铺的id
			// When opened from a scan, the shop uid stored in preferences becomes the store id
			// sent with cart requests.
			realStoreId = SharedPreferencesUtils.getShopuid();
		} else {
			realStoreId = "";
		}
		
		// Base, detail, evaluation: must stay in this order to match setCurrentItem(0/1/2) in the
		// click handler.
		pageList.add(baseFragment);
		pageList.add(detailFragment);
		pageList.add(evaluationFragment);
		pageAdapter = new GoodsPageAdapter(getSupportFragmentManager());
		pageAdapter.setList(pageList);
		viewPager.setAdapter(pageAdapter);
		// With 3 pages and a limit of 2, every page is within reach of any current page; from page
		// 0, pages 1 and 2 are both kept.
		viewPager.setOffscreenPageLimit(2);
	}

	private void initListener() {
		backIv.setOnClickListener(onClickListener);
		baseTv.setOnClickListener(onClickListener);
		detailTv.setOnClickListener(onClickListener);
		evaluationTv.setOnClickListener(onClickListener);
		shareTv.setOnClickListener(onClickListener);
		trolleyTv.setOnClickListener(onClickListener);
		joinTv.setOnClickListener(onClickListener);
		buyTv.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.goods_back_iv:
				GoodsActivity.this.finish();
				break;
			case R.id.goods_base_tv:
				viewPager.setCurrentItem(0);
				break;
			case R.id.goods_detail_tv:
				viewPager.setCurrentItem(1);
				break;
			case R.id.goods_evaluation_tv:
				viewPager.setCurrentItem(2);
				break;
			case R.id.goods_share_tv: 
				Intent shareIntent = new Intent(GoodsActivity.this, ShareActivity.class);
				GoodsActivity.this.startActivity(shareIntent);
				break;
			case R.id.goods_trolley_tv: 
				Intent intentTrolley = new Intent(GoodsActivity.this, TrolleyActivity.class);
				// Passes true under the literal key "extraShowBackFlag" rather than a shared
				// constant.
				intentTrolley.putExtra("extraShowBackFlag", true);
				GoodsActivity.this.startActivity(intentTrolley);
				break;
			case R.id.goods_join_tv:
				// Add to cart: the callback gets isBuy false, so it only shows the server message.
				addProductApi.ask(SharedPreferencesUtils.getSid(), SharedPreferencesUtils.getUserId(), GoodsBaseFragment.goodsId, GoodsBaseFragment.buyNum, realStoreId, new JoinCartAskCallback<BaseEntity<StoreCartInfo>>(GoodsActivity.this, false));
				break;
			case R.id.goods_buy_tv:
				// Buy sends the same add-to-cart request; isBuy true makes a success continue to
				// login or confirm order.
				addProductApi.ask(SharedPreferencesUtils.getSid(), SharedPreferencesUtils.getUserId(), GoodsBaseFragment.goodsId, GoodsBaseFragment.buyNum, realStoreId, new JoinCartAskCallback<BaseEntity<StoreCartInfo>>(GoodsActivity.this, true));
				break;
			}
		}
	};

	// 添加商品到购物车接口返回消息的处理类
	private final class JoinCartAskCallback<T> extends ActivityCallback<T> {
		/**
		 * Set once per request: false for add-to-cart, true for buy.
		 */
		private boolean isBuyFlag = false;
		public JoinCartAskCallback(BaseActivity activity, boolean isBuy) {
			super(activity);
			isBuyFlag = isBuy;
		}

		@Override
		public void onStart() {
			
		}

		@Override
		public void onSuccess(T object, Response response) {
			BaseEntity<StoreCartInfo> baseEntity = (BaseEntity<StoreCartInfo>) object;
			BaseActivity activity = getActivity();

			// The server message is shown for both actions, whether the request succeeded or
			// failed.
			ToastUtils.show(activity, baseEntity.header.msg);
			if (BaseEntity.isSuccessCode(baseEntity) && isBuyFlag) { // 购买的话 需要跳转到确认订单界面
				// 首先页面需要判断 是否已经登录
				if (StringUtils.isBlank(SharedPreferencesUtils.getUserId())) { // 没有登陆那么需要跳转到登录界面
					Intent loginIntent = new Intent(GoodsActivity.this, LoginActivity.class);
					startActivity(loginIntent);
				} else { // 已经登陆 直接跳转到 确认订单界面 需要将所选商品传递过去
					Intent confrimOrderIntent = new Intent(GoodsActivity.this, ConfirmOrderActivity.class);
					// The selection string is "0_" followed by the goods id; for example, goods id
					// "123" gives "0_123".
					String extraSelectProductStr = "0_" + GoodsBaseFragment.goodsId;
					confrimOrderIntent.putExtra(ConfirmOrderActivity.EXTRA_SELECT_PRODUCT, extraSelectProductStr);
					startActivity(confrimOrderIntent);
				}
			}
		}

		@Override
		public void onFinish() {
		}
	}
	
	private class GoodsPageAdapter extends FragmentStatePagerAdapter {

		private List<Fragment> fragmentList = new ArrayList<Fragment>();

		public GoodsPageAdapter(FragmentManager fm) {
			super(fm);
		}

		public void setList(List<Fragment> pageList) {
			// Keeps the caller's list itself, not a copy, so later changes to pageList are seen by
			// the adapter.
			this.fragmentList = pageList;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the ViewPager treat every page as changed on
			// notifyDataSetChanged, so pages are rebuilt.
			return POSITION_NONE;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果当前子页面要处理返回键
		if (!baseFragment.onKeyDown(keyCode, event)) {
			return true; 
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
