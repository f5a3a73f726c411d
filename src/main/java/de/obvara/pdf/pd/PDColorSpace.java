package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A colour space: a device colour space by name, or an array whose first element names the
 * family (/ICCBased, /Indexed, /Separation, ...). The device colour spaces are singletons, so they
 * can be compared by identity.
 */
abstract public class PDColorSpace extends PDObject {

	static public final COSName CN_CS_DeviceGray = COSName.constant("DeviceGray");

	static public final COSName CN_CS_DeviceRGB = COSName.constant("DeviceRGB");

	static public final COSName CN_CS_DeviceCMYK = COSName.constant("DeviceCMYK");

	static public final COSName CN_CS_Pattern = COSName.constant("Pattern");

	static public final COSName CN_CS_CalGray = COSName.constant("CalGray");

	static public final COSName CN_CS_CalRGB = COSName.constant("CalRGB");

	static public final COSName CN_CS_Lab = COSName.constant("Lab");

	static public final COSName CN_CS_ICCBased = COSName.constant("ICCBased");

	static public final COSName CN_CS_Indexed = COSName.constant("Indexed");

	static public final COSName CN_CS_Separation = COSName.constant("Separation");

	static public final COSName CN_CS_DeviceN = COSName.constant("DeviceN");

	/** abbreviations allowed in inline images */
	static public final COSName CN_CS_G = COSName.constant("G");

	static public final COSName CN_CS_RGB = COSName.constant("RGB");

	static public final COSName CN_CS_CMYK = COSName.constant("CMYK");

	static public final COSName CN_CS_I = COSName.constant("I");

	static public final COSName CN_CS_DefaultGray = COSName.constant("DefaultGray");

	static public final COSName CN_CS_DefaultRGB = COSName.constant("DefaultRGB");

	static public final COSName CN_CS_DefaultCMYK = COSName.constant("DefaultCMYK");

	static public final MetaClass<PDColorSpace> META = new MetaClass<>(PDColorSpace.class, PDColorSpace::createAny);

	/**
	 * The colour space object stands for; null if it is none (e.g. a resource name).
	 */
	static protected PDColorSpace createAny(COSObject object) {
		if (object.asName() != null) {
			// a resource name, to be looked up by the caller
			return getNamed(object.asName());
		}
		COSArray array = object.asArray();
		COSName family = array == null || array.size() == 0 ? null : array.get(0).asName();
		if (family == null) {
			return null;
		}
		if (array.size() == 1) {
			PDColorSpace named = getNamed(family);
			if (named != null) {
				return named;
			}
		}
		if (CN_CS_ICCBased.equals(family)) {
			return new PDCSICCBased(object);
		}
		if (CN_CS_Indexed.equals(family) || CN_CS_I.equals(family)) {
			return new PDCSIndexed(object);
		}
		if (CN_CS_Separation.equals(family)) {
			return new PDCSSeparation(object);
		}
		if (CN_CS_DeviceN.equals(family)) {
			return new PDCSDeviceN(object);
		}
		if (CN_CS_CalGray.equals(family)) {
			return new PDCSCalGray(object);
		}
		if (CN_CS_CalRGB.equals(family)) {
			return new PDCSCalRGB(object);
		}
		if (CN_CS_Lab.equals(family)) {
			return new PDCSLab(object);
		}
		if (CN_CS_Pattern.equals(family)) {
			return new PDCSPattern(object);
		}
		return null;
	}

	/**
	 * The colour space a name stands for by itself (the device colour spaces and /Pattern, also
	 * abbreviated), or null if the name must be looked up in the resources.
	 */
	static public PDColorSpace getNamed(COSName name) {
		if (CN_CS_DeviceGray.equals(name) || CN_CS_G.equals(name)) {
			return PDCSDeviceGray.SINGLETON;
		}
		if (CN_CS_DeviceRGB.equals(name) || CN_CS_RGB.equals(name)) {
			return PDCSDeviceRGB.SINGLETON;
		}
		if (CN_CS_DeviceCMYK.equals(name) || CN_CS_CMYK.equals(name)) {
			return PDCSDeviceCMYK.SINGLETON;
		}
		if (CN_CS_Pattern.equals(name)) {
			return PDCSPattern.SINGLETON;
		}
		return null;
	}

	protected PDColorSpace(COSObject object) {
		super(object);
	}

	/**
	 * The array element at index, dereferenced; COS null if there is none.
	 */
	protected COSObject cosGetElement(int index) {
		COSArray array = cosGetArray();
		if (array == null || index >= array.size()) {
			return de.obvara.pdf.cos.COSNull.NULL;
		}
		return array.get(index);
	}

	/**
	 * The number of colour components, -1 if it is not known.
	 */
	abstract public int getNumberOfComponents();
}
