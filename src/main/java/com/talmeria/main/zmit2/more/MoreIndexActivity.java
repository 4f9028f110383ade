/*
 * Shows a menu screen with three rows that each open another screen, and makes the back key exit
 * the app only when it is pressed twice within two seconds. onCreate loads the "login" preferences
 * before wiring the rows, because onKeyDown reads them on exit to decide whether the offline
 * download service must be stopped first.
 */
package com.talmeria.main.zmit2.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talmeria.club.ZmitNewClubIndex;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.bbs.BoardFriendSearchActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.yimin.ZmitNewYiminIndexActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;

public class MoreIndexActivity extends MBaseActivity {
    private RelativeLayout club;
    private RelativeLayout yimin;
    private RelativeLayout search;
    /**
     * Read only on exit, for the "isOfflineDownload" flag.
     */
    private SharedPreferences SP;
    /**
     * Time in ms of the last back press that showed the exit toast. It starts at 0, so the first
     * press always shows the toast.
     */
    private long exitTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.more_activity);
        SP = getSharedPreferences("login", MODE_PRIVATE); // 获取SP对象
        this.initView();
    }

    /**
     * Binds each row of more_activity to its navigation method. If an id is missing from the
     * layout, findViewById returns null and setOnClickListener throws.
     */
    private void initView() {
        club = (RelativeLayout) this.findViewById(R.id.more_club);
        club.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MoreIndexActivity.this.toClub();
            }

        });
        yimin = (RelativeLayout) this.findViewById(R.id.more_yimin);
        yimin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MoreIndexActivity.this.toYimin();
            }

        });
        search = (RelativeLayout) this.findViewById(R.id.more_search);
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MoreIndexActivity.this.toSearch();
            }

        });
    }

    /**
     * Each to* method builds an explicit intent and hands it to StaticString.myStartActivity with
     * false as the third argument.
     */
    private void toClub() {
        Intent intent = new Intent(MoreIndexActivity.this, ZmitNewClubIndex.class);
        StaticString.myStartActivity(intent, MoreIndexActivity.this, false);
    }

    private void toYimin() {
        Intent intent = new Intent(
                MoreIndexActivity.this,
                ZmitNewYiminIndexActivity.class);
        StaticString.myStartActivity(intent, MoreIndexActivity.this, false);
    }

    private void toSearch() {
        Intent intent = new Intent(
                MoreIndexActivity.this,
                BoardFriendSearchActivity.class);
        StaticString.myStartActivity(intent, MoreIndexActivity.this, false);
    }

    /**
     * A back press more than 2000 ms after the last toast shows the toast again and restarts the
     * window; a press within the window exits. Example: presses at t=10000 and t=11500 give
     * 10000-0 > 2000, so the toast shows, then 1500 <= 2000, so the app exits.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean boolReturn = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                if (SP.getBoolean("isOfflineDownload", false)) {
                    AppApplication.stopOfflineDownloadService();
                }
                this.finish();
                // finish alone would leave the process running, so the process is killed after the
                // offline service has been stopped.
                System.exit(0);
            }
            // Back presses are consumed in both branches, so the default back handling never runs
            // for them.
            boolReturn = true;
        } else {
            boolReturn = super.onKeyDown(keyCode, event);
        }
        return boolReturn;
    }
}
