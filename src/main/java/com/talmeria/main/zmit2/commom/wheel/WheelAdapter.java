package com.talmeria.main.zmit2.commom.wheel;

/**
 * 轮Adapter提供值滚动条。
 * 适配器通过索引(使用 getItem (int))提供数据。
 */
public interface WheelAdapter {
	/**
	 * 得到值项目的数量
	 * @return 项的数量
	 */
	public int getItemsCount();
	
	/**
	 * 返回的条目给定索引的滚轮。
	 * @param index 请求的值时的索引项目
	 * @return 项目得到价值
	 */
	public String getItem(int index);
	
	/**
	 * 得到项目的最大长度
	 * @return 最大长度的字符或- 1，如果项目没有任何长度限制
	 */
	public int getMaximumLength();
}
