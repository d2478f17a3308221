/*
 * Mutable, serializable place with an id, coordinates and a name. The four-argument constructor
 * sets all four at once, while the no-argument one leaves id 0, coordinates 0.0 and name null.
 */
package com.galbetra.app.taxi.model;

import java.io.Serializable;

public class CustomTaxiStation implements Serializable {
	private int id;
	private double lat;
	private double lon;
	private String name;

	public CustomTaxiStation() {
	}

	public CustomTaxiStation(int id, double lat, double lon, String name) {
		this.id = id;
		this.lat = lat;
		this.lon = lon;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public String getName() {
		return name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setName(String name) {
		this.name = name;
	}
}
