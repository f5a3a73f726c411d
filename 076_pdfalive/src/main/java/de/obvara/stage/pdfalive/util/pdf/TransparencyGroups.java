/*
 * Reads the Group dictionary of a PDF object to get its colour space or to decide whether it is a
 * transparency group.
 */
package de.obvara.stage.pdfalive.util.pdf;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDColorSpace;
import de.obvara.pdf.pd.PDObject;

/**
 * Utility for TransparencyGroups.
 * 
 *
 */
public class TransparencyGroups {

	private static final COSName DK_Group = COSName.create("Group");
	private static final COSName DK_S = COSName.create("S");
	private static final COSName DK_CS = COSName.create("CS");
	private static final COSName CN_Transparency = COSName.create("Transparency");

	public static PDColorSpace getGroupColorSpace(PDObject object) {
		COSDictionary group = object.cosGetField(DK_Group).asDictionary();
		if (group == null) {
			// An object without a Group dictionary has no group colour space.
			return null;
		}
		COSObject cosColorSpace = group.get(DK_CS);
		// The cast relies on the META factory producing a PDColorSpace for the CS entry.
		return (PDColorSpace) PDColorSpace.META.createFromCos(cosColorSpace);
	}

	public static boolean isTransparencyGroup(PDObject object) {
		COSDictionary group = object.cosGetField(DK_Group).asDictionary();
		// True only when the Group dictionary exists and its S entry equals the name Transparency.
		return group != null && group.get(DK_S).equals(CN_Transparency);
	}

	private TransparencyGroups() {
		super();
	}
}
