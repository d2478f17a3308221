/*
 * Holds a score, a remaining balance, and the real-time and scheduled call prices.
 */
package com.galbetra.app.taxi.model;

public class CallPrice {
	private int score;
	/**
	 * These amounts are boxed Floats, so an unset one is null rather than 0, and unboxing it
	 * throws.
	 */
	private Float remainingSum;
	private Float realtimePrice;
	private Float schedulePrice;

	public CallPrice() {
	}

	public int getScore() {
		return score;
	}

	public Float getRemainingSum() {
		return remainingSum;
	}

	public Float getRealtimePrice() {
		return realtimePrice;
	}

	public Float getSchedulePrice() {
		return schedulePrice;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setRemainingSum(Float remainingSum) {
		this.remainingSum = remainingSum;
	}

	public void setRealtimePrice(Float realtimePrice) {
		this.realtimePrice = realtimePrice;
	}

	public void setSchedulePrice(Float schedulePrice) {
		this.schedulePrice = schedulePrice;
	}
}
