/*
 * Shows the basic-information page of a product detail screen: cover images, name and price,
 * coupons, attribute choice, reviews and parameters, plus four bottom panels that slide up over a
 * dimmed background view. onCreateView binds the views, then initData requests the product for the
 * id in the activity intent, and GoodsBaseAskCallback passes the answer to the load methods, which
 * build row views into lists that back simple adapters. Coupons come from a second request sent
 * from that callback, and taking a coupon sends a third. Picking an attribute value intersects the
 * product ids of all chosen values, changes the static goodsId and sends the product request
 * again, so the whole page reloads for the new product.
 */
package com.melroria.nyjmall.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melroria.nyjmall.R;
import com.melroria.nyjmall.activity.LoginActivity;
import com.melroria.nyjmall.base.BaseActivity;
import com.melroria.nyjmall.base.BaseEntity;
import com.melroria.nyjmall.base.BaseFragment;
import com.melroria.nyjmall.component.view.AddAndSubView;
import com.melroria.nyjmall.component.view.AutoScrollViewPager;
import com.melroria.nyjmall.component.view.CirclePageIndicator;
import com.melroria.nyjmall.component.view.FlowRadioGroup;
import com.melroria.nyjmall.component.view.NoScrollListView;
import com.melroria.nyjmall.entity.CouponInfo;
import com.melroria.nyjmall.entity.GoodsBaseInfo;
import com.melroria.nyjmall.entity.GoodsEvaluationInfo;
import com.melroria.nyjmall.entity.UserInfo;
import com.melroria.nyjmall.util.ActivityCallback;
import com.melroria.nyjmall.util.ApiUtils;
import com.melroria.nyjmall.util.RetrofitUtils;
import com.melroria.nyjmall.util.SharedPreferencesUtils;
import com.melroria.nyjmall.util.ToastUtils;
import com.melroria.nyjmall.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import retrofit.client.Response;

/**
 * 商品详情-基本信息
 */

public class GoodsBaseFragment extends BaseFragment {

    private final static String TAG = GoodsBaseFragment.class.getSimpleName();

    /**
     * Request handles for product, coupon list and coupon take; they are created in initData
     * before the first request is sent.
     */
    private ApiUtils.GoodsBase goodsBaseApi;
    private ApiUtils.CouponGetCouponGrantList couponGrantListApi;
    private ApiUtils.CouponGetCoupon getCouponApi;

    /**
     * Product being shown, first read from the intent extra "goodsId" and then replaced when an
     * attribute choice leads to another product. Every request sends it, and loadAttrData compares
     * it with each SKU pid to find the current product's values. Being static, it is one value for
     * the whole class.
     */
    public static String goodsId = "";
    /**
     * 商城ID
     */
    public static String virtualStoreId = "";
    /**
     * 购买商品数量
     */
    public static int buyNum = 1;
    /**
     * 选定的商品
     */
    public static HashMap<String, GoodsBaseInfo.SkupProducts> goodsSelectMap = new HashMap<String, GoodsBaseInfo.SkupProducts>();
    /**
     * 搜索用的原始数组
     */
    private List<GoodsBaseInfo.SkupProducts> skupProductsList;

    /**
     * Views of the main page, bound once in findViews.
     */
    private AutoScrollViewPager coverAsvp;
    private CirclePageIndicator coverCpi;
    private TextView nameTv;
    private TextView moneyTv;
    private LinearLayout couponLl;
    private TextView couponContent1Tv;
    private TextView couponContent2Tv;
    private TextView couponContent3Tv;
    private RelativeLayout promotionRl;
    private TextView promotionTitleTv;
    private TextView promotionContent1Tv;
    private TextView promotionContent2Tv;
    private TextView promotionContent3Tv;
    private TextView promotionContent4Tv;
    private RelativeLayout attrRl;
    private TextView attrContentTv;
    private RelativeLayout freghtRl;
    private TextView freghtContentTv;
    private RelativeLayout parameterRl;
    private TextView parameterContentTv;
    private RelativeLayout tipRl;
    private TextView tipContentTv;
    private RelativeLayout evaluationRl;
    private TextView evaluationContent2Tv;
    private TextView evaluationContent3Tv;
    private NoScrollListView evaluationNslv;

    /**
     * Dim background and the four bottom panels with their contents. A panel counts as open
     * exactly when its visibility is VISIBLE.
     */
    private View popBgV;
    private RelativeLayout popCouponRl;
    private RelativeLayout popPromotionRl;
    private RelativeLayout popAttrRl;
    private RelativeLayout popParameterRl;
    private ListView popCouponLv;
    private ImageView popAttrIv;
    private TextView popAttrMoneyTv;
    private TextView popAttrStockTv;
    private TextView popAttrTypeNameTv;
    private ListView popAttrNslv;
    private AddAndSubView addAndSubView;
    private ImageView popParameterIv;
    private TextView popParameterMoneyTv;
    private TextView popParameterStockTv;
    private TextView popParameterGoodsNameTv;
    private ListView popParameterLv;

    /**
     * Fade for the background and slide for the panels, loaded in initData.
     */
    Animation bgHideAnim;
    Animation bgShowAnim;
    Animation bottomPopUpAnim;
    Animation bottomPopDownAnim;

    /**
     * Prebuilt row views, one list per adapter below. Each load method clears its list, fills it
     * and calls notifyDataSetChanged on the matching adapter.
     */
    private List<View> coverViewList = new ArrayList<View>();
    private List<View> evaluationViewList = new ArrayList<View>();
    private List<View> popCouponViewList = new ArrayList<View>();
    private List<View> popAttrViewList = new ArrayList<View>();
    private List<View> popParameterViewList = new ArrayList<View>();

