/*
 * Wraps an ASN.1 sequence as a path record: a byte string at position 0, an optional integer index
 * at position 1, and a length read from an element tagged 0.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.tools.hex.HexTools;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERInteger;

/**
 * Path (see specification)
 * 
 */
public class Path extends ASN1SequenceBasedObject {

	static class Factory extends ASN1SequenceBasedObject.Factory<Path> {

		protected Factory(Class baseClazz) {
			super(baseClazz);
		}
	}

	/**
	 * The {@link Factory} instance to use for creation of {@link ASN1BasedObject}
	 * objects.
	 */
	public static final Factory FACTORY = new Factory(Path.class);

	/**
	 * 
	 * @param delegate
	 *            A ASN1Sequence instance
	 */
	public Path(ASN1Object delegate) {
		super(delegate);
	}

	/**
	 * Reads the integer at sequence position 1; toStringSequence treats null as "no index".
	 */
	public Integer getIndex() {
		return getBaseObjectAtAsInteger(1);
	}

	/**
	 * Returns 0 when getBaseObjectTagged(0) gives null, otherwise the tagged integer's value;
	 * intValue keeps only the low 32 bits of a larger number.
	 */
	public Integer getLength() {
		ASN1TaggedObject taggedObject = getBaseObjectTagged(0);
		if (taggedObject == null) {
			return 0;
		} else {
			DERInteger value = DERInteger.getInstance(taggedObject.getObject());
			if (value != null) {
				return value.getValue().intValue();
			}
		}
		return null;
	}

	/**
	 * Returns the raw octets of position 0, or null when the conversion gives null.
	 */
	public byte[] getPathString() {
		ASN1OctetString path = ASN1OctetString.getInstance(getBaseObjectAt(0));
		if (path != null) {
			return path.getOctets();
		} else {
			return null;
		}
	}

	@Override
	protected String toStringSequence() {
		StringBuffer sb = new StringBuffer();
		// The index is appended only when present, for example "String=<hex> Index=3".
		sb.append("String=" + HexTools.bytesToHexString(getPathString()));
		if (getIndex() != null) {
			sb.append(" Index=" + getIndex());
		}
		return sb.toString();
	}

}
