/*
 * Edits a club's Chinese name on a one-field form and returns the text to the calling screen as an
 * activity result with code 2 under the extra "chineseName". The launching intent supplies the
 * current value in "createChineseName". If that value is the "click to input" placeholder string,
 * the field starts empty. The finish button returns the edited text only when it is non-empty;
 * cancel and the back key return the value the screen was opened with. The soft keyboard is raised
 * shortly after creation by a delayed focus request.
 */
package com.talmeria.club;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;

public class ClubChineseName extends MBaseActivity {
	private static final String RESULT_EXTRA = "chineseName";
	private EditText ChineseNameContent;
	/**
	 * Value received at start, kept unchanged so cancel and back can hand it back as is, even when
	 * it is the placeholder prompt.
	 */
	private String ChineseNameContentText;
	private TextView cancel;
	private TextView finish;
	private TextView title;
	private ImageView clear;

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
		initChineseName();

		// Deferred by 100 ms so focus and the keyboard request run after onCreate has returned and
		// the layout exists, not during setup.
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
				ChineseNameContent.setText("");
			}
		});

	}

	private void initChineseName() {
		ChineseNameContent = (EditText) findViewById(R.id.club_create_club_name);
		// The launching intent must carry this extra, because toString is called on the returned
		// value directly.
		ChineseNameContentText = getIntent()
				.getStringExtra("createChineseName").toString();
		// The layout is shared with the English-name screen, so the English introduction line is
		// hidden here.
		findViewById(R.id.club_create_club_english_name_introduction)
				.setVisibility(View.GONE);
		// Showing the placeholder prompt as real text would let it be submitted as the name, so
		// the field starts blank instead.
		if (ChineseNameContentText.equals(getResources().getString(
				R.string.club_create_club_click_input))) {
			ChineseNameContent.setText("");
		} else {
			ChineseNameContent.setText(ChineseNameContentText);
		}
	}

	private void initFinish() {
		finish = (TextView) findViewById(R.id.club_create_introduction_change_head_commit);
		finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String str = ChineseNameContent.getText().toString();
				Log.e("finish-onclick", "ChineseNameContent--->" + str);

				// An empty field only shows a toast and the screen stays open; any text of one or
				// more characters, spaces included, is accepted.
				if (ChineseNameContent.getText().length() <= 0) {
					Toast.makeText(
							getApplicationContext(),
							getResources()
									.getString(
											R.string.club_create_input_chinese_name_null_error),
							Toast.LENGTH_SHORT).show();
				} else if (ChineseNameContent.getText().toString().length() > 0) {
					toCreateClub();
				}
			}
		});

	}

	private void autoInput() {
		// Focusability is forced on before requestFocus, which fails on a view that cannot take
		// focus.
		ChineseNameContent.setFocusable(true);
		ChineseNameContent.setFocusableInTouchMode(true);
		ChineseNameContent.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) ChineseNameContent
				.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		inputManager
				.showSoftInput(ChineseNameContent, 0);
	}

	private void toCreateClub() {

	    Intent intent = getIntent();
        // Reuses the launching intent, so its original extras, including "createChineseName",
        // travel back together with the new name.
        intent.putExtra(RESULT_EXTRA,ChineseNameContent.getText().toString());
        setResult(2,intent);
        finish();
    }

	private void initTitle() {
		title = (TextView) findViewById(R.id.club_create_introduction_change_head_title);
		title.setText(getResources().getString(
				R.string.club_create_club_alter_chinese_name));

	}

	private void initCancel() {
		cancel = (TextView) findViewById(R.id.club_create_introduction_change_head_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			    // A fresh intent carrying only the original value, so the caller sees the name it
			    // passed in unchanged.
			    Intent intent = new Intent();
			    intent.putExtra(RESULT_EXTRA,ChineseNameContentText);
			    setResult(2,intent);
			    finish();
			}
		});
	}

	public void onBackPressed() {
		  Intent intent = new Intent();
          intent.putExtra(RESULT_EXTRA,ChineseNameContentText);
          setResult(2,intent);
          finish();
	}

}
