/*
 * Filter screen for a product list. It prefills the keyword from the "searchContent" extra, offers
 * a collapsible grid of areas from R.array.area, an all/Tmall radio choice and a price range.
 * Confirm returns these through setResult with code 101 and then finishes. Area index 0 and the
 * "all" choice are both sent as empty strings.
 */
package com.syvovia.myweb.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.adapter.HomePagePopwindowAdapter;
import com.syvovia.myweb.util.CommonUtil;

/**
 * 商品列表筛选
 */
public class SortConditionActivity extends BaseActivity implements View.OnClickListener {
	private EditText search;
	private EditText startPic;
	private EditText endPic;
	private TextView title_area;
	private TextView bottom_confirm;
	private TextView title_merchant;
	private RadioGroup rg_merchant;
	private RadioButton rb_merchant_tmall;
	private RadioButton rb_merchant_all;
	private GridView gv_area;
	private HomePagePopwindowAdapter gvAdapter;
	private String[] areas;
	/**
	 * Set only by the radio listener: "" means all malls and "true" means Tmall only.
	 */
	private String mall="";
	/**
	 * Index into areas. 0 is the default and is returned as an empty area rather than areas[0].
	 */
	private int areaPosition=0;
	private View cancel;
	private View arrowImg;
	private View rl_area;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_sortcondition);
		search = (EditText) findViewById(R.id.search);
		findViewById(R.id.searchBtn).setVisibility(View.INVISIBLE);
		startPic = (EditText) findViewById(R.id.startPic);
		endPic = (EditText) findViewById(R.id.endPic);
		title_merchant = (TextView) findViewById(R.id.title_merchant);
		title_area = (TextView) findViewById(R.id.title_area);
		bottom_confirm = (TextView) findViewById(R.id.bottom_confirm);
		rg_merchant = (RadioGroup) findViewById(R.id.rg_merchant);
		rb_merchant_all = (RadioButton) findViewById(R.id.rb_merchant_all);
		rb_merchant_tmall = (RadioButton) findViewById(R.id.rb_merchant_tmall);
		gv_area = (GridView) findViewById(R.id.gv_area);
		startPic = (EditText) findViewById(R.id.startPic);
		endPic = (EditText) findViewById(R.id.endPic);
		rl_area = findViewById(R.id.rl_area);
		arrowImg = findViewById(R.id.arrowImg);
		cancel = findViewById(R.id.cancel);

	}

	@Override
	protected void initData() {
		Drawable dra = getResources().getDrawable(R.drawable.store_search);
		// setCompoundDrawables draws with the bounds as given, so the icon needs an explicit 18dp
		// square or it would not be sized.
		dra.setBounds(0, CommonUtil.dip2px(context,0), CommonUtil.dip2px(context,18), CommonUtil.dip2px(context,18));
		search.setCompoundDrawables(dra, null, null, null);
		search.setText(getIntent().getStringExtra("searchContent"));
		areas = getResources().getStringArray(R.array.area);
		gvAdapter = new HomePagePopwindowAdapter(context, areas);
		gv_area.setAdapter(gvAdapter);
		// The text was set before the watcher is attached, so cancel's initial visibility applies
		// the watcher's rule here.
		cancel.setVisibility(search.getText().toString().trim().length()>0 ? View.VISIBLE : View.INVISIBLE);
		setListener();
	}

	// 更改单选按钮的颜色、背景
	private void changeRbBg(RadioButton rb, boolean isSelected) {
		if (isSelected) {
			rb.setTextColor(Color.WHITE);
			rb.setBackgroundResource(R.drawable.popwindow_frame_gray);
		} else {
			rb.setTextColor(Color.BLACK);
			rb.setBackgroundResource(R.drawable.popwindow_frame_white);
		}
	}

	/**
	 * Wires the clicks, the keyword watcher, the area grid and the mall radios, then forces the
	 * default mall choice.
	 */
	private void setListener() {
		rl_area.setOnClickListener(this);
		bottom_confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().trim().length()>0) {
					cancel.setVisibility(View.VISIBLE);
				} else {
					cancel.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		gv_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The title is updated even when the same cell is tapped again. The early return
				// only skips redrawing the grid.
				title_area.setText("发货地区：" + areas[position]);
				if(areaPosition==position){
					return;
				}
				// 设置是否显示背景
				gvAdapter.setSeclection(position);
				gvAdapter.notifyDataSetChanged();
				areaPosition = position;
			}
		});
		rg_merchant.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_merchant_all:
					title_merchant.setText("商城：" + "全部");
					mall = "";
					changeRbBg(rb_merchant_all, true);
					changeRbBg(rb_merchant_tmall, false);
					break;
				case R.id.rb_merchant_tmall:
					title_merchant.setText("商城：" + "天猫");
					mall = "true";
					changeRbBg(rb_merchant_tmall, true);
					changeRbBg(rb_merchant_all, false);
					break;
				default:
					break;
				}
			}
		});
		// 默认全部
		rb_merchant_all.performClick();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_area:
			// Toggles the grid and swaps the arrow drawable to match.
			if (gv_area.getVisibility() == View.VISIBLE) {
				gv_area.setVisibility(View.GONE);
				arrowImg.setBackgroundResource(R.drawable.i5);
			} else {
				gv_area.setVisibility(View.VISIBLE);
				arrowImg.setBackgroundResource(R.drawable.i6);
			}
			break;
		case R.id.bottom_confirm:
			Intent intent = new Intent();
			// For example, areaPosition 3 sends areas[3]. Prices go out as typed, untrimmed and
			// unchecked, while the keyword is trimmed.
			intent.putExtra("area", areaPosition==0?"":areas[areaPosition]);
			intent.putExtra("startPic", startPic.getText().toString());
			intent.putExtra("endPic", endPic.getText().toString());
			intent.putExtra("mall", mall);
			intent.putExtra("kw", search.getText().toString().trim());
			// The caller must check result code 101 to read these extras.
			setResult(101, intent);
			finish();
			break;
		case R.id.cancel:
			// Clearing the text fires the watcher, which hides the cancel button.
			search.setText("");
			break;
		}
	}
}
