/*
 * Offers share targets and, for the two Tencent rows, builds a parameter Bundle and passes it to
 * the Tencent SDK's share calls, which run their own share flow. Each share call creates a fresh
 * Tencent instance and stores it in mTencent. The result callbacks only log completion, cancel or
 * the error message. The share text and link are supplied by the click handler.
 */
package com.melroria.nyjmall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.melroria.nyjmall.R;
import com.melroria.nyjmall.base.BaseActivity;
import com.melroria.nyjmall.base.Log;

import java.util.ArrayList;

public class ShareActivity extends BaseActivity {
	private static final String TAG = ShareActivity.class.getSimpleName();

	private LinearLayout qqFriendLl;
	private LinearLayout qqZoneLl;
	private LinearLayout weixinFriendLl;
	private LinearLayout weixinCircleLl;

	/**
	 * Replaced on every share call and read only right after it is created.
	 */
	private Tencent mTencent; // qq api

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		findViews();
		initData();
		initListener();
	}

	@Override
	protected void findViews() {
		qqFriendLl = (LinearLayout) findViewById(R.id.share_qq_friend_ll);
		qqZoneLl = (LinearLayout) findViewById(R.id.share_qq_zone_ll);
		weixinFriendLl = (LinearLayout) findViewById(R.id.share_weixin_friend_ll);
		weixinCircleLl = (LinearLayout) findViewById(R.id.share_weixin_circle_ll);
	}

	@Override
	protected void initData() {

	}

	private void initListener() {
		qqFriendLl.setOnClickListener(onClickListener);
		qqZoneLl.setOnClickListener(onClickListener);
		weixinFriendLl.setOnClickListener(onClickListener);
		weixinCircleLl.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the two Tencent rows are mapped to a share call here.
			switch (v.getId()) {
				case R.id.share_qq_friend_ll:
					shareToQQFriend("555", "http://www.baidu.com");
					break;

				case R.id.share_qq_zone_ll:
					shareToQQZone("555", "http://www.baidu.com");
					break;

				default:
					break;
			}
		}
	};

	/**
	 * 分享到qq好友
	 */
	private void shareToQQFriend(String shareContent,String targetUrl){
		// Built with this activity as context, whereas the zone share uses the application
		// context.
		mTencent = Tencent.createInstance("", this);
		Bundle params = new Bundle();
		//分享类型
		params.putInt("req_type", 1);
		//返回内容
		params.putString("title","蚂蚁大象");
		params.putString("summary",shareContent);
		//内容地址
		params.putString("targetUrl",targetUrl);
		//网络图片地址
		params.putString("imageUrl","");
		//分享的应用名
		params.putString("appName", "蚂蚁大象");
		//分享额外选项
		params.putInt("cflag", 2);

		// When createInstance returns null, the share is skipped and only a log line is written.
		if (mTencent == null) {
			Log.i("MyInvitationFragment", "mTencent >>> null");
		}else {
			mTencent.shareToQQ(this,params,new IUiListener() {
				@Override
				public void onError(UiError error) {
					Log.i("share", "error >>> " + error.errorMessage);
				}

				@Override
				public void onComplete(Object response) {
					Log.i("share", "onComplete");
				}

				@Override
				public void onCancel() {
					Log.i("share", "cancel ");
				}
			});
		}
	}

	/**
	 * 分享到QQ空间
	 * @param shareContent 返回的内容
	 * @param targetUrl 跳转地址
	 */
	private void shareToQQZone(String shareContent,String targetUrl){
		// The zone share takes its images as a list under "imageUrl", whereas the friend share
		// passes one string under the same key.
		final ArrayList<String> iconList = new ArrayList<String>();
		iconList.add("");
		//appId
		mTencent = Tencent.createInstance("",getApplicationContext());
		//分享消息内容类型
		final Bundle params = new Bundle();
		//分享类型
		params.putInt("req_type", 0);
		//返回标题
		params.putString("title","蚂蚁大象");
		//返回内容
		params.putString("summary",shareContent);
		//跳转地址
		params.putString("targetUrl",targetUrl);
		//网络图片array
		params.putStringArrayList("imageUrl", iconList);

		// The callbacks only log; no result is passed back to the caller.
		mTencent.shareToQzone(this,params,new IUiListener() {

			@Override
			public void onError(UiError error) {
				Log.i("share", "error >>> " + error.errorMessage);
			}

			@Override
			public void onComplete(Object response) {
				Log.i("share", "onComplete");
			}

			@Override
			public void onCancel() {
				Log.i("share", "cancel ");
			}
		});
	}

}
