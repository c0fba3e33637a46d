/*
 * Shows the my-score layout; findViews wires the shared title bar, whose back button closes the
 * screen.
 */
package com.melroria.nyjmall.activity;

import android.os.Bundle;

import com.melroria.nyjmall.R;
import com.melroria.nyjmall.base.BaseActivity;

/** 我的 -- 我的积分 */
public class MyScoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Shows its layout only; nothing is loaded here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_score);
        findViews();
    }
}
