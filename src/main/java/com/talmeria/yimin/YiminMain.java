/*
 * Shows a two-level list of discussion groups and their items fetched from a server. Above it sit
 * rows of lawyer pictures, and a header lets the user pull down to refresh. A worker thread calls
 * getGroupData, getChildData and getHeadImg in that order, and they publish their results into
 * StaticString fields; the UI thread then builds the adapter and picture rows in setListData. A
 * Handler applies each outcome by message number: 1 for the first load, 2 and 5 for a one-group
 * reload, 3 for a failed first load, 6 and 7 for a pull refresh. Worker threads hand errors to the
 * UI through the shared mWSError field, which the handler clears after showing its tip.
 */
package com.talmeria.yimin;

import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.ArticleList;
import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.jiaye.JiayeIndex;
import com.talmeria.main.LoginActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable supplies the first load and the refresh-button reload; the scroll callbacks record the
 * first visible row, which pull-to-refresh needs, and detect reaching the list end.
 */
public class YiminMain extends ExpandableListActivity implements Runnable, AbsListView.OnScrollListener {
    /**
     * Used only for the lawyer list request in getHeadImg; lcGroup serves the group and item
     * requests.
     */
    private LogicProxy lcImage = new LogicProxy();
    private JSONArray jsonArrayImage = null;
    private LogicProxy lcGroup = new LogicProxy();
    private JSONArray jsonArrayGroup = null;
    /**
     * Rebuilt on each child click from the clicked group's raw JSON and handed to YiminContent
     * together with group_id, index for index.
     */
    private ArrayList<Integer> board_id = null;
    private ArrayList<Integer> group_id = null;
    /**
     * Shared between getHeadImg and getImageByIntenet: set just before each download, it is both
     * the URL fetched and the key the drawable is stored under.
     */
    private String picName;
    /**
     * Scratch list, replaced for every group in getChildData and for each reload in
     * getOneOfChilds, so each group ends up with its own list.
     */
    private List<Map<String, String>> child = null;
    // Filled by getGroupData; getChildData publishes them with the children once all have loaded.
    private List<Map<String, String>> groups = null;
    /**
     * Parallel to groups: reqTypes.get(i) is the request type that fetches the items of group i.
     */
    private List<String> reqTypes = null;
    private ProgressDialog progressDialog;
    private YiminAdapter adapter = null;
    private JSONArray jsonArray = null;
    private ExpandableListView list = null;
    private LinearLayout linearlayout = null;
    private List<Map<String, String>> cycleList = new ArrayList<Map<String, String>>();

    /**
     * Stays null unless setOnScrollEndListener is called, and while null, onScrollStateChanged
     * does nothing.
     */
    private OnScrollEndListener onScrollEndListener;
    private static final String TAG = "listview";
    /**
     * States of the pull header; onTouchEvent leaves the header alone while the state is
     * REFRESHING or LOADING.
     */
    private static final int RELEASE_To_REFRESH = 0;
    private static final int PULL_To_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int DONE = 3;
    private static final int LOADING = 4;