    /**
     * globalView must be inflated before findViews, and findViews must run before initData, which
     * sets adapters and texts on the bound views; listeners are attached last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        globalView = inflater.inflate(R.layout.fragment_goods_base, container,
                false);
        findViews();
        initData();
        initListener();
        return globalView;
    }

    /**
     * Binds every view field from globalView; the freight row uses the id goods_base_freight_rl
     * while its text uses goods_base_freght_content_tv, so both ids must stay as they are in the
     * layout.
     */
    private void findViews() {
        coverAsvp = (AutoScrollViewPager) findViewById(R.id.goods_base_asvp);
        coverCpi = (CirclePageIndicator) findViewById(R.id.goods_base_cpi);
        nameTv = (TextView) findViewById(R.id.goods_base_name_tv);
        moneyTv = (TextView) findViewById(R.id.goods_base_money_tv);
        couponLl = (LinearLayout) findViewById(R.id.goods_base_coupon_ll);
        couponContent1Tv = (TextView) findViewById(R.id.goods_base_coupon_content_tv);
        couponContent2Tv = (TextView) findViewById(R.id.goods_base_coupon_content2_tv);
        couponContent3Tv = (TextView) findViewById(R.id.goods_base_coupon_content3_tv);
        promotionRl = (RelativeLayout) findViewById(R.id.goods_base_promotion_rl);
        promotionTitleTv = (TextView) findViewById(R.id.goods_base_promotion_title_tv);
        promotionContent1Tv = (TextView) findViewById(R.id.goods_base_promotion_content1_tv);
        promotionContent2Tv = (TextView) findViewById(R.id.goods_base_promotion_content2_tv);
        promotionContent3Tv = (TextView) findViewById(R.id.goods_base_promotion_content3_tv);
        promotionContent4Tv = (TextView) findViewById(R.id.goods_base_promotion_content4_tv);
        attrRl = (RelativeLayout) findViewById(R.id.goods_base_attr_rl);
        attrContentTv = (TextView) findViewById(R.id.goods_base_attr_content_tv);
        freghtRl = (RelativeLayout) findViewById(R.id.goods_base_freight_rl);
        freghtContentTv = (TextView) findViewById(R.id.goods_base_freght_content_tv);
        parameterRl = (RelativeLayout) findViewById(R.id.goods_base_parameter_rl);
        parameterContentTv = (TextView) findViewById(R.id.goods_base_parameter_content_tv);
        tipRl = (RelativeLayout) findViewById(R.id.goods_base_tip_rl);
        tipContentTv = (TextView) findViewById(R.id.goods_base_tip_content_tv);
        evaluationRl = (RelativeLayout) findViewById(R.id.goods_base_evaluation_rl);
        evaluationContent2Tv = (TextView) findViewById(R.id.goods_base_evaluation_content2_tv);
        evaluationContent3Tv = (TextView) findViewById(R.id.goods_base_evaluation_content3_tv);
        evaluationNslv = (NoScrollListView) findViewById(R.id.goods_base_evaluation_nslv);

        popBgV = findViewById(R.id.goods_base_pop_bg_v);
        popAttrRl = (RelativeLayout) findViewById(R.id.goods_base_pop_attr_rl);
        popCouponRl = (RelativeLayout) findViewById(R.id.goods_base_pop_coupon_rl);
        popPromotionRl = (RelativeLayout) findViewById(R.id.goods_base_pop_promotion_rl);
        popParameterRl = (RelativeLayout) findViewById(R.id.goods_base_pop_parameter_rl);
        popCouponLv = (ListView) findViewById(R.id.goods_base_pop_coupon_lv);
        popAttrIv = (ImageView) findViewById(R.id.goods_base_pop_attr_iv);
        popAttrMoneyTv = (TextView) findViewById(R.id.goods_base_pop_attr_money_tv);
        popAttrStockTv = (TextView) findViewById(R.id.goods_base_pop_attr_stock_tv);
        popAttrTypeNameTv = (TextView) findViewById(R.id.goods_base_pop_attr_type_name_tv);
        popAttrNslv = (ListView) findViewById(R.id.goods_base_pop_attr_nslv);
        addAndSubView = (AddAndSubView) findViewById(R.id.goods_base_pop_attr_count_aasv);
        popParameterIv = (ImageView) findViewById(R.id.goods_base_pop_parameter_iv);
        popParameterMoneyTv = (TextView) findViewById(R.id.goods_base_pop_parameter_money_tv);
        popParameterStockTv = (TextView) findViewById(R.id.goods_base_pop_parameter_stock_tv);
        popParameterGoodsNameTv = (TextView) findViewById(R.id.goods_base_pop_parameter_goodsname_tv);
        popParameterLv = (ListView) findViewById(R.id.goods_base_pop_parameter_content_lv);
    }

