/*
 * Keeps the certificate library in step with certificates and key references. Each add builds one
 * item, labels it from the parsed certificate subject, saves it and appends it to a single root
 * folder that is created on first use. Each delete finds the item, detaches it from its parent
 * folder so the remaining siblings are renumbered, then removes it. Adds do nothing if an item
 * already exists, and updates take the same path, so a certificate that is already stored is left
 * unchanged.
 */
package de.obvara.security.certificate.library.db.librarian;

import de.obvara.model.common.security.Certificate;
import de.obvara.model.common.security.KeyRef;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.certificate.library.db.model.CLCertificate;
import de.obvara.security.certificate.library.db.model.CLCertificateRepository;
import de.obvara.security.certificate.library.db.model.CLFolder;
import de.obvara.security.certificate.library.db.model.CLFolderRepository;
import de.obvara.security.certificate.library.db.model.CLKey;
import de.obvara.security.certificate.library.db.model.CLKeyRepository;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;

public class SimpleCertificateLibrarian implements CertificateLibrarian {

	/**
	 * This name, together with a null parent, identifies the root folder in findRoot; changing it
	 * would make getOrCreateRoot create a new root beside the old one.
	 */
	private static final String ROOT_NAME = "Certificate Library Root";

	private CLCertificateRepository certificateItemRepository;
	private CLKeyRepository keyItemRepository;
	private CLFolderRepository folderRepository;

	public SimpleCertificateLibrarian(
			CLCertificateRepository certificateItemRepository,
			CLKeyRepository keyItemRepository,
			CLFolderRepository folderRepository) {
		this.certificateItemRepository = certificateItemRepository;
		this.keyItemRepository = keyItemRepository;
		this.folderRepository = folderRepository;
	}

	public void addCertificate(Certificate certificate) {
		if (certificateItemRepository.existsByCertificate(certificate)) {
			// already existing
			return;
		}

		CLCertificate entry = new CLCertificate();
		entry.setName(computeLabel(certificate));
		entry.setCertificate(certificate);
		entry = certificateItemRepository.save(entry);
		CLFolder folder = getOrCreateRoot();
		folder.addChild(entry);
	}

	public void addKey(KeyRef keyRef) {
		// The label comes from the certificate attached to the key reference, so a key and its
		// certificate get the same name.
		Certificate certificate = keyRef.getCertificate();
		if (keyItemRepository.existsByKeyRef(keyRef)) {
			// already existing
			return;
		}

		CLKey entry = new CLKey();
		entry.setName(computeLabel(certificate));
		entry.setKeyRef(keyRef);
		entry = keyItemRepository.save(entry);
		CLFolder folder = getOrCreateRoot();
		folder.addChild(entry);
	}

	/**
	 * Parses the stored certificate bytes as X.509 and returns the subject label. A parse or
	 * stream error gives a fixed placeholder label instead of making the add fail.
	 */
	private String computeLabel(Certificate certificate) {
		byte[] data = certificate.getCertificate();
		try (InputStream input = new ByteArrayInputStream(data);) {
			IX509Certificate x509Certificate = X509CertificateFactory.get()
					.createCertificate(input);
			return CertificateTools.getSubjectLabel(x509Certificate);
		} catch (CertificateException | IOException exception) {
			// certificate data could not be parsed
			return "Malformed certificate";
		}
	}

	@Override
	public void deleteCertificate(Certificate certificate) {
		certificateItemRepository.findByCertificate(certificate)
				.ifPresent(entry -> {
					// Removing the entry from its parent first renumbers the siblings: deleting
					// index 1 of three children moves the last one from index 2 to index 1.
					CLFolder parent = entry.getParent();
					if (parent != null) {
						parent.removeChild(entry);
					}
					certificateItemRepository.delete(entry);
				});
	}

	@Override
	public void deleteKey(KeyRef keyRef) {
		keyItemRepository.findByKeyRef(keyRef).ifPresent(entry -> {
			CLFolder parent = entry.getParent();
			if (parent != null) {
				parent.removeChild(entry);
			}
			keyItemRepository.delete(entry);
		});
	}

	private CLFolder getOrCreateRoot() {
		return folderRepository.findRoot(ROOT_NAME).orElseGet(() -> {
			CLFolder root = new CLFolder();
			root.setName(ROOT_NAME);
			return folderRepository.save(root);
		});
	}

	@Override
	public void updateCertificate(Certificate certificate) {
		// updating is handled as adding
		addCertificate(certificate);
	}

}