    // 实际的padding的距离与界面上偏移距离的比例
    private static final int RATIO = 3;
    private ImageView arrowImageView;
    private ProgressBar progressBar;
    private TextView tipsTextview;
    private TextView lastUpdatedTextView;
    private RotateAnimation animation;
    private RotateAnimation reverseAnimation;
    // 用来保存Y的距离，然后计算padding的距离
    private int startY;
    private LayoutInflater inflater;
    private LinearLayout headView;
    private boolean isBack;
    /**
     * Filled in setInit; its screen width bounds titles in setStringLength, and it is passed on to
     * the adapter.
     */
    private DisplayMetrics dm = null;
    private int[] nums = null;
    private View view = null;
    private int headContentWidth;
    /**
     * Measured height of the pull header, used both to hide it with a negative top padding and as
     * the pull distance needed to arm a refresh.
     */
    private int headContentHeight;
    /**
     * Begins as DONE in init and changes only through onTouchEvent, loading and onRefreshComplete,
     * each followed by changeHeaderViewByState.
     */
    private int state;
    private Button mRefresh;
    /**
     * Updated by onScroll; a pull gesture is recorded only while this is 0, that is, while the
     * list is scrolled to its top.
     */
    private int firstItemIndex;
    // 在线人数
    private int onLineNum;
    // 在线好友数量
    private int onLineFriend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.yiminmain);

        // Must run before any load, because it creates the progress dialog, dm, list and pull
        // header that setListData and the handler use; the pull header is added here first, so it
        // sits above the lawyer rows.
        setInit();

        // A fetch starts when any of the five static caches is null or when 1,800,000 ms (30
        // minutes) have passed since getHeadImg last finished; otherwise the cached data is shown
        // at once, with mWSError still null, so message 1 follows.
        long time = System.currentTimeMillis();
        long timepre = StaticString.getYimintime();
        if (StaticString.yimin_childs == null || StaticString.yimin_groups == null || StaticString.yimin_data == null
                || StaticString.drawables == null || StaticString.imageList == null || time - timepre >= 1800000) {
            Thread thread = new Thread(this);
            thread.start();
        } else {
            setListData();
        }
    }

    // 初始化
    @SuppressWarnings("deprecation")
    private void setInit() {
        // 对话框初始化
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.ProgressDialog_title));
        progressDialog.setMessage(getString(R.string.ProgressDialog_message));
        progressDialog.show();

        TextView titleContent = (TextView) this.findViewById(R.id.titleContent);
        titleContent.setText("星河移民专栏");

        Button backButton = (Button) this.findViewById(R.id.btnBack);
        backButton.setText("分类讨论区");
        // Swaps the back button and its two side images to pressed backgrounds on down and back on
        // up; returning false leaves the event unconsumed, so the button's normal handling still
        // runs.
        backButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView imageView1 = (ImageView) findViewById(R.id.btnBackOne);
                ImageView imageView2 = (ImageView) findViewById(R.id.btnBackThree);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    imageView1.setBackgroundResource(R.drawable.back_btn_normal_select);
                    imageView2.setBackgroundResource(R.drawable.back_btn_bom_select);
                    backButton.setBackgroundResource(R.drawable.back_btn_title_select);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    imageView1.setBackgroundResource(R.drawable.back_btn_normal);
                    imageView2.setBackgroundResource(R.drawable.back_btn_bom);
                    backButton.setBackgroundResource(R.drawable.back_btn_title);
                }
                return false;
            }
        });

        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        list = (ExpandableListView) findViewById(android.R.id.list);

        init(this);

        mRefresh = (Button) findViewById(R.id.refresh);
        // Hides itself, reopens the dialog and reruns the whole load on a new thread; message 3
        // makes it visible again after a failed first load.
        mRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mRefresh.setVisibility(View.GONE);
                progressDialog.show();
                Thread thread = new Thread(YiminMain.this);
                thread.start();
            }
        });
    }

    /**
     * Downloads each lawyer picture one after another on the calling thread, building one
     * imageList entry per lawyer with its image URL, caption, alt text, boardId and name. Any
     * JSON, parse or download failure becomes a WSError and ends the method.
     */
    private void getHeadImg() throws WSError {
        try {
            String data = this.lcImage.getLawyerList().getString("data");
            Log.e("", "yimin  law " + data);
            jsonArrayImage = new JSONArray(data);
            Random random = new Random();
            nums = new int[jsonArrayImage.length()];
            // Both caches are replaced before the loop, so a failure partway leaves them holding
            // only the lawyers loaded so far, while the timestamp below stays unchanged.
            StaticString.drawables = new HashMap<String, Drawable>();
            StaticString.imageList = new ArrayList<Map<String, String>>();
            for (int i = 0; i < jsonArrayImage.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArrayImage.get(i);
                Map<String, String> map = new HashMap<String, String>();
                // Example: picname "a.png" gives BASE_URL + "/yimin/images/a.png", which is both
                // the "image" value and the drawables key.
                picName = StaticString.BASE_URL + "/yimin/images/" + jsonObject.get("picname");
                map.put("image", picName);
                map.put("text", (String) jsonObject.get("name") + "律师");
                map.put("alt", (String) jsonObject.get("alt"));
                map.put("boardId", jsonObject.getString("boardID"));
                map.put("name", jsonObject.getString("name"));
                StaticString.imageList.add(map);

                // Must follow the assignment of picName, because the download reads that field
                // rather than taking a parameter.
                this.getImageByIntenet();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new WSError(e.getMessage(), WSError.PARSE);
        } catch (ParseException e) {
            e.printStackTrace();
            throw new WSError(e.getMessage(), WSError.PARSE);
        } catch (WSError e) {
            e.printStackTrace();
            throw e;
        }
        // Only reached when every picture has loaded; onCreate compares this time against the
        // 30-minute limit.
        StaticString.setYimintime(System.currentTimeMillis());
    }

    /**
     * Reads the whole response into memory in 1024-byte chunks, decodes it and stores a
     * BitmapDrawable under picName. A malformed URL and an I/O error are both reported as
     * WSError.PARSE, and the stream is closed on either path.
     */
    private void getImageByIntenet() throws WSError {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        InputStream is = null;
        try {
            URL objUrl = new URL(picName);
            URLConnection conn = objUrl.openConnection();
            conn.connect();
            is = conn.getInputStream();
            conn.getHeaderFields();

            int len = -1;

            while ((len = is.read(b, 0, 1024)) != -1) {
                baos.write(b, 0, len);
                baos.flush();
            }
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new WSError(e.getMessage(), WSError.PARSE);
        } catch (IOException e) {
            e.printStackTrace();
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            throw new WSError(e.getMessage(), WSError.PARSE);
        }
        byte[] bytes = baos.toByteArray();
        // decodeByteArray returns null for bytes it cannot decode; the drawable is stored anyway,
        // and setAlpha returns such a drawable unchanged.
        Bitmap orginImage = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        Drawable image = new BitmapDrawable(orginImage);
        StaticString.drawables.put(picName, image);
    }

    /**
     * 六个按钮的点击事件
     * 
     * @throws JSONException
     * @throws IOException
     * @throws ParseException
     */
    public void myClick(View target) throws JSONException, ParseException, IOException {
        // Every helper receives every click; toButton acts only on the login and back ids, and the
        // other five pass the view to StaticString helpers.
        this.toButton(target);
        this.toForum(target);
        this.toDiscuss(target);
        this.toNews(target);
        this.toMain(target);
        this.toClub(target);
    }

    private void toButton(View target) {
        switch (target.getId()) {
            case R.id.login: {
                // A user name ending in "guest" is sent to LoginActivity; any other user goes to
                // JiayeIndex.
                if (StaticString.appData.getUserName().endsWith("guest")) {
                    Intent login = new Intent();
                    login.setClass(this, LoginActivity.class);
                    StaticString.myStartActivity(login, this, false);
                } else {
                    Intent jiaye = new Intent();
                    jiaye.setClass(this, JiayeIndex.class);
                    StaticString.myStartActivity(jiaye, this, true);
                }
            }
                break;
            case R.id.btnBack:
                this.finish();
                break;
        }
    }

    private void toMain(View target) {
        StaticString.myStartToMain(target, this);
    }

    private void toNews(View target) {
        StaticString.myStartToNews(target, this);
    }

    private void toClub(View target) {
        StaticString.myStartToClub(target, this);
    }

    private void toDiscuss(View target) {
        StaticString.myStartToDiscuss(target, this);
    }

    private void toForum(View target) {
        StaticString.myStartToForum(target, this);
    }

    /**
     * 点击二级菜单的响应事件
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        try {
            board_id = new ArrayList<Integer>();
            group_id = new ArrayList<Integer>();
            // yimin_data holds one raw JSON string per group, in group order, so groupPosition
            // indexes it directly. On a JSON error the lists keep whatever ids were read before
            // it, and the activity still starts.
            jsonArray = new JSONArray(StaticString.yimin_data.get(groupPosition));
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(j);
                board_id.add(jsonObject.getInt("boardID"));
                group_id.add(jsonObject.getInt("groupID"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole id lists go along with childPosition, so the next screen receives every item
        // of the group as well as the one picked; for example, a group of three items with the
        // second one tapped sends lists of three ids and position 1.
        this.gotoShowContent(childPosition, groupPosition == 0);
        return false;
    }

    /**
     * Packs the two id lists from onChildClick into the intent, so onChildClick must fill board_id
     * and group_id before calling this.
     */
    private void gotoShowContent(int childPosition, boolean isLawBoard) {
        Intent showContent = new Intent();
        showContent.putIntegerArrayListExtra("boardID", board_id);
        showContent.putIntegerArrayListExtra("groupID", group_id);
        showContent.putExtra("position", childPosition);
        showContent.putExtra("center", true);
        showContent.putExtra("name", "星河移民专栏");
        showContent.putExtra("isLawBoard", isLawBoard);
        showContent.setClass(this, YiminContent.class);
        StaticString.myStartActivity(showContent, this, false);

    }

    /**
     * Error slot written by worker threads and read on the UI thread: setListData and flushData
     * choose their message by it, and messages 3, 5 and 7 reset it to null after showing its tip.
     */
    private WSError mWSError = null;

    @Override
    public void run() {
        // getChildData reads the groups and reqTypes that getGroupData builds, so these calls must
        // stay in this order.
        try {
            this.getGroupData();
            this.getChildData();
            // Runs last, so a failure in the group or item requests skips the picture downloads.
            this.getHeadImg();
        } catch (WSError e1) {
            mWSError = e1;
        }
        // Runs whether or not loading failed, on the UI thread, as setListData adds the header rows;
        // it posts message 1 or 3 depending on mWSError.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setListData();
            }
        });
    }

    /**
     * Fetches each group's items with the reqType at the same index. yimin_childs and yimin_data
     * get exactly one entry per group, in group order, empty groups included; onChildClick and
     * getOneOfChilds depend on that alignment. All four lists are published together only after
     * every group has loaded, so a failure leaves the previous ones in place.
     */
    private void getChildData() throws WSError {
        List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();
        List<String> data = new ArrayList<String>();
        for (int i = 0; i < groups.size(); i++) {
            // A new list for every group; reusing one list would make all groups share the same
            // items.
            child = new ArrayList<Map<String, String>>();
            try {
                // Groups are requested one at a time, and the first failing group aborts the rest
                // with nothing published.
                JSONObject result = lcGroup.requestYinminSub(reqTypes.get(i));
                jsonArray = new JSONArray(result.getString("data"));
                for (int j = 0; j < jsonArray.length(); j++) {
                    Map<String, String> childData = new HashMap<String, String>();
                    JSONObject jsonObject = (JSONObject) jsonArray.get(j);
                    // Items are numbered from 1 in server order, so the second item becomes "2."
                    // plus its title before it is shortened to fit the screen.
                    String title = (j + 1) + "." + jsonObject.getString("title");
                    title = setStringLength(title);
                    // The source line is stored with the "来源：" prefix and shown under each item.
                    String boardname = "来源：" + jsonObject.getString("BoardsName");
                    childData.put("BoardsName", boardname);
                    childData.put("child", title);
                    child.add(childData);
                }
                childs.add(child);
                // The raw string is kept so onChildClick can read the boardID and groupID of every
                // item later.
                data.add(result.getString("data"));
            } catch (JSONException e) {
                e.printStackTrace();
                throw new WSError(e.getMessage(), WSError.PARSE);
            } catch (WSError e) {
                e.printStackTrace();
                throw e;
            }
        }
        if (childs.size() == 0) {
            throw new WSError("NO DATA", WSError.NO_DATA);
        }
        // Publishing happens only here, after every group succeeded.
        StaticString.yimin_groups = groups;
        StaticString.yiminReqType = reqTypes;
        StaticString.yimin_childs = childs;
        StaticString.yimin_data = data;
    }

    /**
     * Each group's title and reqType are appended together, so the two lists index the same
     * groups. WSError.NO_DATA means the server returned no groups, WSError.PARSE a JSON error.
     */
    private void getGroupData() throws WSError {
        // Fresh lists instead of cleared ones, so the lists already published to StaticString, and
        // possibly shown by the adapter, are not changed while this thread fills the new ones.
        groups = new ArrayList<Map<String, String>>();
        reqTypes = new ArrayList<String>();
        try {
            // The response's "data" field is a JSON array string of objects carrying "title" and
            // "reqType".
            String data = lcGroup.requestYiminGroup().getString("data");
            jsonArrayGroup = new JSONArray(data);
            for (int i = 0; i < jsonArrayGroup.length(); i++) {
                Map<String, String> group = new HashMap<String, String>();
                JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
                group.put("group", jsonObject.getString("title"));
                reqTypes.add(jsonObject.getString("reqType"));
                groups.add(group);
            }
        }

        catch (JSONException e) {
            e.printStackTrace();
            throw new WSError(e.getMessage(), WSError.PARSE);
        } catch (WSError e) {
            e.printStackTrace();
            throw e;
        }
        if (groups.size() == 0) {
            throw new WSError("NO DATA", WSError.NO_DATA);
        }

    }

    /**
     * Called on the UI thread, from onCreate with cached data or once the worker thread has
     * loaded. The adapter and header rows are built here; the adapter is attached only when
     * message 1 is handled, after the rows were already added as headers.
     */
    private void setListData() {
        if (mWSError == null) {
            // The adapter is built from the static lists, so it also works when onCreate skipped
            // the fetch and only cached data exists.
            adapter = new YiminAdapter(this, StaticString.yimin_groups, StaticString.yimin_childs, dm);
            // Adds the lawyer rows now because the adapter is set later, in message 1, and
            // ListView on older platform versions accepts header views only before an adapter is
            // set.
            this.getHeader();
            adapter.yiminMain = YiminMain.this;
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessage(3);
        }

    }

    /**
     * Reloads a single group on a worker thread, with a fresh progress dialog replacing the one in
     * the field. Message 2 reports success; message 5 reports a failure, including an empty group.
     */
    public void flushData(final int position) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.ProgressDialog_title));
        progressDialog.setMessage(getString(R.string.ProgressDialog_message));
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    getOneOfChilds(position);
                } catch (WSError e1) {
                    YiminMain.this.mWSError = e1;
                }
                if (YiminMain.this.mWSError == null) {
                    // getOneOfChilds changed these static lists in place; the assignment points
                    // the adapter at them again before message 2 notifies it.
                    adapter.groups = StaticString.yimin_groups;
                    adapter.childs = StaticString.yimin_childs;
                    handler.sendEmptyMessage(2);
                } else {
                    handler.sendEmptyMessage(5);
                }
            }
        }.start();

    }

    /**
     * Reloads one group in place; position must already be a valid index into yimin_childs,
     * yimin_data and yiminReqType. An empty result is stored before WSError.NO_DATA is thrown, so
     * message 5 can refresh the list to show the group as empty. Unlike getChildData, BoardsName
     * is stored without the "来源：" prefix.
     */
    private void getOneOfChilds(int position) throws WSError {

        // Built separately and stored with set() at the group's index, so the other groups keep
        // their lists.
        child = new ArrayList<Map<String, String>>();
        try {
            JSONObject result = lcGroup.requestYinminSub(StaticString.yiminReqType.get(position));
            jsonArray = new JSONArray(result.getString("data"));
            for (int j = 0; j < jsonArray.length(); j++) {
                Map<String, String> childData = new HashMap<String, String>();
                JSONObject jsonObject = (JSONObject) jsonArray.get(j);
                // Numbering restarts at 1 for the reloaded group, matching how getChildData
                // numbers items.
                String title = (j + 1) + "." + jsonObject.getString("title");
                title = setStringLength(title);
                String boardname = jsonObject.getString("BoardsName");
                childData.put("child", title);
                childData.put("BoardsName", boardname);
                Log.e("---------------------->", title);
                child.add(childData);
            }
            StaticString.yimin_childs.set(position, child);
            System.out.println("------------------------->");
            StaticString.yimin_data.set(position, result.getString("data"));
            if (child.size() == 0) {
                throw new WSError("NO DATA", WSError.NO_DATA);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new WSError(e.getMessage(), WSError.PARSE);
        } catch (WSError e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Rotates the starting lawyer of StaticString.cycleList through imageList, storing the next
     * start as "cp" and the rebuild time as "lastCyTime" in the default SharedPreferences. When
     * the last rebuild was within 10 minutes, an already filled cycleList is kept as it is.
     */
    private void setHeaderImageCycle() {
        Long currentTime = System.currentTimeMillis();// 当前时间的毫秒值

        int imageListLength = StaticString.imageList.size();
        SharedPreferences ps = PreferenceManager.getDefaultSharedPreferences(YiminMain.this);
        // With no stored value the start is length - 1, which wraps to index 0, so the first
        // rotation begins with the first lawyer.
        int currentPosition = ps.getInt("cp", imageListLength - 1);
        Long lastCyTime = ps.getLong("lastCyTime", 0);

        int[] cycle = new int[imageListLength];

        if ((currentTime - lastCyTime) < 600000L) {// 10分钟更换一次轮转
            if (StaticString.cycleList.size() == 0) {// 第一次打开程序
                // After a restart within 10 minutes, stepping back by one rebuilds the same order
                // as last time: a stored cp of 3 becomes 2, and the loop then starts at 3 again.
                currentPosition--;
            } else {
                return;
            }
        }
        StaticString.cycleList.clear();
        // Example with 5 lawyers and cp 2: indexes 3, 4, 0, 1, 2; index 4 triggers the wrap to -1,
        // so the next increment gives 0.
        for (int i = 0; i < imageListLength; i++) {// 重新设置轮播顺序
            if (currentPosition >= (imageListLength - 1)) {
                currentPosition = -1;
            }
            StaticString.cycleList.add(StaticString.imageList.get(++currentPosition));
            cycle[i] = currentPosition;
        }

        SharedPreferences.Editor editor = ps.edit();
        // Stores the position after the last index used, wrapping to 0; the example above ends at
        // 2 and stores 3, so the next rotation starts at 4, one place further on.
        editor.putInt("cp", (currentPosition == (imageListLength - 1) ? 0 : currentPosition + 1)).commit();
        ps.edit().putLong("lastCyTime", currentTime).commit();
        Log.v("mitcy", StaticString.cycleList.size() + "");
    }

    /**
     * 设置上面的律师图片轮转
     */
    private void getHeader() {
        // Must run first, because every row builder reads cycleList.
        setHeaderImageCycle();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.lawyer_image_two, null);

        // 遍历所有律师图片并显示出来
        for (int i = 0; i < StaticString.drawables.size(); i++) {
            if (i % 3 == 1 || i % 3 == 2) {
                continue;
            }

            if (i < (StaticString.drawables.size() - 2)) {
                this.setImageThree(inflater, i);
            } else if (i < (StaticString.drawables.size() - 1)) {
                this.setImageThreetwo(inflater, i);
            } else {
                this.setImageThreeone(inflater, i);
            }
        }
    }

    /**
     * 设置点击事件
     * 
     * @param image
     * @param position
     */

    private void imageListener(final ImageButton image, final int position) {
        image.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A long click shows the lawyer's alt text and dims the picture to 85 percent
                // opacity as pressed feedback.
                Toast.makeText(YiminMain.this, StaticString.cycleList.get(position).get("alt"), Toast.LENGTH_LONG)
                        .show();
                Drawable drawable = image.getBackground();
                image.setBackgroundDrawable(setAlpha(drawable, 85));
                return true;
            }
        });
        image.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lifting or moving the finger restores the undimmed drawable from the cache;
                // returning false lets click and long-click handling still run.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
                    image.setBackgroundDrawable(StaticString.drawables.get(StaticString.cycleList.get(position).get(
                            "image")));
                }
                return false;
            }
        });
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent articleList = new Intent();
                articleList.putExtra("boardID",
                        Integer.parseInt(StaticString.cycleList.get(position).get("boardId")));
                articleList.putExtra("titlebar", StaticString.cycleList.get(position).get("name") + "律师");
                articleList.putExtra("postAticleFlag", true);
                articleList.putExtra("yiminFlag", true);
                articleList.putExtra("name", "星河移民专栏");
                articleList.putExtra("isLawBoard", true);
                articleList.setClass(YiminMain.this, ArticleList.class);
                StaticString.myStartActivity(articleList, YiminMain.this, false);
            }
        });
    }

    /*
	 * 设置上面轮转的一行 3张图片及3个文字
	 */
    private void setImageThree(LayoutInflater inflater, int position) {
        // Reads cycleList at position, position + 1 and position + 2, so position + 2 must be a
        // valid index; each row is added as a list header below the pull header and any earlier
        // rows.
        view = inflater.inflate(R.layout.lawyer_image_three, null);
        ImageButton image1 = (ImageButton) view.findViewById(R.id.imagebutton1);
        ImageButton image2 = (ImageButton) view.findViewById(R.id.imagebutton2);
        ImageButton image3 = (ImageButton) view.findViewById(R.id.imagebutton3);

        TextView textView1 = (TextView) view.findViewById(R.id.textView1);
        TextView textView2 = (TextView) view.findViewById(R.id.textView2);
        TextView textView3 = (TextView) view.findViewById(R.id.textView3);

        textView1.setText(StaticString.cycleList.get(position).get("text"));
        textView2.setText(StaticString.cycleList.get(position + 1).get("text"));
        textView3.setText(StaticString.cycleList.get(position + 2).get("text"));

        image1.setBackgroundDrawable(StaticString.drawables.get(StaticString.cycleList.get(position).get("image")));
        image2.setBackgroundDrawable(StaticString.drawables.get(StaticString.cycleList.get(position + 1).get("image")));
        image3.setBackgroundDrawable(StaticString.drawables.get(StaticString.cycleList.get(position + 2).get("image")));

        this.imageListener(image1, position);
        this.imageListener(image2, position + 1);
        this.imageListener(image3, position + 2);

        list.addHeaderView(view);
    }

    /*
	 * 设置上面轮转的一行 2张图片及2个文字
	 */
    private void setImageThreetwo(LayoutInflater inflater, int position) {
        view = inflater.inflate(R.layout.lawyer_image_three, null);
        ImageButton image1 = (ImageButton) view.findViewById(R.id.imagebutton1);
        ImageButton image2 = (ImageButton) view.findViewById(R.id.imagebutton2);
        ImageButton image3 = (ImageButton) view.findViewById(R.id.imagebutton3);
        // INVISIBLE keeps the empty slot's space, so the two shown pictures line up with the
        // columns of full rows.
        image3.setVisibility(View.INVISIBLE);
        TextView textView1 = (TextView) view.findViewById(R.id.textView1);
        TextView textView2 = (TextView) view.findViewById(R.id.textView2);
        TextView textView3 = (TextView) view.findViewById(R.id.textView3);
        textView3.setVisibility(View.INVISIBLE);
        textView1.setText(StaticString.cycleList.get(position).get("text"));
        textView2.setText(StaticString.cycleList.get(position + 1).get("text"));

        image1.setBackgroundDrawable(StaticString.drawables.get(StaticString.cycleList.get(position).get("image")));
        image2.setBackgroundDrawable(StaticString.drawables.get(StaticString.cycleList.get(position + 1).get("image")));

        this.imageListener(image1, position);
        this.imageListener(image2, position + 1);
        list.addHeaderView(view);
    }

    /*
	 * 设置上面轮转的一行 1张图片及1个文字
	 */
    private void setImageThreeone(LayoutInflater inflater, int position) {
        view = inflater.inflate(R.layout.lawyer_image_three, null);
        ImageButton image1 = (ImageButton) view.findViewById(R.id.imagebutton1);
        ImageButton image2 = (ImageButton) view.findViewById(R.id.imagebutton2);
        ImageButton image3 = (ImageButton) view.findViewById(R.id.imagebutton3);
        // Both unused slots stay INVISIBLE, which keeps their space so the single picture stays in
        // the first column.
        image2.setVisibility(View.INVISIBLE);
        image3.setVisibility(View.INVISIBLE);
        TextView textView1 = (TextView) view.findViewById(R.id.textView1);
        TextView textView2 = (TextView) view.findViewById(R.id.textView2);
        TextView textView3 = (TextView) view.findViewById(R.id.textView3);
        textView2.setVisibility(View.INVISIBLE);
        textView3.setVisibility(View.INVISIBLE);
        textView1.setText(StaticString.cycleList.get(position).get("text"));

        image1.setBackgroundDrawable(StaticString.drawables.get(StaticString.cycleList.get(position).get("image")));

        this.imageListener(image1, position);
        list.addHeaderView(view);
    }

    /*
	 * 设置上面轮转的一行 2张图片及2个文字
	 */
    private void setImageTwo(LayoutInflater inflater, int position) {
        // Uses the two-slot layout, so it reads cycleList at position and position + 1.
        view = inflater.inflate(R.layout.lawyer_image_two, null);
        ImageButton image1 = (ImageButton) view.findViewById(R.id.imagebutton1);
        ImageButton image2 = (ImageButton) view.findViewById(R.id.imagebutton2);
        TextView textView1 = (TextView) view.findViewById(R.id.textView1);
        TextView textView2 = (TextView) view.findViewById(R.id.textView2);

        textView1.setText(StaticString.cycleList.get(position).get("text"));
        textView2.setText(StaticString.cycleList.get(position + 1).get("text"));

        image1.setBackgroundDrawable(StaticString.drawables.get(StaticString.cycleList.get(position).get("image")));
        image2.setBackgroundDrawable(StaticString.drawables.get(StaticString.cycleList.get(position + 1).get("image")));

        this.imageListener(image1, position);
        this.imageListener(image2, position + 1);

        list.addHeaderView(view);
    }

    /**
     * Returns a new drawable, or the given one when it holds no bitmap; the cast throws
     * ClassCastException when the drawable is not a BitmapDrawable.
     */
    public static Drawable setAlpha(Drawable drawable, int number) {
        BitmapDrawable bd = (BitmapDrawable) drawable;
        Bitmap sourceImg = bd.getBitmap();
        if (sourceImg == null) {
            return drawable;
        }
        int[] argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];
        sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0, sourceImg.getWidth(), sourceImg.getHeight());// 获得图片的ARGB值
        // number is a percentage: 85 gives 85 * 255 / 100 = 216 after integer division. Values
        // outside 0 to 100 give a c outside 0 to 255, which does not fit the alpha byte.
        int c = number * 255 / 100;
        for (int p = 0; p < argb.length; p++) {
            // Every pixel gets the same alpha and keeps its RGB bits, so pixels that were fully
            // transparent become 216 opaque as well.
            argb[p] = (c << 24) | (argb[p] & 0x00FFFFFF);

        }
        // A new bitmap is created, and the source bitmap is left unchanged.
        sourceImg = Bitmap.createBitmap(argb, sourceImg.getWidth(), sourceImg.getHeight(), Bitmap.Config.ARGB_8888);
        return new BitmapDrawable(sourceImg);
    }

    /*
	 * 设置上面轮转的一行 1张图片及1个文字
	 */
    private void setImageOne(LayoutInflater inflater, int position) {
        view = inflater.inflate(R.layout.lawyer_image_two, null);
        ImageButton image1 = (ImageButton) view.findViewById(R.id.imagebutton1);
        ImageButton image2 = (ImageButton) view.findViewById(R.id.imagebutton2);
        image2.setVisibility(View.INVISIBLE);
        TextView textView1 = (TextView) view.findViewById(R.id.textView1);
        TextView textView2 = (TextView) view.findViewById(R.id.textView2);
        textView2.setVisibility(View.INVISIBLE);
        textView1.setText(StaticString.cycleList.get(position).get("text"));
        image1.setBackgroundDrawable(StaticString.drawables.get(StaticString.cycleList.get(position).get("image")));
        this.imageListener(image1, position);
        list.addHeaderView(view);
    }

    /**
     * 标题长度太长时，去掉部分，同时加上 。。。
     * 
     * @param title
     * @return
     */
    private String setStringLength(String title) {
        Paint paint = new Paint();
        paint.setTextSize(18);
        float strWidth = paint.measureText(title);

        // Example: a screen 480 pixels wide allows titles narrower than 470.
        float scr = dm.widthPixels - 10;
        if (strWidth >= scr) {
            int lenth = title.length();
            for (int k = lenth - 1; k > 0; k--) {
                title = title.substring(0, k) + "…";
                if (paint.measureText(title) < scr) {
                    return title;
                }
            }
            return title;
        } else {
            return title;
        }
    }

    /**
     * Callback for reaching the bottom of the list; onScrollStateChanged calls it.
     */
    public static interface OnScrollEndListener {
        void onScrollEnd();
    }

    public void setOnScrollEndListener(OnScrollEndListener onScrollEndListener) {
        this.onScrollEndListener = onScrollEndListener;
    }

    /**
     * Builds the hidden pull header and attaches the scroll and touch handling to the list. The
     * rotation animations flip the arrow by 180 degrees over 250 ms and back over 200 ms, and
     * fillAfter keeps the arrow where the animation ends.
     */
    private void init(Context context) {
        list.setCacheColorHint(context.getResources().getColor(R.color.transparent));
        inflater = LayoutInflater.from(context);

        headView = (LinearLayout) inflater.inflate(R.layout.pulllistview_head, null);

        arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
        progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
        tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

        // The header has not been laid out yet, so it is measured by hand; without this its
        // measured height would be 0 and it could not be hidden.
        measureView(headView);
        headContentHeight = headView.getMeasuredHeight();
        headContentWidth = headView.getMeasuredWidth();

        headView.setPadding(0, -1 * headContentHeight, 0, 0);

        headView.invalidate();

        Log.v(TAG, "width:" + headContentWidth + " height:" + headContentHeight);
        // Added first and not selectable, so it always sits above the lawyer rows and cannot be
        // picked as an item.
        list.addHeaderView(headView, null, false);

        list.setOnScrollListener(this);

        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Sends list touches through the activity's pull handling; whatever
                // super.onTouchEvent returns decides whether the list also handles the event.
                return onTouchEvent(event);
            }

        });
        animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);

        reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);

        state = DONE;
    }

    /**
     * Shows the refreshing header and blocks pull gestures until onRefreshComplete clears
     * isDownRefreshing.
     */
    public void loading() {
        state = REFRESHING;
        changeHeaderViewByState();
        isDownRefreshing = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisiableItem, int visibleItemCount, int totalItemCount) {
        // 设置滚动的位置。
        firstItemIndex = firstVisiableItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if (this.onScrollEndListener != null) {
            if (!isUpRefreshing && !isDownRefreshing) {
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    this.startScrollEndRefresh();
                }
            }
        }
    }

    private boolean isUpRefreshing = false;

    public void startScrollEndRefresh() {
        // Stays true until setUpRefreshing(false) is called, so the listener is not called again
        // before then.
        this.isUpRefreshing = true;
        this.onScrollEndListener.onScrollEnd();
    }

    private boolean isDownRefreshing = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a refresh runs, every gesture goes straight to super.onTouchEvent and the header
        // state is left untouched.
        if (!isDownRefreshing) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 滚动到顶部
                    if (firstItemIndex == 0 && !isRecored) {
                        isRecored = true;
                        startY = (int) event.getY();
                        Log.v(TAG, "在down时候记录当前位置‘");
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // On release, a pull that was too short hides the header again, and a pull
                    // that reached RELEASE_To_REFRESH starts onRefresh.
                    if (state != REFRESHING && state != LOADING) {
                        if (state == DONE) {
                            // 什么都不做
                        }
                        if (state == PULL_To_REFRESH) {
                            state = DONE;
                            changeHeaderViewByState();

                            Log.v(TAG, "由下拉刷新状态，到done状态");
                        }
                        if (state == RELEASE_To_REFRESH) {
                            state = REFRESHING;
                            changeHeaderViewByState();
                            this.onRefresh();

                            Log.v(TAG, "由松开刷新状态，到done状态");
                        }
                    }

                    // Cleared so the next gesture records a new start point.
                    isRecored = false;
                    isBack = false;

                    break;
                case MotionEvent.ACTION_MOVE:
                    int tempY = (int) event.getY();
                    // Also starts recording when a gesture began below the top and the list has
                    // since scrolled up to its first row.
                    if (!isRecored && firstItemIndex == 0) {
                        Log.v(TAG, "在move时候记录下位置");
                        isRecored = true;
                        startY = tempY;
                    }
                    if (state != REFRESHING && isRecored && state != LOADING) {
                        // 可以松手去刷新了
                        if (state == RELEASE_To_REFRESH) {
                            // 往上推了，推到了屏幕足够掩盖head的程度，但是还没有推到全部掩盖的地步
                            if (((tempY - startY) / RATIO < headContentHeight) && (tempY - startY) > 0) {
                                state = PULL_To_REFRESH;
                                changeHeaderViewByState();
                                Log.v(TAG, "由松开刷新状态转变到下拉刷新状态");
                            }
                            else if (tempY - startY <= 0) {

                                state = DONE;
                                changeHeaderViewByState();
                                Log.v(TAG, "由松开刷新状态转变到done状态");
                            }
                            else {
                                // 不用进行特别的操作，只用更新paddingTop的值就行了
                            }
                        }

                        if (state == PULL_To_REFRESH) {
                            // Arming requires the finger to move RATIO times the header height: a
                            // header 60 pixels tall needs 180 pixels of pull, with integer
                            // division.
                            if ((tempY - startY) / RATIO >= headContentHeight) {
                                state = RELEASE_To_REFRESH;
                                // Notes that the arrow is now flipped, so going back to
                                // PULL_To_REFRESH plays the reverse rotation.
                                isBack = true;
                                changeHeaderViewByState();
                                Log.v(TAG, "由done或者下拉刷新状态转变到松开刷新");
                            }
                            else if (tempY - startY <= 0) {
                                state = DONE;
                                changeHeaderViewByState();
                                Log.v(TAG, "由DOne或者下拉刷新状态转变到done状态");
                            }
                        }

                        // done状态下
                        if (state == DONE) {
                            // Any downward move from the start point begins a pull.
                            if (tempY - startY > 0) {
                                state = PULL_To_REFRESH;
                                changeHeaderViewByState();
                            }
                        }

                        // 更新headView的size
                        if (state == PULL_To_REFRESH) {
                            // The header shows a third of the finger's travel: with height 60 and
                            // a 90-pixel move the padding is -60 + 30 = -30, showing half of the
                            // header.
                            headView.setPadding(0, -1 * headContentHeight + (tempY - startY) / RATIO, 0, 0);

                        }

                        // 更新headView的paddingTop
                        if (state == RELEASE_To_REFRESH) {
                            // Same formula as the pull state, so past the threshold the padding
                            // turns positive and the header moves down further.
                            headView.setPadding(0, (tempY - startY) / RATIO - headContentHeight, 0, 0);
                        }

                    }
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    // 当状态改变时候，调用该方法，以更新界面
    private void changeHeaderViewByState() {
        switch (state) {
            case RELEASE_To_REFRESH:
                arrowImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tipsTextview.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);

                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(animation);

                tipsTextview.setText("松开刷新");

                break;
            case PULL_To_REFRESH:
                progressBar.setVisibility(View.GONE);
                tipsTextview.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.VISIBLE);
                // 是由RELEASE_To_REFRESH状态转变来的
                if (isBack) {
                    isBack = false;
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(reverseAnimation);

                    tipsTextview.setText("下拉刷新");
                }
                else {
                    tipsTextview.setText("下拉刷新");
                }
                break;

            case REFRESHING:

                // Zero padding shows the whole header while the reload runs.
                headView.setPadding(0, 0, 0, 0);

                progressBar.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.GONE);
                tipsTextview.setText("正在刷新...");
                lastUpdatedTextView.setVisibility(View.VISIBLE);

                break;
            case DONE:
                // Hides the header 4 pixels beyond its measured height and resets the arrow image.
                headView.setPadding(0, -1 * headContentHeight - 4, 0, 0);

                progressBar.setVisibility(View.GONE);
                arrowImageView.clearAnimation();
                arrowImageView.setImageResource(R.drawable.goicon);
                tipsTextview.setText("下拉刷新");
                lastUpdatedTextView.setVisibility(View.VISIBLE);

                break;
        }
    }

    public void setOnRefreshListener(PullListView.OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    private PullListView.OnRefreshListener refreshListener;

    /**
     * Returns the header to DONE, stamps the last-update line with the current local time and lets
     * pull gestures through again.
     */
    public void onRefreshComplete() {
        state = DONE;
        lastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
        changeHeaderViewByState();
        isDownRefreshing = false;
    }

    /**
     * Runs the same three fetches as run but reports through message 6 or 7 instead of
     * setListData. getChildData publishes only after every group succeeds, so a failure keeps the
     * old lists on screen.
     */
    private void onRefresh() {
        isDownRefreshing = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    getGroupData();
                    getChildData();
                    getHeadImg();
                    handler.sendEmptyMessage(6);
                } catch (WSError e) {
                    mWSError = e;
                    handler.sendEmptyMessage(7);
                }
            }
        }).start();
    }

    // 估计headView的width以及height
    private void measureView(View child) {
        // A view inflated without a parent has no layout params, so it falls back to full width
        // and wrap-content height.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A positive layout height is used as an exact size; otherwise the height is left
        // unspecified, so the view reports its natural height.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, android.view.View.MeasureSpec.EXACTLY);
        }
        else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    // 用于保证startY的值在一个完整的touch事件中只被记录一次
    private boolean isRecored;

    /**
     * Created on the UI thread with the activity, so every case runs there; messages arriving
     * after the activity starts finishing are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!YiminMain.this.isFinishing()) {
                switch (msg.what) {
                    case 1:
                        StaticString.closeDialog(progressDialog);
                        YiminMain.this.setListAdapter(adapter);
                        mRefresh.setVisibility(View.GONE);
                        // Every group is expanded, so all items are visible below the lawyer rows.
                        int count2 = YiminMain.this.adapter.getGroupCount();
                        for (int j = 0; j < count2; j++) {
                            YiminMain.this.list.expandGroup(j);
                        }
                        // True when this message follows a pull refresh that ran after a failed
                        // first load (message 6 with no adapter).
                        if (isDownRefreshing) {
                            onRefreshComplete();
                        }
                        break;
                    case 2:
                        // 列表更新
                        StaticString.closeDialog(progressDialog);
                        // The adapter is notified so the reloaded group is shown.
                        adapter.notifyDataSetChanged();

                        break;
                    case 3:
                        // 列表初始化错误
                        StaticString.closeDialog(progressDialog);
                        mRefresh.setVisibility(View.VISIBLE);
                        Toast.makeText(YiminMain.this, mWSError.getTip(YiminMain.this), Toast.LENGTH_LONG).show();
                        // Reset, so a later setListData or flushData is not taken for a failure.
                        mWSError = null;
                        break;
                    case 5:
                        StaticString.closeDialog(progressDialog);
                        // WSError.NO_DATA means empty data was stored, so the list is refreshed to show
                        // that.
                        if (mWSError.getCode() == WSError.NO_DATA) {
                            adapter.notifyDataSetChanged();
                        }
                        Toast.makeText(YiminMain.this, mWSError.getTip(YiminMain.this), Toast.LENGTH_LONG).show();
                        mWSError = null;
                        break;
                    case 6:
                        // After a failed first load there is no adapter yet: the list is built as
                        // a first load builds it, and message 1 ends the refresh.
                        if (adapter == null) {
                            setListData();
                            break;
                        }
                        adapter.groups = StaticString.yimin_groups;
                        adapter.childs = StaticString.yimin_childs;
                        mRefresh.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        // Ends the refresh state set by onRefresh, hiding the header and allowing
                        // new pulls.
                        onRefreshComplete();
                        break;
                    case 7:
                        // With no adapter the first load never succeeded, so there is no list to
                        // refresh; the error tip is shown either way.
                        if (adapter != null && mWSError.getCode() == WSError.NO_DATA) {
                            adapter.notifyDataSetChanged();
                        }
                        Toast.makeText(YiminMain.this, mWSError.getTip(YiminMain.this), Toast.LENGTH_LONG).show();
                        mWSError = null;
                        onRefreshComplete();
                        break;
                }
            }
        }
    };

    /**
     * Clears the flag set by startScrollEndRefresh, letting the next end-of-list scroll call the
     * listener again.
     */
    public void setUpRefreshing(boolean isUpRefreshing) {
        this.isUpRefreshing = isUpRefreshing;
    }

    public boolean isDownRefreshing() {
        return isDownRefreshing;
    }

    /**
     * Setting this to true from outside blocks pull gestures just as a running refresh does.
     */
    public void setDownRefreshing(boolean isDownRefreshing) {
        this.isDownRefreshing = isDownRefreshing;
    }
}
