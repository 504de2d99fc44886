/*
 * Shows four stacked images scaled to the screen width from a 750-unit-wide design, loads each
 * from a remote picture, and opens another screen when one of three of them is tapped. initView
 * finds the four image views and initData then sizes them, attaches this activity as their click
 * handler and starts the image loads, so initData depends on the fields initView sets.
 */
package com.syvovia.myweb.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.brand.BrandSuperDiscountActivity;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ScreenUtils;

/**
 * @ClassName: NewPeopleActivity 新人专享
 */
public class NewPeopleActivity extends BaseActivity implements View.OnClickListener {
	
	
	private ImageView bannerIv,lingquanIv,jrbqIv,quanIv;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_new_people);
		((TextView) findViewById(R.id.title)).setText("新人专享");
		bannerIv=(ImageView) findViewById(R.id.bannerIv);
		lingquanIv=(ImageView) findViewById(R.id.lingquanIv);
		jrbqIv=(ImageView) findViewById(R.id.jrbqIv);
		quanIv=(ImageView) findViewById(R.id.quanIv);
	}

	@Override
	protected void initData() {
		setViewSize();
		setListener();
		ImageUtil.myDefaultImageLoader("https://img.example/opt/siteimg/app/2017/newperson_banner.png", bannerIv);
		ImageUtil.myDefaultImageLoader("https://img.example/opt/siteimg/app/2017/newperson_lingquan.png", lingquanIv);
		ImageUtil.myDefaultImageLoader("https://img.example/opt/siteimg/app/2017/newperson_jrbq.png", jrbqIv);
		ImageUtil.myDefaultImageLoader("https://img.example/opt/siteimg/app/2017/newperson_quan.png", quanIv);
	}

	private void setListener() {
		lingquanIv.setOnClickListener(this);
		jrbqIv.setOnClickListener(this);
		quanIv.setOnClickListener(this);
	}

	private void setViewSize() {
		// Pixels per design unit: a 1080 px wide screen gives 1.44, so the banner becomes
		// (int)(1.44*386) = 555 px tall.
		float pxPerUnit=ScreenUtils.getScreenWidth(this)*1f/750;
		//轮播 750*386
		LinearLayout.LayoutParams bannerLp=(android.widget.LinearLayout.LayoutParams) bannerIv.getLayoutParams();
			bannerLp.height= (int) (pxPerUnit * 386);
			bannerIv.setLayoutParams(bannerLp);			
		LinearLayout.LayoutParams lingquanLp=(android.widget.LinearLayout.LayoutParams) lingquanIv.getLayoutParams();
			lingquanLp.height=(int) (pxPerUnit*144);
			lingquanIv.setLayoutParams(lingquanLp);		
		LinearLayout.LayoutParams jrbqLp=(android.widget.LinearLayout.LayoutParams) jrbqIv.getLayoutParams();
		// The chained assignment writes the height into the params and keeps it in jrbqheight: at
		// 1.44 px per unit, 320 units gives 460 px.
		int jrbqheight= jrbqLp.height=(int) (pxPerUnit*320);
			jrbqIv.setLayoutParams(jrbqLp);	
		LinearLayout.LayoutParams quanLp=(android.widget.LinearLayout.LayoutParams) quanIv.getLayoutParams();
			// quanIv reuses the same height, so these two images always match.
			quanLp.height=jrbqheight;
			quanIv.setLayoutParams(quanLp);
	}

	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lingquanIv:
				// The "from" extra tells RegisterActivity which screen opened it.
				startActivity(new Intent(context,RegisterActivity.class).putExtra("from", "NewPeopleActivity"));
				break;
			case R.id.jrbqIv:
				startActivity(new Intent(context, MustBuyActivity.class));
				break;
			case R.id.quanIv:
				//品牌折扣
				startActivity(new Intent(context, BrandSuperDiscountActivity.class));
				break;
			// bannerIv never gets this listener, so only the three handled ids arrive here.
			default:
				break;
			}
	}
}