    /**
     * Sizes the cover area, attaches adapters, creates the request handles, loads animations and
     * sends the first product request.
     */
    @Override
    protected void initData() {
        super.initData();
        /** 设置ViewPager的高度 */
        coverAsvp.getLayoutParams().height =
                getActivity().getWindowManager().getDefaultDisplay().getWidth();

        popParameterLv.setAdapter(parameterAdapter);

        goodsBaseApi = RetrofitUtils.createApi(getActivity(), ApiUtils.GoodsBase.class);
        couponGrantListApi = RetrofitUtils.createApi(getActivity(), ApiUtils.CouponGetCouponGrantList.class);
        getCouponApi = RetrofitUtils.createApi(getActivity(), ApiUtils.CouponGetCoupon.class);

        evaluationNslv.setAdapter(evaluationAdapter);

        bottomPopUpAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.goods_base_bottom_pop_up);
        bottomPopDownAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.goods_base_bottom_pop_dowm);
        bgHideAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.goods_base_bg_hide);
        bgShowAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.goods_base_bg_show);

        // userid stays empty when no user information is stored; the request is sent either way.
        String userid = "";
        if (SharedPreferencesUtils.getUserInformation() != null) {
            userid = SharedPreferencesUtils.getUserInformation().userinfo.userid;
        }
        /** 点击商品的商品ID */
        goodsId = getActivity().getIntent().getStringExtra("goodsId");
        // Sends user id, sid and goodsId; GoodsBaseAskCallback fills the page from the answer.
        goodsBaseApi.ask(userid, SharedPreferencesUtils.getSid(), goodsId,
                new GoodsBaseAskCallback<BaseEntity<GoodsBaseInfo>>((BaseActivity) getActivity()));

        coverAsvp.setAdapter(coverAdapter);
        coverCpi.setViewPager(coverAsvp);

        popAttrNslv.setAdapter(attrAdapter);
        popCouponLv.setAdapter(couponAdapter);

        promotionTitleTv.setText("可以享受以下促销");
        // Quantity starts at 1 and cannot go below 1; the static buyNum starts there again too, as
        // the listener that keeps it is not attached yet.
        addAndSubView.setMinNum(1);
        addAndSubView.setNum(1);
        buyNum = 1;
    }

    /**
     * One popOnClickListener serves the background and all four trigger rows and branches on the
     * view id.
     */
    private void initListener() {
        popBgV.setOnClickListener(popOnClickListener);
        attrRl.setOnClickListener(popOnClickListener);
        couponLl.setOnClickListener(popOnClickListener);
        promotionRl.setOnClickListener(popOnClickListener);
        parameterRl.setOnClickListener(popOnClickListener);
        popCouponLv.setOnItemClickListener(couponOnItemClickListener);
        addAndSubView.setOnNumChangeListener(onNumChangeListener);
    }

    /**
     * Handles the product answer both for the first load and after each attribute choice. The body
     * is used only when the code is a success code and the body is not empty; otherwise only the
     * header message is shown and the page keeps its current content.
     */
    private final class GoodsBaseAskCallback<T> extends ActivityCallback<T> {

        public GoodsBaseAskCallback(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(T object, Response response) {
            BaseEntity<GoodsBaseInfo> baseEntity = (BaseEntity<GoodsBaseInfo>) object;
            BaseActivity activity = getActivity();

            if (BaseEntity.isSuccessCode(baseEntity)
                    && BaseEntity.isNotEmptyBody(baseEntity)) {

                ToastUtils.show(activity, baseEntity.header.msg);
                // Must come before loadCouponData, which sends virtualStoreId in its request.
                virtualStoreId = baseEntity.body.storeinfo.storeid;

                loadCoverData(baseEntity.body);
                loadCouponData(baseEntity.body);
                loadAttrData(baseEntity.body);
                loadEvaluationData(baseEntity.body);
                // Runs after loadAttrData because it copies the price and stock texts that
                // loadAttrData writes into the attribute panel.
                loadParameterData(baseEntity.body);
                loadOtherData(baseEntity.body);

            } else {
                ToastUtils.show(activity, baseEntity.header.msg);
            }
        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * With no images it returns at once and the pager keeps its previous pages. Otherwise each
     * image gets one page, its path asked from Utility at display width by display width, and
     * coverAdapter, whose getItemPosition returns POSITION_NONE, rebuilds all pages on
     * notifyDataSetChanged.
     */
    private void loadCoverData(GoodsBaseInfo goodsBaseInfo) {

        if (goodsBaseInfo.imgs == null
                || goodsBaseInfo.imgs.size() == 0) return;

        coverViewList.clear();

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        List<GoodsBaseInfo.Imgs> imgList = goodsBaseInfo.imgs;
        for (GoodsBaseInfo.Imgs img : imgList) {
            View view = layoutInflater.inflate(R.layout.item_goods_base_asvp, null);

            ImageView imageView = (ImageView) view.findViewById(R.id.item_adver_iv);

            int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            String url = Utility.getImagePathBySize(img.imgurl, width, width);

            ImageLoader.getInstance().displayImage(url, imageView,
                    displayImageOptions);

            coverViewList.add(view);
        }

        // Auto-scroll restarts with an interval of 5000 every time covers load; onStart and onStop
        // start and stop it around the fragment's visibility.
        coverAsvp.setInterval(5000);
        coverAsvp.startAutoScroll();
        coverAdapter.notifyDataSetChanged();
    }

    /**
     * Name comes straight from productinfo, and the price is put into the goods_base_money format
     * string.
     */
    private void loadOtherData(GoodsBaseInfo goodsBaseInfo) {
        nameTv.setText(goodsBaseInfo.productinfo.name);
        moneyTv.setText(String.format(getString(R.string.goods_base_money), goodsBaseInfo.productinfo.price));
        /** 固定不变的 */
        freghtContentTv.setText("消费满199元，免费包邮");
        /** 固定不变的 */
        tipContentTv.setText("支持7天无理由退货");
    }

    /**
     * Builds the attribute panel: one row per attribute id, each with one radio button per
     * distinct value, the current product's values checked, and sets the summary text on the main
     * page. With no SKU rows it returns at once, leaving the row, the panel lists and
     * goodsSelectMap as they were.
     */
    private void loadAttrData(GoodsBaseInfo goodsBaseInfo) {
        if (goodsBaseInfo.skuproducts == null
                || goodsBaseInfo.skuproducts.size() == 0) return;

        attrRl.setVisibility(View.VISIBLE);
        popAttrViewList.clear();

        // Panel header image, price and stock come from productinfo, not from a SKU row.
        String url = Utility.getImagePathByImageView(goodsBaseInfo.productinfo.imgurl, popAttrIv);
        ImageLoader.getInstance().displayImage(url, popAttrIv, displayImageOptions);
        popAttrMoneyTv.setText(String.format(getString(R.string.goods_base_pop_attr_money), goodsBaseInfo.productinfo.price));
        popAttrStockTv.setText(String.format(getString(R.string.goods_base_pop_attr_stock), goodsBaseInfo.productinfo.count));

        /**
         * 将原始值暂存起来做搜索使用
         */
        skupProductsList = goodsBaseInfo.skuproducts;
        /**
         * attrIdSet是用于存所有的原始商品属性的AttrID
         */
        Set<String> attrIdSet = new LinkedHashSet<String>();

        for (GoodsBaseInfo.SkupProducts skupProducts : skupProductsList) {
            attrIdSet.add(skupProducts.attrid);
        }

        String attrNameStr = "";
        String attrValueStr = "";
        /**
         *正常显示是按照多个Attrid来显示的，用LinkedHashTreeMap来存储Key为Attrid，Value为这个Attrid所有的属性都，
         */
        LinkedHashTreeMap<String, List<GoodsBaseInfo.SkupProducts>> attrValueMap = new LinkedHashTreeMap<String, List<GoodsBaseInfo.SkupProducts>>();
        // For each attribute only the first row whose pid is goodsId is taken; it seeds the value
        // list, adds to both summaries and is recorded in goodsSelectMap. Example: rows
        // color/red/A, color/blue/B, size/M/A, size/L/B with goodsId A give attrNameStr
        // "color、size、" and attrValueStr "red、M、".
        for (String attrId : attrIdSet) {
            List<GoodsBaseInfo.SkupProducts> attrValueList = new ArrayList<GoodsBaseInfo.SkupProducts>();
            for (GoodsBaseInfo.SkupProducts skupProducts : skupProductsList) {
                if (skupProducts.attrid.equals(attrId) && skupProducts.pid.equals(goodsId)) {
                    attrNameStr = attrNameStr + skupProducts.attrname + "、";
                    attrValueStr = attrValueStr + skupProducts.attrvalue + "、";
                    attrValueList.add(skupProducts);
                    /**
                     *attrValueList里一般是不包含当前这个商品的所有属性值的，所以这里要加上当前这个商品的属性值
                     */
                    goodsSelectMap.put(attrId, skupProducts);
                    break;
                }
            }
            attrValueMap.put(attrId, attrValueList);
        }
        // Drops the trailing "、", so the example becomes "color、size" for the panel title format
        // and "red、M" for the main row. The strings must hold at least one separator here, that is
        // some row matched goodsId.
        attrNameStr = attrNameStr.substring(0, attrNameStr.length() - 1);
        popAttrTypeNameTv.setText(String.format(getString(R.string.goods_base_pop_attr_type_name), attrNameStr));
        attrValueStr = attrValueStr.substring(0, attrValueStr.length() - 1);
        attrContentTv.setText(attrValueStr);

        /**
         * 创建LinkedHashTreeMap是为了创建各个目标属性信息列表View的title用的
         */
        LinkedHashTreeMap<String, String> attrMap = new LinkedHashTreeMap<String, String>();
        // Second pass: records the attribute's display name from its first row and appends every
        // row whose attrvalueid is not yet in the list. The current product's value stays first,
        // then other values in SKU order, one per value id; in the example color becomes red(A),
        // blue(B), and a later row red(C) is skipped because red's value id is already present.
        for (String attrId : attrIdSet) {
            /**
             * 用于标记是否已经用这个attrId生成过title了
             */
            boolean uniqueAttrIdFlag = false;
            List<GoodsBaseInfo.SkupProducts> attrValueList = attrValueMap.get(attrId);

            Set<String> attrValueIdSet = new HashSet<String>();//包含值的重复标志位
            // Reads the seeded first entry, so each attribute needs a row belonging to goodsId.
            String containAttrValueId = attrValueList.get(0).attrvalueid;
            attrValueIdSet.add(containAttrValueId);
            for (GoodsBaseInfo.SkupProducts skupProducts : skupProductsList) {
                if (attrId.equals(skupProducts.attrid)) {
                    if (uniqueAttrIdFlag == false) {
                        attrMap.put(attrId, skupProducts.attrname);
                        uniqueAttrIdFlag = true;
                    }
                    if (!attrValueIdSet.contains(skupProducts.attrvalueid)) {
                        attrValueList.add(skupProducts);
                        attrValueIdSet.add(skupProducts.attrvalueid);
                    }

                }
            }
        }

        // Inflates one panel row per attribute, in attrIdSet order, with its title and a
        // FlowRadioGroup of value buttons.
        for (String attrId : attrIdSet) {
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.item_goods_base_pop_attr_lv,
                    null);
            TextView titleTv = (TextView) view
                    .findViewById(R.id.goods_base_pop_title_tv);
            FlowRadioGroup contentFrg = (FlowRadioGroup) view
                    .findViewById(R.id.goods_base_pop_content_frg);
            contentFrg.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.goods_base_content_frg_ver_space));
            contentFrg.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.goods_base_content_frg_ho_space));
            titleTv.setText(attrMap.get(attrId));
            List<GoodsBaseInfo.SkupProducts> uniqueSkupProductsList = attrValueMap.get(attrId);
            // Each button carries its SKU row as tag for goodsSelectOnClickListener and is checked
            // only when that row's pid is the current goodsId.
            for (GoodsBaseInfo.SkupProducts skupProducts : uniqueSkupProductsList) {
                RadioButton radioButton = new RadioButton(getActivity());
                radioButton.setText(skupProducts.attrvalue);
                radioButton.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
                radioButton.setBackgroundResource(R.drawable.selector_common_rb);
                radioButton.setTextColor(getResources().getColor(R.color.c_grey6));
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                contentFrg.addView(radioButton);
                if (goodsId.equals(skupProducts.pid)) {
                    contentFrg.check(radioButton.getId());
                }
                radioButton.setTag(skupProducts);
                radioButton.setGravity(Gravity.CENTER);
                radioButton.setWidth(getResources().getDimensionPixelSize(R.dimen.goods_base_content_rb_w));
                radioButton.setHeight(getResources().getDimensionPixelSize(R.dimen.goods_base_content_rb_h));
                radioButton.setOnClickListener(goodsSelectOnClickListener);
            }
            popAttrViewList.add(view);
            attrAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends sid, user id, goodsId and virtualStoreId; the goodsBaseInfo argument is not read.
     * CouponGrantAskCallback fills the coupon row and panel from the answer.
     */
    private void loadCouponData(GoodsBaseInfo goodsBaseInfo) {
        couponGrantListApi.ask(SharedPreferencesUtils.getSid(), SharedPreferencesUtils.getUserId(),
                goodsId, virtualStoreId, new CouponGrantAskCallback<BaseEntity<CouponInfo>>((BaseActivity) getActivity()));
    }

    /**
     * Clears the review list and hides the review row first, so a product without good reviews
     * never shows the reviews of the product loaded before.
     */
    private void loadEvaluationData(GoodsBaseInfo goodsBaseInfo) {
        evaluationViewList.clear();
        evaluationAdapter.notifyDataSetChanged();
        evaluationRl.setVisibility(View.GONE);

        List<GoodsEvaluationInfo.ProductReview> productReviews = goodsBaseInfo.productreviews;
        // With no reviews, or no good ones, the row stays hidden, and the list stays empty
        // because it was cleared above.
        if (productReviews == null || productReviews.size() == 0
                || goodsBaseInfo.goodreviewcount == 0) return;

        evaluationRl.setVisibility(View.VISIBLE);

        // Good-review rate as a whole percent, computed in float so the division is not done on
        // integers, then truncated by the int cast. Example: 47 good of 50 gives 0.94 * 10000 /
        // 100 = 94, shown as "94%"; 3 of 7 gives 42.857, shown as "42%".
        evaluationContent2Tv.setText(
                (int) ((float) goodsBaseInfo.goodreviewcount
                        / (float) goodsBaseInfo.allreviewcount
                        * 10000f / 100) + "%");
        evaluationContent3Tv.setText(goodsBaseInfo.allreviewcount +
                getResources().getString(R.string.goods_base_evaluation_all));

        // One row per review, showing nickname and review time, star rating and message.
        for (GoodsEvaluationInfo.ProductReview productReview : productReviews) {
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.item_goods_base_evaluation_lv, null);

            TextView nameTv = (TextView) view
                    .findViewById(R.id.goods_evaluation_lv_other_tv);
            RatingBar levelRb = (RatingBar) view
                    .findViewById(R.id.goods_evaluation_lv_rate_rb);
            TextView descriptionTv = (TextView) view
                    .findViewById(R.id.goods_evaluation_lv_description_tv);

            nameTv.setText(productReview.nickname + " " + productReview.reviewtime);
            levelRb.setRating(productReview.star);
            descriptionTv.setText(productReview.message);
            evaluationViewList.add(view);
        }
        evaluationAdapter.notifyDataSetChanged();
    }

    /**
     * Clearing and notifying come before the empty check, so stale parameter rows go away even
     * when the new product has none; parameterRl is only ever made visible here, never hidden.
     */
    private void loadParameterData(GoodsBaseInfo goodsBaseInfo) {

        popParameterViewList.clear();
        parameterAdapter.notifyDataSetChanged();

        List<GoodsBaseInfo.ProductAttrs> productattrList = goodsBaseInfo.productattrs;
        if (productattrList == null
                || productattrList.size() == 0) return;

        parameterRl.setVisibility(View.VISIBLE);
        String url = Utility.getImagePathByImageView(goodsBaseInfo.productinfo.imgurl, popParameterIv);
        ImageLoader.getInstance().displayImage(url, popParameterIv,
                displayImageOptions);
        // Copies the price and stock already written by loadAttrData; if that method returned
        // early, these show whatever the attribute panel texts held before.
        popParameterMoneyTv.setText(popAttrMoneyTv.getText());
        popParameterStockTv.setText(popAttrStockTv.getText());


        // One title and value row per product attribute, in the order received.
        for (GoodsBaseInfo.ProductAttrs productAttr : productattrList) {
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.item_goods_base_pop_parameter_lv, null);

            TextView titleTv = (TextView) view
                    .findViewById(R.id.goods_base_pop_parameter_title_tv);
            TextView contentTv = (TextView) view
                    .findViewById(R.id.goods_base_pop_parameter_content_tv);

            titleTv.setText(productAttr.attrname);
            contentTv.setText(productAttr.attrvalue);
            popParameterViewList.add(view);
        }
        parameterAdapter.notifyDataSetChanged();
    }

    /**
     * 当手机按下回退键时执行
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key returns what hideBottomLayout returns: false when a panel was open and
        // has just been closed, true when none was. Every other key returns true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return hideBottomLayout();
        }
        return true;
    }

    /**
     * 根据点击的控件弹出对应的底部窗口
     */
    private void showBottomLayout(View view) {
        // Shows the background only when it is hidden, and each panel only when it is hidden and
        // the clicked view's id is its trigger row.
        int sourceId = view.getId();
        if (popBgV.getVisibility() == View.GONE) {
            popBgV.setVisibility(View.VISIBLE);
            popBgV.startAnimation(bgShowAnim);
        }
        if (popAttrRl.getVisibility() == View.GONE && sourceId == R.id.goods_base_attr_rl) {
            popAttrRl.startAnimation(bottomPopUpAnim);
            popAttrRl.setVisibility(View.VISIBLE);
        }
        if (popCouponRl.getVisibility() == View.GONE && sourceId == R.id.goods_base_coupon_ll) {
            popCouponRl.setVisibility(View.VISIBLE);
            popCouponRl.startAnimation(bottomPopUpAnim);
        }
        if (popPromotionRl.getVisibility() == View.GONE && sourceId == R.id.goods_base_promotion_rl) {
            popPromotionRl.startAnimation(bottomPopUpAnim);
            popPromotionRl.setVisibility(View.VISIBLE);
        }
        if (popParameterRl.getVisibility() == View.GONE && sourceId == R.id.goods_base_parameter_rl) {
            popParameterRl.startAnimation(bottomPopUpAnim);
            popParameterRl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Row tags are the CouponType objects set in CouponGrantAskCallback. Without stored user
     * information the login screen opens instead.
     */
    private AdapterView.OnItemClickListener couponOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CouponInfo.CouponType couponType = (CouponInfo.CouponType) view.getTag();
            UserInfo userInfo = SharedPreferencesUtils.getUserInformation();
            if (userInfo == null) {
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                startActivity(loginIntent);
            } else {
                TextView takeTv = (TextView) view.findViewById(R.id.goods_base_pop_coupon_take_tv);
                // An already taken coupon only gets the pressed look and a toast; no request is
                // sent.
                if (couponType.isreceived) {
                    takeTv.setPressed(true);
                    ToastUtils.show(getActivity(), getString(R.string.can_get_coupon_taked));
                } else {
                    // Sends the coupon type id; CouponGetAskCallback keeps the CouponType and this
                    // row's take text so it can mark them taken on success.
                    getCouponApi.ask(SharedPreferencesUtils.getSid(), userInfo.userinfo.userid, couponType.coupontypeid,
                            new CouponGetAskCallback<BaseEntity<CouponInfo>>((BaseActivity) getActivity(), couponType, takeTv));
                }
            }
        }
    };

    private AddAndSubView.OnNumChangeListener onNumChangeListener = new AddAndSubView.OnNumChangeListener() {
        @Override
        public void onNumChange(View view, int num) {
            // buyNum mirrors the counter, so it holds the count of the last change or 1 after
            // initData.
            buyNum = num;
        }
    };

    /**
     * 底部弹出控制
     * 1.弹出底部窗口
     * 2.监听底部窗口
     * 3.弹出控制
     */
    private View.OnClickListener popOnClickListener = new View.OnClickListener() {
        // Any click other than the background shows the background with its fade, even if it is
        // already shown, then opens the panel for the clicked row. A background click closes
        // everything through hideBottomLayout, whose result is not used here.
        @Override
        public void onClick(View v) {
            int sourceId = v.getId();
            if (sourceId != R.id.goods_base_pop_bg_v) {
                /** 点击的不是背景时显示背景 */
                popBgV.setVisibility(View.VISIBLE);
                popBgV.startAnimation(bgShowAnim);
            }
            switch (sourceId) {
                case R.id.goods_base_coupon_ll:
                    popCouponRl.setVisibility(View.VISIBLE);
                    popCouponRl.startAnimation(bottomPopUpAnim);
                    break;
                case R.id.goods_base_promotion_rl:
                    popPromotionRl.startAnimation(bottomPopUpAnim);
                    popPromotionRl.setVisibility(View.VISIBLE);
                    break;
                case R.id.goods_base_attr_rl:
                    popAttrRl.startAnimation(bottomPopUpAnim);
                    popAttrRl.setVisibility(View.VISIBLE);
                    break;
                case R.id.goods_base_parameter_rl:
                    popParameterRl.startAnimation(bottomPopUpAnim);
                    popParameterRl.setVisibility(View.VISIBLE);
                    break;
                case R.id.goods_base_pop_bg_v:
                    hideBottomLayout();
                    break;
            }
        }
    };

    /**
     * 这里根据点击选定的商品设定可能选择的商品列表
     */
    private View.OnClickListener goodsSelectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Records the clicked value in place of the previous choice for its attribute, then
            // searches for the product that has every chosen value.
            GoodsBaseInfo.SkupProducts selectedSkupProducts = (GoodsBaseInfo.SkupProducts) v.getTag();
            goodsSelectMap.put(selectedSkupProducts.attrid, selectedSkupProducts);

            List<Set> goodsSelectSetList = new ArrayList<Set>();

            Set<String> keySet = goodsSelectMap.keySet();
            if (skupProductsList != null && skupProductsList.size() > 0) {
                // For each chosen value, collects the pids of all SKU rows with that attrvalueid;
                // a value with no rows adds no set. Example: red on rows A and C, L on rows B and
                // C give {A, C} and {B, C}.
                for (String key : keySet) {
                    GoodsBaseInfo.SkupProducts skupProductRecord = goodsSelectMap.get(key);
                    String attrValueIdRecord = skupProductRecord.attrvalueid;
                    Set<String> goodsIdSet = new HashSet<String>();
                    for (GoodsBaseInfo.SkupProducts skupProduct : skupProductsList) {
                        if (attrValueIdRecord.equals(skupProduct.attrvalueid)) {
                            goodsIdSet.add(skupProduct.pid);
                        }
                    }
                    if (goodsIdSet.size() > 0) {
                        goodsSelectSetList.add(goodsIdSet);
                    }
                }
            }

            Set<String> resultSet = new HashSet<String>();
            // The first set seeds the result and each later set narrows it with retainAll.
            for (Set goodsSelectSet : goodsSelectSetList) {
                // The identity check matches only the first set, since every set is a new object;
                // in the example the result is {A, C} retained with {B, C}, leaving {C}.
                if (goodsSelectSet == goodsSelectSetList.get(0)) {
                    resultSet.addAll(goodsSelectSet);
                } else {
                    resultSet.retainAll(goodsSelectSet);
                }
            }

            // userid stays empty without stored user information, as in initData.
            String userid = "";
            if (SharedPreferencesUtils.getUserInformation() != null) {
                userid = SharedPreferencesUtils.getUserInformation().userinfo.userid;
            }
            // The new goodsId is the first element of a HashSet, so when several products match,
            // hash order decides which one is taken, not list order. The request then reloads the
            // whole page for that product; when none matches, the current product is reloaded,
            // which checks its own values again.
            if (resultSet.size() > 0) {
                goodsId = resultSet.toArray(new String[resultSet.size()])[0];
            }
            goodsBaseApi.ask(userid, SharedPreferencesUtils.getSid(), goodsId, new GoodsBaseAskCallback<BaseEntity<GoodsBaseInfo>>((BaseActivity) getActivity()));

            // Shows the matched ids, for example "[C]", or "[]" when nothing matched.
            ToastUtils.show(getActivity(), "选中的ID=" + resultSet.toString());
        }
    };


    /**
     * Closes the background and every open panel. Returns false if at least one panel was open and
     * true otherwise; the background alone does not change the result.
     */
    private boolean hideBottomLayout() {
        boolean returnFlag = true;
        if (popBgV.getVisibility() == View.VISIBLE) {
            popBgV.setVisibility(View.GONE);
            popBgV.startAnimation(bgHideAnim);
        }
        if (popAttrRl.getVisibility() == View.VISIBLE) {
            popAttrRl.startAnimation(bottomPopDownAnim);
            popAttrRl.setVisibility(View.GONE);
            returnFlag = false;
        }
        if (popCouponRl.getVisibility() == View.VISIBLE) {
            popCouponRl.startAnimation(bottomPopDownAnim);
            popCouponRl.setVisibility(View.GONE);
            returnFlag = false;
        }
        if (popPromotionRl.getVisibility() == View.VISIBLE) {
            popPromotionRl.startAnimation(bottomPopDownAnim);
            popPromotionRl.setVisibility(View.GONE);
            returnFlag = false;
        }
        if (popParameterRl.getVisibility() == View.VISIBLE) {
            popParameterRl.startAnimation(bottomPopDownAnim);
            popParameterRl.setVisibility(View.GONE);
            returnFlag = false;
        }
        return returnFlag;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Auto-scroll turns again once the fragment is back, if covers were loaded.
        if (coverViewList.size() > 0) {
            coverAsvp.startAutoScroll();
        }
    }

    @Override
    public void onStop() {
        // Auto-scroll stops while the fragment is stopped; the pager is kept for later answers.
        if (coverAsvp != null) {
            coverAsvp.stopAutoScroll();
        }
        super.onStop();
    }

    /**
     * Pages are the prebuilt views in coverViewList, so isViewFromObject compares identity and
     * destroyItem only removes the view from the pager.
     */
    private PagerAdapter coverAdapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return coverViewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt view for the position and returns the same view as the page key.
            container.addView(coverViewList.get(position), 0);
            return coverViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // A reload builds new page views, so every old page is dropped.
            return POSITION_NONE;
        }
    };

    /**
     * Rows are views built ahead of time in popCouponViewList; each position returns its own.
     */
    private BaseAdapter couponAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return popCouponViewList.size();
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
            return popCouponViewList.get(position);
        }
    };

    /**
     * Same pattern as couponAdapter over popAttrViewList; convertView is ignored because each row
     * is a fixed view, and getItem and getItemId return null and 0.
     */
    private BaseAdapter attrAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return popAttrViewList.size();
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
            return popAttrViewList.get(position);
        }
    };

    /**
     * Same pattern over evaluationViewList for the review list on the main page.
     */
    private BaseAdapter evaluationAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return evaluationViewList.size();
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
            return evaluationViewList.get(position);
        }

    };

    /**
     * Same pattern over popParameterViewList for the parameter panel.
     */
    private BaseAdapter parameterAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return popParameterViewList.size();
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
            return popParameterViewList.get(position);
        }

    };

    /**
     * Handles the coupon list answer. On a success code with a body it shows the coupon row,
     * writes up to three summaries and rebuilds the panel rows; otherwise it shows the message and
     * hides the coupon row.
     */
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
            BaseActivity activity = getActivity();

            if (BaseEntity.isSuccessCode(baseEntity)
                    && BaseEntity.isNotEmptyBody(baseEntity)) {

                ToastUtils.show(activity, baseEntity.header.msg);

                /**
                 * 显示的优惠券不为空，先显示主页面上的，然后是优惠券列表中的
                 */
                couponLl.setVisibility(View.VISIBLE);
                List<CouponInfo.CouponType> couponTypeList = baseEntity.body.coupontypelist;
                if (couponTypeList == null || couponTypeList.size() == 0) return;
                //不能超过三个，超过三个的话，不显示
                int size = couponTypeList.size();
                // Each summary reads "满" lower amount "减" discount, for example lower 199 and
                // discount 20 give "满199减20".
                if (size > 0) {
                    CouponInfo.CouponType couponType1 = couponTypeList.get(0);
                    couponContent1Tv.setVisibility(View.VISIBLE);
                    couponContent1Tv.setText("满" + couponType1.orderamountlower + "减" + couponType1.discountvalue);
                }
                if (size > 1) {
                    CouponInfo.CouponType couponType2 = couponTypeList.get(1);
                    couponContent2Tv.setVisibility(View.VISIBLE);
                    couponContent2Tv.setText("满" + couponType2.orderamountlower + "减" + couponType2.discountvalue);
                }
                if (size > 2) {
                    CouponInfo.CouponType couponType3 = couponTypeList.get(2);
                    couponContent3Tv.setVisibility(View.VISIBLE);
                    couponContent3Tv.setText("满" + couponType3.orderamountlower + "减" + couponType3.discountvalue);
                }

                popCouponViewList.clear();

                // Each row's tag is its CouponType, which couponOnItemClickListener reads back by
                // position.
                for (CouponInfo.CouponType couponType : couponTypeList) {
                    View view = LayoutInflater.from(getActivity()).inflate(
                            R.layout.item_goods_base_pop_coupon_lv, null);
                    view.setTag(couponType);

                    TextView moneyTv = (TextView) view
                            .findViewById(R.id.goods_base_pop_coupon_money_tv);
                    TextView descriptionTv = (TextView) view
                            .findViewById(R.id.goods_base_pop_coupon_description_tv);
                    TextView dateTv = (TextView) view
                            .findViewById(R.id.goods_base_pop_coupon_date_tv);
                    TextView takeTv = (TextView) view
                            .findViewById(R.id.goods_base_pop_coupon_take_tv);

                    moneyTv.setText("￥" + couponType.discountvalue);
                    // Background is chosen by Utility from the discount's integer part, so "20.5"
                    // passes 20; discountvalue must parse as a number.
                    moneyTv.setBackgroundResource(Utility.getCouponColorSource((int) Double.parseDouble(couponType.discountvalue)));
                    descriptionTv.setText(couponType.couponname);
                    dateTv.setText(String.format(getString(R.string.can_get_coupon_date), couponType.usestarttime, couponType.useendtime));
                    // Taken coupons show the pressed look and the taken text; the item listener
                    // checks the same isreceived flag.
                    if (couponType.isreceived) {
                        takeTv.setPressed(true);
                        takeTv.setText(getString(R.string.can_get_coupon_taked));
                    } else {
                        takeTv.setText(getString(R.string.can_get_coupon_untake));
                    }

                    popCouponViewList.add(view);
                }

                couponAdapter.notifyDataSetChanged();
            } else {
                ToastUtils.show(activity, baseEntity.header.msg);
                couponLl.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * Callback for taking one coupon; it keeps the CouponType and the take text of the tapped row
     * so only that row changes.
     */
    private final class CouponGetAskCallback<T> extends ActivityCallback<T> {

        CouponInfo.CouponType couponType;
        TextView textView;

        public CouponGetAskCallback(BaseActivity activity, CouponInfo.CouponType couponType, TextView textView) {
            super(activity);
            this.couponType = couponType;
            this.textView = textView;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(T object, Response response) {
            BaseEntity<CouponInfo> baseEntity = (BaseEntity<CouponInfo>) object;
            BaseActivity activity = getActivity();

            // Only the code is checked here, not the body. On success isreceived becomes true, so
            // a later tap on this row takes the toast branch and sends no request; on failure
            // nothing changes and the user can tap again.
            if (BaseEntity.isSuccessCode(baseEntity)) {

                ToastUtils.show(activity, baseEntity.header.msg);

                couponType.isreceived = true;
                textView.setPressed(true);
                textView.setText(getString(R.string.can_get_coupon_taked));

                // The adapter hands back the same prebuilt views, so this redraws rows without
                // rebuilding them.
                couponAdapter.notifyDataSetChanged();
            } else {
                ToastUtils.show(activity, baseEntity.header.msg);
            }
        }

        @Override
        public void onFinish() {

        }

    }


}
