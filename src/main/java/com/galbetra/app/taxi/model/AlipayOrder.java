/*
 * Returned by the recharge request; the recharge screen only checks whether it is null.
 */
package com.galbetra.app.taxi.model;

public class AlipayOrder {
	private String orderInfo;

	public AlipayOrder() {
	}

	public void setOrderInfo(String orderInfo) {
		this.orderInfo = orderInfo;
	}
}
