/*
 * Runs a create-club form: category and club type are picked from a bottom wheel dialog, while the
 * Chinese name, English name and description are edited in child activities that return their
 * text. A text view still showing "请选择" or "点击输入" counts as not filled, both for the submit check
 * and for the leave confirmation. The values that checkCanSubmit and the wheel dialog store in
 * fields are read by a worker thread in submit(). That thread posts a message code to the handler,
 * which shows the result on the UI thread. When creation succeeds, a second worker fetches the new
 * club by English name and opens the club home with it.
 */
package com.talmeria.club;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.commom.wheel.ArrayWheelAdapter;
import com.talmeria.main.zmit2.commom.wheel.WheelView;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Screen that collects the five required club fields, submits them, and on success opens the new
 * club's home page.
 */
public class ClubCreate extends MBaseActivity {
	private static final String REPTYPE_CREATE_CLUB = "1122";// 创建俱乐部

	/**
	 * Number of fields still showing their placeholder, recomputed from zero by backCheck; 5 means
	 * nothing has been entered.
	 */
	private int backCount;
	/**
	 * Filled-field counter that checkCanSubmit only increments, so each caller sets it back to 0
	 * after a check; otherwise a second tap would start from the old count.
	 */
	private int isOkCount;
	private LoadingData loading;
	private LogicProxy lc;
	/**
	 * Message codes sent to handler from worker threads: submit() sends 1–4, 6 and 7, and
	 * getClubDetail() sends 5.
	 */
	private static final int CREATE_CLUB_SUCCESS = 1;
	private static final int CREATE_CLUB_FAIL = 2;
	private static final int CREATE_CLUB_FAIL_OVER_COUNT = 3;
	private static final int CREATE_CLUB_FAIL_NO_MONEY = 4;
	private static final int GET_CLUB_DETAIL_SUCCESS = 5;
	private static final int CREATE_CLUB_FAIL_CLUB_EN_NAME_ERROR = 6;
	private static final int CREATE_CLUB_FAIL_CLUB_EN_NAME_REPEAT = 7;

	private View view;
	private AlertDialog dialog;
	private Window window;
	private RelativeLayout classificationLayout;
	private TextView classificationText;
	/**
	 * Index into classificationTextStrings chosen on the wheel; checkCanSubmit turns it into
	 * group_id only once the category text has left its placeholder.
	 */
	private int classificationNum = 0;
	private String group_id;

	private RelativeLayout clubTypeLayout;
	private TextView clubTypeTextView;
	/**
	 * Wheel index as a string, so "0" for 私密 and "1" for 公开; it is set only when the wheel was
	 * opened with clubTypeTitle.
	 */
	private String club_type;

	private RelativeLayout joinWayLayout;
	private TextView joinWayTextView;
	private String join_method;

	private RelativeLayout accessPermissionLayout;
	private TextView accessPermissionTextView;
	private String access_method;

	private RelativeLayout postPermissionLayout;
	private TextView postPermissionTextView;
	private String write_method;

	private RelativeLayout chineseNameLayout;
	private TextView chineseNameTextView;
	private String cnName;

	private RelativeLayout englishNameLayout;
	private TextView englishNameTextView;
	private String enName;

	private RelativeLayout introductionLayout;
	private TextView introductionTextView;
	private String desc;

	private TextView cancelTextView;
	private TextView submiTextView;
	/**
	 * Raw create-club response, written by the submit worker thread.
	 */
	private JSONObject result;

	private View clickInput;
	private EditText clickInputText;
	private ImageView clearText;

	private WheelView onewhellview;
	private Button finish;
	private TextView seek_title;

