package com.talmeria.jiaye;

import android.app.Activity;
import android.os.Handler;

import com.talmeria.main.zmit2.bean.ArticleBean;

import java.util.List;

/**
 * Rows of the user's collected posts (board and club collections). Same rows and messages as
 * MyArticlexAdapter: what 4 on long press (remove), what 5 on tap (open), msg.obj the Integer
 * position.
 */
public class MyArticlezAdapter extends MyArticlexAdapter {

	public MyArticlezAdapter(Activity atc, List<ArticleBean> list,
			Handler handler) {
		super(atc, list, handler);
	}
}
