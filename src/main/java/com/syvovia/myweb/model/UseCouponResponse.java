/*
 * Pairs a MyOrder2 with a message text; toString nests the order's own toString output.
 */
package com.syvovia.myweb.model;

/** 店铺订单详情页 线下标记使用优惠券 返回值*/
public class UseCouponResponse {
	public MyOrder2 order;
	public String message;
	@Override
	public String toString() {
		return "UseCouponResponse [order=" + order + ", message=" + message
				+ "]";
	}
	
}
