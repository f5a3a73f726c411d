/*
 * A static helper that moves an appearance entry from one state name to another in the normal,
 * rollover and down sub-dictionaries of an appearance dictionary.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocumentElement;
import de.obvara.pdf.cos.COSName;

/**
 * Appearance dictionary tools.
 */
public class PDAppearanceTools {

	/**
	 * Rename the appearance state oldState to newState in the normal, rollover and down
	 * appearances.
	 */
	static public void renameState(PDAppearance appearance, String oldState, String newState) {
		// Null arguments or identical state names leave the appearance unchanged.
		if (appearance == null || oldState == null || newState == null || oldState.equals(newState)) {
			return;
		}
		COSName oldName = COSName.createUTF8(oldState);
		COSName newName = COSName.createUTF8(newState);
		for (COSName kind : new COSName[] { PDAppearance.DK_N, PDAppearance.DK_R, PDAppearance.DK_D }) {
			COSDictionary states = appearance.cosGetField(kind).asDictionary();
			// Kinds that are missing or that hold a stream are skipped, so only state
			// sub-dictionaries are changed.
			if (states == null || appearance.cosGetField(kind).asStream() != null) {
				continue;
			}
			COSDocumentElement value = states.basicGet(oldName);
			// The old key is removed before the value is put under the new name, so afterwards the
			// state appears under only one name.
			if (value != null) {
				states.remove(oldName);
				states.put(newName, value);
			}
		}
	}

	private PDAppearanceTools() {
	}
}
