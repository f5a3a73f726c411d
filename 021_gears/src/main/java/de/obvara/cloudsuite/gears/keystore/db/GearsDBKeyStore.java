/*
 * Keeps a certificate's private key in the database and registers it with the certificate library,
 * and removes it from both again on delete. store builds a certificate record, wraps the private
 * key with the given password and the configured protection, saves the key, saves a reference that
 * links a URI for that key to the certificate, then hands the reference to the librarian. delete
 * looks the reference up by certificate and undoes the registration and the saved reference. All
 * four collaborators are set through setters and must be set before store is called.
 */
package de.obvara.cloudsuite.gears.keystore.db;

import de.obvara.model.common.security.Certificate;
import de.obvara.model.common.security.Key;
import de.obvara.model.common.security.KeyRef;
import de.obvara.model.common.security.KeyRefRepository;
import de.obvara.model.common.security.KeyRepository;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.library.db.librarian.CertificateLibrarian;
import de.obvara.security.device.key.CommonKeyStore;
import de.obvara.security.virtualkeystore.db.DBKeyStoreTools;
import de.obvara.security.virtualkeystore.db.IPrivateKeyProtection;
import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.Optional;

/**
 * A keystore that stores private keys within a database, protected by an
 * {@link IPrivateKeyProtection}, and registers them with the certificate
 * library.
 */
public class GearsDBKeyStore extends CommonKeyStore {

	private CertificateLibrarian certificateLibrarian;

	private IPrivateKeyProtection privateKeyProtection;

	private KeyRepository keyRepository;

	private KeyRefRepository keyRefRepository;

	@Override
	public void delete(IX509PublicKeyCertificate certificate)
			throws SecurityApplicationException {
		try {
			Certificate dbCertificate = DBKeyStoreTools
					.getDBCertificate(certificate);
			Optional<KeyRef> keyRef = keyRefRepository
					.findByCertificate(dbCertificate);
			// A certificate with no stored reference fails here, before the librarian or
			// repository is touched.
			if (!keyRef.isPresent()) {
				throw new SecurityApplicationException(
						"Cannot find keyref");
			}
			// The librarian drops the key before the reference row is deleted, the reverse of the
			// order in store.
			certificateLibrarian.deleteKey(keyRef.get());
			keyRefRepository.delete(keyRef.get());
		} catch (Exception e) {
			// Every failure, including the missing-reference exception above, reaches the caller
			// wrapped once more in a SecurityApplicationException.
			throw new SecurityApplicationException(e);
		}
	}

	public CertificateLibrarian getCertificateLibrarian() {
		return certificateLibrarian;
	}

	public KeyRefRepository getKeyRefRepository() {
		return keyRefRepository;
	}

	public KeyRepository getKeyRepository() {
		return keyRepository;
	}

	public IPrivateKeyProtection getPrivateKeyProtection() {
		return privateKeyProtection;
	}

	/**
	 * Both capability flags are true, so callers may use store and delete on this keystore.
	 */
	@Override
	public boolean isDeleteSupported() {
		return true;
	}

	@Override
	public boolean isStoreSupported() {
		return true;
	}

	public void setCertificateLibrarian(
			CertificateLibrarian certificateLibrarian) {
		this.certificateLibrarian = certificateLibrarian;
	}

	public void setKeyRefRepository(KeyRefRepository keyRefRepository) {
		this.keyRefRepository = keyRefRepository;
	}

	public void setKeyRepository(KeyRepository keyRepository) {
		this.keyRepository = keyRepository;
	}

	public void setPrivateKeyProtection(
			IPrivateKeyProtection privateKeyProtection) {
		this.privateKeyProtection = privateKeyProtection;
	}

	@Override
	public void store(IX509PublicKeyCertificate certificate,
			KeyPair keyPair, Secret password) throws SecurityApplicationException {
		try {
			Certificate dbCert = DBKeyStoreTools.createDBCertificate(certificate);
			Key dbKey = DBKeyStoreTools.createDBKey(keyPair.getPrivate(), password, getPrivateKeyProtection());
			// The key is saved before the reference URI is derived from it.
			keyRepository.save(dbKey);
			KeyRef keyRef = DBKeyStoreTools.createDBKeyRef(DBKeyStoreTools.createDBKeyRefUri(dbKey), dbCert);
			keyRefRepository.save(keyRef);
			// The librarian is told last, so it sees only a reference that has already been saved.
			certificateLibrarian.addKey(keyRef);
		} catch (GeneralSecurityException e) {
			// Only GeneralSecurityException is wrapped here; runtime exceptions from the
			// repositories or the librarian pass through unchanged.
			throw new SecurityApplicationException(e);
		}
	}

}
