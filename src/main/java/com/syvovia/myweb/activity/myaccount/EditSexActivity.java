/*
 * Lets the user pick one of three sex options and saves the choice to the server only when they
 * leave the screen. initData pre-selects the incoming value by simulating a click, and onClick
 * records the pick in position while showing a marker in just that row. Both the back key and
 * goback go through editSexToServer, which compares position with the original sex. Once the save
 * finishes, or when nothing changed, returnResultIntent reports the resulting index with result
 * code 999 and closes the screen.
 */
package com.syvovia.myweb.activity.myaccount;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.T;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditSexActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout male;
	private RelativeLayout female;
	private RelativeLayout secret;
	/**
	 * Value received in the "sex" extra, or -1 when absent; it is the baseline for change
	 * detection and the value returned when a save fails.
	 */
	private int sex;
	/**
	 * Current selection: 0, 1 or 2 after a row is clicked, -1 until then.
	 */
	private int position = -1;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_myaccount_edit_sex);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("修改性别");
		male =  (RelativeLayout) findViewById(R.id.male);
		female =  (RelativeLayout) findViewById(R.id.female);
		secret =  (RelativeLayout) findViewById(R.id.secret);
		
		male.setOnClickListener(this);
		female.setOnClickListener(this);
		secret.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		sex = getIntent().getIntExtra("sex", -1);
		if(sex != -1){
			LinearLayout ll_total = (LinearLayout) findViewById(R.id.ll_total);
			// Offset by one inside ll_total, so sex 0 clicks child 1 and sex 2 clicks child 3;
			// performClick runs onClick, which sets position and the markers exactly as a user tap
			// would.
			View childView = ll_total.getChildAt(sex + 1);
			childView.performClick();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each case makes child 1 of the chosen row visible and hides it in the other two, so only
		// one marker shows at a time.
		switch (v.getId()) {
		case R.id.male:
			position = 0;
			male.getChildAt(1).setVisibility(View.VISIBLE);
			female.getChildAt(1).setVisibility(View.INVISIBLE);
			secret.getChildAt(1).setVisibility(View.INVISIBLE);
			break;
		case R.id.female:
			position = 1;
			female.getChildAt(1).setVisibility(View.VISIBLE);
			male.getChildAt(1).setVisibility(View.INVISIBLE);
			secret.getChildAt(1).setVisibility(View.INVISIBLE);
			break;
		case R.id.secret:
			position = 2;
			secret.getChildAt(1).setVisibility(View.VISIBLE);
			female.getChildAt(1).setVisibility(View.INVISIBLE);
			male.getChildAt(1).setVisibility(View.INVISIBLE);
			break;
					
		default:
			break;
		}
	}

	private void editSexToServer(final boolean goback, final View view) {
		// Offline with a changed value shows a network error and keeps the screen open; an
		// unchanged value exits even offline. If nothing was passed and nothing was clicked, both
		// are -1 and the exit returns -1.
		if(!CommonUtil.isNetworkAvailable(context) && position != sex){
			T.showShortNetError(this);
			return;
		}else if(position == sex){
			//没有更改东西就直接返回
			returnResultIntent(goback, view, true);
			return;
		}else{
			StringRequest mStringRequest = new StringRequest(Request.Method.POST,
	                CommonUtil.getPostUrl("updateUser.do"),
	                new Response.Listener<String>() {
	                    @Override
	                    public void onResponse(String response) {
	                    	try {
								JSONObject jsonObject = new JSONObject(response);
								String result = jsonObject.getString("result");
								if (result.equals("success")) {//修改信息成功
									// Mirrors the text sent in getParams into the cached user info
									// so other screens see the new value without reloading; 0 maps
									// to the male label, 1 to female, anything else to the private
									// label.
									AppApplication.userInfo.sex = (position == 0)?"男":((position == 1)?"女":"保密");
									returnResultIntent(goback, view, true);
								} else {
									T.showShort(context, "修改失败");
									// On failure the caller gets the original sex back rather than
									// the unsaved selection.
									returnResultIntent(goback, view, false);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								T.showShort(context, "修改失败");
								returnResultIntent(goback, view, false);
							}
	                    }
	                }, new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                    	T.showShort(context, "修改失败");
	                    	returnResultIntent(goback, view, false);
	                    }
	                }){
	            @Override
	            protected Map<String, String> getParams() {
	            	Map<String, String> map = new HashMap<String, String>();
	            	map.put("uid", AppApplication.uid);
					// The server receives the label text, not the numeric index.
					map.put("sex", (position == 0) ? "男"	: ((position == 1) ? "女" : "保密"));
					map.put("code", CommonUtil.getCode(AppApplication.safe));
					map.putAll(CommonUtil.commonMapParams(context));
	            	return map;
	            }
	        };
	        mQueue.add(mStringRequest);
		}
	}
	
	@Override
	public void onBackPressed() {
		// The screen closes only through returnResultIntent after the save resolves, not
		// immediately.
		editSexToServer(false, null);
	}
	/**
	 * 把操作结果返回给上一个Activity
	 */
	private void returnResultIntent(final boolean goback, View view, boolean format) {
		Intent intent = new Intent();
		// format true reports the new selection, false reports the original value.
		intent.putExtra("position", format?position:sex);
		setResult(999, intent);
		// Closes through the matching base path, so the route the user took to leave is kept after
		// the save.
		if(goback){
			super.goback(view);
		}else{
			super.onBackPressed();
		}
	}
	@Override
	public void goback(View view) {
		editSexToServer(true, view);
	}
}
