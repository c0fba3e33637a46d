/*
 * Builds the shop's home screen. onCreateView inflates the layout, configures image loading, binds
 * the views to their adapters, starts an update check and a home-index request, then attaches
 * click handlers. When the request succeeds, AskCallback passes the Index body to loadDatas, which
 * fills two auto-scrolling pagers, three single ad images, a brand pager and three theme-street
 * lists. Each section rebuilds a view list held in a field, and its adapter only reads that list,
 * so every rebuild ends with notifyDataSetChanged. One shared click listener routes taps to goods,
 * list, search or web screens, using the tag stored on each view during loading.
 */
package com.melroria.nyjmall.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melroria.nyjmall.R;
import com.melroria.nyjmall.activity.GoodsActivity;
import com.melroria.nyjmall.activity.GoodsListActivity;
import com.melroria.nyjmall.activity.SearchGoodsActivity;
import com.melroria.nyjmall.activity.WebSiteActivity;
import com.melroria.nyjmall.base.BaseActivity;
import com.melroria.nyjmall.base.BaseEntity;
import com.melroria.nyjmall.base.BaseFragment;
import com.melroria.nyjmall.component.view.AutoScrollViewPager;
import com.melroria.nyjmall.component.view.CirclePageIndicator;
import com.melroria.nyjmall.component.view.NoScrollListView;
import com.melroria.nyjmall.entity.Index;
import com.melroria.nyjmall.util.ActivityCallback;
import com.melroria.nyjmall.util.ApiUtils;
import com.melroria.nyjmall.util.RetrofitUtils;
import com.melroria.nyjmall.util.SharedPreferencesUtils;
import com.melroria.nyjmall.util.StringUtils;
import com.melroria.nyjmall.util.ToastUtils;
import com.melroria.nyjmall.util.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

/**
 * 首页
 *
 */
public class IndexFragment extends BaseFragment {
	
	public static final String TAG = IndexFragment.class.getSimpleName();
	
	// 扫描
	private TextView scanTv;
	
	// 搜索框
	private EditText searchEt;
	
	// 消息
	private TextView messageTv;
	
	// 第一个轮播图
	private AutoScrollViewPager asvp1Asvp;
	private CirclePageIndicator cpi1cpi;
	
	// 第二个轮播图
	private AutoScrollViewPager asvp2Asvp;
	private CirclePageIndicator cpi2cpi;
	
	// 品牌
	private RelativeLayout brandRl;
	private TextView brandTitleTv;
	private TextView brandContentTv;
	
	// 主题街1
	private RelativeLayout themestreet1Rl;
	private TextView themestreet1TitleTv;
	private TextView themestreet1ContentTv;
	private NoScrollListView themestreet1Lv;
	
	// 主题街2
	private RelativeLayout themestreet2Rl;
	private TextView themestreet2TitleTv;
	private TextView themestreet2ContentTv;
	private NoScrollListView themestreet2Lv;
	
	// 主题街3
	private RelativeLayout themestreet3Rl;
	private TextView themestreet3TitleTv;
	private TextView themestreet3ContentTv;
	private NoScrollListView themestreet3Lv;
	
	// 广告1
	private ImageView iv1Iv;
	// 广告2
	private ImageView iv2Iv;
	// 广告3
	private ImageView iv3Iv;
	
	/**
	 * Prebuilt page or row views, one list per section. The load methods clear and refill these
	 * lists, and the adapters below serve them by position. Until a successful response arrives,
	 * every list stays empty and each section shows nothing.
	 */
	private List<View> asvp1ViewList = new ArrayList<View>();
	private List<View> asvp2ViewList = new ArrayList<View>();
	private List<View> themestreet1ViewList = new ArrayList<View>();
	private List<View> themestreet2ViewList = new ArrayList<View>();
	private List<View> themestreet3ViewList = new ArrayList<View>();
	
    /**
     * Shared by the ad and brand images. It is built in onCreateView, before any response can be
     * loaded, because every displayImage call for those images passes it.
     */
    private DisplayImageOptions options;
    
