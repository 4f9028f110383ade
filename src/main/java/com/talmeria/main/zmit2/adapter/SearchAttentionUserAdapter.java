package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.os.Handler;

import com.talmeria.main.zmit2.bean.UserBean;

import java.util.List;

/**
 * Search results among the followed users. Rows and messages are those of MyAttentionAdapter:
 * 10 profile, 11 unfollow menu, 12 recent actions, with the index into the shown list in obj.
 */
public class SearchAttentionUserAdapter extends MyAttentionAdapter {

	public SearchAttentionUserAdapter(Context context, List<UserBean> datas, Handler handler) {
		super(context, datas, handler);
	}
}
