/*
 * Lists club messages for the user in StaticString.user_name, read from ClubMsgDao and shown
 * through ClubManagerAdapter. The adapter is given the activity's Handler, and results come back
 * to it as messages. Approve or reject outcomes update the stored message status and reload the
 * list, while other codes only show the message text as a toast. The list is also reloaded on
 * every resume, after a broadcast on the MSG_NOTICE action.
 */
package com.talmeria.main.zmit2.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.adapter.ClubManagerAdapter;
import com.talmeria.main.zmit2.chat.db.ClubMsgDao;
import com.talmeria.main.zmit2.chat.entity.ClubMsg;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;

import java.util.ArrayList;
import java.util.List;

public class ClubManager extends MBaseActivity implements View.OnClickListener {

    private ClubManagerAdapter adapter;
    private ListView plvMyUser;

    private List<ClubMsg> clubmsgList = new ArrayList<ClubMsg>();
    private ImageButton ib_left_back;
    private TextView tvContactTitle;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch the views and the adapter directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 12:
                    ClubMsg clubMsg = (ClubMsg) msg.obj;
                    // arg1 picks the outcome stored for the message; with any other arg1 nothing
                    // is written, yet the toast and the reload below still run.
                    if (msg.arg1 == 0) {
                        ClubMsgDao.updateClubMsg(clubMsg.getClub_msg_id(), true/*status 0为同意*/);
                    } else if (msg.arg1 == 1) {
                        ClubMsgDao.updateClubMsg(clubMsg.getClub_msg_id(), false/*status 1 为拒绝*/);
                    }
                    Toast.makeText(ClubManager.this, "已经处理过", Toast.LENGTH_SHORT)
                            .show();
                    // Empties the list the adapter holds now, which is then swapped for the one
                    // getAllList returns.
                    clubmsgList.clear();
                    /*根据用户得到所有的离线申请信息*/
                    clubmsgList =ClubMsgDao.getAllList(StaticString.user_name);
                    adapter.setClubMsgList(clubmsgList);
                    // Setting the adapter again forces the ListView to rebuild its rows from the
                    // new list.
                    plvMyUser.setAdapter(adapter);
                    break;
                case 0:
                    // Codes 0 and 78 carry only text in obj, shown as is, so obj must be non-null
                    // or toString throws.
                    Toast.makeText(ClubManager.this, msg.obj.toString(),
                            Toast.LENGTH_SHORT).show();
                    break;
                /*
                 * 同意 更新本地俱乐部消息数据库，更新列表
                 */
                case 1:
                    ClubMsg clubMsg1 = (ClubMsg) msg.obj;
                    ClubMsgDao.updateClubMsg(clubMsg1.getClub_msg_id(), true);
                    Toast.makeText(ClubManager.this, "同意成功", Toast.LENGTH_SHORT)
                            .show();
                    clubmsgList.clear();
                    clubmsgList =ClubMsgDao.getAllList(StaticString.user_name);
                    adapter.setClubMsgList(clubmsgList);
                    plvMyUser.setAdapter(adapter);
                    break;
                case 78:
                    Log.e("msg", "clubmsg handle ---> 78");
                    Toast.makeText(ClubManager.this, msg.obj.toString(),
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_list_club_manager);
        // Must run before the adapter is attached, since plvMyUser is looked up here.
        initView();
        adapter = new ClubManagerAdapter(ClubManager.this, handler);
        clubmsgList =ClubMsgDao.getAllList(StaticString.user_name);
        adapter.setClubMsgList(clubmsgList);
        plvMyUser.setAdapter(adapter);
        tvContactTitle.setText("俱乐部消息");
        tvContactTitle.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onResume() {
        // Sends the MSG_NOTICE broadcast with cancel set to "cancel4" on each resume; on first
        // start the list is loaded twice, once in onCreate and once here.
        Intent intentNotice = new Intent(
                "com.talmeria.talmeria.MSG_NOTICE");
        intentNotice.putExtra("cancel", "cancel4");
        AppApplication.getApp().sendBroadcast(intentNotice);
        clubmsgList =ClubMsgDao.getAllList(StaticString.user_name);
        adapter.setClubMsgList(clubmsgList);
        plvMyUser.setAdapter(adapter);
        super.onResume();
    }

    private void initView() {
        ib_left_back = (ImageButton) findViewById(R.id.ib_left_back);
        ib_left_back.setVisibility(View.VISIBLE);
        ib_left_back.setOnClickListener(this);
        tvContactTitle = (TextView) findViewById(R.id.tv_middle_title);
        plvMyUser = (ListView) findViewById(R.id.plvMyFriend);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_left_back:
                finish();
                break;
        }
    }
}
