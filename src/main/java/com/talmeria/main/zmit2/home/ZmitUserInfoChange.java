package com.talmeria.main.zmit2.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;
import com.talmeria.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * Edits one's own profile: shows the avatar ("userIcon" extra), changes the nickname
 * ("nickName" extra) through 100003, which carries the nickname beside the password fields,
 * and opens the password change. Views are built in code (no profile-edit layout in R).
 */
public class ZmitUserInfoChange extends MBaseActivity implements View.OnClickListener {

	private LogicProxy lc = new LogicProxy();
	private LoadingData progressDialog;
	private EditText nickEt;
	private TextView saveTv;
	private TextView passwordTv;
	private ImageView backIv;
	private String oldNick;
	private String newNick;
	private String failDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		oldNick = getIntent().getStringExtra("nickName");
		if (oldNick == null || "null".equals(oldNick)) {
			oldNick = "";
		}
		String icon = getIntent().getStringExtra("userIcon");
		setContentView(buildView(icon));
		setNeedBackGesture(true);
		progressDialog = new LoadingData(this);
	}

	private View buildView(String icon) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout title = new LinearLayout(this);
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setBackgroundColor(getResources().getColor(R.color.main_color));
		backIv = new ImageView(this);
		backIv.setImageResource(R.drawable.back_btn_title);
		backIv.setPadding(dp(12), 0, dp(12), 0);
		backIv.setOnClickListener(this);
		title.addView(backIv, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		TextView titleTv = new TextView(this);
		titleTv.setText("编辑资料");
		titleTv.setTextColor(Color.WHITE);
		titleTv.setTextSize(18);
		title.addView(titleTv, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		saveTv = new TextView(this);
		saveTv.setText("保存");
		saveTv.setTextColor(Color.WHITE);
		saveTv.setTextSize(16);
		saveTv.setPadding(dp(12), 0, dp(12), 0);
		saveTv.setOnClickListener(this);
		title.addView(saveTv);
		root.addView(title, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

		ImageView iconIv = new ImageView(this);
		iconIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(dp(80), dp(80));
		iconLp.gravity = Gravity.CENTER_HORIZONTAL;
		iconLp.setMargins(0, dp(20), 0, dp(12));
		root.addView(iconIv, iconLp);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.zmit_head)
				.showImageForEmptyUri(R.drawable.zmit_head)
				.showImageOnFail(R.drawable.zmit_head).cacheInMemory(true)
				.cacheOnDisc(true).build();
		ImageLoader.getInstance().displayImage(
				icon == null || icon.length() == 0 ? StaticString.head_image_url : icon,
				iconIv, options);

		TextView nickLabel = new TextView(this);
		nickLabel.setText("昵称");
		nickLabel.setPadding(dp(16), dp(8), dp(16), 0);
		root.addView(nickLabel);
		nickEt = new EditText(this);
		nickEt.setSingleLine(true);
		nickEt.setText(oldNick);
		nickEt.setSelection(oldNick.length());
		LinearLayout.LayoutParams nickLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		nickLp.setMargins(dp(12), 0, dp(12), 0);
		root.addView(nickEt, nickLp);

		passwordTv = new TextView(this);
		passwordTv.setText("修改密码");
		passwordTv.setTextSize(16);
		passwordTv.setPadding(dp(16), dp(16), dp(16), dp(16));
		passwordTv.setOnClickListener(this);
		root.addView(passwordTv);
		return root;
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onClick(View v) {
		if (v == backIv) {
			finish();
		} else if (v == passwordTv) {
			startActivity(new Intent(this, ZmitUserPasswordChange.class));
		} else if (v == saveTv) {
			newNick = nickEt.getText().toString().trim();
			if (newNick.length() == 0) {
				ToastUtil.showShortToast(this, "昵称不能为空");
			} else if (newNick.equals(oldNick)) {
				finish();
			} else {
				saveTv.setClickable(false);
				progressDialog.show();
				new Thread(new Runnable() {
					public void run() {
						sendNick(newNick);
					}
				}).start();
			}
		}
	}

	private void sendNick(String nick) {
		try {
			// no password fields: only the nickname changes
			JSONObject result = lc.requestChangePassword(null, null, nick);
			String code = result.optString("result");
			if ("1".equals(code)) {
				mHandler.sendEmptyMessage(0);
			} else if ("100".equals(code)) {
				failDesc = result.optString("exception_desc");
				mHandler.sendEmptyMessage(7);
			} else {
				failDesc = BaseTools.getErrorString(result);
				mHandler.sendEmptyMessage(1);
			}
		} catch (WSError e) {
			e.printStackTrace();
			failDesc = e.getTip(this);
			mHandler.sendEmptyMessage(1);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			StaticString.closeLoading(progressDialog);
			saveTv.setClickable(true);
			switch (msg.what) {
			case 0:
				StaticString.nickname = newNick;
				oldNick = newNick;
				ToastUtil.showShortToast(ZmitUserInfoChange.this, "昵称修改成功");
				finish();
				break;
			case 7:
				ToastUtil.showShortToast(ZmitUserInfoChange.this, failDesc);
				Intent i = new Intent(ZmitUserInfoChange.this, LoginActivity.class);
				i.putExtra("postcontent", 12345);
				startActivity(i);
				break;
			default:
				ToastUtil.showShortToast(ZmitUserInfoChange.this, failDesc);
				break;
			}
		}
	};
}
