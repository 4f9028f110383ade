/*
 * Screen where the signed-in user links or unlinks external sign-in accounts: Facebook (type "1"),
 * Twitter ("2"), Sina Weibo ("3") and QZone ("5"), each with a switch and a status label. On
 * creation it fetches the current links on a worker thread, and the main-thread handler sets the
 * switches before attaching their listeners. Turning a switch on starts that provider's
 * authorization, and its success callback calls bind. Turning off a linked switch calls unBind,
 * after a confirmation dialog when modifyKey is "N". Every step shares the type field, which the
 * handler reads to pick which switch and flag to update.
 */
package com.talmeria.main.zmit2.jiaye;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.talmeria.comm.WSError;
import com.talmeria.main.UserSelect;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.view.UISwitchButton;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;
import com.talmeria.util.ToastUtil;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherLoginActivity extends MBaseActivity implements Callback,
		OnClickListener, PlatformActionListener {
	private Platform platform;
	/**
	 * What codes 3 to 5 mean: they travel from the ShareSDK callbacks through UIHandler to this
	 * class's Callback handleMessage; codes 7 to 16 go to the handler field, which also gets the
	 * bare literals 0, 1, 2 and 20.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	private static final int LOGIN_ERROR = 10;
	private static final int NEVER_BIND = 7;
	private static final int OVER_BIND = 8;
	private static final int BIND_SUCCESS = 14;
	private static final int BIND_FAIL = 13;
	private static final int UNBIND_SUCCESS = 16;
	private static final int UNBIND_FAIL = 15;
	private static final int USER_IS_LOGIN = 9;
	private RelativeLayout back;
	private String tag = "other";
	private LogicProxy logic = new LogicProxy();
	/**
	 * The response of the last request; load declares its own local of the same name, so it never
	 * writes here.
	 */
	private JSONObject result;
	private JSONArray jsonArrayGroup = null;
	/**
	 * Parallel lists filled by load: entry i of types is the provider code of the link whose UUID
	 * is entry i of uuids.
	 */
	private ArrayList<String> types;
	private ArrayList<String> uuids;
	/**
	 * Error slot written by worker threads in load, bind and unBind; handler message 1 reads it to
	 * build its toast, so it must be set before that message is sent.
	 */
	private WSError mWSError = null;
	private UISwitchButton switch_face;
	private UISwitchButton switch_twitter;
	private UISwitchButton switch_sina;
	private UISwitchButton switch_weixin;
	private TextView tv_sina, tv_facebook, tv_twitter, tv_weixin;
	/**
	 * Whether the server reports each provider as linked; the listeners check these to decide
	 * whether unchecking a switch should call unBind.
	 */
	private boolean sinaIsBind = false;
	private boolean facebookIsBind = false;
	private boolean twitterIsBind = false;
	private boolean weixinIsBind = false;
	/**
	 * Static, so it outlives this activity instance; while true, turning the Facebook switch on
	 * starts no new authorization.
	 */
	private static boolean facebook_bind_success = false;
	private TipsFactory tipsFactory;
	/**
	 * Provider code of the operation in progress; every listener sets it first, and the handler
	 * parses it to choose which switch to change.
	 */
	private String type;
	/**
	 * One-shot guard: code that re-checks a switch itself clears this first, so the listener call
	 * that follows only sets it back to true and starts no authorization.
	 */
	private boolean isGoBind = true;
	/**
	 * Identifier sent to the server, built as typeName, an underscore and the provider's user id.
	 */
	private String UUID;
	private String typeName;
	private boolean isTips = false;
	private SharedPreferences share;
	/**
	 * Receives Facebook login results, which onActivityResult forwards to it.
	 */
	private CallbackManager callbackManager;
	private Twitter twitter;
	private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
	private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";
	private TwitterAuthConfig authConfig;

	/**
	 * Runs ShareSDK results that UIHandler posts back to the activity. Cancel and error close the
	 * progress dialog and reset the current provider's switch. Complete builds the UUID and binds
	 * it. Returns false in every case.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_AUTH_CANCEL: {
			dismissDialog();
			Toast.makeText(OtherLoginActivity.this, R.string.auth_cancel,
					Toast.LENGTH_SHORT).show();
			// Parses the shared type field; a code other than 1, 2, 3 or 5 leaves every switch
			// unchanged.
			switch (Integer.parseInt(type)) {
			case 3:
				switch_sina.setChecked(false);
				setText(tv_sina, false);
				break;
			case 1:
				switch_face.setChecked(false);
				setText(tv_facebook, false);

				break;
			case 2:
				switch_twitter.setChecked(false);
				setText(tv_twitter, false);

				break;
			case 5:
				switch_weixin.setChecked(false);
				setText(tv_weixin, false);

				break;

			default:
				break;
			}

		}
			break;
		case MSG_AUTH_ERROR: {
			dismissDialog();
			Toast.makeText(OtherLoginActivity.this, R.string.auth_error,
					Toast.LENGTH_SHORT).show();
			switch (Integer.parseInt(type)) {
			case 3:
				switch_sina.setChecked(false);
				setText(tv_sina, false);
				break;
			case 1:
				switch_face.setChecked(false);
				setText(tv_facebook, false);

				break;
			case 2:
				switch_twitter.setChecked(false);
				setText(tv_twitter, false);

				break;
			case 5:
				switch_weixin.setChecked(false);
				setText(tv_weixin, false);

				break;

			default:
				break;
			}
		}
			break;
		case MSG_AUTH_COMPLETE: {
			// Reads the user id from the authorized platform stored by authorize; typeName "weibo"
			// with id 123 gives UUID "weibo_123".
			String  userId= platform.getDb().getUserId();
			 UUID = typeName + "_" + userId;
			// The request must stay off the main thread; bind starts its own worker as well.
			new Thread() {
				@Override
				public void run() {
					
					bind(UUID, type);
				}
			}.start();
		}
			break;
		}
		return false;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Facebook and Fabric/Twitter SDKs are initialized before the layout is set and before
		// any login can begin.
		FacebookSdk.sdkInitialize(getApplicationContext());
		authConfig = new TwitterAuthConfig(TWITTER_KEY,TWITTER_SECRET);
		Fabric.with(this, new Twitter(authConfig));
		setContentView(R.layout.activity_otherlogin);

		tipsFactory = TipsFactory.getInstance();
		// Progress dialog shown by authorize and closed by dismissDialog in the result handlers.
		mProgressDialog = new LoadingData(this);
		ShareSDK.initSDK(this);
		
		// initView starts the background load; its result is handled on the main thread only after
		// onCreate returns, so modifyKey below is already set when the listeners first run.
		initView();
		share = getSharedPreferences("login", MODE_PRIVATE);
		// Defaults to "Y"; only the value "N" makes the listeners ask for confirmation before
		// unlinking.
		modifyKey = share.getString("modifyKeyF", "Y");
	}

	/**
	 * Finds the views, shows all four providers as unlinked, then loads the real state in the
	 * background. No checked-change listeners exist yet, so these setChecked calls trigger
	 * nothing.
	 */
	public void initView() {
		twitter = Twitter.getInstance();
		callbackManager = CallbackManager.Factory.create();
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		tv_sina = (TextView) findViewById(R.id.tv_sina);
		tv_facebook = (TextView) findViewById(R.id.tv_facebook);
		tv_twitter = (TextView) findViewById(R.id.tv_twitter);
		tv_weixin = (TextView) findViewById(R.id.tv_weixin);
		switch_face = (UISwitchButton) findViewById(R.id.switch1);
		switch_twitter = (UISwitchButton) findViewById(R.id.switch2);
		switch_sina = (UISwitchButton) findViewById(R.id.switch3);
		switch_weixin = (UISwitchButton) findViewById(R.id.switch4);
		switch_sina.setChecked(false);
		switch_weixin.setChecked(false);
		switch_face.setChecked(false);
		switch_twitter.setChecked(false);
		setText(tv_facebook, false);
		setText(tv_sina, false);
		setText(tv_twitter, false);
		setText(tv_weixin, false);
		// The network request cannot run on the main thread; load reports back through the
		// handler.
		new Thread() {
			@Override
			public void run() {
				load();
			}
		}.start();
	}

	/**
	 * Attaches the four checked-change listeners. It is called at the end of every handler
	 * message, so each call replaces the previous listeners with new ones. Switches stay inert
	 * until the first load result arrives.
	 */
	public void setListener() {
		switch_sina
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						type = "3";
						try {
							if (isChecked) {
								// When false, this checked event came from code restoring the
								// switch, so the guard is re-armed instead of starting
								// authorization.
								if (isGoBind) {
									// Weibo goes through ShareSDK; authorize shows the progress
									// dialog, and the result arrives in onComplete, onCancel or
									// onError.
									authorize(
											new SinaWeibo(
													getApplicationContext()),
											"3");
								} else {
									isGoBind = true;
								}
							} else {
								// Unchecking only calls the server when the provider is known to
								// be linked; otherwise the flag simply stays false.
								if (sinaIsBind) {

									if (modifyKey.equals("N")) {

										View view = LayoutInflater.from(
												OtherLoginActivity.this)
												.inflate(R.layout.addcancel,
														null);
										// Confirmation dialog built from the addcancel layout; its
										// two buttons decide between keeping and removing the
										// link.
										final Dialog dialog = new Dialog(
												OtherLoginActivity.this,
												R.style.dialog);
										dialog.setContentView(view);
										dialog.show();
										((Button) view
												.findViewById(R.id.tips_content))
												.setText("解绑后账号不能找回,是否继续解绑?");

										Button cancel = (Button) view
												.findViewById(R.id.dialog_cancel);
										Button yes = (Button) view
												.findViewById(R.id.dialog_ok);

										// Keeping the link: isGoBind is cleared before re-checking
										// the switch, so the listener call that follows starts no
										// new authorization.
										cancel.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												dismissDialog();

												isGoBind = false;
												switch_sina.setChecked(true);
												dialog.dismiss();
											}
										});

										// Confirmed: unBind blocks on the network, so it runs on a
										// new thread, and the result comes back as a handler
										// message.
										yes.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												new Thread() {
													@Override
													public void run() {
														unBind(type);
													}
												}.start();
												dialog.dismiss();
											}
										});
									} else {
										// Without the confirmation setting, unlinking starts at
										// once.
										new Thread() {
											@Override
											public void run() {
												unBind(type);
											}
										}.start();
									}

								} else {
									sinaIsBind = false;
								}
							}
						} catch (Exception e) {
							Toast.makeText(OtherLoginActivity.this,
									e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				});
		// Same flow as Weibo, with type "5" and the QZone platform.
		switch_weixin
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						type = "5";

						try {
							if (isChecked) {
								if (isGoBind) {
									authorize(
											new QZone(getApplicationContext()),
											"5");
								} else {
									isGoBind = true;
								}
							} else {
								if (weixinIsBind) {

									if (modifyKey.equals("N")) {

										View view = LayoutInflater.from(
												OtherLoginActivity.this)
												.inflate(R.layout.addcancel,
														null);
										final Dialog dialog = new Dialog(
												OtherLoginActivity.this,
												R.style.dialog);
										dialog.setContentView(view);
										dialog.show();
										((Button) view
												.findViewById(R.id.tips_content))
												.setText("解绑后账号不能找回,是否继续解绑?");

										Button cancel = (Button) view
												.findViewById(R.id.dialog_cancel);
										Button yes = (Button) view
												.findViewById(R.id.dialog_ok);

										cancel.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												dismissDialog();

												isGoBind = false;
												switch_weixin.setChecked(true);
												dialog.dismiss();
											}
										});

										yes.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												new Thread() {
													@Override
													public void run() {
														unBind(type);
													}
												}.start();
												dialog.dismiss();
											}
										});
									} else {
										new Thread() {
											@Override
											public void run() {
												unBind(type);
											}
										}.start();
									}

								} else {
									weixinIsBind = false;
								}

							}
						} catch (Exception e) {
							Toast.makeText(OtherLoginActivity.this,
									e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				});
		// Facebook differs from the other three: it checks the network first, skips authorization
		// once a bind has succeeded, and logs in through the Facebook SDK instead of ShareSDK.
		switch_face.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Log.e("--aaaa--", " facebook_bind_success "
						+ facebook_bind_success);

				// Offline: the switch goes back to the known link state and nothing else happens.
				if (!BaseTools.isNetworkConnected(OtherLoginActivity.this)) {
					ToastUtil.showShortToast(OtherLoginActivity.this,
							"网络请求失败，请稍后重试");
					switch_face.setChecked(facebookIsBind);
					return;
				}

				// Set only after the network check, so an offline toggle leaves the type of the
				// previous operation in place.
				type = "1";

				try {
					if (isChecked) {

						if (facebook_bind_success == false) {
							if (isGoBind) {
								Log.e("msg", "zhindifonhoif");
								// Login starts from a worker thread; the outcome reaches the
								// FacebookCallback registered in facebookAuthorize.
								new Thread() {
									@Override
									public void run() {
										facebookAuthorize();
										super.run();
									}
								}.start();

							} else {
								isGoBind = true;
							}
						}
					} else {
						if (facebookIsBind) {
							if (modifyKey.equals("N")) {
								View view = LayoutInflater.from(
										OtherLoginActivity.this).inflate(
										R.layout.addcancel, null);
								final Dialog dialog = new Dialog(
										OtherLoginActivity.this, R.style.dialog);
								dialog.setContentView(view);
								dialog.show();
								((Button) view.findViewById(R.id.tips_content))
										.setText("解绑后账号不能找回,是否继续解绑?");

								Button cancel = (Button) view
										.findViewById(R.id.dialog_cancel);
								Button yes = (Button) view
										.findViewById(R.id.dialog_ok);

								cancel.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										dismissDialog();

										isGoBind = false;
										switch_face.setChecked(true);
										dialog.dismiss();
									}
								});

								yes.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										new Thread() {
											@Override
											public void run() {
												unBind(type);
											}
										}.start();
										dialog.dismiss();
									}
								});
							} else {
								new Thread() {
									@Override
									public void run() {
										unBind(type);
									}
								}.start();
							}

						} else {
							facebookIsBind = false;
						}

					}
				} catch (Exception e) {
					Toast.makeText(OtherLoginActivity.this, e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Twitter uses the Twitter SDK login directly, and no progress dialog is shown before it.
		switch_twitter
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						type = "2";

						try {
							if (isChecked) {
								if (isGoBind) {
									twitterAuthorize();

								} else {
									isGoBind = true;
								}
							} else {
								if (twitterIsBind) {

									if (modifyKey.equals("N")) {

										View view = LayoutInflater.from(
												OtherLoginActivity.this)
												.inflate(R.layout.addcancel,
														null);
										final Dialog dialog = new Dialog(
												OtherLoginActivity.this,
												R.style.dialog);
										dialog.setContentView(view);
										dialog.show();
										((Button) view
												.findViewById(R.id.tips_content))
												.setText("解绑后账号不能找回,是否继续解绑?");

										Button cancel = (Button) view
												.findViewById(R.id.dialog_cancel);
										Button yes = (Button) view
												.findViewById(R.id.dialog_ok);

										cancel.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												dismissDialog();

												isGoBind = false;
												switch_twitter.setChecked(true);
												dialog.dismiss();
											}
										});

										yes.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												new Thread() {
													@Override
													public void run() {
														unBind(type);
													}
												}.start();
												dialog.dismiss();
											}
										});
									} else {
										new Thread() {
											@Override
											public void run() {
												unBind(type);
											}
										}.start();
									}

								} else {
									twitterIsBind = false;
								}
							}
						} catch (Exception e) {
							Toast.makeText(OtherLoginActivity.this,
									e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Starts the Twitter SDK login from a worker thread. On success the numeric user id becomes
	 * the UUID, for example "twitter_42", and bind runs with type "2". On failure only a toast is
	 * shown and the switch is left as it is.
	 */
	private void twitterAuthorize() {
		Log.e("msg", "走授權方法");
		new Thread() {
			public void run() {
				super.run();
				twitter.logIn(OtherLoginActivity.this,
						new com.twitter.sdk.android.core.Callback<TwitterSession>() {
							@Override
							public void success(
									Result<TwitterSession> result) {
								Log.e("msg", "twitter授權成功進來了");
								long userid = result.data.getUserId();
								UUID = "twitter_"+userid;
								bind(UUID, "2");
							}

							@Override
							public void failure(TwitterException e) {
								Log.e("msg", "twitter授權shibai");
								Toast.makeText(OtherLoginActivity.this,
										"twitter授权失败", Toast.LENGTH_SHORT).show();
							}
						});
			};
		}.start();

	}

	/**
	 * Starts Facebook login with the user_friends read permission and registers the callback that
	 * handles the result. On success it binds "facebook_" plus the access token's user id. Cancel
	 * and error only show a toast.
	 */
	private void facebookAuthorize() {
		Log.e("msg", "执行了");
		LoginManager manager = LoginManager.getInstance();
		manager.logInWithReadPermissions(OtherLoginActivity.this,
				Arrays.asList("user_friends"));
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						type = "1";
						typeName = "facebook";
						String userid = loginResult.getAccessToken()
								.getUserId();
						// Declared locally, so the UUID field keeps its earlier value;
						// toUserSelect reads that field.
						String UUID = typeName + "_" + userid;
						bind(UUID, type);
					}

					@Override
					public void onCancel() {
						Toast.makeText(getApplicationContext(), "授权操作取消", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onError(FacebookException exception) {
						Toast.makeText(getApplicationContext(), "facebook授权错误",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	/**
	 * Runs on a worker thread. Fetches the linked accounts and parses the response's "data" string
	 * as a JSON array of objects with "type" and "UUID". Then posts 1 if an error was stored,
	 * otherwise 2.
	 */
	public void load() {
		types = new ArrayList<String>();
		uuids = new ArrayList<String>();
		try {
			// Request code "1204"; an empty array leaves both lists empty, and message 2 then
			// changes no switch.
			JSONObject result = logic.requestUserBoundList("1204");

			String dataStr = result.getString("data");
			Log.e(tag, "load" + result.toString());
			jsonArrayGroup = new JSONArray(dataStr);
			if (jsonArrayGroup != null && !jsonArrayGroup.equals("")) {
				for (int i = 0; jsonArrayGroup != null
						&& i < jsonArrayGroup.length(); i++) {
					JSONObject object = jsonArrayGroup.getJSONObject(i);
					types.add(object.getString("type"));
					uuids.add(object.getString("UUID"));
				}
			} else
				handler.sendEmptyMessage(0);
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

		// mWSError is only ever set here on failure, so a stale error from another thread would
		// also lead to message 1.
		if (mWSError != null) {
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(2);
		}

	}

	/**
	 * Created during field setup on the main thread, so its messages run on the main thread and
	 * may touch views. Worker threads send it codes for load, bind and unBind results.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(OtherLoginActivity.this, "获取数据失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(OtherLoginActivity.this,
						mWSError.getTip(OtherLoginActivity.this),
						Toast.LENGTH_SHORT).show();

				break;
			case 2:

				// Each listed code turns its switch on and sets its flag; unknown codes are
				// skipped.
				for (int i = 0; i < types.size(); i++) {
					// This local shadows the type field, so the field keeps the code of the last
					// user action.
					String type = types.get(i);
					switch (Integer.parseInt(type)) {
					case 3:
						switch_sina.setChecked(true);
						setText(tv_sina, true);
						sinaIsBind = true;
						break;
					case 1:
						switch_face.setChecked(true);
						setText(tv_facebook, true);
						facebookIsBind = true;
						break;
					case 2:
						switch_twitter.setChecked(true);
						setText(tv_twitter, true);
						twitterIsBind = true;
						break;
					case 5:
						switch_weixin.setChecked(true);
						setText(tv_weixin, true);
						weixinIsBind = true;
						break;
					}
				}
				break;

			// Binding failed or could not be parsed: the current provider goes back to unlinked.
			case BIND_FAIL:
				dismissDialog();
				Toast.makeText(OtherLoginActivity.this, "绑定失败",
						Toast.LENGTH_SHORT).show();

				switch (Integer.parseInt(type)) {
				case 3:
					switch_sina.setChecked(false);
					setText(tv_sina, false);
					sinaIsBind = false;
					break;
				case 1:
					switch_face.setChecked(false);
					setText(tv_facebook, false);
					facebookIsBind = false;
					break;
				case 2:
					switch_twitter.setChecked(false);
					setText(tv_twitter, false);
					twitterIsBind = false;
					break;
				case 5:
					switch_weixin.setChecked(false);
					setText(tv_weixin, false);
					weixinIsBind = false;
					break;

				}
				break;
			// Server accepted the link: the switch, label and flag all show linked.
			case BIND_SUCCESS:
				dismissDialog();
				Toast.makeText(OtherLoginActivity.this, "绑定成功",
						Toast.LENGTH_SHORT).show();
				switch (Integer.parseInt(type)) {
				case 3:
					switch_sina.setChecked(true);
					setText(tv_sina, true);
					sinaIsBind = true;
					break;
				case 1:
					// Remembered statically so later checks of the Facebook switch do not
					// re-authorize while linked.
					facebook_bind_success = true;
					switch_face.setChecked(true);
					setText(tv_facebook, true);
					facebookIsBind = true;
					break;
				case 2:
					switch_twitter.setChecked(true);
					setText(tv_twitter, true);
					twitterIsBind = true;
					break;
				case 5:
					switch_weixin.setChecked(true);
					setText(tv_weixin, true);
					weixinIsBind = true;
					break;

				}

				break;
			// Server code 5 from bind: a toast says the provider is already linked. The switch and
			// label show unlinked, but the flag is set to true.
			case OVER_BIND:
				dismissDialog();
				switch (Integer.parseInt(type)) {
				case 3:

					// Unchecked before the flag is set, so the listener still sees the old flag
					// value.
					switch_sina.setChecked(false);
					setText(tv_sina, false);
					sinaIsBind = true;
					Toast.makeText(OtherLoginActivity.this, "新浪微博已绑定",
							Toast.LENGTH_SHORT).show();
					break;
				case 1:

					switch_face.setChecked(false);
					setText(tv_facebook, false);
					facebookIsBind = true;
					Toast.makeText(OtherLoginActivity.this, "FaceBook已绑定",
							Toast.LENGTH_SHORT).show();
					break;
				case 2:

					switch_twitter.setChecked(false);
					setText(tv_twitter, false);
					twitterIsBind = true;
					Toast.makeText(OtherLoginActivity.this, "Twitter已绑定",
							Toast.LENGTH_SHORT).show();

					break;
				case 5:

					switch_weixin.setChecked(false);
					setText(tv_weixin, false);
					weixinIsBind = true;
					Toast.makeText(OtherLoginActivity.this, "QQ已绑定",
							Toast.LENGTH_SHORT).show();
					break;
				}
				break;
			// unBind got result 5: after a toast the user moves to UserSelect, which receives the
			// current UUID, type and typeName.
			case NEVER_BIND:
				dismissDialog();
				Toast.makeText(getApplicationContext(), "无绑定账号，请选择用户类型进行绑定或注册",
						Toast.LENGTH_SHORT).show();
				toUserSelect();
				break;
			// Unlinking failed, so each switch is re-checked with isGoBind cleared; the listener
			// then only restores the guard.
			case UNBIND_FAIL:
				dismissDialog();
				Toast.makeText(OtherLoginActivity.this, "解绑失败",
						Toast.LENGTH_SHORT).show();
				switch (Integer.parseInt(type)) {
				case 3:
					isGoBind = false;
					switch_sina.setChecked(true);
					setText(tv_sina, true);
					sinaIsBind = true;
					break;
				case 1:
					isGoBind = false;
					switch_face.setChecked(true);
					setText(tv_facebook, true);
					facebookIsBind = true;
					break;
				case 2:
					isGoBind = false;
					switch_twitter.setChecked(true);
					setText(tv_twitter, true);
					twitterIsBind = true;
					break;
				case 5:
					isGoBind = false;
					switch_weixin.setChecked(true);
					setText(tv_weixin, true);
					weixinIsBind = true;
					break;

				}

				break;
			// Unlinking succeeded; for Facebook the static bind flag is cleared too, so checking
			// the switch again will authorize.
			case UNBIND_SUCCESS:
				dismissDialog();
				Toast.makeText(OtherLoginActivity.this, "解绑成功",
						Toast.LENGTH_SHORT).show();
				switch (Integer.parseInt(type)) {
				case 3:
					switch_sina.setChecked(false);
					setText(tv_sina, false);
					sinaIsBind = false;
					break;
				case 1:
					switch_face.setChecked(false);
					setText(tv_facebook, false);
					facebookIsBind = false;
					facebook_bind_success = false;
					break;
				case 2:
					switch_twitter.setChecked(false);
					setText(tv_twitter, false);
					twitterIsBind = false;
					break;
				case 5:
					switch_weixin.setChecked(false);
					setText(tv_weixin, false);
					weixinIsBind = false;
					break;

				}

				break;
			case LOGIN_ERROR:
				dismissDialog();
				Toast.makeText(OtherLoginActivity.this, "系统错误，请稍后重试！",
						Toast.LENGTH_SHORT).show();
				break;
			// bind maps server codes 6 and 9 here: this provider account is already linked to
			// another user, so the switch goes back to unlinked.
			case 20:
				dismissDialog();
				switch (Integer.parseInt(type)) {
				case 3:
					ToastUtil.showShortToast(OtherLoginActivity.this,
							"当前Sina账号已绑定其他账号");
					switch_sina.setChecked(false);
					setText(tv_sina, false);
					sinaIsBind = false;
					break;
				case 1:
					setText(tv_facebook, false);
					facebookIsBind = false;
					ToastUtil.showShortToast(OtherLoginActivity.this,
							"当前Fackbook账号已绑定其他账号");
					switch_face.setChecked(false);
					setText(tv_facebook, false);
					facebookIsBind = false;

					break;
				case 2:
					ToastUtil.showShortToast(OtherLoginActivity.this,
							"当前Twitter账号已绑定其他账号");
					switch_twitter.setChecked(false);
					setText(tv_twitter, false);
					twitterIsBind = false;
					break;
				case 5:
					ToastUtil.showShortToast(OtherLoginActivity.this,
							"当前QQ账号已绑定其他账号");
					switch_weixin.setChecked(false);
					setText(tv_weixin, false);
					weixinIsBind = false;
					break;

				}
				break;
			}
			// Runs after every message, including errors, which is where the switches first gain
			// listeners.
			setListener();

		};
	};

	/**
	 * Shows a label as linked in green or unlinked in grey.
	 */
	public void setText(TextView tv, boolean isBound) {
		if (isBound) {
			tv.setText("已绑定");
			tv.setTextColor(Color.parseColor("#4dd963"));
		} else {
			tv.setText("未绑定");
			tv.setTextColor(Color.parseColor("#bbbbbb"));
		}
	}

	/**
	 * Starts a ShareSDK authorization that also fetches user info. It records the type and
	 * matching typeName and keeps the platform for the completion handler. A null platform does
	 * nothing.
	 */
	private void authorize(Platform plat, String loadType) {
		if (plat == null) {
			return;
		}
		type = loadType;
		if ("1".equals(type)) // facebook
		{
			typeName = "facebook";
		} else if ("2".equals(type)) // twitter
		{
			typeName = "twitter";
		} else if ("3".equals(type)) // weibo
		{
			typeName = "weibo";
		} else if ("5".equals(type)) // qzone
		{
			typeName = "qzone";
		}
		this.platform = plat;

		// Any stored authorization is removed first, so the user always goes through a fresh
		// login.
		if (plat.isValid()) {
			plat.removeAccount();
		}
		plat.setPlatformActionListener(OtherLoginActivity.this);
		plat.SSOSetting(true);
		// Requests the current user's info; the result comes back as ACTION_USER_INFOR in
		// onComplete, onCancel or onError.
		plat.showUser(null);
		mProgressDialog.show();
	}

	/**
	 * Sends the link request ("1205") on a new thread and turns the server's result code into a
	 * handler message. The handler chooses the switch by the type field, not by this parameter, so
	 * the two must match.
	 */
	public void bind(final String uuid, final String type) {
		Log.e("msg", "zhingfkafhner");
		new Thread() {
			@Override
			public void run() {
				super.run();
				int result = 0;
				try {
					JSONObject resultObj = logic.requestBound("1205", uuid,
							type);
					result = resultObj.getInt("result");

					// Worked mapping: 1 means success, 2 failure, 5 already linked, 6 or 9 linked
					// to another user. Any other code sends no message, so the progress dialog and
					// switch stay as they are.
					switch (result) {
					case 1:
						handler.sendEmptyMessage(BIND_SUCCESS);
						break;
					case 2:
						handler.sendEmptyMessage(BIND_FAIL);
						break;
					case 5:
						handler.sendEmptyMessage(OVER_BIND);
						break;
					// No break: code 9 is logged and then handled like code 6.
					case 9:
						Log.e("msg", "绑定失败，账号已被其他用户绑定");
					case 6:
						handler.sendEmptyMessage(20);
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
					mWSError = new WSError(e.getMessage(), WSError.PARSE);
					handler.sendEmptyMessage(BIND_FAIL);
				} catch (ParseException e) {
					e.printStackTrace();
					mWSError = new WSError(e.getMessage(), WSError.PARSE);
					handler.sendEmptyMessage(BIND_FAIL);
				} catch (WSError e) {
					e.printStackTrace();
					mWSError = e;
					handler.sendEmptyMessage(BIND_FAIL);
				}
			}
		}.start();
	}

	/**
	 * Blocking unlink request ("1207") for one provider; callers run it on a worker thread. Errors
	 * go to message 1, and result codes 5, 2 and 1 map to NEVER_BIND, UNBIND_FAIL and
	 * UNBIND_SUCCESS. Any other code sends nothing.
	 */
	public void unBind(String type) {

		int result = 0;
		// Cleared first so a stored error from an earlier request does not turn this result into
		// message 1.
		mWSError = null;

		try {
			JSONObject resultObj = logic.requestUnBound("1207", type);
			result = resultObj.getInt("result");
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
		if (mWSError != null) {
			handler.sendEmptyMessage(1);
		} else if (result == 5) {
			handler.sendEmptyMessage(NEVER_BIND);
		} else if (result == 2) {
			handler.sendEmptyMessage(UNBIND_FAIL);
		} else if (result == 1) {
			handler.sendEmptyMessage(UNBIND_SUCCESS);
		}

	}

	/**
	 * Read from preferences in onCreate; "N" turns on the unlink confirmation dialog.
	 */
	private String modifyKey;

	/**
	 * ShareSDK cancel callback; only the user-info action is forwarded, to the main thread through
	 * UIHandler.
	 */
	public void onCancel(Platform plat, int action) {
		Log.e(tag, "onCancel");
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	/**
	 * Holds the result map of the latest ShareSDK completion.
	 */
	private HashMap<String, Object> resHashMap;

	/**
	 * ShareSDK success; for the user-info action, handleMessage reads the user id from the
	 * platform stored by authorize.
	 */
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		Log.e(tag, "onComplete");
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
		}
		resHashMap = res;
		Log.e(tag, "res" + res.toString());
	}

	/**
	 * ShareSDK failure; the user-info action resets the switch through MSG_AUTH_ERROR, and the
	 * cause is printed.
	 */
	public void onError(Platform plat, int action, Throwable t) {
		Log.e(tag, "onError");
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}

	private LoadingData mProgressDialog;

	/**
	 * Safe to call when no dialog was shown; every result message calls it.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}

	/**
	 * Opens UserSelect with the current UUID, type and typeName so the user can pick an account
	 * type to bind or register.
	 */
	private void toUserSelect() {
		Intent intent = new Intent();
		intent.setClass(this, UserSelect.class);
		intent.putExtra("UUID", UUID);
		intent.putExtra("type", type);
		intent.putExtra("typeName", typeName);
		StaticString.myStartActivity(intent, this, true);
	}

	/**
	 * Shows a simple alert whose only button just closes it.
	 */
	private void showTipDialog(String title, String tips) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(tips)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * Passes activity results to Facebook's callbackManager, which invokes the FacebookCallback
	 * registered in facebookAuthorize, and then to a new TwitterAuthClient.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("msg", "facebook回調執行了");
		callbackManager.onActivityResult(requestCode, resultCode, data);

		Log.e("msg", "twitter調用此方法了");
		TwitterAuthClient authClient = new TwitterAuthClient();
		authClient.onActivityResult(requestCode, resultCode, data);
	}
}
