/*
 * Reads a certificate body by fixed position in its inner sequence: profile identifier at 0,
 * authority reference at 1, public key at 2, holder reference at 3, authorization template at 4,
 * effective and expiration dates at 5 and 6, and optional extensions at 7. Primitive fields come
 * back as content octets through getContents, references are wrapped in CertificateReference, and
 * structured fields are built by their own factories from the child holder. The date getters pass
 * the same octets to Asn1Tools.parseDate.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;

import java.util.Calendar;

import java.io.IOException;
import java.util.Arrays;
import org.bouncycastle.asn1.ASN1TaggedObject;

public class CertificateBody extends ASN1Based {
	public static class Factory extends ASN1Based.Factory<CertificateBody> {

		public boolean isExplicit() {
			return false;
		}
	}

	public static final CertificateBody.Factory FACTORY = new CertificateBody.Factory();

	public byte[] getCertificateEffective() {
		return getContents(getValueHolder().getChild().getChild(5).getValue());
	}

	/**
	 * parseDate reads six digit bytes, so fewer than six content octets throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public Calendar getCertificateEffectiveDate() {
		return Asn1Tools.parseDate(getContents(getValueHolder().getChild().getChild(5).getValue()));
	}

	public byte[] getCertificateExpiration() {
		return getContents(getValueHolder().getChild().getChild(6).getValue());
	}

	public Calendar getCertificateExpirationDate() {
		return Asn1Tools.parseDate(getContents(getValueHolder().getChild().getChild(6).getValue()));
	}

	public CertificateExtensions getCertificateExtensions() {
		// Extensions are optional: with seven or fewer elements there is no index 7, so null is
		// returned instead of failing on a missing child.
		if (getValueHolder().getChild().size() <= 7) {
			return null;
		}
		return CertificateExtensions.FACTORY.create(getValueHolder().getChild().getChild(7));
	}

	public byte[] getCertificateExtensionsBytes() {
		if (getValueHolder().getChild().size() <= 7) {
			return null;
		}
		return getContents(getValueHolder().getChild().getChild(7).getValue());
	}

	public CertificateReference getCertificateHolderReference() {
		return new CertificateReference(getContents(getValueHolder().getChild().getChild(3).getValue()));
	}

	public CertificateReference getCertificationAuthorityReference() {
		return new CertificateReference(getContents(getValueHolder().getChild().getChild(1).getValue()));
	}

	public CertificateHolderAuthorizationTemplate getChat() {
		return CertificateHolderAuthorizationTemplate.FACTORY.create(getValueHolder().getChild().getChild(4));
	}

	public byte[] getProfileIdentifier() {
		return getContents(getValueHolder().getChild().getChild(0).getValue());
	}

	public PublicKey getPublicKey() {
		return PublicKey.FACTORY.create(getValueHolder().getChild().getChild(2));
	}

	@Override
	protected void toStringMembers(StringBuilder buffer, int indent) {
		super.toStringMembers(buffer, indent);
		ASN1Tools.toStringMember(buffer, indent, "CertificateProfileIdentifier", getProfileIdentifier(), null);
		ASN1Tools.toStringMember(buffer, indent, "CertificationAuthorityReference", getCertificationAuthorityReference(), null);
		ASN1Tools.toStringMember(buffer, indent, "PublicKey", getPublicKey(), null);
		ASN1Tools.toStringMember(buffer, indent, "certificatHolderReference", getCertificateHolderReference(), null);
		ASN1Tools.toStringMember(buffer, indent, "certificateHolderAuthorization", getChat(), null);
		ASN1Tools.toStringMember(buffer, indent, "CertificateEffectiveDate", getCertificateEffective(), null);
		ASN1Tools.toStringMember(buffer, indent, "certificateExpirationDate", getCertificateExpiration(), null);
		ASN1Tools.toStringMember(buffer, indent, "certificateExtensions", getCertificateExtensions(), null);
	}


	/**
	 * The contents octets (without tag and length) of an application-tagged element, as the
	 * former DERApplicationSpecific.getContents() gave them.
	 */
	private static byte[] getContents(Object value) {
		try {
			byte[] encoded = ((ASN1TaggedObject) value).getEncoded();
			// Parsing starts after the first identifier octet. When its low five bits are all set,
			// more tag octets follow, and the loop skips them until one has bit 8 clear.
			int pos = 1;
			if ((encoded[0] & 0x1f) == 0x1f) {
				while ((encoded[pos++] & 0x80) != 0) {
					// high tag number continues
				}
			}
			// In short form the octet is the length itself, e.g. 0x06, and the contents start
			// right after it. In long form, e.g. 0x82, the low bits give how many length octets
			// follow, here two, and these are skipped. The contents then run to the end of the
			// encoding, and the length value is not checked against it.
			int length = encoded[pos++] & 0xff;
			if (length > 0x7f) {
				pos += length & 0x7f;
			}
			return Arrays.copyOfRange(encoded, pos, encoded.length);
		} catch (IOException e) {
			// Turning the IOException into an unchecked exception lets the getters avoid declaring
			// IOException.
			throw new IllegalStateException(e);
		}
	}
}
