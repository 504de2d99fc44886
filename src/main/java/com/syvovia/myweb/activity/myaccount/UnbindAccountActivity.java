/*
 * Lists the accounts bound to the current user and unbinds one when its row is tapped. initView
 * sets up the list and one reusable result dialog, and initData loads the bindings from
 * removeBindSet.do into an adapter. A tap stores the row index in position and sends removeBind.do
 * with that entry's apptype as fromsite. The reply switches the dialog between its success and
 * failure layouts and sets unbindStatus, which the dismiss listener reads together with position
 * to decide whether to drop the row.
 */
package com.syvovia.myweb.activity.myaccount;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.adapter.UnBindAccountAdapter;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class UnbindAccountActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private List<Bind> mBindlist;
	private UnBindAccountAdapter adapter;
	private AlertDialog dialog;
	private View dialogView,ll_fail;
	private TextView successView;
	private TextView btn;
	private int unbindStatus=0;//0表示解绑成功 1表示解绑失败
	/**
	 * Index of the tapped row, kept here because the dismiss listener runs only after the request
	 * returns and the dialog closes.
	 */
	private int position=0;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_myaccount_unbind);
		((TextView) findViewById(R.id.title)).setText("账号绑定设置");
		// One map serves both requests; each request puts uid and code again before the URL is
		// built.
		requestParams=new HashMap<>();
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		initDialog();
		
	}


	/**
	 * Builds the dialog once with a white 8dp rounded card and an orange 4dp button; show()
	 * attaches the view later. The button only dismisses, so all follow-up work happens in the
	 * dismiss listener.
	 */
	private void initDialog() {
		dialog = new AlertDialog.Builder(this).create();
		dialogView = inflater.inflate(R.layout.dialog_unbind, null);
		successView = (TextView) dialogView.findViewById(R.id.success);
		ll_fail=dialogView.findViewById(R.id.ll_fail);
		btn=(TextView) dialogView.findViewById(R.id.btn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		// A tap outside cannot close the dialog, so the button or back press triggers the dismiss
		// logic.
		dialog.setCanceledOnTouchOutside(false);
		GradientDrawable gradientDrawable=new GradientDrawable();
		gradientDrawable.setColor(Color.parseColor("#ffffff"));
		gradientDrawable.setCornerRadius(CommonUtil.dip2px(this, 8f));
		dialogView.setBackgroundDrawable(gradientDrawable);
		GradientDrawable buttonGradientDrawable=new GradientDrawable();
		buttonGradientDrawable.setColor(Color.parseColor("#ff8201"));
		buttonGradientDrawable.setCornerRadius(CommonUtil.dip2px(this, 4f));
		btn.setBackgroundDrawable(buttonGradientDrawable);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The row is removed only on success; on failure the list is kept so the user can
				// tap again. Example: with 2 rows, removing one leaves size 1 and refreshes;
				// removing the last leaves 0, returns result 1122 and finishes.
				if(unbindStatus==0){
				  mBindlist.remove(position);
				  if(mBindlist.size()==0){
					  setResult(1122,new Intent());
					  finish();
				  }else{
				    adapter.notifyDataSetChanged();
				  }
				}
				
			}
		});
	}

	@Override
	protected void initData() {
		// When offline no request is sent, so mBindlist and the adapter stay null.
		if (!CommonUtil.isNetworkAvailable(context))
			T.showShortNetError(this);
		else {
			getDataFromServer();
		}
	}

	private void getDataFromServer() {
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("code",CommonUtil.getCode(AppApplication.safe));
		StringRequest unbindRequest = new StringRequest(CommonUtil.getGetUrl(
				"removeBindSet.do", requestParams),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						UnbindResponse uResponse = GsonTools.changeGsonToBean(response, UnbindResponse.class);
						// Any result other than "success", including a missing one, shows the
						// server's msg instead of filling the list.
						if ("success".equals(uResponse.result)) {
							mBindlist=uResponse.bindlist;
							adapter = new UnBindAccountAdapter(context,uResponse.bindlist);
							listView.setAdapter(adapter);
						} else {
							T.showShort(context, uResponse.msg);
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShortNetError(context);
					}
				});
		mQueue.add(unbindRequest);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		this.position=position;
		handleUnbind(position);
	}

	private void handleUnbind(int position) {
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("code",CommonUtil.getCode(AppApplication.safe));
		// Final so the response callback can check whether the unbound account was a taobao one.
		final String fromsite = mBindlist.get(position).apptype;
		requestParams.put("fromsite",fromsite);
		StringRequest unbindRequest = new StringRequest(CommonUtil.getGetUrl(
				"removeBind.do", requestParams), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				UnbindResponse uResponse = GsonTools.changeGsonToBean(response, UnbindResponse.class);
				if ("success".equals(uResponse.result)) {
					successView.setVisibility(View.VISIBLE);
					ll_fail.setVisibility(View.GONE);
					btn.setText("朕知道了");
					unbindStatus=0;
					// After the server confirms a taobao unbind, the Alibaba trade SDK session is
					// also logged out.
					if ("taobao".equals(fromsite))
						taobaoLogout();
				} else {
					successView.setVisibility(View.GONE);
					ll_fail.setVisibility(View.VISIBLE);
					btn.setText("重新解绑");
					unbindStatus=1;
				}
				show();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error only shows a toast; no dialog opens, so unbindStatus and the
				// list stay as they were.
				T.showShortNetError(context);
			}
		});
		mQueue.add(unbindRequest);
	}

	/**
	 * Gson target for both endpoints; bindlist is read only from the removeBindSet.do reply.
	 */
	private class UnbindResponse {
		private String result;
		private String msg;
		private List<Bind> bindlist;

		@Override
		public String toString() {
			return "UnbindResponse [result=" + result + ", msg=" + msg
					+ ", bindlist=" + bindlist + "]";
		}
	}

	/**
	 * One bound account row; apptype is sent to the server as fromsite.
	 */
	public class Bind implements Serializable{
		public String apptype;
		public String logoname;
		public String logourl;
		public String userid;

		@Override
		public String toString() {
			return "Bind [apptype=" + apptype + ", logoname=" + logoname
					+ ", logourl=" + logourl + ", userid=" + userid + "]";
		}
	}
	public void show(){
		dialog.show();
	    // The content view is set after show() so the dialog window exists, and the size is
	    // applied last: on a 1080 px wide screen the width becomes 864 px and the height 141 dp.
	    dialog.setContentView(dialogView);
	    WindowManager.LayoutParams params=dialog.getWindow().getAttributes();
	    params.width=ScreenUtils.getScreenWidth(this)*4/5;
	    params.height=CommonUtil.dip2px(this, 141f);
	    params.dimAmount=0.5f;
	    dialog.getWindow().setAttributes(params);
	}

	/**
	 * 注销
	 */
	private void taobaoLogout() {
		AlibcLogin alibcLogin = AlibcLogin.getInstance();
		alibcLogin.logout(new AlibcLoginCallback() {
			@Override
			public void onSuccess(int loginResult, String openId,
					String nickname) {
				// authenflag becomes "1" only when the SDK logout succeeds; a failure is ignored.
				AppApplication.authenflag="1";
			}

			@Override
			public void onFailure(int code, String msg) {

			}
		});

	}
}
