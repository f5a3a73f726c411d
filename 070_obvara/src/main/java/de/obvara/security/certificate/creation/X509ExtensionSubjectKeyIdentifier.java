/*
 * Produces the subject key identifier extension value, either derived from a public key or taken
 * from an identifier that create decoded. getValue prefers the key: when one is set, Bouncy Castle
 * computes the identifier from the key's SubjectPublicKeyInfo, and only without a key is the
 * stored identifier re-encoded.
 */
package de.obvara.security.certificate.creation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.PublicKey;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.bc.BcX509ExtensionUtils;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509Extensions;

/**
 * The Subject Key Identifier extension.
 * 
 */
public class X509ExtensionSubjectKeyIdentifier extends CommonX509Extension {
	static public final String OID = "2.5.29.14";

	static public X509ExtensionSubjectKeyIdentifier create(byte[] data)
			throws IOException {
		ASN1InputStream ais = new ASN1InputStream(data);
		SubjectKeyIdentifier value = SubjectKeyIdentifier.getInstance(ais
				.readObject());
		// The identifier is a key hash, not a key encoding, so its bytes are kept as they are.
		X509ExtensionSubjectKeyIdentifier extension = new X509ExtensionSubjectKeyIdentifier();
		extension.keyIdentifier = value.getKeyIdentifier();
		return extension;
	}

	private PublicKey publicKey;

	/**
	 * Set only by create, and ignored whenever a public key is present.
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
		return X509Extensions.SubjectKeyIdentifier.getId();
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	@Override
	public byte[] getValue() {
		// Without a key the identifier read by create is used; without either, callers get null.
		if (getPublicKey() == null) {
			try {
				return keyIdentifier == null ? null : new SubjectKeyIdentifier(keyIdentifier).getEncoded(ASN1Encoding.DER);
			} catch (IOException e) {
				return null;
			}
		}
		// The key's encoding is parsed back into a SubjectPublicKeyInfo, the form the Bouncy
		// Castle helper works on; a parse failure is rethrown unchecked.
		ByteArrayInputStream bis = new ByteArrayInputStream(getPublicKey()
				.getEncoded());
		SubjectPublicKeyInfo info;
		try {
			info = new SubjectPublicKeyInfo(
					(ASN1Sequence) new ASN1InputStream(bis).readObject());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		try {
			// BcX509ExtensionUtils hashes the public key bit string with SHA-1 to form the
			// identifier, and the result is then DER encoded.
			return new BcX509ExtensionUtils().createSubjectKeyIdentifier(info).getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Setting a key makes getValue compute a fresh identifier instead of using one read by create.
	 */
	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}
}
