/*
 * Shows one user's profile and lets the viewer chat, send a friend request, follow or unfollow,
 * email, or open a settings or edit screen for that user. The user name arrives in the launching
 * intent. Each onResume shows a loading dialog and starts a worker thread that fetches the
 * profile. The thread posts a message to the main-thread handler, which fills the views through
 * loadFriendsData. Button clicks act on the current button labels and on fields that loading
 * stored (numeral_user_id, isblack, isfriend, userInfo), so they depend on a finished load. A
 * successful follow or unfollow calls onResume again to refetch and redraw.
 */
package com.talmeria.main.zmit2.friends;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.main.AppApplication;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.chat.activity.ChatActivity;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.home.ZmitSendEmail;
import com.talmeria.main.zmit2.home.ZmitUserInfoChange;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;
import com.talmeria.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友详细信息页面
 *
 */

public class FriendsInfoActivity extends MBaseActivity implements View.OnClickListener {

    private static String tag = "FriendsInfoActivity";
    private ImageButton ib_right, ib_left_back;
    private String userId,numeral_user_id;
    private TextView tv_middle_title,tv_keyongweibi,tv_email,tv_weibi,tv_identify,tv_nickname,tv_jingyz,tv_loginNum,tv_postArticleNum;
    private TextView tv_attention, tv_addfriend, tv_attention_btn,tv_username;
    private ImageView iv_userpic;

    /**
     * Both start as "" so the edit screen receives empty strings, not null, when no icon was
     * passed or no load has finished.
     */
    private String usericon = "", nickname = "";

