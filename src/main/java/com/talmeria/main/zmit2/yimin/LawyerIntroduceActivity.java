/*
 * Shows one lawyer's profile and lets the user favorite or unfavorite them, or go on to send a
 * message. onCreate keeps only the lawyer id from the passed User. Each onResume shows a loading
 * dialog and fetches fresh details on a background thread. Worker threads touch no views; they
 * post to the handler with what 0 (load failed), 1 (loaded), 2 (favorite added) or 3 (favorite
 * removed). The handler then updates the views and the shared isFav and favId state. Actions that
 * need login open LoginActivity when StaticString.isLogin is false.
 */
package com.talmeria.main.zmit2.yimin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.bean.LawBean;
import com.talmeria.main.zmit2.bean.User;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.home.ZmitSendEmail;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.ToastUtil;
import com.talmeria.view.RoundAngleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LawyerIntroduceActivity extends MBaseActivity implements
		View.OnClickListener {

	private LinearLayout ll_office;// 个人律所
	private LinearLayout mBack_linear;
	private RoundAngleImageView lawyer_Icon; // 律师头像
	private TextView lawyer_Name, lawyer_Description,
			// 律师名称和描述
			lawyer_Business; // 业务范围
	private TextView lawyer_officeName;// 律所名称
	private TextView mFree_advice;
	private ImageView iv_fav;

	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private LogicProxy lc = new LogicProxy();

	/**
	 * Starts as the intent's User and is replaced by the fetched copy on each load; that copy is
	 * what free_advice forwards to ZmitSendEmail.
	 */
	private User bean;
	// 个人律所的信息
	private List<LawBean> lawBeanList;

	private int lawyerId = 0;
	/**
	 * isFav is "1" when favorited and favId names the record needed to delete it; the handler
	 * updates both after each add or remove, so the star toggles without a reload.
	 */
	private String isFav = "", favId = "";
	// toast处理
	private TipsFactory tipsFactory;
	private DatasFactory datasFactory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lawyer_introduce);

		bean = (User) getIntent().getSerializableExtra("lawBean");
		lawyerId = bean.getLaywerId();
		// initView must run here, before onResume, which needs tipsFactory and datasFactory.
		initView();
	}

	private void initView() {
		tipsFactory = TipsFactory.getInstance();
		datasFactory = DatasFactory.getInstance();
		mImageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.default_person)
				.showImageOnLoading(R.drawable.default_person).build();

		mBack_linear = (LinearLayout) findViewById(R.id.back_linear);
		iv_fav = (ImageView) findViewById(R.id.iv_fav_laywer);
		mFree_advice = (TextView) findViewById(R.id.free_advice);

		lawyer_Icon = (RoundAngleImageView) findViewById(R.id.img_lawery_icon);
		lawyer_Name = (TextView) findViewById(R.id.tv_lawyer_name);
		lawyer_officeName = (TextView) findViewById(R.id.tv_officename);
		lawyer_Description = (TextView) findViewById(R.id.tv_lawyer_description);
		lawyer_Business = (TextView) findViewById(R.id.tv_lawyer_business);
		ll_office = (LinearLayout) findViewById(R.id.ll_office);

		iv_fav.setOnClickListener(this);
		mBack_linear.setOnClickListener(this);
		mFree_advice.setOnClickListener(this);

	}

	/**
	 * Runs on the main thread; a null or empty description or business shows "无", and non-empty
	 * ones have "<br />" stripped.
	 */
	private void fillDataToViews(User lawyerInfo) {
		lawyer_Name.setText(lawyerInfo.getLawName());
		lawyer_officeName.setText(lawyerInfo.getOffice());
		String description = lawyerInfo.getDescription();
		String business = lawyerInfo.getBusiness();
		if (description != null && !description.equals("")) {
			lawyer_Description
					.setText(spaceInflater(lawyerInfo.getDescription()));
		} else {
			lawyer_Description.setText("无");
		}
		if (business != null && !business.equals("")) {
			lawyer_Business.setText(spaceInflater(lawyerInfo.getBusiness()));
		} else {
			lawyer_Business.setText("无");
		}

		// 律所信息
		lawBeanList = lawyerInfo.getLawBeanList();
		// 每次onResume都会重新填充，先清掉旧的律所视图
		ll_office.removeAllViews();
		// One lawyerinfo_office row is added per office; a null list shows the no_office
		// placeholder, while an empty list leaves the section blank.
		if (lawBeanList != null) {

			for (int i = 0; i < lawBeanList.size(); i++) {
				View view = getLayoutInflater().inflate(
						R.layout.lawyerinfo_office, null);
				TextView tv_city = (TextView) view.findViewById(R.id.tv_city);
				TextView tv_address = (TextView) view
						.findViewById(R.id.tv_address);
				TextView tv_tel = (TextView) view.findViewById(R.id.tv_tel);
				TextView tv_fax = (TextView) view.findViewById(R.id.tv_fax);
				TextView tv_email = (TextView) view.findViewById(R.id.tv_email);

				tv_city.setText(lawBeanList.get(i).getCity_cnName());
				tv_address.setText(lawBeanList.get(i).getStreet());
				tv_tel.setText(lawBeanList.get(i).getTelephone());
				tv_fax.setText(lawBeanList.get(i).getFax());
				tv_email.setText(lawBeanList.get(i).getEmail());
				ll_office.addView(view);
			}
		} else {
			View view = getLayoutInflater()
					.inflate(R.layout.no_office, null);
			ll_office.addView(view);
		}

		if (lawyerInfo.getLawIconUrl() != null
				&& !lawyerInfo.getLawIconUrl().equals("")) {
			mImageLoader.displayImage(lawyerInfo.getLawIconUrl(), lawyer_Icon,
					options);
		}
		// Only the text "1" marks a favorite; any other value shows the empty star.
		isFav = String.valueOf(lawyerInfo.getIsFav());
		favId = String.valueOf(lawyerInfo.getFavId());
		if (isFav.equals("1")) {
			iv_fav.setBackgroundResource(R.drawable.fav_yes);
		} else {
			iv_fav.setBackgroundResource(R.drawable.fav_no);
		}
	}

	@Override
	protected void onResume() {
		// The handler dismisses this dialog for either outcome, and the fetch repeats each time
		// the screen comes back to the foreground.
		tipsFactory.showLoadingDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				bean = datasFactory.getLaywerInfo(LawyerIntroduceActivity.this,
						lawyerId);
				// A null result posts what 0, which makes the handler toast and close the screen.
				if (bean != null) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = bean;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}).start();

		super.onResume();
	}

	// 去除<br />标签
	private String spaceInflater(String str) {
		// Only the exact "<br />" form is removed, with no line break put in its place, so "a<br
		// />b" becomes "ab".
		return str.replace("<br />", "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_linear:
			finish();
			break;
		case R.id.free_advice:
			if (StaticString.isLogin) {
				Intent intent = new Intent(this,
						ZmitSendEmail.class);
				intent.putExtra("lawBean", bean);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this,
						LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.iv_fav_laywer:
			if (StaticString.isLogin) {
				tipsFactory.showLoadingDialog(this);
				// A current favorite is deleted by favId; otherwise the lawyer is added by id, and
				// the handler updates the icon when the request answers.
				if (isFav.equals("1")) {
					new Thread(new delCollectThread(favId)).start();
				} else {
					new Thread(new collectThread(lawyerId)).start();
				}
			} else {
				Intent intent = new Intent(this,
						com.talmeria.main.LoginActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the Bundle from favLawyer on as it is; the handler reads its "resultCode", "favId"
	 * and "resultDesc" entries.
	 */
	class collectThread implements Runnable {
		private int lawyerId;

		public collectThread(int lawyerId) {
			this.lawyerId = lawyerId;
		}

		@Override
		public void run() {
			Bundle b = datasFactory.favLawyer(lawyerId);
			Message msg = new Message();
			msg.what = 2;
			msg.obj = b;
			handler.sendMessage(msg);
		}
	}

	class delCollectThread implements Runnable {
		private String favId = "";

		public delCollectThread(String favId) {
			this.favId = favId;
		}

		@Override
		public void run() {
			String result = datasFactory.delFavLawyer(favId);
			Message msg = new Message();
			msg.what = 3;
			// "" (the call failed) counts as a failure.
			msg.arg1 = result.length() > 0 ? Integer.parseInt(result) : 0;
			handler.sendMessage(msg);
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				tipsFactory.dismissLoadingDialog();
				ToastUtil.showShortToast(LawyerIntroduceActivity.this, "律师不存在或未通过审核!");
				finish();
				break;
			case 1:
				tipsFactory.dismissLoadingDialog();
				fillDataToViews((User) msg.obj);
				break;
			case 2:
				tipsFactory.dismissLoadingDialog();
				Bundle b = (Bundle) msg.obj;
				// resultCode "1" means added, and the new favId is kept so a later tap can delete
				// it; "100" opens login, and any other code shows the returned resultDesc.
				if ("1".equals(b.getString("resultCode"))) {
					isFav = "1";
					favId = b.getString("favId");
					iv_fav.setBackgroundResource(R.drawable.fav_yes);
					ToastUtil
							.showShortToast(LawyerIntroduceActivity.this, "收藏成功");
				} else if ("100".equals(b.getString("resultCode"))) {
					Intent i = new Intent(LawyerIntroduceActivity.this,
							LoginActivity.class);
					i.putExtra("postcontent", 12345);
					startActivity(i);
				} else {
					Toast.makeText(LawyerIntroduceActivity.this,
							b.getString("resultDesc"), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 3:
				tipsFactory.dismissLoadingDialog();
				// arg1 holds the delete result: 1 clears the favorite, 100 opens login, and
				// anything else, including the 0 from an empty reply, shows a failure toast.
				if (msg.arg1 == 1) {
					isFav = "0";
					iv_fav.setBackgroundResource(R.drawable.fav_no);
					ToastUtil.showShortToast(LawyerIntroduceActivity.this,
							"取消收藏成功");
				} else if (msg.arg1 == 100) {
					Intent i = new Intent(LawyerIntroduceActivity.this,
							LoginActivity.class);
					i.putExtra("postcontent", 12345);
					startActivity(i);
				} else {
					Toast.makeText(LawyerIntroduceActivity.this, "取消收藏失败！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};

}
