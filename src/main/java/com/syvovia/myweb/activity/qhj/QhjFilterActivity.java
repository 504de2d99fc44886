/*
 * Provides a filter form for a product search: a keyword, a low and high price, and one of three
 * sort options. Choosing a radio button stores a string code in tag. "done" sends all four values
 * as string extras to QhjSearchResultListActivity. "reset" clears the fields and re-checks the
 * first option. A clear button next to the keyword box is visible only while the box has text, and
 * tapping it empties the box.
 */
package com.syvovia.myweb.activity.qhj;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.util.CommonUtil;

public class QhjFilterActivity extends BaseActivity implements View.OnClickListener {

	private EditText search, startPrice, endPrice;
	private TextView reset, done;
	private RadioGroup rg_sort;
	/**
	 * Starts as "3", the code for rb_bcj, and is sent as the "tag" extra. Only the radio-group
	 * listener changes it.
	 */
	private String tag = "3";
	private View cancel;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_qhjfilter);
		((TextView) findViewById(R.id.title)).setText("筛选宝贝");
		search = (EditText) findViewById(R.id.search);
		startPrice = (EditText) findViewById(R.id.startPrice);
		endPrice = (EditText) findViewById(R.id.endPrice);
		rg_sort = (RadioGroup) findViewById(R.id.rg_sort);
		cancel = findViewById(R.id.cancel);
		reset = (TextView) findViewById(R.id.reset);
		done = (TextView) findViewById(R.id.done);

	}

	@Override
	protected void initData() {
		Drawable drawable = getResources().getDrawable(R.drawable.store_search);
		// setCompoundDrawables draws using the drawable's own bounds, so the icon is given an
		// explicit 18dp square here; without bounds it would have zero size.
		drawable.setBounds(0, CommonUtil.dip2px(context, 0),
				CommonUtil.dip2px(context, 18), CommonUtil.dip2px(context, 18));
		search.setCompoundDrawables(drawable, null, null, null);

		// Both buttons use a 5dp corner radius: reset gets a 1dp outline only, and done gets a
		// solid fill.
		int radius = CommonUtil.dip2px(this, 5);
		GradientDrawable gd1 = new GradientDrawable();
		gd1.setStroke(CommonUtil.dip2px(this, 1), Color.parseColor("#ff4400"));
		gd1.setCornerRadius(radius);
		reset.setBackgroundDrawable(gd1);

		GradientDrawable gd2 = new GradientDrawable();
		gd2.setColor(Color.parseColor("#fe8100"));
		gd2.setCornerRadius(radius);
		done.setBackgroundDrawable(gd2);

		setListener();
	}

	private void setListener() {
		reset.setOnClickListener(this);
		done.setOnClickListener(this);
		cancel.setOnClickListener(this);

		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					// INVISIBLE rather than GONE keeps the clear button's space, so the search box
					// width does not jump as text comes and goes.
					cancel.setVisibility(View.INVISIBLE);
				} else {
					cancel.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		rg_sort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other checked id leaves tag at its previous value.
				switch (checkedId) {
				case R.id.rb_bcj:
					tag = "3";// “3”我要补差价
					break;
				case R.id.rb_gwh:
					tag = "4";// “4”我要购物换
					break;
				case R.id.rb_jpj:
					tag = "5";// “5”我要捡便宜
					break;
				default:
					break;
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			search.setText("");
			break;
		case R.id.reset:
			search.setText("");
			startPrice.setText("");
			endPrice.setText("");
			// When this changes the selection, the radio-group listener above runs and sets tag
			// back to "3".
			rg_sort.check(R.id.rb_bcj);
			break;
		case R.id.done:
			String kw = search.getText().toString().trim();
			String pricelowStr = startPrice.getText().toString().trim();
			String pricehighStr = endPrice.getText().toString().trim();
				Intent intent = new Intent(this, QhjSearchResultListActivity.class);
				// The values are already trimmed and never null, so the ternaries yield the
				// trimmed text, or "" when blank. The result screen reads "" as "no filter".
				// Prices are passed as typed, with no numeric check.
				intent.putExtra("kw", TextUtils.isEmpty(kw)? "" : kw);
				intent.putExtra("pricelow", TextUtils.isEmpty(pricelowStr)? "" : pricelowStr);
				intent.putExtra("pricehigh", TextUtils.isEmpty(pricehighStr)? "" :  pricehighStr);
				intent.putExtra("tag", tag);
				startActivity(intent);
			break;
		default:
			break;
		}
	}

}
