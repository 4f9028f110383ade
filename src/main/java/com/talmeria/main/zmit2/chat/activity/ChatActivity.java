/*
 * Runs a one-to-one chat screen. It resolves the friend passed in the launching intent against the
 * local user table, registers itself as MsgManager's listener, and lets the user send text, emoji,
 * voice notes, pictures, video and locations. Text and voice check both connectivity and the MQTT
 * connection, while pictures and video check connectivity only; a failed check sends the message
 * to MsgManager.saveNotSendMsg and a passed one to sendMsg. mMsgList and mChatListAdapter are
 * assigned only in onResume and onRefresh, and MsgManager calls back through the onRefreshMsg
 * overloads to redraw the list and scroll it. The footer flipper shows either an emoji pager or a
 * message-type grid, and two "closed" flags track which one is open.
 */
package com.talmeria.main.zmit2.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.talmeria.comm.PullListView;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.adapter.ChatListAdapter;
import com.talmeria.main.zmit2.chat.adapter.ExpressionAdapter;
import com.talmeria.main.zmit2.chat.adapter.MsgTypeGridViewAdapter;
import com.talmeria.main.zmit2.chat.cache.ImageCache;
import com.talmeria.main.zmit2.chat.cache.MsgCache;
import com.talmeria.main.zmit2.chat.common.AMapUtil;
import com.talmeria.main.zmit2.chat.common.CopyFileUtils;
import com.talmeria.main.zmit2.chat.common.DateUtil;
import com.talmeria.main.zmit2.chat.common.ExpressionHandler;
import com.talmeria.main.zmit2.chat.common.FileUtil;
import com.talmeria.main.zmit2.chat.common.ImageUtil;
import com.talmeria.main.zmit2.chat.common.StringUtil;
import com.talmeria.main.zmit2.chat.common.SystemUtil;
import com.talmeria.main.zmit2.chat.db.ChatUserListDao;
import com.talmeria.main.zmit2.chat.db.UserDao;
import com.talmeria.main.zmit2.chat.entity.Msg;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.main.zmit2.chat.service.MsgManager;
import com.talmeria.main.zmit2.chat.view.MyScrollLayout;
import com.talmeria.main.zmit2.chat.view.RecordVoiceDialog;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;

import java.util.LinkedList;

/**
 * 聊天窗口
 */
public class ChatActivity extends MBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullListView.OnRefreshListener, MsgManager.OnMsgListener
{
	private RelativeLayout back;
	// 与之聊天的好友
	private User mFriend;
	// 用户自己
	private User mUser;

	// 聊天listview
	private PullListView mChatListView;
	/**
	 * Recreated in every onResume around the list returned by MsgManager.getMoreMsgCache; the
	 * onRefreshMsg callbacks notify whichever instance is current.
	 */
	private ChatListAdapter mChatListAdapter;
	/**
	 * Assigned from MsgManager.getMoreMsgCache in onResume and again in onRefresh; the positions
	 * passed to onRefreshMsg(int) are indexes into this list.
	 */
	private LinkedList<Msg> mMsgList;
	// 下面Flipper
	private GridView msg_type_chooser;
	/**
	 * Recorder dialog bound to btn_speak that writes into SystemUtil.getAudioDir(). It reports
	 * each finished recording's length, compared in milliseconds in onSuccess, together with its
	 * file name.
	 */
	private RecordVoiceDialog mRcdVoiceDialog;

	// 发送信息框
	private EditText et_msg;
	/**
	 * Visible only while et_msg holds text, and then shown in place of add_other (see
	 * afterTextChanged).
	 */
	private Button send;
	private ImageView voice;
	private ImageView keyboard;
	private ImageView face;
	private ImageView add_other;
	/**
	 * Hold-to-talk button, shown by the voice click and hidden again by the keyboard click.
	 */
	private Button btn_speak; // hold to speck
	private RelativeLayout chat_setting;
	private TextView tv_username; // title chatTo userName
	/**
	 * Footer panel that holds both rlExpression and msg_type_chooser, with one of the two made
	 * visible at a time. Its height is reset per panel by resetViewFlipperHeight: 200 dp for emoji
	 * and 90 dp for the grid.
	 */
	private ViewFlipper chat_footer_flipper;
	private static final int INPUTVIEWSHOW = 0;
	private static final int INPUTVIEWHIDE = 1;
	/**
	 * Builds the emoji pages into slExpression and its page indicator into llExpressionBottom;
	 * setCurPage keeps the indicator in step with the pager.
	 */
	private ExpressionHandler exprHandler = null;
	private MyScrollLayout slExpression = null;
	private LinearLayout llExpressionBottom = null;
	private RelativeLayout rlExpression = null;
	private boolean isFaceClose = true; // false 表示未关闭 true表示已经关闭
	/**
	 * Same meaning as isFaceClose, for the message-type grid. Opening either panel sets the other
	 * panel's flag to true, so a click on the other button opens its own panel instead of closing
	 * the flipper.
	 */
	private boolean isAddClose = true;

