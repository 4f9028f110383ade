/*
 * Lets the user pick a city from an alphabetized, searchable list, saves the choice in the "city"
 * shared preferences and closes. When a network is present, onCreate starts MyThread, whose load()
 * fetches and parses the cities. Otherwise it goes straight to handler message 2, which reads
 * cities from the local database. Fetched cities are expanded by filledData, sorted, written to
 * the database and bound to the adapter on the main thread. Once data is shown, typing re-filters
 * SourceDateList and touching a side-bar letter scrolls to that letter's first row.
 */
package com.talmeria.main.zmit2.yimin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.adapter.SortCityAdapter;
import com.talmeria.main.zmit2.bean.CityBean;
import com.talmeria.main.zmit2.comment.dao.DBManagerAllCity;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.sortListview.CharacterParser;
import com.talmeria.main.zmit2.sortListview.ClearEditText;
import com.talmeria.main.zmit2.sortListview.PinyinComparatorCity;
import com.talmeria.main.zmit2.sortListview.SideBar;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.umeng.common.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a SectionIndexer, each row's section is the character code of its sort letter.
 */
public class AllCityActivity extends MBaseActivity implements SectionIndexer {

	private ListView sortListView;

	private SideBar sideBar;
	private TextView dialog;
	private SortCityAdapter adapter;
	private ClearEditText mClearEditText;

	private CharacterParser characterParser;
	/**
	 * Holds the full sorted list behind the adapter; filterData and getSectionForPosition both
	 * read it, and handler case 2 replaces it with the database result.
	 */
	private List<CityBean> SourceDateList = new ArrayList<CityBean>();
	private PinyinComparatorCity pinyinComparator;
	private TextView addressTv;
	private View view1;
	private LinearLayout titleLayout;
	private TextView title;
	private TextView tvNofriends;
	private DBManagerAllCity db;// 城市数据库
	private TipsFactory tipsFactory;
	/**
	 * Set by load() on the worker thread; a non-null value sends the handler to case 0, which
	 * reads its tip text.
	 */
	private WSError mWSError = null;
	private View view;
	private SharedPreferences share;
	private SharedPreferences.Editor edit;

	/**
	 * Holds the raw cities parsed by the last load(), one per JSON entry, before filledData adds
	 * extra index entries.
	 */
	private ArrayList<CityBean> city = new ArrayList<CityBean>();
	private LogicProxy lc = new LogicProxy();
	private boolean isHave = false;
	private int index = 0;
	private int lastFirstVisibleItem = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparatorCity();
		// Both selection paths write cityName and cityEnName here and commit before finishing.
		share = getSharedPreferences("city", MODE_PRIVATE);
		edit = share.edit();

		// 加载loading
		tipsFactory = TipsFactory.getInstance();
		tipsFactory.showLoadingDialog(AllCityActivity.this);

		db = DBManagerAllCity.getInstance(this);

