/*
 * Serializable so that ZhifuBaoFragment can receive it through getSerializable, which also needs
 * the Bank and Regional entries and card to be Serializable when present.
 */
package com.syvovia.myweb.storm.model;

import java.io.Serializable;
import java.util.List;

public class CashcardResponse implements Serializable{
	public List<Bank> bank;
	public String realname;
	public String result;
	public Card card;
	public List<Regional> regional;
	@Override
	public String toString() {
		return "CashcardResponse [bank=" + bank + ", realname=" + realname
				+ ", result=" + result + ", card=" + card + ", regional="
				+ regional + "]";
	}
}
