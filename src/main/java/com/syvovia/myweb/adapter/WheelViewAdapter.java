package com.syvovia.myweb.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter interface for wheel.
 */
public interface WheelViewAdapter {

	/**
	 * Gets number of items.
	 *
	 * @return The number of items.
	 */
	public int getItemsCount();

	/**
	 * Gets view for a certain index in an array.
	 *
	 * @param index       The item index in the data array.
	 * @param convertView The old view to reuse if possible. May be null.
	 * @param parent      The parent view group.
	 * @return The view for the item.
	 */
	public View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Gets view when there are no items at all.
	 *
	 * @param convertView The old view to reuse if possible. May be null.
	 * @param parent      The parent view group.
	 * @return The empty view.
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Register a DataSetObserver to receive notifications when the data set this adapter wraps has changed.
	 *
	 * @param observer The DataSetObserver to register
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this adapter via registerDataSetObserver.
	 *
	 * @param observer The DataSetObserver to unregister
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
