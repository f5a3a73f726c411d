/*
 * Holds an authority key identifier extension in one of two modes. It is either built from a
 * public key, optionally with an issuer name and serial, or parsed from existing DER bytes by
 * create. getValue encodes whichever source is present, and a public key always takes precedence
 * over a parsed identifier.
 */
package de.obvara.security.extension.common;

import de.obvara.asn1.model.ASN1Tools;

import java.io.IOException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

public class X509ExtensionAuthorityKeyIdentifier extends CommonX509Extension {

	public static final String OID = "2.5.29.35";

	public static X509ExtensionAuthorityKeyIdentifier create(byte[] encoded)
			throws IOException {
		AuthorityKeyIdentifier aki = AuthorityKeyIdentifier
				.getInstance(new ASN1InputStream(encoded).readObject());
		// The parsed identifier cannot yield a public key, so it is kept as it is. Public key,
		// issuer name and serial stay null.
		X509ExtensionAuthorityKeyIdentifier extension = new X509ExtensionAuthorityKeyIdentifier();
		extension.identifier = aki;
		return extension;
	}

	private PublicKey publicKey;

	/**
	 * Filled only by create, so that a parsed extension can be written out again as read.
	 */
	private AuthorityKeyIdentifier identifier;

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
		// Without a public key the stored identifier is used, if any; otherwise the value is null.
		if (getPublicKey() == null) {
			return identifier == null ? null : identifier.getEncoded("DER");
		}

		AuthorityKeyIdentifier authorityKeyIdentifier = null;
		try {
			// Issuer name and serial go into the identifier only together. If just one of them is
			// set, both are left out and only the key identifier is produced.
			if (getIssuerName() != null && getIssuerSerial() != null) {
				// The principal's encoding is turned into an ASN.1 object and wrapped as a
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

	/**
	 * Setting a key on an instance made by create switches getValue from the parsed identifier to
	 * one computed from this key.
	 */
	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

}
