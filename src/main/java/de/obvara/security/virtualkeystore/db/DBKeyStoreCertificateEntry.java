/*
 * Wraps one database certificate row as an entry of the database key store, naming it after the
 * row id and parsing the stored certificate bytes anew on each request. A conversion failure is
 * reported as a GeneralSecurityException.
 */
package de.obvara.security.virtualkeystore.db;

import de.obvara.model.common.security.Certificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.converter.ConversionException;

import java.security.GeneralSecurityException;

/**
 * A certificate (without key) in the database key store; alias "cert_&lt;row id&gt;".
 */
public class DBKeyStoreCertificateEntry extends DBKeyStoreEntry {

	public static final String ALIAS_PREFIX = "cert_";

	private final Certificate dbCertificate;

	public DBKeyStoreCertificateEntry(DBKeyStore store, Certificate certificate) {
		super(store);
		this.dbCertificate = certificate;
	}

	@Override
	public String getAlias() {
		// A row that has not been persisted has no id and so no alias; a row with id 42 gives
		// "cert_42".
		return dbCertificate.getId() == null ? null : ALIAS_PREFIX + dbCertificate.getId();
	}

	@Override
	public IX509Certificate getCertificate() throws GeneralSecurityException {
		try {
			// The returned certificate carries a reference to this row, so
			// DBKeyStoreTools.getDBCertificate can map it back.
			return DBKeyStoreTools.getX509Certificate(dbCertificate);
		} catch (ConversionException e) {
			throw new GeneralSecurityException(e);
		}
	}

	@Override
	public Certificate getDBCertificate() {
		return dbCertificate;
	}
}
