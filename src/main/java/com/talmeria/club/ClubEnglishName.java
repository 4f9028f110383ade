/*
 * Edits a club's English name and returns it to the calling screen as an activity result with code
 * 1 under the extra "englishName". It uses the same form layout and flow as the Chinese-name
 * screen. The value passed in "createEnglishName" pre-fills the field unless it equals the
 * placeholder prompt. Finish accepts the text only if it is non-empty and matches PATTERN. Cancel
 * and back return the original value.
 */
package com.talmeria.club;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;

import java.util.regex.Pattern;

public class ClubEnglishName extends MBaseActivity {
	private static final String RESULT_EXTRA = "englishName";
	private EditText EnglishNameContent;
	/**
	 * Starting value, kept so cancel and back can return it unchanged, placeholder prompt
	 * included.
	 */
	private String EnglishNameContentText;
	private TextView cancel;
	private TextView finish;
	private TextView title;
	private ImageView clear;
	/**
	 * The whole string must be one letter, then letters or underscores, then only trailing digits:
	 * "Run_Club2" matches, while "2Club", "Club2a" and "My Club" do not.
	 */
	private final static String PATTERN = "[a-zA-Z]{1}[a-zA-Z_]*\\d*";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_club_create_name_change);
		initView();
	}

	private void initView() {
		initCancel();
		initTitle();
		initFinish();
		initClear();
		initEnglishName();

		// Run 100 ms later so focusing and opening the keyboard happen after onCreate, once the
		// layout exists.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				autoInput();
			}
		}, 100);
	}

	private void initClear() {
		clear = (ImageView) findViewById(R.id.club_create_club_introduction_clear);

		clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EnglishNameContent.setText("");
			}
		});
	}

	private void initEnglishName() {
		EnglishNameContent = (EditText) findViewById(R.id.club_create_club_name);
		// The launching intent must carry this extra, since toString is called on it directly.
		EnglishNameContentText = getIntent()
				.getStringExtra("createEnglishName").toString();
		if (EnglishNameContentText.equals(getResources().getString(
				R.string.club_create_club_click_input))) {
			EnglishNameContent.setText("");
		} else {
			EnglishNameContent.setText(EnglishNameContentText);
		}
	}

	private void initFinish() {
		finish = (TextView) findViewById(R.id.club_create_introduction_change_head_commit);
		finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String str = EnglishNameContent.getText().toString();
				Log.e("finish-onclick", "EnglishNameContent--->" + str);

				// matches tests the entire string, not a substring, so any trailing character
				// after the digits makes it fail.
				boolean isOk = Pattern.matches(PATTERN, str);
				Log.e("finish-onclick2", "isOK--->" + isOk);
				// Empty text also fails the pattern, but this check comes first, so the user sees
				// the "name empty" message rather than the "invalid name" one.
				if (EnglishNameContent.getText().length() <= 0) {
					Toast.makeText(
							getApplicationContext(),
							getResources()
									.getString(
											R.string.club_create_input_english_name_null_error),
							Toast.LENGTH_SHORT).show();
				} else if (isOk == false) {
					Toast tst = Toast.makeText(
							getApplicationContext(),
							getResources()
									.getString(
											R.string.club_create_input_english_name_error),
							Toast.LENGTH_SHORT);
					// Centred, unlike the empty-name toast, which keeps the default position.
					tst.setGravity(Gravity.CENTER, 0, 0);
					tst.show();

				} else if (EnglishNameContent.getText().toString().length() > 0) {
					toCreateClub();
				}
			}
		});

	}

	private void autoInput() {
		EnglishNameContent.setFocusable(true);
		EnglishNameContent.setFocusableInTouchMode(true);
		EnglishNameContent.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) EnglishNameContent
				.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(EnglishNameContent, 0);
	}

	private void toCreateClub() {
		// The launching intent is reused, so "createEnglishName" and its other extras return with
		// the new name.
		Intent intent = getIntent();
		intent.putExtra(RESULT_EXTRA,EnglishNameContent.getText().toString());
		setResult(1,intent);
		finish();
	}

	private void initTitle() {
		title = (TextView) findViewById(R.id.club_create_introduction_change_head_title);
		title.setText(getResources().getString(
				R.string.club_create_club_alter_english_name));

	}

	private void initCancel() {
		cancel = (TextView) findViewById(R.id.club_create_introduction_change_head_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A fresh intent holding only the value received at start, so the caller keeps the
				// old name.
				Intent intent = new Intent();
	            intent.putExtra(RESULT_EXTRA,EnglishNameContentText);
	            setResult(1,intent);
	            finish();
			}
		});
	}

	// 设置返回键功能
	public void onBackPressed() {
	    Intent intent = new Intent();
        intent.putExtra(RESULT_EXTRA,EnglishNameContentText);
        setResult(1,intent);
        finish();
	}
}
