package com.syvovia.myweb.model;

import java.io.Serializable;

/**
 * Order record with more display flags than MyOrder. Here status is an int while MyOrder keeps it
 * as a string, so the two need a conversion to be compared.
 */
public class MyOrder2 implements Serializable {
    private static final long serialVersionUID = 1L;
    public String shopname;//店铺名称
    public String cashstr;//状态
    /**
     * cmoney alone does not say which kind of amount it is; read cflag first.
     */
    public int cflag;//金额标志（1预估反现，2实际反现）
    public String cmoney;//金额（预估反现，实际反现都是这个字段的金额，根据cflag区别具体的含义）
    public String credits;//积分（C.赠送积分，D.兑换积分-购买积分，E.兑换积分-率转余额，F.投票获得积分，G.消费抵用积分，H.签到积分，I.米快积分赠送，J.米快积分赠送退还，K.定向现金提取,L.签到--礼品券，M.签到--整点红包，N.邀请好友奖励，O.签到金蛋和实物,P.签到作弊积分,Q.批量获取用户积分,R.管理员操作-积分兑换单,S.提现失败退回积分,T.惊喜红包领取积分,U.彩金红包领取积分）
    public String jfb;//积分币（1，3）
    public int hdflag;//红包标志（1-所有  0-设置显示的）
    public int hdjl;//红包记录id
    public String hdunit;//红包单位
    public String id;//订单  消费码  对应的是 401
    public int imageflag;//图片显示标志(1显示，0不显示)
    public String imageurl;//图片
    public int issuper;//是否升级接单button 0不显示  1显示
    /**
     * orderfrom is an int here but a string in MyOrderDetail.
     */
    public int orderfrom;//0线上1线下
    public String orderno;//线上为订单编号   线下为自己设置的订单编号
    public String ordertime;//下单时间
    public int showshop;//升级接单栏(1显示，0不显示)
    public int status;//（status:1	已确认   显示 预估反现 2	已接单    显示 预估反现 3	反现中    显示 实际反现 4已取消   5	反现失败  显示 预估反现 6反现成功  显示 反现成功（不显示金额） 7投诉中 8	投诉失败）
    public String statusstr;//订单状态
    public String storename;//商家/账号名称
    public String suretime;//确认时间 只有status=1的时候才用的着
    public String willapprovedtime;//预计下次审核时间
    public String fhflag;

    public String costs;//订单信息参数
    public String couponname;
    public String cunit;
    public String temp;
    public String productname;
    public String statusinfo;//订单状态详情
    public String storeid;//dianpu id
    private String authenflag;//认证标志（0 未认证  1认证）

    /**
     * Prints every field, including the private authenflag.
     */
    @Override
    public String toString() {
        return "MyOrder2 [shopname=" + shopname + ", cashstr=" + cashstr + ", cflag=" + cflag + ", cmoney=" + cmoney + ", credits=" + credits + ", jfb=" + jfb
                + ", hdflag=" + hdflag + ", hdjl=" + hdjl + ", hdunit=" + hdunit + ", id=" + id + ", imageflag=" + imageflag + ", imageurl=" + imageurl
                + ", issuper=" + issuper + ", orderfrom=" + orderfrom + ", orderno=" + orderno + ", ordertime=" + ordertime + ", showshop=" + showshop
                + ", status=" + status + ", statusstr=" + statusstr + ", storename=" + storename + ", suretime=" + suretime + ", willapprovedtime="
                + willapprovedtime + ", fhflag=" + fhflag + ", costs=" + costs + ", couponname=" + couponname + ", cunit=" + cunit + ", temp=" + temp
                + ", productname=" + productname + ", statusinfo=" + statusinfo + ", storeid=" + storeid + ", authenflag=" + authenflag + "]";
    }

}
