package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSObject;

/**
 * A device colour space (DeviceGray, DeviceRGB, DeviceCMYK).
 */
abstract public class PDCSDevice extends PDColorSpace {

	protected PDCSDevice(COSObject object) {
		super(object);
	}
}
