package de.obvara.asn1.x509;

import de.obvara.asn1.basic.ASN1BasedObject;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.Version;

import java.io.IOException;

/**
 * The data of a x509 certificate that is worth signin'.
 * 
 * <pre>
 *  TBSCertificate  ::=  SEQUENCE  {
 *       version         [0]  EXPLICIT Version DEFAULT v1,
 *       serialNumber         CertificateSerialNumber,
 *       signature            AlgorithmIdentifier,
 *       issuer               Name,
 *       validity             Validity,
 *       subject              Name,
 *       subjectPublicKeyInfo SubjectPublicKeyInfo,
 *       issuerUniqueID  [1]  IMPLICIT UniqueIdentifier OPTIONAL,
 *                            -- If present, version shall be v2 or v3
 *       subjectUniqueID [2]  IMPLICIT UniqueIdentifier OPTIONAL,
 *                            -- If present, version shall be v2 or v3
 *       extensions      [3]  EXPLICIT Extensions OPTIONAL
 *                            -- If present, version shall be v3  }
 * </pre>
 * 
 * <blockquote> Certificates are produced by Certificate Authorities. The
 * signatureValue field contains a signature of the tbsCertificate. The
 * certificate is valid only if the signatureValue verifies with the CA
 * verification key. </blockquote>
 * 
 * The interpretation of the fields mirrors the interpretation of those fields
 * in the certification request.
 */
public class TBSCertificate extends ASN1BasedObject {

	static public class Factory extends ASN1BasedObject.Factory {
		public Factory() {
			super(TBSCertificate.class);
		}

		public TBSCertificate createTyped(WrappedASN1Object object) {
			return (TBSCertificate) create(object);
		}
	}

	static public final TBSCertificate.Factory FACTORY = new TBSCertificate.Factory();

	public TBSCertificate(WrappedASN1Sequence wrappedObject) {
		super(wrappedObject);
	}

	/**
	 * version [0] is optional. When it is absent every later field moves one position left, so
	 * each accessor checks for it. Example: issuer is at 3 with version and at 2 without.
	 */
	public AlgorithmIdentifier getAlgorithmIdentifier() {
		WrappedASN1Object object;
		if (isVersionObjectExistent()) {
			object = asn1Sequence().get(2);
		} else {
			object = asn1Sequence().get(1);
		}
		return AlgorithmIdentifier.FACTORY.createTyped(object);
	}

	public Extensions getExtensions() {
		// Looks for the [3]-tagged extensions from position 5 on.
		WrappedASN1Object object = asn1Sequence().getNextTagged(5, 3);
		return Extensions.FACTORY.createTyped(object);
	}

	public Name getIssuer() {
		WrappedASN1Object object;
		if (isVersionObjectExistent()) {
			object = asn1Sequence().get(3);
		} else {
			object = asn1Sequence().get(2);
		}
		return Name.FACTORY.createTyped(object);
	}

	public CertificateSerialNumber getSerialNumber() {
		WrappedASN1Object object;
		if (isVersionObjectExistent()) {
			object = asn1Sequence().get(1);
		} else {
			object = asn1Sequence().get(0);
		}
		return CertificateSerialNumber.FACTORY.createTyped(object);
	}

	public Name getSubject() {
		WrappedASN1Object object;
		if (isVersionObjectExistent()) {
			object = asn1Sequence().get(5);
		} else {
			object = asn1Sequence().get(4);
		}
		return Name.FACTORY.createTyped(object);
	}

	public byte[] getSubjectPublicKeyInfo() throws IOException {
		WrappedASN1Object object;
		if (isVersionObjectExistent()) {
			object = asn1Sequence().get(6);
		} else {
			object = asn1Sequence().get(5);
		}
		// Returns subjectPublicKeyInfo as DER bytes, not as a typed object. The setter parses such
		// bytes back.
		return object.derEncoded();
	}

	public Validity getValidity() {
		WrappedASN1Object object;
		if (isVersionObjectExistent()) {
			object = asn1Sequence().get(4);
		} else {
			object = asn1Sequence().get(3);
		}
		return Validity.FACTORY.createTyped(object);
	}

	public Version getVersion() {
		Version version = Version.FACTORY.createTyped(asn1Sequence()
				.getNextTagged(0, 0));
		// version is DEFAULT v1, so a missing tag is reported as Version 0, which is v1.
		if (version == null) {
			version = new Version(0);
		}
		return version;
	}

	/**
	 * The presence of the [0] tag decides which index layout all field accessors use.
	 */
	private boolean isVersionObjectExistent() {
		WrappedASN1Object taggedObject = asn1Sequence().getNextTagged(0, 0);
		return taggedObject != null;
	}

	public void setAlgorithmIdentifier(AlgorithmIdentifier value) {
		if (isVersionObjectExistent()) {
			asn1Sequence().set(2, value.getWrappedObject());
		} else {
			asn1Sequence().set(1, value.getWrappedObject());
		}
	}

	public void setExtensions(Extensions value) {
		// With version present, seven fields precede the optional unique IDs. Each [1] or [2] that
		// is present moves the extensions slot one place further.
		int start = 7;
		WrappedASN1Object taggedObject = asn1Sequence().getNextTagged(start, 1);
		if (taggedObject != null) {
			start++;
		}
		taggedObject = asn1Sequence().getNextTagged(start, 2);
		if (taggedObject != null) {
			start++;
		}
		// Tagged explicitly with [3], as the layout requires. Extensions require version v3, and
		// this method does not set it.
		asn1Sequence().set(start,
				WrappedASN1Object.tag(value.getWrappedObject(), 3, true));
	}

	public void setIssuer(Name value) {
		if (isVersionObjectExistent()) {
			asn1Sequence().set(3, value.getWrappedObject());
		} else {
			asn1Sequence().set(2, value.getWrappedObject());
		}
	}

	public void setSerialNumber(CertificateSerialNumber value) {
		if (isVersionObjectExistent()) {
			asn1Sequence().set(1, value.getWrappedObject());
		} else {
			asn1Sequence().set(0, value.getWrappedObject());
		}
	}

	public void setSubject(Name value) {
		if (isVersionObjectExistent()) {
			asn1Sequence().set(5, value.getWrappedObject());
		} else {
			asn1Sequence().set(4, value.getWrappedObject());
		}
	}

	public void setSubjectPublicKeyInfo(byte[] spki) throws IOException {
		WrappedASN1Object object = WrappedASN1Object.create(spki);
		if (isVersionObjectExistent()) {
			asn1Sequence().set(6, object);
		} else {
			asn1Sequence().set(5, object);
		}
	}

	public void setValidity(Validity value) {
		if (isVersionObjectExistent()) {
			asn1Sequence().set(4, value.getWrappedObject());
		} else {
			asn1Sequence().set(3, value.getWrappedObject());
		}
	}

	public void setVersion(Version value) {
		// Replaces an existing [0]. Otherwise it inserts at the front, which shifts every field
		// right and switches the other accessors to the with-version indices.
		if (isVersionObjectExistent()) {
			asn1Sequence().set(0, value.getWrappedObject(), 0, true);
		} else {
			asn1Sequence().insert(0, value.getWrappedObject(), 0, true);
		}
	}

}
