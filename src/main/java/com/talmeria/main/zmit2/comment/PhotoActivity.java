/*
 * Lets the user pick up to six pictures for the shop in the "bean" extra and sends them one by one
 * on a worker thread, each with the same type, tag and description. onCreate resets the shared
 * Bimp pick lists through startPicking and shows Bimp.bmp in the gallery. Submit snapshots the
 * picks and runs upload off the main thread. upload tallies results into sent, failed, uploaded
 * and failDesc, then posts DONE to the handler. The handler either finishes the screen when
 * nothing failed or removes the sent pictures so only the failed ones remain for another try.
 */
package com.talmeria.main.zmit2.comment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.adapter.WtImageGalleryAdapter_Photo;
import com.talmeria.main.zmit2.bean.ImageBean;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.wt.Bimp;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Uploads pictures of the shop in the "bean" extra (MerchantBean): up to six, each sent as a
 * dish or an environment photo with one tag (typed, or chosen from the shop's tags in
 * InfoChoiceActivity) and a description (uploadPhoto).
 */
public class PhotoActivity extends PickPhotosActivity implements View.OnClickListener {

	private static final int MAX_IMG = 6;
	private static final int CHOOSE_TAG = 1;
	private static final int DONE = 1;

	private LogicProxy lc = new LogicProxy();
	private TipsFactory tips = TipsFactory.getInstance();
	private MerchantBean bean;
	private RadioGroup typeGroup;
	private EditText tagEt, descEt;
	private TextView submitTv;
	private WtImageGalleryAdapter_Photo adapter;
	private int sent, failed;
	private final ArrayList<ImageBean> uploaded = new ArrayList<ImageBean>();
	private String failDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		bean = (MerchantBean) getIntent().getSerializableExtra("bean");
		// Clears whatever an earlier picking screen left in the static Bimp lists and sets the
		// limit to MAX_IMG, before the gallery adapter below is built over Bimp.bmp.
		startPicking(MAX_IMG);
		findViewById(R.id.back).setOnClickListener(this);
		submitTv = (TextView) findViewById(R.id.tv_right);
		submitTv.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_name)).setText(bean.getCnName());
		typeGroup = (RadioGroup) findViewById(R.id.rg_type);
		tagEt = (EditText) findViewById(R.id.et_tag);
		descEt = (EditText) findViewById(R.id.et_content);
		findViewById(R.id.choice).setOnClickListener(this);
		GridView gallery = (GridView) findViewById(R.id.gv_pics);
		// The adapter holds Bimp.bmp itself, so changes to that list appear after
		// notifyDataSetChanged; it is also given the handler, whose what-0 branch recounts the
		// picks and redraws.
		adapter = new WtImageGalleryAdapter_Photo(this, Bimp.bmp, handler);
		gallery.setAdapter(adapter);
	}

	private String type() {
		// Any checked id other than rb_env, including none checked, gives "dish".
		return typeGroup.getCheckedRadioButtonId() == R.id.rb_env ? "env" : "dish";
	}

	@Override
	protected void picksChanged() {
		adapter.update();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.choice:
			Intent intent = new Intent(this, InfoChoiceActivity.class);
			intent.putExtra("type", type());
			intent.putExtra("id", bean.getShop_id());
			startActivityForResult(intent, CHOOSE_TAG);
			break;
		case R.id.tv_right:
			if (Bimp.bmp.isEmpty()) {
				ToastUtil.showShortToast(this, "请添加图片");
				return;
			}
			final String type = type();
			final String tag = tagEt.getText().toString().trim();
			final String desc = descEt.getText().toString().trim();
			// A copy, so the worker iterates a list the UI thread does not change while it runs;
			// it holds the same ImageBean objects, which lets the handler remove the sent ones
			// from Bimp.bmp afterwards.
			final ArrayList<ImageBean> pics = new ArrayList<ImageBean>(Bimp.bmp);
			// Stays unclickable until the handler's DONE branch turns it back on, so a second tap
			// cannot start a parallel upload.
			submitTv.setClickable(false);
			tips.showLoadingDialog(this);
			new Thread(new Runnable() {
				public void run() {
					upload(pics, type, tag, desc);
				}
			}).start();
			break;
		default:
			break;
		}
	}

	private void upload(ArrayList<ImageBean> pics, String type, String tag, String desc) {
		// Counters reset for each round; they are written on the worker thread and read by the
		// handler only after DONE is posted.
		sent = 0;
		failed = 0;
		uploaded.clear();
		for (ImageBean pic : pics) {
			try {
				JSONObject result = lc.wtSendUserImage("uploadPhoto", bean.getShop_id(), type, tag,
						desc, pic.getPicPath());
				if (result.optInt("result") == 1) {
					sent++;
					uploaded.add(pic);
				} else {
					failed++;
					// Only the last failure's text is kept. A result other than 1, or a missing
					// result field (optInt gives 0), counts as a failure.
					failDesc = result.optString("exception_desc");
				}
			} catch (WSError e) {
				failed++;
				failDesc = e.getTip(getApplicationContext());
			}
		}
		// Posted once after every picture was tried, however many failed.
		handler.sendEmptyMessage(DONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Called first so PickPhotosActivity still handles its camera and album codes 101 and 102,
		// which differ from CHOOSE_TAG.
		super.onActivityResult(requestCode, resultCode, data);
		// the tag chooser answers with result code 0 and the tag in "disname"; Back gives no data
		if (requestCode == CHOOSE_TAG && data != null && data.getStringExtra("disname") != null) {
			tagEt.setText(data.getStringExtra("disname"));
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 refreshes the remaining count and the gallery; any other what, here DONE,
			// ends an upload round.
			if (msg.what == 0) {
				countPicks();
				adapter.notifyDataSetChanged();
				return;
			}
			tips.dismissLoadingDialog();
			submitTv.setClickable(true);
			if (failed == 0) {
				ToastUtil.showShortToast(PhotoActivity.this, "上传成功");
				finish();
			} else {
				// Drops the pictures that were sent, so tapping submit again resends only the
				// failed ones; e.g. 4 of 6 sent leaves 2 in the gallery, and the toast shows 4 and
				// 2 plus the last failure's text if there is one.
				Bimp.bmp.removeAll(uploaded);
				countPicks();
				adapter.notifyDataSetChanged();
				ToastUtil.showShortToast(PhotoActivity.this, "上传成功" + sent + "张，失败" + failed + "张"
						+ (failDesc == null || failDesc.length() == 0 ? "" : "：" + failDesc));
			}
		}
	};
}
