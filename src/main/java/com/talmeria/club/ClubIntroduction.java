/*
 * Edits a club introduction of up to 90 characters and returns it to the caller. The current text
 * comes in the "createIntroduction" extra, and the club_create_club_click_input string counts as
 * an empty introduction. A TextWatcher keeps a remaining or over-limit count on screen while the
 * user types. Done returns the edited text under "introduction"; Cancel and Back return the
 * original text under the same key. All three use result code 0. The keyboard is raised 100 ms
 * after the views are set up.
 */
package com.talmeria.club;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;

/**
 * Description:俱乐部简介
 */
public class ClubIntroduction extends MBaseActivity {
	private TextView cancel;
	private TextView title;
	private TextView finish;
	private ImageView clear;
	private EditText introductionContent;
	/**
	 * The text exactly as received, possibly the placeholder; Cancel and Back return it unchanged.
	 */
	private String introductionContentText;
	private TextView numTip;
	/**
	 * Set only by the TextWatcher, which is added after the initial setText, so it stays 0 until
	 * the first edit.
	 */
	private int numCount; // 文字个数
	private static final int CONTENT_MAX_LENGTH = 90; // 简介内容最大长度
	/**
	 * The one extra key for every result this screen returns.
	 */
	private static final String RESULT_EXTRA = "introduction";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_club_create_introduction_change);
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		initCancel();
		initTitle();
		initFinish();
		initClear();
		initIntroduction();
		// 延时自动调出键盘
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				autoInput();
			}
		}, 100);
	}

	/**
	 * 清除编辑框内容
	 */
	private void initClear() {
		clear = (ImageView) this
				.findViewById(R.id.club_create_club_introduction_clear);
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				introductionContent.setText("");
			}
		});
	}

	/**
	 * 初始化简介修改内容
	 */
	private void initIntroduction() {
		introductionContent = (EditText) this
				.findViewById(R.id.club_create_club_introduction);
		// The caller must supply createIntroduction; if the extra is missing, getStringExtra gives
		// null and the toString call throws.
		introductionContentText = getIntent().getStringExtra(
				"createIntroduction").toString();
		numTip = (TextView) this
				.findViewById(R.id.club_create_club_introduction_num_tip);
		// The placeholder counts as empty and shows the full 90. Otherwise 90 minus the length is
		// shown, so a 30-character text shows 60.
		if (introductionContentText.equals(getResources().getString(
				R.string.club_create_club_click_input))) {
			numTip.setText(getResources().getString(
					R.string.club_create_input_count)
					+ CONTENT_MAX_LENGTH + "个字");
		} else {
			numTip.setText(getResources().getString(
					R.string.club_create_input_count)
					+ (CONTENT_MAX_LENGTH - introductionContentText.length())
					+ "个字");
		}
		if (introductionContentText.equals(getResources().getString(
				R.string.club_create_club_click_input))) {
			introductionContent.setText("");
		} else {
			introductionContent.setText(introductionContentText);
		}
		introductionContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Past the limit, the tip switches to the over-limit text in red; for example, 95
				// characters shows 5 over.
				numCount = s.length();
				if (numCount <= CONTENT_MAX_LENGTH) {
					numTip.setText(getResources().getString(
							R.string.club_create_input_count)
							+ (CONTENT_MAX_LENGTH - numCount) + "个字");
					numTip.setTextColor(getResources().getColor(
							R.color.need_999));
				} else {
					numTip.setText(getResources().getString(
							R.string.club_create_input_count_over)
							+ (numCount - CONTENT_MAX_LENGTH) + "个字");
					numTip.setTextColor(getResources().getColor(R.color.red));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 点击"完成"
	 */
	private void initFinish() {
		finish = (TextView) this
				.findViewById(R.id.club_create_introduction_change_head_commit);
		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The over-limit check runs first, so an over-long text is rejected before the
				// empty check.
				if (numCount > CONTENT_MAX_LENGTH) {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.club_create_input_count_over_tip),
							Toast.LENGTH_SHORT).show();
				} else if (introductionContent.getText().toString().length() > 0) {
					toCreateClub();
				} else {
					Toast.makeText(getApplicationContext(), "简介内容不能为空",
							Toast.LENGTH_SHORT).show();

				}
			}
		});
	}

	/**
	 * 自动调出键盘
	 */
	private void autoInput() {
		introductionContent.setFocusable(true);
		introductionContent.setFocusableInTouchMode(true);
		introductionContent.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) introductionContent
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(introductionContent, 0);
	}

	/**
	 * 保存简介并返回创建俱乐部
	 */
	private void toCreateClub() {
		// Reuses the launching intent, so its incoming extras, including createIntroduction, go
		// back along with the new text.
		Intent intent = getIntent();
		intent.putExtra(RESULT_EXTRA, introductionContent.getText().toString());
		// Cancel and Back use the same code 0, so the caller can only tell them apart by the
		// extra's content.
		this.setResult(0, intent);
		this.finish();
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		title = (TextView) this
				.findViewById(R.id.club_create_introduction_change_head_title);
		title.setText(getResources().getString(
				R.string.club_create_club_alter_introduction));
	}

	/**
	 * 点击"取消"
	 */
	private void initCancel() {
		cancel = (TextView) this
				.findViewById(R.id.club_create_introduction_change_head_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra(RESULT_EXTRA, introductionContentText);
				ClubIntroduction.this.setResult(0, intent);
				ClubIntroduction.this.finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra(RESULT_EXTRA, introductionContentText);
		this.setResult(0, intent);
		this.finish();
	}
}
