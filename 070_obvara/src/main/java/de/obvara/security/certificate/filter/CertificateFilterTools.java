/*
 * Turns a loosely typed value into a certificate filter. An existing filter is returned as is, a
 * public key certificate becomes a selector built from it, and a non-empty string is read first as
 * a serialized selector and then as a query. Any other value, including null and empty strings,
 * yields null.
 */
package de.obvara.security.certificate.filter;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.standard.X509CertificateQuery;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.filter.standard.X509CertificateSelectorSerializer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.util.logging.Logger;

public class CertificateFilterTools {

	private static final Logger Log = PACKAGE.Log;

	public static IX509CertificateFilter createCertificateFilter(Object object) throws ObjectCreationException {
		if (object instanceof IX509CertificateFilter) {
			return (IX509CertificateFilter) object;
		}
		if (object instanceof IX509PublicKeyCertificate) {
			return X509CertificateSelector.createFrom((IX509PublicKeyCertificate) object);
		}
		if (object instanceof String) {
			String value = (String) object;
			if (!StringTools.isEmpty(value)) {
				try {
					return new X509CertificateSelectorSerializer().deserialize(value);
				} catch (Exception e) {
					// not a serialized selector, try it as a query
					try {
						return X509CertificateQuery.create(value);
					} catch (Exception e1) {
						// The thrown exception wraps the deserializer's failure, not the query's.
						throw new ObjectCreationException(e);
					}
				}
			}
		}
		return null;
	}

	public static IX509CertificateFilter getCertificateFilter(IArgs args, String key) throws ObjectCreationException {
		// The value stored under key goes through the same conversion as createCertificateFilter.
		return createCertificateFilter(args.get(key));
	}
}
