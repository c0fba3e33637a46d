/*
 * Hosts five tab fragments (home, category, scan, trolley, user) in one container and switches
 * between them by showing one and hiding the other four, driven by a bottom radio group. onCreate
 * binds the buttons, adds or recovers the fragments in initData, wires the clicks, then opens the
 * home tab. Each switch method checks its button, picks a slide direction from the tab being left,
 * and records the new tab in mCurrentFragment and in the static mCurrentPage, which every instance
 * shares. After each button click, the current page number is passed to an Emitter whose observer
 * is a Listener built with this activity.
 */
package com.melroria.nyjmall.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melroria.nyjmall.R;
import com.melroria.nyjmall.base.BaseActivity;
import com.melroria.nyjmall.base.BaseFragment;
import com.melroria.nyjmall.entity.Emitter;
import com.melroria.nyjmall.entity.Listener;
import com.melroria.nyjmall.fragment.CategoryFragment;
import com.melroria.nyjmall.fragment.IndexFragment;
import com.melroria.nyjmall.fragment.ScanFragment;
import com.melroria.nyjmall.fragment.TrolleyFragment;
import com.melroria.nyjmall.fragment.UserFragment;

public class MainActivity extends BaseActivity {
	private static final String TAG = MainActivity.class.getSimpleName();
	/** 当前所处页面 **/
	public static int mCurrentPage;
	/** 首页 **/
	public static final int PAGE_HOME = 1;
	/** 分类页 **/
	public static final int PAGE_CATEGORY = 2;
	/** 扫描页 **/
	public static final int PAGE_SCAN = 3;
	/** 购物车页 **/
	public static final int PAGE_SHOPPINGCART = 4;
	/** 我的优家页 **/
	public static final int PAGE_MYMALL = 5;
	/** 底部菜单 **/
	private RadioGroup mRdo;
	/**
	 * The tab buttons in screen order are home, category, scan, trolley, user; the slide
	 * directions in the switch methods follow this order.
	 */
	private RadioButton homeBtn, categoryBtn, scanBtn, trolleyBtn, userBtn;
    /** 当前所处Fragment **/
    public BaseFragment mCurrentFragment;
	/** 默认加载的fragment **/
	private int mDefaultPage;
    /**
     * Created in initData, which must run before any click reaches doBusiness.
     */
    private Emitter mEmitter;
    private Listener mListener;

    /** 开始视图 **/
    private int containerId = R.id.fragment_content;

