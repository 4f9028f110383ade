/*
 * Shows a form for editing an existing club, pre-filled from the Club object passed in the
 * launching Intent, and sends the edited values to the server. onCreate reads the club and
 * initView fills each row; some rows are read-only and others open a text dialog, a wheel picker
 * or the introduction screen. The row labels themselves hold the form state: checkCanSubmit reads
 * them back into enName, cnName and desc, and submit sends those with group_id and club_type on a
 * worker thread. The result comes back to the UI thread through handler, which dismisses the
 * loading indicator and either closes the screen or shows a failure toast.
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
import android.widget.LinearLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: ClubAlterDetail
 * @Description: 修改俱乐部详情页
 * 
 */
public class ClubAlterDetail extends MBaseActivity {
    private RelativeLayout classificationLayout, clubTypeLayout, englishNameLayout,
            chineseNameLayout, introductionLayout,accessPermissionLayout,postPermissionLayout,joinWayLayout;
    private EditText clickInputText;
    private ImageView clearText;
    private LinearLayout alterIntroductionTextView;
    /**
     * These labels are also the form's state: checkCanSubmit treats a label still showing its
     * placeholder text as an unfilled field, and copies the other labels into the request fields.
     */
    private TextView classificationText, clubTypeTextView, englishNameTextView, chineseNameTextView,
            introductionTextView, titleTextView, submiTextView, cancelTextView,accessPermissionTextView,postPermissionTextView,joinWayTextView;
    private String englishNameTitle = "编辑俱乐部英文名称";
    private String chineseNameTitle = "编辑俱乐部中文名称";

    private static final String classificationTextTitle = "选择俱乐部分类";
    /**
     * The order matches the group_id codes set in InitClassification: the first fifteen entries
     * map to "1" through "15", and "其他" maps to "100".
     */
    private static final String[] classificationTextStrings = { "情感", "女性", "体育", "游戏",
            "娱乐", "音乐", "爱好", "生活", "财经", "校友", "同乡", "时政", "科技", "文学", "艺术", "其他" };

    /**
     * Besides being shown as the picker heading, this title is compared by initOneWheelView's
     * finish button to decide that the picked index must also be written to club_type.
     */
    private static final String clubTypeTitle = "选择俱乐部类型";
    /**
     * The array index is the club type code: entry 0 matches permission 0 and entry 1 matches
     * permission 1, so a picked index can be sent directly as club_type.
     */
    private static final String[] clubTypeStrings = { "私密", "公开" };
    
    private static final String joinWayTitle = "选择成员加入方式";
    private static final String[] joinWayStrings = { "禁止加入", "申请加入", "随意加入" };
    
    private static final  String accessPermissionTitle="选择访问权限";
    private static final String[] accessPermissionStrings = { "仅会员可以访问", "随意访问" };
    
    private static final  String postPermissionTitle="选择发文权限";
    private static final String[] postPermissionStrings = { "仅会员可以发文", "随意发文" };

    private int classificationNum = 0;

    private String englishNameHint = "请输入俱乐部英文名";

    private String chineseNameHint = "请输入俱乐部中文名";

    /**
     * The worker thread in submit posts these two codes to handler to report the outcome of the
     * request.
     */
    private static final int ALTER_CLUB_SUCCESS = 1;

    private static final int ALTER_CLUB_FAIL = 2;

    private Button finish;

    private LoadingData loading;

    private Bundle bundle;

    private Club club;

    /**
     * These are the values submit sends; they are first set from the Club in the init methods and
     * then overwritten by checkCanSubmit and the pickers before the request.
     */
    private String group_id, cnName, enName, desc, club_type,access_method,join_method,write_method;

    private LogicProxy lc;

    private JSONObject result;

    /**
     * This request-type code is passed as the first argument to LogicProxy.requestCreateClub so
     * the server treats the call as an edit.
     */
    private static final String REPTYPE_ALTER_CLUB = "1125";

    private TextView seek_title;

    /**
     * onewhellview and dialog are replaced on each picker opening; the finish button's listener
     * reads and dismisses whichever pair was created last.
     */
    private WheelView onewhellview;

    private Window window;

    /**
     * This is the screen width in pixels, recorded by initPopuWindow and used by initOneWheelView
     * to choose the wheel's text size.
     */
    private int width;

    private View view;

    private AlertDialog dialog;
    
