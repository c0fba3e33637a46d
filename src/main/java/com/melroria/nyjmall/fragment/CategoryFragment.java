/*
 * Builds the category tab of the home screen. It inflates the layout, sizes images to the screen,
 * requests category content from the server and fills three sections (brand, trend and hot
 * category) from the reply. onCreateView runs findViews, setListener and initData in that order.
 * initData computes pixel sizes, creates the empty data lists, adapter and handler, then starts
 * the asynchronous request whose AskCallback feeds the three load methods. Each load method turns
 * its section's content into maps grouped into fixed-size rows; brand and trend rows are drawn
 * into fixed layouts via MyHandler messages, hot-category rows via HotCategoryAdapter, and tapping
 * any image opens the goods list.
 */
package com.melroria.nyjmall.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melroria.nyjmall.R;
import com.melroria.nyjmall.activity.GoodsListActivity;
import com.melroria.nyjmall.activity.SearchGoodsActivity;
import com.melroria.nyjmall.base.BaseActivity;
import com.melroria.nyjmall.base.BaseEntity;
import com.melroria.nyjmall.base.BaseFragment;
import com.melroria.nyjmall.component.view.NoScrollListView;
import com.melroria.nyjmall.entity.CategoryList;
import com.melroria.nyjmall.util.ActivityCallback;
import com.melroria.nyjmall.util.ApiUtils;
import com.melroria.nyjmall.util.RetrofitUtils;
import com.melroria.nyjmall.util.SharedPreferencesUtils;
import com.melroria.nyjmall.util.ToastUtils;
import com.melroria.nyjmall.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.client.Response;

/** 首页-分类 */
public class CategoryFragment extends BaseFragment {
    public static final String TAG = CategoryFragment.class.getSimpleName();
    /**
     * Keys of the per-item maps built by the load methods; the binding code in initBrandDatas,
     * initTrendDatas and the adapter matches on these same constants, so both sides change
     * together.
     */
    private static final String IMAGEURL_MAPKEY = "imgurl";
    private static final String ACTIONPARAM_MAPKEY = "actionparam";
    private static final String Model_MAPKEY = "model";
    private static final String HEADING_MAPKEY = "heading";

    /**
     * Message codes for MyHandler; only these two are dispatched, because the hot-category section
     * refreshes through its adapter instead of a message.
     */
    private static final int INITBRANDDATAS = 1;
    private static final int INITTRENDDATAS = 2;
    private LayoutInflater inflater;
    private TextView searchEdt;
    private TextView brandTitleTv;
    private TextView trendTitleTv;
    private TextView hotCategoryTitleTv;
    LinearLayout categorySearchLay;
    private LinearLayout brandLay;
    private LinearLayout trendLay;
    private ListView hotCategoryListView;
    private ImageView searchIv;
    private Context mContext;
    /**
     * Pixel sizes computed once in initData by calculateControlsScaleValue and passed to
     * Utility.getImagePathBySize whenever an image URL for that section is built.
     */
    private int brandWIv;
    private int brandHIv;
    private int trendWIv;
    private int trendHIv;
    private int hotCategoryWIv;
    private int hotCategoryHIv;
    private boolean hotCategoryImgVTO_flag = false;
    private MyHandler mMyHandler;
    /**
     * Fixed row layouts: two brand rows and one trend row, which is why loadBrandData keeps at
     * most two groups and loadTopicData at most one.
     */
    private View category_brand_lay_item_01;
    /**
     * Each inner list is one display row of up to three item maps.
     */
    private ArrayList<ArrayList<Map<String,Object>>> brandDatas;
    private View category_brand_lay_item_02;
    private View category_trend_lay_item_01;

    private ArrayList<ArrayList<Map<String,Object>>> trendDatas;
    /**
     * Rows of up to four item maps; the same list instance is held by hotCategoryAdapter, so it is
     * cleared and refilled rather than replaced.
     */
    private ArrayList<ArrayList<Map<String,Object>>> hotCategoryDatas;
    private ApiUtils.HomeCategoryApi categoryApi;
    private HotCategoryAdapter hotCategoryAdapter;

