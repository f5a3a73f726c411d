/*
 * Reads and writes the fields of a signer info kept as positional children of the inherited value
 * holder, wrapping each child with the matching type's FACTORY. version, sid and digestAlgorithm
 * sit at fixed positions 0 to 2. The optional [0] signedAttrs at position 3 decides where
 * signatureAlgorithm and signature are found, so those getters test whether child 3 is tagged.
 * Setters write at fixed positions.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.Version;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.io.IOException;

/**
 * SignerInfo as specified in RFC 5652.
 * 
 * <pre>
 * SignerInfo ::= SEQUENCE {
 *  version CMSVersion,
 *  sid SignerIdentifier,
 *  digestAlgorithm DigestAlgorithmIdentifier,
 *  signedAttrs [0] IMPLICIT SignedAttributes OPTIONAL,
 *  signatureAlgorithm SignatureAlgorithmIdentifier,
 *  signature SignatureValue,
 *  unsignedAttrs [1] IMPLICIT UnsignedAttributes OPTIONAL }
 * </pre>
 */
public class SignerInfo extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<SignerInfo> {
	}

	static final public Factory FACTORY = new Factory();

	public SignerInfo copy() throws IOException {
		return FACTORY.create(basicCopy());
	}

	public AlgorithmIdentifier getDigestAlgorithm() {
		return AlgorithmIdentifier.FACTORY.create(getValueHolder().getChild(2));
	}

	public SignerIdentifier getSid() {
		return SignerIdentifier.FACTORY.create(getValueHolder().getChild(1));
	}

	public SignatureValue getSignature() {
		// the optional tagged signedAttrs shifts the signature by one
		ASN1ValueHolder valueHolder = getValueHolder().getChild(3).isTagged()
				? getValueHolder().getChild(5)
				: getValueHolder().getChild(4);
		return SignatureValue.FACTORY.create(valueHolder);
	}

	public AlgorithmIdentifier getSignatureAlgorithm() {
		// Child 3 is the signature algorithm unless it carries a tag; e.g. with signedAttrs
		// present child 3 is tagged and the algorithm is read from 4.
		ASN1ValueHolder valueHolder = getValueHolder().getChild(3);
		if (valueHolder.isTagged()) {
			valueHolder = getValueHolder().getChild(4);
		}
		return AlgorithmIdentifier.FACTORY.create(valueHolder);
	}

	public SignedAttributes getSignedAttrs() {
		// Searches from position 3 for tag number 0, the tag number that setSignedAttrs gives its
		// holder.
		return SignedAttributes.FACTORY.create(getValueHolder().getNextTaggedGetChild(3, 0, false));
	}

	public UnsignedAttributes getUnsignedAttrs() {
		// Searches from position 4 for tag number 1, the tag number that setUnsignedAttrs gives
		// its holder.
		return UnsignedAttributes.FACTORY.create(getValueHolder().getNextTaggedGetChild(4, 1, false));
	}

	public Version getVersion() {
		return Version.FACTORY.create(getValueHolder().getChild(0));
	}

	public void setDigestAlgorithm(AlgorithmIdentifier digestAlgorithm) {
		getValueHolder().setChild(2, digestAlgorithm);
	}

	public void setSid(SignerIdentifier sid) {
		getValueHolder().setChild(1, sid);
	}

	public void setSignature(SignatureValue signature) {
		getValueHolder().setChild(5, signature);
	}

	public void setSignatureAlgorithm(AlgorithmIdentifier signatureAlgorithm) {
		getValueHolder().setChild(4, signatureAlgorithm);
	}

	public void setSignedAttrs(SignedAttributes signedAttrs) {
		// Wrapping in a tagged holder makes child 3 report as tagged, which is what
		// getSignatureAlgorithm and getSignature test.
		ASN1TaggedHolder taggedValueHolder = new ASN1TaggedHolder(false, 0, signedAttrs);
		getValueHolder().setChild(3, taggedValueHolder);
	}

	public void setUnsignedAttrs(UnsignedAttributes unsignedAttrs) {
		ASN1TaggedHolder taggedValueHolder = new ASN1TaggedHolder(false, 1, unsignedAttrs);
		getValueHolder().setChild(6, taggedValueHolder);
	}

	public void setVersion(Version version) {
		getValueHolder().setChild(0, version);
	}

	public void setVersionAccordingToContent() {
		// sid decides the version: issuerAndSerialNumber gives 1, subjectKeyIdentifier gives 3. A
		// missing or other sid throws IllegalStateException without changing the version.
		if (getSid() == null) {
			throw new IllegalStateException("SignerIdentifier must be set"); //$NON-NLS-1$
		}
		if (getSid().isIssuerAndSerialNumber()) {
			setVersion(Version.create(1));
		} else if (getSid().isSubjectKeyIdentifier()) {
			setVersion(Version.create(3));
		} else {
			throw new IllegalStateException(
					"SignerIdentifier is nether issuerAndSerialNumber nor subjectKeyIdentifier"); //$NON-NLS-1$
		}
	}
}
