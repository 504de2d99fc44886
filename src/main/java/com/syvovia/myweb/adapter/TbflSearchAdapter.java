/*
 * Backs a ListView of search history in which each row is a String array whose first element is
 * the label, and the last row is a footer. The footer shows a close button and, when its first
 * element is null, a clear-history action; both actions are reported through TbflSearchInterface.
 * All other rows show their label in the normal color with no click handling.
 */
package com.syvovia.myweb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvovia.myweb.R;

import java.util.List;

/**
 * 购物分类-搜索界面
 */
public class TbflSearchAdapter extends BaseAdapter {
    private List<String[]> result;
    private LayoutInflater mLayoutInflater;
    private TbflSearchInterface tbflSearchInterface;
    /**
     * Colors are resolved once in the constructor; last is applied to the clear-history text,
     * normal to ordinary entries.
     */
    private int last; //清除历史记录的颜色
    private int normal;

    public TbflSearchAdapter(Context context, List<String[]> result, TbflSearchInterface tbflSearchInterface) {
        this.result = result;
        mLayoutInflater = LayoutInflater.from(context);
        this.tbflSearchInterface = tbflSearchInterface;
        last = context.getResources().getColor(R.color.tbfl_search_bg);
        normal = context.getResources().getColor(R.color.tbfl_result);
    }

    @Override
    public int getCount() {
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.tbfl_search_lv_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.close = (TextView) convertView.findViewById(R.id.close);

            // The close listener is attached only when the row is first inflated; it calls close()
            // with no position, so recycled rows need no rebinding.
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


        // With 4 entries, positions 0 to 2 are history rows and position 3 is the footer. A
        // non-null first element in the footer blanks its label; null turns it into the
        // clear-history action.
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
            // Ordinary rows undo footer state a recycled view may carry: close hidden, color
            // reset, listener removed and clicks disabled.
            holder.name.setText(result.get(position)[0]);
            holder.close.setVisibility(View.GONE);
            holder.name.setTextColor(normal);
            holder.name.setOnClickListener(null);
            holder.name.setClickable(false);
        }


        return convertView;
    }

    private class ViewHolder {
        private TextView name;
        private TextView close;
    }

    /**
     * Callbacks the host implements: close() comes from a row's close button and clearHistory()
     * from the footer label.
     */
    public interface TbflSearchInterface {
        void close();

        void clearHistory();
    }


}