    /**
     * globalView must be assigned before findViews reads it, and findViews must run before
     * setListener and initData because both use the views it finds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        globalView = inflater.inflate(R.layout.fragment_category, container, false);
        findViews();
        setListener();
        initData();
        return globalView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The brand and trend row blocks are looked up inside their parent layouts rather than
     * globalView; the hot-category list is cast to NoScrollListView but kept as a plain ListView.
     */
    protected void findViews() {
        searchIv = (ImageView) globalView.findViewById(R.id.category_search_iv);
        searchEdt = (TextView) globalView.findViewById(R.id.category_search_et);
        categorySearchLay = (LinearLayout) findViewById(R.id.category_search_bg);
        brandTitleTv = (TextView) globalView.findViewById(R.id.category_brand_title);
        brandLay = (LinearLayout) globalView.findViewById(R.id.category_brand_lay);
        category_brand_lay_item_01 = brandLay.findViewById(R.id.category_brand_lay_item_01);
        category_brand_lay_item_02 = brandLay.findViewById(R.id.category_brand_lay_item_02);
        trendTitleTv = (TextView) globalView.findViewById(R.id.category_trend_title);
        trendLay = (LinearLayout) globalView.findViewById(R.id.category_trend_lay);
        category_trend_lay_item_01 = trendLay.findViewById(R.id.category_trend_lay_item_01);
        hotCategoryTitleTv = (TextView) globalView.findViewById(R.id.category_hot_category_title);
        hotCategoryListView = (NoScrollListView)globalView.findViewById(R.id.category_hot_category_lv);
    }

    /**
     * The image sizes are computed first so they are ready before any image loads, and the adapter
     * is attached before the request is sent, so a later notifyDataSetChanged always has a list to
     * refresh.
     */
    @Override
    protected void initData() {
        super.initData();

        // 品牌平台,流行趋势,热门类目图片宽高根据屏幕计算
        calculateBrandWH();
        calculateTrendWH();
        categoryHotWH();
        // The Handler is bound to the Looper of the thread running onCreateView, so messages sent
        // to it run on that thread after the current work finishes.
        mMyHandler = new MyHandler();
        mContext = getActivity();

        inflater = LayoutInflater.from(getActivity());
        brandDatas = new ArrayList<ArrayList<Map<String,Object>>>();
        trendDatas = new ArrayList<ArrayList<Map<String,Object>>>();
        hotCategoryDatas = new ArrayList<ArrayList<Map<String,Object>>>();
        hotCategoryAdapter  = new HotCategoryAdapter(getActivity(), hotCategoryDatas);
        hotCategoryListView.setAdapter(hotCategoryAdapter);

        // 获取网络数据
        categoryApi = RetrofitUtils.createApi(getActivity(), ApiUtils.HomeCategoryApi.class);
        // Sends the stored session id; the reply arrives in AskCallback. The cast requires the
        // host activity to be a BaseActivity, otherwise a ClassCastException is thrown here.
        categoryApi.ask(SharedPreferencesUtils.getSid(), new AskCallback((BaseActivity)getActivity()));
    }

    /**
     * Handles the category reply; onStart and onFinish do nothing, and onSuccess assumes the
     * response object is a BaseEntity carrying a CategoryList.
     */
    private final class AskCallback<T> extends ActivityCallback<T> {
        public AskCallback(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(T object, Response response) {
            BaseEntity<CategoryList> baseEntity = (BaseEntity<CategoryList>)object;

            BaseActivity activity = getActivity();
            // Sections are loaded only when the header reports success and the body is non-empty;
            // the server message is shown as a toast in both branches.
            if (BaseEntity.isSuccessCode(baseEntity) && BaseEntity.isNotEmptyBody(baseEntity)) {
                loadBrandData(baseEntity.body);
                loadTopicData(baseEntity.body);
                loadHotCategoryData(baseEntity.body);
                ToastUtils.show(activity, baseEntity.header.msg);
            } else {
                ToastUtils.show(activity, baseEntity.header.msg);
            }
        }

        @Override
        public void onFinish() {
        }

    }

