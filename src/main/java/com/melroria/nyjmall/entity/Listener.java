/*
 * An Observer that, on each notification, reads Emitter's static current page and broadcasts an
 * intent whose isScanQC extra is true only on the scan page. The one Intent is reused for every
 * broadcast, so its extra keeps the last value set.
 */
package com.melroria.nyjmall.entity;

import android.content.Context;
import android.content.Intent;

import java.util.Observable;
import java.util.Observer;

public class Listener implements Observer{

    private Context mContext;
    private Intent mIntent;
    private final String ACTIONSTATUS = "com.app.intent.action.scanCodeReceiver";
    private final String SCANSTATUSKEY = "isScanQC";
    private final int PAGE_HOME = 1, PAGE_CATEGORY = 2, PAGE_SCAN = 3, PAGE_SHOPPINGCART = 4, PAGE_MYMALL = 5;

    public Listener(Context context) {
        this.mContext = context;
        this.mIntent = new Intent();
        mIntent.setAction(ACTIONSTATUS);
    }
    @Override
    public void update(Observable observable, Object data) {
        // A page outside 1 to 5 matches no branch, so the broadcast carries the previous extra, or
        // none on the first call.
        if(Emitter.mCurrentPage == PAGE_HOME){
            //在首页
            mIntent.putExtra(SCANSTATUSKEY, false);
        }else if(Emitter.mCurrentPage == PAGE_CATEGORY){
            //在分类页
            mIntent.putExtra(SCANSTATUSKEY, false);
        }else if(Emitter.mCurrentPage == PAGE_SCAN){
            //在扫码
            mIntent.putExtra(SCANSTATUSKEY, true);
        }else if(Emitter.mCurrentPage == PAGE_SHOPPINGCART){
            //在购物车页
            mIntent.putExtra(SCANSTATUSKEY, false);
        }else if(Emitter.mCurrentPage == PAGE_MYMALL){
            //在我的商城页
            mIntent.putExtra(SCANSTATUSKEY, false);
        }

        mContext.sendBroadcast(mIntent);
    }
}
