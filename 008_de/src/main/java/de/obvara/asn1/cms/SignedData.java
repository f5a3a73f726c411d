/*
 * Gives typed access to a signed-data structure kept as ordered child holders inside the inherited
 * value holder. Getters wrap the child at a position with the matching type's FACTORY, and setters
 * write a child back. Positions 0 to 2 are fixed, but the tagged certificates [0] and crls [1] are
 * optional and sit from position 3 on. So every method touching position 3 or later first checks
 * which of them exist.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.common.Version;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.io.IOException;

/**
 * SignedData as specified in RFC 5652.
 * 
 * <pre>
 *  SignedData ::= SEQUENCE {
 *  version CMSVersion,
 *  digestAlgorithms DigestAlgorithmIdentifiers,
 *  encapContentInfo EncapsulatedContentInfo,
 *  certificates [0] IMPLICIT CertificateSet OPTIONAL,
 *  crls [1] IMPLICIT RevocationInfoChoices OPTIONAL,
 *  signerInfos SignerInfos}
 *  DigestAlgorithmIdentifiers ::= SET OF DigestAlgorithmIdentifier
 *  SignerInfos ::= SET OF SignerInfo}
 * </pre>
 */
public class SignedData extends CMSContent {

	static public class Factory extends CMSContent.Factory<SignedData> {
		@Override
		public boolean isFactoryFor(String type) {
			// Only an exact string match is accepted here; any other type is left to the check in
			// CMSContent.Factory.
			if (type.equals("1.2.840.113549.1.7.2")) {
				return true;
			}
			return super.isFactoryFor(type);
		}
	}

	static final public Factory FACTORY = new Factory();

	public SignedData copy() throws IOException {
		return FACTORY.create(basicCopy());
	}

	public CertificateSet getCertificates() {
		// Passes start position 3 and tag number 0, since certificates can only follow the three
		// fixed fields.
		ASN1ValueHolder valueHolder = getValueHolder().getNextTaggedGetChild(3, 0, false);
		return CertificateSet.FACTORY.create(valueHolder);
	}

	public RevocationInfoChoices getCrls() {
		return RevocationInfoChoices.FACTORY.create(getValueHolder().getNextTaggedGetChild(3, 1, false));
	}

	public DigestAlgorithmIdentifiers getDigestAlgorithms() {
		return DigestAlgorithmIdentifiers.FACTORY.create(getValueHolder().getChild(1));
	}

	public EncapsulatedContentInfo getEncapContentInfo() {
		return EncapsulatedContentInfo.FACTORY.create(getValueHolder().getChild(2));
	}

	public SignerInfos getSignerInfos() {
		// signerInfos is taken as the first untagged child from position 3, so it is found whether
		// zero, one or both optional tagged fields precede it.
		return SignerInfos.FACTORY.create(getValueHolder().getNextNotTagged(3));
	}

	private boolean isCertificatesExistent() {
		return getValueHolder().getNextTagged(3, 0) != null;
	}

	private boolean isCrlsExistent() {
		return getValueHolder().getNextTagged(3, 1) != null;
	}

	public void setCertificates(CertificateSet certificates) {
		ASN1TaggedHolder taggedValueHolder = new ASN1TaggedHolder(false, 0, certificates);
		if (isCertificatesExistent()) {
			getValueHolder().setChild(3, taggedValueHolder);
		} else {
			// Inserting rather than setting shifts later children right by one, keeping
			// certificates directly after encapContentInfo.
			getValueHolder().insertChild(3, taggedValueHolder);
		}
	}

	public void setCrls(RevocationInfoChoices revoked) {
		ASN1TaggedHolder taggedValueHolder = new ASN1TaggedHolder(false, 1, revoked);
		// crls follow certificates, so the slot is 4 with certificates present and 3 without; e.g.
		// certificates present and no crls inserts at 4 and pushes signerInfos from 4 to 5.
		int index = 3;
		if (isCertificatesExistent()) {
			index++;
		}
		if (isCrlsExistent()) {
			getValueHolder().setChild(index, taggedValueHolder);
		} else {
			getValueHolder().insertChild(index, taggedValueHolder);
		}
	}

	public void setDigestAlgorithms(DigestAlgorithmIdentifiers digestAlgorithms) {
		getValueHolder().setChild(1, digestAlgorithms);
	}

	public void setEncapContentInfo(ContentInfo contentInfo) {
		getValueHolder().setChild(2, contentInfo);
	}

	public void setSignerInfos(SignerInfos signerInfos) {
		// Position is 3 plus one per optional field present, so with both certificates and crls
		// signerInfos is written at 5.
		int index = 3;
		if (isCertificatesExistent()) {
			index++;
		}
		if (isCrlsExistent()) {
			index++;
		}
		getValueHolder().setChild(index, signerInfos);
	}

	public void setVersionAccordingToContent() {
		// Branches are tried in order, the first match wins and 1 is the default; e.g.
		// certificates holding an other-type entry give 5 even when a signer info has version 3. A
		// null wrapper counts as absent.
		int version = 1;
		if (getCertificates() != null && getCertificates().isTypeOtherPresent()) {
			version = 5;
		} else if (getCrls() != null && getCrls().isTypeOtherPresent()) {
			version = 5;
		} else if (getCertificates() != null && getCertificates().isTypeAttributeCertificateV2Present()) {
			version = 4;
		} else if (getCertificates() != null && getCertificates().isTypeAttributeCertificateV1Present()) {
			version = 3;
		} else if (getSignerInfos() != null && getSignerInfos().isAnySignerInfoVersion(3)) {
			version = 3;
		} else if (getEncapContentInfo() != null && !getEncapContentInfo().isContentTypeData()) {
			version = 3;
		}
		setVersion(Version.create(version));
	}

	@Override
	protected void toStringMembers(StringBuilder buffer, int level) {
		// Version is printed from the raw child holder, and only these three fields are printed.
		ASN1Tools.toStringMember(buffer, level, "version", getValueHolder().getChild(0), null);
		ASN1Tools.toStringMember(buffer, level, "digestAlgorithms", getDigestAlgorithms(), null);
		ASN1Tools.toStringMember(buffer, level, "encapContentInfo", getEncapContentInfo(), null);
	}
}
