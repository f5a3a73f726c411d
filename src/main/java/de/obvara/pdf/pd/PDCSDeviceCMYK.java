/*
 * The /DeviceCMYK colour space, built over the name constant and reporting four components.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSObject;

/**
 * The colour space /DeviceCMYK (one instance).
 */
public class PDCSDeviceCMYK extends PDCSDevice {

	/**
	 * One shared instance, which PDColorSpace.getNamed returns for /DeviceCMYK and /CMYK, so
	 * identity comparison works.
	 */
	static public final PDCSDeviceCMYK SINGLETON = new PDCSDeviceCMYK(CN_CS_DeviceCMYK);

	protected PDCSDeviceCMYK(COSObject object) {
		super(object);
	}

	@Override
	public int getNumberOfComponents() {
		return 4;
	}
}
