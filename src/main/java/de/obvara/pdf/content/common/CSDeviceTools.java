package de.obvara.pdf.content.common;

import de.obvara.pdf.content.ICSDevice;

/**
 * Helpers to drive an {@link ICSDevice}.
 */
public class CSDeviceTools {

	/**
	 * Set the non-stroking colour by its number of components: 1 gray, 3 RGB, 4 CMYK; other
	 * counts are ignored.
	 */
	static public void setNonStrokeColor(ICSDevice device, float[] color) {
		switch (color.length) {
		case 1:
			device.setNonStrokeColorGray(color[0]);
			break;
		case 3:
			device.setNonStrokeColorRGB(color[0], color[1], color[2]);
			break;
		case 4:
			device.setNonStrokeColorCMYK(color[0], color[1], color[2], color[3]);
			break;
		default:
			break;
		}
	}

	/**
	 * Set the stroking colour by its number of components: 1 gray, 3 RGB, 4 CMYK; other counts
	 * are ignored.
	 */
	static public void setStrokeColor(ICSDevice device, float[] color) {
		switch (color.length) {
		case 1:
			device.setStrokeColorGray(color[0]);
			break;
		case 3:
			device.setStrokeColorRGB(color[0], color[1], color[2]);
			break;
		case 4:
			device.setStrokeColorCMYK(color[0], color[1], color[2], color[3]);
			break;
		default:
			break;
		}
	}

	private CSDeviceTools() {
	}
}
