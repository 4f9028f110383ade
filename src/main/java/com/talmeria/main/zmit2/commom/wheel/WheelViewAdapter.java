package com.talmeria.main.zmit2.commom.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 *轮Adapter提供了视图来表示项的值滚动条;
 */
public interface WheelViewAdapter {
	
	/**
	 * 获取项视图
	 * @param index 要求的项目索引
	 * @param cachedView 一个老的项目视图
	 * @param parent 旧的父视图
	 * @return 接近可用的项视图
	 */
	View getItem(int index, View cachedView, ViewGroup parent);
	
	/**
	 * 获取项目数量
	 * @return 项目数量
	 */
	int getItemsCount();
	
	
	/**
	 * 注册一个对象观察数据的变更
	 * @param observer 注册观察者
	 */
	void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * 取消注册一个对象在观察数据的变更
	 * @param observer 已经被取消注册的观察者
	 */
	void unregisterDataSetObserver(DataSetObserver observer);

	/**
	 * Returns the view for a slot that has no item. convertView is an older view that may be
	 * reused, as cachedView is in getItem.
	 */
	View getEmptyItem(View convertView, ViewGroup parent);
	
}
