package com.talmeria.main.zmit2.commom.wheel.widget.views;

/**
 *滚轮滚动运动启动和结束事件侦听器
 */
public interface OnWheelScrollListener {
	/**
	 *  一个滚轮滚动被叫
	 * @param wheel 应用程序更改的滚轮
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 *  一个滚轮滚动结束时被称为
	 * @param wheel 应用程序更改的滚轮
	 */
	void onScrollingFinished(WheelView wheel);
}
