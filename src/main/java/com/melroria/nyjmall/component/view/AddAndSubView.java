/*
 * A numeric stepper: a minus and a plus text view around an edit box, inflated from a layout, with
 * num holding the last accepted value kept within minNum and maxNum, where maxNum 0 means no upper
 * limit. Constructors set the value and bounds, then control resets the size fields, inflates the
 * views and attaches listeners, in that order. Button clicks and setNum only write the box; the
 * TextWatcher then parses, clamps, stores num and calls the OnNumChangeListener, so every
 * notification comes from the watcher.
 */
package com.melroria.nyjmall.component.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melroria.nyjmall.R;

/**
 * 加减选号器
 */
public class AddAndSubView extends LinearLayout{
	
	Context context;
    TextView addTv,subTv;
	EditText contentEt;
	/**
	 * Last accepted value; the buttons step from it, while getNum reads the box instead.
	 */
	int num = 0;
	int minNum = 0;
	/**
	 * 0 turns off the upper bound in both the click check and the text check.
	 */
	int maxNum = 0;
	
	/**
	 * Size settings in pixels; -1 means not set, and setTextWidthHeight only applies those above
	 * zero.
	 */
	int editTextLayoutWidth;
	int editTextLayoutHeight;
	int editTextMinHeight;
	int editTextMinimumWidth;
	int editTextMinimumHeight;

	int editTextHeight;

	OnNumChangeListener onNumChangeListener;
	
	/**
	 * minNum is still 0 here, so this view starts at 0 with no upper limit.
	 */
	public AddAndSubView(Context context) {
		super(context);
		this.context = context;
		this.num = minNum;
		
		control();
	}
	
	/**
	 * The argument order is maximum before minimum; initNum is shown as given, not checked against
	 * either bound.
	 */
	public AddAndSubView(Context context, int initNum, int maxNum, int minNum) {
		super(context);
		this.context = context;
		this.num = initNum;
		this.minNum = minNum;
		this.maxNum = maxNum;
	
		control();
	}
	
	/**
	 * Nothing is read from attrs, so both bounds stay 0.
	 */
	public AddAndSubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.num = 0;
		
