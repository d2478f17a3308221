/*
 * Mutable named place with numeric coordinates; unlike CustomTaxiStation, it has no id and is not
 * Serializable.
 */
package com.galbetra.app.taxi.model;

public class HotTaxiStation {
	private double lat;
	private double lon;
	private String name;

	public HotTaxiStation() {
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

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public String getName() {
		return name;
	}
}
