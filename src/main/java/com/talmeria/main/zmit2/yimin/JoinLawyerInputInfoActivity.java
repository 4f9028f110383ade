/*
 * Edits one field of a lawyer's sign-up profile and returns the text to the caller through the
 * activity result. The "flag" extra picks the field: flags 1 to 5 use a single-line layout with
 * et_content, and flags 6 and 7 use a layout with etContent and a 500-character counter. onCreate
 * inflates the layout, initViews wires the views and watchers, and getCodeFromLastPage sets the
 * title and prefills the "input" extra. Both watchers keep the shared content field current, and
 * onClick returns it under "context".
 */
package com.talmeria.main.zmit2.yimin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.mainChina.R;
import com.talmeria.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 直接入驻编辑信息的页面
 */
public class JoinLawyerInputInfoActivity extends Activity implements
		View.OnClickListener {
	private LinearLayout back_linear;
	private TextView title;
	private EditText et_content, etContent;
	private TextView free_advice;// 好了
	/**
	 * Read from the intent and defaults to -1, which matches no case, so no title, prefill or
	 * result code is set.
	 */
	private int flag = -1;
	private TextView tv_wordsCount;
	private int wordsCount = 500;
	/**
	 * Latest text of whichever editor is active; it stays "" if the user confirms without the
	 * field ever changing.
	 */
	private String content = "";

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flag = getIntent().getIntExtra("flag", -1);
		String input = getIntent().getStringExtra("input");
		// Only one of et_content and etContent is bound for a given flag; the other stays null.
		if (flag > 5) {
			setContentView(R.layout.activity_join_lawye_introduce);
			initViews(flag);
		} else {
			setContentView(R.layout.activity_join_lawyer);
			initViews(flag);
		}
		// This must run after initViews so the chosen EditText exists. Its setText fires the text
		// watcher, so content already holds the prefilled value if the user confirms without
		// typing.
		getCodeFromLastPage(flag, input);
	}

	private void initViews(int flag) {
		back_linear = (LinearLayout) findViewById(R.id.back_linear);
		title = (TextView) findViewById(R.id.title);

		free_advice = (TextView) findViewById(R.id.free_advice);
		back_linear.setOnClickListener(this);
		free_advice.setOnClickListener(this);
		if (flag > 5) {
			tv_wordsCount = (TextView) findViewById(R.id.tv_wordsCount);
			etContent = (EditText) findViewById(R.id.etContent);
			etContent.addTextChangedListener(new MaxLengthWatcher(wordsCount,
					etContent));
		} else {
			et_content = (EditText) findViewById(R.id.et_content);
			// Short fields have no length limit, so this watcher only copies the final text into
			// content after each edit.
			et_content.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					content = s.toString();
				}
			});
		}
		showSoftKeyBoard();
	}

	/**
	 * The keyboard is toggled from a Timer thread 500 ms after the views are set up, not right
	 * away.
	 */
	private void showSoftKeyBoard() {
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}

	/**
	 * Each case sets the header and then either prefills the editor with the previous value,
	 * cursor at the end, or shows a field-specific hint when that value is empty.
	 */
	private void getCodeFromLastPage(int flag, String input) {
		switch (flag) {
		case 1:
			title.setText("律师姓名");
			if (!input.equals("")) {
				et_content.setText(input);
				et_content.setSelection(input.length());// 将光标移至文字末尾
			} else {
				et_content.setHint("请输入姓名");
			}
			break;
		case 2:
			title.setText("事务所名称");
			if (!input.equals("")) {
				et_content.setText(input);
				et_content.setSelection(input.length());// 将光标移至文字末尾
			} else {
				et_content.setHint("请输入公司名字");
			}
			break;
		case 3:
			title.setText("官方网站");
			if (!input.equals("")) {
				et_content.setText(input);
				et_content.setSelection(input.length());// 将光标移至文字末尾
			} else {
				et_content.setHint("请输入公司网站");
			}
			break;
		case 4:
			title.setText("办公地址");
			if (!input.equals("")) {
				et_content.setText(input);
				et_content.setSelection(input.length());// 将光标移至文字末尾
			} else {
				et_content.setHint("请输入办公地址");
			}
			break;
		case 5:
			title.setText("联系电话");
			if (!input.equals("")) {
				et_content.setText(input);
				et_content.setSelection(input.length());// 将光标移至文字末尾
			} else {
				et_content.setHint("请输入联系电话");
			}
			break;
		case 6:
			title.setText("律师简介");
			if (!input.equals("")) {
				etContent.setText(input);
				etContent.setSelection(input.length());// 将光标移至文字末尾
			} else {
				etContent.setHint("请输入律师简介");
			}
			break;
		case 7:
			title.setText("业务范围");
			if (!input.equals("")) {
				etContent.setText(input);
				etContent.setSelection(input.length());// 将光标移至文字末尾
			} else {
				etContent.setHint("请输入业务范围");
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_linear:
			finish();
			break;
		case R.id.free_advice:
			// The launching intent is reused as the result, so its own extras such as "flag" and
			// "input" travel back with "context".
			Intent intent = this.getIntent();
			intent.putExtra("context", content);
			// The result code equals the flag, so the caller can tell which field came back.
			switch (flag) {
			case 1:
				this.setResult(1, intent);
				break;
			case 2:
				this.setResult(2, intent);
				break;
			case 3:
				this.setResult(3, intent);
				break;
			case 4:
				this.setResult(4, intent);
				break;
			case 5:
				this.setResult(5, intent);
				break;
			case 6:
				this.setResult(6, intent);
				break;
			case 7:
				this.setResult(7, intent);
				break;
			}
			finish();
			break;
		default:
			break;
		}
	}

	public class MaxLengthWatcher implements TextWatcher {

		private int maxLen = 0;
		private EditText editText = null;

		public MaxLengthWatcher(int maxLen, EditText editText) {
			this.maxLen = maxLen;
			this.editText = editText;
		}

		public void afterTextChanged(Editable arg0) {
		}

		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			// 输入内容超过最大长度时提示，并截断到最大长度
			Editable editable = editText.getText();
			// Example: pasting into 498 characters to reach 520 shows "520/500", toasts, keeps the
			// first 500 characters, and clamps a cursor at 520 down to 500.
			int len = editable.length();
			tv_wordsCount.setText(len + "/" + maxLen);
			if (len > maxLen) {
				ToastUtil.showShortToast(JoinLawyerInputInfoActivity.this,
						"字数超出上限!");
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				// 截取新字符串
				String newStr = str.substring(0, maxLen);
				// setText calls this watcher again with 500 characters; that inner pass updates
				// the counter and content and skips truncation.
				editText.setText(newStr);
				editable = editText.getText();
				// 新字符串的长度
				int newLen = editable.length();
				// 旧光标位置超过字符串长度
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				// 设置新光标所在的位置
				Selection.setSelection(editable, selEndIndex);
				// wordsCount is the same 500 as maxLen here, so the counter reads "500/500" after
				// truncation.
				tv_wordsCount.setText(wordsCount + "/" + maxLen);
			}
			content = editText.getText().toString();
			Log.i("context", "--->context:" + content);
		}
	}
}
