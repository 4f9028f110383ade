/*
 * Screen that lifts a ban on one club member: it shows the member, ban time and reason passed in
 * the launching intent, asks for confirmation, then calls the ban request on a worker thread. The
 * worker stores any error text in a field and posts a message code to a handler built on the UI
 * thread, which shows the toast. onCreate must find the views before reading the intent, because
 * the data step writes straight into those views.
 */
package com.talmeria.club;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;

import org.json.JSONObject;

public class CancelBanActivity extends MBaseActivity implements
        View.OnClickListener {

    /**
     * Message codes used only between the worker thread and the handler; success shows a toast and
     * leaves the screen open.
     */
    protected static final int CLUB_MEMBER_CANCEL_BAN_FAILED = 13;
    protected static final int CLUB_MEMBER_CANCEL_BAN_SUCCESS = 12;
    private TextView memberText;
    private TextView banTimeText;
    private TextView banReasonText;
    private Button cancelBanButton;
    private String userId;
    private String banTime;
    private String banReason;
    private String exception_desc;
    com.talmeria.club.bean.ClubUser clubUser;
    private ClubMemberAdapter clubMemberAdapter;
    private ImageButton ib_left_back;
    private LogicProxy lc;
    private String clubEName;
    private static final String TAG = "CancelBanActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_ban);
        // initView runs first so the text views are non-null when initData fills them.
        initView();
        initData();
    }

    private void initData() {
        lc = new LogicProxy();
        Intent intent = getIntent();
        // A missing extra comes back as null; memberText would then show " null", since the string
        // concatenation turns null into text.
        userId = intent.getStringExtra("UserId");
        banTime = intent.getStringExtra("BanTime");
        banReason = intent.getStringExtra("BanReason");
        clubEName = intent.getStringExtra("ClubEname");

        banTimeText.setText(banTime);
        // The leading space is prepended before the user id.
        memberText.setText(" " + userId);
        Log.e("banreason", "banReason:" + banReason);

        banReasonText.setText(banReason);
    }

    private void initView() {
        memberText = (TextView) findViewById(R.id.tv_name);
        banTimeText = (TextView) findViewById(R.id.cancle_ban_date);
        banReasonText = (TextView) findViewById(R.id.et_content);
        cancelBanButton = (Button) findViewById(R.id.btn_submit);
        cancelBanButton.setOnClickListener(this);
        ib_left_back = (ImageButton) findViewById(R.id.ib_left_back);
        ib_left_back.setVisibility(View.VISIBLE);
        ib_left_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_submit:
            cancelBanTs();
            break;
        case R.id.ib_left_back:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Only the positive button goes on to cancelBan; the negative button's empty listener just
     * lets the dialog close.
     */
    private void cancelBanTs() {

        new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("确认解除对" + userId + "的封禁吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelBan();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();

    }

    /**
     * The network call runs off the UI thread, and its outcome reaches the UI only through the
     * handler. A WSError is printed and then shown through the failure toast.
     */
    private void cancelBan() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first argument 0 and the two empty strings are passed as fixed values
                    // alongside the member and club names from the intent.
                    JSONObject result = lc.requestBanClubMember(0, userId,
                            clubEName, "", "");
                    Log.e(TAG, result.toString());
                    // optString yields "" for a missing "result", so any reply other than the text
                    // "1" takes the failure path.
                    if (result.optString("result").equals("1")) {
                        handler.sendEmptyMessage(CLUB_MEMBER_CANCEL_BAN_SUCCESS);
                    } else {
                        // The description is written before the message is sent, so the handler
                        // reads it after it is set; a missing key leaves an empty toast.
                        exception_desc = result.optString("exception_desc");
                        handler.sendEmptyMessage(CLUB_MEMBER_CANCEL_BAN_FAILED);
                    }
                } catch (WSError e) {
                    e.printStackTrace();
                    exception_desc = e.getTip(CancelBanActivity.this);
                    handler.sendEmptyMessage(CLUB_MEMBER_CANCEL_BAN_FAILED);
                }
            }
        }).start();
    }

    /**
     * Created when the activity is constructed on the main thread, so handleMessage runs on that
     * thread and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case CLUB_MEMBER_CANCEL_BAN_SUCCESS:
                Toast.makeText(CancelBanActivity.this, "解封成功", Toast.LENGTH_SHORT).show();
                break;
            case CLUB_MEMBER_CANCEL_BAN_FAILED:
                Toast.makeText(CancelBanActivity.this, exception_desc, Toast.LENGTH_SHORT)
                        .show();
                break;
            default:
                break;
            }
        }

    };

}
