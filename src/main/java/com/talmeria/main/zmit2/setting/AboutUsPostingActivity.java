/*
 * Lets a logged-in user post a titled text as a new article on the board whose number arrives as a
 * string extra. A tap on post checks network, login, content and title in that order, then sends
 * the article on a worker thread. The thread leaves resultCode and resultDesc in fields and posts
 * an empty message, and the handler decides what to do on the UI thread. Result "1" closes the
 * screen with thanks, "100" sends the user to LoginActivity, and anything else shows the error
 * text. Cancel and the back key both go through cancelTip, which asks before throwing away typed
 * text.
 */
package com.talmeria.main.zmit2.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;

import org.json.JSONObject;

/**
 * 意见反馈: a new article (0701) on the feedback board given by the "boardId" extra ("1"), in the
 * posting layout without quote and pictures. "islogin" is true when it is opened right after the
 * login that the feedback asked for.
 */
public class AboutUsPostingActivity extends MBaseActivity implements View.OnClickListener {

	private LogicProxy lc = new LogicProxy();
	private TipsFactory tipsFactory = TipsFactory.getInstance();
	private EditText titleEt;
	private EditText contentEt;
	private Button postBtn;
	/**
	 * Parsed from the "boardId" string extra in onCreate; that extra has to hold a decimal
	 * integer, or Integer.valueOf throws.
	 */
	private int boardId;
	/**
	 * Set by the worker thread and read by the handler; kept as a string so it compares directly
	 * with "1" and "100".
	 */
	private String resultCode;
	private String resultDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_activity_posting);
		setNeedBackGesture(true);
		Bundle bundle = getIntent().getExtras();
		boardId = Integer.valueOf(bundle.getString("boardId"));
		if (bundle.getBoolean("islogin", false)) {
			// the login that feedback asked for is done
			StaticString.isFanKui = false;
		}

		((TextView) findViewById(R.id.tv_flag)).setText("意见反馈");
		titleEt = (EditText) findViewById(R.id.et_title);
		contentEt = (EditText) findViewById(R.id.et_content);
		titleEt.setHint("标题");
		contentEt.setHint("请写下您的意见和建议");
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		postBtn = (Button) findViewById(R.id.btn_post);
		postBtn.setOnClickListener(this);
		// feedback is text only
		findViewById(R.id.btn_yinyong).setVisibility(View.GONE);
		findViewById(R.id.photo).setVisibility(View.GONE);
		findViewById(R.id.ll_select_img).setVisibility(View.GONE);
		findViewById(R.id.lv_attachname_list).setVisibility(View.GONE);
		findViewById(R.id.gly_img).setVisibility(View.GONE);
		findViewById(R.id.tv_img_tip).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			cancelTip();
			break;
		case R.id.btn_post:
			final String title = titleEt.getText().toString().trim();
			final String content = contentEt.getText().toString().trim();
			if (!StaticString.isNetworkConnected(this)) {
				Toast.makeText(this, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
			} else if (!StaticString.isLogin) {
				toLogin();
			} else if (content.length() == 0) {
				Toast.makeText(this, "内容不能为空！", Toast.LENGTH_SHORT).show();
			} else if (title.length() == 0) {
				Toast.makeText(this, "标题不能为空！", Toast.LENGTH_SHORT).show();
			} else {
				postBtn.setClickable(false);
				tipsFactory.showLoadingDialog(this);
				new Thread(new Runnable() {
					public void run() {
						resultDesc = null;
						try {
							// Only result "1" counts as success; for any other code the server's
							// error text is kept for the handler.
							JSONObject result = lc.postArticlesBoardId(boardId, 0, title, "",
									content, "");
							resultCode = result.optString("result");
							if (!"1".equals(resultCode)) {
								resultDesc = BaseTools.getErrorString(result);
							}
						} catch (WSError e) {
							e.printStackTrace();
							// An empty code keeps the handler off both the success branch and the
							// login branch, so it shows the exception's tip.
							resultCode = "";
							resultDesc = e.getTip(AboutUsPostingActivity.this);
						}
						handler.sendEmptyMessage(0);
					}
				}).start();
			}
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			tipsFactory.dismissLoadingDialog();
			// Re-enabled before acting on the result, so a failed post can be retried.
			postBtn.setClickable(true);
			if ("1".equals(resultCode)) {
				Toast.makeText(AboutUsPostingActivity.this, "反馈成功，谢谢您的意见！",
						Toast.LENGTH_SHORT).show();
				finish();
			} else if ("100".equals(resultCode)) {
				toLogin();
			} else {
				Toast.makeText(AboutUsPostingActivity.this,
						resultDesc == null ? "发表失败" : resultDesc, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void toLogin() {
		Intent i = new Intent(this, LoginActivity.class);
		i.putExtra("postcontent", 12345);
		startActivity(i);
	}

	/** Leaving with text typed asks first. */
	private void cancelTip() {
		if (titleEt.getText().toString().trim().length() == 0
				&& contentEt.getText().toString().trim().length() == 0) {
			finish();
			return;
		}
		new AlertDialog.Builder(this).setTitle("提示").setMessage("确定放弃当前输入吗？")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event is taken; returning true stops the activity from closing
		// before cancelTip decides.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			cancelTip();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
