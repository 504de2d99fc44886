/*
 * Shows a form for adding or editing one account number and posts it to the server. onCreateView
 * reads a CashcardResponse and an action string from the arguments, builds the views, attaches
 * listeners, then prefills the field. A TextWatcher keeps save enabled only while the trimmed
 * input is non-empty. Save goes through saveOrEditZhifubaoToServer, whose Volley POST picks its
 * endpoint from the action and closes the host activity on success; the RequestQueue lives as long
 * as the view.
 */
package com.syvovia.myweb.storm.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.syvovia.myweb.storm.model.CashcardResponse;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.T;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ZhifuBaoFragment extends Fragment implements View.OnClickListener{
	private TextView name;
	private EditText editzhifubao;
	private View save,toMain,cancel;

	private CashcardResponse cashcardResponse;
	private RequestQueue mQueue;
	private Context context;
	
	private String action;//表示是编辑还是添加账号
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myaccount_addoredit_zhifubao, null);
		
		// getArguments() must be non-null and carry a CashcardResponse under this key, since
		// initData dereferences it without a check.
		cashcardResponse = (CashcardResponse) getArguments().getSerializable("cashcardResponse");
		action=getArguments().getString("action");
		
		context=getActivity();
		
		// A new queue is made for each created view and stopped again in onDestroyView.
		mQueue = Volley.newRequestQueue(context);
		
		name = (TextView) view.findViewById(R.id.name);
		editzhifubao = (EditText) view.findViewById(R.id.editzhifubao);
		
		save=view.findViewById(R.id.save);
		toMain=view.findViewById(R.id.toMain);
		cancel=view.findViewById(R.id.cancel);
		
		// Starts disabled; only the TextWatcher from setListener enables it, once the field holds
		// non-blank text.
		save.setEnabled(false);
		
		GradientDrawable gd = new GradientDrawable();
		gd.setCornerRadius(CommonUtil.dip2px(context, 6));
		gd.setStroke(CommonUtil.dip2px(context, 1), Color.parseColor("#9A9A9A"));
		gd.setColor(Color.parseColor("#ffffff"));
		toMain.setBackgroundDrawable(gd);
		// Listeners are attached before initData so that prefilling the field fires
		// afterTextChanged and enables save for an existing account.
		setListener();
		
		initData();
		
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mQueue.stop();
	}

	
	private void initData() {
		name.setText("姓名："+cashcardResponse.realname);
		// Prefills only for a card whose cardtypeid is 1, the same type id that getParams sends;
		// any other card leaves the field empty and save disabled.
		if (cashcardResponse.card!=null
				&& cashcardResponse.card.cardno!=null
				&& cashcardResponse.card.cardtypeid==1) {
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
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so input of only spaces such as "   " counts as empty: cancel is hidden
				// and save disabled.
				if (editzhifubao.getText().toString().trim().length()>0) {
					cancel.setVisibility(View.VISIBLE);
					save.setEnabled(true);
				}else {
					cancel.setVisibility(View.INVISIBLE);
					save.setEnabled(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toMain:
			Intent intent = new Intent(context,Main.class);
			intent.putExtra("from", "AddOrEditCashcardActivity");
			startActivity(intent);
			getActivity().finish();
			break;
		case R.id.cancel:
			editzhifubao.setText("");
			break;
		case R.id.save:
			saveOrEditZhifubaoToServer();
			break;
		default:
			break;
		}
	}

	
	/**说明：编辑或者保存账号信息
	 * 
	 */
	private void saveOrEditZhifubaoToServer() {
		// When isNetworkAvailable returns 0 no request is built and showShortNetError is called
		// instead.
		if (CommonUtil.isNetworkAvailable(context)==0) {
			T.showShortNetError(context);
		}else {
			// Only the exact action "addAccount" selects saveUserCard.do; "editAccount", null or
			// any other value selects editUserCard.do.
			StringRequest stringRequest=new StringRequest(Request.Method.POST, CommonUtil.getPostUrl(("addAccount".equals(action))?"saveUserCard.do":"editUserCard.do"), new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObject=new JSONObject(response);
						if (jsonObject.has("result")) {
							// A non-success result with a non-blank msg passes that msg to
							// T.showShort; a reply without a result key, or with a blank msg,
							// changes nothing.
							if (jsonObject.getString("result").equals("success")) {
								if ("addAccount".equals(action)) {
									// Adding sets hasbank on the shared userInfo to 1 before the
									// activity finishes.
									AppApplication.userInfo.hasbank=1;
									T.showShort(context, "添加成功");
								}else {
									T.showShort(context, "修改成功");
								}
								getActivity().finish();
							}else if (jsonObject.has("msg") && jsonObject.getString("msg").trim().length()>0) {
								T.showShort(context, jsonObject.getString("msg"));
							}
						}
					} catch (Exception e) {
						// Any exception here, such as a body that is not valid JSON, ends in the
						// same fixed failure text.
						T.showShort(context, "保存失败");
					}
				}
				
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					T.showShortNetError(context);
				}
			}){
				@Override
				protected Map<String, String> getParams() {
					// Volley calls getParams when it builds the POST body, so cardno is read from
					// the field at send time, not at click time.
					Map<String, String> requestParams = new HashMap<String,String>();
					requestParams.put("versioncode",
							CommonUtil.getVersionCode(context) + "");
					requestParams.put("channel", "tencentstore");
					requestParams.put("opsys", "apk");
					requestParams.put("uid", AppApplication.uid);
					requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
					requestParams.put("typeid", 1+"");
					requestParams.put("cardno", editzhifubao.getText().toString().trim());
					// cashcardid is sent only for "editAccount", and then cashcardResponse.card
					// must be non-null.
					if ("editAccount".equals(action)) {
						requestParams.put("cashcardid", cashcardResponse.card.id);
					}
					requestParams.put("equipno",CommonUtil.getDeviceId(context));
					return requestParams;
				}
			};
			mQueue.add(stringRequest);
		}
	}
}
