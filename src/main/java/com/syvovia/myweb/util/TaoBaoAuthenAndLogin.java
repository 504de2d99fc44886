/*
 * Runs a two-step login. AlibcLogin.showLogin opens the SDK login screen, and on success
 * doAuthenAndLogin POSTs the SDK session's user data, the app's own uid and common parameters to
 * the server's doAuthenAndLogin.do endpoint. A JSON reply whose result equals "success" calls the
 * listener and sets AppApplication.authenflag to "0". Any other reply, an unparsable body or a
 * network error shows one reused warning dialog instead. The Activity passed in backs the request
 * queue, the common parameters and the dialog.
 */
package com.syvovia.myweb.util;

import android.app.Activity;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.view.SimpleDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaoBaoAuthenAndLogin {

    Activity activity;

    OnTBLoginListener listener;
    private SimpleDialog dialog;

    public TaoBaoAuthenAndLogin(Activity activity,OnTBLoginListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * 显示淘宝登录
     */
    public void showTaobaoLogin() {
        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        alibcLogin.showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int i, String s, String s1) {
                // 淘宝登录成功后进行用户授权
                doAuthenAndLogin();
            }

            // Login failures are dropped: no server call, no dialog and no listener callback
            // follow.
            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     * 向服务器提交淘宝用户信息进行授权登录
     */
    public void doAuthenAndLogin(){
        // One Volley queue is created once and shared by all calls.
        RequestQueue mQueue = CommonUtil.getSharedQueue(activity);
        String postUrl = CommonUtil.getPostUrl("doAuthenAndLogin.do");
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, postUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Checking has() first sends a reply without a result field to the
                            // else branch instead of to getString's JSONException. Both paths show
                            // the dialog.
                            if (jsonObject.has("result")&& "success".equals(jsonObject.getString("result"))){
                                if (listener!=null)
                                    listener.onSuccess();
                                // The listener runs before authenflag is set, so code inside
                                // onSuccess still sees the previous flag value.
                                AppApplication.authenflag="0";
                            }else {
                                showDialog();
                            }
                        } catch (JSONException e) {
                            showDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showDialog();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                Session session = AlibcLogin.getInstance().getSession();
                // user_id comes from the userId query parameter of the session's avatar URL. When
                // that parameter is absent, an empty string is sent instead of null.
                String userId = CommonUtil.getUrlSearch(session.avatarUrl,"userId");
                params.put("user_id",userId==null?"" : userId);
                params.put("user_name",session.nick);
                params.put("open_uid",session.openId);
                params.put("bg_userid",AppApplication.uid);
                // putAll runs last, so a common parameter sharing a key with one above overwrites
                // it.
                params.putAll(CommonUtil.commonMapParams(activity));
                return params;
            }
        };
        mQueue.add(mStringRequest);
    }

    private void showDialog() {
        // The dialog is built once per instance and reused, so repeated failures show the same
        // dialog with the same confirm handler.
        if (dialog==null){
            dialog = new SimpleDialog(activity, new SimpleDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // With a listener, confirming is treated like a successful login and hands
                    // control to the listener. Without one, confirming only dismisses the dialog.
                    if (listener!=null) {
                        listener.onSuccess();
                    }else {
                        dialog.dismissDialog();
                    }
                }
            });
            dialog.setMsg("淘宝接口异常，现在购买将不能及时反馈订单，需确认收货后返回");
        }
        dialog.show();
    }

    /**
     * Callback for a successful server reply or a confirmed warning dialog.
     */
    public interface OnTBLoginListener{

        void onSuccess();
    }
}
