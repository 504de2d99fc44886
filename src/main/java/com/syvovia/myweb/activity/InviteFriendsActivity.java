/*
 * Invite screen. initData builds the invite page URL from the logged-in uid, shows it, and
 * prepares a ShareUtils with a fixed title, image and that URL. Tapping share opens the share
 * panel from rl_total. onActivityResult passes results on to the share SDK's SSO handler for that
 * request code.
 */
package com.syvovia.myweb.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.tool.ConstanValue;
import com.syvovia.myweb.util.ShareUtils;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * 邀请好友：显示当前用户的邀请链接，并通过分享面板发给好友
 */
public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener {

	private View rl_total;
	private TextView inviteLink;
	private TextView share;
	private ShareUtils shareUtils;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_invite_friends);
		((TextView) findViewById(R.id.title)).setText("邀请好友");
		rl_total = findViewById(R.id.rl_total);
		inviteLink = (TextView) findViewById(R.id.inviteLink);
		share = (TextView) findViewById(R.id.share);
		share.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// With no user logged in, AppApplication.uid is empty, so the link ends in uid= with no
		// value.
		String url = ConstanValue.URL + "mweb/html/invite.html?uid=" + AppApplication.uid;
		inviteLink.setText(url);
		shareUtils = new ShareUtils(context, "一起来购物拿返利，注册就有红包！",
				ConstanValue.URL + "mweb/images/invite.png", url, "邀请你一起购物拿返利", null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share:
			if (shareUtils != null) {
				shareUtils.toShare(rl_total);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to the share SDK so an authorisation started while sharing can finish.
		if (shareUtils != null && shareUtils.getMController() != null) {
			// A null handler means no share platform matches this request code, so such results
			// are left alone.
			UMSsoHandler ssoHandler = shareUtils.getMController().getConfig().getSsoHandler(requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}
}