		control();
	}
	
	/**
	 * The views must exist before listeners attach; since the watcher comes last, the initial text
	 * set while inflating sends no notification.
	 */
	private void control() {
		initTextWidthHeight();
		initialise();
		
		setViewListener();
	}
	
	/**
	 * 初始化EditText数值管理器
	 */
	private void initTextWidthHeight() {
		editTextLayoutWidth = -1;
		editTextLayoutHeight = -1;
		editTextMinimumWidth = -1;
		editTextMinimumHeight = -1;
		editTextMinHeight = -1;
		editTextHeight = -1;
	}
	
	private void initialise(){
		// Inflated without a parent, then added below at full width and wrapped height.
		View view = LayoutInflater.from(context).inflate(R.layout.view_add_subtract, null);//返回指定控件（视图）的容器
		addTv = (TextView)view.findViewById(R.id.vas_add_tv);
		subTv = (TextView)view.findViewById(R.id.vas_subtract_tv);
		contentEt = (EditText)view.findViewById(R.id.vas_content_et);
		
		// The click listener tells the buttons apart by these tags, so they keep working when the
		// labels are cleared.
		addTv.setTag("+");
		subTv.setTag("-");
		
		contentEt.setText(String.valueOf(num));
		
		this.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * 设置EditText的width和height
	 */
	private void setTextWidthHeight() {
		//默认的最小宽度为80dp
		if (editTextMinimumWidth < 0) {
			// Default minimum width is 80dp in pixels, e.g. 160 at density 2.
			float f = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80.0f, context.getResources().getDisplayMetrics());
			editTextMinimumWidth = Math.round(f);
		}
		contentEt.setMinimumWidth(editTextMinimumWidth);
		
		if (editTextHeight > 0) {
			// A set minimum height raises a smaller explicit height, e.g. height 40 with minimum
			// 60 becomes 60.
			if (editTextMinHeight >= 0 && editTextMinHeight > editTextHeight) {
				editTextHeight = editTextMinHeight;
			}
			contentEt.setHeight(editTextHeight);
		}
		
		//最小高度限制，设置LinearLayout高度
		if (editTextLayoutHeight > 0) {
			if (editTextMinimumHeight > 0 && editTextMinimumHeight > editTextLayoutHeight) {
				editTextLayoutHeight = editTextMinimumHeight;
			}
			// The cast needs contentEt's parent in the inflated layout to be a LinearLayout.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)contentEt.getLayoutParams();
			lp.height = editTextLayoutHeight;
			contentEt.setLayoutParams(lp);
		}
		//最小宽度限制，设置LinearLayout宽度
		if (editTextLayoutWidth > 0) {
			// editTextMinimumWidth is always positive here after the default above, so a requested
			// 100 px at density 2 becomes 160.
			if (editTextMinimumWidth > 0 && editTextMinimumWidth > editTextLayoutWidth) {
				editTextLayoutWidth = editTextMinimumWidth;
			}
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)contentEt.getLayoutParams();
			lp.width = editTextLayoutWidth;
			contentEt.setLayoutParams(lp);
		}
	}
	
	public void setNum(int num) {
		// No bounds check here: the setText below runs the watcher, which clamps. With maxNum 10,
		// setNum(15) sets num to 15, the watcher sees 15 > 10, sets num to min(15, 10) = 10,
		// rewrites the box and notifies with 10.
		this.num = num;
		contentEt.setText(String.valueOf(num));
		
	}
	
	public int getNum() {
		// Reads the box, not num, and gives minNum for an empty box; a partial entry kept below
		// minNum, such as 3 under 5, comes back as 3.
		return !contentEt.getText().toString().equals("") ? Integer.parseInt(contentEt.getText().toString()):minNum;
	}
	
	/**
	 * The current value is not rechecked; the new bound applies from the next click or edit.
	 */
	public void setMinNum(int minNum){
		this.minNum = minNum;
	}
	
	public void setMaxNum(int maxNum){
		this.maxNum = maxNum;
	}
	
	/**
	 * Values of zero or less are ignored; the stored minimum is used again by the next call to one
	 * of the three size setters below.
	 */
	public void setEditTextMinimumWidth(int minimumWidth) {
		if (minimumWidth > 0) {
			this.editTextMinimumWidth = minimumWidth;
			contentEt.setMinimumWidth(minimumWidth);
		}
	}
	
	public void setEditTextMinimumHeight(int minimumHeight) {
		if (minimumHeight > 0) {
			this.editTextMinimumHeight = minimumHeight;
			contentEt.setMinimumHeight(minimumHeight);
		}
	}
	
	public void setEditTextMinHeight(int minHeight) {
		if (minHeight > 0) {
			this.editTextMinHeight = minHeight;
			contentEt.setMinHeight(minHeight);
		}
	}
	
	/**
	 * Each of these three stores its value and reapplies all size rules, so minimums set earlier
	 * take effect here.
	 */
	public void setEditTextHeight(int height) {
		this.editTextHeight = height;
		setTextWidthHeight();
	}
	
	public void setEditTextLayoutWidth(int editTextLayoutWidth) {
		this.editTextLayoutWidth = editTextLayoutWidth;
		setTextWidthHeight();
	}
	
	public void setEditTextLayoutHeight(int editTextLayoutHeight) {
		this.editTextLayoutHeight = editTextLayoutHeight;
		setTextWidthHeight();
	}
	
	/**
	 * With showWord false the labels are emptied, leaving only the backgrounds visible.
	 */
	public void setButtonBgDrawable(Drawable add_bg,Drawable sub_bg,boolean showWord){
		addTv.setBackgroundDrawable(add_bg);
		subTv.setBackgroundDrawable(sub_bg);
		if (!showWord) {
			addTv.setText("");
			subTv.setText("");
		}
	}
	
	public void setButtonBgResource(int add_bg,int sub_bg,boolean showWord){
		addTv.setBackgroundResource(add_bg);
		subTv.setBackgroundResource(sub_bg);
		if (!showWord) {
			addTv.setText("");
			subTv.setText("");
		}
	}
	
	public void setEditTextBgResource(int editTextbg){
		contentEt.setBackgroundResource(editTextbg);
	}
	
	public void setButtonBgColor(int add_color,int sub_color){
		addTv.setBackgroundColor(add_color);
		subTv.setBackgroundColor(sub_color);
	}
	
	public void setEditTextBgColor(int editTextBgColor) {
		contentEt.setBackgroundColor(editTextBgColor);
	}

	public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener){
		this.onNumChangeListener = onNumChangeListener;
	}
	
	public interface OnNumChangeListener{
		public void onNumChange(View view, int num);
	}
	
	private void setViewListener(){
		addTv.setOnClickListener(new OnButtonClickListener());
		subTv.setOnClickListener(new OnButtonClickListener());
		
		
		contentEt.addTextChangedListener(onTextChangeListener);
		
	}
	
	/**
	 * 按钮监听器
	 */
	class OnButtonClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			String numString = contentEt.getText().toString();
			// An empty box resets to minNum and does not step.
			if (numString == null || numString.equals("")) {
				num = minNum;
				contentEt.setText(String.valueOf(minNum));
				return;
			}
			if(v.getTag().equals("+")){
				// Steps num and undoes it if that passes maxNum: with maxNum 5 and num 5, num goes
				// to 6, back to 5, and the toast asks for a number under 6. Otherwise the new text
				// runs the watcher, which stores and reports it.
				num++;
				if(num > maxNum && maxNum != 0){
					num --;
					Toast.makeText(context, "请输入一个小于"+(maxNum + 1)+"的数字", Toast.LENGTH_SHORT).show();
				}else{
					contentEt.setText(String.valueOf(num));
				}
				
			}else if(v.getTag().equals("-")){
				num--;
				// Same rollback against minNum; there is no separate floor at zero, so a negative
				// minNum allows negative values.
				if(num < minNum){
					num ++;
					Toast.makeText(context, "请输入一个大于"+minNum+"的数字", Toast.LENGTH_SHORT).show();
				}else{
					contentEt.setText(String.valueOf(num));
				}
				
			}
		}
	}
	

	/**
	 * 监听文本框输入数字，当超过指定的上下界限就会显示提示用户
	 */
	TextWatcher onTextChangeListener = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Runs for each edit, typed or set by this class, including the rewrites below, which
			// re-enter this method.
			String numString = s.toString();
			
			if (numString == null || numString.equals("")) {
				// An empty box counts as minNum but is left empty.
				num = minNum;
				if(onNumChangeListener != null)
					onNumChangeListener.onNumChange(AddAndSubView.this, num);
				return;
			}
			
			int numInt;
			try {
				numInt = Integer.parseInt(numString);
			} catch (NumberFormatException e) {
				// More digits than an int holds: the box goes back to the last accepted num.
				contentEt.setText("" + num);
				return;
			}
			
			// Input above maxNum, or 0 below minNum, is replaced with the last accepted num, first
			// brought within the bounds. This setText runs this watcher again with that value. A
			// number from 1 up below minNum may be the first digits of an allowed one: it stays in
			// the box and counts as minNum, as an empty box does.
			if (numInt > maxNum && maxNum != 0) {
				// E.g. maxNum 10, num 8, typing 9 after the 8: 89 is over 10, so num stays 8 and
				// the box goes back to 8.
				num = Math.min(num, maxNum);
				contentEt.setText("" + num);
				Toast.makeText(context, "请输入一个小于" + (maxNum + 1) + "的数字", Toast.LENGTH_SHORT).show();
			}else if (numInt < minNum) {
				// With minNum 10, typing 1 keeps the box at 1 with num 10 and a toast; typing 2
				// next gives 12, which is accepted.
				if (numInt > 0) {
					num = minNum;
				} else {
					num = Math.max(num, minNum);
					contentEt.setText("" + num);
				}
				Toast.makeText(context, "请输入一个大于" + minNum + "的数字", Toast.LENGTH_SHORT).show();
			}else {
				num = numInt;
			}
			// Keeps the cursor after the last digit, also after the rewrites above.
			contentEt.setSelection(contentEt.getText().toString().length());
			
			// After a rewrite the nested call has already notified, so this reports the same value
			// a second time.
			if(onNumChangeListener != null)
				onNumChangeListener.onNumChange(AddAndSubView.this, num);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
}
