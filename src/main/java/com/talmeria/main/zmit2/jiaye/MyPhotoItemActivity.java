/*
 * Shows one of the user's photos at full size and lets the user delete it, or edit its type (dish
 * or environment) and tag name and send the change to the server. onCreate reads the MyPhotoBean
 * and shop id from the intent, loads the image and wires the click listeners that switch between
 * view mode and edit mode. Delete and submit each start a worker thread that calls delectPhoto or
 * fixPhoto. Those methods call LogicProxy, record any failure in the shared mWSError field and
 * post a message code to handler, which shows toasts, leaves edit mode or closes the screen. The
 * tag name comes back from InfoChoiceActivity through onActivityResult.
 */
package com.talmeria.main.zmit2.jiaye;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.bean.MyPhotoBean;
import com.talmeria.main.zmit2.comment.InfoChoiceActivity;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.wt.ImageCache;
import com.talmeria.main.zmit2.wt.ImageFetcher;
import com.talmeria.main.zmit2.wt.ImageWorker;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.umeng.common.Log;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPhotoItemActivity extends MBaseActivity implements
		OnClickListener {
	private String tag = "photo";// 日志标签
	private LogicProxy lc = new LogicProxy();// 逻辑层
	private JSONArray jsonArrayGroup = null;
	/**
	 * Shared between the worker threads and handler: non-null means the last request failed, and
	 * the REQFAIL branch reads it and then resets it to null.
	 */
	private WSError mWSError = null;// 错误反馈
	private Thread myThread = null;
	private ArrayList<String> icons = new ArrayList<String>();
	private ArrayList<String> names = new ArrayList<String>();

	private ArrayList<MyPhotoBean> datas = new ArrayList<MyPhotoBean>();

	private MerchantBean bean;

	private MyPhotoBean photoBean;
	private TipsFactory tipsFactory;
	private String classType = "dish";
	private int shop_id;
	// 接口请求结果
	private final int REQFAIL = 1;
	private final int REQSU = 2;
	private final int DELFAIL = 3;
	private final int DELSU = 4;
	private final int UPDSU = 5;
	private final int NOPOWER = 6;
	private final int NOTYPE = 7;
	private final int NOTAG = 8;
	private int index = 0;
	private TextView backTv, submitTv, name;
	private ImageView cut_cancel, fix_photo, dis_tips, env_tips;
	private Button dis, env;
	private RelativeLayout fix_rela, info_real, fix_tips_rela;
	private TextView disname;// 选择菜名或者环境的TV
	private boolean isCancel = true;// 是否取消
	private ImageWorker mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.myphoto_item);
		mImageLoader = new ImageFetcher(this);
		mImageLoader.setImageCache(ImageCache.getInstance(this));
		// 获取得到的数据
		Intent intent = getIntent();
		// The caller must put a MyPhotoBean under "bean": its type and url are dereferenced below
		// without a null check.
		photoBean = (MyPhotoBean) intent.getSerializableExtra("bean");
		// Defaults to 0 when the extra is absent, and is forwarded to InfoChoiceActivity as "id".
		shop_id = intent.getIntExtra("shop_id", 0);
		backTv = (TextView) findViewById(R.id.back);
		backTv.setText("返回");
		submitTv = (TextView) findViewById(R.id.submit);
		cut_cancel = (ImageView) findViewById(R.id.cut_cancel);
		name = (TextView) findViewById(R.id.name);
		fix_photo = (ImageView) findViewById(R.id.fix_photo);
		fix_rela = (RelativeLayout) findViewById(R.id.fix_rela);
		dis = (Button) findViewById(R.id.dis);
		dis.setOnClickListener(this);
		env = (Button) findViewById(R.id.env);
		env.setOnClickListener(this);
		info_real = (RelativeLayout) findViewById(R.id.info_real);
		dis_tips = (ImageView) findViewById(R.id.imageView1);
		env_tips = (ImageView) findViewById(R.id.imageView2);
		fix_tips_rela = (RelativeLayout) findViewById(R.id.fix_tips_rela);
		disname = (TextView) findViewById(R.id.disname);

		// The stored type picks which tip marker shows and which hint the name field gets; any
		// value other than "dish" or "env" hides both markers.
		String type = photoBean.getType();
		Log.e("paht", "type" + type);
		if (type.equals("dish")) {
			dis_tips.setVisibility(View.VISIBLE);
			env_tips.setVisibility(View.GONE);
			disname.setHint("选择菜名");
		} else if (type.equals("env")) {
			dis_tips.setVisibility(View.GONE);
			env_tips.setVisibility(View.VISIBLE);
			disname.setHint("选择环境");
		} else {
			dis_tips.setVisibility(View.GONE);
			env_tips.setVisibility(View.GONE);
			disname.setHint("选择类型信息");
		}
		String url = photoBean.getUrl();
		String nameStr = photoBean.getImg_name();
		name.setText(nameStr);
		// 去掉缩略图后缀，加载原图
		int indexTemp = url.indexOf("_nail");
		if (indexTemp >= 0) {
			url = url.substring(0, indexTemp);
		}
		ImageView iv=(ImageView)findViewById(R.id.bgm);
		// The placeholder drawable shows until the image has been fetched.
		mImageLoader.loadImage(url, iv,R.drawable.comment_merchant);
		backTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back label doubles as the mode flag: "返回" in view mode and "取消" in edit
				// mode, as set by fix_photo, the confirm button below and the UPDSU branch.
				String label = backTv.getText().toString().trim();
				if (label.equals("返回")) {
					finish();
				} else if (label.equals("取消")) {
					View view = LayoutInflater.from(MyPhotoItemActivity.this)
							.inflate(R.layout.addcancel, null);
					final Dialog dialog = new Dialog(MyPhotoItemActivity.this,
							R.style.dialog);
					dialog.setContentView(view);
					dialog.show();
					Button tips_content = (Button) view
							.findViewById(R.id.tips_content);
					tips_content.setText("是否放弃编辑？");
					Button cancel = (Button) view
							.findViewById(R.id.dialog_cancel);

					Button yes = (Button) view.findViewById(R.id.dialog_ok);
					cancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.dismiss();

						}
					});
					yes.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Confirming only leaves edit mode on screen; type or name changes
							// already written into photoBean by the dis and env buttons or by
							// onActivityResult are not undone.
							dialog.dismiss();
							fix_rela.setVisibility(View.GONE);
							backTv.setText("返回");
							submitTv.setVisibility(View.GONE);
							fix_tips_rela.setVisibility(View.VISIBLE);

						}
					});
				}
			}
		});
		submitTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 更新到服务器, on a worker thread: fixPhoto waits and then sends the request
				new Thread(new Runnable() {
					public void run() {
						fixPhoto(photoBean);
					}
				}).start();
			}
		});
		cut_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isCancel) {
					View view = LayoutInflater.from(MyPhotoItemActivity.this)
							.inflate(R.layout.addcancel, null);
					Button tips_content = (Button) view
							.findViewById(R.id.tips_content);
					tips_content.setText("是否确认删除？");
					final Dialog dialog = new Dialog(MyPhotoItemActivity.this,
							R.style.dialog);
					dialog.setContentView(view);
					dialog.show();
					Button cancel = (Button) view
							.findViewById(R.id.dialog_cancel);

					Button yes = (Button) view.findViewById(R.id.dialog_ok);
					cancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.dismiss();

						}
					});
					yes.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							// on a worker thread: delectPhoto waits and then sends the request
							new Thread(new Runnable() {
								public void run() {
									delectPhoto(photoBean);
								}
							}).start();
						}
					});

				} else {
					finish();
				}

			}
		});
		// 修改状态
		fix_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Enters edit mode; the confirm button in the cancel dialog and the UPDSU message
				// undo exactly these four changes.
				fix_rela.setVisibility(View.VISIBLE);
				backTv.setText("取消");
				submitTv.setVisibility(View.VISIBLE);
				fix_tips_rela.setVisibility(View.GONE);
			}
		});
		info_real.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isCancel = true;
				Intent intent = new Intent(MyPhotoItemActivity.this,
						InfoChoiceActivity.class);
				// Sends the current type and the shop id; the choice comes back to
				// onActivityResult under request code 0.
				intent.putExtra("type", photoBean.getType());

				intent.putExtra("id", shop_id);
				startActivityForResult(intent, 0);
			}
		});
		// 菜色或者环境
		dis.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dis_tips.setVisibility(View.VISIBLE);
				env_tips.setVisibility(View.GONE);
				// The bean is changed directly so that the next fixPhoto call sends the new type.
				photoBean.setType("dish");
				classType = "dish";
				disname.setHint("选择菜名");
			}
		});
		env.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dis_tips.setVisibility(View.GONE);
				env_tips.setVisibility(View.VISIBLE);
				photoBean.setType("env");
				classType = "env";
				disname.setHint("选择环境");
			}
		});
	}

	// 处理标签的返回
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 0 with result code 0 (the value of RESULT_CANCELED) is read, and only when
		// data is present; the chosen name then goes into photoBean and both text views.
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case 0:
				if (data != null) {
					Bundle bundle = data.getExtras();
					String nameStr = bundle.getString("disname");
					photoBean.setImg_name(nameStr);
					disname.setText(nameStr);
					name.setText(nameStr);
				}
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 删除我的图片
	 */
	public void delectPhoto(final MyPhotoBean bean) {
		try {
			// Waits one second before the request; if interrupted it only logs and goes on.
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// Stays 0 when the request throws, but then mWSError is set, so REQFAIL is posted rather
		// than DELFAIL.
		int resultCode = 0;
		try {
			JSONObject result = lc.requestDelectMyPhoto(
					"deletePhoto", bean.getImg_id());
			@SuppressWarnings("unused")
			String data = result.getString("data");
			resultCode = result.getInt("result");
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}
		// A result of 1 posts DELSU; any other value, for example 0, posts DELFAIL, which the
		// handler ignores, so the user sees nothing.
		if (mWSError == null) {
			if (resultCode == 1)
				handler.sendEmptyMessage(DELSU);
			else
				handler.sendEmptyMessage(DELFAIL);
		} else {
			handler.sendEmptyMessage(REQFAIL);
		}
	}

	/**
	 * 更新我的图片的状态
	 */
	public void fixPhoto(final MyPhotoBean bean) {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		int resultCode = 0;
		try {
			// Sends the id, type and name held by photoBean at the time this worker runs.
			JSONObject result = lc.requestFixMyPhoto(
					"updatePhoto", bean.getImg_id(),
					bean.getType(), bean.getImg_name());
			@SuppressWarnings("unused")
			String data = result.getString("data");
			resultCode = result.getInt("result");
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}
		// Results 1 to 4 map to UPDSU, NOPOWER, NOTYPE and NOTAG; any other value posts no
		// message, so nothing is shown.
		if (mWSError == null) {
			if (resultCode == 1)
				handler.sendEmptyMessage(UPDSU);
			else if (resultCode == 2)
				handler.sendEmptyMessage(NOPOWER); // 没有权限
			else if (resultCode == 3)
				handler.sendEmptyMessage(NOTYPE); // 未选择图片类型
			else if (resultCode == 4)
				handler.sendEmptyMessage(NOTAG); // 未输入标签名
		} else {
			handler.sendEmptyMessage(REQFAIL);
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views and show toasts for the worker threads.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQFAIL: // 访问接口失败
				if (tipsFactory != null) {
					tipsFactory.dismissLoadingDialog();
				}
				// The failure text comes from the WSError the worker stored before posting
				// REQFAIL.
				Toast.makeText(MyPhotoItemActivity.this,
						mWSError.getTip(MyPhotoItemActivity.this),
						Toast.LENGTH_SHORT).show();
				// Cleared so that the next request is not taken for failed too.
				mWSError = null;
				break;
			case REQSU: // 访问接口OK
				tipsFactory.dismissLoadingDialog();
				break;
			case DELFAIL:
				break;
			case DELSU:
				Toast.makeText(MyPhotoItemActivity.this, "删除成功",
						Toast.LENGTH_SHORT).show();
				// The photo no longer exists on the server, so the screen closes.
				finish();
				break;
			case UPDSU:
				Toast.makeText(MyPhotoItemActivity.this, "修改成功",
						Toast.LENGTH_SHORT).show();
				// Returns to view mode, the same as confirming the cancel dialog.
				fix_rela.setVisibility(View.GONE);
				backTv.setText("返回");
				submitTv.setVisibility(View.GONE);
				fix_tips_rela.setVisibility(View.VISIBLE);
				break;
			case NOPOWER: // 没有权限
				Toast.makeText(MyPhotoItemActivity.this, "没有修改权限    ",
						Toast.LENGTH_SHORT).show();
				break;
			case NOTYPE: // 未选择图片类型
				Toast.makeText(MyPhotoItemActivity.this, "未选择图片类型",
						Toast.LENGTH_SHORT).show();
				break;
			case NOTAG: // 未输入标签名
				Toast.makeText(MyPhotoItemActivity.this, "未输入商铺标签名",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Empty: the dis and env buttons that were given this activity as listener had it replaced in
	 * onCreate.
	 */
	@Override
	public void onClick(View v) {

	}
}
