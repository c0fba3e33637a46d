/*
 * Shows a product's customer reviews in a list with five filter tabs, loading them page by page
 * from the review API. Tapping a different tab resets paging, empties the list and asks for page 1
 * of that type. Stopping a scroll at the bottom asks for the current page of the same type. Each
 * answer comes back through ContentAskCallBack, which fills the tab captions once, inflates one
 * row view per review into viewList and advances contentPageIndex. findView must run before
 * initData, since initData checks the first tab, sets the adapter and sends the first request.
 */
package com.melroria.nyjmall.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melroria.nyjmall.R;
import com.melroria.nyjmall.base.BaseActivity;
import com.melroria.nyjmall.base.BaseEntity;
import com.melroria.nyjmall.base.BaseFragment;
import com.melroria.nyjmall.base.Log;
import com.melroria.nyjmall.entity.GoodsEvaluationInfo;
import com.melroria.nyjmall.util.ActivityCallback;
import com.melroria.nyjmall.util.ApiUtils;
import com.melroria.nyjmall.util.RetrofitUtils;
import com.melroria.nyjmall.util.SharedPreferencesUtils;
import com.melroria.nyjmall.util.ToastUtils;
import com.melroria.nyjmall.util.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class GoodsEvaluationFragment extends BaseFragment {

    private static final String TAG = GoodsEvaluationFragment.class.getSimpleName();

    private RadioButton headAllTv;
    private RadioButton headGoodTv;
    private RadioButton headMidTv;
    private RadioButton headBadTv;
    private RadioButton headPicTv;

    private ListView contentLv;
    /**
     * Holds fully inflated row views, one per loaded review, in load order; it is the adapter's
     * only data, so clearing it empties the list.
     */
    private List<View> viewList = new ArrayList<View>();

    private ApiUtils.WareGetReviewProduct getGoodsEvaluationApi;
    /**
     * Static, so every instance of this fragment shares it; initData sets it false and the first
     * accepted answer sets it true, so the tab counts are written once per initData.
     */
    private static boolean isHeadLoadedFlag = false;
    /**
     * Filter sent to the API, 0 to 4, set by the all, good, mid, bad and pic tab ids in that
     * order; 0 matches the tab checked in initData.
     */
    private int contentType = 0;
    /**
     * Next page to ask for, starting at 1; it only grows in onSuccess after a page with reviews is
     * added, and goes back to 1 on a tab change.
     */
    private int contentPageIndex = 1;
    /**
     * Reviews per page sent with every request; it never changes.
     */
    private int contentPageSize = 15;

    /**
     * Returns the prebuilt views in viewList directly, so convertView is ignored and no row is
     * recycled; getItem and getItemId return fixed placeholder values.
     */
    private BaseAdapter evaluationAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return viewList.size();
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
            return viewList.get(position);
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            // Set only when the tapped tab differs from the current type, so tapping the tab
            // already selected sends no request.
            boolean clickFlag = false;
            if (id == R.id.goods_evaluation_head_all_tv) {
                if (contentType != 0) {
                    contentPageIndex = 1;
                    contentType = 0;
                    clickFlag = true;
                }
            }
            if (id == R.id.goods_evaluation_head_good_tv) {
                if (contentType != 1) {
                    contentPageIndex = 1;
                    contentType = 1;
                    clickFlag = true;
                }
            }
            if (id == R.id.goods_evaluation_head_mid_tv) {
                if (contentType != 2) {
                    contentPageIndex = 1;
                    contentType = 2;
                    clickFlag = true;
                }
            }
            if (id == R.id.goods_evaluation_head_bad_tv) {
                if (contentType != 3) {
                    contentPageIndex = 1;
                    contentType = 3;
                    clickFlag = true;
                }
            }
            if (id == R.id.goods_evaluation_head_pic_tv) {
                if (contentType != 4) {
                    contentPageIndex = 1;
                    contentType = 4;
                    clickFlag = true;
                }
            }

            // Clearing and notifying before the ask empties the list at once, so rows of the
            // previous type are not shown while page 1 of the new type loads.
            if (clickFlag) {
                viewList.clear();
                evaluationAdapter.notifyDataSetChanged();
                getGoodsEvaluationApi.ask(SharedPreferencesUtils.getSid(),
                        GoodsBaseFragment.goodsId, contentType, contentPageIndex, contentPageSize,
                        new ContentAskCallBack<BaseEntity<GoodsEvaluationInfo>>((BaseActivity) getActivity()));
            }
        }
    };

    private AbsListView.OnScrollListener evaluationOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // Asks for contentPageIndex with the same type; because the index only advances on
                // a page that had reviews, an empty last page leaves it unchanged and the next
                // stop at the bottom asks for that page again.
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    // 当停止滚动并且处于底部的位置时
                    getGoodsEvaluationApi.ask(SharedPreferencesUtils.getSid(),
                            GoodsBaseFragment.goodsId, contentType, contentPageIndex, contentPageSize,
                            new ContentAskCallBack<BaseEntity<GoodsEvaluationInfo>>((BaseActivity) getActivity()));
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        globalView = inflater.inflate(R.layout.fragment_goods_evaluation, container, false);
        // Order matters: initData uses the widgets findView sets, and the listeners are attached
        // only after initData has created the API they call.
        findView();
        initData();
        initListener();
        return globalView;
    }

    private void findView() {
        /** head */
        headAllTv = (RadioButton) findViewById(R.id.goods_evaluation_head_all_tv);
        headGoodTv = (RadioButton) findViewById(R.id.goods_evaluation_head_good_tv);
        headMidTv = (RadioButton) findViewById(R.id.goods_evaluation_head_mid_tv);
        headBadTv = (RadioButton) findViewById(R.id.goods_evaluation_head_bad_tv);
        headPicTv = (RadioButton) findViewById(R.id.goods_evaluation_head_pic_tv);
        /** content */
        contentLv = (ListView) findViewById(R.id.goods_evaluation_content_lv);
    }

    @Override
    protected void initData() {
        super.initData();
        // Reset so the first accepted answer after this call rewrites the five tab captions with
        // fresh counts.
        isHeadLoadedFlag = false;
        /** head */
        headAllTv.setChecked(true);
        /** content */
        contentLv.setAdapter(evaluationAdapter);
        // Emptied before the first ask, so this load starts without rows from an earlier one.
        viewList.clear();
        // The API is created here, and the click and scroll listeners call it, so it must exist
        // before they can fire.
        getGoodsEvaluationApi = RetrofitUtils.createApi(getActivity(), ApiUtils.WareGetReviewProduct.class);
        getGoodsEvaluationApi.ask(SharedPreferencesUtils.getSid(),
                GoodsBaseFragment.goodsId, contentType, contentPageIndex, contentPageSize,
                new ContentAskCallBack<BaseEntity<GoodsEvaluationInfo>>((BaseActivity) getActivity()));
    }

    private void initListener() {
        /** head */
        headAllTv.setOnClickListener(onClickListener);
        headGoodTv.setOnClickListener(onClickListener);
        headMidTv.setOnClickListener(onClickListener);
        headBadTv.setOnClickListener(onClickListener);
        headPicTv.setOnClickListener(onClickListener);
        /** content */
        contentLv.setOnScrollListener(evaluationOnScrollListener);
    }

    /**
     * Handles one page of reviews for the type and page that were current when it was built;
     * onStart does nothing.
     */
    private class ContentAskCallBack<T> extends ActivityCallback<T> {

        // The tab and page this answer was asked for: an answer for another tab, or for a page
        // already added, is dropped.
        private final int type = contentType;
        /**
         * Field initializers run when the callback is built, so these hold the values at request
         * time. For example, an answer for type 0 page 2 that arrives after a switch to type 1
         * (page 1) fails both checks.
         */
        private final int pageIndex = contentPageIndex;

        public ContentAskCallBack(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onStart() {
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onSuccess(T object, Response response) {
            Log.i(TAG, "onSuccess");
            BaseEntity<GoodsEvaluationInfo> entity = (BaseEntity<GoodsEvaluationInfo>) object;
            // Besides matching tab and page, the answer needs a success code and a non-empty body;
            // otherwise nothing changes and no toast is shown.
            if (type == contentType && pageIndex == contentPageIndex
                    && BaseEntity.isSuccessCode(entity) && BaseEntity.isNotEmptyBody(entity)) {
                GoodsEvaluationInfo evaluationInfo = entity.body;
                // head
                if (!isHeadLoadedFlag) {
                    headAllTv.setText(String.format(getString(R.string.goods_evaluation_head_all),
                            evaluationInfo.allreviewcount));
                    headGoodTv.setText(String.format(getString(R.string.goods_evaluation_head_good),
                            evaluationInfo.goodreviewcount));
                    headMidTv.setText(String.format(getString(R.string.goods_evaluation_head_mid),
                            evaluationInfo.inthecommentcount));
                    headBadTv.setText(String.format(getString(R.string.goods_evaluation_head_bad),
                            evaluationInfo.negcommentcount));
                    headPicTv.setText(String.format(getString(R.string.goods_evaluation_head_picture),
                            evaluationInfo.picreviewcount));
                    isHeadLoadedFlag = true;
                }
                // content
                List<GoodsEvaluationInfo.ProductReview> productReviews = evaluationInfo.productreviews;
                // An empty page returns here, leaving contentPageIndex and the list unchanged and
                // skipping the toast.
                if (productReviews == null || productReviews.size() == 0) {
                    return;
                }
                for (GoodsEvaluationInfo.ProductReview productReview : productReviews) {
                    // Each review gets its own newly inflated row; with a null parent, the row
                    // root's layout parameters are not taken from a parent.
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_goods_evaluation_lv, null);
                    ImageView portraitIv         = (ImageView)  view.findViewById(R.id.goods_evaluation_lv_portrait_iv);
                    TextView  nameTv             = (TextView)   view.findViewById(R.id.goods_evaluation_lv_name_tv);
                    TextView  evaDateTv          = (TextView)   view.findViewById(R.id.goods_evaluation_lv_eva_date_tv);
                    RatingBar levelRb            = (RatingBar)  view.findViewById(R.id.goods_evaluation_lv_level_rb);
                    TextView  descriptionTv      = (TextView)   view.findViewById(R.id.goods_evaluation_lv_description_tv);
                    TextView  buyDateTv          = (TextView)   view.findViewById(R.id.goods_evaluation_lv_buy_date_tv);

                    // displayImageOptions is inherited rather than declared here; the image path
                    // comes from the review's avatar together with the target ImageView.
                    String portraitUrl = Utility.getImagePathByImageView(productReview.avatar, portraitIv);
                    ImageLoader.getInstance().displayImage(portraitUrl, portraitIv, displayImageOptions);
                    nameTv.setText(productReview.nickname);
                    evaDateTv.setText(productReview.reviewtime);
                    levelRb.setRating(productReview.star);
                    descriptionTv.setText(productReview.message);
                    buyDateTv.setText(String.format(getString(R.string.goods_evaluation_lv_buy_date_title), productReview.buytime));

                    // The review is kept as the row's tag, so code holding the view can reach its
                    // data.
                    view.setTag(productReview);
                    viewList.add(view);
                }
                // Advanced once per accepted page: after page 1 is added the index is 2, so the
                // next stop at the bottom asks for page 2.
                contentPageIndex++;
                evaluationAdapter.notifyDataSetChanged();

                // Shows the server's header message after every page that added rows.
                ToastUtils.show(getActivity(), entity.header.msg);
            }
        }

        @Override
        public void onFinish() {
            Log.i(TAG, "onFinish");
        }
    }

}
