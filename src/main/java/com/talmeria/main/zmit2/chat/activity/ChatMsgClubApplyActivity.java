/*
 * Shows one club join request passed in through the launching Intent, and lets the user accept it,
 * refuse it, blacklist or report the applicant, or open the applicant's profile. onCreate builds
 * the views before initData fills them. Accept, refuse and blacklist each run a LogicProxy request
 * on a new thread. That thread posts a what code to handler, which shows a toast on the main
 * thread. For a decision, handler also marks the stored club message through ClubMsgDao and closes
 * the screen. username stands for the applicant in every request and in both linked screens.
 */
package com.talmeria.main.zmit2.chat.activity;

import android.content.Intent;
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
import com.talmeria.main.zmit2.chat.common.ImageLoaderUtil;
import com.talmeria.main.zmit2.chat.db.ClubMsgDao;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.main.zmit2.friends.ReportedUserActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/*
 * 处理系统消息
 */
public class ChatMsgClubApplyActivity extends MBaseActivity implements View.OnClickListener {
	
	
	/**
	 * These codes, plus the literal 12 and 99, are the what values the worker threads send to
	 * handler, so each must stay distinct.
	 */
	protected static final int ADD_BLACKLIST_SUCCESS = 0;	//加入黑名单成功
	protected static final int ADD_BLACKLIST_FAILED = 1;	//加入黑名单失败
	protected static final int AGREE_FRIEND_SUCCESS = 2; 	//加入俱乐部成功
	protected static final int REFUSE_FRIEND_SUCCESS = 3;	//拒绝
	protected static final int AGREE_OR_REFUSE_FRIEND_FAILED = 4;
	
