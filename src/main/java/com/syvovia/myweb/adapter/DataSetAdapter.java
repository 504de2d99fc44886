package com.syvovia.myweb.adapter;

import java.util.List;

/**
 * Lines of a rolling notice for VerticalRollingTextView: the items, and text(item) for the line
 * each one shows.
 */
public abstract class DataSetAdapter<T> {

    private List<T> data;

    public DataSetAdapter(List<T> data) {
        this.data = data;
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public String getText(int position) {
        return text(data.get(position));
    }

    protected abstract String text(T t);
}
