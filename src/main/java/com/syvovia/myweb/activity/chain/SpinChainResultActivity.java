/*
 * Shows the short links passed in the "shortlink" extra, copies them to the clipboard when asked,
 * and lets the user close the tip banner. The handler field takes a message whose data Bundle
 * carries a "filepath". It hides the spinner and then either opens a share panel for that image
 * over rl_total or, when the path is empty, shows a failure toast.
 */
package com.syvovia.myweb.activity.chain;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.auth.third.core.util.StringUtil;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ShareUtils;
import com.syvovia.myweb.util.T;

public class SpinChainResultActivity extends BaseActivity implements View.OnClickListener{

	private TextView title;
	private ProgressBar progressbar_loading;
	private ImageView qcode_iv;
	private TextView url_tv;
	private TextView copy_tv;
	private TextView share_tv;
	private RelativeLayout rl_tip;
	private ImageView cancel_iv;
	private RelativeLayout rl_total;
	
	private ClipData myClip;  
	private ClipboardManager myClipboard; 
	private String shortlink;
	private ShareUtils shareUtils;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_spin_chain_result);
		
		progressbar_loading = (ProgressBar) findViewById(R.id.progressbar_loading);
		title = (TextView)findViewById(R.id.title);
		url_tv = (TextView)findViewById(R.id.url_tv);
		copy_tv = (TextView)findViewById(R.id.copy_tv);
		
		rl_tip = (RelativeLayout) findViewById(R.id.rl_tip);
		rl_total = (RelativeLayout) findViewById(R.id.rl_total);
		cancel_iv = (ImageView) findViewById(R.id.cancel_iv);
		myClipboard = (ClipboardManager) getSystemService(context.CLIPBOARD_SERVICE);
		setListener();
	}
	
	private void setListener(){
		copy_tv.setOnClickListener(this);
		cancel_iv.setOnClickListener(this);
	}
	
	@Override
	protected void initData() {
		title.setText("转链成功");
		shortlink = getIntent().getStringExtra("shortlink");
		url_tv.setText(shortlink);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.copy_tv:
			// The whole extra is copied, so when there are several links the clipboard gets all of
			// them, separated by newlines.
			myClip = ClipData.newPlainText("text", shortlink);
			myClipboard.setPrimaryClip(myClip);
			T.showShort(context, "已复制");
			break;
		case R.id.cancel_iv:
			rl_tip.setVisibility(View.GONE);
			break;
		}
	}

	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//注意：handleMessage里面的代码同样会在与new Handler()同一个线程里面的执行  
			CommonUtil.hideView(progressbar_loading);
			Bundle b =msg.getData();
			String filepath = b.getString("filepath");
			if(!StringUtil.isEmpty(filepath)){
				// The share helper is built only for the first message that has a path; a later
				// such message finds shareUtils already set and opens nothing.
				if(shareUtils == null){
					// Only the last argument, the file path, is filled in; the content, picture,
					// link and title slots that the brand page uses are all null here.
					shareUtils = new ShareUtils(context, null, null, null, null, filepath);
					shareUtils.toShare(rl_total);
				}
			}else{
				T.showShort(context, "分享图片失败");
			}
		}
	};
	
}
