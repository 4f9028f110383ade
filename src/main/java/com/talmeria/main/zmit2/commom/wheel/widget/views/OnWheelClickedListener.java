package com.talmeria.main.zmit2.commom.wheel.widget.views;

/*
 * 滚轮 click事件侦听器
 */
public interface OnWheelClickedListener {
	/**
	 * 当滚轮上的项目被点击时调用。
	 * 
	 * @param wheel the wheel view whose item was clicked
	 * @param itemIndex 项目索引
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
