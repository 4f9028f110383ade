/*
 * Shows the body of one email. onCreate builds the view and shows a progress dialog, then starts a
 * background thread that requests the email using the "type" and "num" intent extras. The thread
 * stores either the content or an error in fields and posts message 0 or 1 to a main-thread
 * handler. The handler then fills the text view or shows a failure toast, and closes the dialog.
 * Navigation taps go through myClick, which passes the tapped view to each navigation helper in
 * turn.
 */
package com.talmeria.jiaye;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.club.ClubIndex;
import com.talmeria.comm.EmailBean;
import com.talmeria.comm.WSError;
import com.talmeria.discuss.DiscussIndex;
import com.talmeria.forum.ForumIndex;
import com.talmeria.main.MainIndex;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.news.NewsIndex;
import com.talmeria.yimin.YiminMain;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示邮件正文
 */
public class CopyOfEmail extends MBaseActivity {
    /**
     * Sent unchanged as the request type on every email request.
     */
    private static final String REQ_TYPE_EMAIL = "0907";
    /**
     * Written by the worker thread and read by the handler only for message 0, which is sent after
     * the assignment.
     */
    private EmailBean mEmailItem;
    private String mEmailType;
    /**
     * Stays null on success, so the worker's null check picks the handler message; the handler
     * resets it after showing the failure toast.
     */
    private WSError mWSError;
    private TextView mTitle;
    private TextView mEmailText;
    private Button mBackBtn;
    
