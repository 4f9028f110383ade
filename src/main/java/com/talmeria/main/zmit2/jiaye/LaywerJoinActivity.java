/*
 * Screen where a user either applies to join as a lawyer or, when started with the extra flag
 * equal to myInfo, loads and edits an existing lawyer profile. Each text field is edited in
 * JoinLawyerInputInfoActivity and comes back through onActivityResult; the photo comes from the
 * camera followed by a crop, or from a gallery crop. Offices live in static lists of
 * OfficeInfoClass shared with OfficeManagerActivity. On submit, toSubmit validates the fields into
 * a LawBean, a background Runnable calls LogicProxy, and a numbered message to handler dismisses
 * the loading dialog, shows a toast and usually finishes. The static office lists are cleared on
 * entry, on confirmed exit and after a successful submit.
 */
package com.talmeria.main.zmit2.jiaye;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.bean.OfficeBean;
import com.talmeria.main.zmit2.bean.OfficeInfoClass;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.home.PopWindowTest;
import com.talmeria.main.zmit2.yimin.JoinLawyerInputInfoActivity;
import com.talmeria.main.zmit2.yimin.LawBean;
import com.talmeria.main.zmit2.yimin.OfficeManagerActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.ImageDownloader;
import com.talmeria.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaywerJoinActivity extends Activity implements OnClickListener {
	/**
	 * Request type codes handed to LogicProxy for the join and modify calls; the profile load
	 * passes its own literal code in loadMyinfo.
	 */
	private final static String reqType_JOINLAWYER = "0222";
	private final static String reqType_MYINFO_MODIFI = "0223";
	private TextView title;
	/**
	 * A null flag or any value other than myInfo selects join mode.
	 */
	private String flag = "";// 此flag用于标记是申请还是进去修改资料（myInfo）
	private LinearLayout back_linear;
	private TextView free_advice;// 提交
	private RelativeLayout rl_lawyer_icon;
	private RelativeLayout rl_lawyer_name;
	private RelativeLayout rl_lawyer_company_name;
	private RelativeLayout rl_lawyer_company_website;
	private RelativeLayout rl_lawyer_introduction;
	private RelativeLayout rl_lawyer_business;
	private RelativeLayout rl_lawyer_office;
	private ImageView userIcon;
	private TextView tv_lawyer_name;
	private TextView tv_lawyer_company_name;
	private TextView tv_lawyer_company_website;
	private TextView tv_lawyer_indroduce_description;
	private TextView tv_lawyer_business_description;
	private TextView tv_lawyer_office_nums;// 办公室数目
	private LinearLayout frameLayout;
	/**
	 * Current text of the field being edited, sent to the editor as the input extra so it opens
	 * prefilled.
	 */
	private String inputContent = "";
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private LogicProxy lc = new LogicProxy();
	/**
	 * failDesc, tips and mWSError are written by worker threads and read by handler on the main
	 * thread; on success tips is replaced by the server's tips text.
	 */
	private String failDesc = "";
	private String tips = "提示,成功提交";
	private WSError mWSError = null;
	private TipsFactory tipsFactory;
	private PopupWindow menuWindow;
	/**
	 * Request codes for the field editor. onActivityResult accepts a result only when the editor
	 * returns the same number as its result code. The photo flow uses the literals 100, 101 and
	 * 102, which stay distinct from these.
	 */
	private static final int REQUEST_CODE_LAYWERNAME = 1;
	private static final int REQUEST_CODE_COMPANYNAME = 2;
	private static final int REQUEST_CODE_WEBSITE = 3;
	private static final int REQUEST_CODE_INTRODUCE = 6;
	private static final int REQUEST_CODE_BUSINESS = 7;
	/**
	 * Camera output file under DCIM/Camera; sdcardTempFile is where the gallery crop writes its
	 * result.
	 */
	private File tempFile;
	private File sdcardTempFile;
	private ImageDownloader imageUtil;
	/**
	 * Local path of the chosen or cropped icon, sent as the bean's icon URL; it stays null until a
	 * photo is successfully picked.
	 */
	private String srcPath;
	/**
	 * Profile id from the loaded record; it stays 0 until setDataToViews runs and is read by
	 * ModifyThread.
	 */
	private int lawId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lawyerjoin);
		// The flag must be read before initViews, which branches on it, and initTools must run
		// first because initViews may show tipsFactory's loading dialog.
		getCodeFormLastPage();
		initTools();
		initViews();
	}

	private void getCodeFormLastPage() {
		flag = getIntent().getStringExtra("flag");
	}

	private void initTools() {
		tipsFactory = TipsFactory.getInstance();
		imageUtil = new ImageDownloader(this);
		imageLoader = ImageLoader.getInstance();
		// Both caches are cleared and the options disable caching, so the profile icon is fetched
		// again on every display.
		imageLoader.clearMemoryCache();
		imageLoader.clearDiskCache();
		options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).showImageOnLoading(R.drawable.default_person)
				.showImageOnFail(R.drawable.default_person).build();
	}

	private void initViews() {
		// Clearing first keeps offices left over from an earlier visit out of the count and out of
		// the submitted bean.
		clearList();
		title = (TextView) findViewById(R.id.title);
		back_linear = (LinearLayout) findViewById(R.id.back_linear);
		free_advice = (TextView) findViewById(R.id.free_advice);
		rl_lawyer_icon = (RelativeLayout) findViewById(R.id.rl_lawyer_icon);
		rl_lawyer_name = (RelativeLayout) findViewById(R.id.rl_lawyer_name);
		rl_lawyer_company_name = (RelativeLayout) findViewById(R.id.rl_lawyer_company_name);
		rl_lawyer_company_website = (RelativeLayout) findViewById(R.id.rl_lawyer_company_website);
		rl_lawyer_introduction = (RelativeLayout) findViewById(R.id.rl_lawyer_introduction);
		rl_lawyer_business = (RelativeLayout) findViewById(R.id.rl_lawyer_business);
		rl_lawyer_office = (RelativeLayout) findViewById(R.id.rl_lawyer_office);
		userIcon = (ImageView) findViewById(R.id.mit_id_userinfo_icon);
		tv_lawyer_name = (TextView) findViewById(R.id.tv_lawyer_name);
		tv_lawyer_company_name = (TextView) findViewById(R.id.tv_lawyer_company_name);
		tv_lawyer_company_website = (TextView) findViewById(R.id.tv_lawyer_company_website);
		tv_lawyer_indroduce_description = (TextView) findViewById(R.id.tv_lawyer_indroduce_description);
		tv_lawyer_business_description = (TextView) findViewById(R.id.tv_lawyer_business_description);
		tv_lawyer_office_nums = (TextView) findViewById(R.id.tv_lawyer_office_nums);
		frameLayout = (LinearLayout) findViewById(R.id.zmit_id_change_framelay_above);
		// 注册监听器
		free_advice.setOnClickListener(this);
		back_linear.setOnClickListener(this);
		rl_lawyer_icon.setOnClickListener(this);
		rl_lawyer_name.setOnClickListener(this);
		rl_lawyer_company_name.setOnClickListener(this);
		rl_lawyer_company_website.setOnClickListener(this);
		rl_lawyer_introduction.setOnClickListener(this);
		rl_lawyer_business.setOnClickListener(this);
		rl_lawyer_office.setOnClickListener(this);
		// 判断是否进入我的资料
		if (flag != null && flag.equals("myInfo")) {
			title.setText("我的资料");
			tipsFactory.showLoadingDialog(this);
			new Thread(new LoadMyInfoThread()).start();
		}
	}

	private void setDataToViews(LawBean bean) {
		if (bean == null)
			ToastUtil.showShortToast(this, "数据加载异常!");
		imageLoader.displayImage(bean.getLawIconUrl(), userIcon, options);
		tv_lawyer_name.setText(bean.getLawName());
		tv_lawyer_company_name.setText(bean.getOffice());
		tv_lawyer_company_website.setText(bean.getWebsite());
		tv_lawyer_indroduce_description.setText(bean.getDescription());
		tv_lawyer_business_description.setText(bean.getBusiness());
		// Kept so that a later ModifyThread sends the id of the loaded profile.
		lawId = bean.getLaywerId();
		// Server offices are appended to netLawList, and the count shown is new offices plus
		// server offices; for example, 2 loaded offices and 1 newly added one display "3".
		OfficeInfoClass.netLawList.addAll(bean.getOfficeInfolist());
		tv_lawyer_office_nums.setText("" + (OfficeInfoClass.addNewOfficeList.size() + OfficeInfoClass.netLawList.size()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_linear:
			if (isShowBakDialog())
				showBackDialog();
			else
				finish();
			break;
		case R.id.free_advice:
			// The dialog is shown before validation, so every branch that does not start a thread
			// must dismiss it itself.
			tipsFactory.showLoadingDialog(LaywerJoinActivity.this);
			if (flag != null && flag.equals("myInfo")) {
				// In edit mode toSubmit shows its own toast for most empty fields, and network
				// connectivity is checked before the worker starts.
				LawBean mybean = toSubmit();
				if (mybean != null) {
					if (StaticString.isNetworkConnected(this)) {
						new Thread(new ModifyThread(mybean)).start();
					} else {
						tipsFactory.dismissLoadingDialog();
						ToastUtil.showShortToast(this, "网络不给力,请稍后重试!");
					}
				} else {
					tipsFactory.dismissLoadingDialog();
				}
			} else {
				// Join mode starts the request without a connectivity check and adds a generic
				// toast whenever validation returns null.
				LawBean bean = toSubmit();
				if (bean != null) {
					new Thread(new JoinLawyerThread(bean)).start();
				} else {
					tipsFactory.dismissLoadingDialog();
					ToastUtil.showShortToast(this, "请完善律师信息再提交!");
				}
			}
			break;
		case R.id.rl_lawyer_icon:
			frameLayout.setVisibility(View.VISIBLE);
			// The popup's camera, gallery and cancel buttons are handled by itemsOnClick;
			// frameLayout is shown as an overlay while the popup is open and hidden again on
			// dismiss.
			menuWindow = new PopWindowTest(LaywerJoinActivity.this, itemsOnClick, frameLayout);
			menuWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					frameLayout.setVisibility(View.GONE);
				}
			});
			menuWindow.showAtLocation((View) LaywerJoinActivity.this.findViewById(R.id.mit_id_change_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);// 设置layout在PopupWindow中显示的位置
			break;
		case R.id.rl_lawyer_name:
			// The request code is also sent as the flag extra, so the editor can tell which field
			// it edits; the same pattern repeats for the other four text fields.
			inputContent = tv_lawyer_name.getText().toString();
			Intent intent1 = new Intent(LaywerJoinActivity.this, JoinLawyerInputInfoActivity.class);
			intent1.putExtra("flag", REQUEST_CODE_LAYWERNAME);
			intent1.putExtra("input", inputContent);
			startActivityForResult(intent1, REQUEST_CODE_LAYWERNAME);
			break;
		case R.id.rl_lawyer_company_name:
			inputContent = tv_lawyer_company_name.getText().toString();
			Intent intent2 = new Intent(LaywerJoinActivity.this, JoinLawyerInputInfoActivity.class);
			intent2.putExtra("flag", REQUEST_CODE_COMPANYNAME);
			intent2.putExtra("input", inputContent);
			startActivityForResult(intent2, REQUEST_CODE_COMPANYNAME);
			break;
		case R.id.rl_lawyer_company_website:
			inputContent = tv_lawyer_company_website.getText().toString();
			Intent intent3 = new Intent(LaywerJoinActivity.this, JoinLawyerInputInfoActivity.class);
			intent3.putExtra("flag", REQUEST_CODE_WEBSITE);
			intent3.putExtra("input", inputContent);
			startActivityForResult(intent3, REQUEST_CODE_WEBSITE);
			break;
		case R.id.rl_lawyer_introduction:
			inputContent = tv_lawyer_indroduce_description.getText().toString();
			Intent intent4 = new Intent(LaywerJoinActivity.this, JoinLawyerInputInfoActivity.class);
			intent4.putExtra("flag", REQUEST_CODE_INTRODUCE);
			intent4.putExtra("input", inputContent);
			startActivityForResult(intent4, REQUEST_CODE_INTRODUCE);
			break;
		case R.id.rl_lawyer_business:
			inputContent = tv_lawyer_business_description.getText().toString();
			Intent intent5 = new Intent(LaywerJoinActivity.this, JoinLawyerInputInfoActivity.class);
			intent5.putExtra("flag", REQUEST_CODE_BUSINESS);
			intent5.putExtra("input", inputContent);
			startActivityForResult(intent5, REQUEST_CODE_BUSINESS);
			break;
		case R.id.rl_lawyer_office:
			Intent intent6 = new Intent(LaywerJoinActivity.this, OfficeManagerActivity.class);
			// Started without a result because the office screen edits the shared static lists
			// directly; onResume then refreshes the count.
			startActivity(intent6);
			break;
		default:
			break;
		}
	}

	/**
	 * 判断返回时是不是应该提示
	 */
	private boolean isShowBakDialog() {
		// Returns true when any text field is empty or addNewOfficeList is empty. Server offices
		// in netLawList are not counted, so an edit-mode visit with only loaded offices still asks
		// for confirmation.
		boolean isShowDialog = false;
		String lawNameStr = getViewText(tv_lawyer_name);
		String officeStr = getViewText(tv_lawyer_company_name);
		String webStr = getViewText(tv_lawyer_company_website);
		String introduceStr = getViewText(tv_lawyer_indroduce_description);
		String businessStr = getViewText(tv_lawyer_business_description);
		// 当姓名，事务所名称，个人网站，尔联简介，业务范围，办公室信息 任一没有填写，就提示
		boolean anyEmpty = lawNameStr.equals("") || officeStr.equals("") || webStr.equals("") || introduceStr.equals("") || businessStr.equals("")
				|| (OfficeInfoClass.addNewOfficeList.size() == 0);
		if (anyEmpty) {
			isShowDialog = true;
		}
		return isShowDialog;
	}

	/**
	 * 获取控件内容为String类型
	 */
	private String getViewText(TextView tv) {
		// Returns null only when the view is missing, after showing a toast.
		if (tv != null) {
			return tv.getText().toString();
		} else {
			ToastUtil.showShortToast(this, "找不到组件!");
		}
		return null;
	}

	/**
	 * 显示确认退出弹出框
	 */
	private void showBackDialog() {
		// Cancel only closes the dialog, while confirm clears the shared office lists and finishes
		// the activity.
		View view = LayoutInflater.from(this).inflate(R.layout.addcancel, null);
		((TextView) view.findViewById(R.id.tips_content)).setText("确认放弃已修改的内容吗");
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		dialog.show();
		Button cancle = (Button) view.findViewById(R.id.dialog_cancel);
		Button yes = (Button) view.findViewById(R.id.dialog_ok);
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearList();
				finish();
			}
		});
	}

	/**
	 * 清空部分数据
	 */
	private void clearList() {
		// These static lists are shared with OfficeManagerActivity, so clearing them here drops
		// every pending office addition, deletion and modification.
		OfficeInfoClass.addNewOfficeList.clear();
		OfficeInfoClass.netLawList.clear();
		OfficeInfoClass.lawBeanList.clear();
		OfficeInfoClass.addNewOfficeList.clear();
		OfficeInfoClass.delLawbeanList.clear();
		OfficeInfoClass.modifyBeanList.clear();
	}

	/**
	 * 提交与律师信息相关的数据
	 */
	private LawBean toSubmit() {
		// Fields are checked in a fixed order and the first empty one ends validation with null.
		// Every check except the website one shows a toast of its own.
		String lawNameStr = getViewText(tv_lawyer_name);
		String officeStr = getViewText(tv_lawyer_company_name);
		String webStr = getViewText(tv_lawyer_company_website);
		String introduceStr = getViewText(tv_lawyer_indroduce_description);
		String businessStr = getViewText(tv_lawyer_business_description);
		LawBean bean = new LawBean();
		// The icon is optional in edit mode, where an empty string is sent if no new photo was
		// chosen, but required in join mode.
		if (flag != null && flag.equals("myInfo")) {
			if (srcPath != null && !srcPath.equals("")) {
				bean.setLawIconUrl(srcPath);
			} else {
				bean.setLawIconUrl("");
			}
		} else {
			if (srcPath != null && !srcPath.equals("")) {
				bean.setLawIconUrl(srcPath);
			} else {
				ToastUtil.showShortToast(this, "律师图像不能为空!");
				return null;
			}
		}
		if (lawNameStr != null && !lawNameStr.equals("")) {
			bean.setLawName(lawNameStr);
		} else {
			ToastUtil.showShortToast(this, "请输入姓名!");
			return null;
		}
		if (officeStr != null && !officeStr.equals("")) {
			bean.setOffice(officeStr);
		} else {
			ToastUtil.showShortToast(this, "请输入事务所名称!");
			return null;
		}
		if (webStr != null && !webStr.equals("")) {
			bean.setWebsite(webStr);
		} else {
			return null;
		}
		if (introduceStr != null && !introduceStr.equals("")) {
			bean.setDescription(introduceStr);
		} else {
			ToastUtil.showShortToast(this, "请输入简介!");
			return null;
		}
		if (businessStr != null && !businessStr.equals("")) {
			bean.setBusiness(businessStr);
		} else {
			ToastUtil.showShortToast(this, "请输入业务范围!");
			return null;
		}
		// Edit mode requires at least one office across both lists but does not attach a list to
		// the bean. Join mode attaches addNewOfficeList itself.
		if (flag != null && flag.equals("myInfo")) {
			int nums = OfficeInfoClass.addNewOfficeList.size() + OfficeInfoClass.netLawList.size();
			if (nums < 1) {
				ToastUtil.showShortToast(this, "至少要有一条办公室信息!");
				return null;
			}
		} else {
			if (OfficeInfoClass.lawBeanList != null && OfficeInfoClass.addNewOfficeList.size() > 0) {
				bean.setOfficeInfolist(OfficeInfoClass.addNewOfficeList);
			} else {
				ToastUtil.showShortToast(this, "至少要有一条办公室信息!");
				return null;
			}
		}
		return bean;
	}

	@Override
	protected void onResume() {
		// Runs on each return from OfficeManagerActivity, so the count reflects offices added or
		// removed there.
		tv_lawyer_office_nums.setText("" + (OfficeInfoClass.addNewOfficeList.size() + OfficeInfoClass.netLawList.size()));
		super.onResume();
	}

	/**
	 * 进行加入律师的网络请求
	 */
	private void sendData(LawBean bean) {
		JSONObject result = null;
		try {
			// Runs on the JoinLawyerThread worker. A result other than 1 sends message 100 with
			// the server's exception_desc and leaves the screen open for another attempt.
			result = lc.requestToJoinLawyer2(reqType_JOINLAWYER, bean, "photo");
			Log.i("LawyerJoinActivity", "--->result:" + result.toString());
			if (result.optInt("result") != 1) {
				failDesc = result.optString("exception_desc");
				handler.sendEmptyMessage(100);
				return;
			} else {
				tips = result.optString("tips");
			}
		} catch (WSError e) {
			// A WSError is rewrapped as a PARSE error, and its localized tip becomes failDesc;
			// message 0 then shows it and finishes.
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
			failDesc = mWSError.getTip(LaywerJoinActivity.this);
			e.printStackTrace();
		}
		if (mWSError != null) {
			handler.sendEmptyMessage(0);
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 修改律师资料的网络请求
	 */
	private void modifyLawyerInfo(String reqType_MODIFY, LawBean bean, int lawId, String url) {
		JSONObject result = null;
		// Reset before each attempt so that an earlier failure does not turn this attempt's
		// success into message 0.
		mWSError = null;
		try {
			result = lc.requestToJoinModifyLawyer(reqType_MODIFY, bean, lawId, url);
			Log.i("modify", "--->modify:" + result.toString());
			if (result.optInt("result") != 1) {
				failDesc = result.optString("exception_desc");
				handler.sendEmptyMessage(100);
				return;
			} else {
				tips = result.optString("tips");
			}
		} catch (WSError e) {
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
			failDesc = mWSError.getTip(LaywerJoinActivity.this);
			e.printStackTrace();
		}
		if (mWSError != null) {
			handler.sendEmptyMessage(0);
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views. Both join and modify success arrive as message 1, which clears the lists, sets
	 * StaticString.isJoinLawyer and finishes.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:// 提交失败
				tipsFactory.dismissLoadingDialog();
				ToastUtil.showShortToast(LaywerJoinActivity.this, failDesc);
				finish();
				break;
			case 1:// 提交成功
				tipsFactory.dismissLoadingDialog();
				ToastUtil.showShortToast(LaywerJoinActivity.this, tips);
				clearList();
				StaticString.isJoinLawyer = true;
				finish();
				break;
			case 100:// 对网络数据加载失败进行提示
				tipsFactory.dismissLoadingDialog();
				ToastUtil.showShortToast(LaywerJoinActivity.this, failDesc);
				break;
			case 1000:
				tipsFactory.dismissLoadingDialog();
				// Message 1000 is sent by loadMyinfo after an exception, so mWSError is set when
				// this toast reads it.
				Toast.makeText(LaywerJoinActivity.this, mWSError.getTip(LaywerJoinActivity.this), Toast.LENGTH_SHORT).show();
				break;
			case 2:// 成功加载律师信息
				tipsFactory.dismissLoadingDialog();
				LawBean bean = (LawBean) msg.obj;
				setDataToViews(bean);
				break;
			case 3:// 未申请到数据
				tipsFactory.dismissLoadingDialog();
				ToastUtil.showShortToast(LaywerJoinActivity.this, "您还不是我们的注册律师!");
				finish();
				break;
			case 5:// 修改成功
				tipsFactory.dismissLoadingDialog();
				ToastUtil.showShortToast(LaywerJoinActivity.this, "修改成功");
				finish();
				break;
			case 14:
				tipsFactory.dismissLoadingDialog();
				StaticString.showToast(LaywerJoinActivity.this, "已申请,请勿重复申请");
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Carries the validated bean from the click handler to the worker thread.
	 */
	class JoinLawyerThread implements Runnable {
		private LawBean bean;

		public JoinLawyerThread(LawBean bean) {
			this.bean = bean;
		}

		@Override
		public void run() {
			sendData(bean);
		}
	}

	class ModifyThread implements Runnable {
		private LawBean bean;

		public ModifyThread(LawBean bean) {
			this.bean = bean;
		}

		@Override
		public void run() {
			// lawId is read when the thread runs, taking the value stored by setDataToViews.
			modifyLawyerInfo(reqType_MYINFO_MODIFI, bean, lawId, "photo");
		}
	}

	/**
	 *为popwindow 各个按钮添加点击事件
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mit_id_change_icon_take_photo:
				// The camera file is named from the wall clock by getPhotoFileName, and
				// toTakePhoto hands it to the camera as the output target.
				tempFile = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera", getPhotoFileName());
				toTakePhoto();
				frameLayout.setVisibility(View.GONE);
				menuWindow.dismiss();
				break;
			case R.id.mit_id_change_icon_from_photo:
				// The number in this name is thread CPU time in milliseconds from SystemClock, not
				// a wall-clock timestamp.
				sdcardTempFile = new File(Environment.getExternalStorageDirectory() + "/talmeria/except_chat/img/thumbnail",
						"tmp_pic_" + SystemClock.currentThreadTimeMillis() + ".jpg");
				pickPhoto();
				frameLayout.setVisibility(View.GONE);
				menuWindow.dismiss();
				break;
			case R.id.mit_id_change_icon_cancel:
				menuWindow.dismiss();
				frameLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 使用系统当前日期加以调整作为照片的名称
	 */
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal text, so the name is IMG_, eight date digits, an underscore,
		// six time digits and .jpg; two calls within the same second give the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 开启系统相机
	 */
	protected void toTakePhoto() {
		Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Log.e("", "uploadimage" + tempFile.toString());
		cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		// Result code 101 routes the capture to startPhotoZoom in onActivityResult.
		startActivityForResult(cameraintent, 101);
	}

	/**
	 * 开启系统图库
	 */
	protected void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// The picker is asked to crop square and write the result to sdcardTempFile, which
		// onActivityResult decodes under request code 100.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each editor result needs the returned result code to equal its request code and carry
		// data; otherwise the field keeps its text.
		if (requestCode == REQUEST_CODE_LAYWERNAME && resultCode == REQUEST_CODE_LAYWERNAME && data != null) {
			setText(tv_lawyer_name, data);
		} else if (requestCode == REQUEST_CODE_COMPANYNAME && resultCode == REQUEST_CODE_COMPANYNAME && data != null) {
			setText(tv_lawyer_company_name, data);
		} else if (requestCode == REQUEST_CODE_WEBSITE && resultCode == REQUEST_CODE_WEBSITE && data != null) {
			setText(tv_lawyer_company_website, data);
		} else if (requestCode == REQUEST_CODE_INTRODUCE && resultCode == REQUEST_CODE_INTRODUCE && data != null) {
			setText(tv_lawyer_indroduce_description, data);
		} else if (requestCode == REQUEST_CODE_BUSINESS && resultCode == REQUEST_CODE_BUSINESS && data != null) {
			setText(tv_lawyer_business_description, data);
		} else if (requestCode == 100) {// 从相册中回来
			// The result code is not checked here: if no file was written, decoding yields null
			// and the method returns before srcPath changes.
			Bitmap bmp = null;
			bmp = BitmapFactory.decodeFile(sdcardTempFile.getAbsolutePath());
			if (bmp == null) {
				return;
			}
			userIcon.setImageBitmap(bmp);
			srcPath = sdcardTempFile.toString();
			Log.e("", "userimage  " + srcPath.toString());
		} else if (requestCode == 101 && resultCode == RESULT_OK) {// 从相机回来并向系统申请裁切
			// A successful capture is passed on to the crop screen, whose result comes back under
			// 102.
			startPhotoZoom(Uri.fromFile(tempFile));
		} else if (requestCode == 102) {// 从裁切界面回来
			if (data != null) {
				sentPicToNext(data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 启动系统裁切
	 */
	private void startPhotoZoom(Uri uri) {
		// Uses the system crop action with a 1:1 aspect ratio and a 300 by 300 output. With
		// return-data set, the crop returns the bitmap in the result extras under the key data.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置宽高比例
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 设置裁切图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		startActivityForResult(intent, 102);
	}

	/**
	 * 处理裁切后的图片
	 */
	private void sentPicToNext(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			// The cropped bitmap is shown, saved by writeToSdcardDD under a time-based name, and
			// srcPath is set to that name inside the thumbnail directory so toSubmit sends it.
			Bitmap photo = bundle.getParcelable("data");
			if (null != photo) {
				userIcon.setImageBitmap(photo);
				String f = getPhotoFileNameUser();
				srcPath = Environment.getExternalStorageDirectory() + "/talmeria/except_chat/img/thumbnail/" + f;
				imageUtil.writeToSdcardDD(f, photo);
				Log.e("", "userimage  " + srcPath.toString() + "  " + f.toString());
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileNameUser() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	private void setText(TextView tv, Intent data) {
		Bundle bundle = data.getExtras();
		// The editor returns the entered text under the key context.
		String str = bundle.getString("context");
		tv.setText(str);
	}

	private void loadMyinfo() {
		LawBean lawBean = new LawBean();
		try {
			// Runs on LoadMyInfoThread. The data field arrives as a JSON string and is parsed
			// separately below.
			JSONObject result = lc.requestMyInfo("0224");
			JSONObject datas = null;
			int resultCode = result.getInt("result");
			String dataText = result.getString("data");
			Log.i("MyInfo", "--->myinfo:" + dataText);
			// Empty data or the literal text null means no profile exists, and message 3 tells the
			// user and closes the screen.
			if (dataText != null && !dataText.equals("null") && !dataText.equals("")) {
				datas = new JSONObject(dataText);
				lawBean.setOffice(datas.getString("office"));
				lawBean.setLawIconUrl(datas.getString("lawyerimgURL"));
				lawBean.setWebsite(datas.getString("website"));
				lawBean.setLaywerId(datas.getInt("lawyer_id"));
				lawBean.setLawName(datas.getString("lawyer_name"));
				lawBean.setDescription(datas.getString("introduction"));
				lawBean.setBusiness(datas.getString("business"));
				List<OfficeBean> tabslist = new ArrayList<OfficeBean>();
				JSONArray array = datas.getJSONArray("tabs");
				for (int i = 0; i < array.length(); i++) {
					OfficeBean officebean = new OfficeBean();
					JSONObject tab = array.getJSONObject(i);
					officebean.setCity_cnName(tab.getString("city_cname"));
					officebean.setCity_EnName(tab.getString("city"));
					officebean.setCountry_cnName(tab.getString("country_cname"));
					officebean.setCountry_EnName(tab.getString("country"));
					officebean.setStreet(tab.getString("street"));
					officebean.setTelephone(tab.getString("telephone"));
					officebean.setOfficeId(tab.getInt("tab_id"));
					officebean.setFax(tab.getString("fax"));
					officebean.setEmail(tab.getString("email"));
					tabslist.add(officebean);
				}
				lawBean.setOfficeInfolist(tabslist);
				// The result code is checked only after the data has been parsed, so a non-1
				// result that still carries data sends message 0 and closes the screen.
				if (resultCode != 1) {
					failDesc = result.optString("exception_desc");
					handler.sendEmptyMessage(0);
					return;
				}
			} else {
				handler.sendEmptyMessage(3);
				return;
			}
		} catch (WSError e) {
			e.printStackTrace();
			// Any network, parse or JSON exception is recorded in mWSError, which routes the
			// outcome below to message 1000.
			mWSError = e;
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		}

		// Message 2 is sent whenever no exception was caught and a record was read.
		if (mWSError == null) {
			Message mes = new Message();
			mes.obj = lawBean;
			mes.what = 2;
			handler.sendMessage(mes);
		} else {
			handler.sendEmptyMessage(1000);
		}
	}

	class LoadMyInfoThread implements Runnable {
		@Override
		public void run() {
			loadMyinfo();
		}
	}
}
