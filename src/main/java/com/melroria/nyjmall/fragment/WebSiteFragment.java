/*
 * Shows one web page in a WebView, with a loading indicator and a network-error panel; the page
 * address is read from the hosting activity's intent extra under URL. onCreateView runs findViews,
 * init, setListener and replaceCurrentView in that order. The views must be cached before init
 * loads the page, and replaceCurrentView then shows the error panel when there is no network. The
 * panel's refresh button repeats init and setListener once the network is back. Downloads started
 * by the page are handed to another app through an ACTION_VIEW intent, and onDestroy tears the
 * WebView down.
 */
package com.melroria.nyjmall.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.gt.cl.util.CLDeviceUtil;
import com.melroria.nyjmall.R;
import com.melroria.nyjmall.base.BaseFragment;
import com.melroria.nyjmall.util.ToastUtils;

/**
 * 在 WebView 中显示传入的网页
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebSiteFragment extends BaseFragment {

    private static final String TAG = WebSiteFragment.class.getSimpleName();
    /**
     * Intent extra key that the hosting activity's intent must carry with the page address.
     */
    public static final String URL = "url";

    /**
     * Error panel, hidden again by refreshCurrentPage once the network check passes.
     */
    private View mVException;
    private Button mBtReflush;

    private String mUrl;
    private View mLlProgress;
    private LinearLayout mContainer;
    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        globalView = inflater.inflate(R.layout.fragment_website, container, false);

        mUrl = getActivity().getIntent().getStringExtra(URL);
        if (!mUrl.contains("://")) {
            mUrl = "http://" + mUrl;
        }
        findViews();
        init();
        setListener();
        replaceCurrentView();
        return globalView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!CLDeviceUtil.isConnectNetWork(getActivity())) {
        }
    }

    /**
     * Caches the views in fields. init, setListener and the page callbacks all read these fields,
     * so this must run first.
     */
    public void findViews() {
        // 网络异常时会显示
        mVException = findViewById(R.id.lay_page_exception);
        mBtReflush = (Button) findViewById(R.id.bt_reflush);
        mLlProgress = findViewById(R.id.page_website_mLlProgress);
        mContainer = (LinearLayout) findViewById(R.id.layout_container);
        mWebView = (WebView) findViewById(R.id.page_website_mWbB);
    }

    /**
     * Attaches the clients and requests mUrl only when the device reports a connection. Offline,
     * the WebView stays empty and replaceCurrentView shows the error panel instead.
     * refreshCurrentPage calls this again, and each call installs new client objects and reloads
     * mUrl.
     */
    public void init() {
        // 在手机没有可用网络时，不需要加载web页面
        if (CLDeviceUtil.isConnectNetWork(getActivity())) {
            mWebView.setWebChromeClient(new WebChromeClient());
            // Setting any WebViewClient keeps followed links loading inside this WebView rather
            // than opening another app. This one also drives the progress view.
            mWebView.setWebViewClient(new mWebViewClient());
            mWebView.loadUrl(mUrl);
            mWebView.getSettings()
                    .setJavaScriptEnabled(true);
            mWebView.getSettings()
                    .setDomStorageEnabled(true);
        }
    }

    /**
     * Called from onCreateView and again from refreshCurrentPage. Each call replaces the previous
     * click and download listeners with equivalent ones.
     */
    private void setListener() {
        mBtReflush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCurrentPage();
            }
        });
        mWebView.setDownloadListener(mWebViewDownloadListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Halts any page load still in progress when the fragment stops being visible.
        mWebView.stopLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties layout_container first, then clears the WebView's children and its cache (true
        // also deletes the disk cache) before destroy. After destroy, mWebView must not be
        // touched.
        mContainer.removeAllViews();
        mWebView.removeAllViews();
        mWebView.clearCache(true);
        mWebView.clearView();
        mWebView.destroy();
    }

    /**
     * 处理页面加载情况
     */
    class mWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Fires for every page start, including links followed inside the WebView, so the
            // indicator reappears on each navigation until onPageFinished hides it.
            mLlProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mLlProgress.setVisibility(View.GONE);
        }
    }

    /**
     * 替换当前视图效果
     */
    private boolean replaceCurrentView() {
        boolean result = false;
        // Returns true only when the network check passes. Offline, it toasts and shows the error
        // panel and returns false. onCreateView does not use the result.
        if (!CLDeviceUtil.isConnectNetWork(getActivity())) {
            ToastUtils.showDefault(getActivity(), "亲，网络断了哦，请检查网络设置", R.drawable.ic_website_toast);
            mVException.setVisibility(View.VISIBLE);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 刷新当前Web页面
     */
    private void refreshCurrentPage() {
        // Still offline: only the toast repeats and the panel stays visible. Online: hides the
        // panel and its lay_title child, then reruns init, which now passes its own check and
        // loads mUrl.
        if (!CLDeviceUtil.isConnectNetWork(getActivity())) {
            ToastUtils.showDefault(getActivity(), "亲，网络断了哦，请检查网络设置", R.drawable.ic_website_toast);
        } else {
            mVException.setVisibility(View.GONE);
            mVException.findViewById(R.id.lay_title)
                    .setVisibility(View.GONE);
            init();
            setListener();
        }
    }

    /**
     * webview 下载监听事件
     */
    private DownloadListener mWebViewDownloadListener = new DownloadListener() {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // Only the URL is used; the user agent, disposition, mime type and length are ignored.
            // The app that answers ACTION_VIEW for this URL decides how the file is fetched.
            Uri uri = Uri.parse(url);
            // 使用intent启动系统浏览器
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // If no app handles the URI, the download is dropped and the page stays open.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    };
}
