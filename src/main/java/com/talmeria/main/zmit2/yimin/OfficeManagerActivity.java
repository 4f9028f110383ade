/*
 * Lists the offices held in the static lists of OfficeInfoClass, opens OfficeInfoActivity for a
 * tapped row and AddofficeInfoActivity for a new office. The adapter starts on lawBeanList, and
 * every onResume hands it netLawList and addNewOfficeList again, so edits made on those screens
 * appear on return. The row position is also the index into lawBeanList.
 */
package com.talmeria.main.zmit2.yimin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.main.zmit2.adapter.OfficeInfoAdapter;
import com.talmeria.main.zmit2.bean.OfficeBean;
import com.talmeria.main.zmit2.bean.OfficeInfoClass;
import com.talmeria.mainChina.R;
import com.talmeria.util.ToastUtil;

public class OfficeManagerActivity extends Activity implements View.OnClickListener {

	private OfficeBean bean;
	private OfficeInfoAdapter mAdapter;
	private LinearLayout comm_back;
	private TextView tv_back, comm_title;
	private Button maddOffice;
	private TextView comm_save;
	/**
	 * Stays null when the intent has no "flag" extra, which the null checks below allow for.
	 */
	private String flag = "";
	private ListView mPullListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_office_manager);
		flag = getIntent().getStringExtra("flag");
		if (flag != null && flag.equals("afterModity")) {
			getDataFromLastPage(flag);
		}

		initView();
	}

	/**
	 * bean is filled only when the flag is "afterModity" and otherwise keeps its earlier value.
	 */
	private void getDataFromLastPage(String flag) {
		if (flag != null && flag.equals("afterModity")) {
			bean = (OfficeBean) getIntent().getSerializableExtra("bean");
		}
	}

	private void initView() {
		comm_back = (LinearLayout) findViewById(R.id.back_linear);
		tv_back = (TextView) findViewById(R.id.tv_back);
		comm_title = (TextView) findViewById(R.id.title);
		comm_save = (TextView) findViewById(R.id.free_advice);
		maddOffice = (Button) findViewById(R.id.btn_addOffice);
		// The adapter is created here, in onCreate, so it already exists when onResume refreshes
		// it.
		mAdapter = new OfficeInfoAdapter(OfficeInfoClass.lawBeanList, this);
		mPullListView = (ListView) findViewById(R.id.pullview);
		mPullListView.setDividerHeight(0);
		mPullListView.setAdapter(mAdapter);

		mPullListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View arg1,
							int position, long arg3) {
						Intent intent = new Intent(OfficeManagerActivity.this,
								OfficeInfoActivity.class);
						Log.i("position", "--->position:" + position);
						// The tapped position is used straight as an index into lawBeanList.
						OfficeBean bean = OfficeInfoClass.lawBeanList
								.get(position);
						// This sets the tag on the shared list element itself, not a copy, so the
						// row index stays on the bean in lawBeanList. For example, row 3 gets the
						// tag "3". Tags of rows opened before are cleared, so only this office
						// carries it for the edit and the delete.
						for (OfficeBean other : OfficeInfoClass.lawBeanList) {
							other.setTag(null);
						}
						bean.setTag("" + position);
						intent.putExtra("LawBean", bean);
						startActivity(intent);
					}

				});

		tv_back.setText("返回");
		comm_title.setText("管理办公室信息");
		comm_save.setVisibility(View.GONE);
		comm_back.setOnClickListener(this);
		maddOffice.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_addOffice:
			// Opening is allowed while the list holds 0 to 9 offices, so it can reach 10. With 10,
			// for example, 10 <= 9 fails and the toast shows instead.
			if (OfficeInfoClass.lawBeanList.size() <= 9) {
				Intent intent = new Intent(this, AddofficeInfoActivity.class);
				startActivity(intent);
			} else {
				ToastUtil.showShortToast(this, "最多不能超过10个!");
			}

			break;
		case R.id.back_linear:
			finish();

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Gives the adapter the current static lists before the base onResume runs.
		mAdapter.reFresh(OfficeInfoClass.netLawList,
				OfficeInfoClass.addNewOfficeList);
		super.onResume();
	}
}
