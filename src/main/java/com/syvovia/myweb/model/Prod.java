package com.syvovia.myweb.model;

/**
 * btnflag and hascoupon start as "2", so an object whose flags are never set reads as "buy now"
 * with a coupon.
 */
public class Prod {
    public String btnflag = "2";//按钮状态 0"去查看" 1"查看返利" 2" 马上购买" 3"发布返利"
    public String hascoupon = "2";//有无券标志 1=无 2=有
    public String pic;//产品图片链接
    public String pid;//产品id
    public String price;//产品原价
    public String oprice;
    public String prodesc;//描述文字
    public String prodgroup;//所属分组(0表示JX)
    public int remain;//产品剩余量
    public String salenum;//已抢购数量
    public String sprice;//产品现价
    public String hasfan;//是否有返利标志 1="已返利" 2="有返利" 3="发布返利"
    public String cashback;
    public String couponmoney;//优惠券金额
    public String couponlink;//领取优惠券链接
    public String couponremain;//剩余领取数量
    public String percent;//返利比例
    public String clink;//	确认收货的链接
    public String id;
    public String logourl;//	店铺logo
    public String newprod;//（参与拼团产品标志0不显示非新品（一般是普通秒杀）1新品）
    public int isbc;//(华丽分割线)
    public String iskpl;
    public int tmall;
    public String tbpid;//	淘宝产品的id
    public String zflag;
    public String way;//顶部tab栏目确定
    public String wfan;
    public String fansflag;//左上角标值签(2=发布反利;1=已经反利)
    public String tbpname;//	淘宝产品的名字
    public int tlevel;//用户等级
    public int limitnums;//该产品每人限购数量 若为0则无限制
    public String storeName;//店铺名
    public String newhascoupon;//1:全网券

    public String authenflag;

    public int freepost;//此商品是否满免邮 1表示免邮
    public String isvideo;//此产品是否是视频广告位 0-否；1-是
    public String custominfo;//转链专用字段,由转链接口返回
    /**
     * Long rather than long, so it stays null when not set.
     */
    public Long hdid; //新版显示标签,只用返利专用,其他情况下都为空


}
