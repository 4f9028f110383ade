package com.talmeria.main.zmit2.commom.wheel;

/**
 * 轮子的更改事件处理接口
 */
public interface OnWheelChangedListener {
	/**
	 * 当前项改变时调用
	 * @param wheel 这个经历过变化的轮子
	 * @param oldValue 先前选择的索引
	 * @param newValue 当前选择的索引
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
