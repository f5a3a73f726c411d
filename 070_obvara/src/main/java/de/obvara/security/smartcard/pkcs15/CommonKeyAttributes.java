/*
 * Reads common key attributes from an ASN.1 value. The identifier at element 0 and the usage flags
 * at element 1 are parsed once in initializeAfterCreate, while the key reference is looked up
 * again on each call.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * An object defining some attributes shared by all keys.
 * 
 */
public class CommonKeyAttributes extends ASN1Based {

	static class Factory extends ASN1Based.Factory<CommonKeyAttributes> {
	}

	public final static Factory FACTORY = new Factory();

	/**
	 * initialized in {@link #initializeAfterCreation()}
	 * 
	 */
	private Identifier identifier;

	/**
	 * initialized in {@link #initializeAfterCreation()}
	 * 
	 */
	private KeyUsageFlags usage;

	public CommonKeyAttributes() {
		super();
	}

	public Identifier getIdentifier() {
		return identifier;
	}

	/**
	 * The optional <code>keyReference</code> of this key.
	 */
	public int getKeyReference() {
		// The first INTEGER among elements 2 to 4 is the reference; for example, a BIT STRING at 2
		// and INTEGER 5 at 3 give 5, and no INTEGER gives -1.
		for (int i = 2; i < 5; i++) {
			ASN1Primitive object = ASN1Tools.getObjectAt(getValueHolder(), i);
			if (object instanceof ASN1Integer) {
				return ((ASN1Integer) object).getValue().intValue();
			}
		}
		return -1;
	}

	public KeyUsageFlags getUsage() {
		return usage;
	}

	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		identifier = Identifier.FACTORY.create(ASN1Tools.getObjectAt(getValueHolder(), 0));
		// The factory result is cast, so it must be a KeyUsageFlags.
		usage = (KeyUsageFlags) KeyUsageFlags.FACTORY
				.create(ASN1Tools.getObjectAt(getValueHolder(), 1));
	}

	protected String toStringSequence() {
		StringBuffer result = new StringBuffer();
		result.append(getIdentifier());
		result.append(";");
		result.append(getUsage());
		result.append(";");
		result.append("KeyReference=" + getKeyReference());
		return result.toString();
	}

}