    private TipsFactory tipsFactory;
    private LogicProxy lc;
    ImageLoader imageLoader;
    /**
     * Avatar display settings: RGB_565 bitmaps, no memory or disk caching, and default_icon while
     * loading, for an empty URL and on failure.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false)
            .cacheOnDisc(false).showImageOnLoading(R.drawable.default_icon)
            .showImageForEmptyUri(R.drawable.default_icon)
            .showImageOnFail(R.drawable.default_icon).build();

    /**
     * Values of Message.what that the worker threads send to the handler; each code selects one
     * branch in handleMessage.
     */
    protected static final int LOAD_FRIENDSINFO_SUCCESS = 0,LOAD_FRIENDSINFO_FAIL = 1, ADD_ATTENTION_SUCCESS = 2,
            ADD_ATTENTION_FAILED = 3,CANCEL_ATTENTION_SUCCESS = 4,CANCEL_ATTENTION_FAILED = 5;
    /**
     * Stays null until the first successful load; it is then passed as the "friend" extra when
     * opening the chat.
     */
    private User userInfo;
    /**
     * Flags copied as strings from the profile response and forwarded unchanged to
     * SettingUserInfoActivity.
     */
    private String isblack,isfriend;
    /**
     * Set by the follow and unfollow threads just before they send a FAILED message, so the
     * handler can show it in a toast.
     */
    private String exception_desc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_friendsinfo);
        // Adds this activity to the application's shared activity list.
        AppApplication.activityList.add(this);
        ib_left_back = (ImageButton) findViewById(R.id.ib_left_back);
        ib_left_back.setVisibility(View.VISIBLE);
        ib_left_back.setOnClickListener(this);

        tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
        tv_middle_title.setText("详细信息");
        tv_middle_title.setVisibility(View.VISIBLE);

        ib_right = (ImageButton) findViewById(R.id.ib_right);
        ib_right.setImageResource(R.drawable.morepicture);
        ib_right.setVisibility(View.VISIBLE);
        ib_right.setOnClickListener(this);

        iv_userpic = (ImageView) findViewById(R.id.iv_userpic);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_attention = (TextView) findViewById(R.id.tv_attention);

        tv_addfriend = (TextView) findViewById(R.id.tv_addfriend);
        tv_addfriend.setOnClickListener(this);
        tv_attention_btn = (TextView) findViewById(R.id.tv_attention_btn);
        tv_attention_btn.setOnClickListener(this);

        tv_identify = (TextView) findViewById(R.id.tv_identify);
        tv_jingyz = (TextView) findViewById(R.id.tv_jingyz);
        tv_loginNum = (TextView) findViewById(R.id.tv_loginNum);
        tv_postArticleNum = (TextView) findViewById(R.id.tv_postArticleNum);
        tv_weibi = (TextView) findViewById(R.id.tv_weibi);
        tv_keyongweibi = (TextView) findViewById(R.id.tv_keyongweibi);
        tv_email = (TextView) findViewById(R.id.tv_email);
        tv_email.setOnClickListener(this);
    }

    private void initData() {
        imageLoader = ImageLoader.getInstance();

        lc = new LogicProxy();
        Intent intent = getIntent();
        // The extra key is "userName", and its value serves as the profile id in every request and
        // intent below.
        userId = intent.getStringExtra("userName");

        // Only an empty extra leaves the default in place; if the extra is absent, getStringExtra
        // returns null, "".equals(null) is false, and usericon becomes null.
        if (!"".equals(intent.getStringExtra("userIconUrl"))) {
            usericon = intent.getStringExtra("userIconUrl");
        }

        Log.e(tag, "usericon--->" + usericon);

        tipsFactory = TipsFactory.getInstance();
        // The user name is shown at once, before the network load completes.
        tv_username.setText(userId);
        setNeedBackGesture(true);
    }



    /**
     * Runs on first display and on every return from another screen, so the profile is refetched
     * each time. The follow and unfollow handlers also call it directly.
     */
    @Override
    protected void onResume() {
        // On the viewer's own profile, the friend, follow and email actions are hidden. Nothing
        // makes them visible again, which is fine because userId never changes.
        if (StaticString.user_name.equals(userId)) {
            tv_addfriend.setVisibility(View.GONE);
            tv_attention_btn.setVisibility(View.GONE);
            tv_email.setVisibility(View.GONE);
        }

        // The dialog is dismissed by loadFriendsData, by the LOAD_FRIENDSINFO_FAIL branch, or by
        // the catch blocks below, so each outcome of refreshDatas closes it.
        tipsFactory.showLoadingDialog(this);
        refreshDatas();
        super.onResume();
    }

    private void refreshDatas() {
        // The request runs off the main thread. All view work is sent back through handler because
        // views may only be touched on the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    List<User> friendList = new ArrayList<User>();
                    JSONObject result = lc.requestUserInfo(0, userId);

                    // The server reports success as the string "1" under "result". Any other
                    // value, or a missing key (optString then gives ""), counts as failure.
                    if (result.optString("result").equals("1")) {
                        // "data" is a string that itself holds a JSON array; only its first
                        // element is read. An empty array throws JSONException here, and that
                        // only closes the loading dialog.
                        JSONArray array = new JSONArray(result.getString("data"));
                        JSONObject jsonObject = (JSONObject) array.get(0);
                        User friend = new User();
                        friend.setHeadImgUrl(jsonObject.optString("headimgURL"));
                        Log.e(tag, "headimgURL--->" + jsonObject.optString("headimgURL"));
                        // The id is taken from the intent, not from the response, so it always
                        // matches the id that was requested.
                        friend.setUser_id(userId);
                        friend.setNickname(jsonObject.optString("nickname"));
                        friend.setShenf(jsonObject.optString("shenf"));
                        // optInt returns 0 for missing or non-numeric values, so absent counters
                        // show as 0 instead of failing the load.
                        friend.setJingyz(jsonObject.optInt("jingyz"));
                        friend.setJingyjb(jsonObject.optString("jingyjb"));
                        friend.setNumlogins(jsonObject.optInt("numlogins"));
                        friend.setNumposts(jsonObject.optInt("numposts"));
                        friend.setWeib(jsonObject.optString("weib"));
                        friend.setKeyongwb(jsonObject.optString("keyongwb"));
                        friend.setIsfriend(jsonObject.optString("isfriend"));
                        friend.setIsfuns(jsonObject.optString("isfuns"));
                        friend.setIsblack(jsonObject.optString("isblack"));
                        friend.setNumUserId(jsonObject.optString("numeral_user_id"));

                        friendList.add(friend);

                        Message msg = new Message();
                        msg.what = LOAD_FRIENDSINFO_SUCCESS;
                        // The list always holds exactly one user, and the handler reads index 0.
                        msg.obj = friendList;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = LOAD_FRIENDSINFO_FAIL;
                        // The whole response object is forwarded so the handler can read its
                        // "exception_desc" for the toast.
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            tipsFactory.dismissLoadingDialog();
                        }
                    });
                } catch (WSError e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            tipsFactory.dismissLoadingDialog();
                        }
                    });
                }
            }
        }).start();
    }
    /**
     * Runs on the main thread from the handler and copies a parsed profile into the views. It also
     * stores the values the click handlers need later.
     */
    private void loadFriendsData(User friendsBean) {
        imageLoader.displayImage(friendsBean.getHeadImgUrl(), iv_userpic, options);
        // When viewing one's own profile, the app-wide avatar URL is updated from the fresh
        // response.
        if (StaticString.user_name.equals(userId)) {
            StaticString.user_image_url = friendsBean.getHeadImgUrl();
        }

        tv_nickname.setText("昵称:" + friendsBean.getNickname());
        // Kept so the edit screen opened from ib_right starts with the current nickname.
        nickname = friendsBean.getNickname();
        tv_identify.setText(friendsBean.getShenf());
        // Shows the two values as "value(level)", for example jingyz 120 with jingyjb "B" displays
        // "120(B)".
        tv_jingyz.setText("" + friendsBean.getJingyz() + "("
                + friendsBean.getJingyjb() + ")");
        tv_loginNum.setText("" + friendsBean.getNumlogins());
        tv_postArticleNum.setText("" + friendsBean.getNumposts());
        tv_weibi.setText(friendsBean.getWeib());
        tv_keyongweibi.setText(friendsBean.getKeyongwb());

        // Any value other than "0" counts as "already friends", including "" from a missing key.
        // For example, isfriend "1" gives "发消息", and only "0" gives "加为好友". onClick later branches
        // on this exact label text.
        if (!friendsBean.getIsfriend().equals("0")) {
            tv_addfriend.setText("发消息");
        } else {
            tv_addfriend.setText("加为好友");
        }

        // Same rule for follow state. A non-"0" value shows the followed marker and a red "取消关注"
        // button, while "0" shows a blue "+关注" button and hides the marker.
        if (!friendsBean.getIsfuns().equals("0")) {
            tv_attention.setVisibility(View.VISIBLE);
            tv_attention_btn.setText("取消关注");
            tv_attention_btn.setTextColor(Color.RED);
        } else {
            tv_attention_btn.setText("+关注");
            tv_attention_btn.setTextColor(Color.rgb(0, 93, 164));
            tv_attention.setVisibility(View.GONE);
        }

        // These three values are only set here, so the settings and add-friend intents carry null
        // until the first load succeeds.
        numeral_user_id = friendsBean.getNumUserId();
        isblack = friendsBean.getIsblack();
        isfriend = friendsBean.getIsfriend();

        // Dismissed last, so the loading dialog stays up until every view is filled.
        tipsFactory.dismissLoadingDialog();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_right:
                if (!StaticString.isLogin) {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    loginIntent.putExtra("postcontent", 12345);
                    startActivity(loginIntent);
                    return;
                }
                // Both names must be non-empty; otherwise a "用户不存在" toast is shown and nothing
                // opens.
                if (!StaticString.user_name.equals("") && !userId.equals("")) {
                    // Own profile opens the edit screen with the loaded nickname and icon. Another
                    // user's profile opens the per-user settings screen with the id, numeric id
                    // and the blacklist and friend flags.
                    if (StaticString.user_name.equals(userId)) {
                        Intent editIntent = new Intent();
                        editIntent.putExtra("nickName",nickname);
                        editIntent.putExtra("userIcon", usericon);
                        Log.e(tag, "nickname--->" + nickname + " , usericon--->" + usericon);
                        editIntent.setClass(this, ZmitUserInfoChange.class);
                        startActivity(editIntent);
                    } else {
                        Intent i = new Intent();
                        i.putExtra("black_user_id", userId);
                        i.putExtra("numeral_user_id", numeral_user_id);
                        i.putExtra("isblack", isblack);
                        i.putExtra("isfriend", isfriend);
                        i.setClass(this, SettingUserInfoActivity.class);
                        startActivity(i);
                    }
                } else {
                    ToastUtil.showShortToast(this, "用户不存在");
                }
                break;
            case R.id.ib_left_back:
                finish();
                break;
            case R.id.tv_addfriend:
                if (!StaticString.isLogin) {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    loginIntent.putExtra("postcontent", 12345);
                    startActivity(loginIntent);
                    return;
                }
                // The choice rests on the label set by loadFriendsData. If the label matches
                // neither string, for example before any load has finished, the click does
                // nothing.
                if (tv_addfriend.getText().toString().equals("发消息")) {
                    Intent intent = new Intent();
                    intent.putExtra("friend", userInfo);
                    intent.setClass(this, ChatActivity.class);
                    startActivity(intent);
                } else if (tv_addfriend.getText().toString().equals("加为好友")) {
                    Intent intent = new Intent();
                    // The add-friend screen receives both the numeric id from the response and the
                    // name id from the intent.
                    intent.putExtra("numeral_user_id", numeral_user_id);
                    intent.putExtra("userName", userId);
                    intent.setClass(this, AddFriendsApplayActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_attention_btn:
                if (!StaticString.isLogin) {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    loginIntent.putExtra("postcontent", 12345);
                    startActivity(loginIntent);
                    return;
                }
                // Follow or unfollow is chosen from the button label written by loadFriendsData,
                // so the request always matches the state last shown on screen.
                if (tv_attention_btn.getText().toString().equals("+关注")) {
                    attention();
                } else if (tv_attention_btn.getText().toString().equals("取消关注")) {
                    cancelAttention();
                }
                break;

            case R.id.tv_email:
                if (!StaticString.isLogin || StaticString.user_name.length() < 1) {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    loginIntent.putExtra("postcontent", 12345);
                    startActivity(loginIntent);
                    return;
                }
                sendEmail();
                break;
        }
    }
    /**
     * Opens the email screen in "userinfo" mode, addressed to the profile's user name id.
     */
    protected void sendEmail() {
        Intent intent = new Intent();
        intent.setClass(this,ZmitSendEmail.class);
        intent.putExtra("type", "userinfo");
        intent.putExtra("friendID", userId);
        StaticString.myStartActivity(intent,this,false);
    }
    /**
     * Sends the follow request on a worker thread using both ids. Success reloads the page through
     * the handler, and failure shows exception_desc.
     */
    private void attention() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject result = lc.requestAddAttention(userId,numeral_user_id);
                    Log.e("--hehehe--", "result  " + result.toString());
                    if (result.optString("result").equals("1")) {
                        handler.sendEmptyMessage(ADD_ATTENTION_SUCCESS);
                    } else {
                        // The server message is stored before the message is sent, so the handler
                        // reads it when it shows the toast.
                        exception_desc = result.optString("exception_desc");
                        handler.sendEmptyMessage(ADD_ATTENTION_FAILED);
                    }
                } catch (WSError e) {
                    e.printStackTrace();
                    // For a web-service error, the text comes from the error's own tip for this
                    // context rather than from a response.
                    exception_desc = e.getTip(FriendsInfoActivity.this);
                    handler.sendEmptyMessage(ADD_ATTENTION_FAILED);
                }
            }
        }).start();
    }
    /**
     * Mirrors attention() with the unfollow request and the CANCEL_* message codes.
     */
    private void cancelAttention() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject result = lc.requestCancelAttention(userId, numeral_user_id);
                    Log.e("--hehehe--", "result  " + result.toString());
                    if (result.optString("result").equals("1")) {
                        handler.sendEmptyMessage(CANCEL_ATTENTION_SUCCESS);
                    } else {
                        exception_desc = result.optString("exception_desc");
                        handler.sendEmptyMessage(CANCEL_ATTENTION_FAILED);
                    }
                } catch (WSError e) {
                    e.printStackTrace();
                    exception_desc = e.getTip(FriendsInfoActivity.this);
                    handler.sendEmptyMessage(CANCEL_ATTENTION_FAILED);
                }
            }
        }).start();
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may update
     * views. It is the only path by which worker-thread results reach the UI.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_FRIENDSINFO_SUCCESS:
                    // The cast is unchecked. It relies on refreshDatas always sending an
                    // ArrayList<User> with the LOAD_FRIENDSINFO_SUCCESS code.
                    ArrayList<User> friendsData = (ArrayList<User>) msg.obj;
                    userInfo = friendsData.get(0);
                    loadFriendsData(userInfo);
                    break;
                case LOAD_FRIENDSINFO_FAIL:
                    tipsFactory.dismissLoadingDialog();
                    JSONObject result = (JSONObject) msg.obj;
                    BaseTools.showToastTip(FriendsInfoActivity.this, result.optString("exception_desc"));
                    break;
                case ADD_ATTENTION_SUCCESS:
                    Toast.makeText(FriendsInfoActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
                    // Calling onResume directly shows the loading dialog again and refetches, so
                    // the follow label and marker update from server state instead of being
                    // flipped locally.
                    onResume();
                    break;
                case ADD_ATTENTION_FAILED:
                    // Shows whichever text the failed thread stored: the response's
                    // "exception_desc" or the error tip.
                    Toast.makeText(FriendsInfoActivity.this, exception_desc, Toast.LENGTH_SHORT).show();
                    break;

                case CANCEL_ATTENTION_SUCCESS:
                    Toast.makeText(FriendsInfoActivity.this, "取消关注成功", Toast.LENGTH_SHORT).show();
                    onResume();
                    break;
                case CANCEL_ATTENTION_FAILED:
                    Toast.makeText(FriendsInfoActivity.this, exception_desc, Toast.LENGTH_SHORT).show();
                    break;
            }
        };
    };

}
