/*
 * Serializable notice made of an id, title, content and time, all text. The notice list shows its
 * title and time and passes the whole object to the detail screen as an Intent extra.
 */
package com.galbetra.app.taxi.model;

import java.io.Serializable;

public class Notice implements Serializable {
	private String Id;
	private String Title;
	private String Content;
	private String Time;

	public Notice() {
	}

	public Notice(String id, String title, String content, String time) {
		Id = id;
		Title = title;
		Content = content;
		Time = time;
	}

	public String getId() {
		return Id;
	}

	public String getTitle() {
		return Title;
	}

	public String getContent() {
		return Content;
	}

	public String getTime() {
		return Time;
	}
}
