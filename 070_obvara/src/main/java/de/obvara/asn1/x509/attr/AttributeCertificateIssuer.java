/*
 * Parses an attribute certificate issuer, which is either a bare GeneralNames (version 0) or a
 * V2Form (version 1), into issuer name, base certificate id and object digest info. Each
 * constructor hands the tagged object or sequence to the choice base class and then calls read.
 * read re-parses the DER encoding with Bouncy Castle's AttCertIssuer and converts the parts it
 * finds back into this library's wrapped types. Parts absent from the encoding stay null.
 */
package de.obvara.asn1.x509.attr;

import de.obvara.asn1.basic.ASN1BasedObject;
import de.obvara.asn1.basic.ASN1TagBasedChoice;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.basic.WrappedASN1TaggedObject;
import de.obvara.asn1.common.GeneralNames;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.AttCertIssuer;
import org.bouncycastle.asn1.x509.V2Form;

/**
 * A class representing an AttributeCertificateIssuer.
 */
public class AttributeCertificateIssuer extends ASN1TagBasedChoice {

	public static class Factory extends ASN1BasedObject.Factory {
		public Factory() {
			super(AttributeCertificateIssuer.class);
		}

		public AttributeCertificateIssuer createTyped(WrappedASN1Object object) {
			return (AttributeCertificateIssuer) create(object);
		}
	}

	public static final Factory FACTORY = new Factory();

	private GeneralNames issuerName;

	private IssuerSerial baseCertificateId;

	private ObjectDigestInfo objectDigestInfo;

	/**
	 * Set to 0 when the issuer is a plain GeneralNames and to 1 when it is a V2Form; it stays at
	 * the default 0 if neither branch matches.
	 */
	private int version;

	public AttributeCertificateIssuer(WrappedASN1TaggedObject pObject) {
		super(pObject);
		read();
	}

	public AttributeCertificateIssuer(WrappedASN1Sequence pObject) {
		super(pObject);
		read();
	}

	private void read() {
		// read from the encoding, so an implicit tag is read as such
		AttCertIssuer issuer;
		try {
			// A DER encoding that cannot be parsed is rethrown as IllegalArgumentException with
			// the IOException as its cause, so construction fails.
			issuer = AttCertIssuer.getInstance(ASN1Primitive.fromByteArray(derEncoded()));
		} catch (IOException e) {
			throw new IllegalArgumentException("attribute certificate issuer not readable", e);
		}
		// Bouncy Castle's GeneralNames is written out in full because the imported GeneralNames is
		// this library's wrapper type.
		if (issuer.getIssuer() instanceof org.bouncycastle.asn1.x509.GeneralNames) {
			this.version = 0;
			this.issuerName = GeneralNames.FACTORY.createTyped(WrappedASN1Object
					.create(issuer.getIssuer()));
		} else if (issuer.getIssuer() instanceof V2Form) {
			this.version = 1;
			V2Form v2Form = (V2Form) issuer.getIssuer();
			// Each V2Form part is optional, and each null check leaves the matching field null, so
			// callers of the getters must handle null.
			if (v2Form.getBaseCertificateID() != null) {
				this.baseCertificateId = IssuerSerial.FACTORY
						.createTyped(WrappedASN1Object.create(v2Form.getBaseCertificateID()));
			}
			if (v2Form.getIssuerName() != null) {
				this.issuerName = GeneralNames.FACTORY.createTyped(WrappedASN1Object.create(v2Form
						.getIssuerName()));
			}
			if (v2Form.getObjectDigestInfo() != null) {
				this.objectDigestInfo = ObjectDigestInfo.FACTORY.createTyped(WrappedASN1Object
						.create(v2Form.getObjectDigestInfo()));
			}
		}
	}

	private void readV1() {
		this.issuerName = GeneralNames.FACTORY.createTyped(getValue());
	}

	private void readV2() {
		WrappedASN1Sequence seq = asn1Sequence();

		WrappedASN1Object issuerName = seq.get(0);
		if (issuerName != null && issuerName.isTagged()) {
			WrappedASN1TaggedObject taggedIssuer = (WrappedASN1TaggedObject) issuerName;
			if (taggedIssuer.isExplicit()) {
				// only fix explicit case by inner sequence
				WrappedASN1Sequence fixedIssuer = new WrappedASN1Sequence();
				fixedIssuer.add(taggedIssuer.getValue());
				issuerName = fixedIssuer;
			}
			// handle optional issuerName
			this.issuerName = GeneralNames.FACTORY.createTyped(issuerName);
		}

		WrappedASN1Object value = seq.getNextTagged(0, 0);
		if (value != null) {
			this.baseCertificateId = IssuerSerial.FACTORY.createTyped(value);
		}

		value = seq.getNextTagged(0, 1);
		if (value != null) {
			this.objectDigestInfo = ObjectDigestInfo.FACTORY.createTyped(value);
		}
	}

	/**
	 * @return Get the baseCertificateId.
	 */
	public IssuerSerial getBaseCertificateId() {
		return baseCertificateId;
	}

	/**
	 * @return Get the issuerName.
	 */
	public GeneralNames getIssuerName() {
		// May be null for a V2Form issuer that carries no issuerName.
		return issuerName;
	}

	/**
	 * @return Get the objectDigestInfo.
	 */
	public ObjectDigestInfo getObjectDigestInfo() {
		return objectDigestInfo;
	}

	/**
	 * @return The version.
	 */
	public int getVersion() {
		return version;
	}
}
