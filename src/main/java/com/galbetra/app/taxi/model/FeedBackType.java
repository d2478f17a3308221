/*
 * Read-only pair of a feedback type's id and name, both text.
 */
package com.galbetra.app.taxi.model;

public class FeedBackType {
	private String Id;
	private String Name;

	public FeedBackType() {
	}

	public String getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}
}
