/*
 * Shows one store per grid cell: a logo image and, when the store has cash text, a rebate line.
 * For category "-1" the constructor appends a blank Store to the list it was given. getView then
 * draws that last cell as a fixed "more" image with a search label instead of store data. Two
 * layout-param objects are built once: store logos get a 70x40dp box and the more-icon a 30x40dp
 * box, both centred horizontally.
 */
package com.syvovia.myweb.storm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.storm.model.Store;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter {
	private List<Store> mStores = new ArrayList<Store>();
	private LayoutInflater mLayoutInflater;
	private Context  mContext;
	private String cateId;
	private LayoutParams small_lp;
	private LayoutParams big_lp;
    public GridAdapter(Context context,List<Store> mStores,String cateId) {
		super();
		this.mContext=context;
		this.mStores = mStores;
		this.cateId=cateId;
		mLayoutInflater = LayoutInflater.from(this.mContext);
		// The "-1" category gets an extra trailing "more stores" cell
		if(cateId.equals("-1"))
		  mStores.add(new Store());
		// Both params are shared by every cell. Each getView applies one of them, so a recycled
		// view is always switched back to the right size.
		big_lp=new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		small_lp=new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		small_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		big_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		big_lp.height=CommonUtil.dip2px(mContext, 40);
		big_lp.width=CommonUtil.dip2px(mContext, 70);
		small_lp.height=CommonUtil.dip2px(mContext, 40);
		small_lp.width=CommonUtil.dip2px(mContext, 30);
	}

	@Override
	public int getCount() {
		// Includes the appended blank Store when cateId is "-1", so the last position is that
		// cell.
		return this.mStores.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mStores.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        if(convertView == null)
        {
        	holder = new ViewHolder();
        	convertView = mLayoutInflater.inflate(R.layout.gridview_store_item, null);
        	holder.mStoreImageView = (ImageView) convertView.findViewById(R.id.store_image_view);
        	holder.tiptopRebate = (TextView) convertView.findViewById(R.id.tiptop_rebate);
        	convertView.setTag(holder);
        }else{holder = (ViewHolder) convertView.getTag();}
        // The last position means the placeholder only for category "-1"; e.g. with 8 stores
        // given, getCount is 9 and position 8 takes this branch.
        if((cateId.equals("-1"))&&(position==getCount()-1))
        {
    		holder.mStoreImageView.setLayoutParams(small_lp);
        	holder.mStoreImageView.setImageResource(R.drawable.store_more);
        	holder.tiptopRebate.setVisibility(View.VISIBLE);
        	holder.tiptopRebate.setText("搜索更多商城");
        }else{
		holder.mStoreImageView.setLayoutParams(big_lp);
		ImageUtil.myDefaultImageLoader(mStores.get(position).biglogname, holder.mStoreImageView);
		// An empty or null cashtxt hides the rebate view with INVISIBLE, which keeps its space in
		// the layout.
		if (!TextUtils.isEmpty(mStores.get(position).cashtxt)) {
			holder.tiptopRebate.setVisibility(View.VISIBLE);
			// Cash text, amount and unit are joined with no separators.
			holder.tiptopRebate.setText(mStores.get(position).cashtxt
					+ mStores.get(position).cashback
					+ mStores.get(position).unit);
		} else {
			holder.tiptopRebate.setVisibility(View.INVISIBLE);
		}
        }
		return convertView;
	}

	class ViewHolder
	{
		private ImageView mStoreImageView;   //商家图标
		private TextView tiptopRebate;		//返利信息
	}
}