    /** 总共的Fragment **/
	private IndexFragment indexFragment = new IndexFragment();
	/**
	 * Each tab fragment is created along with the activity, but after a recreation initData
	 * replaces these with the instances the fragment manager already holds.
	 */
	private CategoryFragment categoryFragment = new CategoryFragment();
	private ScanFragment scanFragment = new ScanFragment();
	private TrolleyFragment trolleyFragment = new TrolleyFragment();
	private UserFragment userFragment = new UserFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
		// initView must run first, because initListener and the switch methods use the buttons it
		// finds.
		initView();
        initData();
        initListener();
		// mDefaultPage is fixed at PAGE_HOME, so the screen always opens on the home page.
		mDefaultPage = PAGE_HOME;
		switch(mDefaultPage){
			case PAGE_HOME:
				switchToHomePage();
			break;

			case PAGE_CATEGORY:
				switchToCategory();
			break;

			case PAGE_SCAN:
				switchToScan();
			break;

			case PAGE_SHOPPINGCART:
				switchToShoppingCart();
			break;

			case PAGE_MYMALL:
				switchToMyMall();
			break;

		}
		
    }

    private void initView(){
		mRdo = (RadioGroup) findViewById(R.id.page_main_mRdg);
		homeBtn = (RadioButton) findViewById(R.id.main_home_btn);
		categoryBtn = (RadioButton) findViewById(R.id.main_category_btn);
		scanBtn = (RadioButton) findViewById(R.id.main_scan_btn);
		trolleyBtn = (RadioButton) findViewById(R.id.main_trolley_btn);
		userBtn = (RadioButton) findViewById(R.id.main_user_btn);
    }

	@Override
	protected void initData() {
		// All five fragments are added in one transaction, once per onCreate. Adding the same
		// instance again throws, which is why the switch methods only show and hide. After a
		// recreation the fragment manager has already put back the five tabs, so those are taken
		// instead of adding new ones over them.
		FragmentManager manager = getSupportFragmentManager();
		// The home tab's tag stands as the marker for all five, so the other four are looked up as
		// if they were restored together with it.
		if (manager.findFragmentByTag(IndexFragment.TAG) != null) {
			indexFragment = (IndexFragment) manager.findFragmentByTag(IndexFragment.TAG);
			categoryFragment = (CategoryFragment) manager.findFragmentByTag(CategoryFragment.TAG);
			scanFragment = (ScanFragment) manager.findFragmentByTag(ScanFragment.TAG);
			trolleyFragment = (TrolleyFragment) manager.findFragmentByTag(TrolleyFragment.TAG);
			userFragment = (UserFragment) manager.findFragmentByTag(UserFragment.TAG);
		} else {
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.add(containerId, indexFragment, IndexFragment.TAG);
			transaction.add(containerId, categoryFragment, CategoryFragment.TAG);
			transaction.add(containerId, scanFragment, ScanFragment.TAG);
			transaction.add(containerId, trolleyFragment, TrolleyFragment.TAG);
			transaction.add(containerId, userFragment, UserFragment.TAG);
			// This commit is queued before the one from the first switch, so the fragments exist
			// when that transaction shows and hides them.
			transaction.commit();
		}
        mEmitter = new Emitter();
        mListener = new Listener(this);
        mEmitter.addObserver(mListener);

	}

    private void initListener(){
		homeBtn.setOnClickListener(onClickListener);
		categoryBtn.setOnClickListener(onClickListener);
		scanBtn.setOnClickListener(onClickListener);
		trolleyBtn.setOnClickListener(onClickListener);
        userBtn.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int sourceId = view.getId();
			switch(sourceId) {
				case R.id.main_home_btn:
					switchToHomePage();
					break;
				case R.id.main_category_btn:
					switchToCategory();
					break;
				case R.id.main_scan_btn:
					switchToScan();
					break;
				case R.id.main_trolley_btn:
					switchToShoppingCart();
					break;
				case R.id.main_user_btn:
					switchToMyMall();
					break;
				default:
					break;
			}
            // Runs after the switch, so the observer receives the page just selected; a click on
            // the tab already selected sends the same value again.
            mEmitter.doBusiness(mCurrentPage);
		}
	};

	/***
	 * 切换到优家首页
	 */
	private void switchToHomePage(){
		// Checking the button keeps the radio group in step when the switch is made from code, as
		// it is in onCreate.
		homeBtn.setChecked(true);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		// Home is the leftmost tab, so it always slides in from the left, including on the first
		// call from onCreate, when no fragment is current yet.
		transaction.setCustomAnimations(R.anim.slide_in_left,
				R.anim.slide_out_right);
		transaction.show(indexFragment);
		transaction.hide(categoryFragment);
		transaction.hide(scanFragment);
		transaction.hide(trolleyFragment);
		transaction.hide(userFragment);
		// Set before the commit, so getCurrentFragment reports the new tab even while the
		// transaction is still pending.
		mCurrentFragment = indexFragment;
		mCurrentPage = PAGE_HOME;
		transaction.commit();
	}

	/***
	 * 切换到商品分类
	 */
	private void switchToCategory(){
		categoryBtn.setChecked(true);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		// Only leaving home counts as moving rightward here; coming from scan, trolley, user, or
		// category itself, the slide goes left.
		if (mCurrentFragment instanceof IndexFragment){
				transaction.setCustomAnimations(R.anim.slide_in_right,
						R.anim.slide_out_left);
		}else{
			transaction.setCustomAnimations(R.anim.slide_in_left,
					R.anim.slide_out_right);
		}
		transaction.show(categoryFragment);
		transaction.hide(indexFragment);
		transaction.hide(scanFragment);
		transaction.hide(trolleyFragment);
		transaction.hide(userFragment);
		mCurrentFragment = categoryFragment;
		mCurrentPage = PAGE_CATEGORY;
		transaction.commit();
	}

	/***
	 * 切换到扫一扫
	 */
	private void switchToScan(){
		scanBtn.setChecked(true);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		// Leaving home or category moves right; any other tab, for example trolley, makes scan
		// slide in from the left.
		if (mCurrentFragment instanceof IndexFragment
				|| mCurrentFragment instanceof CategoryFragment){
			transaction.setCustomAnimations(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}else{
	        transaction.setCustomAnimations(R.anim.slide_in_left,
	                R.anim.slide_out_right);
		}
		
		transaction.hide(indexFragment);
		transaction.hide(categoryFragment);
		transaction.show(scanFragment);
		transaction.hide(trolleyFragment);
		transaction.hide(userFragment);
		mCurrentFragment = scanFragment;
		mCurrentPage = PAGE_SCAN;
		transaction.commit();
	}

	/**
	 * 切换到购物车
	 */
	private void switchToShoppingCart(){
		trolleyBtn.setChecked(true);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		// Only the user tab lies to the right of trolley, so every other source, for example
		// category, makes trolley slide in from the right.
		if(mCurrentFragment instanceof UserFragment){
			transaction.setCustomAnimations(R.anim.slide_in_left,
					R.anim.slide_out_right);
		}else{
			transaction.setCustomAnimations(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}

		transaction.show(trolleyFragment);
		transaction.hide(indexFragment);
		transaction.hide(categoryFragment);
		transaction.hide(scanFragment);
		transaction.hide(userFragment);
		mCurrentFragment = trolleyFragment;
		mCurrentPage = PAGE_SHOPPINGCART;
		transaction.commit();
	}

	/**
	 * 切换到个人信息
	 */
	private void switchToMyMall(){
		userBtn.setChecked(true);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		// The user tab is rightmost, so it always slides in from the right.
		transaction.setCustomAnimations(R.anim.slide_in_right,
				R.anim.slide_out_left);

		transaction.show(userFragment);
		transaction.hide(indexFragment);
		transaction.hide(categoryFragment);
		transaction.hide(scanFragment);
		transaction.hide(trolleyFragment);
		mCurrentFragment = userFragment;
		mCurrentPage = PAGE_MYMALL;
		transaction.commit();
	}

    public BaseFragment getCurrentFragment(){
        // Null only before the first switch; onCreate always performs one, so callers after
        // onCreate get a fragment.
        return mCurrentFragment;
    }
}
