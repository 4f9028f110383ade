package com.talmeria.main.zmit2.setting;

import android.content.Context;

import com.talmeria.main.zmit2.adapter.RecommendedAppAdapter;
import com.talmeria.model.RecommendedApp;

import java.util.List;

/**
 * Rows of the paged recommended-apps screen (ZmitSettingRecommendApp): the same rows as the
 * settings list, refreshed as pages arrive.
 */
public class ZmitSettingRecommendAppAdapter extends RecommendedAppAdapter {

	public ZmitSettingRecommendAppAdapter(Context context, List<RecommendedApp> datas) {
		super(context, datas);
	}

	public void refresh(List<RecommendedApp> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}
}