    private int isOkCount;//上传数据检查计数，5为完成
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zmit_layout_create_club);
        loading = new LoadingData(this);
        lc = new LogicProxy();
        bundle = getIntent().getExtras();
        // The launching Intent must carry a Club under the key "club"; every init method reads
        // from it, so without it the screen cannot be built.
        club = (Club) bundle.get("club");
        initView();

    }

    private void initView() {
        Log.e("ClubAlterDetail", "club--->" + club.toString());
        // Each init step looks up its views and seeds its label and request field from club, so
        // all of them must finish before the submit button can read the labels.
        initTitle();
        initCancel();
        initSubmit();
        InitClassification();
        InitClubType();
        initEnglishName();
        initChineseName();
        initIntroduction();
    }

    private void initTitle() {
        titleTextView = (TextView) findViewById(R.id.club_index_create_club_head_title);
        titleTextView.setText(getResources().getString(R.string.club_alter_detail_title));
        alterIntroductionTextView = (LinearLayout) findViewById(R.id.club_index_create_club_instruction);
        // The instruction block belongs to the shared create-club layout and is hidden because
        // this screen only edits.
        alterIntroductionTextView.setVisibility(View.GONE);
    }

    private void initCancel() {
        cancelTextView = (TextView) findViewById(R.id.club_index_create_club_head_cancel);
        cancelTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                backDialog();

            }
        });
    }

    private void initSubmit() {
        submiTextView = (TextView) findViewById(R.id.club_index_create_club_head_commit);
        submiTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	// When no user is logged in, nothing is checked or sent; the user is sent to
            	// LoginActivity instead.
            	if(StaticString.isLogin){
            	if (checkCanSubmit()) {
            		 // isOkCount is reset after every check, whether it passed or failed, so that
            		 // each tap starts counting from zero.
            		 isOkCount=0;
                     submit();
                } else {
                    // checkCanSubmit shows the loading indicator before counting, so it has to be
                    // dismissed here when the check fails.
                    loading.dismiss();
                    isOkCount=0;
                    Log.e("ClubCreate", "checkCanSubmit--->false");
                    Toast.makeText(ClubAlterDetail.this, "俱乐部信息填写不完整，请填写所有俱乐部信息选项！",
                            Toast.LENGTH_SHORT).show();
                }
            	}else{
            		Toast.makeText(ClubAlterDetail.this, "修改俱乐部前请先登录！",
                            Toast.LENGTH_SHORT).show();
    	            Intent intent=new Intent();
    	            intent.setClass(ClubAlterDetail.this, LoginActivity.class);
    	            StaticString.myStartActivity(intent,ClubAlterDetail.this, false);
            	}
            }
        });
    }

    /**
     * Counts how many of the five labels differ from their placeholder text, and stores the name
     * and introduction labels into enName, cnName and desc as it goes. For example, if only the
     * introduction still reads "点击输入", the count ends at 4 and the method returns false.
     */
    private boolean checkCanSubmit() {
        loading.show();
        if (!classificationText.getText().toString().equals("请选择")) {
            isOkCount++;
            Log.e("isOkCount", "classificationText--->isOkCount" + isOkCount);
        }
        if (!clubTypeTextView.getText().toString().equals("请选择")) {
            isOkCount++;
            Log.e("backCount", "clubTypeTextView--->isOkCount" + isOkCount);
        }
        if (!englishNameTextView.getText().toString().equals("点击输入")) {
            enName = englishNameTextView.getText().toString();
            isOkCount++;
            Log.e("isOkCount", "englishNameTextView--->isOkCount" + isOkCount);
        }
        if (!chineseNameTextView.getText().toString().equals("点击输入")) {
            cnName = chineseNameTextView.getText().toString();
            isOkCount++;
            Log.e("isOkCount", "chineseNameTextView--->isOkCount" + isOkCount);
        }
        if (!introductionTextView.getText().toString().equals("点击输入")) {
            desc = introductionTextView.getText().toString();
            isOkCount++;
            Log.e("isOkCount", "introductionTextView--->isOkCount" + isOkCount);
        }
        // The result is true only when all five checks passed in this call, which depends on
        // isOkCount being zero on entry.
        if(isOkCount==5)
		    return true;
		else
		    return false;
    }

    private void submit() {
        // The network request runs off the UI thread; its result is sent back only as a message to
        // handler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Looper.loop() does not return until this looper is quit, so the looper is quit
                // before the loop starts and the thread ends after the request finishes.
                Looper.prepare();
                try {
                    // group_id and club_type come from the init methods or the club type picker;
                    // enName, cnName and desc were just refreshed from the labels by
                    // checkCanSubmit.
                    result = lc.requestCreateClub(REPTYPE_ALTER_CLUB, enName, cnName, desc,
                            group_id, club_type);
                    Log.e("ClubAlterDetail", "AlterClub result---> " + result);
                    String resultCode = result.getString("result");
                    // Only a result of "1" counts as success; any other value is reported as a
                    // failure. A reply without a "result" key throws JSONException and is reported
                    // as a failure.
                    if ("1".equals(resultCode)) {
                        handler.sendEmptyMessage(ALTER_CLUB_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(ALTER_CLUB_FAIL);
                    }
                } catch (WSError e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(ALTER_CLUB_FAIL);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(ALTER_CLUB_FAIL);
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    /**
     * This Handler is created while the activity is being constructed, so it runs its messages on
     * the UI thread, where showing toasts and calling finish() is allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALTER_CLUB_SUCCESS:
                    loading.dismiss();
                    Toast.makeText(ClubAlterDetail.this, "修改俱乐部成功！",
                            Toast.LENGTH_SHORT).show();
                    // On success the screen closes; on failure it stays open with the user's
                    // edits, so they can tap submit again.
                    finish();
                    break;
                case ALTER_CLUB_FAIL:
                    loading.dismiss();
                    Toast.makeText(ClubAlterDetail.this, "修改俱乐部失败！",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Maps the club's category name to the numeric group_id the server expects, then shows the
     * category as a greyed row whose arrow image is hidden, since the category is not edited here.
     * A category not in the list leaves group_id unset.
     */
    private void InitClassification() {
        classificationText = (TextView) findViewById(R.id.club_index_create_club_classification_text);
        String clubClassification = club.getCategory();
        if (clubClassification.equals("情感")) {
            group_id = "1";
        } else if (clubClassification.equals("女性")) {
            group_id = "2";
        } else if (clubClassification.equals("体育")) {
            group_id = "3";
        } else if (clubClassification.equals("游戏")) {
            group_id = "4";
        } else if (clubClassification.equals("娱乐")) {
            group_id = "5";
        } else if (clubClassification.equals("音乐")) {
            group_id = "6";
        } else if (clubClassification.equals("爱好")) {
            group_id = "7";
        } else if (clubClassification.equals("生活")) {
            group_id = "8";
        } else if (clubClassification.equals("财经")) {
            group_id = "9";
        } else if (clubClassification.equals("校友")) {
            group_id = "10";
        } else if (clubClassification.equals("同乡")) {
            group_id = "11";
        } else if (clubClassification.equals("时政")) {
            group_id = "12";
        } else if (clubClassification.equals("科技")) {
            group_id = "13";
        } else if (clubClassification.equals("文学")) {
            group_id = "14";
        } else if (clubClassification.equals("艺术")) {
            group_id = "15";
        } else if (clubClassification.equals("其他")) {
            group_id = "100";
        }
        // No click listener is attached to this row, so the category shown here is always the one
        // the club already has.
        classificationText.setText(club.getCategory());
        classificationText.setTextColor(getResources().getColor(R.color.alter_club_no_change_item));
        findViewById(R.id.club_index_create_club_classification_img).setVisibility(View.GONE);
    }

    private void InitClubType() {
        clubTypeTextView = (TextView) findViewById(R.id.club_index_create_type_text);
        clubTypeTextView.setTextColor(getResources().getColor(R.color.alter_club));
        int index = club.getClubPermission();
        // A permission other than 0 or 1 leaves the label's layout text in place, but club_type is
        // still set from the raw value on the next line.
        switch (index) {
            case 0:
                clubTypeTextView.setText(clubTypeStrings[0]);
                break;
            case 1:
                clubTypeTextView.setText(clubTypeStrings[1]);
                break;
        }
        club_type = String.valueOf(club.getClubPermission());
        clubTypeLayout = (RelativeLayout) findViewById(R.id.club_index_create_club_type);
        clubTypeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The picker's finish button writes the chosen label and, because this title
                // matches clubTypeTitle, also updates club_type.
                initOneWheelView(clubTypeStrings, clubTypeTitle, clubTypeTextView);
            }
        });
    }

    private void InitJoinWay() {
        joinWayTextView = (TextView) findViewById(R.id.club_index_create_club_join_way_text);
        joinWayTextView.setTextColor(getResources().getColor(R.color.alter_club));
        int index = Integer.parseInt(club.getJoinType());
        switch (index) {
            case 0:
                joinWayTextView.setText(joinWayStrings[0]);
                break;
            case 1:
                joinWayTextView.setText(joinWayStrings[1]);
                break;
            case 2:
                joinWayTextView.setText(joinWayStrings[2]);
                break;
        }
        join_method = club.getJoinType();
        joinWayLayout = (RelativeLayout) findViewById(R.id.club_index_create_club_join_way);
        joinWayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                initOneWheelView(joinWayStrings,joinWayTitle, joinWayTextView);
            }
        });
    }

    private void InitAccessPermission() {
        accessPermissionTextView = (TextView) findViewById(R.id.club_index_create_club_access_permission_text);
        accessPermissionTextView.setTextColor(getResources().getColor(R.color.alter_club));
        String clubAccess = club.getVisitLimit();
        if (clubAccess.equals("仅限会员")) {
            access_method = "0";
            accessPermissionTextView.setText(accessPermissionStrings[0]);
        } else if (clubAccess.equals("不限")) {
            access_method = "1";
            accessPermissionTextView.setText(accessPermissionStrings[1]);
        }
        accessPermissionLayout = (RelativeLayout) findViewById(R.id.club_index_create_club_access_permission);
        accessPermissionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                initOneWheelView(accessPermissionStrings,accessPermissionTitle, accessPermissionTextView);
            }
        });
    }

    private void InitPostPermission() {
        postPermissionTextView = (TextView) findViewById(R.id.club_index_create_club_post_permission_text);
        postPermissionTextView.setTextColor(getResources().getColor(R.color.alter_club));
        String clubPost = club.getPostLimit();
        if (clubPost.equals("仅限会员")) {
            write_method = "0";
            postPermissionTextView.setText(postPermissionStrings[0]);
        } else if (clubPost.equals("不限")) {
            write_method = "1";
            postPermissionTextView.setText(postPermissionStrings[1]);
        }
        postPermissionLayout = (RelativeLayout) findViewById(R.id.club_index_create_club_post_permission);
        postPermissionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                initOneWheelView(postPermissionStrings,postPermissionTitle, postPermissionTextView);
            }
        });
    }

    
    
    /**
     * The English name is shown greyed with its arrow hidden and has no listener, so it is sent
     * unchanged unless the label was altered elsewhere.
     */
    private void initEnglishName() {
        englishNameTextView = (TextView) findViewById(R.id.club_index_create_club_english_name_text);
        enName = club.getEName();
        englishNameTextView.setText(club.getEName());
        englishNameTextView.setTextColor(getResources().getColor(R.color.alter_club_no_change_item));
        findViewById(R.id.club_index_create_club_english_name_img).setVisibility(View.GONE);
    }

    /**
     * The Chinese name row opens a text dialog; a confirmed non-empty entry replaces the label,
     * and checkCanSubmit later copies it into cnName.
     */
    private void initChineseName() {
        chineseNameTextView = (TextView) findViewById(R.id.club_index_create_club_chinese_name_text);
        chineseNameTextView.setTextColor(getResources().getColor(R.color.alter_club));
        cnName = club.getCnName();
        chineseNameTextView.setText(club.getCnName());
        chineseNameLayout = (RelativeLayout) findViewById(R.id.club_index_create_club_chinese_name);
        chineseNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getDialog(chineseNameTextView, chineseNameTitle, chineseNameHint);
                // The keyboard request is delayed by 100 ms so that it runs after getDialog has
                // shown the dialog and its EditText, not during the click.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        autoInput();
                    }
                }, 100);
            }
        });
    }

    /**
     * desc is seeded from the club here, and the introduction row opens a separate screen whose
     * returned text replaces the label.
     */
    private void initIntroduction() {
        introductionTextView = (TextView) findViewById(R.id.club_index_create_club_introduction_text);
        introductionTextView.setTextColor(getResources().getColor(R.color.alter_club));
        desc = club.getDescrpiton();
        introductionTextView.setText(club.getDescrpiton());
        introductionLayout = (RelativeLayout) findViewById(R.id.club_index_create_club_introduction);
        introductionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                toIntroduction();
            }
        });
    }
    
    private void toIntroduction(){
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ClubIntroduction.class);
        // The current label text is passed along so the introduction screen opens with it, or with
        // an empty string when the label is empty.
        if (introductionTextView.getText().toString().length() > 0) {
            intent.putExtra("createIntroduction", introductionTextView.getText().toString());
        } else {
            intent.putExtra("createIntroduction", "");
        }
        startActivityForResult(intent, 0);
    }
            
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 0 (from toIntroduction) with result code 0 updates the label; any
        // other combination is ignored.
        if (requestCode == 0 && resultCode == 0) {
            Bundle data = intent.getExtras();
            // The returned text goes only to the label; desc is updated from it when
            // checkCanSubmit runs.
            introductionTextView.setText(data.getString("introduction"));
        }
    }

    private View clickInput;

    /**
     * Builds and shows a dialog with one EditText, pre-filled from textView unless the label still
     * shows the click-to-input placeholder resource. The confirm button copies the text back only
     * when it is non-empty, so confirming an empty field keeps the old label; cancel changes
     * nothing.
     */
    private void getDialog(final TextView textView, String title, String hint) {
        clickInput = getLayoutInflater().inflate(R.layout.zmit_club_create_click_input, null);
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
        clearText = (ImageView) clickInput.findViewById(R.id.club_create_club_click_input_clear);
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The clear button only empties the input box; the label keeps its old text unless
                // the user confirms something new.
                clickInputText.setText("");
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setView(clickInput);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (clickInputText.getText().toString().length() > 0) {
                    textView.setText(clickInputText.getText().toString());
                }
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Uses the EditText created by the latest getDialog call, so it must run after that call;
     * chineseNameLayout's listener ensures this by posting it with a delay.
     */
    private void autoInput() {
        clickInputText.setFocusable(true);
        clickInputText.setFocusableInTouchMode(true);
        clickInputText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) clickInputText
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(clickInputText, 0);
    }

    /**
     * Shows a bottom dialog with a wheel over items, titled title, and on finish writes the
     * selected item into textView. Only the club type title also updates club_type; the
     * classification title would update classificationNum.
     */
    public void initOneWheelView(final String[] items, final String title, final TextView textView) {
        Log.e("initOneWheelView", String.valueOf(items.length));
        view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.seek_dialog_one, null);
        seek_title = (TextView) view.findViewById(R.id.seek_title);
        seek_title.setText(title);
        onewhellview = (WheelView) view.findViewById(R.id.wheelContent);
        onewhellview.setVisibleItems(5);
        onewhellview.setAdapter(new ArrayWheelAdapter<String>(items));
        // initPopuWindow sets width, so it must run before the size check below.
        initPopuWindow(view);
        // Text size steps by width: for example, a width of 720 pixels is neither below 500 nor
        // above 1000, so the size is 35; a width of 1080 gives 50.
        if (width < 500) {
            onewhellview.setTextSize(20);
        } else if (width > 1000) {
            onewhellview.setTextSize(50);
        } else {
            onewhellview.setTextSize(35);
        }
        finish = (Button) view.findViewById(R.id.finish);
        finish.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("initOneWheelView", String.valueOf(onewhellview.getCurrentItem()));
                if (title.equals(classificationTextTitle)) {
                    classificationNum = onewhellview.getCurrentItem();
                } else if (title.equals(clubTypeTitle)) {
                    club_type = String.valueOf(onewhellview.getCurrentItem());
                }
                // The selected index is used both for the label here and for club_type above, so
                // the item order must stay aligned with the codes.
                textView.setText(items[onewhellview.getCurrentItem()]);
                dialog.dismiss();
            }
        });

    }

    /**
     * Creates and shows an empty dialog, then swaps its window content for the picker view,
     * anchors it to the bottom with the standard dialog animation, and lets a tap outside close
     * it. The display width is recorded in width along the way.
     */
    private void initPopuWindow(View view) {
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        dialog = new AlertDialog.Builder(this)
                .create();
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
     * Asks the user to confirm leaving. Confirming closes the screen and drops unsent edits; the
     * negative button does nothing, so the dialog just closes.
     */
    private void backDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.SC_TIP));
        builder.setMessage(getResources().getString(R.string.SC_cancel_alter_club));
        builder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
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
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key is taken over so that leaving always goes through the same confirmation as
    	// the cancel button; returning true stops the default close.
    	if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) { 
        	backDialog();
        	return true;
        }
    		return super.onKeyDown(keyCode, event);
    	}
}
