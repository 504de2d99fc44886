/*
 * Feeds a ListView of search rows from one of two lists: Store objects, or string arrays when the
 * stores list is null. Each row shows a name and a second line. For a store, that line is its cash
 * text, cashback and unit joined together. For an array, it is the second element wrapped as an
 * item count.
 */
package com.syvovia.myweb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.model.Store;

import java.util.ArrayList;
import java.util.List;

public class LVSearchAdapter extends android.widget.BaseAdapter {
    private LayoutInflater mLayoutInflater;
    /**
     * The constructor overwrites this initial list, so passing null for stores leaves it null, and
     * that selects the string-array mode everywhere below.
     */
    private List<Store> mStores = new ArrayList<Store>();
    private List<String[]> result;

    public LVSearchAdapter(Context context, List<Store> stores, List<String[]> result) {
        mStores = stores;
        this.result = result;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null mStores means result is used instead, so result must then be non-null.
        return mStores == null ? result.size() : mStores.size();
    }

    @Override
    public Object getItem(int position) {
        return mStores == null ? result.get(position) : mStores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView and its tagged holder when the ListView supplies one, and inflates
        // only when it does not.
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = mLayoutInflater.inflate(R.layout.search_lv_item, null);

            viewHolder.storm_name = (TextView) convertView.findViewById(R.id.store_name);

            viewHolder.rebate = (TextView) convertView.findViewById(R.id.store_rebate);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every branch sets both texts, even to "", so a reused row never shows text left over
        // from another position.
        if (mStores != null) {
            if (!TextUtils.isEmpty(mStores.get(position).getSiteName())) {
                viewHolder.storm_name.setText(mStores.get(position).getSiteName());
            } else {
                viewHolder.storm_name.setText("");
            }
            if (!TextUtils.isEmpty(mStores.get(position).getCashtxt())) {
                // The three values are joined with no separator; "up to ", 5 and "%" would read
                // "up to 5%". They are shown only when getCashtxt is non-empty.
                viewHolder.rebate.setText(mStores.get(position).getCashtxt() + mStores.get(position).getCashback() + mStores.get(position).getUnit());
            } else {
                viewHolder.rebate.setText("");
            }
        } else {
            // Element 0 is the name and element 1 the count, so each array needs at least two
            // elements.
            if (!TextUtils.isEmpty(result.get(position)[0])) {
                viewHolder.storm_name.setText(result.get(position)[0]);
            } else {
                viewHolder.storm_name.setText("");
            }
            if (!TextUtils.isEmpty(result.get(position)[1])) {
                // An array of "Shoes" and "120" gives the line "约120件宝贝".
                viewHolder.rebate.setText("约" + result.get(position)[1] + "件宝贝");
            } else {
                viewHolder.rebate.setText("");
            }
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView storm_name;
        private TextView rebate;

    }
}
