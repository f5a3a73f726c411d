/*
 * Checks and converts the arguments into a SimpleKeyImporter. The key must already be a PrivateKey
 * object; the chain goes through the shared certificate conversion and is narrowed to public key
 * certificates; the password falls back to empty.
 */
package de.obvara.security.virtualkeystore.importer.entity;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.virtualkeystore.importer.CommonCertificateImporterFactory;
import de.obvara.tools.category.ICategory;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.PrivateKey;
import java.util.List;

/**
 * Creates a {@link SimpleKeyImporter} from the arguments "privateKey", "certificateChain" (one
 * certificate or the chain, end entity first) and "password".
 */
public class SimpleKeyImporterFactory extends CommonCertificateImporterFactory {

	public static final String ID = SimpleKeyImporterFactory.class.getName();

	@Override
	protected Object basicCreateInstance(IArgs args) throws ObjectCreationException {
		SimpleKeyImporter importer = new SimpleKeyImporter(this);
		Object key = args.get(SimpleKeyImporter.ARG_PRIVATEKEY);
		// The instanceof test also fails for null, so a missing argument and one of the wrong type
		// give the same error.
		if (!(key instanceof PrivateKey)) {
			throw new ObjectCreationException("argument '" + SimpleKeyImporter.ARG_PRIVATEKEY + "' missing"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		importer.setPrivateKey((PrivateKey) key);
		// Accepts one certificate, an encoding, an array or a collection. A missing chain becomes
		// an empty array here, which is rejected only later, when the importer runs.
		List<IX509Certificate> chain = SimpleCertificateImporterFactory
				.toCertificates(args.get(SimpleKeyImporter.ARG_CERTIFICATECHAIN));
		IX509PublicKeyCertificate[] certificates = new IX509PublicKeyCertificate[chain.size()];
		for (int i = 0; i < certificates.length; i++) {
			// Every element must be a public key certificate, and the first one that is not aborts
			// creation. The array keeps the order of the converted list.
			if (!(chain.get(i) instanceof IX509PublicKeyCertificate)) {
				throw new ObjectCreationException("argument '" + SimpleKeyImporter.ARG_CERTIFICATECHAIN //$NON-NLS-1$
						+ "': no public key certificate"); //$NON-NLS-1$
			}
			certificates[i] = (IX509PublicKeyCertificate) chain.get(i);
		}
		importer.setCertificateChain(certificates);
		// A missing password becomes Secret.EMPTY, matching the importer's own default.
		importer.setPassword(ArgTools.getSecretHide(args, SimpleKeyImporter.ARG_PASSWORD, Secret.EMPTY));
		return importer;
	}

	/**
	 * No category: offered to no user.
	 */
	@Override
	public ICategory getCategory() {
		return null;
	}
}
