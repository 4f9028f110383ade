package com.talmeria.main.zmit2.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of the forum picks: a title and its articles (never null).
 */
public class BbsBean {

	private String bbsTitle;
	private List<ArticleBean> articles = new ArrayList<ArticleBean>();

	public String getBbsTitle() {
		return bbsTitle;
	}

	public void setBbsTitle(String bbsTitle) {
		this.bbsTitle = bbsTitle;
	}

	public List<ArticleBean> getArticles() {
		return articles;
	}

	public void setArticles(List<ArticleBean> articles) {
		this.articles = articles != null ? articles : new ArrayList<ArticleBean>();
	}
}