    private LogicProxy mLogicProxy = new LogicProxy();
    private ProgressDialog mProgressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android throws if a window feature is requested
        // after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.email);
        initView();
        // Started last, so mEmailType is already read and the dialog is already showing before the
        // request runs.
        new EmailThread().start();
    }
    
    private void initView(){
        mEmailText = (TextView) findViewById(R.id.email_text);
        mEmailText.setBackgroundColor(Color.rgb(252, 252, 240));
        mTitle = (TextView) findViewById(R.id.titleContent);
        mBackBtn = (Button) findViewById(R.id.btnBack);
        mTitle.setText("邮件正文");
        mBackBtn.setText("邮件列表");
        // Swaps the button and its two side images between pressed and normal backgrounds;
        // returning false leaves the touch unconsumed, so normal click handling still follows.
        mBackBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Both images are looked up again on each touch event.
				ImageView mBackBtnOne = (ImageView)findViewById(R.id.btnBackOne);
		        ImageView mBackBtnThree = (ImageView)findViewById(R.id.btnBackThree);
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					mBackBtnOne.setBackgroundResource(R.drawable.back_btn_normal_select);
					mBackBtnThree.setBackgroundResource(R.drawable.back_btn_bom_select);
					mBackBtn.setBackgroundResource(R.drawable.back_btn_title_select);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					mBackBtnOne.setBackgroundResource(R.drawable.back_btn_normal);
					mBackBtnThree.setBackgroundResource(R.drawable.back_btn_bom);
					mBackBtn.setBackgroundResource(R.drawable.back_btn_title);
				}
				return false;
			}
		});
        
        mProgressDialog = new ProgressDialog(CopyOfEmail.this);
        mProgressDialog.setTitle(getString(R.string.ProgressDialog_title));
        mProgressDialog.setMessage(getString(R.string.ProgressDialog_message));
        // Stays up until the handler closes it, after either outcome.
        mProgressDialog.show();

        // Is null if the extra is absent, and is passed to the request as is.
        mEmailType = getIntent().getStringExtra("type");
    }
    //mainnavigatition
    public void myClick(View target) throws JSONException, ParseException, IOException {
    	toButton(target);
    	toForum(target);
    	toDiscuss(target);
    	toNews(target);
    	toYimin(target);
    	toMain(target);
    	toClub(target);
    }
    /**
     * With a single case, no break is needed; btnBack just closes this screen and returns to the
     * previous one.
     */
    private void toButton(View target){
    	switch(target.getId()){
    	case R.id.btnBack:
    		finish();
    	}
    }
    private void toMain(View target){
    	switch(target.getId()){
    	// The space item and the tab item open the same screen with the same flags.
    	case R.id.main_space:
    		Intent main_space = new Intent();
    		main_space.setClass(CopyOfEmail.this, MainIndex.class);
    		// With CLEAR_TOP, an existing MainIndex in the task is brought forward and the
    		// activities above it are finished, instead of a second copy being stacked.
    		main_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(main_space);
    		break;
    	case R.id.index:
    		Intent index = new Intent();
    		index.setClass(CopyOfEmail.this, MainIndex.class);
    		index.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(index);
    		break;
    	}
    }
    private void toYimin(View target){
    	switch(target.getId()){
    	case R.id.yimin_space:
    		Intent yimin_space = new Intent();
    		yimin_space.setClass(CopyOfEmail.this, YiminMain.class);
    		yimin_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(yimin_space);
    		break;
    	case R.id.immigrant:
    		Intent yimin = new Intent();
    		yimin.setClass(CopyOfEmail.this, YiminMain.class);
    		yimin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(yimin);
    		break;
    	}
    }
    private void toClub(View target){
    	switch(target.getId()){
    	case R.id.club:
    		Intent club = new Intent();
    		club.setClass(CopyOfEmail.this, ClubIndex.class);
    		club.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(club);
    		break;
    	case R.id.club_space:
    		Intent club_space = new Intent();
    		// The flags are set before the class here, which gives the same intent, since each
    		// call only sets its own field.
    		club_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		club_space.setClass(CopyOfEmail.this, ClubIndex.class);
    		startActivity(club_space);
    		break;
    	}
    }
    private void toNews(View target){
    	switch(target.getId()){
    	case R.id.news_space:
    		Intent news_space = new Intent();
    		news_space.setClass(CopyOfEmail.this, NewsIndex.class);
    		news_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(news_space);
    		break;
    	case R.id.news:
    		Intent news = new Intent();
    		news.setClass(CopyOfEmail.this, NewsIndex.class);
    		news.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(news);
    		break;
    	}
    }
    private void toDiscuss(View target){
    	switch(target.getId()){
    	case R.id.discuss:
    		Intent discuss = new Intent();
    		discuss.setClass(CopyOfEmail.this, DiscussIndex.class);
    		discuss.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(discuss);
    		break;
    	case R.id.discuss_space:
    		Intent discuss_space = new Intent();
    		discuss_space.setClass(CopyOfEmail.this, DiscussIndex.class);
    		discuss_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(discuss_space);
    		break;
    	}
    }
    private void toForum(View target){
    	switch(target.getId()){
    	case R.id.forum_space:
    		Intent forum_space = new Intent();
    		forum_space.setClass(CopyOfEmail.this, ForumIndex.class);
    		forum_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(forum_space);
    		break;
    	case R.id.forum:
    		Intent forum = new Intent();
    		forum.setClass(CopyOfEmail.this, ForumIndex.class);
    		forum.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(forum);
    		break;
    	}
    }

    /**
     * Created during field initialisation on the main thread, so it is bound to the main looper.
     * dispatchMessage therefore runs where views may be changed. Overriding dispatchMessage means
     * every message lands here.
     */
    private Handler mHandler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			switch(msg.what){
			case 0:
				mEmailText.setText(mEmailItem.getContent());
                mEmailText.setVisibility(View.VISIBLE);
				break;
			case 1:
				Toast.makeText(CopyOfEmail.this, "获取邮件失败!", Toast.LENGTH_LONG).show();
				mWSError = null;
				break;
			}
			// Runs for both message codes, so the dialog closes on success and on failure alike.
			StaticString.closeDialog(mProgressDialog);
		}
    	
    };

    /**
     * Does the network request off the main thread and reports back only through mHandler.
     */
    private class EmailThread extends Thread{

		JSONObject jsonObject;

		@Override
		public void run() {
			try {
				// num defaults to 0 when the extra is missing.
				jsonObject = mLogicProxy.requestEmail(REQ_TYPE_EMAIL, mEmailType, getIntent().getIntExtra("num", 0));
				// Any result other than 1 becomes a parse-type WSError. A missing "result" key
				// throws JSONException and is caught below.
				if(jsonObject.getInt("result") != 1)
					throw new WSError("data wrong", WSError.PARSE);
				mEmailItem = new EmailBean();
				// A missing "data" object throws JSONException. A missing "content" yields an
				// empty string from optString, which still counts as success.
				mEmailItem.setContent(jsonObject.getJSONObject("data").optString("content"));
			} catch (WSError e) {
				mWSError = e;
			} catch (JSONException e) {
				e.printStackTrace();
				// The JSON failure is wrapped as a WSError, so the handler sees a single error
				// path.
				mWSError = new WSError(e.getMessage(), WSError.PARSE);
			}
			//加载邮件内容
			if(mWSError == null)
				mHandler.sendEmptyMessage(0);
			else
				mHandler.sendEmptyMessage(1);
		}
    	
    }
}
