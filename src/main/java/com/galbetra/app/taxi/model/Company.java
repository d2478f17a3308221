/*
 * Serializable company-name holder; Taxi holds one, so it goes along when a Taxi is serialized.
 */
package com.galbetra.app.taxi.model;

import java.io.Serializable;

public class Company implements Serializable {
	private String name;

	public Company() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
