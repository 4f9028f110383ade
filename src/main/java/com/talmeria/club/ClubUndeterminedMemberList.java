/*
 * Lists pending membership applications for the club passed in the launching intent's "club" extra
 * and lets an administrator approve or refuse each one. Network work runs on plain background
 * threads through LogicProxy. Every result comes back as a Message or posted Runnable to the
 * main-thread handler, which updates the PullListView, dialogs and toasts. The list fetch parses
 * the response into ClubUser objects, and loadData copies them into the data list that the adapter
 * also holds. Decisions reach the handler as messages carrying a row index; determined sends the
 * request, and on success the handler removes that row using the shared position field.
 */
package com.talmeria.club;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubUndeterminedMemberList extends MBaseActivity implements PullListView.OnRefreshListener, View.OnClickListener{
    private ClubUndeterminedMemberListAdapter adapter;
    private Bundle bundle;
    private Club club;
    private PullListView list;
    private TipsFactory tipsFactory;
    /**
     * The same list instance is handed to the adapter, so it is changed in place rather than
     * replaced.
     */
    private List<ClubUser> data;
    private LogicProxy lc;
    private Thread getUndeterminedUserListThread;
    /**
     * Set by the list-fetch thread from the response's "result" field.
     */
    private String resultCode;
    private String enName;
    private String cnName;
    private ImageView back;
    private TextView title;
    private Button edit;
    /**
     * False until the first onResume, so the blocking loading dialog appears only when the screen
     * is first shown.
     */
    private boolean loadAgain;
    private LoadingData loading;
    /**
     * Index of the row whose decision is in flight. The ACCESS and REFUSE cases set it and FINISH
     * reads it, so FINISH removes whichever index was stored last.
     */
    private int position;

    private static final String REQTYPE_UNDETERMINED_USER_LIST = "1123";//会员待审核列表
    private static final String REQTYPE_UNDETERMINED_USER = "1124";//待审核接口

    /**
     * Handler message codes: 1 to 3 report the list fetch, 4 and 5 carry a row index in obj for a
     * decision, and 6 and 7 report the outcome of the decision request.
     */
    private static final int LOAD_UNDETERMINED_USER_LIST_SUCCESS = 1;
    private static final int LOAD_UNDETERMINED_USER_LIST_FAIL = 2;
    private static final int LOAD_UNDETERMINED_USER_LIST_FAIL_FOR_NO_NEW_APPLY = 3;
    private static final int DETERMINED_USER_ACCESS = 4;
    private static final int DETERMINED_USER_REFUSE = 5;
    private static final int DETERMINED_USER_FINISH = 6;
    private static final int DETERMINED_USER_ERROR = 7;

    /**
     * Created on the main thread, so handleMessage runs there. Every view update from a background
     * thread goes through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_UNDETERMINED_USER_LIST_SUCCESS:
                    loadData(msg);
                    break;
                case LOAD_UNDETERMINED_USER_LIST_FAIL:
                    tipsFactory.dismissLoadingDialog();
                    list.onRefreshComplete();
                    list.onUpRefreshComplete();
                    Toast.makeText(ClubUndeterminedMemberList.this,"此俱乐部没有通过管理员审批,暂时不能对其管理!",Toast.LENGTH_SHORT).show();
                    break;
                case LOAD_UNDETERMINED_USER_LIST_FAIL_FOR_NO_NEW_APPLY:
                    tipsFactory.dismissLoadingDialog();
                    list.onRefreshComplete();
                    list.onUpRefreshComplete();
                    // The no-new-applications case arrives with an empty list, so loadData clears
                    // the rows on screen.
                    loadData(msg);
                    break;
                case DETERMINED_USER_ACCESS:
                    // obj must be an Integer index within data.
                    position = (Integer) msg.obj;
                    ClubUser accessClubUser = data.get(position);
                    determined(accessClubUser,"access");
                    break;
                case DETERMINED_USER_REFUSE:
                    position = (Integer) msg.obj;
                    ClubUser refuseClubUser = data.get(position);
                    determined(refuseClubUser,"refuse");
                    break;
                case DETERMINED_USER_FINISH:
                    loading.dismiss();
                    // Removes by int index, using the List.remove(int) overload rather than
                    // removal by object.
                    data.remove(position);
                    adapter.setData(data);
                    adapter.notifyDataSetChanged();
                    break;
                case DETERMINED_USER_ERROR:
                    loading.dismiss();
                    Toast.makeText(ClubUndeterminedMemberList.this,getResources().getString(R.string.club_undetermined_error),Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Shows the loading overlay, then sends act ("access" or "refuse") with the applicant's user
     * name and the club's English name on a new thread. A result of "1" reports FINISH; any other
     * result, or a WSError, reports ERROR. Both paths dismiss the overlay in the handler.
     */
    private void determined(final ClubUser clubUser,final String act){
        loading.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject resultObject = lc.requestUndeterminedUser(REQTYPE_UNDETERMINED_USER,act,clubUser.getUserName(),enName);
                    if(resultObject.optString("result").equals("1")){
                        handler.sendEmptyMessage(DETERMINED_USER_FINISH);
                    }else {
                        handler.sendEmptyMessage(DETERMINED_USER_ERROR);
                    }
                } catch (WSError wsError) {
                    wsError.printStackTrace();
                    handler.sendEmptyMessage(DETERMINED_USER_ERROR);
                }
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.club_undetermined_member_list);
        setNeedBackGesture(true);
        lc = new LogicProxy();
        tipsFactory = TipsFactory.getInstance();
        data = new ArrayList<ClubUser>();

        loading = new LoadingData(ClubUndeterminedMemberList.this);

        bundle = getIntent().getExtras();
        // Requires the "club" extra. Its English name keys every request, and its Chinese name is
        // kept alongside.
        club = (Club) bundle.get("club");
        enName = club.getEName();
        cnName = club.getCnName();
        initView();
    }

    private void initView() {
        list=(PullListView)findViewById(R.id.club_undetermined_member_list);
        list.setOnRefreshListener(this);
        back=(ImageView)findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        title=(TextView)findViewById(R.id.tv_title_name);
        title.setText("待审核会员管理");
        edit=(Button)findViewById(R.id.btn_common);
        edit.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume shows the blocking loading dialog, which is dismissed when a list
        // result arrives. Every resume then puts the list into its loading state and fetches.
        if (!loadAgain) {
            tipsFactory.showLoadingDialog(this);
            refreshData();
        }
        loadAgain = true;

        list.loading();
        refreshData();
    }

    private void loadData(Message msg) {
        list.onRefreshComplete();
        list.onUpRefreshComplete();
        data.clear();
        // msg.obj is a List<ClubUser> for both codes that call this method (SUCCESS and
        // NO_NEW_APPLY), so the unchecked cast holds.
        List<ClubUser> loadedUsers=(List<ClubUser>) msg.obj;
        for(int i=0;i<loadedUsers.size();i++){
            data.add(loadedUsers.get(i));
        }
        // The adapter is created on the first result only; later results reuse it through refresh.
        if(adapter==null){
            adapter=new ClubUndeterminedMemberListAdapter(this,data,handler);
            list.setAdapter(adapter);
        }else{
            adapter.refresh(data);
        }
        list.addEndFoot();
        tipsFactory.dismissLoadingDialog();
    }

    private void refreshData() {
        boolean dataconnected = StaticString.isNetworkConnected(this);
        // The toast only warns. The fetch thread still starts, and a failed request is reported
        // through postListLoadError.
        if (!dataconnected) {
            Toast toast = Toast.makeText(this, "网络不给力，请稍后重试",
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);// 居中
            toast.show();
        }
        getUndeterminedUserListThread = new Thread(new getUndeterminedUserListRunnable());
        getUndeterminedUserListThread.start();
    }

    @Override
    public void onRefresh() {
        Log.e("onRefresh","onRefresh--->ok");
        refreshData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                Log.e("ClubUndeterminedMemberList","onClick--->back");
                finish();
                break;
        }
    }

    class getUndeterminedUserListRunnable implements Runnable {

        @Override
        public void run() {
            try {
                List<ClubUser> clubUsers = new ArrayList<ClubUser>();
                JSONObject result = lc.requestUndeterminedUserList(REQTYPE_UNDETERMINED_USER_LIST,enName);
                Log.e("getUndeterminedUserList","getUndeterminedUserList result--->" + result.toString());
                // getString throws JSONException when "result" is missing, and the catch below
                // turns that into the generic network-error toast.
                resultCode = result.getString("result");
                // "1" carries a data array, "6" yields an empty list for no new applications, and
                // any other code is treated as a failure.
                if (resultCode.equals("1")) {
                    JSONArray jsonArray = new JSONArray(result.getString("data"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ClubUser clubUser = new ClubUser();
                        JSONObject jsonObject =(JSONObject) jsonArray.get(i);
                        // An empty object ends parsing: entries before it are kept and those after
                        // it are dropped, so [{…},{},{…}] yields one user.
                        if (jsonObject.length() <= 0){
                            break;
                        }else {
                            clubUser = jsonToClubUser(clubUser, jsonObject);
                            clubUsers.add(clubUser);
                        }
                    }
                    Message msg = new Message();
                    msg.what = LOAD_UNDETERMINED_USER_LIST_SUCCESS;
                    msg.obj = clubUsers;
                    handler.sendMessage(msg);
                } else if(resultCode.equals("6")){
                    List<ClubUser> dataList = new ArrayList<ClubUser>();
                    Message msg = new Message();
                    msg.what = LOAD_UNDETERMINED_USER_LIST_FAIL_FOR_NO_NEW_APPLY;
                    msg.obj = dataList;
                    handler.sendMessage(msg);
                }else {
                    Log.e("getUndeterminedUserList","error!");
                    List<ClubUser> dataList = new ArrayList<ClubUser>();
                    Message msg = new Message();
                    msg.what = LOAD_UNDETERMINED_USER_LIST_FAIL;
                    msg.obj = dataList;
                    handler.sendMessage(msg);
                }
            } catch (WSError e) {
                e.printStackTrace();
                postListLoadError();
            } catch (JSONException e) {
                e.printStackTrace();
                postListLoadError();
            }
        }
    }

    private void postListLoadError() {
        // Posted as a Runnable because it touches views and must run on the main thread. It stops
        // both refresh indicators and dismisses the dialog without changing data.
        handler.post(new Runnable() {
            @Override
            public void run() {
                tipsFactory.dismissLoadingDialog();
                list.onRefreshComplete();
                list.onUpRefreshComplete();
                Toast.makeText(ClubUndeterminedMemberList.this, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private ClubUser jsonToClubUser(ClubUser clubUser,JSONObject jsonObject){
        // optString returns an empty string for missing keys, so absent fields become "" rather
        // than null.
        clubUser.setIconUrl(jsonObject.optString("headimg"));
        clubUser.setUserName(jsonObject.optString("userName"));
        clubUser.setUserId(jsonObject.optString("num_id"));
        clubUser.setApplicationText(jsonObject.optString("app_desc"));
        clubUser.setApplicationTime(jsonObject.optString("join_day"));
        return clubUser;
    }

    private void showTipDialog(String title, final String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK opens LoginActivity only when the message equals the
                                // SC_message1 string; for any other message it just closes the
                                // dialog.
                                if (message.equals(getString(R.string.SC_message1))) {
                                    Intent i = new Intent(ClubUndeterminedMemberList.this, LoginActivity.class);
                                    startActivity(i);
                                }
                            }
                        }).show();
    }
}
