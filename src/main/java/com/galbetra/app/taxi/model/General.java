/*
 * Public int success code and message text, accessed directly as fields.
 */
package com.galbetra.app.taxi.model;

public class General {
	public int success;
	public String message;

	public General() {
	}
}
