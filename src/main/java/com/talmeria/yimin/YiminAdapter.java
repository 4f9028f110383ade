package com.talmeria.yimin;

import android.content.Context;
import android.util.DisplayMetrics;

import com.talmeria.news.NewsAdapter;

import java.util.List;
import java.util.Map;

/**
 * Expandable adapter of the old immigration page: one group per column (key "group") with its
 * articles as children (keys "child" for the title, "BoardsName" for the source line). The icon
 * of a group row reloads that column through YiminMain.flushData, so yiminMain must be set before
 * the list is shown. Rows and lists are those of NewsAdapter.
 */
public class YiminAdapter extends NewsAdapter {
	public YiminMain yiminMain;

	public YiminAdapter(Context context, List<Map<String, String>> groups,
			List<List<Map<String, String>>> childs, DisplayMetrics dm) {
		super(context, groups, childs, dm);
		infoKey = "BoardsName";
	}

	@Override
	protected void flushData(int groupPosition) {
		if (yiminMain != null) {
			yiminMain.flushData(groupPosition);
		}
	}
}
