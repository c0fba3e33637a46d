/*
 * Shows the activity_my_discount layout and nothing more; it loads no data and sets no listeners.
 */
package com.melroria.nyjmall.activity;

import android.os.Bundle;

import com.melroria.nyjmall.R;
import com.melroria.nyjmall.base.BaseActivity;

public class MyDiscountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_discount);
    }
}
