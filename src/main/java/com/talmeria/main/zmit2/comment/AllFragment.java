/*
 * onCreateView builds the list, then a background thread loads the cities and posts the result, or
 * the error text, to a handler on the main thread. The handler replaces the list contents, sorts
 * them and refreshes the adapter. Each row shows a letter heading only when its letter differs
 * from the row above, which depends on that sort.
 */
package com.talmeria.main.zmit2.comment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.mainChina.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Every city of the first-run city picker (NewCityActivity), in the order of their English
 * names, under a letter heading where the letter changes; a tap makes it the city and closes the
 * picker.
 */
public class AllFragment extends Fragment {

	/**
	 * Changed only in the handler on the main thread; the adapter and the click listener index
	 * into it, so positions match the rows shown.
	 */
	private final List<CitySearchActivity.City> cities = new ArrayList<CitySearchActivity.City>();
	private CityAdapter adapter;
	private TextView tipTv;
	/**
	 * Written by the loader thread before it sends message 1, and read by the handler.
	 */
	private String error;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.hotcity, null);
		tipTv = (TextView) v.findViewById(R.id.tv_tip);
		ListView list = (ListView) v.findViewById(R.id.lv_list);
		adapter = new CityAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CitySearchActivity.City city = cities.get(position);
				CitySearchActivity.choose(getActivity(), city.cnName, city.enName);
				getActivity().finish();
			}
		});
		tipTv.setText("正在加载城市…");
		tipTv.setVisibility(View.VISIBLE);
		// Taken now, because getActivity() may be null by the time the thread fails.
		final Context appContext = getActivity().getApplicationContext();
		new Thread(new Runnable() {
			public void run() {
				try {
					// Message 0 carries the city list in obj; message 1 means the error text is in
					// error.
					handler.sendMessage(handler.obtainMessage(0, CitySearchActivity.loadCities()));
				} catch (WSError e) {
					error = e.getTip(appContext);
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
		return v;
	}

	/**
	 * Bound to the looper of the thread that creates the fragment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The fragment is no longer attached, so its views are not updated.
			if (getActivity() == null) {
				return;
			}
			if (msg.what == 1) {
				tipTv.setText(error);
				return;
			}
			cities.clear();
			cities.addAll((List<CitySearchActivity.City>) msg.obj);
			// Sorting ignores case; the letter headings assume rows with the same letter end up
			// next to each other.
			Collections.sort(cities, new Comparator<CitySearchActivity.City>() {
				public int compare(CitySearchActivity.City a, CitySearchActivity.City b) {
					return a.enName.compareToIgnoreCase(b.enName);
				}
			});
			adapter.notifyDataSetChanged();
			tipTv.setVisibility(View.GONE);
		}
	};

	class CityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row can carry an old heading, so its visibility is set again below on
				// every call.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.city_item, null);
			}
			CitySearchActivity.City city = cities.get(position);
			TextView letter = (TextView) convertView.findViewById(R.id.catalog);
			// For Baoding, Beijing, Chengdu with letters B, B, C the heading shows on rows 0 and 2
			// only.
			boolean first = position == 0
					|| !cities.get(position - 1).letter.equalsIgnoreCase(city.letter);
			letter.setVisibility(first ? View.VISIBLE : View.GONE);
			letter.setText(city.letter.toUpperCase());
			((TextView) convertView.findViewById(R.id.city_name)).setText(city.cnName);
			return convertView;
		}
	}
}
