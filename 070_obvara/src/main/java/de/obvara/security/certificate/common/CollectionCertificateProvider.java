/*
 * Serves lookups over a given collection of certificates through two lazily built indices: subject
 * to certificates, and a hash of the DER-encoded subject key identifier to certificates.
 * lookupCertificates narrows the candidates through an index when the filter is an
 * IX509CertificateSelector, then lets CertificateTools.selectCertificates apply the full filter;
 * containsCertificate uses the subject index the same way. The indices are built on first use from
 * the collection's content at that time. Listeners live in a dispatcher created on first
 * registration and dropped once its last listener is removed.
 */
package de.obvara.security.certificate.common;

import de.obvara.asn1.tools.DERTools;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CollectionCertificateProvider implements ICertificateProvider {

	private Collection<? extends IX509Certificate> certificates;
	private EventDispatcher dispatcher;
	/**
	 * Keyed by Arrays.hashCode of the octet-string encoding, so distinct identifiers with equal
	 * hashes share a set and candidates still have to pass the filter.
	 */
	private Map<Integer, Set<IX509Certificate>> keyIdentifierToCertificate;
	private Map<Object, Set<IX509Certificate>> subjectToCertificate;

	public CollectionCertificateProvider(
			Collection<? extends IX509Certificate> certificates) {
		this.certificates = certificates;
	}

	public void addNotificationListener(EventType eventType,
			INotificationListener notificationHandler) {
		if (dispatcher == null) {
			dispatcher = new EventDispatcher(this);
		}
		dispatcher.addNotificationListener(eventType, notificationHandler);
	}

	public boolean containsCertificate(IX509Certificate certificate) {
		if (certificate == null) {
			return false;
		}
		Object subject = getSubjectKey(certificate);
		Set<IX509Certificate> certificateSet = null;
		// A certificate without a subject key cannot be found through the index, so the whole
		// collection is searched instead.
		if (subject == null) {
			certificateSet = new HashSet(certificates);
		} else {
			certificateSet = getSubjectToCertificate().get(subject);
		}
		if (certificateSet == null || certificateSet.isEmpty()) {
			return false;
		}
		for (IX509Certificate current : certificateSet) {
			// Matching relies on equals, which for CommonX509Certificate compares the encodings.
			if (certificate.equals(current)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Both maps are replaced, so a second call rebuilds the indices from the collection's current
	 * content.
	 */
	protected void createIndices() {
		subjectToCertificate = new HashMap();
		keyIdentifierToCertificate = new HashMap();
		Iterator<? extends IX509Certificate> it = certificates.iterator();
		while (it.hasNext()) {
			IX509Certificate current = it.next();
			createIndices(current);
		}
	}

	protected void createIndices(IX509Certificate certificate) {
		// Certificates without a subject key are left out of the subject index but can still enter
		// the key identifier index.
		Object subjectDN = getSubjectKey(certificate);
		if (subjectDN != null) {
			Set<IX509Certificate> set = subjectToCertificate.get(subjectDN);
			if (set == null) {
				set = new HashSet<IX509Certificate>();
				subjectToCertificate.put(subjectDN, set);
			}
			set.add(certificate);
		}

		try {
			byte[] subjectKeyIdentifier = CertificateTools
					.getSubjectKeyIdentifier(certificate);
			if (subjectKeyIdentifier != null) {
				// we need to wrap the subject key as octet string
				byte[] encoded = DERTools
						.encodeDEROctetString(subjectKeyIdentifier);
				// Because the wrapped bytes are hashed, a selector's identifier is found only if
				// it is given in the same octet-string form that lookupCertificates hashes
				// unchanged.
				Integer key = Integer.valueOf(Arrays.hashCode(encoded));
				Set<IX509Certificate> set = keyIdentifierToCertificate
						.get(key);
				if (set == null) {
					set = new HashSet<IX509Certificate>();
					keyIdentifierToCertificate.put(key, set);
				}
				set.add(certificate);
			}
		} catch (IOException e) {
			// the certificate is not indexed by key identifier
		}
	}

	protected Map<Integer, Set<IX509Certificate>> getKeyIdentifierToCertificate() {
		if (keyIdentifierToCertificate == null) {
			createIndices();
		}
		return keyIdentifierToCertificate;
	}

	public Object getSubjectKey(IX509Certificate certificate) {
		if (certificate == null) {
			return null;
		}
		// Attribute certificates are keyed by their getSubject value, all others by the X.500
		// subject principal.
		if (certificate instanceof IX509AttributeCertificate) {
			return ((IX509AttributeCertificate) certificate).getSubject();
		}
		return certificate.getSubjectX500Principal();
	}

	public Map<?, Set<IX509Certificate>> getSubjectToCertificate() {
		if (subjectToCertificate == null) {
			createIndices();
		}
		return subjectToCertificate;
	}

	public Iterator<IX509Certificate> lookupCertificates(
			IX509CertificateFilter filter) {
		Collection providerCertificates = null;
		// can only operate on an IX509CertificateSelector
		if (filter instanceof IX509CertificateSelector) {
			IX509CertificateSelector selector = (IX509CertificateSelector) filter;
			// Both checks run in turn, so when a selector has both a key identifier and a subject,
			// the subject index result replaces the key identifier one.
			if (selector.getSubjectKeyIdentifier() != null) {
				Integer key = new Integer(
						Arrays.hashCode(selector.getSubjectKeyIdentifier()));
				providerCertificates = getKeyIdentifierToCertificate().get(key);
			}
			if (selector.getSubject() != null) {
				providerCertificates = getSubjectToCertificate().get(
						selector.getSubject());
			}
		}
		// No selector, no indexed criterion, or no index entry all fall back to the full
		// collection, so an index miss alone never empties the result.
		if (providerCertificates == null) {
			providerCertificates = certificates;
		}
		return CertificateTools.selectCertificates(filter,
				providerCertificates);
	}

	public void removeNotificationListener(EventType eventType,
			INotificationListener notificationHandler) {
		if (dispatcher == null) {
			return;
		}
		dispatcher.removeNotificationListener(eventType, notificationHandler);
		// Dropping the emptied dispatcher lets triggerChanged return early without building an
		// event.
		if (dispatcher.isEmpty()) {
			dispatcher = null;
		}
	}

	protected void triggerChanged() {
		if (dispatcher == null) {
			return;
		}
		// The event carries an empty attribute name with null old and new values.
		dispatcher.triggerEvent(new AttributeChangedEvent(this, "", null, null)); //$NON-NLS-1$
	}
}
