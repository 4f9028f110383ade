package com.talmeria.main.zmit2.commom.wheel.widget.views;

/**
 * 滚轮更改事件侦听器 
 */
public interface OnWheelChangedListener {
	/**
	 * 当前项目时被称为更改
	 * @param wheel 应用程序更改的滚轮
	 * @param oldValue 旧项目索引
	 * @param newValue 新项目指数
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
