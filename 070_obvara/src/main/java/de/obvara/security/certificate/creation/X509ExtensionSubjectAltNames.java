/*
 * Keeps the subject alternative names as a wrapped ASN.1 sequence of GeneralName entries, which
 * addName appends to. getValue re-reads that sequence through Bouncy Castle's GeneralNames to
 * produce the extension bytes.
 */
package de.obvara.security.certificate.creation;

import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

/**
 * The subjectAltName extension.
 * 
 */
public class X509ExtensionSubjectAltNames extends CommonX509Extension {
	static public final String OID = "2.5.29.17";

	static public X509ExtensionSubjectAltNames create(byte[] data)
			throws IOException {
		WrappedASN1Sequence value;
		value = (WrappedASN1Sequence) WrappedASN1Sequence.create(data);
		return new X509ExtensionSubjectAltNames(value);
	}

	private WrappedASN1Sequence names;

	public X509ExtensionSubjectAltNames() {
		super();
		names = new WrappedASN1Sequence();
	}

	/**
	 * The sequence is stored by reference, so later changes to it, including those made through
	 * getNames, alter this extension.
	 */
	public X509ExtensionSubjectAltNames(WrappedASN1Sequence wrapped) {
		super();
		names = wrapped;
	}

	/**
	 * nameType is a GeneralName tag such as GeneralName.dNSName, and Bouncy Castle converts name
	 * according to that tag.
	 */
	public void addName(int nameType, String name) {
		getNames().add(
				WrappedASN1Object.create(new GeneralName(nameType, name)));
	}

	public WrappedASN1Sequence getNames() {
		return names;
	}

	@Override
	public String getOid() {
		return OID;
	}

	@Override
	public byte[] getValue() {
		GeneralNames names = GeneralNames.getInstance(
				getNames().derEncodeObject());
		try {
			return names.getEncoded();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
