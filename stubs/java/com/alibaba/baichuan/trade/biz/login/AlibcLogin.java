// Stand-in for Alibaba Baichuan's AlibcLogin. Taobao sign-in is another app's service and is not rebuilt.
package com.alibaba.baichuan.trade.biz.login;

import com.ali.auth.third.core.model.Session;

/** showLogin succeeds at once with a local test session, logout ends it. */
public class AlibcLogin {

	private static final AlibcLogin INSTANCE = new AlibcLogin();
	private Session session;

	public static AlibcLogin getInstance() {
		return INSTANCE;
	}

	public synchronized void showLogin(AlibcLoginCallback callback) {
		if (session == null) {
			session = new Session();
			session.nick = "淘宝测试用户";
			session.openId = "test_taobao_openid_10001";
			session.avatarUrl = "http://localhost/avatar.png?userId=10001";
		}
		callback.onSuccess(0, session.openId, session.nick);
	}

	public synchronized void logout(AlibcLoginCallback callback) {
		Session old = getSession();
		session = null;
		callback.onSuccess(0, old.openId, old.nick);
	}

	/** The signed-in user's session; an empty one when nobody is signed in. */
	public synchronized Session getSession() {
		return session != null ? session : new Session();
	}
}
