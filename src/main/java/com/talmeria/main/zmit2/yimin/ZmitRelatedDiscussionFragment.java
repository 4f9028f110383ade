/*
 * Shows a menu of six discussion boards about moving abroad, and opens each board's article list
 * when its row is tapped. Each board is described by three constants: a numeric ID, a Chinese name
 * and an English name. onCreateView inflates the layout into the view field before the six init
 * methods run, because they look their rows up in that view. Each row's click handler passes its
 * board's three constants to toBoardArticle, which starts the list activity.
 */
package com.talmeria.main.zmit2.yimin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talmeria.main.zmit2.bbs.BoardArticleListIndexActivity;
import com.talmeria.mainChina.R;

/*
 * 关于移民的所有相关讨论主页面
 */
public class ZmitRelatedDiscussionFragment extends Fragment {

    /**
     * Each group of three constants (ID, Chinese name, English name) is passed together to
     * toBoardArticle by exactly one row.
     */
    private static final Integer YIMIN_BOARD_ID = 182;
    private static final String YIMIN_BOARD_NAME =  "落地生根";
    private static final String YIMIN_BOARD_NAME_EN =  "Immigration";
    private static final Integer VISA_BOARD_ID = 306;
    private static final String VISA_BOARD_NAME =  "签证";
    private static final String VISA_BOARD_NAME_EN =  "Visa";
    private static final Integer ABROAD_BOARD_ID = 118;
    private static final String ABROAD_BOARD_NAME =  "大话西游";
    private static final String ABROAD_BOARD_NAME_EN =  "Gowest";
    private static final Integer GOHOME_BOARD_ID = 239;
    private static final String GOHOME_BOARD_NAME =  "回国";
    private static final String GOHOME_BOARD_NAME_EN =  "BackHome";
    private static final Integer RELATIVES_BOARD_ID = 162;
    private static final String RELATIVES_BOARD_NAME =  "探亲与陪读";
    private static final String RELATIVES_BOARD_NAME_EN =  "Reunion";
    private static final Integer OVERSEASLIFE_BOARD_ID = 69;
    private static final String OVERSEASLIFE_BOARD_NAME =  "瞟杨过，孩触过六穴";
    private static final String OVERSEASLIFE_BOARD_NAME_EN =  "Overseas";


    private RelativeLayout yimin,visa,abroad,gohome,relatives,overseasLife;
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // The view field must be set here before the init calls below, which all look up their
        // rows in it.
        view = inflater.inflate(R.layout.zmit_yimin_immigrant_taolun, null);

        initYimin();
        initVisa();
        initAbroad();
        initGohome();
        initRelatives();
        initOverseaslife();
        return view;
    }
    /**
     * Packs the board's ID as an Integer extra together with both names, plus a true "yinmin"
     * flag, and starts the article list from the hosting activity. It needs getActivity() to be
     * non-null when a row is clicked.
     */
    private void toBoardArticle(Integer boardID, String boardName, String boardNameEn){

        Intent intent = new Intent();
        intent.setClass(getActivity(), BoardArticleListIndexActivity.class);
        intent.putExtra("boardID", boardID);

        intent.putExtra("boardName",boardName);
        intent.putExtra("boardNameEn",boardNameEn);

        intent.putExtra("yinmin",true);
        startActivity(intent);
    }
    /**
     * Every init method follows the same pattern: find one RelativeLayout row by ID and bind its
     * click to one board's constants. Adding a board means a new constant trio, a layout row and a
     * matching init call in onCreateView.
     */
    private void initYimin() {
        yimin = (RelativeLayout) view.findViewById(R.id.taolun_yimin);
        yimin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBoardArticle(YIMIN_BOARD_ID,YIMIN_BOARD_NAME,YIMIN_BOARD_NAME_EN);
            }
        });
    }
    private void initVisa() {
        visa = (RelativeLayout) view.findViewById(R.id.taolun_visa);
        visa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBoardArticle(VISA_BOARD_ID,VISA_BOARD_NAME,VISA_BOARD_NAME_EN);

            }
        });
    }
    private void initAbroad() {
        abroad = (RelativeLayout) view.findViewById(R.id.taolun_abroad);
        abroad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBoardArticle(ABROAD_BOARD_ID,ABROAD_BOARD_NAME,ABROAD_BOARD_NAME_EN);
            }
        });
    }
    private void initGohome() {
        gohome = (RelativeLayout) view.findViewById(R.id.taolun_gohome);
        gohome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBoardArticle(GOHOME_BOARD_ID,GOHOME_BOARD_NAME,GOHOME_BOARD_NAME_EN);
            }
        });
    }
    private void initRelatives() {
        relatives = (RelativeLayout) view.findViewById(R.id.taolun_relatives);
        relatives.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBoardArticle(RELATIVES_BOARD_ID,RELATIVES_BOARD_NAME,RELATIVES_BOARD_NAME_EN);
            }
        });
    }
    /**
     * Last row in the menu; like the others, it only starts the list activity and keeps no state
     * in this fragment.
     */
    private void initOverseaslife() {
        overseasLife = (RelativeLayout) view.findViewById(R.id.taolun_overseaslife);
        overseasLife.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBoardArticle(OVERSEASLIFE_BOARD_ID,OVERSEASLIFE_BOARD_NAME,OVERSEASLIFE_BOARD_NAME_EN);
            }
        });
    }
}
