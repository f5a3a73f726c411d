package de.obvara.security.extension.common;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.PublicKey;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * Subject key identifier extension. When a public key is held, the encoded value is derived from it
 * each time it is read; otherwise the key identifier read by {@link #create(byte[])} is used.
 */
public class X509ExtensionSubjectKeyIdentifier extends CommonX509Extension {

	public static final String OID = "2.5.29.14";

	/**
	 * Create a {@link X509ExtensionSubjectKeyIdentifier} from a {@link byte[]}.
	 * 
	 * @param value
	 *            The encoded subject key identifier
	 * @return An initialized {@link X509ExtensionSubjectKeyIdentifier}.
	 */
	static public X509ExtensionSubjectKeyIdentifier create(byte[] value)
			throws IOException {
		SubjectKeyIdentifier subjectKeyIdentifier = SubjectKeyIdentifier
				.getInstance(new ASN1InputStream(value).readObject());
		X509ExtensionSubjectKeyIdentifier extension = new X509ExtensionSubjectKeyIdentifier();
		extension.keyIdentifier = subjectKeyIdentifier.getKeyIdentifier();
		return extension;
	}

	private PublicKey publicKey;

	private byte[] keyIdentifier;

	public X509ExtensionSubjectKeyIdentifier() {
		super();
	}

	/**
	 * Create a new instance.
	 * 
	 * @param publicKey
	 *            The public key to identify.
	 */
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
		if (getPublicKey() == null) {
			if (keyIdentifier == null) {
				return null;
			}
			return new SubjectKeyIdentifier(keyIdentifier).getEncoded("DER");
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(getPublicKey()
				.getEncoded());
		SubjectPublicKeyInfo pki;
		try {
			pki = new SubjectPublicKeyInfo(
					(ASN1Sequence) new ASN1InputStream(bais).readObject());
		} catch (IOException e) {
			// Parse failures are rethrown unchecked, so they are not reported through the declared
			// IOException.
			throw new RuntimeException(e);
		}
		return new SubjectKeyIdentifier(pki).getEncoded("DER");
	}

	/**
	 * @param publicKey
	 *            The publicKey to set.
	 */
	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

}
