/*
 * Shows a fixed grid of twelve discussion sections, each an icon with a label. A tapped cell opens
 * BoardSectionListNew for that section. The two arrays are matched by index, and the tapped
 * position picks both the section id and the title passed along.
 */
package com.talmeria.main.zmit2.bbs;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 *          分类讨论区
 * 
 */
public class ClassifiedDiscussionAreaFragment extends Fragment {

	private DisplayMetrics dm = null;
	
	/**
	 * Icons for the grid, in the same order as the boardSection labels.
	 */
	private int[] imageSection = { R.drawable.section_news,
			R.drawable.section_foreign, R.drawable.section_china,
			R.drawable.section_sports, R.drawable.section_xiuxian,
			R.drawable.section_motion, R.drawable.section_culture,
			R.drawable.section_univer, R.drawable.section_home,
			R.drawable.section_computer, R.drawable.section_sciet,
			R.drawable.section_mysys};
	
	private String[] boardSection = { "新闻中心", "海外生活", "华人世界", "体育健身", "娱乐休闲", "情感杂想", "文学艺术",
			"校友联谊", "乡里乡情", "电脑网络", "学术学科", "本站系统" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.zmit_fragment_classified_discussion_area, null);
		init(v);
		return v;
	}

	public void init(View v) {
		
		// Screen metrics are read only to choose the grid's vertical spacing.
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

		// The loop runs for 12 items, the length of both arrays.
		for (int i = 0; i < 12; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("imageItem", imageSection[i]);
			item.put("textItem", boardSection[i]);
			items.add(item);
		}
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), items,
				R.layout.gridview_item, new String[] { "imageItem", "textItem" },
				new int[] { R.id.image_item, R.id.text_item });
		GridView gridview = (GridView) v.findViewById(R.id.forumMain);
		gridview.setAdapter(adapter);
		// Screens exactly 320 or 480 pixels tall get no vertical spacing. Every other height gets
		// 18.
		if (dm.heightPixels == 320) {
			gridview.setVerticalSpacing(0);
		} else if (dm.heightPixels == 480) {
			gridview.setVerticalSpacing(0);
		} else {
			gridview.setVerticalSpacing(18);
		}
		gridview.setBackgroundColor(Color.WHITE);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Log.d("", position + "");
				Intent index = new Intent();
				// Position 11, the last cell, sends section id 12. Every other position sends its
				// own index, for example position 3 sends 3.
				if(position == 11){
					index.putExtra("sectionId", position+1);
				}else{
					index.putExtra("sectionId", position);
				}
				index.putExtra("name", "分类讨论区");
				index.putExtra("nextTitle", boardSection[position]);
				// boardId 0 is sent with every section.
				index.putExtra("boardId", 0);
				index.setClass(getActivity(), BoardSectionListNew.class);
				StaticString.myStartActivity(index, getActivity(), false);
			}
		});
	}
}
