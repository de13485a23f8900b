package com.syrator.model;

/**
 * A link found in a chapter text: the target chapter number and its text (may be null).
 */
public class EntityLink {

	private final int id;
	private final String text;

	public EntityLink(int id, String text) {
		this.id = id;
		this.text = text;
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}
}
