/*
 * Holds the same five balance figures that Account carries: score, total and available amounts as
 * floats, and gift amount and count as ints, all set through setters.
 */
package com.galbetra.app.taxi.model;

public class UserMoney {
	private int score;
	private float totalAmount;
	private float availableAmount;
	private int giftAmount;
	private int giftCount;

	public UserMoney() {
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setTotalAmount(float totalAmount) {
		this.totalAmount = totalAmount;
	}

	public void setAvailableAmount(float availableAmount) {
		this.availableAmount = availableAmount;
	}

	public void setGiftAmount(int giftAmount) {
		this.giftAmount = giftAmount;
	}

	public void setGiftCount(int giftCount) {
		this.giftCount = giftCount;
	}
}
