/*
 * Shows one image with two tappable rectangles, defined in a 750-unit design space and scaled by
 * the image's laid-out width, which open other screens on touch-down. A broadcast carrying
 * FINISH_NEWWELFAREACTIVITY_ACTION closes this screen; the receiver is registered in initView and
 * unregistered in onDestroy.
 */
package com.syvovia.myweb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovia.myweb.R;

/**
 * @ClassName: NewWelfareActivity 新人福利
 */
public class NewWelfareActivity extends BaseActivity {
	/**
	 * Pixels per design unit, 0 until the first layout pass; while it is 0 every bound is 0, so
	 * only a touch at (0,0) matches.
	 */
	private float size;
	public static final String FINISH_NEWWELFAREACTIVITY_ACTION="finish_newwelfare";
	/**
	 * Any broadcast matching the registered action finishes the activity.
	 */
	private BroadcastReceiver myReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	@Override
	protected void initView() {
		setContentView(R.layout.activity_new_welfare);
		IntentFilter filter=new IntentFilter();
		filter.addAction(FINISH_NEWWELFAREACTIVITY_ACTION);
		registerReceiver(myReceiver, filter);
		((TextView) findViewById(R.id.title)).setText("新人福利");
		final ImageView img = (ImageView) findViewById(R.id.img);
		img.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					float x=event.getX();
					float y=event.getY();
					Intent intent=new Intent();
					// With a 1080 px wide image, size is 1.44 and this rectangle spans x 423.36 to
					// 691.2 and y 596.16 to 646.56.
					if(x>=294*size && x <= 480*size && y>=414*size && y<=449*size){
						//代金券
						intent.setClass(context, LargessCouponActivity.class);
						startActivity(intent);
					}
					else if(x>=192*size && x <= 560*size && y>=500*size && y<=577*size){
						//注册领券
						intent.setClass(context, RegisterActivity.class);
						intent.putExtra("from", "NewWelfareActivity");
						startActivity(intent);
					}
				}
				// Returning true for every event consumes the whole gesture, not only ACTION_DOWN.
				return true;
			}
		});
		img.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// 获取ImageView的宽度
                int width = img.getWidth(); 
                // Runs on every global layout, so size follows later width changes.
                size=width/750f;
				
			}
		});
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(myReceiver!=null){
			unregisterReceiver(myReceiver);
		}
	}
}