	// 调用相机
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	/**
	 * Request codes given to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	public static final int REQUESTCODE_TAKE_LOCATION = 3;
	private static final int REQUEST_CODE_VIDEO = 4;

	/**
	 * Unique base name chosen in onItemClick before the camera or gallery opens. onActivityResult
	 * builds every image path from it, so it must still hold the same value when the result
	 * arrives.
	 */
	private String imageName;
	/**
	 * Assigned only by initPopuWindow; onActivityResult null-checks it before dismissing.
	 */
	private AlertDialog dialog;
	private Window window;
	private Boolean chat_permisson;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);
        // initView must run first, because tv_username is used below and the listeners need their
        // views.
        initView();
        // Registers this activity so MsgManager's refresh callbacks reach it.
        MsgManager.getInstance().setOnMsgListener(this);
        // The intent must carry a serializable User under "friend"; with no such extra the cast
        // gives null and the next call throws.
        mFriend = (User) getIntent().getSerializableExtra("friend");
        mUser = AppApplication.getApp().getUser_2();
        // Cleared again in onResume, on the record loaded below.
        mFriend.setUnreadCount("0");

        // Looks the friend up in the local user table. If no row exists, the intent's User is
        // inserted and then read back, so from here on mFriend is the record returned by UserDao
        // rather than the intent's copy.
        User user = UserDao.getUser(mFriend.getUser_id());
        if (user == null)
        {
            UserDao.insert(mFriend);
            user = UserDao.getUser(mFriend.getUser_id());
            mFriend = user;
        }
        else {
            mFriend = user;
		}
        Log.e("msg", "chat_permission:" + mFriend.getIs_each());
        
        // Tells MsgManager which friend this screen is talking to, before onResume loads the
        // message cache.
        MsgManager.getInstance().setFriend(mFriend);
        tv_username.setText(mFriend.getUser_id());
        // Resets the stored unread count for this friend's conversation.
        ChatUserListDao.updateUnreadCount(mFriend.getUser_id());
    }


    /**
     * Finds the views, wires the click and touch listeners, and builds the emoji pager, the
     * message-type grid and the voice recorder. It relies only on the layout set in onCreate;
     * mUser and mFriend are read later, inside callbacks.
     */
    private void initView()
    {
        // 发送栏
        send = (Button) findViewById(R.id.send);
        // 按住说话
        btn_speak = (Button) findViewById(R.id.btn_speak);

        // 聊天内容
        mChatListView = (PullListView) findViewById(R.id.chat_lv);
        // Pulling the list down calls onRefresh, which loads older messages.
        mChatListView.setOnRefreshListener(this);
        // title
        back = (RelativeLayout) findViewById(R.id.back);
        chat_setting = (RelativeLayout) findViewById(R.id.btn_chat_set);
        tv_username = (TextView) findViewById(R.id.tv_username);

        // 输入栏 语音 表情 添加
        et_msg = (EditText) findViewById(R.id.et_msg);
        llExpressionBottom = (LinearLayout) findViewById(R.id.llExpressionBottom);
        rlExpression = (RelativeLayout) findViewById(R.id.rlExpression);
        slExpression = (MyScrollLayout) findViewById(R.id.slExpression);

        msg_type_chooser = (GridView) findViewById(R.id.msg_type_chooser);
        chat_footer_flipper = (ViewFlipper) findViewById(R.id.chat_footer_flipper);
        face = (ImageView) findViewById(R.id.face);

        keyboard = (ImageView) findViewById(R.id.keyboard);
        add_other = (ImageView) findViewById(R.id.add_other);
        voice = (ImageView) findViewById(R.id.voice);

        // 点击事件
        back.setOnClickListener(this);
        chat_setting.setOnClickListener(this);
        keyboard.setOnClickListener(this);
        voice.setOnClickListener(this);
        face.setOnClickListener(this);
        add_other.setOnClickListener(this);
        send.setOnClickListener(this);

        et_msg.addTextChangedListener(new TextWatcher()
        {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Swaps add_other for send whenever the box holds any text, including an inserted
				// emoji name, so the send button can only be pressed with non-empty input.
				if (et_msg.getText().length() != 0)
				{
					add_other.setVisibility(View.GONE);
					send.setVisibility(View.VISIBLE);
				}
				else
				{
					add_other.setVisibility(View.VISIBLE);
					send.setVisibility(View.GONE);
				}
			}
		});
        et_msg.setOnTouchListener(new View.OnTouchListener()
        {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
			    // 滚动到底部
				chat_footer_flipper.setVisibility(View.GONE);
				// Touching the box hides the footer and resets both flags, so the next face or add
				// click opens its panel. Returning false lets the EditText still handle the touch
				// and bring up the keyboard.
				isAddClose = true;
				isFaceClose = true;
				// Scrolls to the last message. mMsgList is set in onResume, which runs before the
				// view can receive touches.
				onRefreshMsg(mMsgList.size() - 1);
				return false;
			}
		});

        /********************************* 表情 add 获取 *****************************/

        exprHandler = new ExpressionHandler(this, slExpression, llExpressionBottom, new AdapterView.OnItemClickListener()
        {
            @SuppressWarnings("static-access")
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                // 每一页不是一个adapter，索引要用当前页之前的表情总数加上当前页中的位置
                String faceName = ExpressionAdapter.getFaceName(ExpressionAdapter.getPageSize() * slExpression.getCurScreen() + position);
                int resId = ExpressionAdapter.getFaceImage(ExpressionAdapter.getPageSize() * slExpression.getCurScreen() + position);
                // 可以通过InputView向当前光标插入图片或文字
                // 插图片
                Drawable drawable = ExpressionAdapter.getDrawable(resId);

				// When getScreenWidth exceeds 700 and getScreenHeight exceeds 1000, the emoji is
				// drawn at 60 percent of its intrinsic size. For example, 48 by 48 becomes 28 by
				// 28, because the cast to int truncates 28.8.
				if (AppApplication.getApp().getScreenWidth() > 700 && AppApplication.getApp().getScreenHeight() > 1000)
				{
					drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * 0.6), (int) (drawable.getIntrinsicHeight() * 0.6));
				}
                ImageSpan imgSpan = new ImageSpan(drawable);
                // The span covers the face's text name, so the box shows the picture while the
                // string later read by send still holds the name. Inserting at getSelectionEnd
                // places it at the cursor.
                SpannableString spanString = new SpannableString(faceName);
                spanString.setSpan(imgSpan, 0, faceName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                et_msg.getText().insert(et_msg.getSelectionEnd(), spanString);
            }
        });
        // Builds the pages and marks the pager's current screen; from then on, the page listener
        // passes every page change reported by slExpression to exprHandler.
        exprHandler.addGridView();
        exprHandler.setCurPage(slExpression.getCurScreen());
        slExpression.setPageListener(new MyScrollLayout.PageListener()
        {
            @Override
            public void page(int curPage)
            {
                exprHandler.setCurPage(curPage);
            }
        });
        /******************************** 底部添加 ******************************/
        msg_type_chooser.setAdapter(new MsgTypeGridViewAdapter(this));
        // Grid taps go to this activity's onItemClick, which maps positions 0 to 3 to location,
        // gallery, camera and video.
        msg_type_chooser.setOnItemClickListener(this);

        // 语音
        mRcdVoiceDialog = new RecordVoiceDialog(this, R.style.voiceDialogStyle, true, SystemUtil.getAudioDir());
        // Ties the recorder to btn_speak. The listener routes finished recordings, updates the
        // timer text, and answers mayStart with isNetworkOk, which also shows the offline toast.
        mRcdVoiceDialog.setRecordVoiceListener(btn_speak, new RecordVoiceDialog.OnRecordVoiceListener()
        {
            @Override
            public void onSuccess(int rcdTime, String fileName)
            {
                // A recording of 60,000 ms or more only triggers a warning toast; it is still sent
                // or saved below.
                if (rcdTime >= 60 * 1000)
                { // 语音长度超过1分钟
                    SystemUtil.ToastMessageLong(R.string.chat_rcd_maxtime);
                }
    			// Connectivity is checked before MQTT, so the MQTT state is read only when the
    			// network is up. The voice note is sent only when both checks pass.
    			if (!SystemUtil.isNetWorkOk(ChatActivity.this))
    			{
                    SystemUtil.ToastMessageLong(R.string.network_bad);
                    // A voice note recorded with no network or no MQTT
                    // connection is stored as unsent instead of dropped.
                    MsgManager.getInstance().saveNotSendMsg(MsgManager.MsgType.MSG_TYPE_VOICE, mUser.getUser_id(), mFriend.getUser_id(), null, rcdTime, fileName);
    			}
    			else if (!AppApplication.getApp().isMqttConnect())
    			{
    				Toast.makeText(ChatActivity.this, "连接聊天服务器失败", Toast.LENGTH_SHORT).show();
    				MsgManager.getInstance().saveNotSendMsg(MsgManager.MsgType.MSG_TYPE_VOICE, mUser.getUser_id(), mFriend.getUser_id(), null, rcdTime, fileName);
    			}
    			else
    			{
                // 发送语音
                    MsgManager.getInstance().sendMsg(ChatActivity.this, MsgManager.MsgType.MSG_TYPE_VOICE, mUser.getUser_id(), mFriend.getUser_id(), null, rcdTime, fileName);
    			}
            }

            @Override
            public void onRecordProgress(int rcdTime)
            {
                // Shows the elapsed time, formatted by DateUtil, while recording runs.
                mRcdVoiceDialog.getRecdView().setText(DateUtil.formatAudioLength(rcdTime));
            }

            @Override
            public void onFailed()
            {
                // A failed recording resets the timer text to zero.
                mRcdVoiceDialog.getRecdView().setText("00:00");
            }

            @Override
            public boolean mayStart()
            {
                return isNetworkOk();
            }
        });
    }


    @Override
    public void onClick(View v)
    {
        // Voice and keyboard swap the text input controls for the hold-to-talk button and back
        // again; face and add toggle the footer panels; send validates the text and then sends or
        // stores it.
        switch (v.getId())
        {
            case R.id.back:
                finish();
                break;
            case R.id.send:
                
    			if (isNetworkOk())
    			{
                    String msg = et_msg.getText().toString();
                    // Empty input stops here with a toast. break leaves the switch, so nothing is
                    // sent and the text stays in the box, as it does for the two checks below.
                    if (StringUtil.isEmpty(msg))
                    {
                        SystemUtil.ToastMessageLong(R.string.no_empty);
                        break;
                    }
                    // Counts line breaks. Text with 9 breaks (10 lines) passes; text with 10
                    // breaks (11 lines) is refused.
                    if (StringUtil.countStr(et_msg.getText().toString(), "\n", 0) > 9)
                    {
                        Toast.makeText(getApplicationContext(), "您输入的文字行数超过10行，请重新输入！", Toast.LENGTH_LONG).show();
                        break;
                    }

                    // Refused when StringUtil.getCount reports more than 140; a count of exactly
                    // 140 is accepted.
                    if (StringUtil.getCount(msg) > 140)
                    {
                        Toast.makeText(getApplicationContext(), "您输入的字数过长，字数最多为140，请重新输入！", Toast.LENGTH_LONG).show();
                        break;
                    }
        			// With no network or no MQTT connection, the text is stored as unsent. Only
        			// the successful send clears et_msg, so after a save the text remains in the
        			// box.
        			if (!SystemUtil.isNetWorkOk(ChatActivity.this))
        			{
                        if (!SystemUtil.isNetWorkOk(this))
                        {
                            SystemUtil.ToastMessageLong(R.string.network_bad);
                        }
                        MsgManager.getInstance().saveNotSendMsg(MsgManager.MsgType.MSG_TYPE_TEXT, mUser.getUser_id(), mFriend.getUser_id(), msg, 0, null);
        			}
        			else if (!AppApplication.getApp().isMqttConnect())
        			{
        				Toast.makeText(ChatActivity.this, "连接聊天服务器失败", Toast.LENGTH_LONG).show();
        				MsgManager.getInstance().saveNotSendMsg(MsgManager.MsgType.MSG_TYPE_TEXT, mUser.getUser_id(), mFriend.getUser_id(), msg, 0, null);
        			}
        			else
        			{
                    	MsgManager.getInstance().sendMsg(this, MsgManager.MsgType.MSG_TYPE_TEXT, mUser.getUser_id(), mFriend.getUser_id(), msg, 0, null);
                    	// Clearing the box fires afterTextChanged, which hides send and shows
                    	// add_other again.
                    	et_msg.setText(null);
        			}
    			}
                break;
            case R.id.btn_chat_set:

                Intent intent = new Intent(this, ChatSettingActivity.class);
                // ChatSettingActivity receives the friend's user id under "reportedId".
                intent.putExtra("reportedId", mFriend.getUser_id());
                startActivity(intent);
                break;
            case R.id.voice:
                // Voice mode hides the emoji button and closes the footer but leaves isFaceClose
                // and isAddClose unchanged.
                voice.setVisibility(View.GONE);
                face.setVisibility(View.GONE);
                chat_footer_flipper.setVisibility(View.GONE);

                keyboard.setVisibility(View.VISIBLE);
                btn_speak.setVisibility(View.VISIBLE);
                break;
            case R.id.keyboard:
                voice.setVisibility(View.VISIBLE);
                keyboard.setVisibility(View.GONE);
                btn_speak.setVisibility(View.GONE);
                face.setVisibility(View.VISIBLE);
                break;
            case R.id.face:
                // The first click opens the emoji panel at 200 dp and marks the grid as closed, so
                // a later add click reopens the grid. A second click on face hides the flipper.
                if (isFaceClose)
                {
                    isFaceClose = false;
                    isAddClose = true;
                    chat_footer_flipper.setVisibility(View.VISIBLE);
                    rlExpression.setVisibility(View.VISIBLE);
                    resetViewFlipperHeight(200); // 设置ViewFlipper高度
                    msg_type_chooser.setVisibility(View.GONE);
                    hideSoftInputView();
                }
                else
                {
                    chat_footer_flipper.setVisibility(View.GONE);
                    isFaceClose = true;
                }
                break;
            case R.id.add_other:
             // 点击加好后 隐藏软键盘
                if (isAddClose)
                {
                    // Opens the grid at 90 dp with the emoji panel hidden. Marking the face panel
                    // as closed means a following face click switches panels rather than closing
                    // them.
                    hideSoftInputView();
                    chat_footer_flipper.setVisibility(View.VISIBLE);
                    msg_type_chooser.setVisibility(View.VISIBLE);
                    resetViewFlipperHeight(90);
                    rlExpression.setVisibility(View.GONE);
                    isAddClose = false;
                    isFaceClose = true;
                }
                else
                {
                    chat_footer_flipper.setVisibility(View.GONE);
                    isAddClose = true;

                }
                break;
        }
    }


    /**
     * 重新设置viewFlipper的高度
     * 
     * @param dipValue (dp )
     */
    private void resetViewFlipperHeight(int dipValue)
    {
        // Only the height changes. The cast requires the flipper's parent to be a LinearLayout,
        // otherwise a ClassCastException is thrown. Calling setLayoutParams again is what makes
        // the view lay itself out with the new height.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) chat_footer_flipper.getLayoutParams(); // 取viewFlipper当前的布局参数
        linearParams.height = dip2px(dipValue);
        chat_footer_flipper.setLayoutParams(linearParams); // 使设置好的布局参数应用到viewFlipper上
    }

    private static int dip2px(int dipValue)
    {
        return SystemUtil.dip2px(dipValue);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // When the emoji panel is open, Back only hides it. Returning false without
                // calling super skips the framework's tracking of the back key, so onKeyUp does
                // not finish the activity. Only isFaceClose is consulted here.
                if (!isFaceClose)
                {
                    chat_footer_flipper.setVisibility(View.GONE);
                    isFaceClose = true;
                    return false;
                }
        }
        return super.onKeyDown(keyCode, event);
    }



	@SuppressWarnings("static-access")
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
	{
	    // The items of MsgTypeGridViewAdapter: location, picture from the gallery, photo, video.
	    switch (position)
		{
            case 1: // 相册
                // The name is generated before the picker opens, because onActivityResult
                // compresses the chosen image into <imageName>.jpeg.
                imageName = SystemUtil.createFileNameUnique();
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PHOTO_REQUEST_GALLERY);
                break;
            case 2: // 拍照: the camera writes <name>_o.jpeg, compressed into <name>.jpeg on return
                imageName = SystemUtil.createFileNameUnique();
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new java.io.File(SystemUtil.getImgDir() + imageName + "_o.jpeg")));
                startActivityForResult(camera, PHOTO_REQUEST_TAKEPHOTO);
                break;
            case 3: // 视频
                // onActivityResult reads the videoName and videoLength extras from this screen's
                // result.
                startActivityForResult(new Intent(this, VideoCaptureActivity.class), REQUEST_CODE_VIDEO);
                break;
            case 0: // 获取位置
                // Location picking requires both network and MQTT before the map opens;
                // onActivityResult then sends the result without checking again.
                if (!SystemUtil.isNetWorkOk(ChatActivity.this))
                {
                    SystemUtil.ToastMessageLong(R.string.network_bad);
                }
			    else if (!AppApplication.getApp().isMqttConnect())
                {
			        Toast.makeText(this, "连接聊天服务器失败", Toast.LENGTH_SHORT).show();
                }
                else
                {
				selectLocationFromMap();
				}
				break;
			default:
				break;
		}
	}

	// 选择地理位置
	private void selectLocationFromMap()
	{

		// Starts from the last position held in StaticString. AMapUtil.isInChina picks
		// AMapActivity for points it reports as inside China and MapV3Activity otherwise; both
		// receive the same three extras and the same request code.
		double la = StaticString.lat;
		double lo = StaticString.lng;
		Log.e("msg", "la ----->" + la);
		Log.e("msg", "lo ----->" + lo);
		String s = la + "+" + lo;
		if (AMapUtil.isInChina("" + la, "" + lo))
		{
			Intent intent = new Intent(this, AMapActivity.class);
			intent.putExtra("latitude", la);
			intent.putExtra("longitude", lo);
			intent.putExtra("location", AppApplication.getApp().getLocation());
			startActivityForResult(intent, REQUESTCODE_TAKE_LOCATION);
		}
		else
		{
			Intent intent = new Intent(this, MapV3Activity.class);
			intent.putExtra("latitude", la);
			intent.putExtra("longitude", lo);
			intent.putExtra("location", AppApplication.getApp().getLocation());
			startActivityForResult(intent, REQUESTCODE_TAKE_LOCATION);
		}
	}

	// 处理拍照、相册、位置和视频的返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled camera, gallery, map or video screen sends and
        // saves nothing.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == PHOTO_REQUEST_TAKEPHOTO)
            {
                // Compresses the camera's <name>_o.jpeg into <name>.jpeg, then decodes that copy
                // at the scale from FileUtil.getScalValue and caches it as a thumbnail under
                // imageName.
                CopyFileUtils.compressCopyFile(SystemUtil.getImgDir() + imageName + "_o.jpeg", SystemUtil.getImgDir() + imageName + ".jpeg");
                
                int[] scals = FileUtil.getScalValue(SystemUtil.getImgDir() + imageName + ".jpeg");
                Bitmap bitmap = FileUtil.getBitmapFromFile(SystemUtil.getImgDir() + imageName + ".jpeg", scals[0], scals[1]);
                if (bitmap != null)
                {
                    // 缓存至本地，本地图存放路径固定
                    ImageCache.getInstance().cacheBitmap(SystemUtil.getImgThumbnailDir(), imageName, bitmap);

                }
                // The int argument passed with a picture differs by path: 2 when a camera shot is
                // saved unsent, 0 when it is sent, and 1 in every gallery case. What it means is
                // decided inside MsgManager.
                if (!SystemUtil.isNetWorkOk(ChatActivity.this))
                {
                    // netWork bad
                    MsgManager.getInstance().saveNotSendMsg(MsgManager.MsgType.MSG_TYPE_PICTURE, mUser.getUser_id(), mFriend.getUser_id(), null, 2, imageName);
                }
                else
                {
                    MsgManager.getInstance().sendMsg(this, MsgManager.MsgType.MSG_TYPE_PICTURE, mUser.getUser_id(), mFriend.getUser_id(), null, 0, imageName);
                    // The picker dialog is dismissed only on the send path; when the image is
                    // saved as unsent it stays open. The "more" panel opens the camera without it.
                    if (dialog != null) dialog.dismiss();
                }

            }
            else if (requestCode == PHOTO_REQUEST_GALLERY)
            {
                // 需要上传的路径
                try
                {
                    // Resolves the gallery Uri to a file path through the MediaStore DATA column.
                    // If the cursor is null or yields an empty path, the Uri's own path is used
                    // instead.
                    String imgPath = "";
                    Uri uri = data.getData();
                    String[] proj = { MediaStore.Images.Media.DATA };
                    Cursor cursor = managedQuery(uri, proj, null, null, null);

                    if (cursor != null)
                    {
                        Log.e("", "oplain.base.cursor");
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        imgPath = cursor.getString(column_index);
                    }

                    if (imgPath == null || imgPath.equals(""))
                    {
                        Log.e("", "oplain.base.cursor2");
                        imgPath = uri.getPath();
                    }
                    int[] scals = FileUtil.getScalValue(imgPath);

                    Bitmap bitmap = FileUtil.getBitmapFromFile(imgPath, scals[0], scals[1]);

                    // A null bitmap means the file could not be decoded, and then nothing is sent
                    // or saved. Otherwise the original is compressed into the image directory and
                    // the thumbnail is cached before the send decision.
                    if (bitmap != null)
                    {
                        boolean issuccess = CopyFileUtils.compressCopyFile(imgPath, SystemUtil.getImgDir() + imageName + ".jpeg");

                        ImageCache.getInstance().cacheBitmap(SystemUtil.getImgThumbnailDir(), imageName, bitmap);
                        if (issuccess == true)
                        {
                            if (!SystemUtil.isNetWorkOk(ChatActivity.this))
                            {
                                // netWork bad
                                MsgManager.getInstance().saveNotSendMsg(MsgManager.MsgType.MSG_TYPE_PICTURE, mUser.getUser_id(), mFriend.getUser_id(), null, 1, imageName);
                            }
                            else
                            {
                                MsgManager.getInstance().sendMsg(this, MsgManager.MsgType.MSG_TYPE_PICTURE, mUser.getUser_id(), mFriend.getUser_id(), null, 1, imageName);
                                if (dialog != null) dialog.dismiss();
                            }
                        }
                        else
                        {
                            // A failed compressed copy is stored as unsent, even when the network
                            // is up.
                            MsgManager.getInstance().saveNotSendMsg(MsgManager.MsgType.MSG_TYPE_PICTURE, mUser.getUser_id(), mFriend.getUser_id(), null, 1, imageName);
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any exception while resolving, decoding or copying, including a null data
                    // Intent, stores the picture as unsent under imageName.
                    MsgManager.getInstance().saveNotSendMsg(MsgManager.MsgType.MSG_TYPE_PICTURE, mUser.getUser_id(), mFriend.getUser_id(), null, 1, imageName);
                }

            }
            else if (requestCode == REQUESTCODE_TAKE_LOCATION)
            {
                // Missing coordinates default to 0.0, and a missing address gives null text.
                double la = data.getDoubleExtra("latitude", 0.0);
                double lo = data.getDoubleExtra("longitude", 0.0);
                String address = data.getStringExtra("address");
                // Coordinates are joined as "lat+lng": for example, 31.2 and 121.5 give
                // "31.2+121.5". This string is the last argument to sendMsg, and the address is
                // the text argument.
                String latitude_longitude = la + "+" + lo;
                MsgManager.getInstance().sendMsg(this, MsgManager.MsgType.MSG_TYPE_LOCATION, mUser.getUser_id(), mFriend.getUser_id(), address, 0, latitude_longitude);
            }

            // 返回视屏内容
            else if (requestCode == REQUEST_CODE_VIDEO)
            {
                // videoName is a base name: the clip is read from getVideoDir() + videoName +
                // ".mp4" to build a thumbnail cached under the same name. A null name skips
                // sending entirely.
                String videoName = data.getStringExtra("videoName");
                int videoLength = data.getIntExtra("videoLength", 0);

                if (videoName != null)
                {
                    Bitmap bitmap = ImageUtil.getVideoThumbnail(SystemUtil.getVideoDir() + videoName + ".mp4");
                    if (bitmap != null)
                    {
                        ImageCache.getInstance().cacheBitmap(SystemUtil.getVideoThumbDir(), videoName, bitmap);

                    }

                    if (!SystemUtil.isNetWorkOk(ChatActivity.this))
                    {
                        // netWork bad
                        MsgManager.getInstance().saveNotSendMsg(MsgManager.MsgType.MSG_TYPE_VIDEO, mUser.getUser_id(), mFriend.getUser_id(), null, videoLength, videoName);
                    }
                    else
                    {
                        System.out.println("================" + videoName);
                        // Video is sent with the application context and checks connectivity only,
                        // not MQTT.
                        MsgManager.getInstance().sendMsg(getApplicationContext(), MsgManager.MsgType.MSG_TYPE_VIDEO, mUser.getUser_id(), mFriend.getUser_id(), null, videoLength, videoName);
                    }

                }

            }

        }
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftInputView()
	{
		InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		// HIDE_NOT_ALWAYS leaves the keyboard up if it was forced open explicitly. With nothing
		// focused there is no keyboard to hide.
		if (getCurrentFocus() != null)
		manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Shows an AlertDialog anchored to the bottom with the given layout as its content, and keeps
	 * it in dialog so a later picture send can dismiss it. The content is set after show(),
	 * because AlertDialog installs its own content when first shown, which would replace content
	 * set earlier.
	 */
	private void initPopuWindow(int contentView)
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
        View mView = LayoutInflater.from(this).inflate(contentView, null);
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        window = dialog.getWindow();
        window.setContentView(mView);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(android.R.style.Animation_Dialog);
        dialog.setCanceledOnTouchOutside(true);
	}

    @Override
    public void onRefreshMsg()
    {
        mChatListAdapter.notifyDataSetChanged();
        // Redraws the list and jumps to the last message.
        onRefreshMsg(mMsgList.size() - 1);
    }

    @Override
    public void onRefreshMsg(int pos)
    {
        // setSelection takes an index into mMsgList.
        mChatListAdapter.notifyDataSetChanged();
        mChatListView.setSelection(pos);
    }

	@Override
	public void onRefreshType(Msg msg, String type)
	{
	}

    @Override
    public void onRefreshMsg(Msg msg)
    {
        // indexOf relies on Msg equality. A message not found in the list yields -1, which is
        // passed on to setSelection unchanged.
        int position = mMsgList.indexOf(msg);
        System.out.println("----onRefreshMsg:" + position);
        onRefreshMsg(position);
    }

    @Override
	protected void onResume()
	{
		// Reloads the conversation on every resume: it clears MsgCache.mMsgCache, asks MsgManager
		// for the message list, builds a fresh adapter and selects the position just past the end
		// so the newest message shows.
		super.onResume();
		System.out.println("----ChatActivity.onResume()");
		mFriend.setUnreadCount("0");
		ChatUserListDao.updateUnreadCount(mFriend.getUser_id());
		// The chat-top flag is true only from onResume until onPause or onDestroy sets it back to
		// false.
		AppApplication.getApp().setChatTopStatus(true);
		MsgCache.mMsgCache.clear();
		mMsgList = MsgManager.getInstance().getMoreMsgCache();
        mChatListAdapter = new ChatListAdapter(this, mMsgList, mUser, mFriend);
		mChatListView.setAdapter(mChatListAdapter);
		mChatListView.setSelection(mMsgList.size());

		// 发送取消消息提醒的广播
		Intent intentNotice = new Intent("com.talmeria.talmeria.MSG_NOTICE");
		intentNotice.putExtra("cancel", "cancel");
		AppApplication.getApp().sendBroadcast(intentNotice);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		AppApplication.getApp().setChatTopStatus(false);
	}

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        AppApplication.getApp().setChatTopStatus(false);
    }

    /**
     * Main-thread Handler, used here only to delay the pull-to-refresh load by one second.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
    {
    };
    
    /**
     * Shows a short toast when offline; callers use the returned false to stop.
     */
    private boolean isNetworkOk()
	{
		
		if (!SystemUtil.isNetWorkOk(this))
		{
			SystemUtil.ToastMessageShort(R.string.net_bad);
			return false;
		}
		return true;
		
	}


    @Override
    public void onRefresh()
    {
        handler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                // After the delay, compares the number of cached messages with the number of rows
                // shown. When none are left to load, it ends the refresh with a toast; otherwise
                // it loads a larger page.
                int total = MsgManager.getInstance().getAllMsgCache().size();
                int currents = mChatListAdapter.getCount();
                if (total <= currents)
                {
                    Toast.makeText(ChatActivity.this, "没有聊天记录了!", Toast.LENGTH_SHORT).show();
                    mChatListView.onRefreshComplete();
                }
                else
                {
                    mMsgList = MsgManager.getInstance().getMoreMsgCache();
                    System.out.println("---size:"+mMsgList.size());
                    mChatListAdapter.notifyDataSetChanged();
                    mChatListView.onRefreshComplete();
                    // Keeps the previously top message in view, assuming the older messages are
                    // added at the front. For example, if 20 rows are shown and 35 after loading,
                    // selecting 35 - 20 = 15 brings the old first row back to the top.
                    mChatListView.setSelection(mChatListAdapter.getCount() - currents);
                }
            }
        }, 1000);
    }

}
