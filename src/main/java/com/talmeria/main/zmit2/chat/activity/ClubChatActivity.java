/*
 * Chat home screen whose body is a single fragment container switched by a two-segment control.
 * Index 0 shows a TalkFragment, index 1 shows a ContractFragment, and the top-right button opens
 * AddFriendsActivity. Every switch builds a fresh fragment and swaps it in through openFragment.
 */
package com.talmeria.main.zmit2.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.talmeria.main.zmit2.chat.fragment.ContractFragment;
import com.talmeria.main.zmit2.chat.fragment.TalkFragment;
import com.talmeria.main.zmit2.chat.view.SegmentButton;
import com.talmeria.main.zmit2.friends.AddFriendsActivity;
import com.talmeria.mainChina.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ClubChatActivity extends FragmentActivity {

    /**
     * Starts null and is not assigned anywhere in this class.
     */
    protected ImageLoader imageLoader = null;

    private ImageButton ib_right;
    private SegmentButton segmentButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        segmentButton = (SegmentButton) findViewById(R.id.segment_button);

        ib_right = (ImageButton) findViewById(R.id.ib_right);
        ib_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(ClubChatActivity.this, AddFriendsActivity.class);
                startActivity(i);
            }
        });

        segmentButton
                .setOnCheckedChangeListener(new SegmentButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(int index, Button checkedButton) {

                        // onCreate opens no fragment itself, so the container stays empty until
                        // this listener fires; any index other than 0 or 1 is ignored.
                        switch (index) {
                            case 0:
                                TalkFragment talkFragment = new TalkFragment();
                                openFragment(talkFragment);
                                break;
                            case 1:
                                ContractFragment contractFragment = new ContractFragment();
                                openFragment(contractFragment);
                                break;

                            default:
                                break;
                        }
                    }
                });

    }

    /**
     * replace removes whatever fragment currently sits in R.id.fragment, so switching back and
     * forth never stacks fragments. No back-stack entry is added, so Back leaves the activity
     * instead of undoing a switch.
     */
    public void openFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment, fragment).commit();
    }

}
