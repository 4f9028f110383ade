/*
 * Screen where a user fills in a lawyer profile (photo, name, firm name, website, introduction,
 * business scope and offices) and either submits it as a new join request or, when started with
 * the string extra "flag" equal to "myInfo", loads the current profile from the server and submits
 * edits. Each text field is edited in JoinLawyerInputInfoActivity through startActivityForResult
 * and copied back in onActivityResult. The photo comes either from a camera shot followed by a
 * crop, or from a gallery pick that crops itself, and its local path is kept in srcPath. Office
 * entries live in the static lists of OfficeInfoClass, so this screen empties them on entry and
 * whenever it leaves for good. Network calls run on plain threads through LogicProxy and reach the
 * UI thread only as integer messages to handler, with their text left in the shared fields
 * failDesc, tips and mWSError.
 */
package com.talmeria.main.zmit2.yimin;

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
import android.provider.MediaStore.Images.Media;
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

/**
 * One onClick serves the back button, the submit button and every profile row; the photo popup has
 * its own listener, itemsOnClick.
 */
public class LaywerJoinActivity extends Activity implements OnClickListener {
	private TextView free_advice;
	private LinearLayout back_linear;
	private RelativeLayout rl_lawyer_icon, rl_lawyer_name,
			rl_lawyer_company_name, rl_lawyer_company_website,
			rl_lawyer_introduction, rl_lawyer_business, rl_lawyer_office;
	private TextView tv_lawyer_name, tv_lawyer_company_name,
			tv_lawyer_company_website, tv_lawyer_indroduce_description,
			tv_lawyer_business_description;
	/**
	 * Each request code is also sent to the input screen as its int "flag" extra, and
	 * onActivityResult accepts a result only when the returned resultCode equals that same number.
	 */
	private static final int REQUEST_CODE_LAYWERNAME = 1;
	private static final int REQUEST_CODE_COMPANYNAME = 2;
	private static final int REQUEST_CODE_WEBSITE = 3;
	private static final int REQUEST_CODE_INTRODUCE = 6;
	private static final int REQUEST_CODE_BUSINESS = 7;
	/**
	 * Read from the starting Intent; null or any value other than "myInfo" puts the screen in join
	 * mode.
	 */
	private String flag = "";
	private TextView title;
	private String inputContent = "";
	private TipsFactory tipsFactory;
	private LogicProxy lc = new LogicProxy();
	/**
	 * Request type codes are passed unchanged to LogicProxy, one for joining and one for
	 * modifying; loadMyinfo passes its own code inline.
	 */
	private static final String reqType_JOINLAWYER = "0222";
	private static final String reqType_MYINFO_MODIFI = "0223";
	private PopupWindow menuWindow;
	private LinearLayout frameLayout;// 利用这个来模拟popwindow的黑影
	/**
	 * Camera output file, created in itemsOnClick just before toTakePhoto reads it, so it is null
	 * until the user first picks "take photo".
	 */
	private File tempFile;
	/**
	 * Output file the gallery picker is asked to write its cropped image into; request 100 decodes
	 * it from here.
	 */
	private File sdcardTempFile;
	/**
	 * failDesc and tips are written by worker threads and read by handler after the matching
	 * message arrives, so each write must happen before the message is sent.
	 */
	private String failDesc = "";
	private String tips = "提示,成功提交";
	private TextView tv_lawyer_office_nums;// 办公室的个数
	private ImageView userIcon;// 用户头像图片
	private ImageDownloader imageUtil;
	private String srcPath;// 用户头像的本地路径
	/**
	 * Error from the last network call; handler case 1000 reads it, so it must be non-null
	 * whenever 1000 is sent.
	 */
	private WSError mWSError = null;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Set only from the loaded profile in setDataToViews and sent with a modify request; it stays
	 * 0 until handler case 2 has run.
	 */
	private int lawId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lawyerjoin);
		// flag must be read first because initViews decides on it whether to load the existing
		// profile.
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
		// Both caches are cleared and the options below turn caching off, so the avatar URL is
		// fetched again each time rather than showing a stale image.
		imageLoader.clearMemoryCache();
		imageLoader.clearDiskCache();
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisk(false)
				.showImageOnLoading(R.drawable.default_person)
				.showImageOnFail(R.drawable.default_person).build();
	}

	private void initViews() {
		// The office lists are static and outlive this activity, so entries from an earlier visit
		// are dropped before anything is shown or loaded.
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

		userIcon = (ImageView) this.findViewById(R.id.mit_id_userinfo_icon);// 用户头像
		tv_lawyer_name = (TextView) findViewById(R.id.tv_lawyer_name);
		tv_lawyer_company_name = (TextView) findViewById(R.id.tv_lawyer_company_name);
		tv_lawyer_company_website = (TextView) findViewById(R.id.tv_lawyer_company_website);
		tv_lawyer_indroduce_description = (TextView) findViewById(R.id.tv_lawyer_indroduce_description);
		tv_lawyer_business_description = (TextView) findViewById(R.id.tv_lawyer_business_description);
		tv_lawyer_office_nums = (TextView) findViewById(R.id.tv_lawyer_office_nums);

		frameLayout = (LinearLayout) this
				.findViewById(R.id.zmit_id_change_framelay_above); // 弹窗时的背景遮罩

		free_advice.setOnClickListener(this);
		back_linear.setOnClickListener(this);
		rl_lawyer_icon.setOnClickListener(this);
		rl_lawyer_name.setOnClickListener(this);
		rl_lawyer_company_name.setOnClickListener(this);
		rl_lawyer_company_website.setOnClickListener(this);
		rl_lawyer_introduction.setOnClickListener(this);
		rl_lawyer_business.setOnClickListener(this);
		rl_lawyer_office.setOnClickListener(this);
		// Only "myInfo" triggers a load; join mode starts with empty fields and the layout's own
		// title.
		if (flag != null) {
			if (flag.equals("myInfo")) {
				title.setText("我的资料");
				tipsFactory.showLoadingDialog(this);
				new Thread(new LoadMyInfoThread()).start();
			}
		}
	}

	/**
	 * Called by handler case 2 on the UI thread with the bean that loadMyinfo built from the
	 * server reply.
	 */
	private void setDataToViews(LawBean bean) {
		if (bean == null) {
			ToastUtil.showShortToast(this, "数据加载异常!");
		}
		imageLoader.displayImage(bean.getLawIconUrl(), userIcon, options);
		tv_lawyer_name.setText(bean.getLawName());
		tv_lawyer_company_name.setText(bean.getOffice());
		tv_lawyer_company_website.setText(bean.getWebsite());
		tv_lawyer_indroduce_description.setText(bean.getDescription());
		tv_lawyer_business_description.setText(bean.getBusiness());
		lawId = bean.getLaywerId();
		// Server offices are appended to netLawList; the count shown is new plus server offices,
		// e.g. 1 newly added and 2 loaded gives "3".
		OfficeInfoClass.netLawList.addAll(bean.getOfficeInfolist());
		tv_lawyer_office_nums.setText(""
				+ (OfficeInfoClass.addNewOfficeList.size() + OfficeInfoClass.netLawList.size()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_linear:

			if (isShowBakDialog()) {
				showBackDialog();
			} else {
				finish();
			}
			break;

		case R.id.free_advice:// 提交信息至服务器

			// The loading dialog is shown before validation, so every branch below that starts no
			// thread has to dismiss it itself.
			tipsFactory.showLoadingDialog(this);
			if (flag != null && flag.equals("myInfo")) {
				// In edit mode toSubmit has already shown its own toast when it returns null, so
				// only the dialog is dismissed here.
				LawBean bean = toSubmit();
				if (bean != null) {
					if (StaticString.isNetworkConnected(this)) {
						// ModifyThread sends the lawId field as it stands when the thread runs.
						new Thread(new ModifyThread(bean)).start();
					} else {
						tipsFactory.dismissLoadingDialog();
						ToastUtil.showShortToast(this, "网络不给力,请稍后重试!");
					}
				} else {
					tipsFactory.dismissLoadingDialog();
				}

			} else {
				LawBean bean = toSubmit();
				if (bean != null) {
					// Join mode does no connectivity check; a failed request comes back as a
					// WSError and handler message 1000.
					new Thread(new JoinLawyerThread(bean)).start();
				} else {
					tipsFactory.dismissLoadingDialog();
					ToastUtil.showShortToast(this, "请完善律师信息再提交!");
				}

			}
			break;
		case R.id.rl_lawyer_icon:

			// frameLayout is shown behind the popup as a dim mask and hidden again by the dismiss
			// listener below.
			frameLayout.setVisibility(View.VISIBLE);
			menuWindow = new PopWindowTest(LaywerJoinActivity.this,
					itemsOnClick, frameLayout);// 这个是底部对话框的事件

			// Hides the mask on every dismissal, including a tap outside the popup.
			menuWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					frameLayout.setVisibility(View.GONE);
				}
			});

			menuWindow.showAtLocation(
					(View) LaywerJoinActivity.this.findViewById(R.id.mit_id_change_main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 这个是底部对话框的父布局
			break;
		case R.id.rl_lawyer_name:// 律师的姓名
			// The current text is passed as "input" so the editor opens prefilled, and the int
			// "flag" tells it which field it edits.
			inputContent = tv_lawyer_name.getText().toString();
			Intent laywerNameIntent = new Intent(this,
					JoinLawyerInputInfoActivity.class);
			laywerNameIntent.putExtra("flag", 1);
			laywerNameIntent.putExtra("input", inputContent);
			startActivityForResult(laywerNameIntent, REQUEST_CODE_LAYWERNAME);
			break;
		case R.id.rl_lawyer_company_name:// 事务所名称
			inputContent = tv_lawyer_company_name.getText().toString();
			Intent companyNameIntent = new Intent(this,
					JoinLawyerInputInfoActivity.class);
			companyNameIntent.putExtra("flag", 2);
			companyNameIntent.putExtra("input", inputContent);
			startActivityForResult(companyNameIntent, REQUEST_CODE_COMPANYNAME);
			break;
		case R.id.rl_lawyer_company_website:// 事务所网址
			inputContent = tv_lawyer_company_website.getText().toString();
			Intent companyWebSiteIntent = new Intent(this,
					JoinLawyerInputInfoActivity.class);
			companyWebSiteIntent.putExtra("flag", 3);
			companyWebSiteIntent.putExtra("input", inputContent);
			startActivityForResult(companyWebSiteIntent, REQUEST_CODE_WEBSITE);
			break;
		case R.id.rl_lawyer_introduction:// 律师简介
			inputContent = tv_lawyer_indroduce_description.getText().toString();
			Intent introduceIntent = new Intent(this,
					JoinLawyerInputInfoActivity.class);
			introduceIntent.putExtra("flag", 6);
			introduceIntent.putExtra("input", inputContent);
			startActivityForResult(introduceIntent, REQUEST_CODE_INTRODUCE);
			break;
		case R.id.rl_lawyer_business:// 业务范围
			inputContent = tv_lawyer_business_description.getText().toString();
			Intent businessIntent = new Intent(this,
					JoinLawyerInputInfoActivity.class);
			businessIntent.putExtra("flag", 7);
			businessIntent.putExtra("input", inputContent);
			startActivityForResult(businessIntent, REQUEST_CODE_BUSINESS);
			break;
		case R.id.rl_lawyer_office:// 办公室管理
			// Started without a result; the office count is refreshed in onResume when the user
			// comes back.
			Intent intent2 = new Intent(this, OfficeManagerActivity.class);
			startActivity(intent2);

			break;
		default:
			break;
		}
	}

	/**
	 * Returns true when any text field is empty or no new office was added, so leaving needs
	 * confirmation; in edit mode without new offices it is therefore true even when every field is
	 * filled.
	 */
	private boolean isShowBakDialog() {
		String tv_name = getViewText(tv_lawyer_name);
		String tv_company_name = getViewText(tv_lawyer_company_name);
		String tv_company_website = getViewText(tv_lawyer_company_website);
		String tv_introduce = getViewText(tv_lawyer_indroduce_description);
		String tv_business = getViewText(tv_lawyer_business_description);

		if (tv_name.equals("")
				|| tv_company_name.equals("")
				|| tv_company_website.equals("")
				|| tv_introduce.equals("")
				|| tv_business.equals("")
				|| OfficeInfoClass.addNewOfficeList.size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Cancel only closes the dialog; confirm empties the static office lists before finishing, so
	 * no entries leak into the next visit.
	 */
	private void showBackDialog() {
		final View view = LayoutInflater.from(this).inflate(
				R.layout.addcancel, null);
		TextView tv_tips = (TextView) view.findViewById(R.id.tips_content);
		tv_tips.setText("确认放弃已修改的内容吗");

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
				dialog.dismiss();
				LaywerJoinActivity.this.finish();
			}
		});
	}

	/**
	 * Empties every shared OfficeInfoClass list that this screen and the office manager work on.
	 */
	private void clearList() {
		OfficeInfoClass.addNewOfficeList.clear();
		OfficeInfoClass.netLawList.clear();
		OfficeInfoClass.lawBeanList.clear();
		OfficeInfoClass.addNewOfficeList.clear();
		OfficeInfoClass.delLawbeanList.clear();
		OfficeInfoClass.modifyBeanList.clear();
	}

	/**
	 * Checks fields in a fixed order (photo, name, firm, website, introduction, business, offices)
	 * and returns null at the first failure, with a toast for most of them; a fully filled bean is
	 * returned only when all checks pass.
	 */
	private LawBean toSubmit() {
		String tv_name = getViewText(tv_lawyer_name);
		String tv_company_name = getViewText(tv_lawyer_company_name);
		String tv_company_website = getViewText(tv_lawyer_company_website);
		String tv_introduce = getViewText(tv_lawyer_indroduce_description);
		String tv_business = getViewText(tv_lawyer_business_description);

		LawBean bean = new LawBean();

		// In edit mode the photo may be left unchanged and an empty icon URL is sent; in join mode
		// a local photo path is required.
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

		if (tv_name != null && !tv_name.equals("")) {
			bean.setLawName(tv_name);
		} else {
			ToastUtil.showShortToast(this, "请输入姓名!");
			return null;
		}
		if (tv_company_name != null && !tv_company_name.equals("")) {
			bean.setOffice(tv_company_name);
		} else {
			ToastUtil.showShortToast(this, "请输入事务所名称!");
			return null;
		}
		// An empty website returns null without a toast of its own; in join mode the caller then
		// shows its generic "complete the info" toast.
		if (tv_company_website != null && !tv_company_website.equals("")) {
			bean.setWebsite(tv_company_website);
		} else {
			return null;
		}

		if (tv_introduce != null && !tv_introduce.equals("")) {
			bean.setDescription(tv_introduce);
		} else {
			ToastUtil.showShortToast(this, "请输入简介!");
			return null;
		}
		if (tv_business != null && !tv_business.equals("")) {
			bean.setBusiness(tv_business);
		} else {
			ToastUtil.showShortToast(this, "请输入业务范围!");
			return null;
		}

		// Offices are required only in join mode; the check reads lawBeanList while the bean
		// receives addNewOfficeList.
		if (flag != null && flag.equals("myInfo")) {
			Log.e("LaywerJoinActivity", "--->修改资料时,可以不添加办公室信息!");
		} else {
			if (OfficeInfoClass.lawBeanList != null
					&& OfficeInfoClass.lawBeanList.size() > 0) {
				bean.setOfficeInfolist(OfficeInfoClass.addNewOfficeList);
			} else {
				ToastUtil.showShortToast(this, "请添加办公室信息!");
				return null;
			}
		}

		return bean;
	}

	/**
	 * Returns null, after a toast, when the view is missing, otherwise the view's current text.
	 */
	private String getViewText(TextView tv) {
		String text = null;
		if (tv != null) {
			text = tv.getText().toString();
		} else {
			ToastUtil.showShortToast(this, "找不到组件!");
		}

		return text;
	}

	@Override
	protected void onResume() {
		// Refreshes the office count after returning from OfficeManagerActivity, using the same
		// sum as setDataToViews.
		tv_lawyer_office_nums
				.setText(""
						+ (OfficeInfoClass.addNewOfficeList.size() + OfficeInfoClass.netLawList
								.size()));
		super.onResume();
	}

	// 添加律师接口中子线程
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

	/**
	 * Runs on a worker thread and reports only through handler: 100 on server rejection (then
	 * returns), 1000 on WSError, 1 on success.
	 */
	private void sendData(LawBean bean) {
		// Reset so an error from an earlier request is not reported again.
		mWSError = null;
		try {
			JSONObject result = lc.requestToJoinLawyer2(reqType_JOINLAWYER,
					bean, "photo");
			Log.i("LawyerJoinActivity", "--->result:" + result.toString());
			// optInt returns 0 when "result" is missing, so a reply without it counts as a
			// rejection and sends 100.
			if (result.optInt("result") != 1) {
				failDesc = result.optString("exception_desc");
				handler.sendEmptyMessage(100);
				return;
			} else {
				tips = result.optString("tips");
			}
		} catch (WSError e) {
			// Any WSError is rewrapped with the PARSE category while keeping its message, which
			// handler case 1000 turns into a tip.
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
			e.printStackTrace();
		}

		if (mWSError != null) {
			handler.sendEmptyMessage(1000);
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	//修改律师资料子线程
	class ModifyThread implements Runnable {
		private LawBean bean;

		public ModifyThread(LawBean bean) {
			this.bean = bean;
		}

		@Override
		public void run() {
			// Same reporting through handler as sendData: 100 on rejection, 1000 on WSError, 1 on
			// success.
			modifyLawyerInfo(reqType_MYINFO_MODIFI, bean, lawId, "photo");
		}
	}

	//修改律师资料方法
	private void modifyLawyerInfo(String reqType, LawBean bean, int lawId,
			String photo) {
		// Cleared so that message 1000 reflects only this request.
		mWSError = null;
		try {
			JSONObject result = lc.requestToJoinModifyLawyer(reqType, bean,
					lawId, photo);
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
			e.printStackTrace();
		}

		if (mWSError != null) {
			handler.sendEmptyMessage(1000);
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	// ---------------------头像获取----------------

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	protected void toTakePhoto() {
		// 打开照相机，拍照
		Intent cameraintent = new Intent("android.media.action.IMAGE_CAPTURE");
		// tempFile must already be set by itemsOnClick, as toString on null would throw here.
		Log.e("", "uploadimage" + tempFile.toString());
		// With EXTRA_OUTPUT the full photo is written to tempFile, which is why request 101 reads
		// the file and not the returned Intent.
		cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
				android.net.Uri.fromFile(tempFile));
		// 执行拍照
		startActivityForResult(cameraintent, 101);
	}

	protected void pickPhoto() {
		// 打开图库
		Intent intent = new Intent(Intent.ACTION_PICK);
		// The crop extras ask the picker for a 1:1 crop saved into sdcardTempFile, so request 100
		// reads that file and not the returned data.
		intent.setDataAndType(Media.EXTERNAL_CONTENT_URI, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				android.net.Uri.fromFile(sdcardTempFile));
		// 截取图片
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each field result is taken only when both codes match and data is present, and then
		// copies the "context" extra into its view.
		if (requestCode == REQUEST_CODE_LAYWERNAME && resultCode == 1) {
			if (data != null) {
				setText(tv_lawyer_name, data);
			}
		} else if (requestCode == REQUEST_CODE_COMPANYNAME && resultCode == 2) {
			if (data != null) {
				setText(tv_lawyer_company_name, data);
			}
		} else if (requestCode == REQUEST_CODE_WEBSITE && resultCode == 3) {
			if (data != null) {
				setText(tv_lawyer_company_website, data);
			}
		} else if (requestCode == REQUEST_CODE_INTRODUCE && resultCode == 6) {
			if (data != null) {
				setText(tv_lawyer_indroduce_description, data);
			}
		} else if (requestCode == REQUEST_CODE_BUSINESS && resultCode == 7) {
			if (data != null) {
				setText(tv_lawyer_business_description, data);
			}
		} else if (requestCode == 100) {
			Bitmap bmp = BitmapFactory.decodeFile(sdcardTempFile
					.getAbsolutePath());
			if (bmp == null) {
				return;
			}

			userIcon.setImageBitmap(bmp);

			// The path of the cropped gallery image becomes the photo that toSubmit attaches.
			srcPath = sdcardTempFile.toString();
			Log.e("", "userimage  " + srcPath.toString());

		} else if (requestCode == 101 && resultCode == RESULT_OK) {
			// 来自于相机的数据
			startPhotoZoom(Uri.fromFile(tempFile));

		} else if (requestCode == 102 && data != null)

		{
			sentPicToNext(data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void startPhotoZoom(Uri uri) {

		// Asks a crop activity for a 1:1 image of 300 by 300 pixels; "return-data" true puts the
		// bitmap in the result extras under "data" rather than in a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);

		intent.putExtra("noFaceDetection", true);

		startActivityForResult(intent, 102);

	}

	/**
	 * Shows the cropped bitmap, saves it through imageUtil under a timestamp name, and builds
	 * srcPath from the same name f in the thumbnail folder so the submit step can find it.
	 */
	private void sentPicToNext(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");

			if (photo != null) {

				userIcon.setImageBitmap(photo);
				String f = getPhotoFileNameUser();
				srcPath = Environment.getExternalStorageDirectory()
						+ "/talmeria/except_chat/img/thumbnail/" + f;
				imageUtil.writeToSdcardDD(f, photo);

				Log.e("", "userimage  " + srcPath.toString() + "  "
						+ f.toString());

			}
		}

	}

	/**
	 * Same name format as getPhotoFileName: IMG_, date digits, underscore, time digits and .jpg.
	 */
	private String getPhotoFileNameUser() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * The input screen returns its text in the extra "context"; data has already been checked for
	 * null by onActivityResult.
	 */
	private void setText(TextView tv, Intent data) {
		Bundle b = data.getExtras();
		String content = b.getString("context");
		tv.setText(content);

	}

	/**
	 * Created while the activity is constructed on the main thread, so every case runs on the UI
	 * thread and can touch views and dialogs.
	 */
	public android.os.Handler handler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by loadMyinfo when the server rejects the profile request; the toast shows
			// failDesc and the screen closes.
			case 0:
				tipsFactory.dismissLoadingDialog();
				ToastUtil.showShortToast(LaywerJoinActivity.this, failDesc);
				finish();
				break;
			// Success for both join and modify: clears the static office lists and sets
			// StaticString.isJoinLawyer before closing.
			case 1:
				tipsFactory.dismissLoadingDialog();
				ToastUtil.showShortToast(LaywerJoinActivity.this, tips);
				clearList();
				StaticString.isJoinLawyer = true;
				finish();

				break;
			// 显示拉取到的律师资料
			case 2:
				tipsFactory.dismissLoadingDialog();
				LawBean bean = (LawBean) msg.obj;
				setDataToViews(bean);

				break;
			// Sent when the profile reply has no data, which closes the screen with a notice.
			case 3:
				tipsFactory.dismissLoadingDialog();
				ToastUtil.showShortToast(LaywerJoinActivity.this, "您还未申请成为加盟律师!");
				finish();
				break;
			case 5:
				tipsFactory.dismissLoadingDialog();
				ToastUtil.showShortToast(LaywerJoinActivity.this, "修改成功");
				finish();
				break;

			// A rejection leaves the screen open with the entered data so the user can correct it
			// and submit again.
			case 100:
				tipsFactory.dismissLoadingDialog();
				ToastUtil.showShortToast(LaywerJoinActivity.this, failDesc);
				break;
			// mWSError was set by the worker before it sent 1000, and getTip turns it into a
			// message for the user.
			case 1000:
				tipsFactory.dismissLoadingDialog();
				Toast.makeText(LaywerJoinActivity.this,
						mWSError.getTip(LaywerJoinActivity.this),
						Toast.LENGTH_SHORT).show();
				break;

			case 14:
				tipsFactory.dismissLoadingDialog();

				StaticString.showToast(LaywerJoinActivity.this, "已申请,请勿重复申请");

				finish();
				break;
			}
		}
	};

	// 图片弹出后所点击弹出的item监听
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {

			// The file name is fixed before the camera starts so that onActivityResult can reopen
			// the same file for cropping.
			case R.id.mit_id_change_icon_take_photo:
				tempFile = new File(
						Environment.getExternalStorageDirectory()
								+ "/DCIM/Camera",
						getPhotoFileName());
				toTakePhoto(); // 拍照功能
				frameLayout.setVisibility(View.GONE);
				menuWindow.dismiss();
				break;
			case R.id.mit_id_change_icon_from_photo:
				// The gallery crop target lives in the same thumbnail folder that sentPicToNext
				// writes camera crops into.
				sdcardTempFile = new File(
						Environment.getExternalStorageDirectory()
								+ "/talmeria/except_chat/img/thumbnail",
						"tmp_pic_" + SystemClock.currentThreadTimeMillis()
								+ ".jpg");
				pickPhoto(); // 打开相册得代码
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

	// 拉取律师个人信息子线程
	class LoadMyInfoThread implements Runnable {
		@Override
		public void run() {
			loadMyinfo();
		}
	}

	// 拉取律师个人信息
	private void loadMyinfo() {
		LawBean bean = new LawBean();
		try {
			JSONObject obj = lc.requestMyInfo("0224");
			int resultCode = obj.getInt("result");
			// "data" holds a JSON string that is parsed again below; a JSON null reads back as the
			// text "null", hence that check.
			String dataString = obj.getString("data");
			Log.i("MyInfo", "--->myinfo:" + dataString);
			if (dataString != null && !dataString.equals("null")
					&& !dataString.equals("")) {
				JSONObject object = new JSONObject(dataString);
				bean.setOffice(object.getString("office"));
				bean.setLawIconUrl(object.getString("lawyerimgURL"));
				bean.setWebsite(object.getString("website"));
				bean.setLaywerId(object.getInt("lawyer_id"));
				bean.setLawName(object.getString("lawyer_name"));
				bean.setDescription(object.getString("introduction"));
				bean.setBusiness(object.getString("business"));
				List<OfficeBean> officeBeanList = new ArrayList<OfficeBean>();
				// Each entry of "tabs" becomes one OfficeBean; a missing key makes getString or
				// getInt throw JSONException, which ends in message 1000.
				JSONArray tabs = object.getJSONArray("tabs");
				for (int i = 0; i < tabs.length(); i++) {
					OfficeBean officeBean = new OfficeBean();
					JSONObject jsonObj = tabs.getJSONObject(i);
					officeBean.setCity_cnName(jsonObj.getString("city_cname"));
					officeBean.setCity_EnName(jsonObj.getString("city"));
					officeBean.setCountry_cnName(jsonObj
							.getString("country_cname"));
					officeBean.setCountry_EnName(jsonObj.getString("country"));
					officeBean.setStreet(jsonObj.getString("street"));
					officeBean.setTelephone(jsonObj.getString("telephone"));
					officeBean.setOfficeId(jsonObj.getInt("tab_id"));
					officeBean.setFax(jsonObj.getString("fax"));
					officeBean.setEmail(jsonObj.getString("email"));
					officeBeanList.add(officeBean);
				}
				bean.setOfficeInfolist(officeBeanList);
				// result is checked only after parsing, so a malformed body is reported as 1000
				// even when the server also rejected the request.
				if (resultCode != 1) {
					failDesc = obj.optString("exception_descs");
					handler.sendEmptyMessage(0);
					return;
				}
			} else {
				handler.sendEmptyMessage(3);
				return;
			}
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		}

		// Only a run with no caught error delivers the bean to the UI through message 2.
		if (mWSError == null) {
			Message msg = new Message();
			msg.obj = bean;
			msg.what = 2;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(1000);
		}
	}

}
