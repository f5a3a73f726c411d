/*
 * Reads the colour space type of the ICC profile in the document's GTS_PDFA1 output intent.
 */
package de.obvara.stage.pdfalive.util.pdf;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDOutputIntent;
import de.obvara.stage.pdfalive.util.IccProfiles;

import java.awt.color.ICC_Profile;

public class OutputIntents {

	private OutputIntents() {
		super();
	}

	public static final COSName CN_GTS_PDFA1 = COSName.constant("GTS_PDFA1");

	public static int getPDFAOutputProfileColorSpaceType(PDDocument doc) {
		PDOutputIntent outputIntent = doc.getOutputIntent(CN_GTS_PDFA1);
		if (outputIntent != null) {
			ICC_Profile iccProfile = IccProfiles.toIccProfile(outputIntent.cosGetOutputProfile());
			if (iccProfile != null) {
				int colorSpaceType = iccProfile.getColorSpaceType();
				return colorSpaceType;
			}
		}
		// Returned when there is no such output intent or its profile cannot be turned into an
		// ICC_Profile.
		return -1; // UNDEFINED
	}
}
