/*
 * Holds a status and an info text, with no getters or setters.
 */
package com.galbetra.app.taxi.model;

public class Submit {
	private String Status;
	private String Info;

	public Submit() {
	}
}
