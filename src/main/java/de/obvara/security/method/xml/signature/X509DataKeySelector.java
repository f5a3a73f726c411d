package de.obvara.security.method.xml.signature;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;

import java.security.Key;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.x500.X500Principal;
import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;

/**
 * Selects the signer's public key from the certificates in the X509Data elements of a KeyInfo.
 * The signer certificate is the one named by an X509SubjectName entry, else the first
 * certificate; it comes first in the result's certificate list, the others follow in document
 * order.
 */
public class X509DataKeySelector extends KeySelector {

	/**
	 * The signer's public key together with the certificates found.
	 */
	public static class CertificateChainResult implements KeySelectorResult {

		private final List<IX509PublicKeyCertificate> certificates;

		public CertificateChainResult(List<IX509PublicKeyCertificate> certificates) {
			this.certificates = certificates;
		}

		public List<IX509PublicKeyCertificate> getCertificates() {
			return certificates;
		}

		@Override
		public Key getKey() {
			return certificates.get(0).getPublicKey();
		}
	}

	public X509DataKeySelector() {
		super();
	}

	@Override
	public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method,
			XMLCryptoContext context) throws KeySelectorException {
		if (keyInfo == null) {
			throw new KeySelectorException("no KeyInfo"); //$NON-NLS-1$
		}
		List<X509Certificate> certificates = new ArrayList<>();
		X500Principal subject = null;
		for (Object info : keyInfo.getContent()) {
			if (!(info instanceof X509Data)) {
				continue;
			}
			for (Object content : ((X509Data) info).getContent()) {
				if (content instanceof X509Certificate) {
					certificates.add((X509Certificate) content);
				} else if (content instanceof String && subject == null) {
					subject = new X500Principal((String) content);
				}
			}
		}
		if (certificates.isEmpty()) {
			throw new KeySelectorException("no X509 certificate in KeyInfo"); //$NON-NLS-1$
		}
		int signerIndex = 0;
		for (int i = 0; subject != null && i < certificates.size(); i++) {
			if (subject.equals(certificates.get(i).getSubjectX500Principal())) {
				signerIndex = i;
				break;
			}
		}
		certificates.add(0, certificates.remove(signerIndex));
		List<IX509PublicKeyCertificate> result = new ArrayList<>();
		for (X509Certificate certificate : certificates) {
			result.add(X509CertificateFactory.get().createPublicKeyCertificate(certificate));
		}
		return new CertificateChainResult(result);
	}
}
