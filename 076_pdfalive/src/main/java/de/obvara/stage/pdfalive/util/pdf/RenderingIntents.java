package de.obvara.stage.pdfalive.util.pdf;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.stage.pdfalive.util.cos.COSNames;

import java.util.Set;

public class RenderingIntents {

	private static final Set<COSName> VALID_INTENTS = COSNames.toSet("RelativeColorimetric",
			"AbsoluteColorimetric",
			"Perceptual",
			"Saturation");

	/**
	 * Check if the provided {@link COSObject} is a valid rendering intent in Pdf/A.
	 * 
	 * @param intent
	 *            the {@link COSObject} to check
	 * @return true, if it is a valid rendering intent
	 */
	public static boolean isValidRenderingIntent(COSObject intent) {
		// Lookup uses the set's equality on COS objects, so only the four listed intent names are
		// accepted.
		return VALID_INTENTS.contains(intent);
	}

	private RenderingIntents() {
		super();
	}
}
