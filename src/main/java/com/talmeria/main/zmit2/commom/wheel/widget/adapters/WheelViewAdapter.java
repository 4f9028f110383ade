package com.talmeria.main.zmit2.commom.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 轮Adapter 为滚轮提供视图
 */
public interface WheelViewAdapter {
	
	/**
	 * 得到 Item view 对象
	 * @param index 期望的 item view 对象的 index
	 * @param cachedView 要被使用的旧的 item view 对象（如果有）
	 * @param parent 这个 view 的父类
	 * @return 初始化的 item view 对象
	 */
	View getItem(int index, View cachedView, ViewGroup parent);
	
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	int getItemsCount();
	
	/**
	 * Returns the view for a position with no item. cachedView, if given, is an older view that
	 * may be reused instead of building a new one.
	 */
	View getEmptyItem(View cachedView, ViewGroup parent);
	
	/**
	 * Registers an observer for changes of data
	 * @param observer the observer to be registered
	 */
	void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * Unregisters an observer for changes of data
	 * @param observer the observer to be unregistered
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
