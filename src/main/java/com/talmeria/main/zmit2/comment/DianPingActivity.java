/*
 * Collects a review form and submits it either as a new review with pictures or as an edit of an
 * existing one. onCreate reads the shop bean and the "list" flag and starts picture picking with a
 * cap of three. In edit mode it hides the picture and parking/WiFi rows and prefills the scores,
 * cost and text from the bean. On submit, onClick checks login, the overall score, the text length
 * and the network, then disables the submit button and shows a loading dialog. Edits go through
 * updateComment on a thread and new reviews through the multipart POST built by send; both paths
 * end in answered, which maps the result code to a handler message.
 */
package com.talmeria.main.zmit2.comment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talmeria.comm.WSError;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.adapter.WtImageGalleryAdapterDianPing;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.wt.Bimp;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;
import com.talmeria.util.ToastUtil;

import org.json.JSONObject;

/**
 * Writes a review of the shop in the "merchantbean" extra (MerchantBean): overall, taste,
 * environment and service scores (1-5), cost per person, text, parking and WiFi, and up to three
 * pictures, sent together (addComment, multipart). With flag "list" (from my reviews; the bean
 * then carries comment_id, the scores, the cost in avg_pay and the text in description) it edits
 * that review instead (updateComment), without pictures.
 */
public class DianPingActivity extends PickPhotosActivity implements View.OnClickListener {

	private static final int MAX_IMG = 3;
	private static final int MAX_WORDS = 1000;
	/**
	 * Handler codes for a submit result; they must differ from 0, which the handler treats as a
	 * gallery change.
	 */
	private static final int SENT = 1;
	private static final int FAILED = 2;
	private static final int LOGIN_OUT = 3;

