package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;

import java.util.Calendar;

import org.bouncycastle.asn1.DERApplicationSpecific;

/**
 * Fields sit at fixed positions in the inner sequence: 0 profile identifier, 1 authority
 * reference, 2 public key, 3 holder reference, 4 CHAT, 5 effective date, 6 expiration date, 7
 * optional extensions. Every getter indexes by position, so a change in layout means moving all
 * these indices together.
 */
public class CertificateBody extends ASN1Based {
	public static class Factory extends ASN1Based.Factory<CertificateBody> {

		public boolean isExplicit() {
			return false;
		}
	}

	public static final CertificateBody.Factory FACTORY = new CertificateBody.Factory();

	public byte[] getCertificateEffective() {
		// Contents only, without tag and length; each element must be application-specific or the
		// cast fails.
		return ((DERApplicationSpecific) getValueHolder().getChild().getChild(5).getValue()).getContents();
	}

	public Calendar getCertificateEffectiveDate() {
		// The contents must hold at least six digit values, because parseDate reads bytes 0 to 5.
		return Asn1Tools.parseDate(((DERApplicationSpecific) getValueHolder().getChild().getChild(5).getValue())
				.getContents());
	}

	public byte[] getCertificateExpiration() {
		return ((DERApplicationSpecific) getValueHolder().getChild().getChild(6).getValue()).getContents();
	}

	public Calendar getCertificateExpirationDate() {
		return Asn1Tools.parseDate(((DERApplicationSpecific) getValueHolder().getChild().getChild(6).getValue())
				.getContents());
	}

	public CertificateExtensions getCertificateExtensions() {
		// Extensions exist only when the sequence has more than seven elements; otherwise null is
		// returned instead of throwing.
		if (getValueHolder().getChild().size() <= 7) {
			return null;
		}
		return CertificateExtensions.FACTORY.create(getValueHolder().getChild().getChild(7));
	}

	public byte[] getCertificateExtensionsBytes() {
		if (getValueHolder().getChild().size() <= 7) {
			return null;
		}
		return ((DERApplicationSpecific) getValueHolder().getChild().getChild(7).getValue()).getContents();
	}

	public CertificateReference getCertificateHolderReference() {
		return new CertificateReference(((DERApplicationSpecific) getValueHolder().getChild().getChild(3).getValue())
				.getContents());
	}

	public CertificateReference getCertificationAuthorityReference() {
		return new CertificateReference(((DERApplicationSpecific) getValueHolder().getChild().getChild(1).getValue())
				.getContents());
	}

	public CertificateHolderAuthorizationTemplate getChat() {
		return CertificateHolderAuthorizationTemplate.FACTORY.create(getValueHolder().getChild().getChild(4));
	}

	public byte[] getProfileIdentifier() {
		return ((DERApplicationSpecific) getValueHolder().getChild().getChild(0).getValue()).getContents();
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
		// Prints the raw date bytes rather than the Calendar values.
		ASN1Tools.toStringMember(buffer, indent, "CertificateEffectiveDate", getCertificateEffective(), null);
		ASN1Tools.toStringMember(buffer, indent, "certificateExpirationDate", getCertificateExpiration(), null);
		ASN1Tools.toStringMember(buffer, indent, "certificateExtensions", getCertificateExtensions(), null);
	}

}
