/*
 * Collects the certificates of trusted services from ETSI trusted list XML and serves them
 * filtered. Lists are added as locators with addTrustedList, which discards the collected set.
 * getCertificates then reads every list once on next use and keeps the result until another list
 * is added. readTrustedList parses one list with JAXB over a StAX reader, walks providers,
 * services and digital identities, and keeps the certificates of services whose status
 * isTrustedStatus accepts. A list that cannot be read is logged and skipped, as is each
 * certificate that fails to parse.
 */
package de.obvara.security.tl;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.certificate.common.CommonCertificateProvider;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.tools.locator.ILocator;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.etsi.uri._02231.v2_.DigitalIdentityListType;
import org.etsi.uri._02231.v2_.DigitalIdentityType;
import org.etsi.uri._02231.v2_.TSPServiceInformationType;
import org.etsi.uri._02231.v2_.TSPServiceType;
import org.etsi.uri._02231.v2_.TSPType;
import org.etsi.uri._02231.v2_.TrustStatusListType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides the certificates of the trust services of ETSI trusted lists (TS 119 612 / TS 102 231
 * XML) whose status is granted (or, in lists before 2016, under supervision or accredited). The
 * lists are read from locators when first needed.
 */
public class TrustedListCertificateProvider extends CommonCertificateProvider {

	private static final Logger Log = LoggerFactory.getLogger(TrustedListCertificateProvider.class);

	private static final String STATUS_PREFIX = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/"; //$NON-NLS-1$

	private static final String STATUS_PREFIX_OLD = "http://uri.etsi.org/TrstSvc/Svcstatus/"; //$NON-NLS-1$

	/**
	 * True for a service status that makes the service trusted.
	 */
	static public boolean isTrustedStatus(String status) {
		if (status == null) {
			return false;
		}
		// The status URI must start with one of the two prefixes, or name stays null and nothing
		// matches. For example, STATUS_PREFIX + "granted" gives "granted" and is trusted;
		// "withdrawn" under either prefix is not. All four names are accepted under either prefix.
		String name = status.startsWith(STATUS_PREFIX) ? status.substring(STATUS_PREFIX.length())
				: status.startsWith(STATUS_PREFIX_OLD) ? status.substring(STATUS_PREFIX_OLD.length()) : null;
		return "granted".equals(name) || "undersupervision".equals(name) || "accredited".equals(name) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				|| "recognisedatnationallevel".equals(name); //$NON-NLS-1$
	}

	private final List<ILocator> trustedLists = new ArrayList<>();

	/**
	 * Cached union of all lists; null until first built and again after a list is added.
	 */
	private Set<IX509Certificate> certificates;

	public synchronized void addTrustedList(ILocator locator) {
		trustedLists.add(locator);
		// Forces the next getCertificates call to reread every list, the new one included.
		certificates = null;
	}

	protected synchronized Set<IX509Certificate> getCertificates() {
		if (certificates == null) {
			// The LinkedHashSet drops certificates that appear twice (by equals) and keeps the
			// order of first appearance.
			Set<IX509Certificate> result = new LinkedHashSet<>();
			for (ILocator locator : trustedLists) {
				try {
					readTrustedList(locator, result);
				} catch (IOException e) {
					// One unreadable list does not stop the others; only its certificates are
					// missing.
					Log.warn("trusted list {} not read: {}", locator, e.getMessage()); //$NON-NLS-1$
				}
			}
			// Even an empty or partial result is cached, so a failed list is not read again until
			// addTrustedList is called.
			certificates = result;
		}
		return certificates;
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
		List<IX509Certificate> result = new ArrayList<>();
		// Callers get an iterator over a fresh list, not over the cached set; a null filter
		// accepts every certificate.
		for (IX509Certificate certificate : getCertificates()) {
			if (filter == null || filter.accept(certificate)) {
				result.add(certificate);
			}
		}
		return result.iterator();
	}

	protected void readTrustedList(ILocator locator, Set<IX509Certificate> result) throws IOException {
		TrustStatusListType list;
		try (InputStream is = locator.getInputStream()) {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// DTD support and external entities are turned off before the reader is created, so
			// the parse does not load outside content.
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			Object value = JAXBContext.newInstance(TrustStatusListType.class).createUnmarshaller()
					.unmarshal(factory.createXMLStreamReader(is));
			// The unmarshaller may return the root wrapped in a JAXBElement; both forms are
			// unwrapped. A root of another type fails the cast and is reported as an IOException.
			list = (TrustStatusListType) (value instanceof JAXBElement ? ((JAXBElement<?>) value).getValue() : value);
		} catch (JAXBException | XMLStreamException | ClassCastException e) {
			throw new IOException(e);
		}
		// A list without a provider list adds nothing.
		if (list.getTrustServiceProviderList() == null) {
			return;
		}
		for (TSPType provider : list.getTrustServiceProviderList().getTrustServiceProvider()) {
			if (provider.getTSPServices() == null) {
				continue;
			}
			for (TSPServiceType service : provider.getTSPServices().getTSPService()) {
				TSPServiceInformationType information = service.getServiceInformation();
				// Services without information, or whose status isTrustedStatus rejects, are
				// skipped.
				if (information == null || !isTrustedStatus(information.getServiceStatus())) {
					continue;
				}
				DigitalIdentityListType identities = information.getServiceDigitalIdentity();
				if (identities == null) {
					continue;
				}
				for (DigitalIdentityType identity : identities.getDigitalId()) {
					if (identity.getX509Certificate() == null) {
						continue;
					}
					try {
						// Each certificate is parsed from its raw bytes; a parse failure skips
						// only that certificate and the list is read on.
						result.add(X509CertificateFactory.get()
								.createCertificate(new ByteArrayInputStream(identity.getX509Certificate())));
					} catch (CertificateException e) {
						Log.warn("certificate of trusted list {} skipped: {}", locator, e.getMessage()); //$NON-NLS-1$
					}
				}
			}
		}
	}

}
