/*
 * Takes a pasted link, sends it with uid and code as a GET to convertSpeTracertUrlList.do, and
 * opens SpinChainResultActivity with the short links the server returns. A text watcher switches
 * the convert button's background between its empty and filled look. onClick starts
 * doSpinChainTask only when the text is not empty. Gson fills the private SpinChainBean and SCBean
 * classes by field name, so their fields must match the response keys result, link and shortlink.
 */
package com.syvovia.myweb.activity.chain;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.auth.third.core.util.StringUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.T;

import java.util.HashMap;
import java.util.List;

public class SpinChainActivity extends BaseActivity implements View.OnClickListener{

	private TextView title;
	private ProgressBar progressbar_loading;
	private EditText content_tv;
	private RelativeLayout rl_tip;
	private ImageView cancel_iv;
	private Button btn_clear;
	private RelativeLayout rl_btn_chain;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_spin_chain);
		
		progressbar_loading = (ProgressBar) findViewById(R.id.progressbar_loading);
		rl_tip = (RelativeLayout) findViewById(R.id.rl_tip);
		rl_btn_chain = (RelativeLayout)findViewById(R.id.rl_btn_chain);
		cancel_iv = (ImageView) findViewById(R.id.cancel_iv);
		content_tv = (EditText)findViewById(R.id.content_tv);
		title = (TextView)findViewById(R.id.title);
		btn_clear = (Button) findViewById(R.id.btn_clear);
		
		setListener();
		
		content_tv.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// This runs after every edit, including setText("") from the clear button, so
				// clearing the text also resets the button's look.
				if(s.length() == 0){
					rl_btn_chain.setBackgroundResource(R.drawable.long_textview_button_chain_un);
				}else{
					rl_btn_chain.setBackgroundResource(R.drawable.long_textview_button_chain);
				}
			}
		});
	}
	
	private void setListener(){
		cancel_iv.setOnClickListener(this);
		rl_btn_chain.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
	}
	
	@Override
	protected void initData() {
		title.setText("转链");
	}
	
	private void doSpinChainTask(String link){
		// Every exit path of both callbacks below hides this spinner again.
		progressbar_loading.setVisibility(View.VISIBLE);
		
		requestParams = new HashMap<String, String>();
        requestParams.put("uid", AppApplication.uid);
        requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
        requestParams.put("link", link);
        
        StringRequest stringRequest = new StringRequest(CommonUtil.getGetUrl(
                "convertSpeTracertUrlList.do", requestParams), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                spinChainBean = GsonTools.changeGsonToBean(response, SpinChainBean.class);
                if ("success".equals(spinChainBean.result)) {
                	List<SCBean> linklist = spinChainBean.link;
                	// Each short link is followed by a newline, so links a and b become a,
                	// newline, b, newline, ending with a trailing newline.
                	StringBuffer sb_link = new StringBuffer();
                	// A success result with a null or empty link list is still treated as a
                	// failure. The early return skips the hide call further down, so the spinner
                	// is hidden here instead.
                	if (linklist != null && linklist.size() > 0) {
						for(int i = 0; i < linklist.size(); i++){
							sb_link.append(linklist.get(i).shortlink);
							sb_link.append("\n");
						}
					} else {
						T.showShort(context, "转链失败，请稍后再试!");
						CommonUtil.hideView(progressbar_loading);
						return;
					}
                	// Only the joined short links are passed on, under the "shortlink" extra that
                	// SpinChainResultActivity reads.
                	Intent intent = new Intent(context, SpinChainResultActivity.class);
                	intent.putExtra("shortlink", sb_link.toString());
                	startActivity(intent);
                }else{
					T.showShort(context, "转链失败，请稍后再试!");
				}
                CommonUtil.hideView(progressbar_loading);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtil.hideView(progressbar_loading);
                T.showShort(context, "转链失败，请稍后再试!");
            }
        });
        mQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_clear:
			content_tv.setText("");
			break;
		case R.id.cancel_iv:
			rl_tip.setVisibility(View.GONE);
			break;
		case R.id.rl_btn_chain:
			String link = content_tv.getText().toString();
			// Empty text gets a toast and sends no request.
			if(!StringUtil.isEmpty(link)){
				System.out.println("link : " + link);
				doSpinChainTask(link);
			}else{
				T.showShort(context, "链接不能为空!");
			}
			break;
		}
	}

	/**
	 * Holds the last parsed reply; it is assigned in onResponse and read there right away.
	 */
	private SpinChainBean spinChainBean;
	private class SpinChainBean {
		String result;
		List<SCBean> link;
	}
	
	private class SCBean{
		String tracerturl;//长链接
		String shortlink;//短链接
		String qrcodeImg;//二维码
	}
}
