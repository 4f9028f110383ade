/*
 * Lets a user write a new article, a reply or an edit of an existing one on a board or a club,
 * attach images (the picker refuses a sixth), and submit it. The launching intent's extras choose
 * the mode (flag) and the target kind (contentFlag) and prefill title and text in initData;
 * onClick checks the input when the post button is tapped. With images, SendAttachFileRunnable
 * uploads them first on a worker thread, and only if every one succeeds does the handler call
 * sendContent, which starts one of six runnables for the text. Worker threads write resultCode and
 * resultDesc and then post to handler, which reads them on the main thread in resultAnalyze and
 * finishes with a result for the caller.
 */
package com.talmeria.main.zmit2.commom;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.adapter.ImageGalleryAdapter;
import com.talmeria.main.zmit2.bean.ImageBean;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PostingActivity extends MBaseActivity implements OnClickListener {

    private static final String tag = "PostingActivity";
    /**
     * Handler message sent when a photo is deleted from the gallery; msg.obj carries the
     * replacement image list.
     */
    private static final int DELETE_PHOTO_CHANGE_IMAGE_DATA = 10;// 已经选择照片页面下，删除一张照片后，刷新data数据
    @SuppressWarnings("unused")
	private static final int SEND_ATTACH_ERROR_FOR_NO_LOGIN = 2;
    /**
     * Values of flag, read from the "flag" extra; they decide which runnable sendContent starts
     * and what result code resultAnalyze returns.
     */
    private static final int FLAG_REPLY = 0;
    private static final int FLAG_MODIFY = 1;
    private static final int FLAG_POST = 2;

    /**
     * Values of contentFlag: 1 sends through the BoardId calls, anything else through the ClubId
     * calls.
     */
    private static final int FLAG_NOMAL_ARTICLE = 1;
    private static final int FLAG_CLUB_ARTICLE = 2;

    /**
     * Request codes for startActivityForResult, matched again in doPhoto: PIC for the gallery
     * pick, PHO for the camera.
     */
    private static final int PIC = 1;
    private static final int PHO = 2;
    /**
     * Whether the quoted original is part of a reply; it switches the empty-content check in
     * onClick and cancelTip to ignore quote lines.
     */
    boolean isSelected = true;
    private TextView titleFlagTv;
    private EditText titleEt;
    private EditText contentEt;
    public TextView imgTipTv;
    private Button cancelBtn;
    private Button postBtn;
    private Button yinyongBtn;
    private Button photoBtn;

    private Bundle bundle;
    private String boardName;
    private String boardNameEn;
    private int boardId;
    private int reId;

    /**
     * Written by the worker runnables and read by resultAnalyze on the main thread; sendContent
     * resets it to null so a failed call shows the network toast.
     */
    private String resultCode;// 服务器返回的结果代码
    private String resultDesc;
    private String resContent;

    private LogicProxy lc = new LogicProxy();
    private TipsFactory tipsFactory = TipsFactory.getInstance();
    private Thread replyThread = null;
    private Thread postThread = null;
    private Thread modifyThread = null;
    private Thread sendAttachFileThread = null;

    private String content;
    /**
     * Quote block built for a reply, kept so the quote toggle can restore it into content after
     * clearing it.
     */
    private String contentCache;
    private String title;
    private int contentFlag = 1;// 1:代表文章， 2：代表讨论区
    private int flag = -1; // 0：代表回复，1：代表修改，2：代表发文
    private String oldcontent;// 修改文章用来保存旧文章
    boolean isModifyLouzhu = false;

    // 用于显示图片和文件的部分
    private ListView picnameList;
    private AttachAdapter attachAdapter;
    private List<String> attachnames;

    private String picPath;
    private Uri photoUri;
    private Bitmap photo;
    private ContentResolver cr;
    private PopupWindow selectPicPopupWindow = null;

    // 用于显示图片墙
    private List<ImageBean> imgDatas; // 加入发表图片地址
    private Gallery imgGallery;
    private ImageGalleryAdapter imageGalleryAdapter;
    /**
     * Remaining image slots, shown in imgTipTv and decremented in doPhoto after each accepted
     * image.
     */
    public int imgNum = 5; // 能选择5张图片

    private boolean sentAttachState = true;

    private InputMethodManager inputMethodManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.zmit_activity_posting);

	titleFlagTv = (TextView) findViewById(R.id.tv_flag);
	titleEt = (EditText) findViewById(R.id.et_title);
	contentEt = (EditText) findViewById(R.id.et_content);

	cancelBtn = (Button) findViewById(R.id.btn_cancel);
	cancelBtn.setOnClickListener(this);
	postBtn = (Button) findViewById(R.id.btn_post);
	postBtn.setOnClickListener(this);
	yinyongBtn = (Button) findViewById(R.id.btn_yinyong);
	yinyongBtn.setOnClickListener(this);
	photoBtn = (Button) findViewById(R.id.photo);
	photoBtn.setOnClickListener(this);

	// 用于显示附件文件名的部分
	picnameList = (ListView) findViewById(R.id.lv_attachname_list);
	attachnames = new ArrayList<String>();
	attachAdapter = new AttachAdapter(this, attachnames);
	picnameList.setAdapter(attachAdapter);

	// 用于显示图片墙的模块
	imgGallery = (Gallery) findViewById(R.id.gly_img);

	imgDatas = new ArrayList<ImageBean>();

	imageGalleryAdapter = new ImageGalleryAdapter(PostingActivity.this,
		imgDatas, handler);
	imgGallery.setAdapter(imageGalleryAdapter);

	imgTipTv = (TextView) findViewById(R.id.tv_img_tip);
	// Starts at 5 because imgNum has not yet been decremented.
	imgTipTv.setText("您还有" + imgNum + "张图片可以选择！");

	initData();

	// 准备弹出软键盘
	final Timer timer = new Timer();
	// The keyboard is toggled 300 ms after creation, from the timer's thread; until then
	// inputMethodManager is null, so the photo and cancel handlers skip hiding the keyboard.
	timer.schedule(new TimerTask() {
	    public void run() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		timer.cancel();
	    }

	}, 300);
    }

    private void initData() {
	bundle = getIntent().getExtras();
	// Both ids arrive as strings and are parsed here, so the extras must hold numeric "boardId"
	// and "articleId" or creation throws.
	boardId = Integer.valueOf(bundle.getString("boardId"));
	reId = Integer.valueOf(bundle.getString("articleId"));
	boardName = bundle.getString("boardName");
	boardNameEn = bundle.getString("boardNameEn");
	contentFlag = bundle.getInt("contentFlag");
	flag = bundle.getInt("flag");
	Log.e("postactivity", "boardName" + boardName + "boardNameEn"
		+ boardNameEn);
	titleFlagTv.setText("发文");
	// Only reply and modify prefill; a new post starts with empty fields and the "发文" label.
	if (flag != FLAG_POST) {
	    content = getContent(bundle.getString("content"));
	    title = bundle.getString("title");
	    if (flag == FLAG_MODIFY) {

		titleFlagTv.setText("修改");
		titleEt.setText(title);
		// When the edited article is the thread's first one (groupId equals articleId) the title
		// stays editable; otherwise the title field is hidden.
		if (bundle.getString("groupId").equals(
			bundle.getString("articleId"))) {
		    isModifyLouzhu = true;
		} else {
		    titleEt.setVisibility(View.GONE);
		}
		oldcontent = content;
		contentEt.setText(content);
		// Editing never adds images, which is why onClick skips the upload step when flag is
		// FLAG_MODIFY.
		photoBtn.setVisibility(View.INVISIBLE);

	    } else {
		// A true "huifulouzhu" extra starts the reply without the quote, though contentCache still
		// keeps it.
		if (bundle.containsKey("huifulouzhu")) {
		    if (bundle.getBoolean("huifulouzhu")) {
			isSelected = false;
		    }
		}
		titleFlagTv.setText("回复");
		// Prefixes once: "Hello" becomes "Re: Hello", while "Re: Hello" is left as is.
		if (!title.startsWith("Re:")) {
		    title = "Re: " + title;
		}
		titleEt.setText(title);
		titleEt.setFocusable(false);
		titleEt.setEnabled(false);
		titleEt.setVisibility(View.GONE);
		content = getSignContent(content, bundle.getString("nameSign"));
		contentCache = content;
		contentEt.setFocusable(true);
		if (!isSelected) {
		    content = "";
		}
		contentEt.setText(content);
		yinyongBtn.setVisibility(View.GONE);

	    }
	}

    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {

	case R.id.btn_cancel:
	    cancelTip();
	    break;

	case R.id.btn_post:

	    // 发表
	    if (!StaticString.isNetworkConnected(PostingActivity.this)) {
		Toast toast = Toast.makeText(PostingActivity.this, "网络不给力，请稍后重试",
			Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	    } else if (!StaticString.isLogin) {
		Intent i = new Intent(PostingActivity.this, LoginActivity.class);
		i.putExtra("postcontent", 12345);
		startActivity(i);
	    } else {
		if (getNoSymbolContent(contentEt.getText().toString()).equals(
			"")) {
		    Toast.makeText(PostingActivity.this, "内容不能为空！",
			    Toast.LENGTH_SHORT).show();
		} else if (flag == FLAG_REPLY
			&& isSelected
			&& getNoSymbolContent(
				getNoSignContent(contentEt.getText().toString()))
				.equals("")) {
		    Toast.makeText(PostingActivity.this, "内容不能为空！",
			    Toast.LENGTH_SHORT).show();
		} else if (getNoSymbolContent(titleEt.getText().toString())
			.equals("")) {
		    Toast.makeText(PostingActivity.this, "标题不能为空！",
			    Toast.LENGTH_SHORT).show();
		} else {
		    // Text goes straight out when editing or when nothing is attached; otherwise the
		    // images are uploaded first and handler message 1 starts sendContent only after all of
		    // them succeed.
		    if (flag == FLAG_MODIFY || imgDatas.size() == 0) {
			tipsFactory.showLoadingDialog(PostingActivity.this);
			sendContent();
		    } else {
			if (checkSamePic()) {
			    Toast.makeText(PostingActivity.this,
				    "您的附件有同名图片，请重传！", Toast.LENGTH_SHORT)
				    .show();
			} else {
			    tipsFactory.showLoadingDialog(PostingActivity.this);
			    sendAttach();
			}
		    }

		}

	    }
	    break;

	case R.id.photo:

	    // 收起软键盘，显示选择图片的区域
	    if (inputMethodManager != null && inputMethodManager.isActive()) {
		inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
			InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	    findViewById(R.id.ll_select_img).setVisibility(View.VISIBLE);
	    break;

	case R.id.btn_yinyong:
	    // Flips the quote state and swaps the content field between the cached quote and an empty
	    // string; the text in contentEt is not touched here.
	    isSelected = (isSelected) ? false : true;
	    if (isSelected) {
		yinyongBtn
			.setBackgroundResource(R.drawable.zmit_post_yinyong_selected);
		content = contentCache;
	    } else {
		yinyongBtn
			.setBackgroundResource(R.drawable.zmit_post_yinyong_default);
		content = "";
	    }
	    break;
	}

    }

    /**
     * Compares each image path with every later one; an empty or single-item list returns false,
     * and two entries picked from the same file return true.
     */
    private boolean checkSamePic() {

	String[] urlStrings = new String[imgDatas.size()];

	for (int i = 0; i < imgDatas.size(); i++) {
	    urlStrings[i] = imgDatas.get(i).getPicPath();
	}

	for (int i = 0; i < urlStrings.length - 1; i++) {
	    for (int j = i + 1; j < urlStrings.length; j++) {
		if (urlStrings[i].equals(urlStrings[j])) {
		    return true;
		}
	    }
	}

	return false;
    }

    /**
     * Asks for confirmation only when something would be lost: any attached image, a changed title
     * or text while editing, typed reply text outside the quote, or a non-blank title or content
     * for a new post.
     */
    private void cancelTip() {
	// 点击取消键，退出所需要做的工作（1，取消编辑/照片,2，直接取消）
	if (inputMethodManager != null && inputMethodManager.isActive()) {
	    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
		    InputMethodManager.HIDE_NOT_ALWAYS);
	}
	if (imgDatas.size() != 0) {
	    exitTips();

	} else if (flag == FLAG_MODIFY) {

	    if (titleEt.getText().toString().equals(title)
		    && contentEt.getText().toString().equals(content)) {
		finish();
	    } else {
		exitTips();
	    }

	} else if (flag == FLAG_REPLY) {

	    if (isSelected) {
		if (getNoSymbolContent(
			getNoSignContent(contentEt.getText().toString()))
			.equals("")) {
		    finish();
		} else {
		    exitTips();
		}
	    } else if (getNoSymbolContent(contentEt.getText().toString())
		    .equals("")) {
		finish();
	    } else {
		exitTips();
	    }

	} else if (flag == FLAG_POST) {

	    if (getNoSymbolContent(titleEt.getText().toString()).equals("")
		    && getNoSymbolContent(contentEt.getText().toString())
			    .equals("")) {
		finish();
	    } else {
		exitTips();
	    }

	} else {
	    finish();
	}
    }

    private void exitTips() {
	// The dialog's OK button finishes the activity; dismissing it keeps the editor open.
	tipsFactory.showTipsDialog(PostingActivity.this, "提示", "是否要放弃已经编辑的文章？",
		new TipsDialog.OnOkClickListener() {
		    @Override
		    public void onOkClick() {
			finish();
		    }
		});
    }

    private void sendAttach() {
	sendAttachFileThread = new Thread(new SendAttachFileRunnable());
	sendAttachFileThread.start();

    }

    class SendAttachFileRunnable implements Runnable {

	/**
	 * Counts uploads that returned result "1"; the run reports success only when this equals the
	 * number of images.
	 */
	int sucessAttachNum = 0;
	boolean login_over_time = false;

	@Override
	public void run() {
	    try {
		JSONObject resultJsonObject;
		// Uploads run one after another and stop at the first failure. For three images where the
		// second fails, the count is 1, so arg1 is 2 and the text is never sent.
		for (int i = 0; i < imgDatas.size(); i++) {
		    resultJsonObject = lc.sendUserImage(
			    "100015", imgDatas.get(i)
				    .getPicPath(), "attachfile");
		    Log.e("pic--->attach", resultJsonObject.toString());
		    String result = resultJsonObject.optString("result");
		    // A result of "100" ends the loop and leads to handler message 2, which opens the
		    // login screen instead of reporting a failure.
		    if (result.equals("100")) {
			login_over_time = true;
			break;
		    } else if (!result.equals("1")) {
			resultDesc = getErrorString(resultJsonObject);
			break;
		    } else {
			sucessAttachNum++;
		    }
		}
		if (login_over_time) {
		    handler.sendEmptyMessage(2);
		    return;
		}
		Message msg = new Message();
		msg.what = 1;
		if (sucessAttachNum == imgDatas.size()) {
		    msg.arg1 = 1;
		} else {
		    msg.arg1 = 2;
		}
		handler.sendMessage(msg);
	    } catch (WSError e) {
		e.printStackTrace();
		resultDesc = e.getTip(PostingActivity.this);
		handler.sendMessage(handler.obtainMessage(1, 2, 0));
	    }
	}

    }

    /**
     * Runs on the main thread after a text runnable posts message 0. It expects resultCode to be
     * null or a numeric string: 1 reports success and finishes with a result, 100 opens the login
     * screen, and any other code shows resultDesc.
     */
    private void resultAnalyze() {

	if (resultCode == null) {
	    Toast.makeText(PostingActivity.this, "网络不给力，请稍后重试",
		    Toast.LENGTH_SHORT).show();
	    return;
	}
	int code = Integer.valueOf(resultCode);

	if (code == 1) {
	    Toast.makeText(PostingActivity.this, "发表成功！", Toast.LENGTH_SHORT)
		    .show();
	    // The caller gets 1 for a new post, 5 for a reply, and 1 plus the new title, old and new
	    // content for an edit.
	    if (flag == FLAG_POST) {
		setResult(1);
		finish();
	    } else if (flag == FLAG_REPLY) {
		setResult(5);
		finish();
	    } else if (flag == FLAG_MODIFY) {
		Intent dataIntent = new Intent();
		dataIntent.putExtra("title", titleEt.getText().toString());
		dataIntent.putExtra("oldcontent", oldcontent);
		dataIntent.putExtra("content", contentEt.getText().toString());
		setResult(1, dataIntent);
		finish();
	    }
	} else if (code == 100) {
	    Intent i = new Intent(this, LoginActivity.class);
	    i.putExtra("postcontent", 12345);
	    startActivity(i);
	} else {
	    Toast.makeText(PostingActivity.this, resultDesc, Toast.LENGTH_SHORT)
		    .show();
	}
    }

    private void sendContent() {
	// Title and content are read from the fields here, on the main thread, before any runnable
	// reads them from its worker thread.
	title = titleEt.getText().toString();
	content = contentEt.getText().toString();
	resultCode = null;

	if (!StaticString.isNetworkConnected(PostingActivity.this)) {
	    Toast toast = Toast.makeText(PostingActivity.this, "网络不给力，请稍后重试",
		    Toast.LENGTH_SHORT);
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.show();
	    // The loading dialog was shown by onClick, so this path must close it itself; every other
	    // path closes it in the handler.
	    tipsFactory.dismissLoadingDialog();
	} else {
	    switch (flag) {
	    case FLAG_REPLY:
		if (contentFlag == FLAG_NOMAL_ARTICLE) {
		    replyThread = new Thread(new NomalReplyRunnable());
		} else {
		    replyThread = new Thread(new ClubReplyRunnbale());
		}
		replyThread.start();
		break;
	    case FLAG_MODIFY:
		if (contentFlag == FLAG_NOMAL_ARTICLE) {
		    modifyThread = new Thread(new NomalModifyRunnable());
		} else {
		    modifyThread = new Thread(new ClubModifyRunnable());
		}

		modifyThread.start();
		break;
	    case FLAG_POST:
		if (contentFlag == FLAG_NOMAL_ARTICLE) {
		    postThread = new Thread(new NomalPostRunnable());
		} else {
		    postThread = new Thread(new ClubPostRunnable());
		}
		postThread.start();
		break;
	    }
	}
    }

    // 跳过前四行文章头，读取正文直到签名分隔线“--”
    private String getContent(String content) {
	// Skips the first four lines and stops at the first line starting with "--". For
	// "h1\nh2\nh3\nh4\nbody\n--\nsig" the result is "body\n"; input with four or fewer lines gives
	// "".
	String[] contentStrs = content.split("\n");
	StringBuffer sb = new StringBuffer();
	for (int i = 4; i < contentStrs.length; i++) {
	    if (contentStrs[i].startsWith("--")) {
		break;
	    }
	    sb.append(contentStrs[i] + "\n");
	}
	return sb.toString();
    }

    // 回复文章时，我们加入引用的文章。
    private String getSignContent(String content, String nameSign) {
	String[] contentStrs = content.split("\n");
	StringBuffer sb = new StringBuffer();

	// For nameSign "X" and content "a\nb\nc" the result is "\n\n【在  X的大作中提到：】\n：a\n：b\n"; only the
	// first two lines are quoted, and one line gives one quoted line.
	sb.append("\n" + "\n" + "【在  " + nameSign + "的大作中提到：】" + "\n");

	int length = 2;
	if (contentStrs.length < 2) {
	    length = contentStrs.length;
	}

	for (int i = 0; i < length; i++) {
	    sb.append("：" + contentStrs[i] + "\n");
	}

	return sb.toString();
    }

    // 去掉引用部分（以“：”开头或以“】”结尾的行），只保留自己输入的内容
    private String getNoSignContent(String content) {
	// Lines that start with "：" or ":" or end with "】" or "]" are dropped and the rest are joined
	// without separators, so "hi" followed by the quote block built above reduces to "hi".
	String[] contentStrs = content.split("\n");
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < contentStrs.length; i++) {
	    if ((!contentStrs[i].startsWith("："))
		    && (!contentStrs[i].endsWith("】"))
		    && (!contentStrs[i].startsWith(":"))
		    && (!contentStrs[i].endsWith("]"))) {
		sb.append(contentStrs[i]);
	    }
	}
	return sb.toString();
    }

    // 去除发表文章中的换行特殊符号
    private String getNoSymbolContent(String content) {
	// The pattern matches runs of whitespace, so every space, tab and line break is removed; "  \n
	// " becomes "", which the callers treat as blank.
	Pattern p = Pattern.compile("\\s*|\t|\r|\n");
	Matcher m = p.matcher(content);
	return m.replaceAll("");
    }

    /**
     * 判断哪个key的值不为空，然后显示
     */
    private String getErrorString(JSONObject json) {
	// Keys are tried in a fixed order and the first non-empty one wins; optString returns "" for
	// missing keys, so only the final fallback text is returned when all four are empty or
	// missing.
	Log.e("PostingActivity", "getErrorString--->" + json.toString());
	String exception_desc = json.optString("exception_desc");
	String faildesc = json.optString("faildesc");
	String resultDesc = json.optString("resultDesc");
	String faileDesc = json.optString("faileDesc");
	if (exception_desc != null && exception_desc.length() > 0) {
	    return exception_desc;
	}
	if (faildesc != null && faildesc.length() > 0) {
	    return faildesc;
	}
	if (resultDesc != null && resultDesc.length() > 0) {
	    return resultDesc;
	}
	if (faileDesc != null && faileDesc.length() > 0) {
	    return faileDesc;
	}
	return "null错误提示！";
    }

    // ---------------------发表照片部分------------------------//

    // 点击照片按钮popupWindow出现
    public void initSelectPicPopupWindow() {
	// Opens a full-screen popup whose buttons start the camera, open the gallery or close it; at
	// five images it only shows a toast.
	if (imgDatas.size() == 5) {
	    Toast.makeText(this, "最多只能选择5张图片！", Toast.LENGTH_LONG).show();
	} else {
	    cr = this.getContentResolver();
	    View v = LayoutInflater.from(this).inflate(
		    R.layout.zmit_popupwindow_pick_pic, null);
	    Button cancelBtn = (Button) v.findViewById(R.id.cancel);
	    Button photoBtn = (Button) v.findViewById(R.id.photo);
	    Button picBtn = (Button) v.findViewById(R.id.pic);
	    selectPicPopupWindow = new PopupWindow(v,
		    ViewGroup.LayoutParams.MATCH_PARENT,
		    ViewGroup.LayoutParams.MATCH_PARENT, true);
	    selectPicPopupWindow.showAtLocation((View) findViewById(R.id.parent),
		    Gravity.CENTER, 0, 0);
	    selectPicPopupWindow.update();
	    photoBtn.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
		    takePhoto();
		}
	    });
	    picBtn.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
		    pickPhoto();
		}
	    });
	    cancelBtn.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
		    dismissPopupWindow();
		}
	    });
	}

    }

    private void dismissPopupWindow() {
	if (selectPicPopupWindow != null) {
	    if (selectPicPopupWindow.isShowing()) {
		selectPicPopupWindow.dismiss();
	    }
	}
    }

    private void takePhoto() {

	// 点击拍照，存储到系统媒体库中
	if (Environment.getExternalStorageState().equals(
		Environment.MEDIA_MOUNTED)) {
	    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
	    ContentValues values = new ContentValues();
	    // An empty MediaStore row is inserted to get a Uri for the camera to write to; doPhoto
	    // later reads the file path of that same photoUri.
	    photoUri = getContentResolver().insert(
		    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
	    startActivityForResult(intent, PHO);
	} else {
	    Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
	}
    }

    // 相册
    private void pickPhoto() {
	Intent picture = new Intent(Intent.ACTION_PICK,
		MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	startActivityForResult(picture, PIC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
	    Intent data) {
	// Cancelled or failed picks are ignored, so photoUri and picPath keep their earlier values.
	if (resultCode == RESULT_OK) {
	    doPhoto(requestCode, data);
	}
	super.onActivityResult(requestCode, resultCode, data);
    }

    private void doPhoto(int requestCode, Intent data) {
	// A gallery pick brings its own Uri in the intent; a camera result uses the photoUri set in
	// takePhoto.
	if (requestCode == PIC) { // 从相册取图片，有些手机有异常情况，请注意
	    if (data == null) {
		Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
		return;
	    }
	    photoUri = data.getData();
	    if (photoUri == null) {
		Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
		return;
	    }

	}
	String[] projection = { MediaStore.Images.Media.DATA };
	// The DATA column gives the file path used for the extension check, the size check and the
	// upload.
	Cursor cursor = managedQuery(photoUri, projection, null, null, null);
	if (cursor != null) {
	    int i = cursor.getColumnIndexOrThrow(projection[0]);
	    cursor.moveToFirst();
	    picPath = cursor.getString(i);

	    try {
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		    cursor.close();
		}
	    } catch (Exception e) {

	    }
	}
	// Only .png, .jpg and .jpeg in either all-lower or all-upper case are accepted; anything else,
	// or no path, shows a toast and adds nothing.
	if (picPath == null
		|| !(picPath.endsWith(".png") || picPath.endsWith(".PNG")
			|| picPath.endsWith(".jpg") || picPath.endsWith(".JPG")
			|| picPath.endsWith(".jpeg") || picPath
			.endsWith(".JPEG"))) {
	    // 提示选择的图片格式不正确
	    Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
	} else {

	    ImageBean imageBean = new ImageBean();

	    // 控制图片大小

	    File f = new File(picPath);
	    // Files over 1,048,576 bytes are re-encoded to a new JPEG; smaller ones keep their path
	    // and are decoded from photoUri for the thumbnail.
	    if (f.length() > 1024 * 1024) {
		imageBean = compressPic(picPath, 1024 * 1024);
	    } else {
		// 没有超过规定大小，不需要得到新图片新地址，还是使用原来的地址即可
		imageBean.setPicPath(picPath);

		try {
		    InputStream in = cr.openInputStream(photoUri);
		    try {
			photo = BitmapFactory.decodeStream(in);
		    } finally {
			in.close();
		    }
		    if (photo != null) {
			imageBean.setImgBitmap(photo);
		    }

		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}

	    }

	    // The adapter gets the list and the handler so it can post DELETE_PHOTO_CHANGE_IMAGE_DATA
	    // when a photo is removed.
	    imgDatas.add(imageBean);
	    imageGalleryAdapter
		    .refreshDatas(PostingActivity.this.imgDatas,handler);

	    // 进行数据更新，定位到最后一个位置上
	    if (imgDatas.size() > 1) {
		imgGallery.setSelection(imgDatas.size() - 1); // 定位到最后一张图片上
	    } else {
		imgGallery.setSelection(imgDatas.size());
	    }
	    imgNum--;
	    imgTipTv.setText("你还有" + imgNum + "张图片可以选择！");
	    dismissPopupWindow();
	}
    }

    /**
     * Downscales the image to about 700 pixels wide, re-encodes it as JPEG until it fits
     * picMaxSize, writes it to a new file and returns a bean with that path and the decoded
     * result.
     */
    private ImageBean compressPic(String picPath, long picMaxSize) {

	ImageBean imageBean = new ImageBean();

	Bitmap newBitmap = null;
	// SystemClock.currentThreadTimeMillis is the calling thread's running time, and the path comes
	// from it.
	String newPicPath = Environment.getExternalStorageDirectory()
		+ "/talmeria/except_chat/img/thumbnail" + "/"
		+ "tmp_pic_" + SystemClock.currentThreadTimeMillis()
		+ ".jpeg";
	String oldPicPath = picPath;

	BitmapFactory.Options options = new BitmapFactory.Options();
	// The first decode only reads the image size into options, so outWidth is known before any
	// pixels are loaded.
	options.inJustDecodeBounds = true;
	Bitmap bitmap = BitmapFactory.decodeFile(oldPicPath, options);
	options.inJustDecodeBounds = false;
	// 按宽度700计算缩放比
	int sampleSize = (int) (options.outWidth / 700f);
	if (sampleSize <= 0)
	    sampleSize = 1;
	options.inSampleSize = sampleSize;// 设置缩放比例
	// RGB_565 uses two bytes per pixel instead of four, halving the memory of the decoded bitmap.
	options.inPreferredConfig = Bitmap.Config.RGB_565;
	// 重新读入图片，注意这次要把options.inJustDecodeBounds设为 false哦
	bitmap = BitmapFactory.decodeFile(oldPicPath, options);

	int width = bitmap.getWidth();
	int height = bitmap.getHeight();

	// 图片质量压缩
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	int quality = 100;
	// Each pass re-encodes the whole bitmap at 10 lower quality: 100, then 90, then 80, and so on.
	// It stops once the JPEG is no larger than picMaxSize bytes.
	while (baos.toByteArray().length > picMaxSize) {
	    baos.reset();
	    quality -= 10;
	    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
	}
	File file = new File(newPicPath);
	try {
	    FileOutputStream out = new FileOutputStream(file);

	    try {
		// The JPEG bytes written to the file are the same ones decoded below for the thumbnail, so
		// both match the uploaded file.
		baos.writeTo(out);
	    } finally {
		out.close();
	    }
	    baos.flush();
	    baos.close();
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	}
	Log.e("压缩后的图片大小", "" + file.length());

	// 把压缩后的数据baos存放到ByteArrayInputStream中
	ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
	// 把ByteArrayInputStream数据生成图片
	newBitmap = BitmapFactory.decodeStream(isBm, null, null);

	imageBean.setPicPath(newPicPath);
	imageBean.setImgBitmap(newBitmap);
	return imageBean;
    }

    // 质量压缩方法
    private Bitmap compressPic(Bitmap bitmap) {

	Bitmap newBitmap = null;

	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	int quality = 100;
	while (baos.toByteArray().length > 1024 * 1024) {
	    baos.reset();
	    quality -= 10;
	    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

	}

	// 把压缩后的数据baos存放到ByteArrayInputStream中
	ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
	// 把ByteArrayInputStream数据生成图片
	BitmapFactory.Options newOpts = new BitmapFactory.Options();
	newOpts.inJustDecodeBounds = true;
	newBitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
	return newBitmap;
    }

    private Handler handler = new Handler() {

	// Runs on the thread that created the activity, so every UI change from the worker runnables
	// goes through here.
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case 0:
		tipsFactory.dismissLoadingDialog();
		resultAnalyze();
		break;
	    case DELETE_PHOTO_CHANGE_IMAGE_DATA:// 删除照片之后，重新更新显示
		showData(imgDatas, "old");
		// The list is replaced with the adapter's list, so later uploads and the duplicate check
		// see the image removed.
		imgDatas = (List<ImageBean>) msg.obj;
		showData(imgDatas, "new");
		break;
	    case 1:// 附件发送结束
		// arg1 of 1 means every upload succeeded; the loading dialog stays open while sendContent
		// posts the text.
		if (msg.arg1==1) { // 再发表正文
		    sendContent();
		} else { // 有一个失败，不再发布正文
		    tipsFactory.dismissLoadingDialog();
		    Toast.makeText(PostingActivity.this, "附件发送失败：" + resultDesc,
			    Toast.LENGTH_LONG).show();
		}

		break;
	    // Sent when an upload returns "100"; the editor stays open behind the login screen.
	    case 2:
		tipsFactory.dismissLoadingDialog();
		Toast.makeText(PostingActivity.this, "连接超时，请重新登陆！",
			Toast.LENGTH_SHORT).show();
		Intent intent = new Intent();
		intent.setClass(PostingActivity.this, LoginActivity.class);
		intent.putExtra("postcontent", 12345);
		startActivity(intent);
		break;
	    }
	}

    };

    /**
     * Logs each image path with a label, used to compare the lists before and after a deletion.
     */
    private void showData(List<ImageBean> datas, String name) {
	for (ImageBean imageBean : datas) {
	    Log.e(tag, name + " , imageBean.getPicPath()--->"
		    + imageBean.getPicPath());
	}
    }

    /**
     * Each text runnable makes one call, stores the result code, fills resultDesc on any result
     * other than "1", and always posts message 0, even after an exception.
     */
    class NomalReplyRunnable implements Runnable {
	@Override
	public void run() {
	    JSONObject resultJsonObject;
	    try {
		// A reply sends the original article id reId; a new post sends 0 instead.
		resultJsonObject = lc.postArticlesBoardId(boardId, reId, title,
			"", content, "");
		resultCode = resultJsonObject.optString("result");
		if (!resultCode.equals("1")) {
		    resultDesc = getErrorString(resultJsonObject);
		    Log.e(tag, "NomalReplyRunnable--->resultDesc" + resultDesc);
		}
	    } catch (WSError e) {
		e.printStackTrace();
	    }
	    Message msg = new Message();
	    msg.what = 0;
	    handler.sendMessage(msg);
	}
    }

    class ClubReplyRunnbale implements Runnable {
	@Override
	public void run() {
	    JSONObject resultJsonObject;
	    try {
		Log.e("ClubReplyRunnbale", "club--->boardNameEn" + boardNameEn);
		// Club replies and edits send boardNameEn, while a new club post sends boardName.
		resultJsonObject = lc.postArticlesClubId(
			String.valueOf(boardId), boardNameEn,
			String.valueOf(reId), title, "", content, "");
		resultCode = resultJsonObject.optString("result");
		if (!resultCode.equals("1")) {
		    resultDesc = getErrorString(resultJsonObject);
		    Log.e(tag, "ClubReplyRunnbale--->resultDesc" + resultDesc);
		}
	    } catch (WSError e) {
		e.printStackTrace();
	    }
	    Message msg = new Message();
	    msg.what = 0;
	    handler.sendMessage(msg);
	}
    }

    class NomalPostRunnable implements Runnable {
	@Override
	public void run() {
	    JSONObject resultJsonObject;
	    try {
		resultJsonObject = lc.postArticlesBoardId(boardId,
			0, title, "", content, "");
		resultCode = resultJsonObject.optString("result");
		if (!resultCode.equals("1")) {
		    resultDesc = getErrorString(resultJsonObject);
		    Log.e(tag, "NomalPostRunnable--->resultDesc" + resultDesc);
		}
	    } catch (WSError e) {
		e.printStackTrace();
	    }
	    Message msg = new Message();
	    msg.what = 0;
	    handler.sendMessage(msg);
	}
    }

    class ClubPostRunnable implements Runnable {
	@Override
	public void run() {
	    JSONObject resultJsonObject;
	    try {
		resultJsonObject = lc.postArticlesClubId(
			String.valueOf(boardId), boardName, "0", title, "",
			content, "");
		Log.e(tag, "ClubPostRunnable--->result"
			+ resultJsonObject.toString());
		resultCode = resultJsonObject.optString("result");
		if (!resultCode.equals("1")) {
		    resultDesc = getErrorString(resultJsonObject);
		    Log.e(tag, "ClubPostRunnable--->resultDesc" + resultDesc);
		}
	    } catch (WSError e) {
		e.printStackTrace();
	    }
	    Message msg = new Message();
	    msg.what = 0;
	    handler.sendMessage(msg);
	}
    }

    class NomalModifyRunnable implements Runnable {
	@Override
	public void run() {
	    JSONObject resultJsonObject;
	    try {
		resultJsonObject = lc.UpdateArticlesBoardId(
			boardId, reId, title, "", content, "");
		resultCode = resultJsonObject.optString("result");
		// Editing also stores the server's resContent.
		resContent = resultJsonObject.optString("resContent");
		if (!resultCode.equals("1")) {
		    resultDesc = getErrorString(resultJsonObject);
		    Log.e(tag, "NomalModifyRunnable--->resultDesc" + resultDesc);
		}
	    } catch (WSError e) {
		e.printStackTrace();
	    }
	    Message msg = new Message();
	    msg.what = 0;
	    handler.sendMessage(msg);
	}
    }

    class ClubModifyRunnable implements Runnable {
	@Override
	public void run() {
	    JSONObject resultJsonObject;
	    try {
		resultJsonObject = lc.UpdateArticlesClubId(
			String.valueOf(boardId), boardNameEn,
			String.valueOf(reId), title, "", content, "");
		resultCode = resultJsonObject.optString("result");
		resContent = resultJsonObject.optString("resContent");
		if (!resultCode.equals("1")) {
		    resultDesc = getErrorString(resultJsonObject);
		    Log.e(tag, "ClubModifyRunnable--->resultDesc" + resultDesc);
		}
	    } catch (WSError e) {
		e.printStackTrace();
	    }
	    Message msg = new Message();
	    msg.what = 0;
	    handler.sendMessage(msg);
	}
    }
}
