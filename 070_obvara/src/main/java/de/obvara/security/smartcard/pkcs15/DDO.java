/*
 * Parses a sequence whose element 0 is an object identifier. initializeAfterCreation fills three
 * optional Path fields: one from element 1 when that element is a sequence, and one each from
 * tagged elements [0] and [1]. A field stays null when its element is absent or has the wrong
 * shape. getOid converts element 0 on every call.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.tools.component.ComponentException;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;

public class DDO extends ASN1SequenceBasedObject {

	static class Factory extends ASN1SequenceBasedObject.Factory {

		protected Factory(final Class theInstanceClass) {
			super(theInstanceClass);
		}
	}

	public static final Factory FACTORY = new Factory(DDO.Factory.class
			.getDeclaringClass());

	private Path odfPath;

	private Path tokenInfoPath;

	private Path unusedPath;

	public DDO(final ASN1Object object) {
		super(object);
	}

	public String getOid() {
		// Element 0 is converted to an object identifier and returned in dotted string form.
		return DERObjectIdentifier.getInstance(getBaseObjectAt(0)).getId();
	}

	@Override
	public void initializeAfterCreation() {
		super.initializeAfterCreation();
		try {
			// The size check avoids reading index 1 from a one-element sequence.
			if (size() > 1) {
				final DERObject object = getBaseObjectAt(1);
				// A non-sequence element at index 1 leaves odfPath null.
				if (object instanceof ASN1Sequence) {
					odfPath = (Path) Path.FACTORY.create(object);
				}
			}
			final ASN1TaggedObject taggedObject0 = getBaseObjectTagged(0);
			// A missing tag yields null here and leaves the matching path unset.
			if (taggedObject0 != null) {
				tokenInfoPath = (Path) Path.FACTORY.create(taggedObject0);
			}
			final ASN1TaggedObject taggedObject1 = getBaseObjectTagged(1);
			if (taggedObject1 != null) {
				unusedPath = (Path) Path.FACTORY.create(taggedObject1);
			}
		} catch (final ObjectCreationException e) {
			throw new ComponentException("error initializing object", e);
		}
	}

}
