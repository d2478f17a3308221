/*
 * Serializable, read-only place with an id, a name and numeric coordinates, unlike AddressInfo,
 * which keeps its coordinates as text.
 */
package com.galbetra.app.taxi.model;

import java.io.Serializable;

public class CommPoi implements Serializable {
	private int Id;
	private String Name;
	private double Lat;
	private double Lon;

	public CommPoi() {
	}

	public int getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}

	public double getLat() {
		return Lat;
	}

	public double getLon() {
		return Lon;
	}
}
