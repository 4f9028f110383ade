package com.talmeria.main.zmit2.commom.wheel;

/**
 * 轮子开始和完成滚动事件的接口;
 */
public interface OnWheelScrollListener {
	/**
	 * 轮子的滚动时调用；
	 * @param wheel 起作用的轮子
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 *  轮子滚动结束时调用；
	 * @param wheel 滚动的车轮
	 */
	void onScrollingFinished(WheelView wheel);
}
