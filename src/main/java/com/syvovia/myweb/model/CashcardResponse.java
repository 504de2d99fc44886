package com.syvovia.myweb.model;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: CashcardResponse
 * @Description:获取支付宝信息 返回
 */
public class CashcardResponse implements Serializable {
	public List<Bank> bank;//银行卡 类别
	/**
	 * ZhifuBaoFragment appends this to the name label, so a null value shows as "null".
	 */
	public String realname;// 姓名
	public String result;// 成功ok失败error
	public Card card;//可以为 null
	public List<Regional> regional;//可以为 null
	@Override
	public String toString() {
		return "CashcardResponse [bank=" + bank + ", realname=" + realname
				+ ", result=" + result + ", card=" + card + ", regional="
				+ regional + "]";
	}
	
	
}
