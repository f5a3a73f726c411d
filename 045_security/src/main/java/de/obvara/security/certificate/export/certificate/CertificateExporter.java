/*
 * Writes the exporter's certificate to its locator in one of two forms. A public-key certificate
 * goes into a keystore as a certificate entry, and any other certificate is written as its raw
 * encoded bytes. The factory fills in the certificate, locator and the append and overwrite flags
 * before the run. basicRun passes the certificate and locator to writeCertificate. That method
 * chooses between appending to an existing store and picking a fresh target, then hands off to
 * writeKeystore or writePlain.
 */
package de.obvara.security.certificate.export.certificate;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.export.common.StreamCertificateExporter;
import de.obvara.security.certificate.provider.keystore.KeyStoreFacade;
import de.obvara.security.certificate.provider.keystore.KeyStoreFactory;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

public class CertificateExporter extends StreamCertificateExporter {

	public CertificateExporter(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicRun() throws Exception {
		writeCertificate(getCertificate(), getLocator());
		ok();
	}

	/**
	 * Write a given <code>certificate</code> to <code>target</code>
	 * 
	 * @param certificate
	 * @param target
	 * 
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	protected void writeCertificate(IX509Certificate certificate, ILocator target)
			throws GeneralSecurityException, IOException {

		// Append applies only to a public-key certificate going to a JKS target, so for any other
		// target the append flag is ignored.
		boolean append = false;
		if (certificate instanceof IX509PublicKeyCertificate
				&& KeyStoreFacade.isJKS(target)) {
			append = isAppend();
		}
		// When appending, the existing store is kept even if overwrite is off, because it is
		// loaded and extended rather than replaced.
		if (!append) {
			if (!isOverwrite()) {
				// With overwrite off, an existing target is swapped for a numbered sibling: if
				// cert.der exists, cert.1.der is tried next, then cert.2.der.
				target = makeUnique(target);
			}
		}
		if (certificate instanceof IX509PublicKeyCertificate) {
			writeKeystore((IX509PublicKeyCertificate) certificate, target,
					append);
		} else {
			writePlain(certificate, target);
		}
	}

	/**
	 * Write a given <code>certificate</code> to <code>target</code>
	 * 
	 * @param certificate
	 * @param target
	 * @param append
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	protected void writeKeystore(IX509PublicKeyCertificate certificate,
			ILocator target, boolean append)
			throws GeneralSecurityException, IOException {
		KeyStoreFacade facade = (KeyStoreFacade) KeyStoreFactory.get().create(
				target);
		// A store is loaded only when appending to a target that exists, so a missing file still
		// gets a new empty store instead of failing on load.
		if (append && target.exists()) {
			facade.load();
		} else {
			facade.create();
		}
		KeyStore keyStore = facade.getKeyStore();
		// The alias comes from the certificate's subject label, so in a loaded store a certificate
		// entry with the same label is replaced by KeyStore.setCertificateEntry.
		keyStore.setCertificateEntry(
				CertificateTools.getSubjectLabel(certificate),
				certificate.toJavaCertificate());

		OutputStream os = null;
		try {
			os = target.getOutputStream();
			// The store is written with an empty password array.
			keyStore.store(os, new char[] {});
		} finally {
			// The stream is closed even when storing fails.
			StreamTools.close(os);
		}
	}

	/**
	 * Write a given <code>certificate</code> to <code>target</code> in DER
	 * format
	 * 
	 * @param certificate
	 * @param target
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	protected void writePlain(IX509Certificate certificate, ILocator target)
			throws GeneralSecurityException, IOException {
		OutputStream os = null;
		try {
			os = target.getOutputStream();
			// The bytes from getEncoded are written unchanged, with no header or wrapping.
			os.write(certificate.getEncoded());
		} finally {
			StreamTools.close(os);
		}
	}

}