	/**
	 * Order matters, because the wheel index becomes group_id: index 0 (情感) becomes "1" and index
	 * 15 (其他) becomes "100".
	 */
	private static final String[] classificationTextStrings = { "情感", "女性",
			"体育", "游戏", "娱乐", "音乐", "爱好", "生活", "财经", "校友", "同乡", "时政", "科技",
			"文学", "艺术", "其他" };
	private static final String[] clubTypeStrings = { "私密", "公开" };
	private static final String[] joinWayStrings = { "禁止加入", "申请加入", "随意加入" };
	private static final String[] accessPermissionStrings = { "仅会员可以访问",
			"随意访问" };
	private static final String[] postPermissionStrings = { "仅会员可以发文",
			"随意发文" };
	private static final String classificationTextTitle = "选择俱乐部分类";
	private static final String clubTypeTitle = "选择俱乐部类型";
	private static final String joinWayTitle = "选择成员加入方式";
	private static final String accessPermissionTitle = "选择访问权限";
	private static final String postPermissionTitle = "选择发文权限";
	/**
	 * Screen width in pixels, stored by initPopuWindow and used to pick the wheel text size.
	 */
	private int width;

	/**
	 * Entry i is true when everyItem[i] is filled, in the same order checkCanSubmit tests the
	 * rows; it is cleared at the start of every check.
	 */
	private boolean[] everyItemCheck = new boolean[5];
	private String[] everyItem = { "俱乐部分类", "俱乐部类型", "中文名称", "英文名称", "俱乐部描述" };

	private String englishNameTitle = "编辑俱乐部英文名称";
	private String chineseNameTitle = "编辑俱乐部中文名称";
	private String englishNameHint = "只能由字母、数字、下划线组成";
	private String chineseNameHint = "请输入俱乐部中文名";

	/**
	 * Built during activity construction, so messages from the worker threads run on the main
	 * thread, where dialogs and toasts can be shown. Failure codes hide the loading view and show
	 * a tip; code 1 keeps it up because getClubDetail continues the work.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CREATE_CLUB_SUCCESS:
				// Loading stays visible until the detail arrives or onClubDetailFail hides it.
				getClubDetail();
				break;

			case CREATE_CLUB_FAIL:
				loading.dismiss();
				showTipDialog(
						getResources().getString(R.string.SC_TIP),
						getResources()
								.getString(R.string.club_create_club_fail));
				break;

			case CREATE_CLUB_FAIL_OVER_COUNT:
				loading.dismiss();
				showTipDialog(
						getResources().getString(R.string.SC_TIP),
						getResources()
								.getString(
										R.string.club_create_club_submit_fail_for_over_count));
				break;

			case CREATE_CLUB_FAIL_NO_MONEY:
				loading.dismiss();
				showTipDialog(
						getResources().getString(R.string.SC_TIP),
						getResources()
								.getString(
										R.string.club_create_club_submit_fail_for_no_money));
				break;
			case CREATE_CLUB_FAIL_CLUB_EN_NAME_ERROR:
				loading.dismiss();
				showTipDialog(
						getResources().getString(R.string.SC_TIP),
						getResources()
								.getString(
										R.string.club_create_club_submit_fail_for_club_en_name_error));
				break;
			case CREATE_CLUB_FAIL_CLUB_EN_NAME_REPEAT:
				loading.dismiss();
				showTipDialog(
						getResources().getString(R.string.SC_TIP),
						getResources()
								.getString(
										R.string.club_create_club_submit_fail_for_club_en_name_repeat));
				break;
			case GET_CLUB_DETAIL_SUCCESS:
				loading.dismiss();
				Toast.makeText(
						ClubCreate.this,
						getResources().getString(
								R.string.club_create_club_success),
						Toast.LENGTH_SHORT).show();
				// msg.obj is the detail JSON that getClubDetail attached.
				toClubHome((JSONObject) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_layout_create_club);
		// loading and lc must exist before initView, because the listeners it installs use both.
		loading = new LoadingData(ClubCreate.this);
		lc = new LogicProxy();
		initView();

	}

	/**
	 * Attaches the header and row listeners; the only rows wired here are category, type, English
	 * name, Chinese name and description.
	 */
	private void initView() {
		initCancel();
		initSubmit();
		InitClassification();
		InitClubType();
		initEnglishName();
		initChineseName();
		initIntroduction();
	}

