/*
 * Reads and writes the fields of an X.509 to-be-signed certificate by their position in its child
 * sequence. The version is an optional tag [0] at the front, so every positional getter and setter
 * first calls isVersionObjectExistent and moves one index further when it is there: serial number
 * 0 or 1, algorithm 1 or 2, issuer 2 or 3, validity 3 or 4, subject 4 or 5, public key info 5 or
 * 6. Extensions sit under tag [3] and are found by tag. Calling setVersion on a structure without
 * a version inserts the tag and moves every later field up by one.
 */
package de.obvara.asn1.x509;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.Version;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;

@SuppressWarnings("serial")
public class TBSCertificate extends ASN1Based {
	public static class Factory extends ASN1Based.Factory<TBSCertificate> {
	};

	public static final Factory FACTORY = new Factory();

	public TBSCertificate() {
		super();
	}

	public AlgorithmIdentifier getAlgorithmIdentifier() {
		ASN1ValueHolder valueHolder;
		if (isVersionObjectExistent()) {
			valueHolder = getValueHolder().getChild(2);
		} else {
			valueHolder = getValueHolder().getChild(1);
		}
		return AlgorithmIdentifier.FACTORY.create(valueHolder);
	}

	public Extensions getExtensions() {
		// Extensions are found by tag 3 rather than at a fixed index, because the optional fields
		// before them change their position.
		ASN1ValueHolder valueHolder = getValueHolder().getNextTaggedGetChild(5,
				3, true);
		return Extensions.FACTORY.create(valueHolder);
	}

	public Name getIssuer() {
		ASN1ValueHolder valueHolder;
		if (isVersionObjectExistent()) {
			valueHolder = getValueHolder().getChild(3);
		} else {
			valueHolder = getValueHolder().getChild(2);
		}
		return Name.FACTORY.create(valueHolder);
	}

	public CertificateSerialNumber getSerialNumber() {
		ASN1ValueHolder valueHolder;
		if (isVersionObjectExistent()) {
			valueHolder = getValueHolder().getChild(1);
		} else {
			valueHolder = getValueHolder().getChild(0);
		}
		return CertificateSerialNumber.FACTORY.create(valueHolder);
	}

	public Name getSubject() {
		ASN1ValueHolder valueHolder;
		if (isVersionObjectExistent()) {
			valueHolder = getValueHolder().getChild(5);
		} else {
			valueHolder = getValueHolder().getChild(4);
		}
		return Name.FACTORY.create(valueHolder);
	}

	public byte[] getSubjectPublicKeyInfo() throws IOException {
		ASN1ValueHolder valueHolder;
		if (isVersionObjectExistent()) {
			valueHolder = getValueHolder().getChild(6);
		} else {
			valueHolder = getValueHolder().getChild(5);
		}
		return ASN1Tools.toByteArray(valueHolder);
	}

	public Validity getValidity() {
		ASN1ValueHolder valueHolder;
		if (isVersionObjectExistent()) {
			valueHolder = getValueHolder().getChild(4);
		} else {
			valueHolder = getValueHolder().getChild(3);
		}
		return Validity.FACTORY.create(valueHolder);
	}

	public Version getVersion() {
		ASN1ValueHolder valueHolder = getValueHolder().getNextTaggedGetChild(0,
				0, true);
		Version v = Version.FACTORY.create(valueHolder);
		// With no version tag the default is returned, value 0, which X.509 uses for version 1.
		if (v == null) {
			v = Version.create(0);
		}
		return v;
	}

	private boolean isVersionObjectExistent() {
		// Only tag [0] at child 0 counts as a version, so every positional method depends on this
		// single check.
		return getValueHolder().getNextTagged(0, 0) != null;
	}

	public void setAlgorithmIdentifier(AlgorithmIdentifier value) {
		if (isVersionObjectExistent()) {
			getValueHolder().setChild(2, value);
		} else {
			getValueHolder().setChild(1, value);
		}
	}

	public void setExtensions(Extensions extensions) {
		// Starting at child 7, the slot after the public key info when a version tag is present, n
		// moves past a tag [1] and then a tag [2] if found; with both present the extensions go to
		// child 9.
		int n = 7;
		if (getValueHolder().getNextTagged(n, 1) != null) {
			n = n + 1;
		}
		if (getValueHolder().getNextTagged(n, 2) != null) {
			n = n + 1;
		}
		// Extensions are wrapped in tag [3], the same tag getExtensions searches for.
		ASN1TaggedHolder valueHolder = new ASN1TaggedHolder(true, 3, extensions);
		getValueHolder().setChild(n, valueHolder);
	}

	public void setIssuer(Name value) {
		if (isVersionObjectExistent()) {
			getValueHolder().setChild(3, value);
		} else {
			getValueHolder().setChild(2, value);
		}
	}

	public void setSerialNumber(CertificateSerialNumber value) {
		if (isVersionObjectExistent()) {
			getValueHolder().setChild(1, value);
		} else {
			getValueHolder().setChild(0, value);
		}
	}

	public void setSubject(Name value) {
		if (isVersionObjectExistent()) {
			getValueHolder().setChild(5, value);
		} else {
			getValueHolder().setChild(4, value);
		}
	}

	public void setSubjectPublicKeyInfo(byte[] bytes) throws IOException {
		// The bytes are parsed into an ASN.1 primitive before storing, so the child holds
		// structure and getSubjectPublicKeyInfo encodes it back to bytes.
		ASN1Primitive pk = ASN1Tools.create(bytes);
		if (isVersionObjectExistent()) {
			getValueHolder().setChild(6, pk);
		} else {
			getValueHolder().setChild(5, pk);
		}
	}

	public void setValidity(Validity value) {
		if (isVersionObjectExistent()) {
			getValueHolder().setChild(4, value);
		} else {
			getValueHolder().setChild(3, value);
		}
	}

	public void setVersion(Version value) {
		if (isVersionObjectExistent()) {
			// An existing version is replaced in place, so the other fields keep their indices.
			ASN1TaggedHolder valueHolder = new ASN1TaggedHolder(true, 0, value);
			getValueHolder().setChild(0, valueHolder);
		} else {
			// Inserting at child 0 moves every existing field up by one, matching the shifted
			// indices that the other methods use once the tag exists.
			ASN1TaggedHolder valueHolder = new ASN1TaggedHolder(true, 0, value);
			getValueHolder().insertChild(0, valueHolder);
		}
	}

}
