/*
 * Wraps a PostScript XObject whose subtype check expects /PS. For new objects, its META factory
 * supplies a freshly created stream.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A PostScript XObject (/Subtype /PS), not allowed in PDF/A.
 */
public class PDPostScript extends PDXObject {

	static public final COSName CN_Subtype_PS = COSName.constant("PS");

	static public final MetaClass<PDPostScript> META = new MetaClass<>(PDPostScript.class, PDPostScript::new,
			() -> de.obvara.pdf.cos.COSStream.create(null));

	protected PDPostScript(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		return CN_Subtype_PS;
	}
}