	private void initSubmit() {
		submiTextView = (TextView) findViewById(R.id.club_index_create_club_head_commit);

		submiTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When not logged in, the tip carries SC_message1, and showTipDialog's OK button
				// recognises that text and opens LoginActivity.
				if (StaticString.isLogin) {
					// checkCanSubmit shows the loading view itself, so this branch hides it again;
					// the other branch keeps it until the confirm dialog is cancelled or the
					// request answers.
					if (!checkCanSubmit()) {
						loading.dismiss();
						isOkCount = 0;
						Log.e("ClubCreate", "checkCanSubmit--->false");

						// 判断哪些单元没有填写
						for (int i = 0; i < everyItemCheck.length; i++) {
							if (!everyItemCheck[i]) {
								if (i < 4) {
									// 前四项提示“选择”，最后一项提示“输入”
									showTipDialog(
											getResources()
													.getString(
															R.string.SC_TIP),
											getResources()
													.getString(
															R.string.club_create_club_submit_no_finished_need_select)
													+ everyItem[i]);
								} else {
									showTipDialog(
											getResources()
													.getString(
															R.string.SC_TIP),
											getResources()
													.getString(
															R.string.club_create_club_submit_no_finished_need_input)
													+ everyItem[i]);
								}
								break;
							}
						}

					} else {
						isOkCount = 0;
						// The OK button of submitDialog matches this tip text and calls submit().
						submitDialog(
								getResources().getString(R.string.SC_TIP),
								getResources()
										.getString(
												R.string.club_create_club_submit_tip));

					}
				} else {
					showTipDialog(
							getResources().getString(R.string.SC_TIP),
							getResources().getString(R.string.SC_message1));
				}
			}
		});
	}

	/**
	 * Clears the flags, compares each row's text with its placeholder, copies filled text into
	 * cnName, enName and desc, and returns true only when all five rows counted. It needs
	 * isOkCount to be 0 on entry; with four rows filled it returns false.
	 */
	private boolean checkCanSubmit() {
		loading.show();
		Arrays.fill(everyItemCheck, false);
		// Category and type rows use the placeholder "请选择"; the three text rows use "点击输入".
		if (!classificationText.getText().toString().equals("请选择")) {
			// 前15个分类对应编号1-15，“其他”对应100
			switch (classificationNum) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				group_id = String.valueOf(classificationNum + 1);
				break;
			case 15:
				group_id = "100";
				break;
			// Any other index leaves group_id as it was.
			default:
				break;
			}
			isOkCount++;
			everyItemCheck[0] = true;
			Log.e("isOkCount", "classificationText--->isOkCount" + isOkCount);
		}

		// Only marks the row; club_type was already stored by the wheel's finish button.
		if (!clubTypeTextView.getText().toString().equals("请选择")) {
			isOkCount++;
			everyItemCheck[1] = true;
			Log.e("isOkCount", "clubTypeTextView--->isOkCount" + isOkCount);
		}

		if (!chineseNameTextView.getText().toString().equals("点击输入")) {
			cnName = chineseNameTextView.getText().toString();
			isOkCount++;
			everyItemCheck[2] = true;
			Log.e("isOkCount", "chineseNameTextView--->isOkCount" + isOkCount);
		}

		if (!englishNameTextView.getText().toString().equals("点击输入")) {
			enName = englishNameTextView.getText().toString();
			isOkCount++;
			everyItemCheck[3] = true;
			Log.e("isOkCount", "englishNameTextView--->isOkCount" + isOkCount);
		}

		if (!introductionTextView.getText().toString().equals("点击输入")) {
			desc = introductionTextView.getText().toString();
			isOkCount++;
			everyItemCheck[4] = true;
			Log.e("isOkCount", "introductionTextView--->isOkCount" + isOkCount);
		}

		// 5 equals the number of rows in everyItemCheck.
		return (isOkCount == 5) ? true : false;
	}

	/**
	 * Returns true only when all five rows still show their placeholders, which lets cancel and
	 * back leave without asking. With only a description entered, backCount is 4, so the result is
	 * false and backDialog is shown.
	 */
	private boolean backCheck() {
		backCount = 0;
		if (classificationText.getText().toString().equals("请选择")) {
			backCount++;
			Log.e("backCount", "classificationText--->backCount" + backCount);

		}

		if (clubTypeTextView.getText().toString().equals("请选择")) {
			backCount++;
			Log.e("backCount", "clubTypeTextView--->backCount" + backCount);
		}

		if (englishNameTextView.getText().toString().equals("点击输入")) {
			backCount++;
			Log.e("backCount", "englishNameTextView--->backCount" + backCount);
		}

		if (chineseNameTextView.getText().toString().equals("点击输入")) {
			backCount++;
			Log.e("backCount", "chineseNameTextView--->backCount" + backCount);
		}

		if (introductionTextView.getText().toString().equals("点击输入")) {
			backCount++;
			Log.e("backCount", "introductionTextView--->backCount" + backCount);
		}

		return (backCount == 5) ? true : false;

	}

	/**
	 * Sends the create request off the UI thread using the fields stored by checkCanSubmit. Result
	 * "1" means success, "4" over count, "5" no money, "6" bad English name and "9" repeated
	 * English name. Any other value, a WSError or a JSONException becomes the generic failure.
	 */
	private void submit() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The worker thread prepares its own Looper before the network call. The Looper is
				// quit before loop() at the end, so the thread ends once the call is done.
				Looper.prepare();
				try {
					result = lc.requestCreateClub(REPTYPE_CREATE_CLUB, enName,
							cnName, desc, group_id, club_type);
					Log.e("ClubCreate", "CreateClub result---> "
							+ String.valueOf(result));
					// getString throws JSONException when "result" is absent, which ends in the
					// generic failure message.
					String resultCode = result.getString("result");
					if ("1".equals(resultCode)) {
						handler.sendEmptyMessage(CREATE_CLUB_SUCCESS);
					} else if ("4".equals(resultCode)) {
						handler.sendEmptyMessage(CREATE_CLUB_FAIL_OVER_COUNT);
					} else if ("5".equals(resultCode)) {
						handler.sendEmptyMessage(CREATE_CLUB_FAIL_NO_MONEY);
					} else if ("6".equals(resultCode)) {
						handler.sendEmptyMessage(CREATE_CLUB_FAIL_CLUB_EN_NAME_ERROR);
					} else if ("9".equals(resultCode)) {
						handler.sendEmptyMessage(CREATE_CLUB_FAIL_CLUB_EN_NAME_REPEAT);
					} else {
						handler.sendEmptyMessage(CREATE_CLUB_FAIL);
					}
				} catch (WSError e) {
					e.printStackTrace();
					handler.sendEmptyMessage(CREATE_CLUB_FAIL);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(CREATE_CLUB_FAIL);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Category row: a tap opens the wheel with the 16 categories, and the choice is written back
	 * into classificationText.
	 */
	private void InitClassification() {
		classificationText = (TextView) findViewById(R.id.club_index_create_club_classification_text);
		classificationLayout = (RelativeLayout) findViewById(R.id.club_index_create_club_classification);

		classificationLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initOneWheelView(classificationTextStrings,
						classificationTextTitle, classificationText);

			}
		});
	}

	private void InitClubType() {
		clubTypeTextView = (TextView) findViewById(R.id.club_index_create_type_text);
		clubTypeLayout = (RelativeLayout) findViewById(R.id.club_index_create_club_type);

		clubTypeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initOneWheelView(clubTypeStrings, clubTypeTitle,
						clubTypeTextView);

			}
		});
	}

	private void InitJoinWay() {
		joinWayTextView = (TextView) findViewById(R.id.club_index_create_club_join_way_text);
		joinWayLayout = (RelativeLayout) findViewById(R.id.club_index_create_club_join_way);
		joinWayLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initOneWheelView(joinWayStrings, joinWayTitle, joinWayTextView);

			}
		});
	}

	private void InitAccessPermission() {

		accessPermissionTextView = (TextView) findViewById(R.id.club_index_create_club_access_permission_text);
		accessPermissionLayout = (RelativeLayout) findViewById(R.id.club_index_create_club_access_permission);
		accessPermissionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initOneWheelView(accessPermissionStrings, accessPermissionTitle,
						accessPermissionTextView);

			}
		});
	}

	private void InitPostPermission() {
		postPermissionTextView = (TextView) findViewById(R.id.club_index_create_club_post_permission_text);
		postPermissionLayout = (RelativeLayout) findViewById(R.id.club_index_create_club_post_permission);
		postPermissionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initOneWheelView(postPermissionStrings, postPermissionTitle,
						postPermissionTextView);

			}
		});
	}

	private void initChineseName() {
		chineseNameTextView = (TextView) findViewById(R.id.club_index_create_club_chinese_name_text);
		chineseNameLayout = (RelativeLayout) findViewById(R.id.club_index_create_club_chinese_name);
		chineseNameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toSetActivity(ClubChineseName.class, chineseNameTextView,
						"createChineseName");
			}
		});
	}

	private void initEnglishName() {
		englishNameTextView = (TextView) findViewById(R.id.club_index_create_club_english_name_text);
		englishNameLayout = (RelativeLayout) findViewById(R.id.club_index_create_club_english_name);
		englishNameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toSetActivity(ClubEnglishName.class, englishNameTextView,
						"createEnglishName");
			}
		});

	}

	private void initIntroduction() {
		introductionTextView = (TextView) findViewById(R.id.club_index_create_club_introduction_text);
		introductionLayout = (RelativeLayout) findViewById(R.id.club_index_create_club_introduction);
		introductionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toSetActivity(ClubIntroduction.class, introductionTextView,
						"createIntroduction");
			}
		});
	}

	/**
	 * Passes the row's current text to the child under requestExtra, or "" when it is empty. All
	 * three children use request code 0, so onActivityResult tells them apart by result code.
	 */
	private void toSetActivity(Class className, TextView textView,
			String requestExtra) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), className);
		if (textView.getText().toString().length() > 0) {
			intent.putExtra(requestExtra, textView.getText().toString());
		} else {
			intent.putExtra(requestExtra, "");
		}
		startActivityForResult(intent, 0);
	}

	/**
	 * Result code 0 is the description, 1 the English name and 2 the Chinese name; each one reads
	 * its own extra key into its row.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 0 && resultCode == 0 && intent != null) {
			setActivityResult(intent, "introduction", introductionTextView);
		} else if (requestCode == 0 && resultCode == 1) {
			setActivityResult(intent, "englishName", englishNameTextView);
		} else if (requestCode == 0 && resultCode == 2) {
			setActivityResult(intent, "chineseName", chineseNameTextView);
		}
	}

	/**
	 * Copies the returned extra into the row. If the child returned the click-input placeholder
	 * string, the row goes back to the unselected colour; otherwise it gets the finished colour.
	 */
	private void setActivityResult(Intent intent, String resultExtra,
			TextView textView) {
		Bundle data = intent.getExtras();
		textView.setText(data.getString(resultExtra));
		if (getResources().getString(R.string.club_create_club_click_input)
				.equals(textView.getText().toString())) {
			textView.setTextColor(getResources().getColor(
					R.color.club_create_item_no_select));
		} else {
			textView.setTextColor(getResources().getColor(
					R.color.alter_club_item_finished));
		}
	}

	private void getDialog(final TextView textView, String title, String hint) {
		clickInput = getLayoutInflater().inflate(
				R.layout.zmit_club_create_click_input, null);
		clickInputText = (EditText) clickInput
				.findViewById(R.id.club_create_club_click_input);
		clickInputText.setHint(hint);
		if (textView.getText().toString().length() > 0) {
			if (textView.getText().toString()
					.equals(getResources().getString(R.string.club_create_club_click_input))) {
				clickInputText.setText("");
			} else {
				clickInputText.setText(textView.getText().toString());
			}
		}

		clearText = (ImageView) clickInput
				.findViewById(R.id.club_create_club_click_input_clear);
		clearText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickInputText.setText("");
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setView(clickInput);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (clickInputText.getText().toString().length() > 0) {
					textView.setText(clickInputText.getText().toString());
					textView.setTextColor(getResources().getColor(
							R.color.alter_club_item_finished));
				}
			}
		});
		builder.create();
		builder.show();
	}

	private void autoInput() {
		clickInputText.setFocusable(true);
		clickInputText.setFocusableInTouchMode(true);
		clickInputText.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) clickInputText
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(clickInputText, 0);
	}

	/**
	 * Cancel follows the same rule as the back key: leave at once when nothing was entered,
	 * otherwise ask.
	 */
	private void initCancel() {
		cancelTextView = (TextView) findViewById(R.id.club_index_create_club_head_cancel);
		cancelTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (backCheck()) {
					finish();
				} else {
					backDialog();
				}
			}
		});
	}

	/**
	 * Builds a one-column wheel over items inside a bottom dialog. The finish button stores the
	 * index for the category or type row, writes the chosen text into textView, and closes the
	 * dialog.
	 */
	public void initOneWheelView(final String[] items, final String title,
			final TextView textView) {
		Log.e("initOneWheelView", String.valueOf(items.length));
		view = LayoutInflater.from(this.getApplicationContext()).inflate(
				R.layout.seek_dialog_one, null);

		seek_title = (TextView) view.findViewById(R.id.seek_title);
		seek_title.setText(title);

		onewhellview = (WheelView) view.findViewById(R.id.wheelContent);
		onewhellview.setVisibleItems(5); // Number of visible items

		onewhellview.setAdapter(new ArrayWheelAdapter<String>(items));
		// Must run before the width test, because initPopuWindow sets width; on the first call
		// width would otherwise still be 0.
		initPopuWindow(view);
		// Widths of 480 px give size 20, 720 px give 35 and 1080 px give 50.
		if (width < 500) {
			onewhellview.setTextSize(20);
		} else if (width > 1000) {
			onewhellview.setTextSize(50);
		} else {
			onewhellview.setTextSize(35);
		}
		
		
		finish = (Button) view.findViewById(R.id.finish);
		finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("initOneWheelView",
						String.valueOf(onewhellview.getCurrentItem()));
				// The title tells which row opened the wheel; other titles only update the row
				// text.
				if (title.equals(classificationTextTitle)) {
					classificationNum = onewhellview.getCurrentItem();
				} else if (title.equals(clubTypeTitle)) {
					club_type = String.valueOf(onewhellview.getCurrentItem());
				}
				textView.setText(items[onewhellview.getCurrentItem()]);
				textView.setTextColor(getResources().getColor(
						R.color.alter_club_item_finished));
				dialog.dismiss();
			}
		});
	}

	/**
	 * Reads the screen metrics into width and shows a new dialog at the bottom of the screen with
	 * the wheel layout. It replaces the dialog field, so the finish button closes the most recent
	 * dialog.
	 */
	private void initPopuWindow(View view) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		dialog = new AlertDialog.Builder(this).create();
		width = dm.widthPixels;
		Log.e("initPopuWindow", String.valueOf(width));
		dialog.show();
		window = dialog.getWindow();
		window.setContentView(view);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(android.R.style.Animation_Dialog);
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * One OK button whose action depends on the message: SC_message1 opens login, the submit tip
	 * starts submit(), and any other text just closes the dialog.
	 */
	private void showTipDialog(String title, final String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (message.equals(getString(R.string.SC_message1))) {
									Intent i = new Intent(ClubCreate.this,
											LoginActivity.class);
									i.putExtra("postcontent", 12345);
									startActivity(i);
								} else if (message
										.equals(getString(R.string.club_create_club_submit_tip))) {
									submit();
								}
							}
						}).show();
	}

	/**
	 * Same OK behaviour as showTipDialog, plus a cancel button that hides the loading view
	 * checkCanSubmit showed.
	 */
	private void submitDialog(String title, final String message) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (message.equals(getString(R.string.SC_message1))) {
									Intent i = new Intent(ClubCreate.this,
											LoginActivity.class);
									i.putExtra("postcontent", 12345);
									startActivity(i);
								} else if (message
										.equals(getString(R.string.club_create_club_submit_tip))) {
									submit();
								}
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								loading.dismiss();
							}
						}).show();
	}

	/**
	 * Asks before leaving a partly filled form; OK finishes the activity and cancel keeps it open.
	 */
	private void backDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.SC_TIP));
		builder.setMessage(getResources().getString(
				R.string.SC_cancel_create_club));
		builder.setPositiveButton(
				getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create();
		builder.show();
	}

	/**
	 * Consumes the back key (returns true) so it does not close the screen by default; every other
	 * key goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (backCheck()) {
				finish();
			} else {
				backDialog();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Looks up the just-created club by its English name, with an empty first argument and 0. A
	 * "1" result is posted as GET_CLUB_DETAIL_SUCCESS; any other answer or a WSError goes to
	 * onClubDetailFail.
	 */
	private void getClubDetail() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Looper.prepare();
					JSONObject result = lc
							.requestClubDetail("", enName, 0);
					// Only a result of "1" carries the detail; any other answer clears the loading
					// view and still tells that the club was created.
					if (result.optString("result").equals("1")) {
						Message msg = new Message();
						msg.what = GET_CLUB_DETAIL_SUCCESS;
						msg.obj = result;
						handler.sendMessage(msg);
					} else {
						onClubDetailFail();
					}
					Looper.myLooper().quit();
					Looper.loop();
				} catch (WSError e) {
					e.printStackTrace();
					onClubDetailFail();
				}

			}
		}).start();
	}

	/**
	 * Posted through handler so it runs on the UI thread. It still shows the success toast,
	 * because creation already succeeded, but the screen stays open.
	 */
	private void onClubDetailFail() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				loading.dismiss();
				Toast.makeText(ClubCreate.this,
						getResources().getString(R.string.club_create_club_success),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The "data" field is a JSON array in string form, and its first element holds the club. A
	 * missing field, an empty array or an element that is not an object throws JSONException,
	 * which is only logged, so the user stays on this screen.
	 */
	private void toClubHome(JSONObject result) {
		Log.e("toclubHome", "result--->" + result.toString());
		try {
			Intent clubHome = new Intent();
			Club club = new Club();
			String dataString = result.getString("data");
			JSONObject jsonObject = (JSONObject) new JSONArray(dataString)
					.get(0);

			club.setId(jsonObject.optString("CLUB_ID"));
			club.setCnName(jsonObject.optString("CLUB_CNAME"));
			club.setEName(jsonObject.optString("CLUB_NAME"));
			club.setCreateId(jsonObject.optString("CLUB_OWNER"));
			club.setLogo(jsonObject.optString("CLUB_IMG"));
			club.setDescrpiton(jsonObject.optString("CLUB_DESC"));
			club.setMemberCount(jsonObject.optString("CLUB_MEMBER_TOTAL"));
			club.setArticleCount(jsonObject.optString("CLUB_TOTAL"));
			club.setUserType(jsonObject.optString("MEMBER_TYPE"));
			club.setCreateTime(jsonObject.optString("CLUB_CREATETIME"));

			club.setJoinType(jsonObject.optString("CLUB_JOINWAY"));
			club.setCategory(jsonObject.optString("CLUB_GROUP"));
			club.setPostLimit(jsonObject.optString("CLUB_POST"));
			club.setThemeCount(jsonObject.optString("THEME_COUNT"));
			club.setVisitLimit(jsonObject.optString("CLUB_VISIT"));

			// 版主字段：第一个为版主，其余为副版主
			String[] stringarray = jsonObject.optString("CLUB_BM").split("\\s",
					2);
			club.setClubPermission(jsonObject.optInt("CLUB_TYPE"));
			club.setManagerUserId(stringarray[0]);
			if (stringarray.length > 1) {
				club.setViceManagerUserId(stringarray[1]);
			}
			Log.e("toclubHome", "club.tostring--->" + club.toString());
			// The whole Club plus its English and Chinese names go to ClubHome as extras.
			clubHome.putExtra("club", club);
			clubHome.putExtra("name", club.getEName());
			clubHome.putExtra("titlebar", club.getCnName());
			clubHome.putExtra("postAticleFlag", true);
			clubHome.setClass(this, ClubHome.class);
			StaticString.myStartActivity(clubHome, ClubCreate.this, true);
		} catch (JSONException e1) {
			Log.e("toclubhome", "error");
			e1.printStackTrace();
		}

	}
}
