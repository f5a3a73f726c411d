/*
 * Lists smartcard certificates for a certificate selector that names a card application type.
 * "signature", "decryption" and "authentication" map to the sign, decrypt and authenticate
 * application interfaces. Any other filter, an unknown name, or a request for trusted certificates
 * yields an empty iterator. Results are found in one detector pass and converted lazily into
 * CardCertificate objects linked back to this provider.
 */
package de.obvara.security.device.smartcard.certificate;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.common.CommonCertificateProvider;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.model.CardCertificate;
import de.obvara.security.smartcard.model.app.CardHolderCertificateDetector;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.collection.EmptyIterator;

import java.util.Iterator;
import java.util.List;

/**
 * A {@link SmartcardCertificateProvider} that searches all possible smartcard
 * certificates.
 * 
 * The certificates are not supposed to be cached.
 * 
 */
public class SmartcardCertificateProvider extends CommonCertificateProvider {

	public String getLabel() {
		return "Smartcard";
	}

	public Iterator<IX509Certificate> lookupCertificates(
			IX509CertificateFilter filter) {
		Class<?> securityApplication = null;
		// A plain filter that is not a selector cannot name an application type, so it ends up
		// with no results.
		if (filter instanceof IX509CertificateSelector) {
			IX509CertificateSelector selector = (IX509CertificateSelector) filter;
			if (selector.hasPrivateKey() != null) {
				// smartcard certificates have always privatekey
			}
			// isTrusted is a Boolean: null means no constraint, true returns nothing, and false
			// continues the search.
			if ((selector.isTrusted() != null) && selector.isTrusted()) {
				return EmptyIterator.UNIQUE;
			}
			// The names are compared exactly and case-sensitively; "Signature", for example,
			// leaves the type null.
			String secAppName = selector.getSecurityApplication();
			if ((secAppName != null) && secAppName.equals("signature")) {
				securityApplication = ISignApplication.class;
			} else if ((secAppName != null) && secAppName.equals("decryption")) {
				securityApplication = IDecryptApplication.class;
			} else if ((secAppName != null)
					&& secAppName.equals("authentication")) {
				securityApplication = IAuthenticateApplication.class;
			}
		}
		if (securityApplication == null) {
			// all smartcard apps are typed
			return EmptyIterator.UNIQUE;
		}
		CardHolderCertificateDetector lookup = new CardHolderCertificateDetector(
				securityApplication);
		lookup.setCertificateFilter(filter);
		// findAll runs the detection eagerly here, while the conversion below happens only as the
		// iterator is consumed.
		List<CardHolderCertificateDetector.Result> all = lookup.findAll();
		return new ConversionIterator<CardHolderCertificateDetector.Result, IX509Certificate>(
				all.iterator()) {
			@Override
			protected IX509Certificate createTargetObject(
					CardHolderCertificateDetector.Result sourceObject) {
				// The cast requires every detected card-holder certificate to be a CardCertificate
				// so that the provider back-link can be set.
				CardCertificate cert = (CardCertificate) sourceObject
						.getCardHolderCertificate();
				cert.setCertificateProvider(SmartcardCertificateProvider.this);
				return cert;
			}
		};
	}
}
