package com.syrator.utils;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageUtils {

	/**
	 * Width and height of an image file, or null when no reader knows its format.
	 */
	public static Dimension getImageDimension(File imageFile) throws IOException {
		BufferedImage image = ImageIO.read(imageFile);
		return image == null ? null : new Dimension(image.getWidth(), image.getHeight());
	}
}
