package com.syrator.utils;

/**
 * Operating system checks. Unix means Linux and the other Unix systems, not macOS.
 */
public class SystemUtils {

	private static final String OS = System.getProperty("os.name").toLowerCase();

	public static boolean isWindows() {
		return OS.contains("win");
	}

	public static boolean isMac() {
		return OS.contains("mac");
	}

	public static boolean isUnix() {
		return OS.contains("nix") || OS.contains("nux") || OS.contains("aix") || OS.contains("sunos") || OS.contains("bsd");
	}
}
