/*
 * Serializable description of a taxi: id, status, message, car count, plate, color, SIM number,
 * company and last position. Only the car count is converted, in setCarNums; every other value is
 * stored exactly as given. Company and LastGps are nested objects, and both are Serializable, so a
 * whole Taxi can be serialized.
 */
package com.galbetra.app.taxi.model;

import java.io.Serializable;

public class Taxi implements Serializable {
	private String id;
	private String status;
	private String msg;
	private int carNums;
	private String carNum;
	private String color;
	private String simNum;
	private Company company;
	private LastGps lastGps;

	public Taxi() {
	}

	// Total_count text; not a number -> 0
	public void setCarNums(String carNums) {
		try {
			// "12" gives 12, while "", "12 cars" or an out-of-range number give 0. A null argument
			// also throws NumberFormatException here and also ends as 0.
			this.carNums = Integer.parseInt(carNums);
		} catch (NumberFormatException e) {
			this.carNums = 0;
		}
	}

	public String getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public int getCarNums() {
		return carNums;
	}

	public String getCarNum() {
		return carNum;
	}

	public String getColor() {
		return color;
	}

	public String getSimNum() {
		return simNum;
	}

	public Company getCompany() {
		return company;
	}

	public LastGps getLastGps() {
		return lastGps;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setSimNum(String simNum) {
		this.simNum = simNum;
	}

	public void setCompany(Company company) {
		this.company = company;
	}

	public void setLastGps(LastGps lastGps) {
		this.lastGps = lastGps;
	}
}
