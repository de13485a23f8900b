package com.syrator.utils;

import java.awt.Desktop;

/**
 * Opens a file, folder or address with the desktop's default application. The call runs on its
 * own daemon thread, so a machine without a desktop neither blocks nor stops the program.
 */
public class DesktopApi {

	@SuppressWarnings("deprecation")
	public static void openApplicationFile(String fileOrFolder, Desktop.Action action) {
		Thread opener = new Thread(() -> Utils.openApplicationFile(fileOrFolder, action), "desktop-open");
		opener.setDaemon(true);
		opener.start();
	}
}
