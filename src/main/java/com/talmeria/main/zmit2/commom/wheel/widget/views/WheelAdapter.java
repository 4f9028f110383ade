package com.talmeria.main.zmit2.commom.wheel.widget.views;

/**
 * 轮 Adapter 提供 value 的滚动
 *
 * Adapter 通过索引提供数据（通过使用 {@link #getItem(int)}）
 */
public interface WheelAdapter {
	/**
	 * 获取 value 数量
	 * @return 数量
	 */
	public int getItemsCount();
	
	/**
	 * 获得滚动在给定 index 上的 value
	 * @param index value 请求的 index
	 * @return the value item
	 */
	public String getItem(int index);
	
	/**
	 * 获取可以在 index 上调用的 value 的最大长度
	 * @return 最大长度或 -1 如果没有 item 有任何长度限制
	 */
	public int getMaximumLength();
}
