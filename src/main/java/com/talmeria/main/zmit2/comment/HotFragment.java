/*
 * Fills a grid with the hot cities taken from the full city list, which is loaded on a background
 * thread. onCreateView sets a loading tip and starts the thread, where
 * CitySearchActivity.loadCities runs; its list, or a WSError's tip, is posted to the handler. The
 * handler keeps only cities marked hot, in list order, in two parallel lists: hot holds the City
 * objects and names holds the labels the ArrayAdapter shows, so one grid position indexes both. A
 * tap passes the chosen city's names to CitySearchActivity.choose and finishes the host activity.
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
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.mainChina.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot cities of the first-run city picker (NewCityActivity), a grid of names; a tap makes it
 * the city and closes the picker.
 */
public class HotFragment extends Fragment {

	private final List<CitySearchActivity.City> hot = new ArrayList<CitySearchActivity.City>();
	private ArrayAdapter<String> adapter;
	/**
	 * Backing list of the adapter, kept at the same positions as hot; the handler clears and fills
	 * both together.
	 */
	private final List<String> names = new ArrayList<String>();
	private TextView tipTv;
	private String error;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.hot_city, null);
		tipTv = (TextView) v.findViewById(R.id.tv_tip);
		GridView grid = (GridView) v.findViewById(R.id.gv_city);
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.onetextview, R.id.text_item, names);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CitySearchActivity.City city = hot.get(position);
				CitySearchActivity.choose(getActivity(), city.cnName, city.enName);
				getActivity().finish();
			}
		});
		tipTv.setText("正在加载城市…");
		// The application context is taken now because the worker may finish after the fragment
		// has left its activity.
		final Context appContext = getActivity().getApplicationContext();
		new Thread(new Runnable() {
			public void run() {
				try {
					handler.sendMessage(handler.obtainMessage(0, CitySearchActivity.loadCities()));
				} catch (WSError e) {
					error = e.getTip(appContext);
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
		return v;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops results that arrive after the fragment has been detached, when its views no
			// longer belong to a screen.
			if (getActivity() == null) {
				return;
			}
			if (msg.what == 1) {
				tipTv.setText(error);
				return;
			}
			// Both lists are cleared first, so a repeated result replaces the grid instead of
			// adding to it.
			hot.clear();
			names.clear();
			for (CitySearchActivity.City city : (List<CitySearchActivity.City>) msg.obj) {
				if (city.hot) {
					hot.add(city);
					names.add(city.cnName);
				}
			}
			adapter.notifyDataSetChanged();
			tipTv.setText("热门城市");
		}
	};
}
