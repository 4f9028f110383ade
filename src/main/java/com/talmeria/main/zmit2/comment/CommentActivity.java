/*
 * Hosts a city-based screen with four tabs whose fragments share one container, comment_index.
 * onCreate places the recommend fragment through replace, opens city selection once on first
 * launch using a flag in the "city" preferences, and copies the stored city names into
 * StaticString. Touching a tab restyles all four buttons and, on the press only, calls setSelect,
 * which hides every fragment created so far and then adds or shows the chosen one in a single
 * transaction. onResume writes the current city on the header, tapping the header opens city
 * search, and the back key needs two presses within two seconds to quit.
 */
package com.talmeria.main.zmit2.comment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;

public class CommentActivity extends FragmentActivity implements
        OnClickListener {

    /**
     * Log tag; each lifecycle log line repeats it in the message, e.g. "commentonCreate" under tag
     * "comment".
     */
    private String tag = "comment";
    /**
     * Tab buttons in header order; setSelect's codes 1 to 4 follow the same order: 1 tuijian, 2
     * fujin, 3 sousuo, 4 paihang.
     */
    private Button tuijian, fujin, sousuo, paihang;
    private RelativeLayout address;
    private TextView address_tv;
    private LinearLayout background;
    private Context mContext;
    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always take the hint branch.
     */
    private long exitTime = 0;
    /**
     * Set once in onCreate and never updated, so it is the fixed base for the 30-minute refresh
     * check in setSelect.
     */
    private long startTime;
    /**
     * Tab fragments stay null until their tab is first chosen, except this one, which onCreate
     * creates; hideFragment skips the null ones.
     */
    RecommendFragment tuijianFragment;
    NearbyFragment fujinFragment;
    SearchFragment searchFragment;
    SortFragment paihangFragment;
    private SharedPreferences share;
    private Editor edit;
    /**
     * True only when the preferences hold no isFirstLogin key or hold it as true.
     */
    private boolean isFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this runs ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment);
        // initView must run before onResume, which writes to address_tv.
        initView();
        startTime = System.currentTimeMillis();
        mContext = this;
        // Keeping the instance in the field lets setSelect(1) later show this same fragment
        // instead of adding a second one.
        tuijianFragment = new RecommendFragment();
        replace(tuijianFragment);
        share = getSharedPreferences("city", MODE_PRIVATE);
        edit = share.edit();
        // A missing key counts as first login, so a fresh install opens NewCityActivity once; the
        // flag is written false right away, before any city is picked.
        isFirst = share.getBoolean("isFirstLogin", true);
        if (isFirst) {// 如果是第一次登录
            Intent intent = new Intent(this, NewCityActivity.class);
            startActivity(intent);// 启动选择用户所在城市的activity
            edit.putBoolean("isFirstLogin", false);// 记录已不是第一次登录
            edit.commit();
        }
        // These defaults apply when no city was stored; onResume shows StaticString.CITY on the
        // header.
        StaticString.CITY = share.getString("cityName", "北京");
        StaticString.ENNAME = share.getString("cityEnName", "Beijing");
        Log.e(tag, tag + "onCreate");

    }

    /**
     * 初始化控件
     */
    public void initView() {
        // 点击更换城市
        address = (RelativeLayout) findViewById(R.id.comment_address);
        // Only the address bar uses this activity as its click listener, which is why onClick has
        // a single case.
        address.setOnClickListener(this);
        address_tv = (TextView) findViewById(R.id.address);
        // 推荐
        tuijian = (Button) findViewById(R.id.tuijian);
        // 附近
        fujin = (Button) findViewById(R.id.fujin);
        // 搜索
        sousuo = (Button) findViewById(R.id.sousuo);
        // 排行
        paihang = (Button) findViewById(R.id.paihang);
        // 背景
        background = (LinearLayout) findViewById(R.id.comment_index);
        // Must run after all four findViewById calls, since the listeners reference every button
        // field.
        setListener();
    }

    private void setListener() {
        // Each tab's listener paints its own button white with main-color text and the other three
        // in the main color with white text; the end buttons use their left or right drawables
        // instead of a flat color.
        tuijian.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The fragment switch happens on ACTION_DOWN; ACTION_UP only reapplies the same
                // colors and does not call setSelect.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tuijian.setBackgroundColor(Color.WHITE);
                    tuijian.setTextColor(getResources().getColor(
                            R.color.main_color));
                    fujin.setBackgroundColor(getResources().getColor(
                            R.color.main_color));
                    fujin.setTextColor(Color.WHITE);
                    sousuo.setBackgroundColor(getResources().getColor(
                            R.color.main_color));
                    sousuo.setTextColor(Color.WHITE);
                    paihang.setBackgroundResource(R.drawable.dianping_titleright);
                    paihang.setTextColor(Color.WHITE);
                    setSelect(1);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    tuijian.setBackgroundColor(Color.WHITE);
                    tuijian.setTextColor(getResources().getColor(
                            R.color.main_color));
                    fujin.setBackgroundColor(getResources().getColor(
                            R.color.main_color));
                    fujin.setTextColor(Color.WHITE);
                    sousuo.setBackgroundColor(getResources().getColor(
                            R.color.main_color));
                    sousuo.setTextColor(Color.WHITE);
                    paihang.setBackgroundResource(R.drawable.dianping_titleright);
                    paihang.setTextColor(Color.WHITE);
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });
        // Same pattern as the recommend tab, selecting code 2.
        fujin.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    fujin.setBackgroundColor(Color.WHITE);
                    fujin.setTextColor(getResources()
                            .getColor(R.color.main_color));
                    tuijian.setBackgroundResource(R.drawable.dianping_titleleft);
                    tuijian.setTextColor(Color.WHITE);
                    sousuo.setBackgroundColor(getResources().getColor(
                            R.color.main_color));
                    sousuo.setTextColor(Color.WHITE);
                    paihang.setBackgroundResource(R.drawable.dianping_titleright);
                    paihang.setTextColor(Color.WHITE);
                    setSelect(2);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    fujin.setBackgroundColor(Color.WHITE);
                    fujin.setTextColor(getResources()
                            .getColor(R.color.main_color));
                    tuijian.setBackgroundResource(R.drawable.dianping_titleleft);
                    tuijian.setTextColor(Color.WHITE);
                    sousuo.setBackgroundColor(getResources().getColor(
                            R.color.main_color));
                    sousuo.setTextColor(Color.WHITE);
                    paihang.setBackgroundResource(R.drawable.dianping_titleright);
                    paihang.setTextColor(Color.WHITE);
                }
                return false;
            }
        });
        // Same pattern, selecting code 3.
        sousuo.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    sousuo.setBackgroundColor(Color.WHITE);
                    sousuo.setTextColor(getResources().getColor(
                            R.color.main_color));
                    tuijian.setBackgroundResource(R.drawable.dianping_titleleft);
                    tuijian.setTextColor(Color.WHITE);
                    fujin.setBackgroundColor(getResources().getColor(
                            R.color.main_color));
                    fujin.setTextColor(Color.WHITE);
                    paihang.setBackgroundResource(R.drawable.dianping_titleright);
                    paihang.setTextColor(Color.WHITE);
                    setSelect(3);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    sousuo.setBackgroundColor(Color.WHITE);
                    sousuo.setTextColor(getResources().getColor(
                            R.color.main_color));
                    tuijian.setBackgroundResource(R.drawable.dianping_titleleft);
                    tuijian.setTextColor(Color.WHITE);
                    fujin.setBackgroundColor(getResources().getColor(
                            R.color.main_color));
                    fujin.setTextColor(Color.WHITE);
                    paihang.setBackgroundResource(R.drawable.dianping_titleright);
                    paihang.setTextColor(Color.WHITE);
                }
                return false;
            }
        });
        // Same pattern, selecting code 4.
        paihang.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    paihang.setBackgroundColor(Color.WHITE);
                    paihang.setTextColor(getResources().getColor(
                            R.color.main_color));
                    tuijian.setBackgroundResource(R.drawable.dianping_titleleft);
                    tuijian.setTextColor(Color.WHITE);
                    fujin.setBackgroundColor(getResources().getColor(
                            R.color.main_color));
                    fujin.setTextColor(Color.WHITE);
                    sousuo.setBackgroundColor(getResources().getColor(
                            R.color.main_color));
                    sousuo.setTextColor(Color.WHITE);
                    setSelect(4);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    paihang.setBackgroundColor(Color.WHITE);
                    paihang.setTextColor(getResources().getColor(
                            R.color.main_color));
                    tuijian.setBackgroundResource(R.drawable.dianping_titleleft);
                    tuijian.setTextColor(Color.WHITE);
                    fujin.setBackgroundColor(getResources().getColor(
                            R.color.main_color));
                    fujin.setTextColor(Color.WHITE);
                    sousuo.setBackgroundColor(getResources().getColor(
                            R.color.main_color));
                    sousuo.setTextColor(Color.WHITE);
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The only id handled is the address bar; any other view reaching here does nothing.
        switch (v.getId()) {
            // 选择城市
            case R.id.comment_address:
                Intent intent = new Intent(CommentActivity.this,
                        CitySearchActivity.class);
                startActivity(intent);
                break;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.e(tag, tag + "onStart");
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, so whatever StaticString.CITY holds at that moment
        // is shown; an empty string falls back to the generic "城市" label.
        if (!StaticString.CITY.equals("")) {
            address_tv.setText(StaticString.CITY);
        } else {
            address_tv.setText("城市");
        }
        super.onResume();
        Log.e(tag, tag + "onResume");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e(tag, tag + "onRestart");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only logs; the new intent is not passed to setIntent, so getIntent still returns the one
        // that started the activity.
        Log.e(tag, tag + "onNew");
    }

    /**
     * 隐藏所有的fragment
     *
     * @param transaction
     */
    public void hideFragment(FragmentTransaction transaction) {
        // Each check skips a tab not yet created, since transaction.hide needs an existing
        // fragment.
        if (tuijianFragment != null) {
            transaction.hide(tuijianFragment);
        }
        if (fujinFragment != null) {
            transaction.hide(fujinFragment);
        }
        if (searchFragment != null) {
            transaction.hide(searchFragment);
        }
        if (paihangFragment != null) {
            transaction.hide(paihangFragment);
        }
    }

    /**
     * 设置frgagment的显示情况
     *
     * @param type   1：推荐 2：附近 3：搜索 4：排行
     */
    public void setSelect(int type) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Everything is hidden first inside the same transaction, so after commit only the chosen
        // tab is visible.
        hideFragment(transaction);
        // Read once per call so both refresh checks compare against the same instant.
        long nowTime = System.currentTimeMillis();
        // 每调用一次都会将所有的frgament都关闭，然后显示需要的，在其的基础上添加成其他的布局
        switch (type) {
            case 1:

                if (tuijianFragment == null) {
                    tuijianFragment = new RecommendFragment();
                    // First visit adds the fragment to the container; later visits only show it,
                    // so its views and state are kept.
                    transaction.add(R.id.comment_index, tuijianFragment);
                } else {
                    transaction.show(tuijianFragment);
                }
                // 30 * 60 * 1000L is 1,800,000 ms; a switch 31 minutes after onCreate gives
                // 1,860,000 and refreshes, and because startTime never moves, every later switch
                // to this tab refreshes too.
                if (nowTime - startTime > 30 * 60 * 1000L) {
                    tuijianFragment.onRefresh();
                    Log.e("CommentActivity", "tuijian refresh");
                }
                break;
            case 2:

                if (fujinFragment == null) {
                    fujinFragment = new NearbyFragment();
                    transaction.add(R.id.comment_index, fujinFragment);
                } else {
                    transaction.show(fujinFragment);
                }
                // Same 30-minute rule as the recommend tab, calling the nearby fragment's own
                // refresh method.
                if (nowTime - startTime > 30 * 60 * 1000L) {
                    fujinFragment.reFresh();
                    Log.e("CommentActivity", "fujin refresh");
                }
                break;
            case 3:

                // The search and ranking tabs have no time-based refresh; they are only added or
                // shown.
                if (searchFragment == null) {
                    searchFragment = new SearchFragment();
                    transaction.add(R.id.comment_index, searchFragment);
                } else {
                    transaction.show(searchFragment);
                }
                break;
            case 4:
                if (paihangFragment == null) {
                    paihangFragment = new SortFragment();
                    transaction.add(R.id.comment_index, paihangFragment);
                } else {
                    transaction.show(paihangFragment);
                }
                break;
        }
        // A type outside 1 to 4 matches no case, so this commit leaves every created fragment
        // hidden.
        transaction.commit();
    }

    /**
     * 设置Activity背景色
     *
     * @param res
     */
    public void setActivityBack(int res) {
        // res must be a color resource id; it is resolved through getResources before being set on
        // the root layout.
        background.setBackgroundColor(getResources().getColor(res));
    }

    /**
     * 执行替换Fragment
     *
     * @param fragment
     */
    public void replace(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Replace removes whatever else sits in comment_index before adding the given fragment.
        transaction.replace(R.id.comment_index, fragment);
        // Adding to the back stack records this replace so it can be popped later.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Function:连续按两次返回键退出程序
     *
     * @param keyCode:系统捕获返回按钮事件
     * @param event:当前事件活动
     * @return boolean:返回事件值
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key's down action is intercepted; every other key goes to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Worked case: first press at 10,000 ms with exitTime 0 gives 10,000 > 2000, so the
            // hint shows and exitTime becomes 10,000; a second press at 11,500 gives 1,500, not
            // above 2000, so the app exits.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                // After finish, System.exit(0) ends the whole process, not just this activity.
                System.exit(0);
            }
            // Returning true consumes the back key, so the default back action does not run on
            // either press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
