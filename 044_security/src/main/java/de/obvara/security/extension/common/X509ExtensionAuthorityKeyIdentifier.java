package de.obvara.security.extension.common;

import de.obvara.asn1.model.ASN1Tools;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

/**
 * The value is derived from a public key, optionally together with the issuer name and serial
 * number of the issuing certificate.
 */
public class X509ExtensionAuthorityKeyIdentifier extends CommonX509Extension {

	public static final String OID = "2.5.29.35";

	public static X509ExtensionAuthorityKeyIdentifier create(byte[] encoded)
			throws IOException {
		AuthorityKeyIdentifier aki = AuthorityKeyIdentifier
				.getInstance(new ASN1InputStream(encoded).readObject());
		// Key spec and algorithm failures are rethrown as IOException, so callers handle a single
		// exception type. The returned object carries only the key; issuer name and serial stay
		// null.
		try {
			KeyFactory kf = KeyFactory.getInstance("RSA"); //$NON-NLS-1$
			X509EncodedKeySpec keySpecX509 = new X509EncodedKeySpec(
					aki.getEncoded("DER"));
			RSAPublicKey pubKey = (RSAPublicKey) kf.generatePublic(keySpecX509);
			return new X509ExtensionAuthorityKeyIdentifier(pubKey);
		} catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private PublicKey publicKey;

	private X500Principal issuerName;

	private BigInteger issuerSerial;

	public X509ExtensionAuthorityKeyIdentifier() {
		super();
	}

	public X509ExtensionAuthorityKeyIdentifier(PublicKey publicKey) {
		super();
		this.publicKey = publicKey;
	}

	public X500Principal getIssuerName() {
		return issuerName;
	}

	public BigInteger getIssuerSerial() {
		return issuerSerial;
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
		// Without a public key there is nothing to derive an identifier from, so the value is null
		// rather than an encoding.
		if (getPublicKey() == null) {
			return null;
		}

		AuthorityKeyIdentifier authorityKeyIdentifier = null;
		try {
			// Issuer name and serial are written only as a pair. If either is null, both are left
			// out and only the key identifier is encoded.
			if (getIssuerName() != null && getIssuerSerial() != null) {
				// The X.500 encoding is parsed back into an ASN.1 object so it can be wrapped as a
				// directoryName general name.
				ASN1Primitive name = ASN1Tools.create(getIssuerName()
						.getEncoded());
				GeneralName dirName = new GeneralName(GeneralName.directoryName,
						name);
				authorityKeyIdentifier = new JcaX509ExtensionUtils()
						.createAuthorityKeyIdentifier(getPublicKey(),
								new GeneralNames(dirName), getIssuerSerial());
			} else {
				authorityKeyIdentifier = new JcaX509ExtensionUtils()
						.createAuthorityKeyIdentifier(getPublicKey());
			}
		} catch (NoSuchAlgorithmException e) {
			// A missing digest algorithm surfaces as IOException to match the method signature.
			throw new IOException(e);
		}

		return authorityKeyIdentifier.getEncoded("DER");
	}

	public void setIssuerName(X500Principal issuerName) {
		this.issuerName = issuerName;
	}

	public void setIssuerSerial(BigInteger issuerSerial) {
		this.issuerSerial = issuerSerial;
	}

	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

}
