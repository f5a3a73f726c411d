package de.obvara.security.certificate.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Serves the certificates of a fixed collection; a lookup returns those the filter accepts, in
 * the collection's order. The collection is read at each lookup, so later changes to it show.
 */
public class CollectionCertificateProvider extends CommonCertificateProvider {

	private final Collection<? extends IX509Certificate> certificates;

	public CollectionCertificateProvider(Collection<? extends IX509Certificate> certificates) {
		super();
		this.certificates = certificates;
	}

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		return certificate != null && certificates.contains(certificate);
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
		List<IX509Certificate> result = new ArrayList<IX509Certificate>();
		for (IX509Certificate certificate : certificates) {
			if (filter == null || filter.accept(certificate)) {
				result.add(certificate);
			}
		}
		return result.iterator();
	}
}
