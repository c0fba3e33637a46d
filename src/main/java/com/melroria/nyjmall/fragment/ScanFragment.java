/*
 * Runs the scan screen: it listens for scan results broadcast with a fixed action and turns each
 * result into a screen to open. The receiver is registered in onCreateView and unregistered in
 * onDestroy. Both register and unregister check the field, so neither runs twice. onReceive hands
 * the text to parseData, which sorts it into either a URL, checked with isLegalUrl and opened in
 * WebSiteActivity, or ampersand-separated key=value pairs naming a product, opened in
 * GoodsActivity. The history button opens the record list.
 */
package com.melroria.nyjmall.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melroria.nyjmall.R;
import com.melroria.nyjmall.activity.GoodsActivity;
import com.melroria.nyjmall.activity.WebSiteActivity;
import com.melroria.nyjmall.base.BaseFragment;
import com.melroria.nyjmall.util.SharedPreferencesUtils;
import com.melroria.nyjmall.util.ToastUtils;
import com.zxing.activity.HistoricalRecordActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScanFragment extends BaseFragment {

    public static final String TAG = ScanFragment.class.getSimpleName();

    private static final String ACTION = "com.app.intent.action.scanCodeReceiver";
    /** 只接收持有该签名权限的发送方（本应用及其扫码模块）的广播 */
    private static final String PERMISSION = "com.melroria.nyjmall.permission.SCAN_RESULT";
    /**
     * Non-null exactly while registered; both registerReceiver and unregisterReceiver key off it.
     */
    private CustomBroadcastReceiver customBroadcastReceiver;

    public final static int TASK_IN = 1;
    public final static int TASK_OUT = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        globalView = inflater.inflate(R.layout.fragment_scan, container, false);
        findViewById(R.id.scan_history_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HistoricalRecordActivity.class));
            }
        });

        /** 注册广播 */
        registerReceiver();
        return globalView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, ">>>wls onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, ">>>wls onPause()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; the field is cleared, so a second call does
        // nothing.
        unregisterReceiver();
        Log.i(TAG, ">>>wls onDestroy()");
    }

    public void registerReceiver() {
        if (customBroadcastReceiver == null) {
            customBroadcastReceiver = new CustomBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION);
            // Registered on the hosting activity with a broadcast permission; the null scheduler
            // makes onReceive run on the main thread.
            getActivity().registerReceiver(customBroadcastReceiver, filter, PERMISSION, null);
        }
    }

    public void unregisterReceiver() {
        if (customBroadcastReceiver != null) {
            getActivity().unregisterReceiver(customBroadcastReceiver);
            customBroadcastReceiver = null;
        }
    }

    class CustomBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A result of type 2 is treated as a URL and type 1 opens a product; any other or
            // missing type does nothing.
            if (intent.getAction().equals(ACTION)) {
                //接收键值为"resultString"的扫码结果
                String resultString = intent.getStringExtra("resultString");
                // parseData always returns an object, so this check always passes; null or empty
                // text leaves type null and so triggers nothing.
                ScanResultData scanResultData = parseData(resultString);
                if (scanResultData != null) {
                    if (ScanResultData.TYPE_2.equals(scanResultData.type)) {
                        // The whole scanned text, not a parsed field, is checked and passed on as
                        // the URL.
                        if (isLegalUrl(resultString)) {
                            Intent intent2 = new Intent(getActivity(), WebSiteActivity.class);
                            intent2.putExtra("url", resultString);
                            startActivity(intent2);
                        } else {
                            /** 非法的url，提示有误的地址 */
                            ToastUtils.show(getActivity(), "地址有误：" + resultString);
                        }
                    } else if (ScanResultData.TYPE_1.equals(scanResultData.type)) {
                        /** 进入商品详情页面 */
                        Intent intent1 = new Intent(getActivity(), GoodsActivity.class);
                        // The detail address is built from the stored session id and the parsed
                        // pid; if no pid was found, string concatenation inserts the text null.
                        intent1.putExtra("url", "https://www.store.example/Api/Ware/ProductDetail" +
                                "?sid="  + SharedPreferencesUtils.getSid() +
                                "&pid="  + scanResultData.goodsid);
                        intent1.putExtra("goodsId", scanResultData.goodsid);
                        intent1.putExtra("extraIsFromScanFlag", true);

                        startActivity(intent1);
                    }
                }
            }
        }

        /**
         * 解析扫描数据
         *
         * @param resultText
         */
        private ScanResultData parseData(String resultText) {
            // Fields stay null unless found; for example type=1&pid=42&shopuid=7 gives type 1,
            // goodsid 42 and shopuid 7, while text without type anywhere becomes type 2.
            ScanResultData scanResultData = new ScanResultData();
            if (resultText != null && !"".equals(resultText)) {
                // A substring test on the whole text, so any text containing type takes the
                // key-value path, even a URL.
                if (resultText.contains(ScanResultData.TYPE)) {
                    String[] data = resultText.split("&");
                    for (String item : data) {
                        // Keys are matched with contains in a fixed order, and the first hit wins
                        // for each item; a pair whose value holds another equals sign splits into
                        // more than two parts and is skipped.
                        if (item.contains(ScanResultData.GOODSID)) {
                            String[] temp = item.split("=");
                            if (temp != null && temp.length == 2) {
                                scanResultData.goodsid = temp[1];
                            }
                        } else if (item.contains(ScanResultData.NAME)) {
                            String[] temp = item.split("=");
                            if (temp != null && temp.length == 2) {
                                scanResultData.name = temp[1];
                            }
                        } else if (item.contains(ScanResultData.SHOPUID)) {
                            String[] temp = item.split("=");
                            if (temp != null && temp.length == 2) {
                                scanResultData.shopuid = temp[1];
                                // Saved to preferences during parsing, whatever type the result
                                // ends up with.
                                SharedPreferencesUtils.setShopuid(temp[1]);
                            }
                        } else if (item.contains(ScanResultData.SKUID)) {
                            String[] temp = item.split("=");
                            if (temp != null && temp.length == 2) {
                                scanResultData.skuid = temp[1];
                            }
                        } else if (item.contains(ScanResultData.TYPE)) {
                            String[] temp = item.split("=");
                            if (temp != null && temp.length == 2) {
                                scanResultData.type = temp[1];
                            }
                        }
                    }
                } else {
                    scanResultData.type = ScanResultData.TYPE_2;
                }
            }
            return scanResultData;
        }

        private boolean isLegalUrl(String urlStr) {
            // Must match the whole string: scheme http, https, ftp or file, then allowed URL
            // characters, with a last character that cannot be a dot, comma, semicolon, question
            // mark or colon, so text ending in a period fails.
            String regex = "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
            Pattern patt = Pattern.compile(regex);
            Matcher matcher = patt.matcher(urlStr);
            boolean isMatch = matcher.matches();
            if (isMatch == false) {
                Log.w(TAG, ">>>wls 您输入的URL地址不正确");
            }
            return isMatch;
        }

        /**
         * The constants are the key names parseData looks for and the two type values onReceive
         * acts on; the fields hold the parsed values.
         */
        class ScanResultData {
            static final String GOODSID = "pid";
            static final String NAME = "name";
            static final String SHOPUID = "shopuid";
            static final String SKUID = "skuid";
            static final String TYPE = "type";
            static final String TYPE_1 = "1";
            static final String TYPE_2 = "2";
            String goodsid;
            String name;
            String shopuid;
            String skuid;
            String type;
        }
    }
}
