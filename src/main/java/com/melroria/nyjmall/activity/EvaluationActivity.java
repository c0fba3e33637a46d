/*
 * Collects a star rating and a text review for one item of an order and submits it. The order id,
 * record id and image URL come from intent extras, and the image is shown at the top. Tapping
 * commit sends sid, user id, both ids, the whole-star count and the text. The response handler
 * only shows the server message.
 */
package com.melroria.nyjmall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melroria.nyjmall.R;
import com.melroria.nyjmall.base.BaseActivity;
import com.melroria.nyjmall.base.BaseEntity;
import com.melroria.nyjmall.util.ActivityCallback;
import com.melroria.nyjmall.util.ApiUtils;
import com.melroria.nyjmall.util.RetrofitUtils;
import com.melroria.nyjmall.util.SharedPreferencesUtils;
import com.melroria.nyjmall.util.ToastUtils;

import retrofit.client.Response;

public class EvaluationActivity extends BaseActivity {

	private static final String TAG = EvaluationActivity.class.getSimpleName();

	public static final String EXTRA_ORDERID = "extraOrderId";
	public static final String EXTRA_RECORDID = "extraRecordId";
	public static final String EXTRA_IMAGEURL = "extraImageUrl";
	
	/**
	 * The "" defaults are overwritten in initData by getStringExtra, which yields null for an
	 * absent extra.
	 */
	private String orderId = "";
	private String recordId = "";
	private String imageUrl = "";

	private ImageView imageIv; // 商品的图片
	private EditText messageEt; // 评价的内容
	private TextView commitTv;
	private RatingBar gradeRb; // 评价星级
	
	/**
	 * Created at the end of onCreate and used only from the commit click handler.
	 */
	private ApiUtils.UCenterEvaluationApi evaluationApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);
		findViews();
		initListener();
		initData();
		
		evaluationApi = RetrofitUtils.createApi(this, ApiUtils.UCenterEvaluationApi.class);
	}

	@Override
	protected void findViews() {
		super.findViews();
		imageIv = (ImageView) findViewById(R.id.evaluation_image_iv);
		messageEt = (EditText) findViewById(R.id.evaluation_message_et);
		commitTv = (TextView) findViewById(R.id.evaluation_commit_tv);
		gradeRb = (RatingBar) findViewById(R.id.evaluation_grade_content_rb);
	}

	@Override
	protected void initData() {
		super.initData();
		
		orderId = getIntent().getStringExtra(EXTRA_ORDERID);
		recordId = getIntent().getStringExtra(EXTRA_RECORDID);
		imageUrl = getIntent().getStringExtra(EXTRA_IMAGEURL);
		
		// Universal Image Loader loads the URL into imageIv using the displayImageOptions field
		// defined outside this class.
		ImageLoader.getInstance().displayImage(imageUrl, imageIv, displayImageOptions);
	}

	private void initListener() {
		commitTv.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int sourceId = v.getId();
			
			switch(sourceId) {
			case R.id.evaluation_commit_tv:	// 提交评价
				// getRating is a float, and the cast drops the fraction: for example, 3.5 stars
				// sends 3, and any rating below 1 becomes 0.
				int starCount = (int) gradeRb.getRating();
				String message = messageEt.getText().toString();
				
				// A zero rating shows a toast and returns before any request. An empty message is
				// not checked and is sent as "".
				if (starCount == 0) {
					ToastUtils.show(EvaluationActivity.this, getString(R.string.evaluation_grade_none_toast));
					return;
				}
				
				// Argument order: sid, user id, orderId, recordId, star count, message text.
				evaluationApi.ask(SharedPreferencesUtils.getSid(), SharedPreferencesUtils.getUserId(), orderId, recordId, starCount, message, new AskCallback<BaseEntity>(EvaluationActivity.this));
				
				break;
				
			}
		}
	};
	
	/**
	 * Being a static nested class, it holds no implicit reference to EvaluationActivity, only the
	 * activity passed to ActivityCallback.
	 */
	private static final class AskCallback<T> extends ActivityCallback<T> {

		public AskCallback(BaseActivity activity) {
			super(activity);
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(T object, Response response) {
			BaseEntity<Object> baseEntity = (BaseEntity<Object>) object;

			// Only the server message is shown; the screen stays open and the form keeps its
			// contents.
			ToastUtils.show(getActivity(), baseEntity.header.msg);
		}

		@Override
		public void onFinish() {

		}

	}

}
