package com.syrator.utils;

import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Single instance, created on the first call to gI.
 */
public class Translator {
	private Logger log = LogManager.getLogger(this.getClass().getName());
	private ResourceBundle messages = null;
	private static Translator instance = null;
	
	private Translator() {}
	
	public static Translator gI() {
		if (instance == null) {
			instance = new Translator();
		}
		return instance;
	}
	
	/**
	 * For example, "Save as..." becomes "labels.save_as___".
	 */
	private String sourceToInternal(String source) {
		// Replace all characters that are not plain letters or digits (such as accented letters)
		// to prevent conversion to unicode.
		return "labels." + source.replaceAll("[^a-zA-Z0-9]", "_").toLowerCase();
	}
	
	/**
	 * Returns the source text when no bundle is set or the key is missing. The missing key is
	 * logged as a key=value line.
	 */
	public String get(String source) {
		String result = "";
		String translation = null;
		try {
			String internal = source;
			if (!source.startsWith("labels.")) {
				// source passed is an identifier (the english msg for gui translation).
				internal = sourceToInternal(source);
			}
			// Otherwise source passed is already an internal and should be used as it is.
			translation = this.messages.getString(internal);
		}
		catch (Exception e) {
			// ignore
		}
		if (translation != null) {
			result = translation;
		} else {
			translation = source.startsWith("labels.") ? source : sourceToInternal(source);
			log.error(translation + "=" + source);
			result = source;
		}
		return result;
	}

	// From e.g. "Apri" find the property labels.open.
	public String getInternalFromValue(String value) {
		// Linear scan that returns the first key with this value, or null. With duplicate values,
		// the key order of the bundle decides which one is returned.
		String retval = null;
		for(String key: messages.keySet()) {
			if (messages.getString(key).equals(value)) {
				retval = key;
				break;
			}
		}
		return retval;
	}

	/**
	 * Must be called before get or getInternalFromValue is used.
	 */
	public void setMessages(ResourceBundle msg) {
		this.messages = msg;
	}
}
