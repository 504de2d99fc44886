package com.syvovia.myweb.storm.adapter;

/**
 * WheelView用来显示Adapter里的数据
 */
public interface WheelAdapter {
	/**
	 * 返回一共多少条数据
	 * 
	 * @return the items count
	 */
	public int getItemsCount();

	/**
	 * 返回指定ID的内容
	 * 
	 * @param index
	 *            要返回内容的ID索引
	 * @return the wheel item text or null
	 */
	public String getItem(int index);

	/**
	 * 返回条目的最大长度
	 * 
	 * @return the maximum length of an item
	 */
	public int getMaximumLength();
}
