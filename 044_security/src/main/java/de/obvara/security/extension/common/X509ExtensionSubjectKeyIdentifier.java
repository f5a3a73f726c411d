/*
 * Represents the subject key identifier extension in one of two forms. Either it holds a public
 * key, whose identifier is computed on encoding, or it holds the raw identifier bytes of a parsed
 * value kept by create. A public key always takes precedence.
 */
package de.obvara.security.extension.common;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

public class X509ExtensionSubjectKeyIdentifier extends CommonX509Extension {

	public static final String OID = "2.5.29.14";

	public static X509ExtensionSubjectKeyIdentifier create(byte[] encoded)
			throws IOException {
		SubjectKeyIdentifier aki = SubjectKeyIdentifier.getInstance(new ASN1InputStream(encoded).readObject());
		// The parsed identifier cannot yield a public key, so its bytes are kept as they are.
		X509ExtensionSubjectKeyIdentifier extension = new X509ExtensionSubjectKeyIdentifier();
		extension.keyIdentifier = aki.getKeyIdentifier();
		return extension;
	}

	private PublicKey publicKey;

	/**
	 * Filled only by create and has no setter, so other instances rely on a public key for their
	 * value.
	 */
	private byte[] keyIdentifier;

	public X509ExtensionSubjectKeyIdentifier() {
		super();
	}

	public X509ExtensionSubjectKeyIdentifier(PublicKey publicKey) {
		super();
		this.publicKey = publicKey;
	}

	@Override
	public String getOid() {
		return OID;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	@Override
	public byte[] getValue() throws IOException {
		// Without a public key the stored identifier is used, if any; otherwise the value is null.
		if (getPublicKey() == null) {
			return keyIdentifier == null ? null : new SubjectKeyIdentifier(keyIdentifier).getEncoded("DER");
		}

		SubjectKeyIdentifier subjectKeyIdentifier = null;
		try {
			// The identifier is computed from the key each time getValue runs, rather than cached.
			subjectKeyIdentifier = new JcaX509ExtensionUtils().createSubjectKeyIdentifier(getPublicKey());
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}

		return subjectKeyIdentifier.getEncoded("DER");
	}

	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

}
