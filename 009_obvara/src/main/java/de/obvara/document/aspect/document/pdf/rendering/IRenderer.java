package de.obvara.document.aspect.document.pdf.rendering;

import java.awt.image.BufferedImage;

public interface IRenderer {

	/**
	 * Sometimes rendering is not possible (eg empty page). This is the place to check
	 * 
	 * @return true if an image can be created
	 */
	public default boolean canCreateImage() {
		return true;
	}

	public BufferedImage createImage();
}
