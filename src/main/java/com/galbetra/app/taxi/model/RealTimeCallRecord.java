/*
 * Read-only, serializable record of an immediate taxi call: the order, car and company, one
 * address with numeric coordinates, the creation time, the payment and three ratings. Compared
 * with BookCallRecord, it has a single location instead of from and to addresses, no schedule or
 * reminder times, and an integer order id; the payment is still text.
 */
package com.galbetra.app.taxi.model;

import java.io.Serializable;

public class RealTimeCallRecord implements Serializable {
	private int Id;
	private int OrderId;
	private String CarNum;
	private String CompanyName;
	private String Address;
	private double Lat;
	private double Lon;
	private String CreatedOn;
	private String PayAmount;
	private int CenterScore;
	private int DriverScore;
	private int SystemScore;

	public RealTimeCallRecord() {
	}

	public int getId() {
		return Id;
	}

	public int getOrderId() {
		return OrderId;
	}

	public String getCarNum() {
		return CarNum;
	}

	public String getCompanyName() {
		return CompanyName;
	}

	public String getAddress() {
		return Address;
	}

	public double getLat() {
		return Lat;
	}

	public double getLon() {
		return Lon;
	}

	public String getCreatedOn() {
		return CreatedOn;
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
