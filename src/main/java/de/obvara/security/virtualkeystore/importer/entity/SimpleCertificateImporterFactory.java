/*
 * Builds a SimpleCertificateImporter from the "certificate" argument, turning whatever that
 * argument holds into a flat list of certificates. The static conversion is also used by
 * SimpleKeyImporterFactory to read certificate chains.
 */
package de.obvara.security.virtualkeystore.importer.entity;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.virtualkeystore.importer.CommonCertificateImporterFactory;
import de.obvara.tools.category.ICategory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Creates a {@link SimpleCertificateImporter} for the certificates in the argument "certificate"
 * (one certificate, its encoding, or a collection of them).
 */
public class SimpleCertificateImporterFactory extends CommonCertificateImporterFactory {

	public static final String ID = SimpleCertificateImporterFactory.class.getName();

	@Override
	protected Object basicCreateInstance(IArgs args) throws ObjectCreationException {
		SimpleCertificateImporter importer = new SimpleCertificateImporter(this);
		// A missing argument yields an empty list, so the importer is still created and imports
		// nothing.
		importer.setCertificates(toCertificates(args.get(SimpleCertificateImporter.ARG_CERTIFICATE)));
		return importer;
	}

	/**
	 * No category: offered to no user.
	 */
	@Override
	public ICategory getCategory() {
		return null;
	}

	/**
	 * A value that is not a collection is treated as a one-element collection. Arrays of
	 * IX509Certificate are flattened in order, and any other element goes through
	 * CertificateTools.createCertificate, which adds nothing when it returns null. Example: a list
	 * holding an array of two certificates and one encoding gives three certificates, with the
	 * array's two first.
	 */
	static protected List<IX509Certificate> toCertificates(Object value) throws ObjectCreationException {
		List<IX509Certificate> result = new ArrayList<IX509Certificate>();
		if (value == null) {
			return result;
		}
		Collection<?> values = value instanceof Collection ? (Collection<?>) value : java.util.Collections.singletonList(value);
		try {
			for (Object element : values) {
				// The array test comes first, so an array is never handed to createCertificate.
				IX509Certificate certificate = element instanceof IX509Certificate[] ? null
						: CertificateTools.createCertificate(element);
				if (element instanceof IX509Certificate[]) {
					for (IX509Certificate current : (IX509Certificate[]) element) {
						result.add(current);
					}
				} else if (certificate != null) {
					result.add(certificate);
				}
			}
		} catch (CertificateException e) {
			// One unreadable element aborts the whole conversion, and the certificates collected
			// so far are dropped.
			throw new ObjectCreationException(e);
		}
		return result;
	}
}
