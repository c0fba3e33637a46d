/*
 * Shows a paged, sortable product search list with a two-level filter panel, and sends taps on a
 * product to its detail screen. initData reads the starting filters from the intent and requests
 * page 1. Every request goes through searchApi.ask with the shared paging, sort and filter fields,
 * and SearchGoodsAskCallback appends the returned wares as prebuilt row views. The first
 * successful response also builds the filter rows. Filter choices pass from attrValueTmpMap
 * (pending, one panel) to attrValueMap (committed) and only become request fields when the header
 * commit button rebuilds cateId, brandId, filterAttr and filterPrice and restarts at page 1.
 */
package com.melroria.nyjmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melroria.nyjmall.R;
import com.melroria.nyjmall.base.BaseActivity;
import com.melroria.nyjmall.base.BaseEntity;
import com.melroria.nyjmall.component.view.NoScrollListView;
import com.melroria.nyjmall.entity.Brand;
import com.melroria.nyjmall.entity.CategoryAttribute;
import com.melroria.nyjmall.entity.GoodsSearchList;
import com.melroria.nyjmall.entity.Index;
import com.melroria.nyjmall.util.ActivityCallback;
import com.melroria.nyjmall.util.ApiUtils;
import com.melroria.nyjmall.util.RetrofitUtils;
import com.melroria.nyjmall.util.SharedPreferencesUtils;
import com.melroria.nyjmall.util.StringUtils;
import com.melroria.nyjmall.util.ToastUtils;
import com.melroria.nyjmall.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit.client.Response;

/**
 * Every list here is backed by a List of views inflated ahead of time, not by data objects.
 * Handlers therefore recover the data from view tags, and any code that reloads data must clear
 * the matching view list first.
 */
public class GoodsListActivity extends BaseActivity {

    private static final String TAG = GoodsListActivity.class.getSimpleName();

    /**
     * Intent extra keys. EXTRA_KEYWORD and EXTRA_BRANDID each carry a single value. EXTRA_PARAM
     * carries a whole '&'-separated string whose parts begin with the PARAM_ prefixes below.
     */
    public static final String EXTRA_KEYWORD = "extraKeyword";
    public static final String EXTRA_BRANDID = "extraBrandId";
    public static final String EXTRA_PARAM = "extraParam";

    /**
     * Each part of EXTRA_PARAM is matched with contains() and the value is taken by replace(),
     * which removes every copy of the prefix from that part.
     */
    public static final String PARAM_CATEID = "cateid=";
    public static final String PARAM_BRANDID = "brandid=";
    public static final String PARAM_KEYWORD = "keyword=";
    public static final String PARAM_FILTERATTR = "filterattr=";
    public static final String PARAM_FILTERPRICE = "filterprice=";

    private ImageView titleBackIv;
    private EditText titleSearchInputEt;
    private ImageView titleChangeGalanceIv;

    /**
     * Shows either contentM1Adapter or contentM2Adapter. Both view lists are always filled, so
     * switching modes needs no new request.
     */
    private ListView contentLv;
    /**
     * One view per ware for the single-column mode, and one view per pair of wares for the
     * double-column mode, filled by loadContentData.
     */
    private List<View> contentM1ViewList = new ArrayList<View>();
    private List<View> contentM2ViewList = new ArrayList<View>();

    /**
     * Made visible by checkIfShowNoData when no ware rows exist.
     */
    private View noneDataLl;

    /**
     * Sort tabs. Tapping the active tab flips ascending/descending; tapping the other tab switches
     * the field and resets to ascending.
     */
    private RadioButton headSalesTv;
    private RadioButton headPriceTv;
    private TextView headFiltrateTv;
    /**
     * Dimmed backdrop shown and hidden together with attrsSv.
     */
    private View attrsBgV;

    /**
     * First-level filter panel. attrs1Nslv holds the category and brand rows; attrs2Nslv holds the
     * price row and one row per attribute of the current category.
     */
    private ScrollView attrsSv;
    private TextView attrsClearTv;
    private TextView attrsHeaderCancelTv;
    private TextView attrsHeaderCommitTv;
    private NoScrollListView attrs1Nslv;
    private NoScrollListView attrs2Nslv;
    /**
     * Each row view is tagged with the List of options it opens, and its content TextView shows
     * the summary of the committed choice.
     */
    private List<View> attrsType1ViewList = new ArrayList<View>();
    private List<View> attrsType2ViewList = new ArrayList<View>();

    /**
     * Second-level panel listing the options of the one row that was tapped. It is rebuilt on
     * every row tap.
     */
    private ScrollView attrValueSv;
    private ImageView attrValueBackIv;
    private TextView attrValueTitleTv;
    private TextView attrValueCommitTv;
    private NoScrollListView attrValueNslv;
    private List<View> attrValueViewList = new ArrayList<View>();
    /**
     * Content TextView of the row whose options are open, kept so attrValueCommit can write the
     * chosen summary into it.
     */
    private TextView attrsContentTmpTv;

    private String keyWord = "";

    private Animation popInAnim;
    private Animation popOutAnim;
    // 空间下拉时的背景动画
    private Animation popShowBgAnim;
    private Animation popHideBgAnim;

    /**
     * pageIndex is 1-based and advances only after a successful response. The sort and filter
     * handlers reset it to 1.
     */
    private int pageIndex = 1;
    private int pageSize = 16;
    /**
     * orderBy 1 is used by the price tab.
     */
    private int orderBy = 0; // 默认以销量排序
    /**
     * Sent to the API as the string "true" or "false".
     */
    private boolean isasc = true; // 默认升序
    /**
     * Request filter fields. Empty means no filter. They are set from the intent and rewritten by
     * the filter commit button.
     */
    private String filterAttr = "";
    private String filterPrice = "";
    /**
     * Sent as a string; this class never changes it.
     */
    private String onlyStock = "false";
    private String cateId = "";
    private String brandId = "";

    /**
     * Built once in initData and reused by every request.
     */
    private ApiUtils.GoodsSearchApi searchApi;

    /**
     * Makes loadAttrsData build the filter rows only from the first successful response, not from
     * later pages.
     */
    private boolean isAttrsDataLoadedFlag = false;
    private boolean isLoading = false; // 正在请求商品列表
    /**
     * Becomes false when a page comes back with no wares, which stops the scroll listener from
     * asking for more.
     */
    private boolean hasMore = true; // 上一次请求返回了商品，可以再加载下一页

    /**
     * Committed filter choices, keyed by KEY_CATEGORY, KEY_BRAND, KEY_PRICE, or
     * "attrid_attrvalueid" for attribute values. attrValueTmpMap holds the pending choices of the
     * open value panel and is merged in by attrValueCommit.
     */
    private Map<String, Object> attrValueMap = new HashMap<String, Object>();
    private Map<String, Object> attrValueTmpMap = new HashMap<String, Object>();

