/*
 * Shows a check-in form for the shop in the "bean" extra, together with the shop's recent
 * check-ins. loadSigns fetches the list on a worker thread and hands it to the handler, which
 * swaps it into signs, the list that listAdapter shows. The submit path requires login and
 * non-empty text. It builds multipart parameters from the text and Bimp.bmp and posts them with
 * xUtils HttpUtils. A successful answer clears the form, resets the picks and reloads the list.
 * The button is unclickable from the send until either callback runs.
 */
package com.talmeria.main.zmit2.comment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talmeria.comm.WSError;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.adapter.QianDaoListAdapter;
import com.talmeria.main.zmit2.adapter.WtImageGalleryAdapter;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.bean.QianDaoBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.wt.Bimp;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Check in at the shop in the "bean" extra (MerchantBean): a few words and up to three pictures,
 * sent together (addSign, multipart); below, who checked in there lately (getShopSign).
 */
public class QianDaoActivity extends PickPhotosActivity implements View.OnClickListener {

	/**
	 * Passed to startPicking both at start and after a successful check-in.
	 */
	private static final int MAX_IMG = 3;
	private static final int LIST = 1;
	private static final int LIST_FAILED = 2;

	private LogicProxy lc = new LogicProxy();
	private TipsFactory tips = TipsFactory.getInstance();
	private MerchantBean bean;
	private EditText contentEt;
	private TextView submitTv, countTv;
	private WtImageGalleryAdapter adapter;
	private QianDaoListAdapter listAdapter;
	private List<QianDaoBean> signs = new ArrayList<QianDaoBean>();
	private String failDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiandao);
		bean = (MerchantBean) getIntent().getSerializableExtra("bean");
		startPicking(MAX_IMG);
		findViewById(R.id.back).setOnClickListener(this);
		submitTv = (TextView) findViewById(R.id.btn_toqiandao);
		submitTv.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_name)).setText(bean.getCnName());
		contentEt = (EditText) findViewById(R.id.et_content);
		countTv = (TextView) findViewById(R.id.tv_qiandao_counts);
		GridView gallery = (GridView) findViewById(R.id.gv_pics);
		// The adapter holds Bimp.bmp itself; its handler's what-0 branch recounts the picks and
		// redraws.
		adapter = new WtImageGalleryAdapter(this, Bimp.bmp, handler);
		gallery.setAdapter(adapter);
		ListView listView = (ListView) findViewById(R.id.lv_list);
		// listAdapter shows signs itself, so the handler refills that list in place instead of
		// replacing it.
		listAdapter = new QianDaoListAdapter(this, signs, handler, "qiandaolist");
		listView.setAdapter(listAdapter);
		loadSigns();
	}

	@Override
	protected void picksChanged() {
		adapter.update();
	}

	private void loadSigns() {
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject result = lc.requestQianDaoList(bean.getShop_id(), 0);
					String data = result.getString("data");
					List<QianDaoBean> list = new ArrayList<QianDaoBean>();
					// An empty "data" string is read as no check-ins.
					JSONArray array = data.length() == 0 ? new JSONArray() : new JSONArray(data);
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						QianDaoBean sign = new QianDaoBean();
						sign.setUserName(o.getString("userName"));
						sign.setCnName(o.getString("cnName"));
						sign.setContent(o.getString("content"));
						sign.setPublishTime(o.getString("publishTime"));
						sign.setImgList(o.optString("imgList"));
						list.add(sign);
					}
					// The total count travels in arg1 and the parsed list in obj; the list is
					// built here and handed over whole, so signs is only touched on the main
					// thread.
					handler.sendMessage(handler.obtainMessage(LIST, result.optInt("count"), 0, list));
				} catch (WSError e) {
					// Any failure, a service error or a missing JSON field, leaves the shown list
					// as it was and only shows the load-failed text.
					handler.sendEmptyMessage(LIST_FAILED);
				} catch (Exception e) {
					handler.sendEmptyMessage(LIST_FAILED);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// Apart from back, only the submit button is registered with this listener, so everything
		// below is the submit path.
		if (v.getId() == R.id.back) {
			finish();
			return;
		}
		String content = contentEt.getText().toString().trim();
		// Login is checked before the text, so a logged-out user goes to LoginActivity even with
		// an empty box.
		if (StaticString.isLogin() != 1) {
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("postcontent", 12345);
			startActivity(i);
			return;
		}
		if (content.length() == 0) {
			ToastUtil.showShortToast(this, "说点什么吧");
			return;
		}
		RequestParams params;
		try {
			// Parameters are built on the main thread from the current Bimp.bmp; a WSError here
			// stops before the button is disabled.
			params = lc.requestToQianDao("addSign", bean.getShop_id(), bean.getCnName(),
					StaticString.ENNAME, content, Bimp.bmp);
		} catch (WSError e) {
			ToastUtil.showShortToast(this, e.getTip(this));
			return;
		}
		submitTv.setClickable(false);
		tips.showLoadingDialog(this);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, StaticString.DIANPING_HOST, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						tips.dismissLoadingDialog();
						submitTv.setClickable(true);
						JSONObject result;
						try {
							result = new JSONObject(responseInfo.result);
						} catch (Exception e) {
							ToastUtil.showShortToast(QianDaoActivity.this, "数据解析失败，请稍后重试");
							return;
						}
						// On success the text is cleared, startPicking empties the picks and
						// restores the full remaining count, the gallery redraws, and the list
						// reloads to include the new check-in.
						if (result.optInt("result") == 1) {
							ToastUtil.showShortToast(QianDaoActivity.this, "签到成功");
							contentEt.setText("");
							startPicking(MAX_IMG);
							adapter.notifyDataSetChanged();
							loadSigns();
						} else {
							// An empty exception_desc, which is also what optString gives when the
							// field is missing, falls back to the generic failure text.
							failDesc = result.optString("exception_desc");
							ToastUtil.showShortToast(QianDaoActivity.this,
									failDesc.length() == 0 ? "签到失败" : failDesc);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						tips.dismissLoadingDialog();
						submitTv.setClickable(true);
						ToastUtil.showShortToast(QianDaoActivity.this, "网络连接异常，请检查网络后重试");
					}
				});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// what 0 recomputes how many pictures may still be added and redraws the gallery.
			case 0:
				countPicks();
				adapter.notifyDataSetChanged();
				break;
			case LIST:
				signs.clear();
				signs.addAll((List<QianDaoBean>) msg.obj);
				listAdapter.notifyDataSetChanged();
				// arg1 is the count field of the list answer, 0 if it was missing.
				countTv.setText("共" + msg.arg1 + "人次签到");
				break;
			case LIST_FAILED:
				countTv.setText("签到记录加载失败");
				break;
			default:
				break;
			}
		}
	};
}
