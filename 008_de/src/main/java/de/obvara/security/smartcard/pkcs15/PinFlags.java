/*
 * Decodes the PKCS #15 PIN flags bit string into an int and tests each flag against a mask. The
 * masks place flags 0 to 7 in the low byte, with flag 0 as its top bit (128), and flags 8 to 11 in
 * the second byte, from its top bit down (32768 to 4096). getValue must therefore keep the first
 * octet in the low byte and the second octet in the next byte, with bits not reversed, unlike
 * KeyUsageFlags. Each check decodes the bit string again.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

/**
 * 
 * A BIT STRING with PIN flag bits.
 * 
 * <pre>
 * {@link PinFlags} ::= BIT STRING {
 * 
 * 		case-sensitive (0),
 * 
 * 		local (1),
 * 
 * 		change-disabled (2),
 * 
 * 		unblock-disabled (3),
 * 
 * 		initialized (4),
 * 
 * 		needs-padding (5),
 * 
 * 		unblockingPin (6),
 * 
 * 		soPin (7),
 * 
 * 		disable-allowed (8),
 * 
 * 		integrity-protected (9),
 * 
 * 		confidentiality-protected (10),
 * 
 * 		exchangeRefData (11)
 * 
 * }
 * </pre>
 * 
 */
public class PinFlags extends ASN1Based {

	static class Factory extends ASN1Based.Factory<PinFlags> {
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * With that layout, a first octet of 0x88 sets caseSensitive (128) and initialized (8), and a
	 * second octet of 0x80 sets disableAllowed (32768).
	 */
	public final static int BIT_CASE_SENSITIVE = 128;
	public final static int BIT_LOCAL = 64;
	public final static int BIT_CHANGE_DISABLED = 32;
	public final static int BIT_UNBLOCK_DISABLED = 16;
	public final static int BIT_INITIALIZED = 8;
	public final static int BIT_NEEDS_PADDING = 4;
	public final static int BIT_UNBLOCKING_PIN = 2;
	public final static int BIT_SO_PIN = 1;
	public final static int BIT_DISABLE_ALLOWED = 32768;
	public final static int BIT_INTEGRITY_PROTECTED = 16384;
	public final static int BIT_CONFIDENTIALITY_PROTECTED = 8192;
	public final static int BIT_EXCHANGE_REF_DATA = 4096;

	/**
	 * Depends on the holder's bit string conversion; flags beyond the second octet have no mask
	 * here.
	 */
	public int getValue() {
		return getValueHolder().toDERBitString().intValue();
	}

	public boolean isCaseSensitive() {
		return (getValue() & BIT_CASE_SENSITIVE) != 0;
	}

	public boolean isChangeDisabled() {
		return (getValue() & BIT_CHANGE_DISABLED) != 0;
	}

	public boolean isConfidentialityProtected() {
		return (getValue() & BIT_CONFIDENTIALITY_PROTECTED) != 0;
	}

	public boolean isDisableAllowed() {
		return (getValue() & BIT_DISABLE_ALLOWED) != 0;
	}

	public boolean isExchangeRefData() {
		return (getValue() & BIT_EXCHANGE_REF_DATA) != 0;
	}

	public boolean isInitialized() {
		return (getValue() & BIT_INITIALIZED) != 0;
	}

	public boolean isIntegrityProtected() {
		return (getValue() & BIT_INTEGRITY_PROTECTED) != 0;
	}

	public boolean isLocal() {
		return (getValue() & BIT_LOCAL) != 0;
	}

	public boolean isNeedsPadding() {
		return (getValue() & BIT_NEEDS_PADDING) != 0;
	}

	public boolean isSoPin() {
		return (getValue() & BIT_SO_PIN) != 0;
	}

	public boolean isUnblockDisabled() {
		return (getValue() & BIT_UNBLOCK_DISABLED) != 0;
	}

	public boolean isUnblockingPin() {
		return (getValue() & BIT_UNBLOCKING_PIN) != 0;
	}

	/**
	 * Appends each set flag with a leading space, in alphabetical order rather than bit order.
	 */
	@Override
	protected void toStringPrimitive(StringBuilder sb, int indent) {
		if (isCaseSensitive()) {
			sb.append(" caseSensitive");
		}
		if (isChangeDisabled()) {
			sb.append(" changeDisabled");
		}
		if (isConfidentialityProtected()) {
			sb.append(" confidentialityProtected");
		}
		if (isDisableAllowed()) {
			sb.append(" disableAllowed");
		}
		if (isExchangeRefData()) {
			sb.append(" exchangeRefData");
		}
		if (isInitialized()) {
			sb.append(" initialized");
		}
		if (isIntegrityProtected()) {
			sb.append(" integrityProtected");
		}
		if (isLocal()) {
			sb.append(" local");
		}
		if (isNeedsPadding()) {
			sb.append(" needsPadding");
		}
		if (isSoPin()) {
			sb.append(" soPin");
		}
		if (isUnblockDisabled()) {
			sb.append(" unblockDisabled");
		}
		if (isUnblockingPin()) {
			sb.append(" unblockingPin");
		}
	}

}
