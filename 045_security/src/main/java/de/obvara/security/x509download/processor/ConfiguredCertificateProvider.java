/*
 * Answers certificate containment checks and lookups by delegating to the provider held by
 * X509DownloadEnvironment. When downloading is disabled there, it returns false or an empty
 * iterator. Lookup results are copied into a list, optionally imported into the certificate
 * library under a localized group name, and then returned. The environment is re-read on every
 * call, so toggling its flags takes effect immediately.
 */
package de.obvara.security.x509download.processor;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.common.CommonCertificateProvider;
import de.obvara.security.certificate.filter.IServiceTypeSelector;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.certificate.library.core.CertificateLibrary;
import de.obvara.security.certificate.library.node.CertificateLibraryNodeTools;
import de.obvara.security.certificate.library.node.ICertificateLibraryContainerNode;
import de.obvara.security.certificate.library.node.ICertificateLibraryNode;
import de.obvara.security.certificate.library.processor.CertificateLibraryProcessorTools;
import de.obvara.security.x509download.X509DownloadEnvironment;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.message.IMessageBundle;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ConfiguredCertificateProvider extends CommonCertificateProvider {

	/**
	 * Message keys resolve against the package-level bundle defined in PACKAGE.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		if (!X509DownloadEnvironment.get().isDownloadCertificates()) {
			return false;
		}
		return X509DownloadEnvironment.get().getProvider().containsCertificate(
				certificate);
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
		if (!X509DownloadEnvironment.get().isDownloadCertificates()) {
			return Collections.emptyIterator();
		}
		// Filters that are not selectors skip these checks and go straight to the delegate.
		if (filter instanceof IX509CertificateSelector) {
			IX509CertificateSelector certificateSelector = (IX509CertificateSelector) filter;
			// hasPrivateKey is a nullable Boolean; null means no constraint, so only an explicit
			// true short-circuits.
			if ((certificateSelector.hasPrivateKey() != null)
					&& certificateSelector.hasPrivateKey().booleanValue()) {
				// downloaded certificates never come with a private key
				return Collections.emptyIterator();
			}
			IServiceTypeSelector serviceTypeSelector = certificateSelector
					.getServiceTypeSelector();
			if ((serviceTypeSelector != null)
					&& serviceTypeSelector.isTrustedOnly()) {
				// trusted-only lookups are not served from downloads
				return Collections.emptyIterator();
			}
		}
		// Copying into a list lets the same results be both stored and iterated, which a
		// single-pass iterator could not serve.
		List<IX509Certificate> result = ListTools.toList(X509DownloadEnvironment
				.get().getProvider().lookupCertificates(filter));
		storeCertificates(result);
		return result.iterator();
	}

	/**
	 * A certificate is imported only when the library has no matching node, so repeated lookups
	 * add no duplicates.
	 */
	protected void storeCertificates(Collection<IX509Certificate> certificates) {
		// check if we have to store it
		if (!X509DownloadEnvironment.get().isStoreDownloadedCertificates()) {
			return;
		}
		String groupName = Msg.getString(
				"ConfiguredCertificateProvider.groupNameDownloadedCerts");
		ICertificateLibraryContainerNode libraryNode = CertificateLibrary
				.get().getCertificateLibraryNode();
		for (IX509Certificate certificate : certificates) {
			// The per-certificate try keeps one failed search or import from stopping the others
			// or the lookup; the error is only printed.
			try {
				ICertificateLibraryNode node = CertificateLibraryNodeTools
						.findNode(libraryNode, certificate, false);
				if (node == null) {
					// not yet in the library
					CertificateLibraryProcessorTools.importCertificate(certificate,
							null, groupName, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
