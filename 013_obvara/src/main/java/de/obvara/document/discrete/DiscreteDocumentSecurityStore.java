package de.obvara.document.discrete;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Stream;

import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects certificates, CRLs and OCSP responses, skipping any item equal to one already held. The
 * getters stream the items in insertion order.
 */
public class DiscreteDocumentSecurityStore implements IExtendedValidationData {

	private static final Logger Log = LoggerFactory
			.getLogger(DiscreteDocumentSecurityStore.class);

	private List<IX509PublicKeyCertificate> certificates = new ArrayList<>();
	private List<IX509CRL> crls = new ArrayList<>();
	private List<IOCSPResponse> ocspResponses = new ArrayList<>();

	/**
	 * Any failure while reading or parsing is logged and returned as false rather than thrown.
	 * False is also returned for a certificate already present.
	 */
	public boolean addCertificate(ILocator certificateLocator)
			throws IOException {
		try {
			try (InputStream is = certificateLocator.getInputStream()) {
				IX509PublicKeyCertificate certificate = X509CertificateFactory
						.get().createPublicKeyCertificate(is);
				return addCertificate(certificate);
			}
		} catch (Exception e) {
			Log.warn("Unable to parse certificate: {}", e.getMessage(), e);
			// At debug level the raw content is logged Base64-encoded, which reads the locator a
			// second time.
			if (Log.isDebugEnabled()) {
				Log.debug("Failed certificate's content: {}", Base64.getEncoder()
						.encodeToString(LocatorTools.getBytes(certificateLocator)));
			}
			return false;
		}
	}

	/**
	 * Returns false and leaves the list unchanged when an equal certificate is already stored.
	 */
	public boolean addCertificate(IX509PublicKeyCertificate certificate)
			throws IOException {
		if (containsCertificate(certificate)) {
			return false;
		}
		certificates.add(certificate);
		return true;
	}

	public boolean addCRL(ILocator crlLocator) throws IOException {
		try {
			try (InputStream is = crlLocator.getInputStream()) {
				IX509CRL crl = X509CertificateFactory
						.get().createCRL(is);
				return addCRL(crl);
			}
		} catch (Exception e) {
			Log.warn("Unable to parse CRL: {}", e.getMessage(), e);
			if (Log.isDebugEnabled()) {
				Log.debug("Failed CRL's content: {}", Base64.getEncoder()
						.encodeToString(LocatorTools.getBytes(crlLocator)));
			}
			return false;
		}
	}

	public boolean addCRL(IX509CRL crl) throws IOException {
		if (containsCRL(crl)) {
			return false;
		}
		crls.add(crl);
		return true;
	}

	public boolean addOCSPResponse(ILocator ocspResponseLocator)
			throws IOException {
		// The bytes are read before the try block, so an I/O failure here propagates as
		// IOException. The debug log can then print them without a second read.
		byte[] bOcspResponse = LocatorTools.getBytes(ocspResponseLocator);
		try {
			/*
			 * unwrap the basic OCSP response from the encoded OCSP response using
			 * the BouncyCastle ASN.1 objects
			 */
			OCSPResponse ocspResponse = OCSPResponse.getInstance(bOcspResponse);
			// The basic response sits inside the response bytes of the outer OCSPResponse. A
			// response carrying no response bytes fails here and ends in the false branch.
			byte[] encBasicOCSPResp = ocspResponse.getResponseBytes()
					.getResponse().getOctets();
			IOCSPResponse resultResponse = new de.obvara.security.ocsp.common.OCSPResponse(new BasicOCSPResp(
					BasicOCSPResponse.getInstance(encBasicOCSPResp)));
			return addOCSPResponse(resultResponse);
		} catch (Exception e) {
			Log.warn("Unable to parse OCSP response: {}", e);
			if (Log.isDebugEnabled()) {
				Log.debug("Failed OCSP response's content: {}",
						Base64.getEncoder().encodeToString(bOcspResponse));
			}
			return false;
		}
	}

	public boolean addOCSPResponse(IOCSPResponse ocspResponse)
			throws IOException {
		if (containsOCSPResponse(ocspResponse)) {
			return false;
		}
		ocspResponses.add(ocspResponse);
		return true;
	}

	/**
	 * Returns the live list. The add and contains methods go through these accessors, so
	 * overriding them changes where items are stored and checked.
	 */
	protected List<IX509PublicKeyCertificate> basicGetCertificates() {
		return certificates;
	}

	protected List<IX509CRL> basicGetCRLs() {
		return crls;
	}

	protected List<IOCSPResponse> basicGetOCSPResponses() {
		return ocspResponses;
	}

	public boolean containsCertificate(IX509PublicKeyCertificate certificate) {
		return basicGetCertificates().contains(certificate);
	}

	public boolean containsCRL(IX509CRL crl) {
		return basicGetCRLs().contains(crl);
	}

	public boolean containsOCSPResponse(IOCSPResponse ocspResponse) {
		return basicGetOCSPResponses().contains(ocspResponse);
	}

	@Override
	public Stream<IX509PublicKeyCertificate> getCertificates() {
		return basicGetCertificates().stream();
	}

	@Override
	public Stream<IX509CRL> getCRLs() {
		return basicGetCRLs().stream();
	}

	@Override
	public Stream<IOCSPResponse> getOCSPResponses() {
		return basicGetOCSPResponses().stream();
	}
}
