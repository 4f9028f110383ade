package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.os.Handler;

import com.talmeria.main.zmit2.bean.MerchantBean;

import java.util.ArrayList;

/**
 * Favourite-shop rows: the rows of MyCollectMerchantAdapter (tap opens the shop, long press asks
 * the handler with what 10).
 */
public class FuJinAdapter extends MyCollectMerchantAdapter {

	public FuJinAdapter(Context context, ArrayList<MerchantBean> list, Handler handler) {
		super(context, list, handler);
	}
}
