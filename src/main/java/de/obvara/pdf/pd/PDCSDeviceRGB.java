/*
 * The /DeviceRGB colour space, built over the name constant and reporting three components.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSObject;

/**
 * The colour space /DeviceRGB (one instance).
 */
public class PDCSDeviceRGB extends PDCSDevice {

	/**
	 * One shared instance, which PDColorSpace.getNamed returns for /DeviceRGB and /RGB, so
	 * identity comparison works.
	 */
	static public final PDCSDeviceRGB SINGLETON = new PDCSDeviceRGB(CN_CS_DeviceRGB);

	protected PDCSDeviceRGB(COSObject object) {
		super(object);
	}

	@Override
	public int getNumberOfComponents() {
		return 3;
	}
}
