/*
 * Mutable, serializable position with numeric latitude and longitude plus an address text; Taxi
 * holds one, and being Serializable lets it travel with a serialized Taxi.
 */
package com.galbetra.app.taxi.model;

import java.io.Serializable;

public class LastGps implements Serializable {
	private double lat;
	private double lon;
	private String address;

	public LastGps() {
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public String getAddress() {
		return address;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
