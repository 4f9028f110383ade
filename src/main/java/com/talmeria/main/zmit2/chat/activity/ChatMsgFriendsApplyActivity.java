package com.talmeria.main.zmit2.chat.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.chat.db.UserDao;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.main.zmit2.friends.ReportedUserActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one incoming friend request taken from the launching Intent and lets the user accept,
 * refuse, blacklist or report the requester. Every network call runs on its own worker thread.
 * Results come back to the UI thread through handler as one of the codes below.
 */
public class ChatMsgFriendsApplyActivity extends MBaseActivity implements
        View.OnClickListener {

    protected static final String TAG = "--ChatMsgFriendsApplyActivity--";

    /**
     * Message codes for handler. They only need to be distinct from each other within this class.
     */
    protected static final int ADD_BLACKLIST_SUCCESS = 0;
    protected static final int ADD_BLACKLIST_FAILED = 1;
    protected static final int AGREE_FRIEND_SUCCESS = 2;
    protected static final int REFUSE_FRIEND_SUCCESS = 3;
    protected static final int AGREE_OR_REFUSE_FRIEND_FAILED = 4;

    private ImageButton ib_left_back;
    private TextView tv_middle_title;
    private RelativeLayout rl_user_detail_info;
    private ImageView iv_userpic;
    private TextView tv_username;
    private TextView tv_applyinfo;
    private TextView tv_refuse;
    private TextView tv_agree;
    private TextView tv_add_blacklist;
    private TextView tv_reporteduser;

    private String userpic;
    private String username;
    private String reportedId;
    private String black_user_id;
    private String applyinfo;
    private String numeral_friend_id;
    private String msg_id;
    private String exception_desc;

    private ImageLoader imageLoader;
    private LogicProxy lc;

    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
            .cacheOnDisc(true).showImageOnLoading(R.drawable.default_icon)
            .showImageOnFail(R.drawable.default_icon)
            .build();
    /**
     * Created during construction on the main thread, so Toasts and finish() here run on the UI
     * thread. Both failure cases show exception_desc, which the worker sets just before it sends
     * the message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AGREE_FRIEND_SUCCESS:
                    Toast.makeText(ChatMsgFriendsApplyActivity.this, "添加好友成功",
                            Toast.LENGTH_SHORT).show();
                    // requestMyContract starts its own thread. finish() does not wait for it, so
                    // the contact refresh goes on after this screen closes.
                    requestMyContract();
                    finish();
                    break;
                case REFUSE_FRIEND_SUCCESS:
                    Toast.makeText(ChatMsgFriendsApplyActivity.this, "已拒绝",
                            Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                // Unlike accept and refuse, a successful blacklist keeps the screen open.
                case ADD_BLACKLIST_SUCCESS:
                    Toast.makeText(ChatMsgFriendsApplyActivity.this, "加入黑名单成功",
                            Toast.LENGTH_SHORT).show();
                    break;

                case AGREE_OR_REFUSE_FRIEND_FAILED:
                    Toast.makeText(ChatMsgFriendsApplyActivity.this,
                            exception_desc, Toast.LENGTH_SHORT).show();
                    break;
                case ADD_BLACKLIST_FAILED:
                    Toast.makeText(ChatMsgFriendsApplyActivity.this,
                            exception_desc, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_chat_msgfriendsapply);
        ib_left_back = (ImageButton) findViewById(R.id.ib_left_back);
        ib_left_back.setVisibility(View.VISIBLE);
        ib_left_back.setOnClickListener(this);
        tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
        tv_middle_title.setText("好友申请");
        tv_middle_title.setVisibility(View.VISIBLE);
        rl_user_detail_info = (RelativeLayout) findViewById(R.id.rl_user_detail_info);
        rl_user_detail_info.setOnClickListener(this);
        iv_userpic = (ImageView) findViewById(R.id.iv_userpic);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_applyinfo = (TextView) findViewById(R.id.tv_applyinfo);
        tv_refuse = (TextView) findViewById(R.id.tv_refuse);
        tv_refuse.setOnClickListener(this);
        tv_agree = (TextView) findViewById(R.id.tv_agree);
        tv_agree.setOnClickListener(this);
        tv_add_blacklist = (TextView) findViewById(R.id.tv_add_blacklist);
        tv_add_blacklist.setOnClickListener(this);
        tv_reporteduser = (TextView) findViewById(R.id.tv_reporteduser);
        tv_reporteduser.setOnClickListener(this);
    }

    /**
     * Reads the request fields from the Intent extras. The requester's username also serves as the
     * id for reporting and for blacklisting.
     */
    private void initData() {
        imageLoader = ImageLoader.getInstance();
        lc = new LogicProxy();
        Intent i = getIntent();
        userpic = i.getStringExtra("userpic");
        username = i.getStringExtra("username");
        applyinfo = i.getStringExtra("applyinfo");
        numeral_friend_id = i.getStringExtra("numeral_friend_id");
        msg_id = i.getStringExtra("msg_id");
        reportedId = username;
        black_user_id = username;
        Log.e("--aaaa--", "username " + username + "  applyinfo " + applyinfo
                + "  numeral_friend_id " + numeral_friend_id + "  msg_id "
                + msg_id);
        // An empty picture URL shows the bundled default icon without going through the image
        // loader.
        if (userpic.equals("")) {
            iv_userpic.setImageResource(R.drawable.default_icon);
        } else {
            imageLoader.displayImage(userpic, iv_userpic, options);
        }
        tv_username.setText(username);
        tv_applyinfo.setText(applyinfo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_user_detail_info:
                Intent i = new Intent();
                i.putExtra("userName", username);
                i.setClass(this, FriendsInfoActivity.class);
                startActivity(i);
                break;
            // Refuse sends reply type 1 and accept sends 0.
            case R.id.tv_refuse:
                agreeOrrefuse(1);
                break;
            case R.id.tv_agree:
                agreeOrrefuse(0);
                break;
            case R.id.tv_add_blacklist:
                AddBlackList();
                break;
            case R.id.tv_reporteduser:
                Intent reportIntent = new Intent();
                reportIntent.putExtra("reportedId", reportedId);
                reportIntent.setClass(ChatMsgFriendsApplyActivity.this, ReportedUserActivity.class);
                startActivity(reportIntent);
                break;
            case R.id.ib_left_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the accept or refuse reply in the background. Only reply_type 0 counts as accept when
     * choosing the success message; any other value is treated as refuse. Success requires the
     * response field "result" to be exactly the string "1". Anything else, including a missing
     * field (optString gives ""), reports failure with exception_desc. A WSError reports failure
     * with the sync-failure text, and the screen stays open.
     */
    private void agreeOrrefuse(final int reply_type) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = lc.requestAgreeOrRefuseFriend(
                            StaticString.user_name, numeral_friend_id, msg_id, reply_type);
                    Log.e("--hehehe--", "result  " + result.toString());
                    if (result.optString("result").equals("1")) {
                        if (reply_type == 0) {
                            handler.sendEmptyMessage(AGREE_FRIEND_SUCCESS);
                        } else {
                            handler.sendEmptyMessage(REFUSE_FRIEND_SUCCESS);
                        }
                    } else {
                        exception_desc = result.optString("exception_desc");
                        handler.sendEmptyMessage(AGREE_OR_REFUSE_FRIEND_FAILED);
                    }
                } catch (WSError e) {
                    e.printStackTrace();
                    exception_desc = "同步失败，请稍后重试";
                    handler.sendEmptyMessage(AGREE_OR_REFUSE_FRIEND_FAILED);
                }

            }
        }).start();
    }

    /**
     * Same result rule as agreeOrrefuse, applied to black_user_id.
     */
    private void AddBlackList() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = lc.requestAddBlackList(
                            StaticString.user_name, black_user_id);
                    Log.e("--hehehe--", "result  " + result.toString());
                    if (result.optString("result").equals("1")) {
                        handler.sendEmptyMessage(ADD_BLACKLIST_SUCCESS);
                    } else {
                        exception_desc = result.optString("exception_desc");
                        handler.sendEmptyMessage(ADD_BLACKLIST_FAILED);
                    }
                } catch (WSError e) {
                    e.printStackTrace();
                    exception_desc = "同步失败，请稍后重试";
                    handler.sendEmptyMessage(ADD_BLACKLIST_FAILED);
                }

            }
        }).start();
    }
    /**
    *
    *加载用户联系人取得联系人数据
    */
   private void requestMyContract() {
       // Rebuilds the signed-in user's local contact table from the server list.
       new Thread(new Runnable() {
           @Override
           public void run() {
               try {
                   List<User> users = new ArrayList<User>();
                   JSONObject result = lc.requestMyContract("0803",
                           StaticString.user_name);
                   Log.e(TAG, "--result--" + result.toString());
                   String returnCode = result.getString("result");
                   if ("1".equals(returnCode)) {
                       
                       // Local contacts are deleted only after a "1" result, so any other code
                       // leaves the stored list as it was. If parsing "data" throws after this
                       // point, the table keeps only the users inserted before the exception.
                       UserDao.deleteMUser(StaticString.user_name);
                       String dataString = result.getString("data");
                       JSONArray jsonArrayGroup = new JSONArray(dataString);
                       
                       // Each array element becomes one User. A field missing from an element is
                       // stored as "" because optString is used.
                       for (int i = 0; i < jsonArrayGroup.length(); i++) {

                           JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
                           User bean = new User();

                           bean.setIsfriend(jsonObject.optString("is_friend"));
                           bean.setIsApprove(jsonObject.optString("is_approve"));
                           bean.setIsShow(jsonObject.optString("is_show"));
                           bean.setIs_each(jsonObject.optString("is_each"));
                           bean.setAppReason(jsonObject.optString("app_reason"));
                           bean.setAddDate(jsonObject.optString("add_date"));
                           bean.setHeadImgUrl(jsonObject.optString("headimgURL"));
                           bean.setNumUserId(jsonObject.optString("num_user_id"));
                           bean.setUserStatus(jsonObject.optString("user_status"));
                           bean.setExpr(jsonObject.optString("expr"));
                           bean.setUser_id(jsonObject.optString("user_id"));
                           bean.setHeadImgFlag(jsonObject.optString("headimgFlag"));
                           bean.setType(jsonObject.optString("type"));

                           users.add(bean);
                           //保存所有的用户数据
                           UserDao.insert(bean);
                       }

                   } else if ("100".equals(returnCode)) {

                   }

               } catch (JSONException e) {
                   e.printStackTrace();
               } catch (WSError e) {
                    e.printStackTrace();
                }
           }
       }).start();
   }
}
