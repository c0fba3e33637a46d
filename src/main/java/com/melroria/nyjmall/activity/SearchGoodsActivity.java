/*
 * Shows a search box above a list of past search keywords, which are kept in shared preferences as
 * one comma-terminated string, and opens GoodsListActivity with the chosen keyword. initData
 * splits the stored string into prebuilt row views held in viewList, and contentAdapter serves
 * those rows by position. onResume clears and rebuilds that list, so history saved by a search
 * shows when the user comes back. A search with a non-blank keyword first puts it at the front of
 * the stored history, which holds at most ten entries, then hides the keyboard and starts the list
 * screen. The clear link empties both the stored string and viewList.
 */
package com.melroria.nyjmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melroria.nyjmall.R;
import com.melroria.nyjmall.base.BaseActivity;
import com.melroria.nyjmall.util.SharedPreferencesUtils;
import com.melroria.nyjmall.util.StringUtils;
import com.melroria.nyjmall.util.ToastUtils;
import com.melroria.nyjmall.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class SearchGoodsActivity extends BaseActivity {
	private static final String TAG = SearchGoodsActivity.class.getSimpleName();

	private ImageView backIv;
	private EditText searchInputEt;
	private TextView searchButtonTv;
	private ListView contentLv;
	private TextView historyClearTv;

	/**
	 * Prebuilt history rows in stored order, newest first; each row's tag is its keyword string,
	 * which the item click handler reads back.
	 */
	private List<View> viewList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_goods);
		findViews();
		initData();
		initListener();
	}

	@Override
	protected void findViews() {
		backIv = (ImageView) findViewById(R.id.common_back_iv);
		searchInputEt = (EditText) findViewById(R.id.search_goods_title_input_et);
		searchButtonTv = (TextView) findViewById(R.id.search_goods_title_button_tv );
		contentLv = (ListView) findViewById(R.id.search_goods_content_lv);
		historyClearTv = (TextView) findViewById(R.id.search_goods_history_clear);
	}

	@Override
	protected void initData() {
		super.initData();
		contentLv.setAdapter(contentAdapter);

		// Entries end with a comma, so Java's split drops the trailing empty piece: "a,b," gives
		// ["a", "b"]; an empty history gives [""], which is no entry.
		String[] keywordArray = SharedPreferencesUtils.getSearchGoodsKeywordHistory().split("[,]");
		if (keywordArray != null && keywordArray.length != 0 && !keywordArray[0].isEmpty()) {
			for (String keyword : keywordArray) {
				View view = LayoutInflater.from(this).inflate(R.layout.item_search_goods_history_lv, null);
				TextView textView = (TextView) view.findViewById(R.id.search_goods_item_tv);
				textView.setText(keyword);
				view.setTag(keyword);
				viewList.add(view);
			}
			contentAdapter.notifyDataSetChanged();
		}
	}

	private void initListener() {
		backIv.setOnClickListener(onClickListener);
		searchButtonTv.setOnClickListener(onClickListener);
		historyClearTv.setOnClickListener(onClickListener);

		contentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Utility.inputSoftHide(SearchGoodsActivity.this);
				// The tag set in initData carries the keyword, since the adapter's getItem returns
				// null and cannot supply it.
				String keyword = (String) view.getTag();
				Intent intent = new Intent(SearchGoodsActivity.this, GoodsListActivity.class);
				intent.putExtra(GoodsListActivity.EXTRA_KEYWORD, keyword);
				startActivity(intent);
			}
		});
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.common_back_iv:
					SearchGoodsActivity.this.finish();
					Utility.inputSoftHide(SearchGoodsActivity.this);
					break;
				case R.id.search_goods_title_button_tv:
					String inputStr = searchInputEt.getText().toString();
					if (checkCommit(inputStr)) {

						// 增加搜索历史
						String longHistory = SharedPreferencesUtils.getSearchGoodsKeywordHistory();
						// Prepending a comma lets the first entry match too: history "shoes,bag,"
						// and input "bag" test ",shoes,bag," for ",bag,", which is found, so the
						// stored history is left unchanged and only the navigation below runs.
						if (!("," + longHistory).contains("," + inputStr + ",")) {
							int j = 0;
							int i = 0;
							// Counts commas up to the ninth; the loop breaks right after counting
							// it, so i is left at that comma's index.
							for (i = 0; i < longHistory.length(); i++) {
								if (",".equals(Character.valueOf(longHistory.charAt(i)).toString())) {
									j ++;
								}
								if (j == 9) {
									break;
								}
							}
							// Keeps only the first nine entries: ten stored entries "k1,...,k10,"
							// become "k1,...,k9,", and prepending the new keyword yields ten
							// again. With exactly nine entries the ninth comma is the last
							// character, so nothing is cut; with fewer, j stays below 9.
							if (j == 9) {
								longHistory = longHistory.substring(0, i + 1);
							}
							StringBuilder stringBuilder = new StringBuilder(longHistory);
							// The new keyword goes first and ends with a comma like every other
							// entry, keeping the split in initData valid.
							stringBuilder.insert(0, inputStr + ",");
							SharedPreferencesUtils.setSearchGoodsKeywordHistory(stringBuilder.toString());
						}

						// 收起软键盘，  进入商品列表
						Utility.inputSoftHide(SearchGoodsActivity.this);
						Intent intent = new Intent(SearchGoodsActivity.this, GoodsListActivity.class);
						intent.putExtra(GoodsListActivity.EXTRA_KEYWORD, inputStr);
						startActivity(intent);
					}
					break;
				case R.id.search_goods_history_clear:
					// An empty history, which initData later reads as [""] and shows as no rows.
					SharedPreferencesUtils.setSearchGoodsKeywordHistory("");
					viewList.clear();
					contentAdapter.notifyDataSetChanged();
					break;
			}
		}
	};

	private BaseAdapter contentAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are looked up through the clicked view's tag, not through getItem or getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each position has its own prebuilt row, so a recycled row of another position is not
			// reused.
			return viewList.get(position);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// A search may have changed the stored history since the rows were built.
		viewList.clear();
		initData();
	}

	/**
	 * 判断搜索关键字是否合法
	 */
	private boolean checkCommit(String inputStr) {
		// Returns false and shows a toast when the input is blank by StringUtils.isBlank,
		// otherwise true.
		boolean isCanCommit = true;
		if (StringUtils.isBlank(inputStr)) {
			ToastUtils.show(SearchGoodsActivity.this, getResources().getString(R.string.search_goods_title_input_toast));
			isCanCommit = false;
		}
		return isCanCommit;
	}
}
