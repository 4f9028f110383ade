package com.talmeria.jiaye;

import android.app.Activity;
import android.os.Handler;

import com.talmeria.main.zmit2.bean.ArticleBean;

import java.util.List;

/**
 * Rows of the user's own posts (board and club tabs of "my articles"). Same rows and messages as
 * MyArticlexAdapter: what 4 on long press, what 5 on tap, msg.obj the Integer position.
 */
public class MyArticlexxAdapter extends MyArticlexAdapter {

	public MyArticlexxAdapter(Activity atc, List<ArticleBean> list,
			Handler handler) {
		super(atc, list, handler);
	}
}
