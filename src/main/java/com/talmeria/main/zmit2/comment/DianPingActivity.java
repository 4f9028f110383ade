package com.talmeria.main.zmit2.comment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;
import com.talmeria.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Writes a review of the shop in the "merchantbean" extra (MerchantBean), or edits my review of
 * it when flag is "list" (from my reviews; the bean then carries comment_id, scores, cost and
 * text): overall / taste / environment / service scores 1-5, cost per person, text, and up to
 * three photos, which are uploaded to the shop after the review is accepted. Views are built in
 * code (no review layout in R).
 */
public class DianPingActivity extends MBaseActivity implements View.OnClickListener {

	private static final int MAX_IMG = 3;
	private static final int PHO = 1;
	private static final int PIC = 2;
	private static final int SENT = 0;
	private static final int FAILED = 1;
	private static final int LOGIN_OUT = 2;

	/** How many more photos may be added. */
	public int imgNum = MAX_IMG;

	private LogicProxy lc = new LogicProxy();
	private TipsFactory tips = TipsFactory.getInstance();
	private MerchantBean bean;
	private boolean isEdit;
	private RatingBar avgBar, tasteBar, envBar, sevBar;
	private EditText costEt, contentEt;
	private TextView submitTv, photoTip;
	private ImageView backIv;
	private Button photoBt;
	private LinearLayout photoRow;
	private List<String> photos = new ArrayList<String>();
	private Uri photoUri;
	private String failDesc;
	private int failedPhotos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bean = (MerchantBean) getIntent().getSerializableExtra("merchantbean");
		isEdit = "list".equals(getIntent().getStringExtra("flag"));
		setContentView(buildView());
		setNeedBackGesture(true);
		if (isEdit) {
			avgBar.setRating(score(bean.getAvg_score()));
			tasteBar.setRating(score(bean.getTaste_score()));
			envBar.setRating(score(bean.getEnv_score()));
			sevBar.setRating(score(bean.getSev_score()));
			if (bean.getAvg_pay() != null && !"null".equals(bean.getAvg_pay())) {
				costEt.setText(bean.getAvg_pay());
			}
			if (bean.getDescription() != null) {
				contentEt.setText(bean.getDescription());
				contentEt.setSelection(contentEt.getText().length());
			}
		}
	}

	private static int score(String s) {
		try {
			return Math.max(0, Math.min(5, Math.round(Float.parseFloat(s.trim()))));
		} catch (Exception e) {
			return 0;
		}
	}

	private View buildView() {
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
		titleTv.setText(isEdit ? "修改点评" : "写点评");
		titleTv.setTextColor(Color.WHITE);
		titleTv.setTextSize(18);
		title.addView(titleTv, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		submitTv = new TextView(this);
		submitTv.setText("提交");
		submitTv.setTextColor(Color.WHITE);
		submitTv.setTextSize(16);
		submitTv.setPadding(dp(12), 0, dp(12), 0);
		submitTv.setOnClickListener(this);
		title.addView(submitTv);
		root.addView(title, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

		ScrollView scroll = new ScrollView(this);
		LinearLayout body = new LinearLayout(this);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setPadding(dp(16), dp(8), dp(16), dp(16));
		scroll.addView(body);
		root.addView(scroll, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		TextView name = new TextView(this);
		name.setText(bean.getCnName());
		name.setTextSize(18);
		name.setTextColor(Color.BLACK);
		body.addView(name);
		avgBar = ratingRow(body, "总体评价");
		tasteBar = ratingRow(body, "口味");
		envBar = ratingRow(body, "环境");
		sevBar = ratingRow(body, "服务");

		LinearLayout costRow = new LinearLayout(this);
		costRow.setGravity(Gravity.CENTER_VERTICAL);
		TextView costLabel = new TextView(this);
		costLabel.setText("人均消费  $");
		costRow.addView(costLabel);
		costEt = new EditText(this);
		costEt.setInputType(InputType.TYPE_CLASS_NUMBER);
		costRow.addView(costEt, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		body.addView(costRow);

		contentEt = new EditText(this);
		contentEt.setHint("说说您的感受吧");
		contentEt.setGravity(Gravity.TOP);
		contentEt.setMinLines(5);
		body.addView(contentEt, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		photoBt = new Button(this);
		photoBt.setText("添加图片");
		photoBt.setOnClickListener(this);
		body.addView(photoBt, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		photoTip = new TextView(this);
		body.addView(photoTip);
		HorizontalScrollView photoScroll = new HorizontalScrollView(this);
		photoRow = new LinearLayout(this);
		photoScroll.addView(photoRow);
		body.addView(photoScroll);
		showPhotos();
		return root;
	}

	private RatingBar ratingRow(LinearLayout body, String label) {
		LinearLayout row = new LinearLayout(this);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(0, dp(6), 0, 0);
		TextView tv = new TextView(this);
		tv.setText(label);
		tv.setMinWidth(dp(80));
		row.addView(tv);
		RatingBar bar = new RatingBar(this);
		bar.setNumStars(5);
		bar.setStepSize(1);
		row.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		body.addView(row);
		return bar;
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/** Thumbnails of the picked photos; a tap on one removes it. */
	private void showPhotos() {
		photoRow.removeAllViews();
		for (final String path : photos) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(72), dp(72));
			lp.setMargins(0, dp(4), dp(8), 0);
			photoRow.addView(iv, lp);
			ImageLoader.getInstance().displayImage("file://" + path, iv);
			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					photos.remove(path);
					imgNum++;
					showPhotos();
				}
			});
		}
		photoTip.setText("您还可以添加" + imgNum + "张图片，点击图片可删除");
		photoBt.setEnabled(imgNum > 0);
	}

	/** Chooser for a photo from the camera or the gallery. */
	public void initSelectPicPopupWindow() {
		if (imgNum <= 0) {
			ToastUtil.showShortToast(this, "最多添加" + MAX_IMG + "张图片");
			return;
		}
		new AlertDialog.Builder(this).setTitle("添加图片")
				.setItems(new String[] { "拍照", "从相册选择" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									photoUri = getContentResolver().insert(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											new ContentValues());
									intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
									startActivityForResult(intent, PHO);
								} else {
									startActivityForResult(new Intent(Intent.ACTION_PICK,
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PIC);
								}
							}
						}).setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || (requestCode != PHO && requestCode != PIC)) {
			return;
		}
		Uri uri = requestCode == PIC ? (data == null ? null : data.getData()) : photoUri;
		String path = null;
		if (uri != null) {
			Cursor cursor = getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
		}
		if (path == null) {
			ToastUtil.showShortToast(this, "选择图片文件出错");
		} else if (!photos.contains(path)) {
			photos.add(path);
			imgNum--;
			showPhotos();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backIv) {
			finish();
		} else if (v == photoBt) {
			initSelectPicPopupWindow();
		} else if (v == submitTv) {
			final String content = contentEt.getText().toString().trim();
			final String cost = costEt.getText().toString().trim();
			if (StaticString.isLogin() != 1) {
				toLogin();
			} else if (avgBar.getRating() < 1) {
				ToastUtil.showShortToast(this, "请给出总体评价");
			} else if (content.length() == 0) {
				ToastUtil.showShortToast(this, "点评内容不能为空");
			} else if (content.length() > 1000) {
				ToastUtil.showShortToast(this, "超过1000字数限制");
			} else if (!BaseTools.isNetworkConnected(this)) {
				ToastUtil.showShortToast(this, "网络不给力，请稍后重试");
			} else {
				submitTv.setClickable(false);
				tips.showLoadingDialog(this);
				final int avg = (int) avgBar.getRating();
				final int taste = (int) tasteBar.getRating();
				final int env = (int) envBar.getRating();
				final int sev = (int) sevBar.getRating();
				new Thread(new Runnable() {
					public void run() {
						send(avg, taste, env, sev, content, cost);
					}
				}).start();
			}
		}
	}

	private void send(int avg, int taste, int env, int sev, String content, String cost) {
		try {
			JSONObject result = isEdit ? lc.alertComment("updateComment", bean.getComment_id(),
					avg, taste, env, sev, content, cost) : lc.requestComment("addComment",
					bean.getShop_id(), avg, taste, env, sev, content, cost);
			int code = result.optInt("result");
			if (code == 100) {
				failDesc = result.optString("exception_desc");
				handler.sendEmptyMessage(LOGIN_OUT);
				return;
			} else if (code != 1) {
				failDesc = BaseTools.getErrorString(result);
				handler.sendEmptyMessage(FAILED);
				return;
			}
		} catch (WSError e) {
			e.printStackTrace();
			failDesc = e.getTip(getApplicationContext());
			handler.sendEmptyMessage(FAILED);
			return;
		}
		failedPhotos = 0;
		for (String path : new ArrayList<String>(photos)) {
			try {
				// the review text goes along as the description of each shop photo
				JSONObject result = lc.wtSendUserImage("uploadPhoto", bean.getShop_id(), "env",
						"", content, path);
				if (result.optInt("result") != 1) {
					failedPhotos++;
				}
			} catch (WSError e) {
				e.printStackTrace();
				failedPhotos++;
			}
		}
		handler.sendEmptyMessage(SENT);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			tips.dismissLoadingDialog();
			submitTv.setClickable(true);
			switch (msg.what) {
			case SENT:
				String text = isEdit ? "修改成功" : "点评成功";
				if (failedPhotos > 0) {
					text += "，" + failedPhotos + "张图片上传失败";
				}
				ToastUtil.showShortToast(DianPingActivity.this, text);
				setResult(RESULT_OK);
				finish();
				break;
			case LOGIN_OUT:
				if (failDesc != null && failDesc.length() > 0) {
					ToastUtil.showShortToast(DianPingActivity.this, failDesc);
				}
				toLogin();
				break;
			default:
				ToastUtil.showShortToast(DianPingActivity.this,
						failDesc == null || failDesc.length() == 0 ? "提交失败" : failDesc);
				break;
			}
		}
	};

	private void toLogin() {
		Intent i = new Intent(this, LoginActivity.class);
		i.putExtra("postcontent", 12345);
		startActivity(i);
	}
}