	private LogicProxy lc = new LogicProxy();
	private TipsFactory tips = TipsFactory.getInstance();
	private MerchantBean bean;
	private boolean isEdit;
	private RatingBar avgBar, tasteBar, envBar, sevBar;
	private EditText costEt, contentEt;
	private TextView submitTv, wordsTv;
	private RadioGroup parkGroup, wifiGroup;
	private WtImageGalleryAdapterDianPing adapter;
	/**
	 * Error text for the next FAILED or LOGIN_OUT message, set by a worker thread or a network
	 * callback before the message is sent.
	 */
	private String failDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dianping);
		bean = (MerchantBean) getIntent().getSerializableExtra("merchantbean");
		isEdit = "list".equals(getIntent().getStringExtra("flag"));
		// Starts picture picking with a cap of MAX_IMG (3); the picked images are read from
		// Bimp.bmp both by the gallery adapter and by send.
		startPicking(MAX_IMG);
		findViewById(R.id.back).setOnClickListener(this);
		submitTv = (TextView) findViewById(R.id.tv_right);
		submitTv.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(isEdit ? "修改点评" : "写点评");
		((TextView) findViewById(R.id.tv_name)).setText(bean.getCnName());
		avgBar = (RatingBar) findViewById(R.id.rb_avg);
		tasteBar = (RatingBar) findViewById(R.id.rb_taste);
		envBar = (RatingBar) findViewById(R.id.rb_env);
		sevBar = (RatingBar) findViewById(R.id.rb_sev);
		costEt = (EditText) findViewById(R.id.add_cost);
		contentEt = (EditText) findViewById(R.id.et_content);
		wordsTv = (TextView) findViewById(R.id.tv_wordsCount_dianping);
		parkGroup = (RadioGroup) findViewById(R.id.rg_dianping_chewei);
		wifiGroup = (RadioGroup) findViewById(R.id.rg_dianping_wifi);
		contentEt.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// The counter shows the typed length against the limit, e.g. "120/1000"; it counts
				// untrimmed text, while submit checks the trimmed length.
				wordsTv.setText(s.length() + "/" + MAX_WORDS);
			}
		});
		GridView gallery = (GridView) findViewById(R.id.gv_pics);
		adapter = new WtImageGalleryAdapterDianPing(this, Bimp.bmp, handler);
		gallery.setAdapter(adapter);
		if (isEdit) {
			// an edit changes the scores and the text; the pictures stay as they were sent
			findViewById(R.id.ll_select_img).setVisibility(View.GONE);
			findViewById(R.id.ll_park_wifi).setVisibility(View.GONE);
			// The bean's scores are strings; score turns each into a whole number of stars.
			avgBar.setRating(score(bean.getAvg_score()));
			tasteBar.setRating(score(bean.getTaste_score()));
			envBar.setRating(score(bean.getEnv_score()));
			sevBar.setRating(score(bean.getSev_score()));
			// A literal "null" string is treated like a missing cost and leaves the field empty.
			if (bean.getAvg_pay() != null && !"null".equals(bean.getAvg_pay())) {
				costEt.setText(bean.getAvg_pay());
			}
			if (bean.getDescription() != null) {
				contentEt.setText(bean.getDescription());
				// Puts the cursor after the prefilled text.
				contentEt.setSelection(contentEt.getText().length());
			}
		}
	}

	/**
	 * Parses a score string and rounds it to the nearest whole star, clamped to 0–5: "3.6" gives
	 * 4, "7" gives 5 and "-2" gives 0; null or non-numeric text gives 0 because the exception is
	 * caught.
	 */
	private static int score(String s) {
		try {
			return Math.max(0, Math.min(5, Math.round(Float.parseFloat(s.trim()))));
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	protected void picksChanged() {
		// Redraws the gallery after the set of picked pictures changes.
		adapter.update();
	}

	/** Parking or WiFi answer: "1" free, "2" paid, "0" none, "" not said. */
	private static String answer(RadioGroup group, int free, int paid, int none) {
		int id = group.getCheckedRadioButtonId();
		// Compares the checked button id with the three given ids; no selection (RadioGroup
		// reports -1) or any other id gives "".
		return id == free ? "1" : id == paid ? "2" : id == none ? "0" : "";
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		} else if (v == submitTv) {
			// Text and cost are trimmed before the checks and before sending, so text made only of
			// spaces counts as empty.
			final String content = contentEt.getText().toString().trim();
			final String cost = costEt.getText().toString().trim();
			if (StaticString.isLogin() != 1) {
				toLogin();
			} else if (avgBar.getRating() < 1) {
				ToastUtil.showShortToast(this, "请给出总体评价");
			} else if (content.length() == 0) {
				ToastUtil.showShortToast(this, "点评内容不能为空");
			} else if (content.length() > MAX_WORDS) {
				ToastUtil.showShortToast(this, "超过" + MAX_WORDS + "字数限制");
			} else if (!BaseTools.isNetworkConnected(this)) {
				ToastUtil.showShortToast(this, "网络不给力，请稍后重试");
			} else {
				// Disabling the button stops a second tap from sending twice; each failure branch
				// of the handler enables it again, and success closes the screen.
				submitTv.setClickable(false);
				tips.showLoadingDialog(this);
				// Ratings are truncated to whole numbers, so 3.5 stars would be sent as 3.
				final int avg = (int) avgBar.getRating();
				final int taste = (int) tasteBar.getRating();
				final int env = (int) envBar.getRating();
				final int sev = (int) sevBar.getRating();
				if (isEdit) {
					new Thread(new Runnable() {
						public void run() {
							try {
								// alertComment runs on this worker thread, and its JSON answer
								// goes through answered just like a new review's.
								answered(lc.alertComment("updateComment", bean.getComment_id(), avg,
										taste, env, sev, content, cost));
							} catch (WSError e) {
								failDesc = e.getTip(getApplicationContext());
								handler.sendEmptyMessage(FAILED);
							}
						}
					}).start();
				} else {
					send(avg, taste, env, sev, content, cost);
				}
			}
		}
	}

	/** A new review goes with its pictures in one multipart request. */
	private void send(int avg, int taste, int env, int sev, String content, String cost) {
		// Parking and WiFi are read only for new reviews; edits neither send them nor show their
		// rows.
		String park = answer(parkGroup, R.id.tv_chewei_free, R.id.tv_chewei_cost, R.id.tv_chewei_no);
		String wifi = answer(wifiGroup, R.id.tv_dianping_freeWifi, R.id.tv_dianping_costWifi,
				R.id.tv_dianping_noWifi);
		RequestParams params;
		// requestComment builds the multipart parameters, including the picked images; if it
		// throws WSError, the failure goes through the handler and no request is sent.
		try {
			params = lc.requestComment("addComment", bean.getShop_id(), avg, taste, env, sev, content,
					cost, park, wifi, StaticString.lng, StaticString.lat, Bimp.bmp);
		} catch (WSError e) {
			failDesc = e.getTip(getApplicationContext());
			handler.sendEmptyMessage(FAILED);
			return;
		}
		// xUtils HttpUtils sends asynchronously and calls back here; results reach the views only
		// through handler messages.
		new HttpUtils().send(HttpRequest.HttpMethod.POST, StaticString.DIANPING_HOST, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// Any exception while reading the body, including a non-JSON answer,
							// is reported as a parse failure.
							answered(new JSONObject(responseInfo.result));
						} catch (Exception e) {
							failDesc = "数据解析失败，请稍后重试";
							handler.sendEmptyMessage(FAILED);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						failDesc = "网络连接异常，请检查网络后重试";
						handler.sendEmptyMessage(FAILED);
					}
				});
	}

	private void answered(JSONObject result) {
		// Result 1 is success, 100 means the session is no longer logged in, and anything else is
		// a failure whose text BaseTools.getErrorString takes from the answer; a missing "result"
		// reads as 0 and so fails.
		int code = result.optInt("result");
		if (code == 1) {
			handler.sendEmptyMessage(SENT);
		} else if (code == 100) {
			failDesc = result.optString("exception_desc");
			handler.sendEmptyMessage(LOGIN_OUT);
		} else {
			failDesc = BaseTools.getErrorString(result);
			handler.sendEmptyMessage(FAILED);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// the gallery changed (a picture added or removed)
				countPicks();
				adapter.notifyDataSetChanged();
				return;
			case SENT:
				// Success sets RESULT_OK so a calling screen can see a review was saved, then
				// closes this one.
				tips.dismissLoadingDialog();
				ToastUtil.showShortToast(DianPingActivity.this, isEdit ? "修改成功" : "点评成功");
				setResult(RESULT_OK);
				finish();
				break;
			case LOGIN_OUT:
				tips.dismissLoadingDialog();
				// The button comes back so the user can retry after logging in again.
				submitTv.setClickable(true);
				if (failDesc != null && failDesc.length() > 0) {
					ToastUtil.showShortToast(DianPingActivity.this, failDesc);
				}
				toLogin();
				break;
			default:
				tips.dismissLoadingDialog();
				submitTv.setClickable(true);
				// Falls back to a generic text when no error text was set.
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