    private final String KEY_CATEGORY = "keyCategory";
    private final String KEY_BRAND = "keyBrand";
    private final String KEY_PRICE = "keyPrice";
    /**
     * Category option picked in the value panel but not yet committed. It is kept apart from
     * attrValueTmpMap because committing it also rebuilds the second-level rows.
     */
    private Object categoryTagTmpObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);
        findViews();
        initData();
        initListener();
    }

    @Override
    protected void findViews() {
        titleBackIv = (ImageView) findViewById(R.id.common_back_iv);
        titleSearchInputEt = (EditText) findViewById(R.id.goods_list_title_input_et);
        titleChangeGalanceIv = (ImageView) findViewById(R.id.goods_list_title_change_iv);

        contentLv = (ListView) findViewById(R.id.goods_list_content_lv);

        headSalesTv = (RadioButton) findViewById(R.id.goods_list_head_sales_tv);
        headPriceTv = (RadioButton) findViewById(R.id.goods_list_head_price_tv);
        headFiltrateTv = (TextView) findViewById(R.id.goods_list_head_filtrate_tv);
        attrsBgV = findViewById(R.id.goods_list_attrs_bg_v);

        noneDataLl = findViewById(R.id.goods_list_none_data_ll);

        attrsSv = (ScrollView) findViewById(R.id.goods_list_attrs_sv);
        attrsClearTv = (TextView) findViewById(R.id.goods_list_attrs_clear_tv);
        attrsHeaderCancelTv = (TextView) findViewById(R.id.goods_list_attrs_head_cancel_tv);
        attrsHeaderCommitTv = (TextView) findViewById(R.id.goods_list_attrs_head_commit_tv);
        attrs1Nslv = (NoScrollListView) findViewById(R.id.goods_list_attrs_1_nslv);
        attrs2Nslv = (NoScrollListView) findViewById(R.id.goods_list_attrs_2_nslv);

        attrValueSv = (ScrollView) findViewById(R.id.goods_list_attr_value_sv);
        attrValueBackIv = (ImageView) findViewById(R.id.goods_list_attr_value_back_iv);
        attrValueTitleTv = (TextView) findViewById(R.id.goods_list_attr_value_title_tv);
        attrValueCommitTv = (TextView) findViewById(R.id.goods_list_attr_value_commit_tv);
        attrValueNslv = (NoScrollListView) findViewById(R.id.goods_list_attr_value_nslv);
    }

    @Override
    protected void initData() {
        super.initData();

        // The direct extras are read first, so values inside EXTRA_PARAM, applied later, override
        // them. For example, EXTRA_BRANDID "7" with EXTRA_PARAM "brandid=9" leaves brandId as "9".
        if (!StringUtils.isBlank(getIntent().getStringExtra(EXTRA_KEYWORD))) {
            keyWord = getIntent().getStringExtra(EXTRA_KEYWORD);
            titleSearchInputEt.setText(keyWord);
        }
        if (!StringUtils.isBlank(getIntent().getStringExtra(EXTRA_BRANDID))) {
            brandId = getIntent().getStringExtra(EXTRA_BRANDID);
        }
        String paramTmpStr = getIntent().getStringExtra(EXTRA_PARAM);
        if (!StringUtils.isBlank(paramTmpStr)) {
            // Example: "cateid=12&keyword=tea" splits into "cateid=12" and "keyword=tea", which
            // gives cateId "12" and keyWord "tea", and the keyword is also shown in the search
            // box.
            String[] paramArray = paramTmpStr.split("[&]");
            if (paramArray != null && paramArray.length > 0) {
                for (String param : paramArray) {
                    if (param.contains(PARAM_CATEID)) {
                        cateId = param.replace(PARAM_CATEID, "");
                    }

                    if (param.contains(PARAM_BRANDID)) {
                        brandId = param.replace(PARAM_BRANDID, "");
                    }

                    if (param.contains(PARAM_FILTERATTR)) {
                        filterAttr = param.replace(PARAM_FILTERATTR, "");
                    }

                    if (param.contains(PARAM_FILTERPRICE)) {
                        filterPrice = param.replace(PARAM_FILTERPRICE, "");
                    }

                    if (param.contains(PARAM_KEYWORD)) {
                        keyWord = param.replace(PARAM_KEYWORD, "");
                        titleSearchInputEt.setText(keyWord);
                    }
                }
            }
        }

        // A stored true means single-column mode, matching the toggle handler below.
        if (SharedPreferencesUtils.getGoodsListGalanceModel()) {
            titleChangeGalanceIv.setImageResource(R.mipmap.goods_list_sw_1_btn);
            contentLv.setAdapter(contentM1Adapter);
        } else {
            titleChangeGalanceIv.setImageResource(R.mipmap.goods_list_sw_2_btn);
            contentLv.setAdapter(contentM2Adapter);
        }

        attrs1Nslv.setAdapter(attrsType1Adapter);
        attrs2Nslv.setAdapter(attrsType2Adapter);

        attrValueNslv.setAdapter(attrValueAdapter);

        popInAnim = AnimationUtils.loadAnimation(this, R.anim.right_pop_in);
        popOutAnim = AnimationUtils.loadAnimation(this, R.anim.right_pop_out);
        popShowBgAnim = AnimationUtils.loadAnimation(this, R.anim.goods_base_bg_show);
        popHideBgAnim = AnimationUtils.loadAnimation(this, R.anim.goods_base_bg_hide);

        // Requests page 1. pageIndex is still 1 here, and the callback advances it once the
        // response succeeds.
        searchApi = RetrofitUtils.createApi(this, ApiUtils.GoodsSearchApi.class);
        searchApi.ask(SharedPreferencesUtils.getSid(), pageIndex, pageSize, keyWord, orderBy, isasc + "",
                filterAttr, filterPrice, onlyStock, cateId, brandId, new SearchGoodsAskCallback<>(this));
    }

    /**
     * Ware cells get onClickListener later, in loadContentData, because they do not exist yet.
     */
    private void initListener() {
        attrsClearTv.setOnClickListener(onClickListener);
        attrsBgV.setOnClickListener(onClickListener);

        titleBackIv.setOnClickListener(onClickListener);
        titleSearchInputEt.setOnClickListener(onClickListener);
        titleChangeGalanceIv.setOnClickListener(onClickListener);

        contentLv.setOnScrollListener(onScrollListener);

        headSalesTv.setOnClickListener(onClickListener);
        headPriceTv.setOnClickListener(onClickListener);
        headFiltrateTv.setOnClickListener(onClickListener);

        attrs1Nslv.setOnItemClickListener(attrsOnItemClickListener);
        attrs2Nslv.setOnItemClickListener(attrsOnItemClickListener);

        attrValueNslv.setOnItemClickListener(attrValueOnItemClickListener);
        attrsHeaderCancelTv.setOnClickListener(onClickListener);
        attrsHeaderCommitTv.setOnClickListener(onClickListener);
        attrValueBackIv.setOnClickListener(onClickListener);
        attrValueCommitTv.setOnClickListener(onClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * One listener for all buttons, dispatched by view id. Ware cells have no case in the switch
     * and are handled after it by their tagged Ware.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int sourceId = v.getId();
            switch (sourceId) {
                case R.id.common_back_iv:
                    finish();
                    break;

                // The search box does not take input here; a tap opens SearchGoodsActivity.
                case R.id.goods_list_title_input_et:
                    Intent intent = new Intent(GoodsListActivity.this, SearchGoodsActivity.class);
                    startActivity(intent);
                    break;

                case R.id.goods_list_title_change_iv:
                    // 点击切换时会来回切换style
                    boolean isSingleFlag = !SharedPreferencesUtils.getGoodsListGalanceModel();
                    if (isSingleFlag) { // 要设置成单列模式
                        titleChangeGalanceIv.setImageResource(R.mipmap.goods_list_sw_1_btn);

                        contentLv.setAdapter(contentM1Adapter);
                    } else {// 设置成双列模式
                        titleChangeGalanceIv.setImageResource(R.mipmap.goods_list_sw_2_btn);

                        contentLv.setAdapter(contentM2Adapter);
                    }
                    SharedPreferencesUtils.setGoodsListGalanceModel(isSingleFlag);

                    break;

                case R.id.goods_list_head_sales_tv:
                    // Clears both view lists before asking for page 1, because loadContentData
                    // only appends. Notifying the adapters empties the list on screen right away.
                    contentM1ViewList.clear();
                    contentM2ViewList.clear();
                    contentM1Adapter.notifyDataSetChanged();
                    contentM2Adapter.notifyDataSetChanged();

                    pageIndex = 1;

                    // Example: sorting by sales ascending, a tap gives sales descending. If the
                    // list was sorted by price, a tap gives sales ascending.
                    if (orderBy == 0) {
                        isasc = !isasc;
                    } else {
                        orderBy = 0;
                        isasc = true;
                    }

                    searchApi.ask(SharedPreferencesUtils.getSid(), pageIndex, pageSize, keyWord, orderBy, isasc + "",
                            filterAttr, filterPrice, onlyStock, cateId, brandId, new SearchGoodsAskCallback<>(GoodsListActivity.this));

                    break;

                case R.id.goods_list_head_price_tv:
                    // Same reset as the sales tab, because the new order restarts at page 1.
                    contentM1ViewList.clear();
                    contentM2ViewList.clear();
                    contentM1Adapter.notifyDataSetChanged();
                    contentM2Adapter.notifyDataSetChanged();

                    pageIndex = 1;

                    // Mirrors the sales tab with orderBy 1.
                    if (orderBy == 1) {
                        isasc = !isasc;
                    } else {
                        orderBy = 1;
                        isasc = true;
                    }

                    searchApi.ask(SharedPreferencesUtils.getSid(), pageIndex, pageSize, keyWord, orderBy, isasc + "",
                            filterAttr, filterPrice, onlyStock, cateId, brandId, new SearchGoodsAskCallback<>(GoodsListActivity.this));

                    break;

                case R.id.goods_list_head_filtrate_tv: // 筛选按钮
                    // 显示筛选菜单
                    attrsBgV.setVisibility(View.VISIBLE);
                    attrsBgV.startAnimation(popShowBgAnim);

                    attrsSv.setVisibility(View.VISIBLE);
                    attrsSv.startAnimation(popInAnim);

                    break;

                // Only hides the panel. Committed choices in attrValueMap are kept, and pending
                // ones are left as they are.
                case R.id.goods_list_attrs_head_cancel_tv:
                    attrsBgV.setVisibility(View.GONE);
                    attrsBgV.startAnimation(popHideBgAnim);

                    attrsSv.startAnimation(popOutAnim);
                    attrsSv.setVisibility(View.GONE);
                    break;

                // Turns the committed choices into request fields and reloads from page 1.
                case R.id.goods_list_attrs_head_commit_tv:
                    pageIndex = 1;
                    Set<String> attrValueKeySet = attrValueMap.keySet();
                    // 重新给cateId、brandId、filterAttr、filterPrice赋值
                    StringBuffer stringBuffer = new StringBuffer();
                    // Attribute value ids are joined with '-'. For example, ids 5 and 9 give
                    // "5-9-", trimmed below to "5-9". HashMap iteration order is not fixed, so the
                    // id order can vary.
                    for (String attrValueKey : attrValueKeySet) {
                        if (KEY_CATEGORY.equals(attrValueKey)) {
                            cateId = ((CategoryAttribute.Category) attrValueMap.get(attrValueKey)).cateid;
                        } else if (KEY_BRAND.equals(attrValueKey)) {
                            brandId = ((Brand) attrValueMap.get(attrValueKey)).brandid;
                        } else if (KEY_PRICE.equals(attrValueKey)) {
                            filterPrice = ((CategoryAttribute.FilterPrices) attrValueMap.get(attrValueKey)).filterid;
                        } else {
                            stringBuffer.append(((CategoryAttribute.Attributes.AttributeValue) attrValueMap.get(attrValueKey)).attrvalueid).append("-");
                        }
                    }
                    // The trim runs only when at least one attribute value was appended. Otherwise
                    // filterAttr keeps its earlier value. cateId, brandId and filterPrice likewise
                    // keep their earlier values when their key is absent.
                    if (stringBuffer.length() > 0) {
                        filterAttr = stringBuffer.substring(0, stringBuffer.length() - 1);
                    }

                    contentM1ViewList.clear();
                    contentM2ViewList.clear();
                    contentM1Adapter.notifyDataSetChanged();
                    contentM2Adapter.notifyDataSetChanged();

                    // With nothing committed, every filter is cleared, including those that came
                    // from the intent.
                    if (attrValueKeySet.size() == 0) {
                        pageIndex = 1;
                        filterAttr = "";
                        filterPrice = "";
                        cateId = "";
                        brandId = "";
                    }
                    searchApi.ask(SharedPreferencesUtils.getSid(), pageIndex, pageSize, keyWord, orderBy, isasc + "",
                            filterAttr, filterPrice, onlyStock, cateId, brandId, new SearchGoodsAskCallback<>(GoodsListActivity.this));

                    // The panel closes after the request is sent; the response fills the list
                    // later.
                    attrsSv.startAnimation(popOutAnim);
                    attrsSv.setVisibility(View.GONE);

                    attrsBgV.setVisibility(View.GONE);
                    attrsBgV.startAnimation(popHideBgAnim);

                    break;

                // Drops all committed and pending choices and resets every row summary to the
                // "all" text. No request is sent; the list changes only on the next commit.
                case R.id.goods_list_attrs_clear_tv:
                    attrValueMap.clear();
                    attrValueTmpMap.clear();
                    if (attrsType1ViewList.size() > 0) {
                        for (View view : attrsType1ViewList) {
                            TextView contentTv = (TextView) view.findViewById(R.id.goods_list_attrs_content_tv);
                            contentTv.setText(getString(R.string.goods_list_attr_value_all));
                        }
                    }
                    if (attrsType2ViewList.size() > 0) {
                        for (View view : attrsType2ViewList) {
                            TextView contentTv = (TextView) view.findViewById(R.id.goods_list_attrs_content_tv);
                            contentTv.setText(getString(R.string.goods_list_attr_value_all));
                        }
                    }
                    attrsType1Adapter.notifyDataSetChanged();
                    attrsType2Adapter.notifyDataSetChanged();
                    ToastUtils.show(GoodsListActivity.this, getString(R.string.goods_list_attrs_clear_tip));
                    break;

                // Leaving the value panel discards the pending choices; committed ones stay.
                case R.id.goods_list_attr_value_back_iv:
                    attrValueSv.startAnimation(popOutAnim);
                    attrValueSv.setVisibility(View.GONE);
                    attrValueTmpMap.clear();
                    break;

                case R.id.goods_list_attr_value_commit_tv:
                    attrValueCommit();
                    break;

                default:
                    break;
            }

            // Ware cells in both modes carry their Ware as the tag. The detail screen gets the
            // ware id and a detail address built from getSid() and that id.
            if (sourceId == R.id.goods_list_m1_rl
                    || sourceId == R.id.goods_list_m21_rl
                    || sourceId == R.id.goods_list_m22_rl) {
                Index.ThemeStreet.Ware ware = (Index.ThemeStreet.Ware) v.getTag();

                Intent intent = new Intent(GoodsListActivity.this, GoodsActivity.class);
                intent.putExtra("goodsId", ware.wareid);
                intent.putExtra("url",
                        "https://www.shop.example/Api/Ware/ProductDetail?sid=" + SharedPreferencesUtils.getSid() + "&pid=" + ware.wareid);
                startActivity(intent);
            }
        }
    };

    /**
     * Loads the next page when scrolling stops with the last row visible.
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // isLoading blocks a second request for the same page while one is in flight, since
            // pageIndex only moves in onSuccess. For example, after the first 16 wares load,
            // pageIndex is 2 and this asks for page 2.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && view.getLastVisiblePosition() == (view.getCount() - 1) && !isLoading && hasMore) {
                searchApi.ask(SharedPreferencesUtils.getSid(), pageIndex, pageSize, keyWord, orderBy, isasc + "",
                        filterAttr, filterPrice, onlyStock, cateId, brandId, new SearchGoodsAskCallback<>(GoodsListActivity.this));
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * Returns the prebuilt views as they are and ignores convertView, so each row keeps its own
     * view. getItem gives null and ids are 0, so callers must read data from view tags.
     */
    private BaseAdapter contentM1Adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return contentM1ViewList.size();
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
            return contentM1ViewList.get(position);
        }
    };

    /**
     * Same pattern as contentM1Adapter, but each row holds up to two wares.
     */
    private BaseAdapter contentM2Adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return contentM2ViewList.size();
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
            return contentM2ViewList.get(position);
        }
    };

    /**
     * Serves the category and brand rows built by loadAttrsData.
     */
    private BaseAdapter attrsType1Adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return attrsType1ViewList.size();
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
            return attrsType1ViewList.get(position);
        }
    };

    /**
     * Serves the price and attribute rows of the current category, rebuilt by loadAttrsData and
     * attrValueCommit.
     */
    private BaseAdapter attrsType2Adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return attrsType2ViewList.size();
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
            return attrsType2ViewList.get(position);
        }
    };

    /**
     * Serves the option rows built by attrsOnItemClickListener for the tapped filter row.
     */
    private BaseAdapter attrValueAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return attrValueViewList.size();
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
            return attrValueViewList.get(position);
        }
    };

    /**
     * Opens the value panel for a tapped filter row. It builds an "all" option plus one view per
     * option and highlights the committed choice read from attrValueMap.
     */
    private AdapterView.OnItemClickListener attrsOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The tag is the option List set on the row view; its element type decides which
            // branch runs below.
            @SuppressWarnings("unchecked")
            List<Object> tmpList = (List<Object>) v.getTag();
            String attrStr = ((TextView) v.findViewById(R.id.goods_list_attrs_title_tv)).getText().toString();
            // Kept so attrValueCommit knows which row summary to update.
            attrsContentTmpTv = (TextView) v.findViewById(R.id.goods_list_attrs_content_tv);

            attrValueSv.setVisibility(View.VISIBLE);
            attrValueSv.startAnimation(popInAnim);

            attrValueViewList.clear();

            attrValueTitleTv.setText(attrStr);// 设置sv的标题

            // A null or empty list leaves the panel open with no options.
            if (tmpList != null && tmpList.size() > 0) {
                // These locals shadow the fields on purpose: highlights follow the committed map,
                // not the values last sent in a request.
                String cateId = "";
                String brandId = "";
                String filterPriceId = "";
                Set<String> attrValueKeySet = attrValueMap.keySet();
                StringBuffer stringBuffer = new StringBuffer();
                for (String attrValueKey : attrValueKeySet) {
                    if (KEY_CATEGORY.equals(attrValueKey)) {
                        cateId = ((CategoryAttribute.Category) attrValueMap.get(attrValueKey)).cateid;
                    } else if (KEY_BRAND.equals(attrValueKey)) {
                        brandId = ((Brand) attrValueMap.get(attrValueKey)).brandid;
                    } else if (KEY_PRICE.equals(attrValueKey)) {
                        filterPriceId = ((CategoryAttribute.FilterPrices) attrValueMap.get(attrValueKey)).filterid;
                    } else {
                        stringBuffer.append(((CategoryAttribute.Attributes.AttributeValue) attrValueMap.get(attrValueKey)).attrvalueid).append("-");
                    }
                }
                // Attribute value ids joined with a trailing '-', for example "5-19-".
                String otherId = stringBuffer.toString();

                attrValueViewList.clear();
                if (tmpList.get(0) instanceof CategoryAttribute) {
                    View allView = LayoutInflater.from(GoodsListActivity.this).inflate(R.layout.item_goods_list_attr_value_lv, null);
                    TextView allTitleTv = (TextView) allView.findViewById(R.id.goods_list_attr_value_title_tv);
                    TextView allContentTv = (TextView) allView.findViewById(R.id.goods_list_attr_value_content_tv);
                    // A stand-alone "all" category with an empty cateid. Committing it stores a
                    // Category with an empty id, and its null filterprices and attributes empty
                    // the second-level rows.
                    CategoryAttribute categoryAllAttribute = new CategoryAttribute();
                    CategoryAttribute.Category category = categoryAllAttribute.new Category();
                    categoryAllAttribute.category = category;
                    category.name = getString(R.string.goods_list_attr_value_all);
                    category.cateid = "";
                    allTitleTv.setText(categoryAllAttribute.category.name);
                    allView.setTag(categoryAllAttribute);
                    // "All" is highlighted when no category is committed.
                    if (StringUtils.isBlank(cateId)) {
                        allTitleTv.setTextColor(getResources().getColor(R.color.c_red));
                        allContentTv.setVisibility(View.VISIBLE);
                    }
                    attrValueViewList.add(allView);

                    for (Object object : tmpList) {
                        CategoryAttribute categoryAttribute = (CategoryAttribute) object;

                        View view = LayoutInflater.from(GoodsListActivity.this).inflate(R.layout.item_goods_list_attr_value_lv, null);
                        TextView titleTv = (TextView) view.findViewById(R.id.goods_list_attr_value_title_tv);
                        TextView contentTv = (TextView) view.findViewById(R.id.goods_list_attr_value_content_tv);
                        titleTv.setText(categoryAttribute.category.name);
                        view.setTag(categoryAttribute);
                        // Marks the committed category by comparing ids.
                        if (!StringUtils.isBlank(cateId) && cateId.equals(categoryAttribute.category.cateid)) {
                            titleTv.setTextColor(getResources().getColor(R.color.c_red));
                            contentTv.setVisibility(View.VISIBLE);
                        }
                        attrValueViewList.add(view);
                    }
                } else if (tmpList.get(0) instanceof Brand) {
                    // "All" brand with an empty brandid, highlighted when no brand is committed.
                    Brand allBrand = new Brand();
                    allBrand.brandid = "";
                    allBrand.name = getString(R.string.goods_list_attr_value_all);
                    View allView = LayoutInflater.from(GoodsListActivity.this).inflate(R.layout.item_goods_list_attr_value_lv, null);
                    TextView allTitleTv = (TextView) allView.findViewById(R.id.goods_list_attr_value_title_tv);
                    TextView allContentTv = (TextView) allView.findViewById(R.id.goods_list_attr_value_content_tv);
                    allTitleTv.setText(allBrand.name);
                    allView.setTag(allBrand);
                    if (StringUtils.isBlank(brandId)) {
                        allTitleTv.setTextColor(getResources().getColor(R.color.c_red));
                        allContentTv.setVisibility(View.VISIBLE);
                    }
                    attrValueViewList.add(allView);

                    for (Object object : tmpList) {
                        Brand brand = (Brand) object;

                        View view = LayoutInflater.from(GoodsListActivity.this).inflate(R.layout.item_goods_list_attr_value_lv, null);
                        TextView titleTv = (TextView) view.findViewById(R.id.goods_list_attr_value_title_tv);
                        TextView contentTv = (TextView) view.findViewById(R.id.goods_list_attr_value_content_tv);
                        titleTv.setText(brand.name);
                        view.setTag(brand);
                        if (!StringUtils.isBlank(brandId) && brandId.equals(brand.brandid)) {
                            titleTv.setTextColor(getResources().getColor(R.color.c_red));
                            contentTv.setVisibility(View.VISIBLE);
                        }
                        attrValueViewList.add(view);
                    }
                } else if (tmpList.get(0) instanceof CategoryAttribute.FilterPrices) {
                    // "All" price range with an empty filterid, highlighted when no price is
                    // committed.
                    CategoryAttribute categoryAttribute = new CategoryAttribute();
                    CategoryAttribute.FilterPrices filterPrices = categoryAttribute.new FilterPrices();
                    filterPrices.range = getString(R.string.goods_list_attr_value_all);
                    filterPrices.filterid = "";
                    View allView = LayoutInflater.from(GoodsListActivity.this).inflate(R.layout.item_goods_list_attr_value_lv, null);
                    TextView allTitleTv = (TextView) allView.findViewById(R.id.goods_list_attr_value_title_tv);
                    TextView allContentTv = (TextView) allView.findViewById(R.id.goods_list_attr_value_content_tv);
                    allTitleTv.setText(filterPrices.range);
                    allView.setTag(filterPrices);
                    if (StringUtils.isBlank(filterPriceId)) {
                        allTitleTv.setTextColor(getResources().getColor(R.color.c_red));
                        allContentTv.setVisibility(View.VISIBLE);
                    }
                    attrValueViewList.add(allView);

                    for (Object object : tmpList) {
                        CategoryAttribute.FilterPrices filterPrice = (CategoryAttribute.FilterPrices) object;

                        View view = LayoutInflater.from(GoodsListActivity.this).inflate(R.layout.item_goods_list_attr_value_lv, null);
                        TextView titleTv = (TextView) view.findViewById(R.id.goods_list_attr_value_title_tv);
                        TextView contentTv = (TextView) view.findViewById(R.id.goods_list_attr_value_content_tv);
                        titleTv.setText(filterPrice.range);
                        view.setTag(filterPrice);
                        if (!StringUtils.isBlank(filterPriceId) && filterPriceId.equals(filterPrice.filterid)) {
                            titleTv.setTextColor(getResources().getColor(R.color.c_red));
                            contentTv.setVisibility(View.VISIBLE);
                        }
                        attrValueViewList.add(view);
                    }
                } else if (tmpList.get(0) instanceof CategoryAttribute.Attributes.AttributeValue) {
                    // "All" value for this attribute. Its attrid is filled in after the loop from
                    // the listed values.
                    CategoryAttribute categoryAttribute = new CategoryAttribute();
                    CategoryAttribute.Attributes attributes = categoryAttribute.new Attributes();
                    CategoryAttribute.Attributes.AttributeValue allAttributeValue = attributes.new AttributeValue();
                    allAttributeValue.attrvalueid = "";
                    allAttributeValue.attrvalue = getString(R.string.goods_list_attr_value_all);
                    View allView = LayoutInflater.from(GoodsListActivity.this).inflate(R.layout.item_goods_list_attr_value_lv, null);
                    TextView allTitleTv = (TextView) allView.findViewById(R.id.goods_list_attr_value_title_tv);
                    TextView allContentTv = (TextView) allView.findViewById(R.id.goods_list_attr_value_content_tv);
                    allTitleTv.setText(allAttributeValue.attrvalue);
                    allView.setTag(allAttributeValue);
                    attrValueViewList.add(allView);

                    boolean hasSelectedValue = false;
                    String attrId = "";
                    for (Object object : tmpList) {
                        CategoryAttribute.Attributes.AttributeValue attributeValue = (CategoryAttribute.Attributes.AttributeValue) object;

                        View view = LayoutInflater.from(GoodsListActivity.this).inflate(R.layout.item_goods_list_attr_value_lv, null);
                        TextView titleTv = (TextView) view.findViewById(R.id.goods_list_attr_value_title_tv);
                        TextView contentTv = (TextView) view.findViewById(R.id.goods_list_attr_value_content_tv);
                        titleTv.setText(attributeValue.attrvalue);
                        view.setTag(attributeValue);
                        attrId = attributeValue.attrid;
                        // Adding '-' on both sides avoids partial matches. With otherId "5-19-",
                        // value 19 matches because "-5-19-" contains "-19-", but value 9 does not,
                        // because "-9-" is not in it.
                        if (!StringUtils.isBlank(otherId) && ("-" + otherId).contains("-" + attributeValue.attrvalueid + "-")) {
                            titleTv.setTextColor(getResources().getColor(R.color.c_red));
                            contentTv.setVisibility(View.VISIBLE);
                            hasSelectedValue = true;
                        }
                        attrValueViewList.add(view);
                    }
                    // Takes the attrid of the last value listed.
                    allAttributeValue.attrid = attrId;
                    // "All" is highlighted only when none of this attribute's values is committed.
                    if (!hasSelectedValue) {
                        allTitleTv.setTextColor(getResources().getColor(R.color.c_red));
                        allContentTv.setVisibility(View.VISIBLE);
                    }
                }

                attrValueAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Records a tapped option as pending and updates the highlights. Category, brand and price
     * allow one choice each; attribute values toggle, so several can be chosen.
     */
    private AdapterView.OnItemClickListener attrValueOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            Object tag = v.getTag();
            if (tag != null) {
                boolean isAttributeValueFlag = false;
                if (tag instanceof CategoryAttribute) {
                    // Only held here; attrValueCommit puts it into the pending map under
                    // KEY_CATEGORY.
                    categoryTagTmpObj = tag;
                } else if (tag instanceof Brand) {
                    Brand brand = (Brand) tag;
                    // A fixed key means a new brand replaces any earlier pending brand.
                    attrValueTmpMap.put(KEY_BRAND, brand);
                } else if (tag instanceof CategoryAttribute.FilterPrices) {
                    CategoryAttribute.FilterPrices filterPrice = (CategoryAttribute.FilterPrices) tag;
                    attrValueTmpMap.put(KEY_PRICE, filterPrice);
                } else if (tag instanceof CategoryAttribute.Attributes.AttributeValue) {
                    isAttributeValueFlag = true;

                    CategoryAttribute.Attributes.AttributeValue attributeValue = (CategoryAttribute.Attributes.AttributeValue) tag;

                    TextView titleTv = (TextView) v.findViewById(R.id.goods_list_attr_value_title_tv);
                    TextView contentTv = (TextView) v.findViewById(R.id.goods_list_attr_value_content_tv);

                    // The "all" value also empties the pending map and is stored under its bare
                    // attrid, which attrValueCommit splits on '_' to find the attribute.
                    if (StringUtils.isBlank(attributeValue.attrvalueid)) {// 说明点击的是“不限”，数量就应该为零
                        for (View view : attrValueViewList) {
                            TextView titleTv1 = (TextView) view.findViewById(R.id.goods_list_attr_value_title_tv);
                            titleTv1.setTextColor(getResources().getColor(R.color.c_black3));
                            TextView contentTv1 = (TextView) view.findViewById(R.id.goods_list_attr_value_content_tv);
                            contentTv1.setVisibility(View.GONE);
                        }
                        titleTv.setTextColor(getResources().getColor(R.color.c_red));
                        contentTv.setVisibility(View.VISIBLE);

                        attrValueTmpMap.clear();
                        attrValueTmpMap.put(attributeValue.attrid, attributeValue);
                    } else {
                        // The visible check mark is the toggle state. For example, attrid 3 and
                        // value 17 are added or removed under key "3_17".
                        if (contentTv.getVisibility() == View.VISIBLE) {
                            contentTv.setVisibility(View.GONE);
                            titleTv.setTextColor(getResources().getColor(R.color.c_black3));

                            attrValueTmpMap.remove(attributeValue.attrid + "_" + attributeValue.attrvalueid);
                        } else {
                            contentTv.setVisibility(View.VISIBLE);
                            titleTv.setTextColor(getResources().getColor(R.color.c_red));

                            attrValueTmpMap.put(attributeValue.attrid + "_" + attributeValue.attrvalueid, attributeValue);
                        }
                    }
                }

                // Single-choice types: clear every highlight, then mark only the tapped row.
                if (!isAttributeValueFlag) {
                    for (View view : attrValueViewList) {
                        TextView titleTv1 = (TextView) view.findViewById(R.id.goods_list_attr_value_title_tv);
                        titleTv1.setTextColor(getResources().getColor(R.color.c_black3));
                        TextView contentTv1 = (TextView) view.findViewById(R.id.goods_list_attr_value_content_tv);
                        contentTv1.setVisibility(View.GONE);
                    }
                    ((TextView) v.findViewById(R.id.goods_list_attr_value_title_tv)).setTextColor(getResources().getColor(R.color.c_red));
                    ((TextView) v.findViewById(R.id.goods_list_attr_value_content_tv)).setVisibility(View.VISIBLE);
                }

                attrValueAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * isLoading is set in onStart and cleared in onFinish; this is the flag the scroll listener
     * checks.
     */
    private final class SearchGoodsAskCallback<T> extends ActivityCallback<T> {
        public SearchGoodsAskCallback(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onStart() {
            isLoading = true;
        }

        @Override
        public void onSuccess(T object, Response response) {
            // The response is cast to BaseEntity of GoodsSearchList without a check.
            BaseEntity<GoodsSearchList> baseEntity = (BaseEntity) object;
            BaseActivity activity = getActivity();
            if (BaseEntity.isSuccessCode(baseEntity) && BaseEntity.isNotEmptyBody(baseEntity)) {
                // An empty wares list means the end, which stops further paging.
                hasMore = baseEntity.body.wares != null && baseEntity.body.wares.size() > 0;
                loadContentData(baseEntity.body, getActivity());
                loadAttrsData(baseEntity.body, getActivity());
                // pageIndex advances only on success, so after a failure the same page is
                // requested on the next scroll.
                pageIndex++;
                ToastUtils.show(activity, baseEntity.header.msg);
            } else {
                ToastUtils.show(activity, baseEntity.header.msg);
            }

            // Runs on both success and failure, so an empty first page shows the no-data view.
            checkIfShowNoData();
        }

        @Override
        public void onFinish() {
            isLoading = false;
        }
    }

    /**
     * 注意：每次更改数据都要清空view集合，否则会一直累加数据
     */
    private void attrValueCommit() {
        // 只在点击第一列的类属性的item时记录用户的选项
        if (categoryTagTmpObj != null) {
            // Uses the iterator's remove while looping over the key set. Only category and brand
            // keys survive.
            Iterator<String> keyIter = attrValueMap.keySet().iterator();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                if (!KEY_CATEGORY.equals(key) && !KEY_BRAND.equals(key)) {
                    keyIter.remove();
                }
            }

            // The old price and attribute filters no longer apply to the new category, so the
            // request fields are cleared at once.
            filterAttr = "";
            filterPrice = "";

            CategoryAttribute categoryAttribute = (CategoryAttribute) categoryTagTmpObj;
            // Putting the category into the pending map also keeps the size check below from
            // showing the empty-choice toast.
            attrValueTmpMap.put(KEY_CATEGORY, categoryAttribute.category);

            // Rebuilt in the same order as loadAttrsData: the price row first, then one row per
            // attribute.
            attrsType2ViewList.clear();

            List<CategoryAttribute.FilterPrices> filterPriceList = categoryAttribute.filterprices;
            {
                if (filterPriceList != null && filterPriceList.size() > 0) {
                    View view = LayoutInflater.from(GoodsListActivity.this).inflate(R.layout.item_goods_list_attrs_lv, null);
                    TextView titleTv = (TextView) view.findViewById(R.id.goods_list_attrs_title_tv);
                    TextView contentTv = (TextView) view.findViewById(R.id.goods_list_attrs_content_tv);
                    titleTv.setText(getResources().getString(R.string.goods_list_head_price));
                    view.setTag(filterPriceList);
                    attrsType2ViewList.add(view);
                }

                List<CategoryAttribute.Attributes> attributeList = categoryAttribute.attributes;
                if (attributeList != null && attributeList.size() > 0) {
                    for (CategoryAttribute.Attributes attribute : attributeList) {
                        View view = LayoutInflater.from(GoodsListActivity.this).inflate(R.layout.item_goods_list_attrs_lv, null);
                        TextView titleTv = (TextView) view.findViewById(R.id.goods_list_attrs_title_tv);
                        TextView contentTv = (TextView) view.findViewById(R.id.goods_list_attrs_content_tv);
                        titleTv.setText(attribute.attribute.name);
                        view.setTag(attribute.attributevalues);
                        attrsType2ViewList.add(view);
                    }
                }
                attrsType2Adapter.notifyDataSetChanged();
            }

            // Cleared so a later commit does not apply the same category again.
            categoryTagTmpObj = null;
        }

        // Nothing pending: a toast is shown and the panel stays open.
        if (attrValueTmpMap.size() == 0) {
            ToastUtils.show(GoodsListActivity.this, R.string.goods_list_attr_value_tip);
        } else {
            Set<String> keySet = attrValueTmpMap.keySet();
            StringBuffer attrValueSB = new StringBuffer();
            boolean removeAttrValueFlag = false;
            // Names are joined into the row summary. Only attribute values get "、" after them; for
            // example, "Red" and "Blue" give "Red、Blue、".
            for (String key : keySet) {
                Object tmpObj = attrValueTmpMap.get(key);
                if (tmpObj instanceof CategoryAttribute.Category) {
                    attrValueSB.append(((CategoryAttribute.Category) tmpObj).name);
                } else if (tmpObj instanceof Brand) {
                    attrValueSB.append(((Brand) tmpObj).name);
                } else if (tmpObj instanceof CategoryAttribute.FilterPrices) {
                    attrValueSB.append(((CategoryAttribute.FilterPrices) tmpObj).range);
                } else if (tmpObj instanceof CategoryAttribute.Attributes.AttributeValue) {
                    attrValueSB.append(((CategoryAttribute.Attributes.AttributeValue) tmpObj).attrvalue + "、");

                    // Done once, using the attrid before '_' in the first attribute key. It
                    // removes every committed value of that attribute so the pending set replaces
                    // it. For example, with committed "3_17", "3_20" and KEY_BRAND and pending
                    // "3_21", only the brand is kept.
                    if (!removeAttrValueFlag) {
                        String[] keyArray = key.split("[_]");
                        Iterator<String> keyIter = attrValueMap.keySet().iterator();
                        while (keyIter.hasNext()) {
                            String tmpKey = keyIter.next();
                            if (tmpKey.split("[_]")[0].equals(keyArray[0])) {
                                keyIter.remove();
                            }
                        }
                        removeAttrValueFlag = true;
                    }
                }
            }
            String contentName = attrValueSB.toString();
            if (removeAttrValueFlag) { // 只有属性值后面加了“、”
                contentName = contentName.substring(0, contentName.length() - 1);
            }

            // Cleared after writing so a later commit cannot overwrite this row's summary.
            if (attrsContentTmpTv != null) {
                attrsContentTmpTv.setText(contentName);
                attrsContentTmpTv = null;
            }

            attrsType1Adapter.notifyDataSetChanged();

            attrsType2Adapter.notifyDataSetChanged();

            // Merged after the removals above, so pending choices replace the committed ones under
            // the same keys.
            attrValueMap.putAll(attrValueTmpMap);
            attrValueTmpMap.clear();

            attrValueSv.startAnimation(popOutAnim);
            attrValueSv.setVisibility(View.GONE);
        }
    }

    /**
     * 加载内容数据
     *
     * @param body
     * @param activity
     */
    private void loadContentData(GoodsSearchList body, BaseActivity activity) {
        List<Index.ThemeStreet.Ware> wareList = body.wares;
        if (wareList != null && wareList.size() != 0) {
            // The same square size is passed as width and height when building the image path.
            int imageSize = getResources().getDimensionPixelSize(R.dimen.index_themestreet_item_image_w);
            for (Index.ThemeStreet.Ware ware : wareList) {
                // One row per ware. The clickable cell carries the Ware as its tag and uses
                // onClickListener, which opens the detail screen.
                View m1View = LayoutInflater.from(activity).inflate(R.layout.item_goods_list_content_m1_lv, null);
                RelativeLayout m1Rl = (RelativeLayout) m1View.findViewById(R.id.goods_list_m1_rl);
                ImageView m1ImageIv = (ImageView) m1View.findViewById(R.id.goods_list_m1_image_iv);
                String url = Utility.getImagePathBySize(ware.imageurl, imageSize, imageSize);
                ImageLoader.getInstance().displayImage(url, m1ImageIv, displayImageOptions);
                TextView m1NameTv = (TextView) m1View.findViewById(R.id.goods_list_m1_name_tv);
                TextView m1MoneyTv = (TextView) m1View.findViewById(R.id.goods_list_m1_money_tv);
                m1NameTv.setText(ware.warename);
                m1MoneyTv.setText("￥" + ware.saleprice);
                m1Rl.setTag(ware);
                m1Rl.setOnClickListener(onClickListener);
                m1View.setTag(ware);
                contentM1ViewList.add(m1View);
            }

            // Pairs wares into rows, with i advancing once for each cell filled. For example, 5
            // wares give rows (0,1), (2,3) and (4), that is 3 rows; the last row's right cell is
            // never made visible.
            int i = 0;
            while (i < wareList.size()) {
                View m2View = LayoutInflater.from(activity).inflate(R.layout.item_goods_list_content_m2_lv, null);
                // goods_list_m21_rl
                if (i < wareList.size()) {
                    Index.ThemeStreet.Ware ware = wareList.get(i);
                    RelativeLayout m21Rl = (RelativeLayout) m2View.findViewById(R.id.goods_list_m21_rl);
                    ImageView m2ImageIv = (ImageView) m2View.findViewById(R.id.goods_list_m2_image1_iv);
                    String url = Utility.getImagePathBySize(ware.imageurl, imageSize, imageSize);
                    ImageLoader.getInstance().displayImage(url, m2ImageIv);
                    TextView m2NameTv = (TextView) m2View.findViewById(R.id.goods_list_m2_name1_tv);
                    TextView m2MoneyTv = (TextView) m2View.findViewById(R.id.goods_list_m2_money1_tv);
                    m2NameTv.setText(ware.warename);
                    m2MoneyTv.setText("￥" + ware.saleprice);
                    m21Rl.setTag(ware);
                    m21Rl.setOnClickListener(onClickListener);
                    m2View.setTag(ware);
                    i++;
                }
                // goods_list_m22_rl
                if (i < wareList.size()) {
                    Index.ThemeStreet.Ware ware = wareList.get(i);
                    RelativeLayout m22Rl = (RelativeLayout) m2View.findViewById(R.id.goods_list_m22_rl);
                    // The right cell is made visible only when a second ware exists for this row.
                    m22Rl.setVisibility(View.VISIBLE);
                    ImageView m2ImageIv = (ImageView) m2View.findViewById(R.id.goods_list_m2_image2_iv);
                    String url = Utility.getImagePathBySize(ware.imageurl, imageSize, imageSize);
                    ImageLoader.getInstance().displayImage(url, m2ImageIv);
                    TextView m2NameTv = (TextView) m2View.findViewById(R.id.goods_list_m2_name2_tv);
                    TextView m2MoneyTv = (TextView) m2View.findViewById(R.id.goods_list_m2_money2_tv);
                    m2NameTv.setText(ware.warename);
                    m2MoneyTv.setText("￥" + ware.saleprice);
                    m22Rl.setTag(ware);
                    m22Rl.setOnClickListener(onClickListener);
                    i++;
                }

                contentM2ViewList.add(m2View);
            }
            contentM1Adapter.notifyDataSetChanged();
            contentM2Adapter.notifyDataSetChanged();
        } else {
            // An empty page shows the no-more toast. The adapters are still notified, which covers
            // lists cleared before the request.
            ToastUtils.show(GoodsListActivity.this, R.string.common_nomore_toast);

            contentM1Adapter.notifyDataSetChanged();
            contentM2Adapter.notifyDataSetChanged();

        }
    }

    /**
     * 注意：每次更改数据都要清空view集合，否则会一直累加数据
     *
     * @param body
     * @param activity
     */
    private void loadAttrsData(GoodsSearchList body, BaseActivity activity) {
        // 只在第一次请求商品列表时更新筛选条件的listview
        if (!isAttrsDataLoadedFlag) {
            attrsType1ViewList.clear();

            attrValueViewList.clear();

            // The category row's tag is the whole CategoryAttribute list, which sends the value
            // panel into its CategoryAttribute branch.
            List<CategoryAttribute> categoryAttributeList = body.cateattributes;
            {
                if (categoryAttributeList != null && categoryAttributeList.size() > 0) {
                    View view = LayoutInflater.from(activity).inflate(R.layout.item_goods_list_attrs_lv, null);
                    TextView titleTv = (TextView) view.findViewById(R.id.goods_list_attrs_title_tv);
                    TextView contentTv = (TextView) view.findViewById(R.id.goods_list_attrs_content_tv);
                    titleTv.setText(getResources().getString(R.string.goods_list_attrs_category));
                    view.setTag(categoryAttributeList);
                    attrsType1ViewList.add(view);
                }
            }

            // The brand row is added only when brands exist, so the panel can hold zero, one or
            // two first-level rows.
            List<Brand> brandList = body.brands;
            {
                if (brandList != null && brandList.size() > 0) {
                    View view = LayoutInflater.from(activity).inflate(R.layout.item_goods_list_attrs_lv, null);
                    TextView titleTv = (TextView) view.findViewById(R.id.goods_list_attrs_title_tv);
                    TextView contentTv = (TextView) view.findViewById(R.id.goods_list_attrs_content_tv);
                    titleTv.setText(getResources().getString(R.string.goods_list_attrs_brand));
                    view.setTag(brandList);
                    attrsType1ViewList.add(view);
                }
            }

            if (categoryAttributeList != null && categoryAttributeList.size() > 0) {// 开始默认是第一个类属性，
                CategoryAttribute categoryAttribute = categoryAttributeList.get(0);

                List<CategoryAttribute.FilterPrices> filterPriceList = categoryAttribute.filterprices;
                {
                    if (filterPriceList != null && filterPriceList.size() > 0) {
                        View view = LayoutInflater.from(activity).inflate(R.layout.item_goods_list_attrs_lv, null);
                        TextView titleTv = (TextView) view.findViewById(R.id.goods_list_attrs_title_tv);
                        TextView contentTv = (TextView) view.findViewById(R.id.goods_list_attrs_content_tv);
                        titleTv.setText(getResources().getString(R.string.goods_list_head_price));
                        view.setTag(filterPriceList);
                        attrsType2ViewList.add(view);
                    }
                }

                List<CategoryAttribute.Attributes> attributeList = categoryAttribute.attributes;
                {
                    if (attributeList != null && attributeList.size() > 0) {
                        for (CategoryAttribute.Attributes attribute : attributeList) {
                            View view = LayoutInflater.from(activity).inflate(R.layout.item_goods_list_attrs_lv, null);
                            TextView titleTv = (TextView) view.findViewById(R.id.goods_list_attrs_title_tv);
                            TextView contentTv = (TextView) view.findViewById(R.id.goods_list_attrs_content_tv);
                            titleTv.setText(attribute.attribute.name);
                            view.setTag(attribute.attributevalues);
                            attrsType2ViewList.add(view);
                        }
                    }
                }
            }

            attrsType1Adapter.notifyDataSetChanged();
            attrsType2Adapter.notifyDataSetChanged();

            // Set only here, after a successful response has built the rows.
            isAttrsDataLoadedFlag = true;
        }
    }

    /**
     * 判断是否要显示“暂无数据”的图片
     */
    private void checkIfShowNoData() {
        if (contentM1ViewList.size() > 0) {
            noneDataLl.setVisibility(View.GONE);
        } else {
            noneDataLl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (attrValueSv.getVisibility() == View.VISIBLE) {
                attrValueSv.startAnimation(popOutAnim);
                attrValueSv.setVisibility(View.GONE);
                attrValueTmpMap.clear();
            }

            if (attrsSv.getVisibility() == View.VISIBLE) {
                attrsBgV.setVisibility(View.GONE);
                attrsBgV.startAnimation(popHideBgAnim);

                attrsSv.startAnimation(popOutAnim);
                attrsSv.setVisibility(View.GONE);
                return false;
            } else {
                return super.onKeyUp(keyCode, event);
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}
