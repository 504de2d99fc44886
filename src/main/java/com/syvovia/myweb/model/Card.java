/*
 * Serializable payment account record; ZhifuBaoFragment reaches it through CashcardResponse.card
 * and reads cardno, cardtypeid and id. It must be Serializable because the fragment receives
 * CashcardResponse from a Bundle, and serialization walks into this field.
 */
package com.syvovia.myweb.model;

import java.io.Serializable;

public class Card implements Serializable{
	public String applyAmount;
    public String banchname;
    public String bankinfo;
    public int cardcate;//[必填]1:支付宝,2:银行卡
    public String cardno;
    public String city;
    /**
     * The fragment prefills cardno only when this equals 1.
     */
    public int cardtypeid;//[必填]
    /**
     * Sent as cashcardid when the fragment edits this card.
     */
    public String id;
    public String idcard;
    public String mobile;
    public String provice;
    public String realname;
    public String sendmoney;
    public String useflag;
    public String userid;
    @Override
    public String toString() {
        return "Card [applyAmount=" + applyAmount + ", banchname=" + banchname
                + ", bankinfo=" + bankinfo + ", cardcate=" + cardcate
                + ", cardno=" + cardno + ", city=" + city + ", cardtypeid="
                + cardtypeid + ", id=" + id + ", idcard=" + idcard
                + ", mobile=" + mobile + ", provice=" + provice + ", realname="
                + realname + ", sendmoney=" + sendmoney + ", useflag="
                + useflag + ", userid=" + userid + "]";
    }
	
}