		initViews();
		// With a network, the cached cities are replaced once this load succeeds. Without
		// one, the handler shows whatever the database holds.
		if (StaticString.isNetworkConnected(this)) {
			MyThread myThread = new MyThread();
			myThread.start();
		} else {
			// 无网络时从数据库加载
			handler.sendEmptyMessage(2);
		}

	}

	private void initViews() {
		getLayoutInflater();
		view = LayoutInflater.from(AllCityActivity.this).inflate(
				R.layout.city_head, null);
		LinearLayout headLinear = (LinearLayout) view
				.findViewById(R.id.allCity);
		headLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The header row stores this fixed label with cityEnName "0" instead of a real
				// city.
				edit.putString("cityName", "按地区选择");
				edit.putString("cityEnName", "0");
				edit.commit();
				finish();
			}
		});

		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		title = (TextView) this.findViewById(R.id.title_layout_catalog);
		tvNofriends = (TextView) this.findViewById(R.id.title_layout_no_friends);

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The header view added in the handler takes list position 0, so list row n maps
				// to adapter item n - 1.
				String city = ((CityBean) adapter.getItem(position - 1))
						.getCnName();
				StaticString.CITY = city;
				StaticString.ENNAME = ((CityBean) adapter.getItem(position - 1))
						.getEnName();
				edit.putString("cityName", city);
				edit.putString("cityEnName", StaticString.ENNAME);
				edit.commit();
				finish();
			}
		});

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		TextView titleTv = (TextView) findViewById(R.id.yimin_title);
		// 设置标题显示
		titleTv.setBackground(null);
		titleTv.setText("城市选择");
		// 设置标题的返回事件
		LinearLayout backLinear = (LinearLayout) findViewById(R.id.back_linear);
		backLinear.setVisibility(View.VISIBLE);
		backLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 为ListView填充数据
	 */
	private List<CityBean> filledData(ArrayList<CityBean> date) {
		// mSortList gets one entry per city, filed under the pinyin initial of its Chinese name;
		// mSortList1 gets extra entries filed under the English initial.
		List<CityBean> mSortList = new ArrayList<CityBean>();
		List<CityBean> mSortList1 = new ArrayList<CityBean>();

		for (int i = 0; i < date.size(); i++) {
			CityBean cityBean1 = new CityBean();
			cityBean1.setName(date.get(i).getName());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date.get(i).getCnName());
			// substring(0, 1) needs a non-empty result, so an empty name would throw here.
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				cityBean1.setSortLetters(sortString.toUpperCase());
			} else {
				cityBean1.setSortLetters("#");
			}
			cityBean1.setCnName(date.get(i).getCnName());
			cityBean1.setEnName(date.get(i).getEnName());
			mSortList.add(cityBean1);

			CityBean cityBean2 = new CityBean();
			cityBean2.setName(date.get(i).getName());
			// 英文名取首字母
			String pinyin1 = characterParser.getSelling(date.get(i).getEnName());
			String sortString1 = pinyin1.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString1.matches("[A-Z]")) {
				cityBean2.setSortLetters(sortString1.toUpperCase());
			} else {
				cityBean2.setSortLetters("#");
			}
			cityBean2.setCnName(date.get(i).getCnName());
			cityBean2.setEnName(date.get(i).getEnName());
			// 英文首字母与中文拼音首字母不同时，在英文首字母下也列出该城市
			if (!sortString.equals(sortString1.toUpperCase())) {
				mSortList1.add(cityBean2);
			}
		}
		// The extra English-initial entries come after the pinyin ones; handler case 1 sorts the
		// combined list afterwards.
		mSortList.addAll(mSortList1);
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {

		List<CityBean> filterDateList = new ArrayList<CityBean>();

		// An empty filter uses SourceDateList itself rather than a copy, so the sort below
		// reorders the source list in place.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
			sortListView.setVisibility(View.VISIBLE);
			tvNofriends.setVisibility(View.GONE);
		} else {
			sortListView.setVisibility(View.VISIBLE);
			tvNofriends.setVisibility(View.GONE);
			filterDateList.clear();
			for (CityBean cityBean : SourceDateList) {
				String name = cityBean.getCnName();
				String enName = cityBean.getEnName();

				// A city matches when its Chinese name contains the input, when its pinyin starts
				// with the input (case-sensitive), or when its English name starts with the input
				// ignoring case; for example, "lon" matches "London" through the last test.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())
						|| characterParser.getSelling(enName).toUpperCase()
								.startsWith(filterStr.toString().toUpperCase())) {
					filterDateList.add(cityBean);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
		// An empty result hides the list and shows the no-match text view instead.
		if (filterDateList.size() == 0) {
			sortListView.setVisibility(View.GONE);
			tvNofriends.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	@Override
	public int getSectionForPosition(int position) {
		// Returns the sort letter's char code, so "B" gives 66 and "#" gives 35. It indexes
		// SourceDateList, not the filtered list.
		return SourceDateList.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	@Override
	public int getPositionForSection(int section) {
		// Scans linearly and returns the first row whose upper-cased letter equals the section
		// code, or -1 when no row has that letter.
		for (int i = 0; i < SourceDateList.size(); i++) {
			String sortStr = SourceDateList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// No section objects are supplied; only the two position and section mappings above are
		// implemented.
		return null;
	}

	/**
	 * Runs on MyThread; it touches no views and reports its outcome only by sending handler
	 * messages.
	 */
	private void load() {
		city = new ArrayList<CityBean>();

		try {
			JSONObject result = lc.requestCity();
			Log.e("map", result.toString());
			String dataString = result.getString("data");
			// The value is discarded, but a missing "result" key still throws JSONException and
			// takes the parse-error path.
			result.getString("result");
			if (!"null".equals(dataString)) {
				JSONArray jsonArrayGroup = new JSONArray(dataString);
				for (int i = 0; i < jsonArrayGroup.length(); i++) {
					CityBean cb = new CityBean();
					JSONObject jsonCity = jsonArrayGroup.getJSONObject(i);
					String enName = jsonCity.getString("city");
					cb.setEnName(enName);
					String cnName = jsonCity.getString("city_cname");
					cb.setCnName(cnName);
					cb.setName(enName + cnName);
					city.add(cb);
				}
			} else {
				// Caught by the WSError clause below, so a "null" data string ends in the same
				// error message as a parse failure.
				throw new WSError("NO DATA", WSError.NO_DATA);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;

		}

		// 处理空数据
		if (mWSError != null) {
			handler.sendEmptyMessage(0);
		} else {
			SourceDateList.clear();
			SourceDateList.addAll(filledData(city));
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Created as a field during construction on the main thread, so handleMessage runs on the UI
	 * thread. Codes are 0 for error, 1 for network data and 2 for database data.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Runs for every message, including the message 2 that case 0 sends after an error.
			tipsFactory.dismissLoadingDialog();

			switch (msg.what) {
			case 0:// 解析出错
				Toast.makeText(AllCityActivity.this,
						mWSError.getTip(AllCityActivity.this), Toast.LENGTH_SHORT)
						.show();
				// After the error tip, the list falls back to cached database cities.
				sendEmptyMessage(2);
				break;
			case 1:// 线上数据

				// 根据a-z进行排序源数据
				Collections.sort(SourceDateList, pinyinComparator);
				// 将数据插入到数据库中
				if (db.getCount() != 0) {
					db.delect();
				}
				for (CityBean cityBean : SourceDateList) {

					db.insertCity(cityBean);
				}
				sortListView.addHeaderView(view);
				if (adapter == null) {
					adapter = new SortCityAdapter(getApplicationContext(),
							SourceDateList);
					sortListView.setAdapter(adapter);
				} else {
					adapter.updateListView(SourceDateList);
				}

				// 根据输入框输入值的改变来过滤搜索
				mClearEditText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						titleLayout.setVisibility(View.GONE);
						// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
						filterData(s.toString());
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						int position = adapter.getPositionForSection(s
								.charAt(0));
						if (position != -1) {
							// The adapter's position skips the header row, so the header count is
							// added to reach the right list row.
							sortListView.setSelection(position
									+ sortListView.getHeaderViewsCount());
						}

					}
				});

				break;

			case 2:// 数据库

				// The rows were stored already sorted in case 1, so no sort is done here.
				SourceDateList = db.queryCity();
				sortListView.addHeaderView(view);
				if (adapter == null) {
					adapter = new SortCityAdapter(getApplicationContext(),
							SourceDateList);
					sortListView.setAdapter(adapter);
				} else {
					adapter.updateListView(SourceDateList);
				}

				// 根据输入框输入值的改变来过滤搜索
				mClearEditText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						titleLayout.setVisibility(View.GONE);
						// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
						filterData(s.toString());
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						int position = adapter.getPositionForSection(s
								.charAt(0));
						if (position != -1) {
							sortListView.setSelection(position
									+ sortListView.getHeaderViewsCount());
						}
					}
				});
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	class MyThread extends Thread {

		@Override
		public void run() {
			// Thread.run with no Runnable target does nothing, so the work here is load() alone.
			load();
			super.run();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
