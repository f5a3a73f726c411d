/*
 * Wraps a link annotation. It adds the Link subtype and a META factory to what PDAnnotation
 * provides.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A link annotation.
 */
public class PDLinkAnnotation extends PDAnnotation {

	static public final COSName CN_Subtype_Link = COSName.constant("Link");

	static public final MetaClass<PDLinkAnnotation> META = new MetaClass<>(PDLinkAnnotation.class,
			PDLinkAnnotation::new);

	protected PDLinkAnnotation(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		return CN_Subtype_Link;
	}
}
