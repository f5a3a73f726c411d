package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;

/**
 * 
 * <pre>
 * PinAttributes ::= SEQUENCE {
 * 
 * 		pinFlags PinFlags,
 * 
 * 		pinType PinType,
 * 
 * 		minLength INTEGER (0..MAX),
 * 
 * 		storedLength INTEGER (0..MAX),
 * 
 * 		maxLength [0] INTEGER (0..MAX) OPTIONAL,
 * 
 * 		pinReference [1] INTEGER OPTIONAL,
 * 
 * 		padChar [2] OCTET STRING (SIZE(1)) OPTIONAL,
 * 
 * 		lastPinChange [3] GeneralizedTime OPTIONAL,
 * 
 * 		path [4] Path OPTIONAL
 * 
 * }
 * </pre>
 * 
 */
public class PinAttributes extends ASN1Based {

	static class Factory extends ASN1Based.Factory<PinAttributes> {
	}

	public static final Factory FACTORY = new Factory();

	private PinFlags pinFlags;

	private PinType pinType;

	private Path path;

	public PinAttributes() {
		super();
	}

	/**
	 * @return The maximum number of bytes of the PIN value (must be a positive
	 *         integer).
	 */
	public Integer getMaxLength() {
		// The search starts at position 4, past the four mandatory fields pinFlags, pinType,
		// minLength and storedLength.
		ASN1ValueHolder derInt = getValueHolder().getNextTyped(4,
				ASN1Integer.class);
		if (derInt != null) {
			return derInt.toDERInteger().getPositiveValue().intValue();
		}
		return null;
	}

	/**
	 * @return The minimum number of bytes of the PIN value.
	 */
	public Integer getMinLength() {
		// minLength is the mandatory third element, at position 2.
		ASN1Integer derInt = getValueHolder().getChild(2).toDERInteger();
		if (derInt != null) {
			return derInt.getValue().intValue();
		}
		return null;
	}

	/**
	 * @return A padding byte that is used to pad the PIN along the
	 *         {@link #getStoredLength()} storage length.
	 */
	public byte[] getPadBytes() {
		// Like getMaxLength, searches only among the optional elements from position 4 on.
		ASN1ValueHolder octetString = getValueHolder().getNextTyped(4,
				DEROctetString.class);
		if (octetString != null) {
			return octetString.toDEROctetString().getOctets();
		}
		return null;
	}

	/**
	 * The (optional) Path of the PIN file.
	 * 
	 * @return The {@link Path} of the PIN file.
	 */
	public Path getPath() {
		return path;
	}

	public PinFlags getPinFlags() {
		return pinFlags;
	}

	/**
	 * @return The PIN reference.
	 */
	public Integer getPinReference() {
		// An absent element yields 0 rather than null.
		ASN1ValueHolder derInt = getValueHolder().getNextTaggedGetChild(0, 1,
				false);
		if (derInt != null) {
			return derInt.toDERInteger().getPositiveValue().intValue();
		}
		return 0;
	}

	public PinType getPinType() {
		return pinType;
	}

	/**
	 * The number of bytes of the longest value to be stored for a PIN value
	 * (required for access format description).
	 * 
	 * @return The number of bytes of the longest stored PIN value.
	 */
	public Integer getStoredLength() {
		// storedLength is the mandatory fourth element, at position 3.
		ASN1Integer derInt = getValueHolder().getChild(3).toDERInteger();
		if (derInt != null) {
			return derInt.getValue().intValue();
		}
		return null;
	}

	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		// Flags and type are the mandatory first two elements.
		pinFlags = PinFlags.FACTORY.create(getValueHolder().getChild(0));
		pinType = PinType.FACTORY.create(getValueHolder().getChild(1));
		// The path is the only SEQUENCE among the optional elements; when it is absent, getPath
		// returns null.
		ASN1ValueHolder pathHolder = getValueHolder().getNextTyped(4,
				ASN1Sequence.class);
		if (pathHolder != null) {
			path = Path.FACTORY.create(pathHolder);
		}
	}

	@Override
	protected void toStringMembers(StringBuilder sb, int indent) {
		super.toStringMembers(sb, indent);
		sb.append(getPinFlags());
		sb.append(" " + getPinType());
		sb.append(" minLength=" + getMinLength());
		sb.append(" storedLength=" + getStoredLength());
		sb.append(" maxLength=" + getMaxLength());
		if (getPinReference() != null) {
			sb.append(" pinReference="
					+ Integer.toHexString(getPinReference()));
		}
		if (getPath() != null) {
			sb.append(getPath());
		}
	}
}
