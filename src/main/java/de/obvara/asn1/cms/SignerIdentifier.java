package de.obvara.asn1.cms;

import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.common.SubjectKeyIdentifier;
import de.obvara.asn1.model.ASN1Choice;

/**
 * CMS SignerIdentifier: CHOICE { issuerAndSerialNumber IssuerAndSerialNumber,
 * subjectKeyIdentifier [0] SubjectKeyIdentifier }.
 */
public class SignerIdentifier extends ASN1Choice {

	public static class Factory extends ASN1Choice.Factory<SignerIdentifier> {
		//
	}

	public static final Factory FACTORY = new Factory();

	public SignerIdentifier() {
		super();
	}

	/**
	 * The issuer and serial number; null for the other choice.
	 */
	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		if (!isIssuerAndSerialNumber()) {
			return null;
		}
		return IssuerAndSerialNumber.FACTORY.create(getValueHolder());
	}

	/**
	 * The subject key identifier ([0] IMPLICIT OCTET STRING); null for the other choice.
	 */
	public SubjectKeyIdentifier getSubjectKeyIdentifier() {
		if (!isSubjectKeyIdentifier()) {
			return null;
		}
		getValueHolder().setExplicit(false);
		return SubjectKeyIdentifier.FACTORY.createTyped(WrappedASN1Object.create(getValueHolder().getChild()));
	}

	public boolean isIssuerAndSerialNumber() {
		return getValueHolder().isSequence();
	}

	public boolean isSubjectKeyIdentifier() {
		return getTagNo() == 0;
	}

	public void setIssuerAndSerialNumber(IssuerAndSerialNumber value) {
		setValueHolder(value.getValueHolder());
	}
}