    /**
     * The whole search background layout, not just the text field, is the tap target that opens
     * the search screen.
     */
    private void setListener() {

        // 搜索栏点击进入搜索页
        categorySearchLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchGoodsIntent = new Intent(getActivity(), SearchGoodsActivity.class);
                startActivity(searchGoodsIntent);
            }
        });
    }

    /**
     * 计算控件的缩放值<br>
     * 传进来的单位一定要是dp
     *
     * @param activity
     *            Activity
     * @param Wdp
     *            需要缩放的宽度(dp)
     * @param Hdp
     *            需要缩放的高度(dp)
     * @return 缩放后的宽高(px)
     */
    private int[] calculateControlsScaleValue(Activity activity, int Wdp, int Hdp) {
        float w = 720; // 参考宽度
        float h = 1280; // 参考高度
        // 获取宽高
        WindowManager manager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        // 真实宽高
        float width = dm.widthPixels;
        float height = dm.heightPixels;
        // dp转实际像素
        float Wpx = TypedValue
            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, Wdp, activity.getResources().getDisplayMetrics());
        float Hpx = TypedValue
            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, Hdp, activity.getResources().getDisplayMetrics());
        float ratioW = width / w; // 宽度缩放前后比例
        float ratioH = height / h; // 高度缩放前后比例

        // Math.round rounds to the nearest pixel, so 235.5 becomes 236.
        int lastW = Math.round(Wpx * ratioW);
        int lastH = Math.round(Hpx * ratioH);

        return new int[] {lastW, lastH};
    }

    /**
     * Brand images use a 118x70 dp base size.
     */
    private void calculateBrandWH() {
        int[] WH = calculateControlsScaleValue(getActivity(), 118, 70);
        brandWIv = WH[0];
        brandHIv = WH[1];
    }

    /**
     * Trend images use a 118x73 dp base size, slightly taller than brand images.
     */
    private void calculateTrendWH() {
        int[] WH = calculateControlsScaleValue(getActivity(), 118, 73);
        trendWIv = WH[0];
        trendHIv = WH[1];
    }

    /**
     * Hot-category icons use a square 50x50 dp base size.
     */
    private void categoryHotWH() {
        int[] WH = calculateControlsScaleValue(getActivity(), 50, 50);
        hotCategoryWIv = WH[0];
        hotCategoryHIv = WH[1];
    }

    /**
     * With no brand section nothing changes. With a brand section but an empty content list, the
     * title is updated but the old rows stay, because the return comes before brandDatas.clear().
     */
    private void loadBrandData(CategoryList categoryList) {
        // brand
        CategoryList.Category brand = categoryList.brand;
        if (brand != null) {
            brandTitleTv.setText(brand.name);
            List<CategoryList.Content> contentList = brand.contents;
            if (contentList == null || contentList.size() == 0) {
                return;
            }
            // Cleared before refilling because the list lives for the fragment's lifetime and a
            // later reply would otherwise append to old rows.
            brandDatas.clear();
            List<Map<String, Object>> tempDatas = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < contentList.size(); i++) {
                CategoryList.Content content = contentList.get(i);
                // Each map keeps the image URL, the action parameter and the Content itself; the
                // Content is later handed to gotoSearchPage for the tap target.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put(IMAGEURL_MAPKEY, content.imgurl);
                map.put(ACTIONPARAM_MAPKEY, content.actionparam);
                map.put(Model_MAPKEY, content);
                tempDatas.add(map);
            }

            // Splits items into rows of three; when a row fills it is stored and a fresh list is
            // started. Example: 7 items give rows of 3 and 3, with 1 left in temps.
            ArrayList<Map<String,Object>> temps = new ArrayList<Map<String,Object>>();
            for (int i = 0; i < tempDatas.size(); i++) {
                Map<String,Object> item = tempDatas.get(i);
                temps.add(item);

                // 满一组,保存当前ArrayList
                if (temps.size() == 3) {
                    brandDatas.add(temps);
                    temps = new ArrayList<Map<String,Object>>();
                }
            }

            // 如果没满一组,直接保存
            for (int j = 0; j < temps.size(); j++) {
                brandDatas.add(temps);
                temps = new ArrayList<Map<String,Object>>();
            }

            // 显示2组(6个item)
            if (brandDatas.size() > 2) {
                for (int y = brandDatas.size() - 1; y >= 2; y--) {
                    brandDatas.remove(y);
                }
            }

            // View binding is queued to MyHandler, which later calls initBrandDatas on the
            // handler's thread.
            mMyHandler.sendEmptyMessage(INITBRANDDATAS);
        }
    }

    /**
     * Same steps as loadBrandData for the trend section: the title is set, content maps are
     * grouped into rows of three, and only the first row is kept.
     */
    private void loadTopicData(CategoryList categoryList) {
        // trend
        CategoryList.Category trend = categoryList.trend;
        if (trend != null) {
            trendTitleTv.setText(trend.name);
            List<CategoryList.Content> contentList = trend.contents;
            if (contentList == null || contentList.size() == 0) {
                return;
            }
            trendDatas.clear();
            List<Map<String, Object>> tempDatas = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < contentList.size(); i++) {
                CategoryList.Content content = contentList.get(i);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put(IMAGEURL_MAPKEY, content.imgurl);
                map.put(ACTIONPARAM_MAPKEY, content.actionparam);
                map.put(Model_MAPKEY, content);
                tempDatas.add(map);
            }

            ArrayList<Map<String,Object>> temps = new ArrayList<Map<String,Object>>();
            for (int i = 0; i < tempDatas.size(); i++) {
                Map<String,Object> item = tempDatas.get(i);
                temps.add(item);

                // 满一组,将ArrayList作为一个新的Object
                if (temps.size() == 3) {
                    trendDatas.add(temps);
                    temps = new ArrayList<Map<String,Object>>();
                }
            }

            // 如果没满一组,直接保存
            for (int j = 0; j < temps.size(); j++) {
                trendDatas.add(temps);
                temps = new ArrayList<Map<String,Object>>();
            }

            // 显示一组
            if (trendDatas.size() > 1) {
                for (int y = trendDatas.size() - 1; y >= 1; y--) {
                    trendDatas.remove(y);
                }
            }

            mMyHandler.sendEmptyMessage(INITTRENDDATAS);
        }
    }



    /**
     * Same grouping as the other sections, but with rows of four, the heading stored instead of
     * the action parameter, and no cap on the number of rows. Example: 10 items give rows of 4, 4
     * and 2.
     */
    private void loadHotCategoryData(CategoryList categoryList) {
        // hotcategory
        CategoryList.Category hotcategory = categoryList.hotcategory;
        if (hotcategory != null) {
            hotCategoryTitleTv.setText(hotcategory.name);
            List<CategoryList.Content> contentList = hotcategory.contents;
            if (contentList == null || contentList.size() == 0) {
                return;
            }
            hotCategoryDatas.clear();
            List<Map<String, Object>> tempDatas = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < contentList.size(); i++) {
                CategoryList.Content content = contentList.get(i);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put(IMAGEURL_MAPKEY, content.imgurl);
                map.put(HEADING_MAPKEY, content.heading);
                map.put(Model_MAPKEY, content);
                tempDatas.add(map);
            }
            ArrayList<Map<String,Object>> temps = new ArrayList<Map<String,Object>>();
            for (int i = 0; i < tempDatas.size(); i++) {
                Map<String,Object> item = tempDatas.get(i);
                temps.add(item);

                // 满一组,将ArrayList作为一个新的Object
                if (temps.size() == 4) {
                    hotCategoryDatas.add(temps);
                    temps = new ArrayList<Map<String,Object>>();
                }
            }

            // 如果没满一组,直接保存
            for (int j = 0; j < temps.size(); j++) {
                hotCategoryDatas.add(temps);
                temps = new ArrayList<Map<String,Object>>();
            }

            // The adapter shares hotCategoryDatas, so this redraws the list directly with no
            // handler message.
            hotCategoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Dispatches the two queued section bindings; any other message code is ignored.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INITBRANDDATAS:
                    initBrandDatas();
                    break;

                case INITTRENDDATAS:
                    initTrendDatas();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Each ListView row shows one group of up to four hot-category items side by side.
     */
    public class HotCategoryAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<ArrayList<Map<String,Object>>> list;

        /**
         * Holds the fragment's own list by reference, so refills in loadHotCategoryData appear
         * after notifyDataSetChanged.
         */
        public HotCategoryAdapter(Context context, ArrayList<ArrayList<Map<String,Object>>> data) {
            this.context = context;
            this.list = data;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions; the adapter does not declare stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HotCategoryViewHolder viewHolder;
            // Inflates the row and looks up its twelve views only for a new row; recycled rows
            // reuse the holder stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_category_hot_categories, null);
                viewHolder = new HotCategoryViewHolder();

                // 初始化ViewHolder
                viewHolder.lay01 = (LinearLayout)convertView.findViewById(R.id.category_hot_categories_lay_01);
                viewHolder.tv01 = (TextView)convertView.findViewById(R.id.category_hot_categories_tv_01);
                viewHolder.iv01 = (ImageView)convertView.findViewById(R.id.category_hot_categories_iv_01);

                viewHolder.lay02 = (LinearLayout)convertView.findViewById(R.id.category_hot_categories_lay_02);
                viewHolder.tv02 = (TextView)convertView.findViewById(R.id.category_hot_categories_tv_02);
                viewHolder.iv02 = (ImageView)convertView.findViewById(R.id.category_hot_categories_iv_02);

                viewHolder.lay03 = (LinearLayout)convertView.findViewById(R.id.category_hot_categories_lay_03);
                viewHolder.tv03 = (TextView)convertView.findViewById(R.id.category_hot_categories_tv_03);
                viewHolder.iv03 = (ImageView)convertView.findViewById(R.id.category_hot_categories_iv_03);

                viewHolder.lay04 = (LinearLayout)convertView.findViewById(R.id.category_hot_categories_lay_04);
                viewHolder.tv04 = (TextView)convertView.findViewById(R.id.category_hot_categories_tv_04);
                viewHolder.iv04 = (ImageView)convertView.findViewById(R.id.category_hot_categories_iv_04);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (HotCategoryViewHolder)convertView.getTag();
            }

            // Index i inside the group chooses slot 1 to 4; a group of n items fills only the
            // first n slots.
            ArrayList<Map<String,Object>> temp = list.get(position);
            for (int i = 0; i < temp.size(); i++) {
                if (i == 0) {
                    // HashMap key order is unspecified, but each key is handled independently, so
                    // the order does not affect the result.
                    for (String key : temp.get(i).keySet()) {
                        if (HEADING_MAPKEY.equals(key)) {
                            viewHolder.tv01.setText((String)(temp.get(i)).get(key));
                        }
                        if (IMAGEURL_MAPKEY.equals(key)) {
                            // Requests the image at the hot-category pixel size computed in
                            // categoryHotWH.
                            String imgUrl = Utility.getImagePathBySize((String)(temp.get(i)).get(key), hotCategoryWIv, hotCategoryHIv);
                            ImageLoader.getInstance().displayImage(imgUrl, viewHolder.iv01, displayImageOptions);
                        }
                        if (Model_MAPKEY.equals(key)) {
                            Object obj = (temp.get(i)).get(key);
                            if (obj instanceof CategoryList.Content) {
                                CategoryList.Content content = (CategoryList.Content)obj;
                                // Binds the tap on this image to the current item; rebinding on
                                // every getView keeps recycled rows pointing at the right item.
                                gotoSearchPage(content, viewHolder.iv01);
                            }
                        }
                    }

                } else if (i == 1) {
                    for (String key : temp.get(i).keySet()) {
                        if (HEADING_MAPKEY.equals(key)) {
                            viewHolder.tv02.setText((String)(temp.get(i)).get(key));
                        }
                        if (IMAGEURL_MAPKEY.equals(key)) {
                            String imgUrl = Utility.getImagePathBySize((String)(temp.get(i)).get(key), hotCategoryWIv, hotCategoryHIv);
                            ImageLoader.getInstance().displayImage(imgUrl, viewHolder.iv02, displayImageOptions);
                        }
                        if (Model_MAPKEY.equals(key)) {
                            Object obj = (temp.get(i)).get(key);
                            if (obj instanceof CategoryList.Content) {
                                CategoryList.Content content = (CategoryList.Content)obj;
                                gotoSearchPage(content, viewHolder.iv02);
                            }
                        }
                    }
                } else if (i == 2) {
                    for (String key : temp.get(i).keySet()) {
                        if (HEADING_MAPKEY.equals(key)) {
                            viewHolder.tv03.setText((String)(temp.get(i)).get(key));
                        }
                        if (IMAGEURL_MAPKEY.equals(key)) {
                            String imgUrl = Utility.getImagePathBySize((String)(temp.get(i)).get(key), hotCategoryWIv, hotCategoryHIv);
                            ImageLoader.getInstance().displayImage(imgUrl, viewHolder.iv03, displayImageOptions);
                        }
                        if (Model_MAPKEY.equals(key)) {
                            Object obj = (temp.get(i)).get(key);
                            if (obj instanceof CategoryList.Content) {
                                CategoryList.Content content = (CategoryList.Content)obj;
                                gotoSearchPage(content, viewHolder.iv03);
                            }
                        }
                    }
                } else if (i == 3) {
                    for (String key : temp.get(i).keySet()) {
                        if (HEADING_MAPKEY.equals(key)) {
                            viewHolder.tv04.setText((String)(temp.get(i)).get(key));
                        }
                        if (IMAGEURL_MAPKEY.equals(key)) {
                            String imgUrl = Utility.getImagePathBySize((String)(temp.get(i)).get(key), hotCategoryWIv, hotCategoryHIv);
                            ImageLoader.getInstance().displayImage(imgUrl, viewHolder.iv04, displayImageOptions);
                        }
                        if (Model_MAPKEY.equals(key)) {
                            Object obj = (temp.get(i)).get(key);
                            if (obj instanceof CategoryList.Content) {
                                CategoryList.Content content = (CategoryList.Content)obj;
                                gotoSearchPage(content, viewHolder.iv04);
                            }
                        }
                    }

                }
            }

            return convertView;
        }

        class HotCategoryViewHolder {
            public LinearLayout lay01;
            public TextView tv01;
            public ImageView iv01;
            public LinearLayout lay02;
            public TextView tv02;
            public ImageView iv02;
            public LinearLayout lay03;
            public TextView tv03;
            public ImageView iv03;
            public LinearLayout lay04;
            public TextView tv04;
            public ImageView iv04;
        }
    }

    /**
     * Sets a new click listener on the view each time, replacing any earlier one, and opens
     * GoodsListActivity with the item's action parameter under the "extraParam" extra.
     */
    public void gotoSearchPage(final CategoryList.Content data, View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goodsListIntent = new Intent(getActivity(), GoodsListActivity.class);
                goodsListIntent.putExtra("extraParam", data.actionparam);
                startActivity(goodsListIntent);
            }
        });
    }

    /**
     * Creates a fresh holder on each call, looking up the three item slots inside the given brand
     * row layout.
     */
    private BrandViewHolder cacheBrandView(View convertView) {
        BrandViewHolder viewHolder = new BrandViewHolder();
        viewHolder.lay01 = (LinearLayout) convertView.findViewById(R.id.category_brand_lay_01);
        viewHolder.tv01 = (TextView) convertView.findViewById(R.id.category_brand_tv_info_01);
        viewHolder.iv01 = (ImageView) convertView.findViewById(R.id.category_brand_iv_01);
        viewHolder.lay02 = (LinearLayout) convertView.findViewById(R.id.category_brand_lay_02);
        viewHolder.tv02 = (TextView) convertView.findViewById(R.id.category_brand_tv_info_02);
        viewHolder.iv02 = (ImageView) convertView.findViewById(R.id.category_brand_iv_02);
        viewHolder.lay03 = (LinearLayout) convertView.findViewById(R.id.category_brand_lay_03);
        viewHolder.tv03 = (TextView) convertView.findViewById(R.id.category_brand_tv_info_03);
        viewHolder.iv03 = (ImageView) convertView.findViewById(R.id.category_brand_iv_03);

        return viewHolder;
    }

    // 品牌平台
    private void initBrandDatas() {
        // 品牌平台显示布局
        BrandViewHolder viewHolder = null;
        // Row 0 binds to item_01 and row 1 to item_02. No layout exists for a third row, and
        // loadBrandData's cap of two rows keeps viewHolder assigned for every pass.
        for (int y = 0; y < brandDatas.size(); y++) {
            if (y == 0) viewHolder = cacheBrandView(category_brand_lay_item_01);
            else if (y == 1) viewHolder = cacheBrandView(category_brand_lay_item_02);

            // 品牌平台每组数据
            ArrayList<Map<String,Object>> temp = brandDatas.get(y);
            // Index i picks slot 1 to 3; each slot's label gets the action parameter string, its
            // image is sized to brandWIv by brandHIv, and its tap target opens the goods list.
            for (int i = 0; i < temp.size(); i++) {
                if (i == 0) {
                    for (String key : temp.get(i).keySet()) {
                        if (ACTIONPARAM_MAPKEY.equals(key)) {
                            viewHolder.tv01.setText((String) (temp.get(i)).get(key));
                        }
                        if (IMAGEURL_MAPKEY.equals(key)) {
                            String imgUrl = Utility.getImagePathBySize((String) (temp.get(i)).get(key), brandWIv, brandHIv);
                            ImageLoader.getInstance().displayImage(imgUrl, viewHolder.iv01, displayImageOptions);
                        }
                        if (Model_MAPKEY.equals(key)) {
                            Object obj = (temp.get(i)).get(key);
                            if (obj instanceof CategoryList.Content) {
                                CategoryList.Content content = (CategoryList.Content) obj;
                                gotoSearchPage(content, viewHolder.iv01);
                            }
                        }
                    }
                } else if (i == 1) {
                    for (String key : temp.get(i).keySet()) {
                        if (ACTIONPARAM_MAPKEY.equals(key)) {
                            viewHolder.tv02.setText((String) (temp.get(i)).get(key));
                        }
                        if (IMAGEURL_MAPKEY.equals(key)) {
                            String imgUrl = Utility.getImagePathBySize((String) (temp.get(i)).get(key), brandWIv, brandHIv);
                            ImageLoader.getInstance().displayImage(imgUrl, viewHolder.iv02, displayImageOptions);
                        }
                        if (Model_MAPKEY.equals(key)) {
                            Object obj = (temp.get(i)).get(key);
                            if (obj instanceof CategoryList.Content) {
                                CategoryList.Content content = (CategoryList.Content) obj;
                                gotoSearchPage(content, viewHolder.iv02);
                            }
                        }
                    }
                } else if (i == 2) {
                    for (String key : temp.get(i).keySet()) {
                        if (ACTIONPARAM_MAPKEY.equals(key)) {
                            viewHolder.tv03.setText((String) (temp.get(i)).get(key));
                        }
                        if (IMAGEURL_MAPKEY.equals(key)) {
                            String imgUrl = Utility.getImagePathBySize((String) (temp.get(i)).get(key), brandWIv, brandHIv);
                            ImageLoader.getInstance().displayImage(imgUrl, viewHolder.iv03, displayImageOptions);
                        }
                        if (Model_MAPKEY.equals(key)) {
                            Object obj = (temp.get(i)).get(key);
                            if (obj instanceof CategoryList.Content) {
                                CategoryList.Content content = (CategoryList.Content) obj;
                                gotoSearchPage(content, viewHolder.iv03);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the three item slots inside the given trend row layout, in a new holder on each
     * call.
     */
    private TrendViewHolder cacheTrendView(View convertView) {
        TrendViewHolder viewHolder = new TrendViewHolder();
        viewHolder.lay01 = (LinearLayout) convertView.findViewById(R.id.category_trend_lay_01);
        viewHolder.iv01 = (ImageView) convertView.findViewById(R.id.category_trend_iv_01);
        viewHolder.tv01 = (TextView) convertView.findViewById(R.id.category_trend_tv_info_01);
        viewHolder.lay02 = (LinearLayout) convertView.findViewById(R.id.category_trend_lay_02);
        viewHolder.iv02 = (ImageView) convertView.findViewById(R.id.category_trend_iv_02);
        viewHolder.tv02 = (TextView) convertView.findViewById(R.id.category_trend_tv_info_02);
        viewHolder.lay03 = (LinearLayout) convertView.findViewById(R.id.category_trend_lay_03);
        viewHolder.iv03 = (ImageView) convertView.findViewById(R.id.category_trend_iv_03);
        viewHolder.tv03 = (TextView) convertView.findViewById(R.id.category_trend_tv_info_03);

        return viewHolder;
    }

    // 流行趋势
    private void initTrendDatas() {
        // 流行趋势显示布局
        for (int y = 0; y < trendDatas.size(); y++) {
            // Every row binds to the single trend layout; loadTopicData keeps only one row, so
            // this loop runs at most once.
            TrendViewHolder viewHolder = cacheTrendView(category_trend_lay_item_01);
            ArrayList<Map<String,Object>> temp = trendDatas.get(y);
            // Same slot-by-index binding as the brand rows, but images use the trend pixel size.
            for (int i = 0; i < temp.size(); i++) {
                if (i == 0) {
                    for (String key : temp.get(i).keySet()) {
                        if (ACTIONPARAM_MAPKEY.equals(key)) {
                            viewHolder.tv01.setText((String)(temp.get(i)).get(key));
                        }
                        if (IMAGEURL_MAPKEY.equals(key)) {
                            String imgUrl = Utility.getImagePathBySize((String)(temp.get(i)).get(key), trendWIv, trendHIv);
                            ImageLoader.getInstance().displayImage(imgUrl, viewHolder.iv01, displayImageOptions);
                        }
                        if (Model_MAPKEY.equals(key)) {
                            Object obj = (temp.get(i)).get(key);
                            if (obj instanceof CategoryList.Content) {
                                CategoryList.Content content = (CategoryList.Content)obj;
                                gotoSearchPage(content, viewHolder.iv01);
                            }
                        }
                    }
                } else if (i == 1) {
                    for (String key : temp.get(i).keySet()) {
                        if (ACTIONPARAM_MAPKEY.equals(key)) {
                            viewHolder.tv02.setText((String)(temp.get(i)).get(key));
                        }
                        if (IMAGEURL_MAPKEY.equals(key)) {
                            String imgUrl = Utility.getImagePathBySize((String)(temp.get(i)).get(key), trendWIv, trendHIv);
                            ImageLoader.getInstance().displayImage(imgUrl, viewHolder.iv02, displayImageOptions);
                        }
                        if (Model_MAPKEY.equals(key)) {
                            Object obj = (temp.get(i)).get(key);
                            if (obj instanceof CategoryList.Content) {
                                CategoryList.Content content = (CategoryList.Content)obj;
                                gotoSearchPage(content, viewHolder.iv02);
                            }
                        }
                    }
                } else if (i == 2) {
                    for (String key : temp.get(i).keySet()) {
                        if (ACTIONPARAM_MAPKEY.equals(key)) {
                            viewHolder.tv03.setText((String)(temp.get(i)).get(key));
                        }
                        if (IMAGEURL_MAPKEY.equals(key)) {
                            String imgUrl = Utility.getImagePathBySize((String)(temp.get(i)).get(key), trendWIv, trendHIv);
                            ImageLoader.getInstance().displayImage(imgUrl, viewHolder.iv03, displayImageOptions);
                        }
                        if (Model_MAPKEY.equals(key)) {
                            Object obj = (temp.get(i)).get(key);
                            if (obj instanceof CategoryList.Content) {
                                CategoryList.Content content = (CategoryList.Content)obj;
                                gotoSearchPage(content, viewHolder.iv03);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the views of the three item slots in one brand row, filled by cacheBrandView.
     */
    class BrandViewHolder {
        public LinearLayout lay01;
        public TextView tv01;
        public ImageView iv01;
        public LinearLayout lay02;
        public TextView tv02;
        public ImageView iv02;
        public LinearLayout lay03;
        public TextView tv03;
        public ImageView iv03;
    }

    /**
     * Holds the views of the three item slots in the trend row, filled by cacheTrendView.
     */
    class TrendViewHolder {
        public LinearLayout lay01;
        public ImageView iv01;
        public TextView tv01;
        public LinearLayout lay02;
        public ImageView iv02;
        public TextView tv02;
        public LinearLayout lay03;
        public ImageView iv03;
        public TextView tv03;
    }
}
