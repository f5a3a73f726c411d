/*
 * Static helpers that read parts of PDF color space arrays: DeviceN attributes (array index 4)
 * with their Colorants and Process entries, DeviceN component names and the Separation name (both
 * at index 1), and ICC profiles through IccProfiles. getComponentCount reports the number of color
 * components per space type and uses -1 wherever the count cannot be determined.
 */
package de.obvara.stage.pdfalive.util.pdf;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNull;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDCSCalGray;
import de.obvara.pdf.pd.PDCSCalRGB;
import de.obvara.pdf.pd.PDCSDeviceCMYK;
import de.obvara.pdf.pd.PDCSDeviceGray;
import de.obvara.pdf.pd.PDCSDeviceN;
import de.obvara.pdf.pd.PDCSDeviceRGB;
import de.obvara.pdf.pd.PDCSICCBased;
import de.obvara.pdf.pd.PDCSIndexed;
import de.obvara.pdf.pd.PDCSLab;
import de.obvara.pdf.pd.PDCSPattern;
import de.obvara.pdf.pd.PDCSSeparation;
import de.obvara.pdf.pd.PDColorSpace;
import de.obvara.stage.pdfalive.util.IccProfiles;

import java.awt.color.ICC_Profile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ColorSpaces {

	private static final COSName DK_ColorSpace = COSName.create("ColorSpace");

	private static final COSName DK_Colorants = COSName.create("Colorants");

	private static final COSName DK_Components = COSName.create("Components");

	private static final COSName DK_Process = COSName.create("Process");

	/**
	 * When index 4 holds no dictionary, COSNull.NULL is returned instead of null, so callers can
	 * chain asDictionary() without a null check.
	 */
	private static COSObject getAttribute(PDCSDeviceN n, COSName key) {
		// attributes with index 4 of the Device N color space array
		COSArray array = n.cosGetArray();
		COSDictionary dict = array.get(4).asDictionary();
		return (dict == null) ? COSNull.NULL : dict.get(key);
	}

	public static COSDictionary getColorants(PDCSDeviceN n) {
		return getAttribute(n, DK_Colorants).asDictionary();
	}

	/**
	 * Returns 1 for Gray, CalGray, Separation and Indexed, 3 for RGB, CalRGB and Lab, and 4 for
	 * DeviceCMYK; for example, an ICC space whose profile has 3 components gives 3.
	 */
	public static int getComponentCount(PDColorSpace cs) {
		if (cs == null) {
			return -1;
		}
		if (cs instanceof PDCSDeviceGray || cs instanceof PDCSCalGray || cs instanceof PDCSSeparation) {
			return 1;
		}
		if (cs instanceof PDCSDeviceRGB || cs instanceof PDCSCalRGB || cs instanceof PDCSLab) {
			return 3;
		}
		if (cs instanceof PDCSDeviceCMYK) {
			return 4;
		}
		if (cs instanceof PDCSICCBased) {
			ICC_Profile profile = getIccProfile((PDCSICCBased) cs);
			// -1 when the profile stream cannot be turned into a profile.
			return (profile == null) ? -1 : profile.getNumComponents();
		}
		if (cs instanceof PDCSDeviceN) {
			PDCSDeviceN deviceN = (PDCSDeviceN) cs;
			// One component per colorant name in the DeviceN array.
			return deviceN.getNamedComponents().length;
		}
		if (cs instanceof PDCSSeparation) {
			PDCSSeparation separation = (PDCSSeparation) cs;
			return getComponentCount(separation.getAlternate());
		}
		if (cs instanceof PDCSIndexed) {
			// an indexed color space has a single component, the index into the lookup table
			return 1;
		}
		if (cs instanceof PDCSPattern) {
			// a pattern does not have a fixed number of components
			return -1;
		}
		// -1 for null, Pattern and any type not listed above.
		return -1;
	}

	public static List<COSName> getComponents(PDCSDeviceN n) {
		// A value at index 1 that is not an array gives an empty list through toListOfCOSNames.
		COSArray array = n.cosGetArray().get(1).asArray();
		return toListOfCOSNames(array);
	}

	public static ICC_Profile getIccProfile(PDCSICCBased cs) {
		return IccProfiles.toIccProfile(cs.cosGetProfileStream());
	}

	public static COSName getName(PDCSSeparation separation) {
		// name is at index 1 of a separation color space array
		COSArray array = separation.cosGetArray();
		return array.get(1).asName();
	}

	/**
	 * Builds the Process dictionary's ColorSpace entry into a color space, or returns null when
	 * the DeviceN space has no Process dictionary.
	 */
	public static PDColorSpace getProcessColorSpace(PDCSDeviceN n) {
		COSDictionary dict = getAttribute(n, DK_Process).asDictionary();
		if (dict == null) {
			return null;
		}
		return (PDColorSpace) PDColorSpace.META.createFromCos(dict.get(DK_ColorSpace));
	}

	/**
	 * Empty list when there is no Process dictionary or its Components entry is not an array.
	 */
	public static List<COSName> getProcessComponents(PDCSDeviceN n) {
		COSDictionary dict = getAttribute(n, DK_Process).asDictionary();
		if (dict == null) {
			return Collections.emptyList();
		}
		COSArray array = dict.get(DK_Components).asArray();
		return toListOfCOSNames(array);
	}

	/**
	 * Keeps the array order, converting each element with asName.
	 */
	private static List<COSName> toListOfCOSNames(COSArray array) {
		if (array == null) {
			return Collections.emptyList();
		}
		List<COSName> result = new ArrayList<>();
		for (COSObject cosObject : array) {
			result.add(cosObject.asName());
		}
		return result;
	}

	private ColorSpaces() {
		// empty
	}

}
