/*
 * Shows the same eight category labels in a grid, but a tap starts a search instead of returning a
 * result. The cell's button maps its label to a short code and opens IconSearchActivity with that
 * code as "type" and flag "Type". This activity does not finish, so Back returns to the grid.
 */
package com.talmeria.main.zmit2.comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;

import java.util.ArrayList;
import java.util.List;

public class TypeTwoActivity extends MBaseActivity {
	private LinearLayout back;
	private GridView gridView;
	private List<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_type);
		list.add("中餐");
		list.add("外卖");
		list.add("火锅");
		list.add("烧烤");
		// The fifth and sixth labels are in the opposite order to TypeActivity's list; codes
		// depend only on label text, so each label keeps its code.
		list.add("甜品");
		list.add("快餐");
		list.add("自助餐");
		list.add("其他");
		init();
		super.onCreate(savedInstanceState);
	}

	public void init() {
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		// No item listener is set on the grid; each cell's button handles its own tap.
		gridView = (GridView) findViewById(R.id.type);
		gridView.setAdapter(new MyAdapter());
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			View view = LayoutInflater.from(TypeTwoActivity.this).inflate(
					R.layout.type__item, null);
			Button tv = (Button) view.findViewById(R.id.typeitem_name);
			tv.setText(list.get(position));
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					String type = list.get(position);
					String item = "";
					if (type.equals("中餐")) {
						item = "zc";
					} else if (type.equals("外卖")) {
						item = "wm";
					} else if (type.equals("火锅")) {
						item = "hg";
					} else if (type.equals("自助餐")) {
						item = "zzc";
					} else if (type.equals("烧烤")) {
						item = "sk";
					} else if (type.equals("甜品")) {
						item = "tp";
					} else if (type.equals("快餐")) {
						item = "kc";
					} else if (type.equals("其他")) {
						item = "qt";
					}
					Intent intent = new Intent(TypeTwoActivity.this,
							IconSearchActivity.class);
					// Unlike TypeActivity, "type" here carries the short code rather than the
					// label, and an unmatched label would send an empty string.
					intent.putExtra("type", item);
					intent.putExtra("flag", "Type");
					startActivity(intent);
				}

			});
			return view;
		}

	}
}
