/*
 * Serializable holder of a named place whose latitude and longitude are kept as text; only getters
 * are provided.
 */
package com.galbetra.app.taxi.model;

import java.io.Serializable;

public class AddressInfo implements Serializable {
	private String Lat;
	private String Lon;
	private String Name;

	public AddressInfo() {
	}

	public String getLat() {
		return Lat;
	}

	public String getLon() {
		return Lon;
	}

	public String getName() {
		return Name;
	}
}
