/*
 * Shows the trolley layout; no views, data or listeners are wired here.
 */
package com.melroria.nyjmall.activity;

import android.os.Bundle;

import com.melroria.nyjmall.R;
import com.melroria.nyjmall.base.BaseActivity;

public class TrolleyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trolley);
	}
}
