/*
 * Runs the club index screen, where two tab buttons switch the clubIndexContent container between
 * a recommendation fragment and a classification fragment. Each fragment is created the first time
 * its tab is selected and is later hidden or shown. A drop-down popup of group entries, opened
 * from the selection label, writes the chosen page and group id to the "login" preferences. It
 * then calls onResume on the recommendation fragment, fetched from AppApplication's fragment
 * registry. Both fragments are registered there under their class names, either when first added
 * or when the framework restores them in onCreate. The create link shows on the recommendation tab
 * and the search icon on the classification tab.
 */
package com.talmeria.club;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.manager.MBaseFragmentActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;

public class ZmitNewClubIndex extends MBaseFragmentActivity implements
		View.OnClickListener {
	private FragmentManager fragmentManager;

	private PopupWindow selectionPopupWindow;
	private ClubRecommendationSection recommendationfFragment;
	private ClubClassificationSection classificationFragment;
	private Button selectSectionRecommendation;
	private Button selectSectionClassification;
	/**
	 * Full display size in pixels, read in onCreate before initView so that initSelection can size
	 * the popup from it.
	 */
	private int screenWidth;
	private int screenHeight;

	private View selectionView;
	private TextView selection;
	private TextView indexTextView;
	private TextView emotionTextView;
	private TextView womenTextView;
	private TextView sportsTextView;
	private TextView gameTextView;
	private TextView entertainmentTextView;
	private TextView musicTextView;
	private TextView hobbyTextView;
	private TextView lifeTextView;
	private TextView financeTextView;
	private TextView alumnaTextView;
	private TextView nativesTextView;
	private TextView politicsTextView;
	private TextView technologyTextView;
	private TextView literatureTextView;
	private TextView artTextView;
	private TextView otherTextView;

	/**
	 * The editor is kept for the activity's lifetime, and editorPageAndGroupId writes through it.
	 */
	private SharedPreferences SP;
	private SharedPreferences.Editor editor;

	private static final int SELECT_RECOMMENDATION = 0;
	private static final int SELECT_CLASSIFICATION = 1;
	private TextView create;
	private ImageView search;

	private long exitTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉系统title
		setContentView(R.layout.zmit_activity_club_index);
		// 获取当前屏幕密度信息
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		fragmentManager = getSupportFragmentManager();
		if (savedInstanceState != null) {
			// Reuse the fragments that the framework restored instead of adding new ones.
			recommendationfFragment = (ClubRecommendationSection) fragmentManager
					.findFragmentByTag(ClubRecommendationSection.class.getName());
			classificationFragment = (ClubClassificationSection) fragmentManager
					.findFragmentByTag(ClubClassificationSection.class.getName());
			// Re-registering restored fragments keeps the registry pointing at the live instances,
			// since setGroupId fetches the recommendation fragment from it.
			if (recommendationfFragment != null) {
				AppApplication.getFragmentlist().put(
						recommendationfFragment.getClass().getName(),
						recommendationfFragment);
			}
			if (classificationFragment != null) {
				AppApplication.getFragmentlist().put(
						classificationFragment.getClass().getName(),
						classificationFragment);
			}
		}
		SP = getSharedPreferences("login", MODE_PRIVATE);
		editor = SP.edit();
		initView();
	}

	// 参数1：selPage=0/1（推荐光环页面，分类光环页面）；参数2：selGroupId=0/1/2/3/4/5/6/7/8/9/10/11/12/13/14/15/100（对应群组）
	private void editorPageAndGroupId(int page, String groupId) {
		// All three values are written and committed together; commit is synchronous, so they are
		// stored before setGroupId goes on to call onResume.
		editor.putString("selPage", String.valueOf(page));
		editor.putString("selGroupId", groupId);
		editor.putBoolean("isSelOnResume", true);
		editor.commit();
	}

	private void initView() {
		// Order matters. initSelection inflates selectionView, which initSelectionButton searches.
		// initCreate and initSearch must set create and search before initSelectSection calls
		// setSelectSection, which changes their visibility.
		initSelection();// 初始化下拉框
		initSelectionButton();// 初始化下拉框按钮的点击事件
		initCreate();// 初始化创建光环
		initSearch();// 初始化搜索
		initSelectSection();// 初始化选项卡按钮

	}

	private void initSelectionButton() {
		// Each popup entry routes its click to this activity's onClick, which maps the view id to
		// a group.
		indexTextView = (TextView) selectionView
				.findViewById(R.id.club_selection_index);
		indexTextView.setOnClickListener(this);
		emotionTextView = (TextView) selectionView
				.findViewById(R.id.club_selection_emotion);
		emotionTextView.setOnClickListener(this);
		womenTextView = (TextView) selectionView
				.findViewById(R.id.club_selection_women);
		womenTextView.setOnClickListener(this);
		sportsTextView = (TextView) selectionView
				.findViewById(R.id.club_selection_sports);
		sportsTextView.setOnClickListener(this);
		gameTextView = (TextView) selectionView
				.findViewById(R.id.club_selection_game);
		gameTextView.setOnClickListener(this);
		entertainmentTextView = (TextView) selectionView
				.findViewById(R.id.club_selection_entertainment);
		entertainmentTextView.setOnClickListener(this);
		musicTextView = (TextView) selectionView
				.findViewById(R.id.club_selection_music);
		musicTextView.setOnClickListener(this);
		hobbyTextView = (TextView) selectionView
				.findViewById(R.id.club_selection_hobby);
		hobbyTextView.setOnClickListener(this);
		lifeTextView = (TextView) selectionView
				.findViewById(R.id.club_selection_life);
		lifeTextView.setOnClickListener(this);
		financeTextView = (TextView) selectionView
				.findViewById(R.id.club_selection_finance);
		financeTextView.setOnClickListener(this);
		alumnaTextView = (TextView) selectionView
				.findViewById(R.id.club_selection_alumna);
		alumnaTextView.setOnClickListener(this);
		nativesTextView = (TextView) selectionView
				.findViewById(R.id.club_selection_natives);
		nativesTextView.setOnClickListener(this);
		politicsTextView = (TextView) selectionView
				.findViewById(R.id.club_selection_politics);
		politicsTextView.setOnClickListener(this);
		technologyTextView = (TextView) selectionView
				.findViewById(R.id.club_selection_technology);
		technologyTextView.setOnClickListener(this);
		literatureTextView = (TextView) selectionView
				.findViewById(R.id.club_selection_literature);
		literatureTextView.setOnClickListener(this);
		artTextView = (TextView) selectionView
				.findViewById(R.id.club_selection_art);
		artTextView.setOnClickListener(this);
		otherTextView = (TextView) selectionView
				.findViewById(R.id.club_selection_other);
		otherTextView.setOnClickListener(this);
	}

	private void initSelection() {
		selection = (TextView) findViewById(R.id.selection);
		// 设置布局
		selectionView = getLayoutInflater().inflate(
				R.layout.zmit_activity_club_index_selection, null);
		// The popup spans the full width and half the height; for example, a 1080×1920 display
		// gives a 1080×960 popup.
		selectionPopupWindow = new PopupWindow(selectionView, screenWidth,
				screenHeight / 2);
		selection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("initView", "selection-onClick");
				// The recommendation tab is selected before the popup opens, since a group choice
				// is applied to that tab's fragment.
				setSelectSection(SELECT_RECOMMENDATION);
				showSelectionPopupWindow(selection);
			}
		});
	}

	private void showSelectionPopupWindow(View view) {
		// Focusable plus outside-touchable with a background drawable lets a tap outside the popup
		// or the back key dismiss it; the popup is anchored below club_index_head.
		selectionPopupWindow.setFocusable(true);
		selectionPopupWindow.setOutsideTouchable(true);
		selectionPopupWindow.setBackgroundDrawable(new PaintDrawable());
		selectionPopupWindow
				.showAsDropDown(ZmitNewClubIndex.this
						.findViewById(R.id.club_index_head));
	}

	// 获取按钮和设置默认显示内容
	private void initSelectSection() {
		// The buttons are looked up only while their fields are null, so a repeated call reuses
		// them.
		if (selectSectionRecommendation == null) {
			selectSectionRecommendation = (Button) findViewById(R.id.club_select_section_recommendation);
		}
		if (selectSectionClassification == null) {
			selectSectionClassification = (Button) findViewById(R.id.club_select_section_classification);
		}
		// The recommendation tab is shown by default when the screen opens.
		setSelectSection(SELECT_RECOMMENDATION);

		selectSectionRecommendation.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// Switching on ACTION_DOWN changes the tab as soon as the finger lands; returning
				// false leaves the rest of the touch to the button itself.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setSelectSection(SELECT_RECOMMENDATION);
				}
				return false;
			}
		});
		selectSectionClassification.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setSelectSection(SELECT_CLASSIFICATION);
				}
				return false;
			}
		});
	}

	// 创建光环
	private void initCreate() {
		create = (TextView) findViewById(R.id.createClub);
		create.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent();
				intent2.setClass(getApplicationContext(), ClubCreate.class);
				StaticString.myStartActivity(intent2, ZmitNewClubIndex.this,
						false);
			}
		});
	}

	// 点击搜索，搜索光环
	private void initSearch() {
		search = (ImageView) findViewById(R.id.searchClub);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent();
				intent1.putExtra("name", "俱乐部");
				intent1.putExtra("titlebar", "俱乐部搜索");
				intent1.setClass(getApplicationContext(), ClubSearch.class);
				StaticString.myStartActivity(intent1, ZmitNewClubIndex.this,
						false);
			}
		});
	}

	private void setSelectSection(int i) {
		// Both fragments are hidden first and the chosen one is added or shown in the same
		// transaction, so only one is visible once it commits.
		FragmentTransaction ft = fragmentManager.beginTransaction();
		hideFragments(ft);
		switch (i) {
		case SELECT_RECOMMENDATION:
			selectSectionClassification
					.setBackgroundResource(R.drawable.zmit_club_index_select_section_right_button);
			selectSectionClassification.setTextColor(Color.WHITE);
			selectSectionRecommendation
					.setBackgroundColor(Color.parseColor("#ffffff"));
			selectSectionRecommendation.setTextColor(Color.parseColor("#0072bb"));
			create.setVisibility(View.VISIBLE);
			search.setVisibility(View.GONE);
			if (recommendationfFragment == null) {
				recommendationfFragment = new ClubRecommendationSection();
				// The class name is also the fragment tag, which onCreate passes to
				// findFragmentByTag after a restore.
				ft.add(R.id.clubIndexContent, recommendationfFragment,
						recommendationfFragment.getClass().getName());
				// Registered under the class name. setGroupId looks it up with the literal
				// "com.talmeria.club.ClubRecommendationSection", so the key and the class name must
				// stay the same.
				AppApplication
						.getFragmentlist()
						.put(recommendationfFragment.getClass().getName(),
								recommendationfFragment);
				Log.e("setSelectSection",
						"AppApplication.setFragment--->recommendationfFragment"
								+ recommendationfFragment.getClass().getName());
			} else {
				ft.show(recommendationfFragment);
			}
			break;

		case SELECT_CLASSIFICATION:
			selectSectionClassification
					.setBackgroundColor(Color.parseColor("#ffffff"));
			selectSectionClassification.setTextColor(Color.parseColor("#0072bb"));
			selectSectionRecommendation
					.setBackgroundResource(R.drawable.zmit_club_index_select_section_left_button);
			selectSectionRecommendation.setTextColor(Color.WHITE);
			create.setVisibility(View.GONE);
			search.setVisibility(View.VISIBLE);
			if (classificationFragment == null) {
				classificationFragment = new ClubClassificationSection();
				ft.add(R.id.clubIndexContent, classificationFragment,
						classificationFragment.getClass().getName());
				AppApplication
						.getFragmentlist()
						.put(classificationFragment.getClass().getName(),
								classificationFragment);
				Log.e("setSelectSection",
						"AppApplication.setFragment--->classificationFragment"
								+ classificationFragment.getClass().getName());
			} else {
				ft.show(classificationFragment);
			}
			break;
		// Any other value leaves both fragments hidden and shows none.
		default:

			break;
		}
		ft.commit();
	}

	private void hideFragments(FragmentTransaction ft) {
		if (recommendationfFragment != null) {
			ft.hide(recommendationfFragment);
		}
		if (classificationFragment != null) {
			ft.hide(classificationFragment);
		}
	}

	@Override
	public void onClick(View v) {
		// Each popup entry passes its group id and label; the "other" entry uses "100" rather than
		// the next number in sequence.
		switch (v.getId()) {
		case R.id.club_selection_index:
			setGroupId("0", "首页");
			break;
		case R.id.club_selection_emotion:
			setGroupId("1", "情感");
			break;
		case R.id.club_selection_women:
			setGroupId("2", "女性");
			break;
		case R.id.club_selection_sports:
			setGroupId("3", "体育");
			break;
		case R.id.club_selection_game:
			setGroupId("4", "游戏");
			break;
		case R.id.club_selection_entertainment:
			setGroupId("5", "娱乐");
			break;
		case R.id.club_selection_music:
			setGroupId("6", "音乐");
			break;
		case R.id.club_selection_hobby:
			setGroupId("7", "爱好");
			break;
		case R.id.club_selection_life:
			setGroupId("8", "生活");
			break;
		case R.id.club_selection_finance:
			setGroupId("9", "财经");
			break;
		case R.id.club_selection_alumna:
			setGroupId("10", "校友");
			break;
		case R.id.club_selection_natives:
			setGroupId("11", "同乡");
			break;
		case R.id.club_selection_politics:
			setGroupId("12", "时政");
			break;
		case R.id.club_selection_technology:
			setGroupId("13", "科技");
			break;
		case R.id.club_selection_literature:
			setGroupId("14", "文学");
			break;
		case R.id.club_selection_art:
			setGroupId("15", "艺术");
			break;
		case R.id.club_selection_other:
			setGroupId("100", "其他");
			break;
		default:
			break;
		}
	}

	private void setGroupId(String groupId, String buttonText) {
		// Page 0 is always written, which matches the recommendation tab that the selection label
		// switches to before the popup opens.
		selection.setText(buttonText);
		editorPageAndGroupId(0, groupId);
		selectionPopupWindow.dismiss();
		// The lookup uses the class-name key registered in setSelectSection or onCreate; calling
		// onResume directly reruns that fragment's resume code after the new preferences are
		// committed.
		AppApplication.getFragmentlist().get(
				"com.talmeria.club.ClubRecommendationSection").onResume();
	}

}
