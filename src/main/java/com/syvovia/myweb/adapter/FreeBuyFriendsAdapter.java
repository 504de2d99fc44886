/*
 * ListView adapter over FreeBuyDetailActivity3.Friend rows, reusing row views through a ViewHolder
 * kept in each row's tag. getView loads the head image, sets the name, and turns the progress
 * string into both a bar value and a label.
 */
package com.syvovia.myweb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.freebuy.FreeBuyDetailActivity3;
import com.syvovia.myweb.util.ImageUtil;

import java.util.List;

/**
 * Friends who joined a free-buy: head image, nickname and how far each has got (a percentage,
 * shown as a bar and as text).
 */
public class FreeBuyFriendsAdapter extends BaseAdapter {

    private List<FreeBuyDetailActivity3.Friend> friends;
    private LayoutInflater mLayoutInflater;

    public FreeBuyFriendsAdapter(Context context, List<FreeBuyDetailActivity3.Friend> friends) {
        this.friends = friends;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return friends == null ? 0 : friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row inflates and looks up its views; a recycled row reuses the holder stored
        // in its tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.activity_freebuy_friend_lv_item, parent, false);
            holder = new ViewHolder();
            holder.headIv = (ImageView) convertView.findViewById(R.id.headIv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            holder.progressTv = (TextView) convertView.findViewById(R.id.progressTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FreeBuyDetailActivity3.Friend friend = friends.get(position);
        ImageUtil.myDefaultImageLoader(friend.headimg, holder.headIv);
        holder.nameTv.setText(friend.username);
        // progress comes as a number such as "60" or "60%".
        String progress = friend.progress == null ? "" : friend.progress.replace("%", "").trim();
        int percent = 0;
        try {
            // Parsing as a double and truncating accepts decimals: "62.5" becomes 62 for the bar
            // while the label keeps "62.5%".
            percent = (int) Double.parseDouble(progress);
        } catch (NumberFormatException e) {
            // An unparseable value shows as 0% with an empty bar; a null progress becomes "" and
            // takes this path too.
            progress = "0";
        }
        // Clamped to 0..100, so "150" fills the bar but the label still reads 150%.
        holder.progressBar.setProgress(Math.max(0, Math.min(100, percent)));
        holder.progressTv.setText(progress + "%");
        return convertView;
    }

    private static class ViewHolder {
        ImageView headIv;
        TextView nameTv;
        ProgressBar progressBar;
        TextView progressTv;
    }
}
