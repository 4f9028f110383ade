package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.os.Handler;

import com.talmeria.main.zmit2.bean.MerchantBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Shop rows with distance and tags for the nearby and new-shop lists: the rows of
 * MyCollectMerchantAdapter, taking any list.
 */
public class FuJinFragmentAdapter extends MyCollectMerchantAdapter {

	public FuJinFragmentAdapter(Context context, List<MerchantBean> list, Handler handler) {
		super(context, asArrayList(list), handler);
	}

	public void refresh(List<MerchantBean> list) {
		refresh(asArrayList(list));
	}

	private static ArrayList<MerchantBean> asArrayList(List<MerchantBean> list) {
		return list instanceof ArrayList ? (ArrayList<MerchantBean>) list
				: new ArrayList<MerchantBean>(list);
	}
}
