/*
 * Shows search history strings, taking the first element of each array, with a special last row.
 * The last row shows a close button wired to TbflSearchInterface.close. When that row's first
 * element is null, it shows clear-history text in the highlight color, wired to clearHistory.
 * Other rows show their text in the normal color, have their name listener removed and hide the
 * close button.
 */
package com.syvovia.myweb.storm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvovia.myweb.R;

import java.util.List;

public class TbflSearchAdapter extends BaseAdapter {
	private List<String[]> result;
	private LayoutInflater mLayoutInflater;
	private TbflSearchInterface tbflSearchInterface;
	public interface TbflSearchInterface{
		public void close();
		public void clearHistory();
	}
	private int last;
	private int normal;
	
	public TbflSearchAdapter(Context mContext, List<String[]> result, TbflSearchInterface tbflSearchInterface) {
		this.result = result;
		mLayoutInflater = LayoutInflater.from(mContext);
		this.tbflSearchInterface = tbflSearchInterface;
		last = mContext.getResources().getColor(R.color.tbfl_search_bg);
		normal = mContext.getResources().getColor(R.color.tbfl_result);
	}

	@Override
	public int getCount() {
		// Unlike the other adapters, a null result list is not treated as empty here.
		return result.size();
	}

	@Override
	public Object getItem(int position) {
		return result.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.tbfl_search_lv_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.close = (TextView) convertView.findViewById(R.id.close);
			// Wired once at inflation; the button is visible only on the last row, so taps reach
			// close() only from there.
			holder.close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tbflSearchInterface.close();
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The last position is checked on every bind because rows are recycled, so any row view
		// can become the last one.
		if (position == getCount() - 1) {
			holder.close.setVisibility(View.VISIBLE);
			if (result.get(position)[0] != null) {
					holder.name.setText("");
			} else {
				holder.name.setText("清除历史记录");
				holder.name.setTextColor(last);
				holder.name.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						tbflSearchInterface.clearHistory();
					}
				});
			}
		} else {
			holder.name.setText(result.get(position)[0]);
			// Clears a listener a recycled view may still hold from when it was the clear-history
			// row.
			holder.name.setOnClickListener(null);
			holder.name.setClickable(false);
			holder.close.setVisibility(View.GONE);
			holder.name.setTextColor(normal);
		}
		return convertView;
	}
	
	private class ViewHolder {
		private TextView name;
		private TextView close;
	}
}
