/*
 * Shows the user's bound accounts in a ListView, one row per Bind with its logo and name, reusing
 * a generic settings-row layout recast as an unbind entry. Fixed parts of the row are set once at
 * inflation, and only the icon and title change on each bind.
 */
package com.syvovia.myweb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.myaccount.UnbindAccountActivity;
import com.syvovia.myweb.util.ImageUtil;

import java.util.List;

/**
 * 解绑账户
 */
public class UnBindAccountAdapter extends BaseAdapter {

    private List<UnbindAccountActivity.Bind> binds;
    private LayoutInflater mLayoutInflater;

    public UnBindAccountAdapter(Context context, List<UnbindAccountActivity.Bind> binds) {
        this.binds = binds;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows as empty; getItem and getView still index binds directly, so they are
        // reached only when getCount is positive.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UnbindAccountActivity.Bind bind = binds.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater
                    .inflate(R.layout.my_relativelayout_item, null);
            holder.item_icon = (ImageView) convertView
                    .findViewById(R.id.item_icon);
            holder.item_title = (TextView) convertView
                    .findViewById(R.id.item_title);

            // These tweaks adapt my_relativelayout_item to this screen: the divider is hidden but
            // keeps its space, the action label reads 解除绑定, the drawcash block is removed and the
            // arrow is shown. They never vary by row, so a recycled view keeps them.
            convertView.findViewById(R.id.item_line).setVisibility(View.INVISIBLE);
            TextView item_text = (TextView) convertView.findViewById(R.id.item_text);
            item_text.setText("解除绑定");
            convertView.findViewById(R.id.item_ll_drawcash).setVisibility(
                    View.GONE);
            convertView.findViewById(R.id.item_ll_arrow).setVisibility(
                    View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Logo URL and name are rebound on every call because a recycled row may still show
        // another account's values.
        ImageUtil.myDefaultImageLoader(bind.logourl,
                holder.item_icon);
        holder.item_title.setText(bind.logoname);
        return convertView;
    }

    private class ViewHolder {
        private ImageView item_icon;
        private TextView item_title;
    }


}
