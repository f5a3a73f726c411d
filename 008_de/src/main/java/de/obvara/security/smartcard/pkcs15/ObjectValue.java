/*
 * Wraps a PKCS #15 object value that is given either directly under context tag [0] or by
 * reference as an untagged value. The reference is parsed once, after creation; the direct form is
 * parsed on demand with a factory the caller chooses.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Encodable;

public class ObjectValue extends ASN1Based {

	static class Factory extends ASN1Based.Factory<ObjectValue> {
	}

	public static final Factory FACTORY = new Factory();

	private ReferencedValue indirect;

	/**
	 * Returns null unless the holder is tagged [0]. Marks the tagged holder explicit before
	 * parsing its child, which changes the shared holder itself.
	 */
	public ASN1Encodable getDirect(ASN1Based.Factory<?> factory)
			throws ObjectCreationException {
		if (getValueHolder().isTagged()) {
			ASN1TaggedHolder child = (ASN1TaggedHolder) getValueHolder();
			if (child.getTagNo() == 0) {
				child.setExplicit(true);
				return factory.create(child.getChild());
			}
		}
		return null;
	}

	public ReferencedValue getIndirect() {
		return indirect;
	}

	/**
	 * indirect stays null for any tagged value, so getIndirect is non-null only for the untagged
	 * form.
	 */
	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		if (!getValueHolder().isTagged()) {
			indirect = ReferencedValue.FACTORY.create(getValueHolder());
		}
	}

}
