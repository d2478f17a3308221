/*
 * Read-only, serializable record of a booked taxi call, covering the order, car, company, trip
 * endpoints, times, payment and three ratings. Apart from the id and the scores, every value is
 * text, including times and the amount, so callers must parse them before comparing or
 * calculating. Because it is Serializable, a record can be passed between screens as an Intent
 * extra.
 */
package com.galbetra.app.taxi.model;

import java.io.Serializable;

public class BookCallRecord implements Serializable {
	private int Id;
	/**
	 * OrderId is text here, while RealTimeCallRecord stores its OrderId as an int.
	 */
	private String OrderId;
	private String OrderStatus;
	private String CarNum;
	private String CompanyName;
	private String FromAddress;
	private String ToAddress;
	private String ScheduleTime;
	private String RemindTime;
	private String CreatedOn;
	private String CreatedBy;
	private String IdelCars;
	private String Memo;
	private String PayAmount;
	private int CenterScore;
	private int DriverScore;
	private int SystemScore;

	public BookCallRecord() {
	}

	public int getId() {
		return Id;
	}

	public String getOrderId() {
		return OrderId;
	}

	public String getOrderStatus() {
		return OrderStatus;
	}

	public String getCarNum() {
		return CarNum;
	}

	public String getCompanyName() {
		return CompanyName;
	}

	public String getFromAddress() {
		return FromAddress;
	}

	public String getToAddress() {
		return ToAddress;
	}

	public String getScheduleTime() {
		return ScheduleTime;
	}

	public String getRemindTime() {
		return RemindTime;
	}

	public String getCreatedOn() {
		return CreatedOn;
	}

	public String getCreatedBy() {
		return CreatedBy;
	}

	public String getIdelCars() {
		return IdelCars;
	}

	public String getMemo() {
		return Memo;
	}

	public String getPayAmount() {
		return PayAmount;
	}

	public int getCenterScore() {
		return CenterScore;
	}

	public int getDriverScore() {
		return DriverScore;
	}

	public int getSystemScore() {
		return SystemScore;
	}
}