	private String username , applyinfo ;
	private String msg_id ; //消息ID
	private String club_name_en ; //俱乐部名
	/**
	 * A worker thread writes this just before it sends a failure code, and handler reads it when
	 * that code arrives, so the write must come before the send.
	 */
	private String exception_desc ; //失败原因
	private String url ; //申请人头像地址
	private String f_user ;
	private String black_user_id ; //申请人用户名
	private String reportedId ; //申请人用户名
	/**
	 * Local id of the club message row. 99999 means the Intent had no such extra, and then handler
	 * only shows a toast and leaves the screen open.
	 */
	private int clubmsg_id ;
	private LogicProxy lc ;
	
	
	private ImageButton ib_left_back ;
	private TextView tv_middle_title;
	private RelativeLayout rl_user_detail_info;
	private ImageView iv_userpic ;
	private TextView tv_username , tv_applyinfo ;
	private TextView tv_refuse, tv_agree ;
	private TextView tv_add_blacklist, tv_reporteduser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must come first, since it calls setContentView and looks up the views that
		// initData writes into.
		initView();
		initData() ;
	}

	private void initView() {
		setContentView(R.layout.activity_chat_msgclubapply);
		ib_left_back = (ImageButton) findViewById(R.id.ib_left_back);
		ib_left_back.setVisibility(View.VISIBLE);
		ib_left_back.setOnClickListener(this);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText("俱乐部申请");
		tv_middle_title.setVisibility(View.VISIBLE);
		
		rl_user_detail_info = (RelativeLayout)findViewById(R.id.rl_user_detail_info);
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

	private void initData() {
		lc = new LogicProxy();
		Intent i = getIntent();
		username = i.getStringExtra("username");
		applyinfo = i.getStringExtra("applyinfo");
		msg_id = i.getStringExtra("msgid");
		club_name_en = i.getStringExtra("clubnameen");
		url = i.getStringExtra("url");
		// 99999 is the fallback when the extra is absent; handler checks for it before it touches
		// ClubMsgDao.
		clubmsg_id = i.getIntExtra("clubmsg_id", 99999);
		
		// The applicant's name is copied into three fields, so the request, the blacklist and the
		// report all target the same user.
		f_user = username ;
		reportedId = username ;
		black_user_id = username ;
		
		Log.e("--aaaa--", "username " +username+ "  applyinfo " +applyinfo
				+ "  club_name_en " +club_name_en+ "  msg_id " +msg_id+ " f_user " +f_user);
		tv_username.setText(username);
		tv_applyinfo.setText(applyinfo);
		
		//获取多个设置对象
		DisplayImageOptions userOptions = ImageLoaderUtil.getListOptions(R.drawable.default_icon);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Loads the avatar at url into iv_userpic, with options built from the default_icon
		// drawable.
		imageLoader.displayImage(url , iv_userpic, userOptions);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the applicant row opens their profile, and the name goes under the key
		// "userName".
		case R.id.rl_user_detail_info:
			Intent i = new Intent();
			i.putExtra("userName", username);
			i.setClass(this, FriendsInfoActivity.class);
			startActivity(i);
			break;
        
        // agreeOrrefuse compares reply_type with these same strings "refuse" and "access" to pick
        // the success code, so the two must match.
        case R.id.tv_refuse:
        	agreeOrrefuse("refuse");
			break;
        case R.id.tv_agree: 
        	agreeOrrefuse("access");
        	break;
        case R.id.tv_add_blacklist:
        	AddBlackList();
        	break;
        case R.id.tv_reporteduser:
    		Intent reportIntent = new Intent();
    		reportIntent.putExtra("reportedId", reportedId);
    		reportIntent.setClass(this, ReportedUserActivity.class);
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
	 * The request runs on a new thread, and the outcome reaches the UI only through handler.
	 * Result "1" maps to a success code chosen by reply_type. "12" means the message was already
	 * handled, and arg1 carries the earlier decision. "99" is a sync failure. Anything else shows
	 * exception_desc. A WSError prints the stack trace and sends 99, so the user sees a failure.
	 */
	private void agreeOrrefuse(final String reply_type) {
		new Thread(new Runnable() {			
			@Override
			public void run() { 
				try {
					JSONObject result = lc.requestUndeterminedUser("1124", 
					    reply_type,
					    username,
				        club_name_en);
					
					Log.e("--hehehe--", "result  " +result.toString());
					String returnCode = result.optString("result") ;
					if(returnCode.equals("1")){
						if(reply_type.equals("access")){
							handler.sendEmptyMessage(AGREE_FRIEND_SUCCESS);
						} else if(reply_type.equals("refuse")){
							handler.sendEmptyMessage(REFUSE_FRIEND_SUCCESS);
						}
					} else if(returnCode.equals("12")){
						// For example, is_approve "Y" becomes arg1 0 and handler marks the message
						// accepted. Any other value becomes arg1 1 and marks it refused.
						String is_approve = result.optString("is_approve") ;
						int agree ;
						if ("Y".equals(is_approve)) {
							agree = 0 ;
						} else {
							agree = 1 ;
						}
						Message msg = new Message() ;
						msg.what = 12;
						msg.arg1 = agree ;
						handler.sendMessage(msg);
					} else if(returnCode.equals("99")){
						handler.sendEmptyMessage(99);
					}else{
						exception_desc = result.optString("exception_desc");
						handler.sendEmptyMessage(AGREE_OR_REFUSE_FRIEND_FAILED);
					}
					
				} catch (WSError e) {
					e.printStackTrace(); 
					handler.sendEmptyMessage(99);
				}
			}
		}).start();
	}
	
	/**
	 * Asks the server, on a new thread, to add the applicant to the blacklist of the signed-in
	 * user in StaticString.user_name. Result "1" sends ADD_BLACKLIST_SUCCESS, any other result
	 * stores exception_desc and sends ADD_BLACKLIST_FAILED, and a WSError sends 99.
	 */
	private void AddBlackList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject result = lc.requestAddBlackList(StaticString.user_name,
							black_user_id);
					Log.e("--hehehe--", "result  " +result.toString());
					if(result.optString("result").equals("1")){
						handler.sendEmptyMessage(ADD_BLACKLIST_SUCCESS);
					}else{
						exception_desc = result.optString("exception_desc");
						handler.sendEmptyMessage(ADD_BLACKLIST_FAILED);
					}
					
				} catch (WSError e) {
					e.printStackTrace();
					handler.sendEmptyMessage(99);
				}
			}
		}).start();
	}
	
	/**
	 * The field is set while the activity is built on the main thread, so the no-argument Handler
	 * binds to that thread's Looper and handleMessage may show toasts and call finish.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){		
			case ADD_BLACKLIST_SUCCESS:
				Toast.makeText(ChatMsgClubApplyActivity.this, "加入黑名单成功", Toast.LENGTH_SHORT).show();
				break ;
			case ADD_BLACKLIST_FAILED:
				Toast.makeText(ChatMsgClubApplyActivity.this, exception_desc, Toast.LENGTH_SHORT).show();
				break ;
			case AGREE_FRIEND_SUCCESS://加入俱乐部
				Toast.makeText(ChatMsgClubApplyActivity.this, "加入俱乐部成功", Toast.LENGTH_SHORT).show();	
				// With a known clubmsg_id, the local message is marked accepted and the screen
				// closes. With the 99999 fallback, the screen stays open after the toast.
				if(clubmsg_id != 99999){
					ClubMsgDao.updateClubMsg(clubmsg_id, true);
					finish();
				}
				break ;
			case REFUSE_FRIEND_SUCCESS://拒绝
				Toast.makeText(ChatMsgClubApplyActivity.this, "已拒绝", Toast.LENGTH_SHORT).show();
				if(clubmsg_id != 99999){
					ClubMsgDao.updateClubMsg(clubmsg_id, false);
					finish();
				}
				break ;
			case AGREE_OR_REFUSE_FRIEND_FAILED:
				Toast.makeText(ChatMsgClubApplyActivity.this, exception_desc, Toast.LENGTH_SHORT).show();
				break ; 
			// The message was already handled, so the server's earlier decision is stored: arg1 0
			// stores true and arg1 1 stores false. Then the screen closes, but only when
			// clubmsg_id was supplied.
			case 12:
				Toast.makeText(ChatMsgClubApplyActivity.this, "该消息已经被处理过", Toast.LENGTH_SHORT).show();	
				if(clubmsg_id != 99999){
					if (msg.arg1 == 0) {
						ClubMsgDao.updateClubMsg(clubmsg_id, true);
					} else if (msg.arg1 == 1) {
						ClubMsgDao.updateClubMsg(clubmsg_id, false);
					}
					finish();
				}
				break ;
			// 99 is sent both for a server result of "99" and for any WSError, so both show the
			// same retry toast.
			case 99: 
				Toast.makeText(ChatMsgClubApplyActivity.this, "同步失败，请稍后重试", Toast.LENGTH_SHORT).show();	
				break ;
			}	
	    }
	 };
}
