/*
 * Models a card-verifiable certificate as an implicitly tagged application element (tag 0x21)
 * wrapping a sequence. The first sequence element is handed to CertificateBody.FACTORY, and the
 * second is returned as the full encoding of its tagged object; toStringMembers prints both.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1ApplicationSpecificHolder;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;

public class CardVerifiableCertificate extends ASN1Based {
	public static class Factory extends ASN1Based.Factory<CardVerifiableCertificate> {
		protected ASN1ValueHolder basicCreateValueHolder() {
			ASN1ApplicationSpecificHolder result = new ASN1ApplicationSpecificHolder(isExplicit(), TAG,
					new DERSequence());
			return result;
		}

		public boolean isExplicit() {
			return false;
		}
	}

	public static final CardVerifiableCertificate.Factory FACTORY = new CardVerifiableCertificate.Factory();

	public static final int TAG = 0x21;

	public CertificateBody getCertificateBody() {
		// getChild() steps from the application tag into the sequence, and child 0 of that
		// sequence is the body.
		return CertificateBody.FACTORY.create(getValueHolder().getChild().getChild(0));
	}

	public byte[] getSignatureEncoded() {
		try {
			// The returned bytes keep the signature's own tag and length. If encoding fails, an
			// empty array comes back instead of an exception, so callers see zero length rather
			// than an error.
			ASN1TaggedObject spec = (ASN1TaggedObject) getValueHolder().getChild().getChild(1).getValue();
			return spec.getEncoded();
		} catch (IOException e) {
			return new byte[0];
		}
	}

	@Override
	protected void toStringMembers(StringBuilder buffer, int indent) {
		super.toStringMembers(buffer, indent);
		ASN1Tools.toStringMember(buffer, indent, "CertificateBody", getCertificateBody(), null);
		ASN1Tools.toStringMember(buffer, indent, "Signature", getSignatureEncoded(), null);
	}

}
