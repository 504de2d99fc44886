/*
 * Shares one piece of content to six social platforms through the Umeng social SDK, chosen from a
 * grid in a bottom popup. The constructor registers the platform handlers, builds the per-platform
 * share content and inflates the popup, in that order, because content setup uses the service that
 * platform setup creates. toShare shows the popup and dims the Activity. A grid tap checks for
 * WeChat, login and, for some platforms, OAuth before postShare hands the content to the SDK. The
 * arrays logo, logoName and mPlatformsArray are parallel, so one grid position picks the same
 * platform in all three.
 */
package com.syvovia.myweb.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.DialogActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享的通用工具类
 */
public class ShareUtils implements AdapterView.OnItemClickListener {

    private List<Map<String, Object>> data_list;
    private SimpleAdapter sim_adapter;

    /**
     * The three arrays must keep the same order and length; reordering one alone sends taps to the
     * wrong platform and shifts the position checks in onItemClick and authorShare.
     */
    private int logo[] = {R.drawable.logo_wechat_circle, R.drawable.logo_wechat, R.drawable.logo_qq,
            R.drawable.logo_qzone, R.drawable.logo_qq_weibo, R.drawable.logo_sina_weibo};
    private String[] logoName = {"朋友圈", "微信好友", "QQ", "QQ空间", "腾讯微博", "新浪微博"};
    private SHARE_MEDIA[] mPlatformsArray = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT, SHARE_MEDIA.SINA};

    private GridView gv_share;
    private UMSocialService mController;
    private PopupWindow sharePopupWindow;
    private String sharecontent;
    private String sharepicture;
    private String shareurl;
    private String sharetitle;
    private Context context;
    private OnShareListener onShareListener;

    public interface OnShareListener {
        void onShare();
    }

    public void setOnShareListener(OnShareListener onShareListener) {
        this.onShareListener = onShareListener;
    }

    /**
     * When set, the share uses this local image with only title and URL; when null, sharepicture
     * and sharecontent are used.
     */
    private String filepath;

    public ShareUtils(Context context, String sharecontent, String sharepicture, String shareurl, String sharetitle, String filepath) {
        super();
        this.context = context;
        this.sharecontent = sharecontent;
        this.sharepicture = sharepicture;
        this.shareurl = shareurl;
        this.sharetitle = sharetitle;
        this.filepath = filepath;
        // The context is cast to Activity in several places, so it must be an Activity.
        init();
    }

    private void init() {
        data_list = new ArrayList<Map<String, Object>>();

        configShare();
    }

    private void configShare() {
        // 配置SSO
        configPlatforms();
        // 设置分享内容
        setShareContent();
        View view = LayoutInflater.from(context).inflate(R.layout.zkbl_item_detail_share, null);
        sharePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Restores full background alpha after the popup closes, undoing the 0.5 dim set in
        // toShare.
        sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtils.setBackgroundAlpha((Activity) context, 1);
            }
        });
        CommonUtil.initPopwindow(sharePopupWindow);
        sharePopupWindow.setAnimationStyle(R.style.share_popwin_anim);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopupWindow.dismiss();
            }
        });
        gv_share = (GridView) view.findViewById(R.id.gv_share);
        data_list = getData();
        String[] from = new String[]{"image", "text"};
        int[] to = new int[]{R.id.img, R.id.text};
        sim_adapter = new SimpleAdapter(context, data_list, R.layout.invite_friend_share_gv_item, from, to);

        gv_share.setAdapter(sim_adapter);
        gv_share.setOnItemClickListener(this);
        // 拦截滑动事件，禁止网格滚动
        gv_share.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Move events are consumed so the grid never scrolls; taps still reach the item
                // click listener.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Appends one image-and-label entry per logo to data_list and returns that same list, which
     * the adapter reads; each call adds six more entries.
     */
    public List<Map<String, Object>> getData() {

        // logo和logoName的长度是相同的，这里任选其一都可以
        for (int i = 0; i < logo.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", logo[i]);
            map.put("text", logoName[i]);
            data_list.add(map);
        }

        return data_list;
    }

    private void configPlatforms() {
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(context,
                "YOUR_WX_APP_ID",
                "YOUR_WX_APP_SECRET");
        // Each handler is registered with the SDK; the circle handler is a second WeChat handler
        // switched to moments mode.
        wxHandler.addToSocialSDK();

        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(context,
                "YOUR_WX_APP_ID",
                "YOUR_WX_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        // 添加QQ、QZone平台
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) context, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();

        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity) context, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();

        // Tencent Weibo and Sina are set as the service's SSO handlers rather than added through
        // addToSocialSDK.
        mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
    }

    public UMSocialService getMController() {
        return mController;
    }

    /**
     * The listener runs before the popup appears at the bottom of v's window, and the Activity
     * background drops to half alpha.
     */
    public void toShare(View v) {
        if (onShareListener != null) {
            onShareListener.onShare();
        }
        sharePopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        ScreenUtils.setBackgroundAlpha((Activity) context, 0.5f);
    }

    private void setShareContent() {
        WeiXinShareContent weXinShareContent = new WeiXinShareContent();
        setShareInfo(weXinShareContent);

        CircleShareContent circleMedia = new CircleShareContent();
        setShareInfo(circleMedia);

        QQShareContent qqShareContent = new QQShareContent();
        setShareInfo(qqShareContent);


        QZoneShareContent txQZoneShareContent = new QZoneShareContent();
        setShareInfo(txQZoneShareContent);


        TencentWbShareContent txWbShareContent = new TencentWbShareContent();
        setShareInfo(txWbShareContent);

        SinaShareContent sinaShareContent = new SinaShareContent();
        setShareInfo(sinaShareContent);

    }


    /**
     * With no file path, the picture from sharepicture is attached; Tencent Weibo and Sina get
     * content and URL joined by a space as text, while the others get the content plus a separate
     * target URL. With a file path, only title, target URL and the local image are set. Either way
     * the content object is passed to mController.
     */
    private void setShareInfo(BaseShareContent shareContent) {

        if (filepath == null) {

            UMImage umImage = new UMImage(context, sharepicture);
            shareContent.setShareMedia(umImage);
            if (shareContent instanceof TencentWbShareContent || shareContent instanceof SinaShareContent) {
                shareContent.setShareContent(sharecontent + " " + shareurl);
            } else {
                shareContent.setShareContent(sharecontent);
                shareContent.setTargetUrl(shareurl);
            }
            shareContent.setTitle(sharetitle);
        } else {
            shareContent.setTitle(sharetitle);
            shareContent.setTargetUrl(shareurl);
            UMImage image = new UMImage(context, filepath);
            shareContent.setShareImage(image);
        }
        mController.setShareMedia(shareContent);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //微信分享     
        if ((position == 0 || position == 1) && !CommonUtil.isAvilible(context, "com.tencent.mm")) {
            Intent intent = new Intent(context,DialogActivity.class);
            intent.putExtra("msg","系统检测到当前设备上没有安装微信，请先下载安装后再试！");
            context.startActivity(intent);
            return;
        }
        authorShare(position);
    }

    public void authorShare(final int position) {

        // Nothing happens when CommonUtil.isNoLogin returns true.
        if (CommonUtil.isNoLogin(context)) {
            return;
        }

        // Positions 2, 4 and 5 (QQ, Tencent Weibo, Sina) need an authenticated session; without
        // one, OAuth runs first and the share is posted only on completion, an error shows a toast
        // and a cancel does nothing.
        if (position == 2 || position == 4 || position == 5) {
            if (!OauthHelper.isAuthenticated(context, mPlatformsArray[position])) {
                mController.doOauthVerify(context, mPlatformsArray[position], new SocializeListeners.UMAuthListener() {
                    @Override
                    public void onError(SocializeException e, SHARE_MEDIA platform) {
                        T.showShort(context, "授权错误,分享失败");
                    }

                    @Override
                    public void onComplete(Bundle bundle, SHARE_MEDIA platform) {
                        postShare(position);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }
                });
            } else {
                postShare(position);
            }
        } else {
            postShare(position);
        }
    }

    /**
     * Hands the share to the SDK for the platform at this grid position, reporting through
     * mShareListener.
     */
    private void postShare(int position) {
        mController.postShare(context,
                mPlatformsArray[position], mShareListener);
    }


    SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int stCode,
                               SocializeEntity entity) {
            // Only status 200 shows the success toast; other codes are silent.
            if (stCode == 200) {
                T.showShort(context, "分享成功 ");
            }
        }
    };
}
