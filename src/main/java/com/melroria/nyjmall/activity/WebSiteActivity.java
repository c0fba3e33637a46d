/*
 * Shows a web page in a WebView, taking the URL and title from intent extras and swapping in an
 * offline panel when there is no network. onCreate normalises the URL, then runs findViews, init,
 * setListener and replaceCurrentView in that order. init loads the page only when connected, and
 * replaceCurrentView shows the exception panel with its own title bar when offline. The refresh
 * buttons rerun init and setListener once the network is back. Back presses walk the WebView
 * history before closing, and downloads are passed to another app.
 */
package com.melroria.nyjmall.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gt.cl.util.CLDeviceUtil;
import com.melroria.nyjmall.R;
import com.melroria.nyjmall.base.BaseActivity;
import com.melroria.nyjmall.component.view.TitleView;
import com.melroria.nyjmall.util.ToastUtils;

@SuppressLint("SetJavaScriptEnabled")
public class WebSiteActivity extends BaseActivity {
	private static final String TAG = WebSiteActivity.class.getSimpleName();

	public static final String URL = "url";
	public static final String TITLE = "title";
	/**
	 * Used both as the intent extra key and as the suffix the URL must end with for that extra's
	 * value to be appended.
	 */
	public static final String FROM_USER = "fromuser=";

	private String mUrl; // 链接地址
	private LinearLayout mContainer; // 整个页面的容器
	private WebView mWebView; // 页面容器
	private View mLlProgress; // 加载页面的动画
	private View mVException; // 错误容器

	private Button mBtReflush;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_website);

		String url = getIntent().getStringExtra(URL);
		String fromUser = getIntent().getStringExtra(FROM_USER);
		mUrl = url;
		if (!mUrl.contains("://")) {
			mUrl = "http://" + mUrl;
		}
		if (null != fromUser) {
			// Tests the original extra rather than mUrl: a URL ending in "?fromuser=" with the
			// extra "42" becomes "...?fromuser=42"; any other URL ignores the extra.
			if (url.endsWith(FROM_USER)) {
				mUrl = mUrl + fromUser;
			}
		}

		findViews();
		init();
		setListener();
		replaceCurrentView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!CLDeviceUtil.isConnectNetWork(this)) {
		}
	}

	@Override
	public void findViews() {
		super.findViews();
		mIvCustom.setVisibility(View.GONE);
		mVException = findViewById(R.id.lay_page_exception);
		mBtReflush = (Button) findViewById(R.id.bt_reflush);
		mLlProgress = findViewById(R.id.page_website_mLlProgress);
		mContainer = (LinearLayout) findViewById(R.id.layout_container);
		mWebView = (WebView) findViewById(R.id.page_website_mWbB);
	}

	public void init() {
		mTvTitle.setText(getIntent().getStringExtra(TITLE));
		// When offline, nothing is configured or loaded; replaceCurrentView then shows the
		// exception panel, and refreshCurrentPage calls this again later.
		if (CLDeviceUtil.isConnectNetWork(this)) {
			mWebView.setWebChromeClient(new WebChromeClient());
			// The inner client shows the progress view when a page starts and hides it when the
			// page finishes.
			mWebView.setWebViewClient(new mWebViewClient());
			mWebView.loadUrl(mUrl);
			// 开启javascript
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setDomStorageEnabled(true);

			mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
	}

	private void setListener() {
		mIvCustom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshCurrentPage();
			}
		});
		mBtReflush.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshCurrentPage();
			}
		});
		mWebView.setDownloadListener(mWebViewDownloadListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops any pending load once the screen is no longer visible.
		mWebView.stopLoading();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the container and the WebView's own children, then clears the cache (disk files
		// too, since the argument is true) before destroy(); the WebView must not be used after
		// that.
		mContainer.removeAllViews();
		mWebView.removeAllViews();
		mWebView.clearCache(true);
		mWebView.clearView();
		mWebView.destroy();
	}

	/**
	 * 页面回退 按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous page in the WebView's history and only finishes on the first
		// page. Returning true consumes the key so the default back handling does not also close
		// the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 处理网况 无网状态下 替换当前页面
	 */
	private boolean replaceCurrentView() {
		boolean isOnNetWork = true;
		// 网络连接错误处理
		if (!CLDeviceUtil.isConnectNetWork(this)) {
			ToastUtils.showDefault(this, "亲，网络断了哦，请检查网络设置", R.drawable.ic_website_toast);
			mVException.setVisibility(View.VISIBLE);
			TitleView titleView = ((TitleView) mVException.findViewById(R.id.lay_title));
			titleView.setVisibility(View.VISIBLE);
			ImageView ivBack = (ImageView) titleView.getChild(TitleView.VIEW_BACK);
			ivBack.setVisibility(View.VISIBLE);
			TextView tvTitle = (TextView) titleView.getChild(TitleView.VIEW_TITLE);
			tvTitle.setText("微官网");
			ImageView ivCustom = (ImageView) titleView.getChild(TitleView.VIEW_CUSTOM);
			ivCustom.setVisibility(View.GONE);

			ivBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ivCustom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refreshCurrentPage();
				}
			});
			isOnNetWork = false;
		}
		return isOnNetWork;
	}

	/**
	 * 刷新当前页面
	 */
	private void refreshCurrentPage() {
		if (!CLDeviceUtil.isConnectNetWork(this)) {
			ToastUtils.showDefault(this, "亲，网络断了哦，请检查网络设置", R.drawable.ic_website_toast);
		} else {
			// Hides the exception panel and its title bar, then init reloads mUrl and setListener
			// attaches the listeners again.
			mVException.setVisibility(View.GONE);
			mVException.findViewById(R.id.lay_title).setVisibility(View.GONE);
			init();
			setListener();
		}
	}

	/**
	 * Downloads are handed to another app through ACTION_VIEW. If no app handles the URI, the
	 * download is dropped and the page stays open.
	 */
	private DownloadListener mWebViewDownloadListener = new DownloadListener() {
		@Override
		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}
	};

	class mWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Runs for each page start, so the progress view appears on every navigation and is
			// hidden again when that page finishes.
			mLlProgress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mLlProgress.setVisibility(View.GONE);
		}
	}
}
