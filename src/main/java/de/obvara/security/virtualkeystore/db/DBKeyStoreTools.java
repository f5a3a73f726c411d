package de.obvara.security.virtualkeystore.db;

import de.obvara.model.common.security.Certificate;
import de.obvara.model.common.security.Key;
import de.obvara.model.common.security.KeyRef;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.crypto.Secret;

import jakarta.persistence.EntityManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HexFormat;

/**
 * Conversions between certificates and keys and their database rows.
 */
public class DBKeyStoreTools {

	/**
	 * The prefix of the key reference URIs of keys stored in the database: "db:key/&lt;id&gt;".
	 */
	public static final String URI_PREFIX = "db:key/";

	private static final Attribute ATTR_DB_CERTIFICATE = new Attribute(
			DBKeyStoreTools.class.getName() + ".dbCertificate");

	/**
	 * A new (not yet persisted) row for <code>certificate</code>, with its SHA-256 fingerprint.
	 */
	public static Certificate createDBCertificate(IX509Certificate certificate)
			throws GeneralSecurityException {
		byte[] encoded = certificate.getEncoded();
		Certificate result = new Certificate();
		result.setCertificate(encoded);
		result.setFingerprint(HexFormat.of().formatHex(
				MessageDigest.getInstance("SHA-256").digest(encoded)));
		return result;
	}

	/**
	 * A new (not yet persisted) row for <code>privateKey</code>, protected under
	 * <code>password</code>.
	 */
	public static Key createDBKey(PrivateKey privateKey, Secret password,
			IPrivateKeyProtection protection) throws GeneralSecurityException {
		Key key = new Key();
		key.setAlgorithm(privateKey.getAlgorithm());
		key.setKey(protection.protect(privateKey.getEncoded(), password));
		key.setProtection(protection.getId());
		return key;
	}

	/**
	 * A new (not yet persisted) reference from <code>certificate</code> to its key.
	 */
	public static KeyRef createDBKeyRef(String uri, Certificate certificate) {
		KeyRef keyRef = new KeyRef();
		keyRef.setUri(uri);
		keyRef.setCertificate(certificate);
		return keyRef;
	}

	/**
	 * The URI of a persisted key.
	 */
	public static String createDBKeyRefUri(Key key) {
		if (key.getId() == null) {
			throw new IllegalArgumentException("key not persisted");
		}
		return URI_PREFIX + key.getId();
	}

	/**
	 * The database row a certificate was read from (see {@link #getX509Certificate}).
	 */
	public static Certificate getDBCertificate(IX509Certificate certificate) {
		Certificate result = (Certificate) certificate.getAttribute(ATTR_DB_CERTIFICATE);
		if (result == null) {
			throw new IllegalArgumentException("certificate not read from the key store database");
		}
		return result;
	}

	/**
	 * The private key <code>keyRef</code> refers to, unlocked with <code>password</code>.
	 */
	public static PrivateKey getPrivateKey(EntityManager entityManager, KeyRef keyRef,
			Secret password, IPrivateKeyProtection protection)
			throws IOException, GeneralSecurityException {
		String uri = keyRef.getUri();
		if (uri == null || !uri.startsWith(URI_PREFIX)) {
			throw new IOException("unknown key reference " + uri);
		}
		Key key = entityManager.find(Key.class, Integer.valueOf(uri.substring(URI_PREFIX.length())));
		if (key == null) {
			throw new IOException("key " + uri + " not found");
		}
		if (!protection.getId().equals(key.getProtection())) {
			throw new GeneralSecurityException("key " + uri + " is protected with "
					+ key.getProtection() + ", not " + protection.getId());
		}
		byte[] encoded = protection.unprotect(key.getKey(), password);
		return KeyFactory.getInstance(key.getAlgorithm())
				.generatePrivate(new PKCS8EncodedKeySpec(encoded));
	}

	/**
	 * The certificate of a row; it remembers the row.
	 */
	public static IX509Certificate getX509Certificate(Certificate dbCertificate)
			throws ConversionException {
		try {
			IX509Certificate certificate = X509CertificateFactory.get().createCertificate(
					new ByteArrayInputStream(dbCertificate.getCertificate()));
			certificate.setAttribute(ATTR_DB_CERTIFICATE, dbCertificate);
			return certificate;
		} catch (Exception e) {
			throw new ConversionException("can't read certificate " + dbCertificate.getId(), e);
		}
	}

	/**
	 * The certificate of a row as public key certificate.
	 */
	public static IX509PublicKeyCertificate getX509PublicKeyCertificate(
			Certificate dbCertificate) throws ConversionException {
		IX509Certificate certificate = getX509Certificate(dbCertificate);
		if (!(certificate instanceof IX509PublicKeyCertificate)) {
			throw new ConversionException("no public key certificate: " + dbCertificate.getId());
		}
		return (IX509PublicKeyCertificate) certificate;
	}

	private DBKeyStoreTools() {
	}
}
