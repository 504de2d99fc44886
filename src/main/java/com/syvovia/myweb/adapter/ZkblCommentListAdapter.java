/*
 * ListView adapter with one row per ZkblComment. getView reuses recycled rows through a ViewHolder
 * stored in the row's tag, and fills the head image, name, time and text from the comment at that
 * position.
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
import com.syvovia.myweb.model.ZkblComment;
import com.syvovia.myweb.util.ImageUtil;

import java.util.List;

/**
 * Comments on a deal post: the commenter's head image and name, the time and the text.
 */
public class ZkblCommentListAdapter extends BaseAdapter {

    private List<ZkblComment> comments;
    private LayoutInflater mLayoutInflater;

    public ZkblCommentListAdapter(Context context, List<ZkblComment> comments) {
        // The list is held by reference, not copied, so changes made to it show after
        // notifyDataSetChanged.
        this.comments = comments;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflating against the parent without attaching lets the row take its layout params from
        // the ListView.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.zkbl_comment_lv_item, parent, false);
            holder = new ViewHolder();
            holder.headIv = (ImageView) convertView.findViewById(R.id.headIv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
            holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ZkblComment comment = comments.get(position);
        // Each bind sets every field, so a recycled row shows nothing from its previous comment.
        ImageUtil.myDefaultImageLoader(comment.headimg, holder.headIv);
        holder.nameTv.setText(comment.username);
        holder.timeTv.setText(comment.ctime);
        holder.content_tv.setText(comment.content);
        return convertView;
    }

    private static class ViewHolder {
        ImageView headIv;
        TextView nameTv;
        TextView timeTv;
        TextView content_tv;
    }
}