	/**
	 * Retrofit proxy for the home-index endpoint. It is created in initData and used once per view
	 * creation.
	 */
	private ApiUtils.HomeIndexApi api;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getUserVisibleHint()) {
            
        }
		// The layout must exist before initView runs, because every findViewById lookup there
		// reads from the inflated tree.
		globalView = inflater.inflate(R.layout.fragment_index, container, false);
		
		// The same placeholder drawable covers loading, empty-URI and failure cases. Images are
		// cached in memory and on disk. RGB_565 uses 2 bytes per pixel instead of 4, which halves
		// bitmap memory but drops alpha.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default_show)
		.showImageForEmptyUri(R.drawable.ic_default_show)
		.showImageOnFail(R.drawable.ic_default_show)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// initListener depends on the views that initView looks up. initData only starts
		// asynchronous work, and its results later fill those same views.
		initView();
		
		initData();
		
		initListener();
		
		return globalView;
	}

	/**
	 * Looks up every child view and attaches the adapters. The adapters and the click listener are
	 * instance-field initializers, so they already exist here even though they are declared later
	 * in the class.
	 */
	private void initView() {
		
		scanTv = (TextView) findViewById(R.id.home_scan_tv);
		searchEt = (EditText) findViewById(R.id.home_search_et);
		messageTv = (TextView) findViewById(R.id.home_message_tv);
		asvp1Asvp = (AutoScrollViewPager) findViewById(R.id.home_asvp1_asvp);
		cpi1cpi = (CirclePageIndicator) findViewById(R.id.home_cpi1_cpi);
		
		asvp1Asvp.setAdapter(asvp1Adapter);
		
		// The indicator is bound only after its pager has an adapter, so it tracks the page count
		// of asvp1ViewList.
		cpi1cpi.setViewPager(asvp1Asvp);
		
		asvp2Asvp = (AutoScrollViewPager) findViewById(R.id.home_asvp2_asvp);
		cpi2cpi = (CirclePageIndicator) findViewById(R.id.home_cpi2_cpi);
		
		asvp2Asvp.setAdapter(asvp2Adapter);
		
		cpi2cpi.setViewPager(asvp2Asvp);
		
		brandRl = (RelativeLayout) findViewById(R.id.home_brand_rl);
		brandTitleTv = (TextView) findViewById(R.id.home_brand_title_tv);
		brandContentTv = (TextView) findViewById(R.id.home_brand_content_tv);
		
		themestreet1Rl = (RelativeLayout) findViewById(R.id.home_themestreet1_rl);
		themestreet1TitleTv = (TextView) findViewById(R.id.home_themestreet1_title_tv);
		themestreet1ContentTv = (TextView) findViewById(R.id.home_themestreet1_content_tv);
		themestreet1Lv = (NoScrollListView) findViewById(R.id.home_themestreet1_lv);
		// Each theme-street list gets its own adapter over its own view list. The three lists
		// never share rows.
		themestreet1Lv.setAdapter(themeStreet1Adapter);
		
		themestreet2Rl = (RelativeLayout) findViewById(R.id.home_themestreet2_rl);
		themestreet2TitleTv = (TextView) findViewById(R.id.home_themestreet2_title_tv);
		themestreet2ContentTv = (TextView) findViewById(R.id.home_themestreet2_content_tv);
		themestreet2Lv = (NoScrollListView) findViewById(R.id.home_themestreet2_lv);
		themestreet2Lv.setAdapter(themeStreet2Adapter);
		
		themestreet3Rl = (RelativeLayout) findViewById(R.id.home_themestreet3_rl);
		themestreet3TitleTv = (TextView) findViewById(R.id.home_themestreet3_title_tv);
		themestreet3ContentTv = (TextView) findViewById(R.id.home_themestreet3_content_tv);
		themestreet3Lv = (NoScrollListView) findViewById(R.id.home_themestreet3_lv);
		themestreet3Lv.setAdapter(themeStreet3Adapter);
		
		iv1Iv = (ImageView) findViewById(R.id.home_adver_1_iv);
		iv2Iv = (ImageView) findViewById(R.id.home_adver_2_iv);
		iv3Iv = (ImageView) findViewById(R.id.home_adver_3_iv);
		
	}

	/**
	 * Fires two independent requests: a UI update check through the auto-update SDK, and the
	 * home-index call whose callback fills the screen.
	 */
	@Override
	protected void initData() {
		// 网络请求
		BDAutoUpdateSDK.uiUpdateAction(getActivity(), new MyUICheckUpdateCallback());
		
		api = RetrofitUtils.createApi(getActivity(), ApiUtils.HomeIndexApi.class);
		// Sends the stored sid with the request. Casting getActivity to BaseActivity means this
		// fragment must be hosted by a BaseActivity, or the cast throws before the request is
		// sent.
		api.ask(SharedPreferencesUtils.getSid(), new AskCallback<BaseEntity<Index>>((BaseActivity) getActivity()));
	}

	/**
	 * The search box is wired as a click target, so tapping it opens the search screen instead of
	 * editing text here. Theme-street headers get the listener as well; their tags are set later
	 * in loadThemeStreetData.
	 */
	private void initListener() {
		scanTv.setOnClickListener(onClickListener);
		searchEt.setOnClickListener(onClickListener);
		iv1Iv.setOnClickListener(onClickListener);
		iv2Iv.setOnClickListener(onClickListener);
		iv3Iv.setOnClickListener(onClickListener);
		themestreet1Rl.setOnClickListener(onClickListener);
		themestreet2Rl.setOnClickListener(onClickListener);
		themestreet3Rl.setOnClickListener(onClickListener);
	}
	
	/**
	 * One listener serves static views and views created at load time. The cases that read getTag
	 * depend on the loaders having stored the matching tag type: Adver.Content, a ware id String,
	 * Brand.Content or a street name.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String wareId;
			Intent intent;
			switch (v.getId()) {
			// 扫描
			case R.id.home_scan_tv:
				
				break;
			// 搜索
			case R.id.home_search_et:
				// 搜索界面
				intent = new Intent(getActivity(), SearchGoodsActivity.class);
				startActivity(intent);
				break;
			
			case R.id.home_adver_1_iv:
			case R.id.home_adver_2_iv:
			case R.id.home_adver_3_iv:
			// item_adver_iv is the image inside each first-carousel page built in loadAdverData.
			// Those images share this branch with the three fixed ad images.
			case R.id.item_adver_iv:
				// 广告点击把事件
				Index.Adver.Content content = (Index.Adver.Content) v.getTag();
				// A fixed ad image has no tag until a response has set one, so a tap before
				// loading does nothing.
				if (content == null) {
					break;
				}
				// Routing by waredisplaytype: 1 opens a goods page for activityid, 2 opens a goods
				// list filtered by title and brand id, and 3 or 4 open a web page. Any other value
				// does nothing.
				if (content.waredisplaytype == 1) {
					wareId = content.activityid;
					intent = new Intent(getActivity(), GoodsActivity.class);
					intent.putExtra("url", "https://www.shop.example/Api/Ware/ProductDetail?sid=" + SharedPreferencesUtils.getSid() + "&pid=" + wareId);
					intent.putExtra("goodsId", wareId);
					startActivity(intent);
				} else if (content.waredisplaytype == 2) {
					intent = new Intent(getActivity(), GoodsListActivity.class);
					intent.putExtra("extraKeyword", content.title);
					intent.putExtra("extraBrandId", content.activityid);
					startActivity(intent);
				} else if (content.waredisplaytype == 3 || content.waredisplaytype == 4) {
					// 跳转链接
					intent = new Intent(getActivity(), WebSiteActivity.class);
					// A blank activityurl leaves the intent unused, so the tap has no effect.
					if (!StringUtils.isBlank(content.activityurl)) {
						intent.putExtra("url", content.activityurl);
						intent.putExtra("title", content.title);
						startActivity(intent);
					}
				}
				break;
				
			case R.id.item1_rl:
			case R.id.item2_rl:
				// 主题街商品
				wareId = (String) v.getTag();
				intent = new Intent(getActivity(), GoodsActivity.class);
				intent.putExtra("url", "https://www.shop.example/Api/Ware/ProductDetail?sid=" + SharedPreferencesUtils.getSid() + "&pid=" + wareId);
				intent.putExtra("goodsId", wareId);
				startActivity(intent);
				break;
				
			case R.id.item1_iv:
			case R.id.item2_iv:
			case R.id.item3_iv:
				// Brand pager images carry their Brand.Content tag. loadBrandAction decides the
				// destination from its type.
				Index.Brand.Content brandContent = (Index.Brand.Content) v.getTag();
				loadBrandAction(brandContent);
				break;
			
			case R.id.home_themestreet1_rl:
				// 文胸
				intent = new Intent(getActivity(), GoodsListActivity.class);
				// This header always searches the fixed keyword shown here, not the street name
				// stored in its tag.
				intent.putExtra("extraKeyword", "文胸");
				startActivity(intent);
				break;
				
			case R.id.home_themestreet2_rl:
				// 主题街2
				intent = new Intent(getActivity(), GoodsListActivity.class);
				// The tag is the street's showname, set in loadThemeStreetData. Before any load
				// the tag is null, so the extra is null.
				intent.putExtra("extraKeyword", (String) v.getTag());
				startActivity(intent);
				break;
				
			case R.id.home_themestreet3_rl:
				// 主题街3
				intent = new Intent(getActivity(), GoodsListActivity.class);
				intent.putExtra("extraKeyword", (String) v.getTag());
				startActivity(intent);
				break;
				
			default:
				break;
			}
		}
		
	};
	
	/**
	 * 加载所有数据
	 */
	private void loadDatas(Index index) {
		// 加载所有数据
		loadAdverData(index);
		// The three loaders touch disjoint views and lists, so their order does not affect the
		// result.
		loadBrandData(index);
		loadThemeStreetData(index);
	}
	
	/**
	 * 加载广告图片
	 * @param index
	 */
	private void loadAdverData(Index index) {
		// The previous carousel pages are dropped before rebuilding, so a repeated load does not
		// append duplicates.
		asvp1ViewList.clear();
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		List<Index.Adver> asvpAdverList = index.advers;
		// Only ad groups with a non-empty content list take part. A group whose position matches
		// none of "1" to "4" is ignored.
		if (asvpAdverList != null && asvpAdverList.size() > 0) {
			for (Index.Adver adver : asvpAdverList) {
				List<Index.Adver.Content> contentList = adver.content;
				if (contentList == null || contentList.size() == 0) {
					continue;
				}
				
				// 第一个轮播图
				if ("1".equals(adver.position)) {
					// Every content entry of position "1" becomes one carousel page. Three entries
					// give three pages, each with its own tagged, clickable image.
					for (Index.Adver.Content content : contentList) {
						View view = layoutInflater.inflate(R.layout.item_home_asvp1, null);
						ImageView imageView = (ImageView) view.findViewById(R.id.item_adver_iv);
						
						String url = Utility.getImagePathByImageView(content.activityimag, imageView);
						ImageLoader.getInstance().displayImage(url, imageView, options);
						
						imageView.setTag(content);
						
						imageView.setOnClickListener(onClickListener);
						
						asvp1ViewList.add(view);
					}
					
					// 设置轮播时间为5s
					asvp1Asvp.setInterval(5000);
					// 设置支持自动轮播
					asvp1Asvp.startAutoScroll();
					// The pager reads asvp1ViewList only through the adapter, so this call is what
					// makes the new pages appear.
					asvp1Adapter.notifyDataSetChanged();
				}
				// 广告1
				if ("2".equals(adver.position)) {
					// Positions "2", "3" and "4" each feed one fixed image and use only the first
					// content entry. Later entries are ignored.
					Index.Adver.Content content = contentList.get(0);
					String url = Utility.getImagePathByImageView(content.activityimag, iv1Iv);
					ImageLoader.getInstance().displayImage(url, iv1Iv, options);
					
					iv1Iv.setTag(content);
				}
				
				// 广告2
				if ("3".equals(adver.position)) {
					Index.Adver.Content content = contentList.get(0);
					String url = Utility.getImagePathByImageView(content.activityimag, iv2Iv);
					ImageLoader.getInstance().displayImage(url, iv2Iv, options);
					
					iv2Iv.setTag(content);
				}
				
				// 广告3
				if ("4".equals(adver.position)) {
					Index.Adver.Content content = contentList.get(0);
					String url = Utility.getImagePathByImageView(content.activityimag, iv3Iv);
					ImageLoader.getInstance().displayImage(url, iv3Iv, options);
					
					iv3Iv.setTag(content);
				}
			}
			
		}
	}
	
	/**
	 * 加载热销单品
	 * @param index
	 */
	private void loadBrandData(Index index) {
		// Rebuilds the second pager. Only the first Brand entry is read, and its title is set even
		// when its position is not "1" or its content is empty.
		asvp2ViewList.clear();
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		Index.Brand brand = index.brands.get(0);
		brandTitleTv.setText(brand.showname);
		if ("1".equals(brand.position)) {
			List<Index.Brand.Content> contentList = brand.content;
			if (contentList == null || contentList.size() == 0) {
				return;
			}
			ImageView imageView1, imageView2, imageView3;
			
			// 每页显示3个商品，滑动后下一页面
			for (int i = 0; i < contentList.size(); i++) {
				// Each iteration consumes up to three items, because i is advanced twice inside
				// the body and once more by the loop. For 7 items the pages are 0-2, 3-5 and 6, so
				// the third page fills only its first slot.
				View view = layoutInflater.inflate(R.layout.item_home_asvp2, null);
				imageView1 = (ImageView) view.findViewById(R.id.item1_iv);
				imageView2 = (ImageView) view.findViewById(R.id.item2_iv);
				imageView3 = (ImageView) view.findViewById(R.id.item3_iv);
				
				// i is always a multiple of 3 at this point, so this slot always receives an item.
				// The size check only matters for the later slots.
				if (i % 3 == 0 && i < contentList.size()) {
					// 第一个商品
					Index.Brand.Content content = contentList.get(i);
					// 加载真正的图片加载逻辑 
					loadBrandImage(content, imageView1);
					imageView1.setTag(content);
					imageView1.setOnClickListener(onClickListener);
				}
				
				// The pre-increment moves to the next item. If it runs past the end, the slot
				// keeps its layout default and has no tag or listener.
				if (++i % 3 == 1 && i < contentList.size()) {
					// 第二个商品
					Index.Brand.Content content = contentList.get(i);
					// 加载真正的图片加载逻辑 
					loadBrandImage(content, imageView2);
					imageView2.setTag(content);
					imageView2.setOnClickListener(onClickListener);
				}
				
				// The second pre-increment leaves i on the last slot of this page, so the loop's
				// i++ starts the next page on a multiple of 3.
				if (++i % 3 == 2 && i < contentList.size()) {
					// 第三个商品
					Index.Brand.Content content = contentList.get(i);
					// 加载真正的图片加载逻辑 
					loadBrandImage(content, imageView3);
					imageView3.setTag(content);
					imageView3.setOnClickListener(onClickListener);
				}
				
				// A page is added even when only its first slot was filled.
				asvp2ViewList.add(view);
			}
			
			// 设置轮播时间为5s
			asvp2Asvp.setInterval(5000);
			// 设置支持自动轮播
			asvp2Asvp.startAutoScroll();
			// Auto-scroll and the adapter refresh only happen when the brand's position is "1" and
			// it has content.
			asvp2Adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 加载热销单品图片
	 * @param content
	 * @param imageView
	 */
	private void loadBrandImage(Index.Brand.Content content, ImageView imageView) {
		// The image field depends on type: 1 uses the ware image, 2 the brand logo, and any other
		// value the activity image. This matches the branches in loadBrandAction.
		String url;
		if (content.type == 1) {
			url = Utility.getImagePathByImageView(content.extend.imageurl, imageView);
		} else if (content.type == 2) {
			url = Utility.getImagePathByImageView(content.extend.brandlogo, imageView);
		} else {
			url = Utility.getImagePathByImageView(content.extend.activityimag, imageView);
		}
		
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
	
	/**
	 * 热销单品界面跳转逻辑
	 * @param content
	 */
	private void loadBrandAction(Index.Brand.Content content) {
		// Type 1 opens the goods page for extend.wareid. Type 2 opens a goods list by brand title
		// and id. Any other type opens a web page, but only if activityurl is not blank; otherwise
		// it returns without navigating.
		Intent intent;
		if (content.type == 1) {
			// 商品页
			intent = new Intent(getActivity(), GoodsActivity.class);
			intent.putExtra("url", "https://www.shop.example/Api/Ware/ProductDetail?sid=" + SharedPreferencesUtils.getSid() + "&pid=" + content.extend.wareid);
			// wareid is turned into a String for the goodsId extra, which the ad and theme-street
			// paths pass as a String.
			intent.putExtra("goodsId", String.valueOf(content.extend.wareid));
		} else if (content.type == 2) {
			// 品牌列表页
			intent = new Intent(getActivity(), GoodsListActivity.class);
			intent.putExtra("extraKeyword", content.extend.title);
			intent.putExtra("extraBrandId", String.valueOf(content.extend.activityid));
		} else {
			// 跳转链接
			intent = new Intent(getActivity(), WebSiteActivity.class);
			if (!StringUtils.isBlank(content.extend.activityurl)) {
				intent.putExtra("url", content.extend.activityurl);
				intent.putExtra("title", content.extend.title);
			} else {
				return;
			}
		}
		
		startActivity(intent);
	}
	
	/**
	 * 加载主题街
	 * @param index
	 */
	private void loadThemeStreetData(Index index) {
		// All three street lists are cleared up front, so a street missing from the response ends
		// with no rows. Its adapter is only refreshed if that street is present with wares.
		themestreet1ViewList.clear();
		themestreet2ViewList.clear();
		themestreet3ViewList.clear();
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		List<Index.ThemeStreet> themeStreetList = index.themestreets;
		
		for (Index.ThemeStreet themeStreet : themeStreetList) {
			if ("1".equals(themeStreet.position)) {
				// 主题街1
				themestreet1TitleTv.setText(themeStreet.showname);
				// The showname tag is what the street-2 and street-3 header clicks read back as
				// the search keyword.
				themestreet1Rl.setTag(themeStreet.showname);
				List<Index.ThemeStreet.Ware> wareList = themeStreet.wares;
				// A street without wares keeps its new title but no rows. continue skips only this
				// street, and the loop goes on to later entries.
				if (wareList == null || wareList.size() == 0) {
					continue;
				}
				RelativeLayout item1Rl, item2Rl;
				ImageView item1Iv, item2Iv;
				TextView item1Tv1, item1Tv2, item2Tv1, item2Tv2;
				Index.ThemeStreet.Ware ware;
				// Builds one row per pair of wares: 5 wares give rows (0,1), (2,3) and (4), and
				// the last row has only its first item.
				for (int i = 0; i < wareList.size(); i++) {
					View view = layoutInflater.inflate(R.layout.item_index_theme_lv, null);
					
					// i is always even here, so the first item of each row is always filled.
					if (i % 2 == 0 && i < wareList.size()) {
						// 第一个商品
						ware = wareList.get(i);
						item1Rl = (RelativeLayout) view.findViewById(R.id.item1_rl);
						item1Iv = (ImageView) view.findViewById(R.id.item1_main_iv);
						item1Tv1 = (TextView) view.findViewById(R.id.item1_title_tv);
						item1Tv2 = (TextView) view.findViewById(R.id.item1_money_tv);
						
						String url = Utility.getImagePathByImageView(ware.imageurl, item1Iv);
						// The theme-street images are loaded without the fragment's options, so
						// the loader's global defaults apply instead of the shared placeholder and
						// cache settings.
						ImageLoader.getInstance().displayImage(url, item1Iv);
						item1Tv1.setText(ware.warename);
						item1Tv2.setText("￥" + ware.price);
						
						item1Rl.setOnClickListener(onClickListener);
						item1Rl.setTag(ware.wareid);
					}
					// The pre-increment moves to the partner item. The loop's own i++ then starts
					// the next row at the following even index.
					if (++i % 2 == 1 && i < wareList.size()) {
						// 第二个商品
						ware = wareList.get(i);
						item2Rl = (RelativeLayout) view.findViewById(R.id.item2_rl);
						// The second item's layout is made visible only when a partner ware
						// exists. A trailing odd ware leaves it as the layout defines it.
						item2Rl.setVisibility(View.VISIBLE);
						item2Iv = (ImageView) view.findViewById(R.id.item2_main_iv);
						item2Tv1 = (TextView) view.findViewById(R.id.item2_title_tv);
						item2Tv2 = (TextView) view.findViewById(R.id.item2_money_tv);
						
						String url = Utility.getImagePathByImageView(ware.imageurl, item2Iv);
						ImageLoader.getInstance().displayImage(url, item2Iv);
						item2Tv1.setText(ware.warename);
						item2Tv2.setText("￥" + ware.price);
						
						item2Rl.setOnClickListener(onClickListener);
						item2Rl.setTag(ware.wareid);
					}
					// Every row is added, including one with a single ware.
					themestreet1ViewList.add(view);
				}
				
				themeStreet1Adapter.notifyDataSetChanged();
			}
			
			// Same pairing as street 1, but it feeds themestreet2ViewList and themeStreet2Adapter.
			if ("2".equals(themeStreet.position)) {
				// 主题街2
				themestreet2TitleTv.setText(themeStreet.showname);
				themestreet2Rl.setTag(themeStreet.showname);
				List<Index.ThemeStreet.Ware> wareList = themeStreet.wares;
				if (wareList == null || wareList.size() == 0) {
					continue;
				}
				RelativeLayout item1Rl, item2Rl;
				ImageView item1Iv, item2Iv;
				TextView item1Tv1, item1Tv2, item2Tv1, item2Tv2;
				Index.ThemeStreet.Ware ware;
				for (int i = 0; i < wareList.size(); i++) {
					View view = layoutInflater.inflate(R.layout.item_index_theme_lv, null);
					
					if (i % 2 == 0 && i < wareList.size()) {
						// 第一个商品
						ware = wareList.get(i);
						item1Rl = (RelativeLayout) view.findViewById(R.id.item1_rl);
						item1Iv = (ImageView) view.findViewById(R.id.item1_main_iv);
						item1Tv1 = (TextView) view.findViewById(R.id.item1_title_tv);
						item1Tv2 = (TextView) view.findViewById(R.id.item1_money_tv);
						
						String url = Utility.getImagePathByImageView(ware.imageurl, item1Iv);
						ImageLoader.getInstance().displayImage(url, item1Iv);
						item1Tv1.setText(ware.warename);
						item1Tv2.setText("￥" + ware.price);
						
						item1Rl.setOnClickListener(onClickListener);
						item1Rl.setTag(ware.wareid);
					}
					// As in street 1, this second check advances i so that each row holds two
					// wares.
					if (++i % 2 == 1 && i < wareList.size()) {
						// 第二个商品
						ware = wareList.get(i);
						item2Rl = (RelativeLayout) view.findViewById(R.id.item2_rl);
						item2Rl.setVisibility(View.VISIBLE);
						item2Iv = (ImageView) view.findViewById(R.id.item2_main_iv);
						item2Tv1 = (TextView) view.findViewById(R.id.item2_title_tv);
						item2Tv2 = (TextView) view.findViewById(R.id.item2_money_tv);
						
						String url = Utility.getImagePathByImageView(ware.imageurl, item2Iv);
						ImageLoader.getInstance().displayImage(url, item2Iv);
						item2Tv1.setText(ware.warename);
						item2Tv2.setText("￥" + ware.price);
						
						item2Rl.setOnClickListener(onClickListener);
						item2Rl.setTag(ware.wareid);
					}
					themestreet2ViewList.add(view);
				}
				
				themeStreet2Adapter.notifyDataSetChanged();
			}
			
			// Same pairing again, for street 3 and its own list and adapter.
			if ("3".equals(themeStreet.position)) {
				// 主题街3
				themestreet3TitleTv.setText(themeStreet.showname);
				themestreet3Rl.setTag(themeStreet.showname);
				List<Index.ThemeStreet.Ware> wareList = themeStreet.wares;
				if (wareList == null || wareList.size() == 0) {
					continue;
				}
				RelativeLayout item1Rl, item2Rl;
				ImageView item1Iv, item2Iv;
				TextView item1Tv1, item1Tv2, item2Tv1, item2Tv2;
				Index.ThemeStreet.Ware ware;
				for (int i = 0; i < wareList.size(); i++) {
					View view = layoutInflater.inflate(R.layout.item_index_theme_lv, null);
					
					if (i % 2 == 0 && i < wareList.size()) {
						// 第一个商品
						ware = wareList.get(i);
						item1Rl = (RelativeLayout) view.findViewById(R.id.item1_rl);
						item1Iv = (ImageView) view.findViewById(R.id.item1_main_iv);
						item1Tv1 = (TextView) view.findViewById(R.id.item1_title_tv);
						item1Tv2 = (TextView) view.findViewById(R.id.item1_money_tv);
						
						String url = Utility.getImagePathByImageView(ware.imageurl, item1Iv);
						ImageLoader.getInstance().displayImage(url, item1Iv);
						item1Tv1.setText(ware.warename);
						item1Tv2.setText("￥" + ware.price);
						
						item1Rl.setOnClickListener(onClickListener);
						item1Rl.setTag(ware.wareid);
					}
					// As above, the pre-increment picks the partner ware, and the loop's i++ moves
					// to the next even index.
					if (++i % 2 == 1 && i < wareList.size()) {
						// 第二个商品
						ware = wareList.get(i);
						item2Rl = (RelativeLayout) view.findViewById(R.id.item2_rl);
						item2Rl.setVisibility(View.VISIBLE);
						item2Iv = (ImageView) view.findViewById(R.id.item2_main_iv);
						item2Tv1 = (TextView) view.findViewById(R.id.item2_title_tv);
						item2Tv2 = (TextView) view.findViewById(R.id.item2_money_tv);
						
						String url = Utility.getImagePathByImageView(ware.imageurl, item2Iv);
						ImageLoader.getInstance().displayImage(url, item2Iv);
						item2Tv1.setText(ware.warename);
						item2Tv2.setText("￥" + ware.price);
						
						item2Rl.setOnClickListener(onClickListener);
						item2Rl.setTag(ware.wareid);
					}
					themestreet3ViewList.add(view);
				}
				
				themeStreet3Adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Restarts both carousels each time the fragment becomes visible, pairing with the stop in
	 * onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();
		asvp1Asvp.startAutoScroll();
		asvp2Asvp.startAutoScroll();
	}
	
	/**
	 * Stops both carousels so they do not keep advancing while the fragment is stopped. Each pager
	 * is null-checked before the call.
	 */
	@Override
	public void onStop() {
		if (asvp1Asvp != null) {
			asvp1Asvp.stopAutoScroll();
		}
		if (asvp2Asvp != null) {
			asvp2Asvp.stopAutoScroll();
		}
		super.onStop();
	}
	
	// 第一个轮播图适配器
	private PagerAdapter asvp1Adapter = new PagerAdapter() {
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are the views themselves, because instantiateItem returns the view it adds.
			return arg0 == arg1;
		}
		
		@Override
		public int getCount() {
			return asvp1ViewList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the prebuilt view for this position to the container and returns it as the page
			// key.
			container.addView(asvp1ViewList.get(position), 0);
			return asvp1ViewList.get(position);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view at this position from asvp1ViewList rather than the object passed
			// in. The two are the same view while the list is unchanged.
			container.removeView(asvp1ViewList.get(position));
		}
	};
	
	// 第二个轮播图适配器
	private PagerAdapter asvp2Adapter = new PagerAdapter() {
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public int getCount() {
			return asvp2ViewList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Same scheme as the first carousel, serving asvp2ViewList.
			container.addView(asvp2ViewList.get(position), 0);
			return asvp2ViewList.get(position);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(asvp2ViewList.get(position));
		}
	};
	
	// 主题街1的LV适配器
	private BaseAdapter themeStreet1Adapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is replaced with the prebuilt row, so rows are never recycled. Each row
			// keeps the bindings and tags set during loading.
			convertView = themestreet1ViewList.get(position);
			return convertView;
		}

		@Override
		public int getCount() {
			return themestreet1ViewList.size();
		}

		@Override
		public Object getItem(int position) {
			// No item data is exposed. The rows carry their own tags for the click listener.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	};
	
	// 主题街2的LV适配器
	private BaseAdapter themeStreet2Adapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = themestreet2ViewList.get(position);
			return convertView;
		}

		@Override
		public int getCount() {
			return themestreet2ViewList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	};
	
	// 主题街3的LV适配器
	private BaseAdapter themeStreet3Adapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = themestreet3ViewList.get(position);
			return convertView;
		}

		@Override
		public int getCount() {
			return themestreet3ViewList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	};
	
	/**
	 * The update-check callback takes no action when the check completes.
	 */
	private class MyUICheckUpdateCallback implements UICheckUpdateCallback {

		@Override
		public void onCheckComplete() {
			
		}
		
	}
	
	/**
	 * Receives the home-index response. It is bound to the hosting BaseActivity through
	 * ActivityCallback, and onStart and onFinish add no behavior.
	 */
	private final class AskCallback<T> extends ActivityCallback<T> {

		public AskCallback(BaseActivity activity) {
			super(activity);
		}

		@Override
		public void onStart() {
			
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(T baseEntityT, Response response) {
			// The unchecked cast relies on initData passing AskCallback<BaseEntity<Index>>.
			BaseEntity<Index> baseEntity = (BaseEntity<Index>) baseEntityT;
			
			BaseActivity activity = getActivity();
			// Data is loaded only when the response has a success code and a non-empty body. The
			// header message is shown as a toast in both branches.
			if (BaseEntity.isSuccessCode(baseEntity) && BaseEntity.isNotEmptyBody(baseEntity)) {
				ToastUtils.show(activity, baseEntity.header.msg);
				
				// This is the only call into loadDatas, so the screen is filled once per
				// successful request.
				loadDatas(baseEntity.body);
			} else {
				ToastUtils.show(activity, baseEntity.header.msg);
			}
		}

		@Override
		public void onFinish() {
			
		}
	}
}
