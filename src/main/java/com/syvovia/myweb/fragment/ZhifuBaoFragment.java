/*
 * Form for adding or editing one payment account number of type 1 for the user whose real name it
 * shows, then posting it to the server. onCreateView reads a CashcardResponse and an action string
 * from the fragment arguments, creates this fragment's own Volley queue, wires the listeners and
 * fills the form through initData. The text watcher keeps save enabled only while the trimmed
 * input is non-empty. A save click posts to saveUserCard.do when action is "addAccount" and to
 * editUserCard.do otherwise, and a success reply closes the host activity; onDestroyView cancels
 * every queued request and stops the queue.
 */
package com.syvovia.myweb.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.Main;
import com.syvovia.myweb.model.CashcardResponse;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.T;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ZhifuBaoFragment extends Fragment implements View.OnClickListener{
	/**
	 * Taken from the arguments; supplies the shown name, the prefilled number and, for edits, the
	 * card id sent as cashcardid.
	 */
	private CashcardResponse cashcardResponse;
	/**
	 * Compared with "addAccount" and "editAccount"; any other value posts to the edit endpoint but
	 * sends no cashcardid.
	 */
	private String action;
	private TextView name;
	private EditText editzhifubao;
	private View save;
	private View toMain;
	private View cancel;
	private Context context;
	/**
	 * Created anew in each onCreateView and stopped in onDestroyView, so it lives only as long as
	 * the view.
	 */
	private RequestQueue mQueue;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_myaccount_addoredit_zhifubao, null);
		// Both argument keys are required: a missing CashcardResponse makes initData throw a
		// NullPointerException on realname.
		cashcardResponse=(CashcardResponse) getArguments().getSerializable("cashcardResponse");
		action=getArguments().getString("action");
		context=getActivity();
		mQueue = Volley.newRequestQueue(context);
		name=(TextView) view.findViewById(R.id.name);
		editzhifubao=(EditText) view.findViewById(R.id.editzhifubao);
		save=view.findViewById(R.id.save);
		toMain=view.findViewById(R.id.toMain);
		cancel=view.findViewById(R.id.cancel);
		// Starts disabled; the text watcher turns it on as soon as the field holds non-blank text.
		save.setEnabled(false);
		// Rounded white background with a 1 dp grey border for the toMain view; dip2px gives the
		// pixel sizes for this screen.
		GradientDrawable gd = new GradientDrawable();
		gd.setCornerRadius(CommonUtil.dip2px(context, 6));
		gd.setStroke(CommonUtil.dip2px(context, 1), Color.parseColor("#9A9A9A"));
		gd.setColor(Color.parseColor("#ffffff"));
		toMain.setBackgroundDrawable(gd);
		// Listeners must be attached before initData, because prefilling the number then runs
		// afterTextChanged, which enables save and shows cancel; in the other order an existing
		// number would leave save disabled.
		setListener();
		initData();
		return view;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mQueue!=null){
			// The filter accepts every request, so all pending calls are cancelled and Volley
			// delivers no response after the view is gone.
			mQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
			mQueue.stop();
		}
	}
	private void initData() {
		name.setText("姓名："+cashcardResponse.realname);
		// Prefills only from an existing card of type 1 with a number; no card, a null number or
		// another type leaves the field empty.
		if(cashcardResponse.card!=null&& cashcardResponse.card.cardno!=null&&cashcardResponse.card.cardtypeid==1){
			editzhifubao.setText(cashcardResponse.card.cardno);
		}
	}
	private void setListener() {
		save.setOnClickListener(this);
		toMain.setOnClickListener(this);
		cancel.setOnClickListener(this);
		editzhifubao.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only input counts as empty, so "  " keeps save disabled and hides
				// cancel.
				if(editzhifubao.getText().toString().trim().length()>0){
					cancel.setVisibility(View.VISIBLE);
					save.setEnabled(true);
				}else{
					cancel.setVisibility(View.INVISIBLE);
					save.setEnabled(false);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			editzhifubao.setText("");
			break;
		case R.id.save:
			saveOrEditZhifubaoToServer();
			break;
		case R.id.toMain:
			// Goes back to Main with the extra from set to "AddOrEditCashcardActivity", then
			// finishes the current activity.
			Intent intent = new Intent(context, Main.class);
			intent.putExtra("from", "AddOrEditCashcardActivity");
			startActivity(intent);
			getActivity().finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置收款账号信息
	 */
	private void saveOrEditZhifubaoToServer() {
		// Without a network no request is built or queued.
		if(!CommonUtil.isNetworkAvailable(context)){
			T.showShortNetError(context);
			return;
		}
		String url = "";
		if("addAccount".equals(action)){
			url += "saveUserCard.do";
		}else{
			url += "editUserCard.do";
		}
		StringRequest sRequest = new StringRequest(
				Request.Method.POST, 
				CommonUtil.getPostUrl(url), 
				new Response.Listener<String> () {

					@Override
					public void onResponse(String response) {
						try{
							// Only result equal to "success" closes the activity; another result
							// shows msg when it is non-blank, and a reply without result changes
							// nothing.
							JSONObject jsonObject = new JSONObject(response);
							if(jsonObject.has("result")){
								if(jsonObject.getString("result").equals("success")){
									if("addAccount".equals(action)){
										// Marks on the shared user info that an account now
										// exists; edits leave hasbank as it was.
										AppApplication.userInfo.hasbank=1;
										T.showShort(context, "添加成功");
									}else{
										T.showShort(context, "修改成功");
									}
									getActivity().finish();
								}else{
									//error直接弹出msg
									if(jsonObject.has("msg") && jsonObject.getString("msg").trim().length()>0){
										T.showShort(context, jsonObject.getString("msg"));
									}
								}
							}
						}catch (Exception e) {
							// Any failure in this block, such as a body that is not JSON, lands
							// here instead of crashing.
							T.showShort(context, "保存失败");
						}
					}
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShortNetError(context);
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", AppApplication.uid);
				params.put("code", CommonUtil.getCode(AppApplication.safe));
				// Type 1 is the same cardtypeid that initData prefills from.
				params.put("typeid", "1");
				params.put("cardno", editzhifubao.getText().toString().trim());
				if("editAccount".equals(action)){//修改支付宝信息，需要传入id;添加支付宝信息，不需要传入id
					// Editing needs cashcardResponse.card to be non-null, or building the body
					// throws.
					params.put("cashcardid", cashcardResponse.card.id);
				}
				// Added last, so any common key that clashes with one above overwrites it.
				params.putAll(CommonUtil.commonMapParams(context));
				return params;
			}
		};
		mQueue.add(sRequest);
	}

}
