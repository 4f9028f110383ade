/*
 * Settings screen. onCreate copies saved flags from the private "login" SharedPreferences into
 * StaticString fields, then wires slide switches that flip those fields and write them back with
 * commit(). Three font-size buttons show the saved size (13, 16 or 19) through initData and store
 * a new size when a touch is released. The screen also shows the size of the thumbnail cache,
 * which onResume recomputes and a confirmed dialog clears on a worker thread. It shows the app
 * version and opens other screens for feedback, recommended apps and a store page.
 */
package com.talmeria.main.zmit2.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.talmeria.main.AppApplication;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.manager.TitleManager;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.util.SystemUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class SettingActivity extends MBaseActivity {
	
	/**
	 * Left, center and right map to the font sizes 13, 16 and 19, as the touch listeners in
	 * setListener store them.
	 */
	private Button butlift,butcenter,butright;
	
	private SharedPreferences sp;
	
	/**
	 * The initial 13 is always replaced in onCreate by the stored value, which defaults to 16 when
	 * none has been saved. Only initData reads this field.
	 */
	private float textSize = 13;
	
	private SlidButton myBtn;
	private SendMsgSlidButton sendMsgButton;
	//声音按钮
	private SoundSlidButton chat_sound;
	//震动按钮
	private VibrateSlidButton chat_vibrate;
	//无图模式按钮
	private noImageSlidButton noImageButton;
	
	private boolean showTitle;

	private LinearLayout feedback;

	private LinearLayout clearCatch;
	private LinearLayout recommendApp;
	private TextView clearCatchSize;
	private static ImageLoader imageLoader = ImageLoader.getInstance();

	private boolean isAboutUs = false;
	private TextView appVersionCode;
	private LinearLayout score;

	private static final String SCREEN_NAME = "SettingView";
	
	private boolean isClearCatch = false;
	
	private static final String tag = "SettingActivity";
	
	//标题
	private ImageView titleBack;
	private TextView titleInfo;
	
	private ProgressDialog pd;

	private boolean showAboveBehand = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	// sp must be assigned before any listener below runs, because every toggle writes through it.
	sp = getSharedPreferences("login", MODE_PRIVATE);
		textSize = sp.getFloat("textSize", 16);
		showTitle = sp.getBoolean("isShow", false);
		// With no saved value, sending messages, sound and vibration start on, and no-image mode
		// starts off.
		StaticString.isSendMessage = sp.getBoolean("isSendMessage", true);
		StaticString.isNoImage = sp.getBoolean("isNoImage", false);
		StaticString.chat_sound = sp.getBoolean("chat_sound", true);
		StaticString.chat_vibrate = sp.getBoolean("chat_vibrate", true);
		setContentView(R.layout.zmit_activity_settting_new);
		setNeedBackGesture(true);
			
			Log.e(tag+"开始的时候", "isShow--->" + StaticString.isSendMessage);
			myBtn = (SlidButton)findViewById(R.id.slipBtn);
			// The listener ignores checkState. It flips whatever StaticString.showTextTitle holds
			// at tap time, not the showTitle read above.
			myBtn.SetOnChangedListener(new SlidButton.OnChangedListener() {
				@Override
				public void OnChanged(boolean checkState) {
					showTitle = StaticString.showTextTitle;					
					if (showTitle) {
						Log.e("", "buttonqiehuan  guan");
						StaticString.showTextTitle = false;
						sp.edit().putBoolean("isShow", false).commit();
					}
					else {
						Log.e("", "buttonqiehuan  kai");
						StaticString.showTextTitle = true;
						sp.edit().putBoolean("isShow", true).commit();
					}
				}
			});
			
			sendMsgButton = (SendMsgSlidButton)findViewById(R.id.slipBtn_send_msg);
			// The listener decides from StaticString.isSendMessage rather than checkState. Each
			// flip also stops or resumes JPush delivery, so the push state follows the stored
			// flag.
			sendMsgButton.SetOnChangedListener(new SendMsgSlidButton.OnChangedListener() {
				
				@Override
				public void OnChanged(boolean checkState) {
					if (StaticString.isSendMessage) {
						Log.e("sendMsgButton1", "buttonqiehuan  guan");
						// 停止接受消息推送
						JPushInterface.stopPush(getApplicationContext());
						StaticString.isSendMessage = false;
						sp.edit().putBoolean("isSendMessage", false).commit();
					}
					else {
						Log.e("", "buttonqiehuan  kai");
						// 恢复接受消息推送
						JPushInterface.resumePush(getApplicationContext());
						StaticString.isSendMessage = true;
						sp.edit().putBoolean("isSendMessage", true).commit();
					}
				}
			});
			
			//添加发声音按钮
			chat_sound=(SoundSlidButton)findViewById(R.id.slipbtn_sound);
			// The same toggle pattern as above: the static flag is inverted and the new value is
			// committed under the same key.
			chat_sound.SetOnChangedListener(new SoundSlidButton.OnChangedListener() {

				@Override
				public void OnChanged(boolean checkState) {
					if (StaticString.chat_sound) {
						StaticString.chat_sound = false;
						sp.edit().putBoolean("chat_sound", false).commit();
					}
					else {
						StaticString.chat_sound = true;
						sp.edit().putBoolean("chat_sound", true).commit();
					}
					
				}
			});
			
			//添加发震动按钮
			chat_vibrate=(VibrateSlidButton)findViewById(R.id.slipBtn_vibrate);
			chat_vibrate.SetOnChangedListener(new VibrateSlidButton.OnChangedListener() {

				@Override
				public void OnChanged(boolean checkState) {
					if (StaticString.chat_vibrate) {
						StaticString.chat_vibrate = false;
						sp.edit().putBoolean("chat_vibrate", false).commit();
					}
					else {
						StaticString.chat_vibrate = true;
						sp.edit().putBoolean("chat_vibrate", true).commit();
					}
				}
			});
			
			//无图模式按钮引用
			noImageButton = (noImageSlidButton)findViewById(R.id.slipBtn_no_image);
			// The preference is written before the static flag changes, so the logged read-back
			// shows the value just committed.
			noImageButton.SetOnChangedListener(new noImageSlidButton.OnChangedListener() {
				
				@Override
				public void OnChanged(boolean checkState) {
					if (StaticString.isNoImage) {
						sp.edit().putBoolean("isNoImage", false).commit();
						StaticString.isNoImage = false;
						Log.e(tag, "isNoImage--->" + sp.getBoolean("isNoImage", false));
					} else {
						sp.edit().putBoolean("isNoImage", true).commit();
						StaticString.isNoImage = true;
						Log.e(tag, "isNoImage--->" + sp.getBoolean("isNoImage", false));
					}
				}
			});
			

			// findView must run before initData, because initData styles the buttons that findView
			// looks up. findView also ends by calling setListener, which fills in the cache size.
			findView();
			initData();
	}

	private void findView() {
		titleBack = (ImageView)findViewById(R.id.mit_id_title_change_back);
		titleBack.setVisibility(View.VISIBLE);
		titleInfo = (TextView)findViewById(R.id.mit_id_title_change_info);
		titleInfo.setText("设置");
		
		
		butlift = (Button) findViewById(R.id.setting_button1);
		butcenter = (Button) findViewById(R.id.setting_button2);
		butright = (Button) findViewById(R.id.setting_button3);
		
		//清除缓存
		clearCatch = (LinearLayout) findViewById(R.id.setting_clear_catch);
		clearCatchSize = (TextView) findViewById(R.id.setting_clear_size);
		//推荐应用
		recommendApp = (LinearLayout) findViewById(R.id.setting_recommend_app);
		recommendApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toRecommendApp();
			}
		});
		appVersionCode = (TextView)findViewById(R.id.zmit_setting_app_versionName);
		// getVersion never returns an exception. If the package lookup fails, the label shows a
		// fallback string resource instead.
		appVersionCode.setText(getVersion());
		//意见反馈
		feedback = (LinearLayout) findViewById(R.id.zmit_setting_feedback);
		feedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				feedback();
			}
		});
		score = (LinearLayout) findViewById(R.id.zmit_setting_score);
		score.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				score();
			}
		});
		// Runs last, because setListener needs titleBack, the three size buttons, clearCatch and
		// clearCatchSize, all assigned above.
		setListener();
	
	}

	/**
	 * Opens the store listing with a plain ACTION_VIEW intent, so whichever app handles that URI
	 * receives it.
	 */
	private void score() {
		//跳转到googleplay
		Intent intent = new Intent();        
		intent.setAction("android.intent.action.VIEW");    
		Uri content_url = Uri.parse("https://play.google.com/store/apps/details?id=com.talmeria.main1&hl=zh_CN");   
		intent.setData(content_url);  
		startActivity(intent);
	}

	private void feedback() {
		// A logged-in user goes straight to AboutUsPostingActivity with boardId "1". Anyone else
		// is sent to LoginActivity with StaticString.isFanKui set first.
		if(StaticString.isLogin == true){
			
			Intent i = new Intent();
			i.putExtra("boardId", "1");
			i.setClass(SettingActivity.this, AboutUsPostingActivity.class);
			StaticString.myStartActivity(i, this, false);
		}else{
			Intent i = new Intent();
			i.setClass(SettingActivity.this, LoginActivity.class);
			StaticString.isFanKui = true;
			StaticString.myStartActivity(i, this, false);
		}
		
	}

	/**
	 * method desc：获取版本号
	 * @return
	 */
	public String getVersion() {
		// Reads versionName from this package's PackageInfo with no flags.
		String versionName;
		try {
			// ---get the package info---
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionName = this.getString(R.string.zmit_setting_no_app_versionName);
		}
		return versionName;
	}

	/**
	 * Highlights the button that matches the loaded textSize using an exact float compare. For
	 * example, 13 styles the left button as selected and 19 styles the right one. Any other value,
	 * including the default 16, falls to the else branch and selects the center button.
	 */
	private void initData() {
		if(textSize == 13){
			butlift.setBackgroundResource(R.drawable.zmit_setting_size_big_b);
			butlift.setTextColor(Color.WHITE);
			butright.setTextColor(Color.rgb(0,0x72,0xBB));
			butright.setBackgroundResource(R.drawable.zmit_setting_size_min);
			butcenter.setBackgroundColor(Color.WHITE);
			butcenter.setTextColor(Color.rgb(0,0x72,0xBB));

		}else if(textSize == 19){
			butlift.setBackgroundResource(R.drawable.zmit_setting_size_big);
			butlift.setTextColor(Color.rgb(0,0x72,0xBB));
			butright.setBackgroundResource(R.drawable.zmit_setting_size_min_b);
			butright.setTextColor(Color.WHITE);
			butcenter.setBackgroundColor(Color.WHITE);
			butcenter.setTextColor(Color.rgb(0,0x72,0xBB));

		}else{
			butlift.setBackgroundResource(R.drawable.zmit_setting_size_big);
			butlift.setTextColor(Color.rgb(0,0x72,0xBB));
			butright.setBackgroundResource(R.drawable.zmit_setting_size_min);
			butright.setTextColor(Color.rgb(0,0x72,0xBB));
			butcenter.setBackgroundColor(Color.rgb(0,0x72,0xBB));
			butcenter.setTextColor(Color.WHITE);		
		}
	}
	
	private void setListener() {
		titleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Each size button reacts to raw touch events. ACTION_DOWN shows only its own pressed
		// look. ACTION_UP restyles all three buttons and commits the size. Returning false lets
		// the Button's normal touch handling continue after this.
		butlift.setOnTouchListener(new Button.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					butlift.setBackgroundResource(R.drawable.zmit_setting_size_big_b);
					butlift.setTextColor(Color.WHITE);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					butlift.setBackgroundResource(R.drawable.zmit_setting_size_big_b);
					butlift.setTextColor(Color.WHITE);
					butcenter.setBackgroundColor(Color.WHITE);
					butcenter.setTextColor(Color.rgb(0,0x72,0xBB));
					butright.setBackgroundResource(R.drawable.zmit_setting_size_min);
					butright.setTextColor(Color.rgb(0,0x72,0xBB));
					// Stores 13 for the left button; the center button stores 16 and the right one
					// 19.
					sp.edit().putFloat("textSize", 13).commit();
				}
				return false;
			}
			
		});
		
		butcenter.setOnTouchListener(new Button.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					butcenter.setBackgroundColor(Color.rgb(0,0x72,0xBB));
					butcenter.setTextColor(Color.WHITE);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					butlift.setBackgroundResource(R.drawable.zmit_setting_size_big);
					butlift.setTextColor(Color.rgb(0,0x72,0xBB));
					butcenter.setBackgroundColor(Color.rgb(0,0x72,0xBB));
					butcenter.setTextColor(Color.WHITE);
					butright.setBackgroundResource(R.drawable.zmit_setting_size_min);
					butright.setTextColor(Color.rgb(0,0x72,0xBB));
					sp.edit().putFloat("textSize", 16).commit();
				}
				return false;
			}
			
		});
		
		butright.setOnTouchListener(new Button.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					butright.setBackgroundResource(R.drawable.zmit_setting_size_min_b);
					butright.setTextColor(Color.WHITE);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					butlift.setBackgroundResource(R.drawable.zmit_setting_size_big);
					butlift.setTextColor(Color.rgb(0,0x72,0xBB));
					butright.setBackgroundResource(R.drawable.zmit_setting_size_min_b);
					butright.setTextColor(Color.WHITE);
					butcenter.setBackgroundColor(Color.WHITE);
					butcenter.setTextColor(Color.rgb(0,0x72,0xBB));
					sp.edit().putFloat("textSize", 19).commit();
				}
				return false;
				}
	
		});
		
		clearCatch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toClearCatch();
			}
		});
		// Sets the first value of the cache-size label. If measuring the directory throws, the
		// label reads "0K" instead.
		String path1 = SystemUtil.getImgThumbnailDirExceptChat();
		try {
			long fileSize = FileCache.getFileSize(new File(path1));
			String size = FileCache.FormatFileSize(fileSize);
			clearCatchSize.setText(size);
		} catch (Exception e) {
			e.printStackTrace();
			clearCatchSize.setText("0K");
		}
	}

	private void toRecommendApp() {
		//推荐应用
		Intent i = new Intent();
		i.setClass(this, SettingRecommendApp.class);
		StaticString.myStartActivity(i, this, false);
	}

	private void toAboutUs() {
		//关于我们
		Intent i = new Intent();
		i.setClass(this, ZmitAboutUs.class);
		StaticString.myStartActivity(i, this, false);
	}

	/**
	 * Asks for confirmation before clearing. The positive button only dismisses the dialog. The
	 * negative button, labelled with R.string.ok, starts the clear.
	 */
	private void toClearCatch() {
		//清理缓存提示
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.title)
		.setTitle("确定要清理当前缓存吗？")
							.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										dialog.dismiss();
									}
								})
						.setNegativeButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										dialog.dismiss();
										// A new ProgressDialog is made for each confirmation. It
										// is kept in the pd field so that clearCatch can dismiss
										// it from the worker thread.
										pd = new ProgressDialog(SettingActivity.this);
										pd.show();
										new Thread(new Runnable() {
											@Override
											public void run() {
												clearCatch();
											}
										}).start();
									}
								}).create().show();
	}

	/**
	 * method desc：清理缓存方法
	 */
	private void clearCatch() {
		// Runs on a worker thread, so pd shows meanwhile. It deletes the thumbnail directory, then
		// clears ImageLoader's memory and disk caches. An exception skips the remaining steps and
		// the "0K" reset, but pd is still dismissed; both go back to the UI thread.
		String path = SystemUtil.getImgThumbnailDirExceptChat();
		Log.e(tag, "clearcatch--->" + path);
		try {
			FileCache.recursionDeleteFile(new File(path));
			imageLoader.clearMemoryCache();
			imageLoader.clearDiscCache();
			// View changes must be posted to the UI thread because this method runs on the worker
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					clearCatchSize.setText("0K");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pd.dismiss();
			}
		});
	}
	
	private void init() {
		
		TitleManager.getInstance().init(this);
		TitleManager.getInstance().showMainTitle();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen under SCREEN_NAME each time it becomes visible.
		AppApplication.googleAnalytics(this, SCREEN_NAME);
		//计算缓存
		String path = SystemUtil.getImgThumbnailDirExceptChat();
		try {
			long fileSize = FileCache.getFileSize(new File(path));
			String size = FileCache.FormatFileSize(fileSize);
			clearCatchSize.setText(size);
		} catch (Exception e) {
			e.printStackTrace();
			clearCatchSize.setText("0K");
		}
	}
  }
