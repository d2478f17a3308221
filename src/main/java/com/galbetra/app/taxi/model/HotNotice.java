/*
 * Holds the EmptyCarNumber text, exposed only through its getter.
 */
package com.galbetra.app.taxi.model;

public class HotNotice {
	private String EmptyCarNumber;

	public HotNotice() {
	}

	public String getEmptyCarNumber() {
		return EmptyCarNumber;
	}
}
