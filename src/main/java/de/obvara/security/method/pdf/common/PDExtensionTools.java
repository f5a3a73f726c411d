package de.obvara.security.method.pdf.common;

import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDDocument;

/**
 * The developer extensions dictionary of a PDF catalog (ISO 32000-1, 7.12): /Extensions with the
 * Adobe (/ADBE) extension level that a feature (e.g. PAdES signatures) needs.
 */
public class PDExtensionTools {

	public static final COSName DK_Extensions = COSName.constant("Extensions"); //$NON-NLS-1$

	public static final COSName DK_ADBE = COSName.constant("ADBE"); //$NON-NLS-1$

	public static final COSName DK_BaseVersion = COSName.constant("BaseVersion"); //$NON-NLS-1$

	public static final COSName DK_ExtensionLevel = COSName.constant("ExtensionLevel"); //$NON-NLS-1$

	/**
	 * Make the Adobe extension entry at least baseVersion / extensionLevel. An entry with a higher
	 * base version or, for the same base version, a higher level stays as it is.
	 */
	public static void updateDeveloperExtensions(PDDocument doc, String baseVersion, int extensionLevel) {
		COSCatalog catalog = doc.getCatalog();
		COSDictionary extensions = null;
		COSObject value = catalog.cosGetField(DK_Extensions);
		if (value != null && value.asDictionary() != null) {
			extensions = value.asDictionary();
		} else {
			extensions = COSDictionary.create();
			catalog.cosSetField(DK_Extensions, extensions);
		}
		COSDictionary adbe = null;
		COSObject adbeValue = extensions.get(DK_ADBE);
		if (adbeValue != null && adbeValue.asDictionary() != null) {
			adbe = adbeValue.asDictionary();
			COSObject oldVersion = adbe.get(DK_BaseVersion);
			COSObject oldLevel = adbe.get(DK_ExtensionLevel);
			String version = oldVersion == null || oldVersion.asName() == null ? null
					: oldVersion.asName().stringValue();
			int level = oldLevel == null || oldLevel.asInteger() == null ? 0 : oldLevel.asInteger().intValue();
			if (version != null) {
				int compare = compareVersions(version, baseVersion);
				if (compare > 0 || (compare == 0 && level >= extensionLevel)) {
					return;
				}
			}
		} else {
			adbe = COSDictionary.create();
			extensions.put(DK_ADBE, adbe);
		}
		adbe.put(DK_BaseVersion, COSName.create(baseVersion));
		adbe.put(DK_ExtensionLevel, COSInteger.create(extensionLevel));
	}

	/**
	 * Compare PDF versions like "1.7" and "2.0".
	 */
	protected static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int va = i < pa.length ? parse(pa[i]) : 0;
			int vb = i < pb.length ? parse(pb[i]) : 0;
			if (va != vb) {
				return Integer.compare(va, vb);
			}
		}
		return 0;
	}

	private static int parse(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private PDExtensionTools() {
	}
}
