/*
 * Lists the user's bound accounts, each Bind shown with its logo and name in a reused generic row
 * layout. The parts that are the same for every row are set once at inflation: the divider is
 * hidden, the draw-cash area is removed, the arrow is shown and the side text is "解除绑定". On each
 * bind only the logo image and the title are refreshed.
 */
package com.syvovia.myweb.storm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.myaccount.UnbindAccountActivity.Bind;
import com.syvovia.myweb.util.ImageUtil;

import java.util.List;

public class UnBindAccountAdapter extends BaseAdapter {

	private List<Bind> binds;
	private LayoutInflater mLayoutInflater;

	public UnBindAccountAdapter(Context mContext, List<Bind> binds) {
		this.binds = binds;
		this.mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView call get on it directly.
		return binds == null ? 0 : binds.size();
	}

	@Override
	public Object getItem(int position) {
		return binds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Bind bind = binds.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.my_relativelayout_item, null);
			holder.item_icon = (ImageView) convertView
					.findViewById(R.id.item_icon);
			holder.item_title = (TextView) convertView
					.findViewById(R.id.item_title);
			// INVISIBLE keeps the divider's space in the layout, while GONE below also drops the
			// draw-cash area's space.
			convertView.findViewById(R.id.item_line).setVisibility(
					View.INVISIBLE);
			((TextView) convertView.findViewById(R.id.item_text))
					.setText("解除绑定");
			convertView.findViewById(R.id.item_ll_drawcash).setVisibility(
					View.GONE);
			convertView.findViewById(R.id.item_ll_arrow).setVisibility(
					View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rebound on every call so recycled rows show the current Bind's logo and name.
		ImageUtil.myDefaultImageLoader(bind.logourl, holder.item_icon);
		holder.item_title.setText(bind.logoname);
		return convertView;
	}

	private class ViewHolder {

		private ImageView item_icon;
		private TextView item_title;
	}

}
