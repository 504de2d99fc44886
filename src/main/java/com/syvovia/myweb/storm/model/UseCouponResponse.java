/*
 * Returns the affected MyOrder2 order together with a message; toString nests the order's own
 * toString output.
 */
package com.syvovia.myweb.storm.model;

/**
 * 使用优惠券返回对象
 */
public class UseCouponResponse {

	public MyOrder2	order;
	public String	message;

	
	public UseCouponResponse() {
		super();
	}


	@Override
	public String toString() {
		return "UseCouponResponse [order=" + order + ", message=" + message + "]";
	}

	
	
	
}
