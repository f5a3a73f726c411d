/*
 * The /DeviceGray colour space, built over the name constant and reporting one component.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSObject;

/**
 * The colour space /DeviceGray (one instance).
 */
public class PDCSDeviceGray extends PDCSDevice {

	/**
	 * One shared instance, which PDColorSpace.getNamed returns for /DeviceGray and /G, so identity
	 * comparison works.
	 */
	static public final PDCSDeviceGray SINGLETON = new PDCSDeviceGray(CN_CS_DeviceGray);

	protected PDCSDeviceGray(COSObject object) {
		super(object);
	}

	@Override
	public int getNumberOfComponents() {
		return 1;
	}
}
