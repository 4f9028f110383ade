/*
 * Fetches and shows the lawyers for one chosen city, sorted by the pinyin of their names, with a
 * letter side bar for jumping through the list. Each onResume with a network connection starts a
 * worker thread that runs load with the stored city English name. load parses the JSON reply into
 * User objects, each with its own LawBean entries, passes them through filledData, and posts
 * message 1, or message 0 on any error. The handler then refills SourceDateList, sorts it and
 * refreshes the adapter. The city comes back from AllCityActivity through the "city"
 * SharedPreferences, which onActivityResult reads again for the next load.
 */
package com.talmeria.main.zmit2.yimin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.bean.LawBean;
import com.talmeria.main.zmit2.bean.User;
import com.talmeria.main.zmit2.sortListview.CharacterParser;
import com.talmeria.main.zmit2.sortListview.LawSortAdapter;
import com.talmeria.main.zmit2.sortListview.PinyinComparatorLaw;
import com.talmeria.main.zmit2.sortListview.SideBar;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZmitYiMinLawListFragment extends Fragment implements View.OnClickListener {

    private LinearLayout addressLinear;
    private LawSortAdapter adapter;
    private TextView address;
    private LogicProxy lc;
    private Button toJoin;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * The one list object the adapter and the click listener index; it is cleared and refilled in
     * place rather than replaced, so the adapter and the positions it reports stay tied to the
     * same list.
     */
    private List<User> SourceDateList = new ArrayList<User>();

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private com.talmeria.main.zmit2.sortListview.PinyinComparatorLaw pinyinComparator;

    private SideBar sideBar;
    private SharedPreferences sp;
    private String addressStr;
    private SharedPreferences.Editor edit;
    private TextView dialog;
    private ListView sortListView;

    /**
     * City English name sent with the lawyer request; it stays "0" when no "cityEnName" has been
     * stored.
     */
    private String addressStrEn = "0";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUtils();
    }

    private void initUtils() {
        lc = new LogicProxy();
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparatorLaw();
        // Both city values are read here at creation and read again from the same preferences in
        // onActivityResult after the city picker returns.
        sp = getActivity().getSharedPreferences("city", getActivity().MODE_PRIVATE);
        edit = sp.edit();
        addressStr = sp.getString("cityName", "按地区选择");
        addressStrEn = sp.getString("cityEnName", "0");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zmit_yimin_lawlist_layout, null);
        addressLinear = (LinearLayout) view.findViewById(R.id.address_linear);
        address = (TextView) view.findViewById(R.id.address);
        address.setText(addressStr);
        toJoin = (Button) view.findViewById(R.id.btn_joinLaywer);
        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        dialog = (TextView) view.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sortListView = (ListView) view.findViewById(R.id.country_lvcountry);
        // Built over the still empty SourceDateList, so the list shows nothing until the first
        // successful load is handled.
        adapter = new LawSortAdapter(getActivity(), SourceDateList);
        sortListView.setAdapter(adapter);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), LawyerIntroduceActivity.class);
                // Position i indexes SourceDateList directly, which matches the row tapped because
                // the adapter is given this same sorted list.
                User bean = SourceDateList.get(i);
                intent.putExtra("lawBean", bean);
                startActivity(intent);
            }
        });
        addressLinear.setOnClickListener(this);
        toJoin.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is loaded without a connection. Otherwise every resume starts a new load, and
        // the thread takes the value addressStrEn has at this moment.
        if(StaticString.isNetworkConnected(getActivity())){
            new Thread(new loadDataThread(addressStrEn)).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.address_linear:
                Intent intent = new Intent(getActivity(),AllCityActivity.class);
                // The result comes back through onActivityResult, which runs for any request and
                // result code.
                startActivityForResult(intent,100);
                break;
            case R.id.btn_joinLaywer:
                // Not logged in leads to the login screen; logged in and already joined shows a
                // toast; logged in and not joined opens the join screen.
                if (StaticString.isLogin) {
                    if(StaticString.isJoinLawyer){
                        ToastUtil.showShortToast(getActivity(), "您已经是我们的加盟律师");
                    }else{
                        Intent intent2 = new Intent(getActivity(),com.talmeria.main.zmit2.jiaye.LaywerJoinActivity.class);
                        startActivity(intent2);
                    }
                } else {
                    Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent1);
                }
                break;
        }

    }

    /**
     * Keeps the city name given at construction, so a later change to addressStrEn does not affect
     * a load already started.
     */
    class loadDataThread implements Runnable{
        private String cityEnName;

        public loadDataThread(String cityEnName) {
            this.cityEnName = cityEnName;
        }

        @Override
        public void run() {
            load(cityEnName);
        }
    }
    /**
     * Runs on the worker thread and receives addressStrEn from loadDataThread. Its only results
     * are the messages it posts to the handler.
     */
    public void load(String cityCn) {
        ArrayList<User> city = new ArrayList<User>();
        WSError error = null;
        try {
            JSONObject result = lc.requestLaweryList(cityCn);
            // A reply without "data" throws JSONException here and ends as a PARSE error.
            String dataString = result.getString("data");
            Log.e("emainl", "--->dataString:" + result.toString());
            // The server sends the literal text "null" for an empty result; this is reported as
            // WSError.NO_DATA, parse failures as WSError.PARSE.
            if ("null".equals(dataString)) {
                throw new WSError("NO DATA", WSError.NO_DATA);
            }
            JSONArray jsonArrayGroup = new JSONArray(dataString);
            for (int i = 0; i < jsonArrayGroup.length(); i++) {
                User lawB = new User();
                JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
                // Only "creator" is read with optString and becomes empty when absent. Every other
                // field uses a get method, so one lawyer missing any of them fails the whole load
                // with PARSE.
                lawB.setUser_id(jsonObject.optString("creator"));
                lawB.setLawName(jsonObject.getString("lawyer_name"));
                lawB.setLawIconUrl(jsonObject.getString("img"));
                lawB.setBusiness(jsonObject.getString("business"));
                lawB.setDescription(jsonObject.getString("introduction"));
                lawB.setIdentity_flag(jsonObject.getString("identity_flag"));
                lawB.setLaywerId(jsonObject.getInt("lawyer_id"));
                lawB.setOffice(jsonObject.getString("office"));
                List<LawBean> lawlist = new ArrayList<LawBean>();
                // Every lawyer must carry a "tabs" array, and each entry in it becomes one LawBean
                // in that lawyer's list.
                JSONArray addressArr = jsonObject.getJSONArray("tabs");
                for(int j = 0;j<addressArr.length();j++){
                    JSONObject obj = addressArr.getJSONObject(j);
                    LawBean bean = new LawBean();
                    bean.setCity_cnName(obj.getString("city_cname"));
                    bean.setTelephone(obj.getString("telephone"));
                    bean.setCountry_cNname(obj.getString("country_cname"));
                    bean.setTabId(obj.getInt("tab_id"));
                    bean.setStreet(obj.getString("street"));
                    bean.setCity(obj.getString("city"));
                    bean.setCountry(obj.getString("country"));
                    lawlist.add(bean);
                }
                lawB.setLawBeanList(lawlist);
                city.add(lawB);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            error = new WSError(e.getMessage(), WSError.PARSE);
        } catch (ParseException e) {
            e.printStackTrace();
            error = new WSError(e.getMessage(), WSError.PARSE);
        } catch (WSError e) {
            e.printStackTrace();
            error = e;
        }
        // The error of this load is kept locally, so other loads do not see it.
        if (error == null) {
            // The list the adapter shows is refilled and sorted on the main thread, when message 1
            // is handled.
            handler.obtainMessage(1, filledData(city)).sendToTarget();
        } else {
            // Message 0 carries no data, and case 0 leaves the current list untouched.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Created without a Looper, so messages are handled on the thread that constructed the
     * fragment. Case 0 is a failed load; nothing is shown to the user.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    // The old entries are dropped and the new page is sorted with pinyinComparator
                    // before the adapter is told, so the list never shows the result unsorted.
                    SourceDateList.clear();
                    SourceDateList.addAll((List<User>) msg.obj);
                    Collections.sort(SourceDateList, pinyinComparator);
                    if (adapter == null) {
                        adapter = new LawSortAdapter(getActivity(), SourceDateList);
                        sortListView.setAdapter(adapter);
                    } else {
                        adapter.updateListView(SourceDateList);
                    }
                    // A new side bar listener replaces the previous one after each successful
                    // load.
                    sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                        @Override
                        public void onTouchingLetterChanged(String s) {
                            // Asks the adapter for the first row in the section of the touched
                            // letter's first character; -1 means no row has it, and the list does
                            // not scroll.
                            int position = adapter.getPositionForSection(s.charAt(0));
                            if (position != -1) {
                                sortListView.setSelection(position);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }

            ;
        }
        ;
    };

    /**
     * 添加的数据
     *
     * @param date
     */
    private List<User> filledData(ArrayList<User> date) {
        // Returns the lawyers as copies that also carry a sort letter, in the input order; sorting
        // happens later in the handler. Every User1 copy keeps the LawBean list, and all of them
        // come before any entries from mSortList1.
        List<User> mSortList = new ArrayList<User>();
        List<User> mSortList1 = new ArrayList<User>();
        for (int i = 0; i < date.size(); i++) {
            User User1 = new User();

            User1.setLawName((date.get(i).getLawName()));
            User1.setUser_id(date.get(i).getUser_id());
            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(date.get(i).getLawName());
            // Takes the first pinyin character in upper case; for example, a name whose pinyin
            // starts with "wang" gets "W", and one starting with a digit gets "#". substring(0, 1)
            // needs a pinyin at least one character long.
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                User1.setSortLetters(sortString.toUpperCase());
            } else {
                User1.setSortLetters("#");
            }
            User1.setLawIconUrl(date.get(i).getLawIconUrl());
            User1.setBusiness(date.get(i).getBusiness());
            User1.setCity(date.get(i).getCity());
            User1.setCountry(date.get(i).getCountry());
            User1.setDescription(date.get(i).getDescription());
            User1.setIdentity_flag(date.get(i).getIdentity_flag());
            User1.setLaywerId(date.get(i).getLaywerId());
            User1.setOffice(date.get(i).getOffice());
            User1.setState(date.get(i).getState());
            User1.setStreet(date.get(i).getStreet());
            User1.setTelephone(date.get(i).getTelephone());
            User1.setVisit_num(date.get(i).getVisit_num());
            User1.setLawBeanList(date.get(i).getLawBeanList());
            mSortList.add(User1);
            User bean = new User();
            // 汉字转换成拼音
            String pinyin1 = characterParser.getSelling(date.get(i).getLawName());
            String sortString1 = pinyin1.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString1.matches("[A-Z]")) {
                bean.setSortLetters(sortString1.toUpperCase());
            } else {
                bean.setSortLetters("#");
            }
            bean.setLawName(date.get(i).getLawName());
            bean.setUser_id(date.get(i).getUser_id());
            bean.setLawIconUrl(date.get(i).getLawIconUrl());
            bean.setBusiness(date.get(i).getBusiness());
            bean.setCity(date.get(i).getCity());
            bean.setCountry(date.get(i).getCountry());
            bean.setDescription(date.get(i).getDescription());
            bean.setIdentity_flag(date.get(i).getIdentity_flag());
            bean.setLaywerId(date.get(i).getLaywerId());
            bean.setOffice(date.get(i).getOffice());
            bean.setState(date.get(i).getState());
            bean.setStreet(date.get(i).getStreet());
            bean.setTelephone(date.get(i).getTelephone());
            bean.setVisit_num(date.get(i).getVisit_num());
            bean.setLawIconUrl(date.get(i).getLawIconUrl());
            // The second copy is appended only when its letter, computed again from the same name,
            // differs from the first one.
            if (!sortString.equals(sortString1.toUpperCase())) {
                mSortList1.add(bean);
            }
        }

        mSortList.addAll(mSortList1);
        return mSortList;
    }

    /**
     * 请求onActivity返回数据
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clears the previous city's lawyers at once, so they are not shown under the new city
        // name. A new load starts only in onResume.
        if (SourceDateList.size() > 0) {
            SourceDateList.clear();
            adapter.updateListView(SourceDateList);
        }
        // Reads the values the city picker left in the preferences, falling back to the defaults
        // used in initUtils.
        addressStr = sp.getString("cityName", "按地区选择");
        addressStrEn = sp.getString("cityEnName", "0");
        address.setText(addressStr);
        Log.e("msg","addressStrEn--->"+addressStrEn);
        Log.e("msg","ListSize--->"+SourceDateList.size());
    }
}
