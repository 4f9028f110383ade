package com.talmeria.main.zmit2.comment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Change the city of the reviews: the cities of the merchant host, narrowed as a name (Chinese or
 * English) is typed; a tap makes it the city (see choose) and closes the screen.
 */
public class CitySearchActivity extends Activity {

	/** A city as the pickers show it: Chinese name, English name, first letter, hot or not. */
	static class City {
		String cnName, enName, letter;
		boolean hot;

		@Override
		public String toString() {
			return cnName + "  " + enName;
		}
	}

	private List<City> cities = new ArrayList<City>();
	private List<City> shown = new ArrayList<City>();
	private ArrayAdapter<City> adapter;
	private EditText searchEt;
	private TextView tipTv;
	private String error;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citysearch);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_city)).setText("当前城市：" + StaticString.CITY);
		tipTv = (TextView) findViewById(R.id.tv_tip);
		searchEt = (EditText) findViewById(R.id.filter_edit);
		searchEt.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				filter();
			}
		});
		ListView listView = (ListView) findViewById(R.id.lv_list);
		adapter = new ArrayAdapter<City>(this, R.layout.onetextview, R.id.text_item, shown);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				City city = shown.get(position);
				choose(CitySearchActivity.this, city.cnName, city.enName);
				finish();
			}
		});
		tipTv.setText("正在加载城市…");
		new Thread(new Runnable() {
			public void run() {
				try {
					List<City> list = loadCities();
					handler.sendMessage(handler.obtainMessage(0, list));
				} catch (WSError e) {
					error = e.getTip(getApplicationContext());
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	private void filter() {
		String key = searchEt.getText().toString().trim().toLowerCase();
		shown.clear();
		for (City city : cities) {
			if (key.length() == 0 || city.cnName.contains(key)
					|| city.enName.toLowerCase().startsWith(key)) {
				shown.add(city);
			}
		}
		adapter.notifyDataSetChanged();
		tipTv.setText(shown.isEmpty() ? "没有找到这个城市" : "");
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			if (msg.what == 0) {
				cities = (List<City>) msg.obj;
				filter();
			} else {
				tipTv.setText(error);
			}
		}
	};

	/** The cities of the merchant host, in its order. Blocks: call off the main thread. */
	static List<City> loadCities() throws WSError {
		List<City> list = new ArrayList<City>();
		try {
			JSONObject result = new LogicProxy().requestCity("getCityList");
			String data = result.getString("data");
			JSONArray array = data.length() == 0 ? new JSONArray() : new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				City city = new City();
				city.cnName = o.getString("cityname");
				city.enName = o.getString("city");
				city.letter = o.optString("letter", city.enName.substring(0, 1).toUpperCase());
				city.hot = o.optInt("hot") == 1;
				list.add(city);
			}
		} catch (org.json.JSONException e) {
			throw new WSError(e.getMessage(), WSError.PARSE);
		}
		return list;
	}

	/**
	 * Makes a city the one the reviews show: the shared fields the tabs read, the "city"
	 * preferences the reviews home reads at start (cityName, cityEnName), and for a signed-in user the
	 * merchant host's record of it.
	 */
	static void choose(Context context, String cnName, final String enName) {
		StaticString.CITY = cnName;
		StaticString.ENNAME = enName;
		SharedPreferences.Editor edit = context.getSharedPreferences("city", Context.MODE_PRIVATE)
				.edit();
		edit.putString("cityName", cnName);
		edit.putString("cityEnName", enName);
		edit.commit();
		if (StaticString.isLogin() == 1) {
			new Thread(new Runnable() {
				public void run() {
					try {
						new LogicProxy().setCity("setCity", enName);
					} catch (WSError e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
}
