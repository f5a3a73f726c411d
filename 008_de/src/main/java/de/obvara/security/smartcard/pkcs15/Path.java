/*
 * Reads the fields of a PKCS #15 path from its holder on every call: the file id octets at
 * position 0, an optional index integer at position 1, and an optional length under context tag
 * [0].
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.hex.HexTools;

import org.bouncycastle.asn1.ASN1Integer;

/**
 * There are several choices how to specify a path to an EF. They all result in
 * a byte string of the file id.
 * 
 * 
 */
public class Path extends ASN1Based {

	static class Factory extends ASN1Based.Factory<Path> {
	}

	public static final Factory FACTORY = new Factory();

	public Path() {
		super();
	}

	/**
	 * Null when position 1 is missing or is not an integer.
	 */
	public Integer getIndex() {
		ASN1ValueHolder child = getValueHolder().getChild(1);
		if (child == null) {
			return null;
		}
		ASN1Integer derInt = child.toDERInteger();
		if (derInt != null) {
			return derInt.getValue().intValue();
		}
		return null;
	}

	/**
	 * Unlike getIndex, an absent length gives 0 rather than null.
	 */
	public Integer getLength() {
		ASN1ValueHolder derInt = getValueHolder().getNextTaggedGetChild(0, 0,
				false);
		if (derInt == null) {
			return 0;
		}
		return derInt.toDERInteger().getValue().intValue();
	}

	/**
	 * Null when the holder has no child at position 0.
	 */
	public byte[] getPathString() {
		ASN1ValueHolder valueHolder = getValueHolder().getChild(0);
		if (valueHolder != null) {
			return valueHolder.toDEROctetString().getOctets();
		}
		return null;
	}

	/**
	 * getIndex is decoded twice here, once for the null check and once for the text.
	 */
	@Override
	protected void toStringMembers(StringBuilder builder, int indent) {
		super.toStringMembers(builder, indent);
		builder.append("String=" + HexTools.bytesToHexString(getPathString()));
		if (getIndex() != null) {
			builder.append(" Index=" + getIndex());
		}
	}

}
