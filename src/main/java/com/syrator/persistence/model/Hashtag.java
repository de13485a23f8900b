package com.syrator.persistence.model;

import java.awt.Color;

/**
 * A label (stored without '#') with its chip colour and its usage count in the book.
 */
public class Hashtag {

	private final String label;
	private final Color backgroundColor;
	private int count;

	public Hashtag(String label, Color backgroundColor, int count) {
		this.label = label;
		this.backgroundColor = backgroundColor;
		this.count = count;
	}

	public String getLabel() {
		return label;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Black on light chips, white on dark ones.
	 */
	public Color getTextColor() {
		int brightness = (backgroundColor.getRed() * 299 + backgroundColor.getGreen() * 587 + backgroundColor.getBlue() * 114) / 1000;
		return brightness > 128 ? Color.BLACK : Color.WHITE;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
