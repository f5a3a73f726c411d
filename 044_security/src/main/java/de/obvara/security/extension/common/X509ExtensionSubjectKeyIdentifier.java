package de.obvara.security.extension.common;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

public class X509ExtensionSubjectKeyIdentifier extends CommonX509Extension {

	public static final String OID = "2.5.29.14";

	public static X509ExtensionSubjectKeyIdentifier create(byte[] encoded)
			throws IOException {
		SubjectKeyIdentifier aki = SubjectKeyIdentifier.getInstance(new ASN1InputStream(encoded).readObject());
		// The parsed identifier's DER is handed to the RSA key factory. Spec and algorithm
		// failures are rethrown as IOException.
		try {
			KeyFactory kf = KeyFactory.getInstance("RSA"); //$NON-NLS-1$
			X509EncodedKeySpec keySpecX509 = new X509EncodedKeySpec(
					aki.getEncoded("DER"));
			RSAPublicKey pubKey = (RSAPublicKey) kf.generatePublic(keySpecX509);
			// Only the key is kept; getValue recomputes the identifier from it.
			return new X509ExtensionSubjectKeyIdentifier(pubKey);
		} catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private PublicKey publicKey;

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
		// Without a public key there is no identifier to compute, so the value is null.
		if (getPublicKey() == null) {
			return null;
		}

		SubjectKeyIdentifier subjectKeyIdentifier = null;
		try {
			// The identifier is not cached, so replacing the key through setPublicKey changes the
			// value on the next call.
			subjectKeyIdentifier = new JcaX509ExtensionUtils().createSubjectKeyIdentifier(getPublicKey());
		} catch (NoSuchAlgorithmException e) {
			// A missing digest algorithm surfaces as IOException to match the method signature.
			throw new IOException(e);
		}

		return subjectKeyIdentifier.getEncoded("DER");
	}

	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

}
