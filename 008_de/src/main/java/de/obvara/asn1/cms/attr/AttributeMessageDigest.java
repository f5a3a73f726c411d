/*
 * Stores a message digest as an OCTET STRING in value 0 of an attribute with type ID. Bytes are
 * wrapped in a DEROctetString on write and unwrapped to raw octets on read.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * id-messageDigest as specified in RFC 2315.
 * 
 * <p>
 * 
 * <pre>
 * id-messageDigest OBJECT IDENTIFIER ::=
 * 			{ iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs-9(9) 4 }
 * 
 * MessageDigest ::= OCTET STRING
 * </pre>
 * 
 */
public class AttributeMessageDigest extends Attribute {

	static public class Factory extends Attribute.Factory<AttributeMessageDigest> {
	}

	static public final String ID = PKCSObjectIdentifiers.pkcs_9 + ".4"; //$NON-NLS-1$

	static final public Factory FACTORY = new Factory();

	static public AttributeMessageDigest create(byte[] value) {
		AttributeMessageDigest attribute = FACTORY.createNew();
		attribute.setMessageDigest(value);
		return attribute;
	}

	public AttributeMessageDigest() {
		super();
	}

	public byte[] getMessageDigest() {
		ASN1ValueHolder holder = getAttrValue(0);
		// Returns null when value 0 is absent, so callers must handle an attribute with no digest
		// set.
		if (holder != null) {
			return holder.toDEROctetString().getOctets();
		}
		return null;
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		setAttrType(ID);
	}

	public void setMessageDigest(byte[] messageDigest) {
		// Replaces value 0 rather than adding one, so repeated calls keep a single digest.
		setAttrValue(0, new DEROctetString(messageDigest));
	}
}
