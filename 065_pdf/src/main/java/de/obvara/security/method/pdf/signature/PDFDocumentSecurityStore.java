/*
 * Reads and extends the document security store of a PDF, which holds the certificates, CRLs and
 * OCSP responses used as validation data. get keeps one instance per document as a document
 * attribute, so all callers share its caches and changed flag. Each kind is parsed from the DSS on
 * first use into a list held through a SoftReference. When the garbage collector clears that list,
 * the next access parses the DSS again. The add methods skip duplicates, write the encoded item
 * into the DSS (creating the DSS when absent), append it to the cached list if it is still alive,
 * and mark the store changed.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.pd.PDDSS;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Stream;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPResponseStatus;
import org.bouncycastle.asn1.ocsp.ResponseBytes;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;

/**
 * Status provider for revocation status data stored in a PDF document
 */
public class PDFDocumentSecurityStore implements IExtendedValidationData {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Key under which the per-document instance is stored on the document.
	 */
	private static final Attribute ATTR_DOCUMENTSECURITYSTORE = new Attribute(
			PDFDocumentSecurityStore.class.getName());

	/**
	 * Accessor for a revocation status provider for an already open pd document
	 * 
	 * @param doc
	 *            the PD document
	 * @return a PDF StatusProvider for the passed document
	 */
	public static PDFDocumentSecurityStore get(PDDocument doc) {
		// Later calls for the same document return the stored instance instead of building a new
		// one.
		PDFDocumentSecurityStore instance = (PDFDocumentSecurityStore) doc
				.getAttribute(ATTR_DOCUMENTSECURITYSTORE);
		if (instance == null) {
			instance = new PDFDocumentSecurityStore(doc);
			doc.setAttribute(ATTR_DOCUMENTSECURITYSTORE, instance);
		}
		return instance;
	}

	/**
	 * Has this security store been modified?
	 */
	private boolean changed = false;

	private final PDDocument doc;

	/**
	 * Null until first access; a cleared reference makes basicGetCertificates reload from the DSS.
	 */
	private SoftReference<List<IX509PublicKeyCertificate>> certificates;

	private SoftReference<List<IX509CRL>> crls;

	private SoftReference<List<IOCSPResponse>> ocspResponses;

	protected PDFDocumentSecurityStore(PDDocument doc) {
		super();
		this.doc = doc;
	}

	public boolean addCertificate(IX509PublicKeyCertificate certificate)
			throws IOException {
		// The duplicate test uses the equality of the loaded certificates, so the DSS is parsed
		// before the first add.
		if (containsCertificate(certificate)) {
			return false;
		}
		PDDSS dss = createDSS();
		try {
			byte[] bCert = certificate.getEncoded();
			dss.addCert(bCert);
		} catch (CertificateEncodingException e) {
			// An encoding failure becomes an IOException; by then the DSS may already have been
			// created, but nothing was added to it.
			throw new IOException(e);
		}
		changed = true;
		// When the cache is gone, a later reload reads the DSS, which already holds the new entry,
		// so appending is needed only while the list is alive.
		if (certificates != null) {
			List<IX509PublicKeyCertificate> certs = certificates.get();
			if (certs != null) {
				certs.add(certificate);
			}
		}
		return true;
	}

	public boolean addCRL(IX509CRL crl) throws IOException {
		if (containsCRL(crl)) {
			return false;
		}
		PDDSS dss = createDSS();
		try {
			byte[] bCrl = crl.getEncoded();
			dss.addCRL(bCrl);
		} catch (CRLException e) {
			throw new IOException(e);
		}
		changed = true;
		if (crls != null) {
			List<IX509CRL> lstCrls = crls.get();
			if (lstCrls != null) {
				lstCrls.add(crl);
			}
		}
		return true;
	}

	public boolean addOCSPResponse(IOCSPResponse ocspResponse)
			throws IOException {
		if (containsOCSPResponse(ocspResponse)) {
			return false;
		}

		PDDSS dss = createDSS();

		/*
		 * The DSS dictionary stores a DER encoded OCSP response. The OCSP response must represent a full OCSP
		 * response and not just its BasicOCSPResponse part.
		 */
		ResponseBytes responseBytes = new ResponseBytes(new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.1"),
				new DEROctetString(ocspResponse.getEncoded()));
		// The stored basic response's encoding is wrapped as the response bytes of a full OCSP
		// response with a fixed status. The wrapper's encoding is what goes into the DSS, and
		// basicLoadOCSPResponses undoes this wrapping.
		OCSPResponse ocspResponseWrapper = new OCSPResponse(new OCSPResponseStatus(0), responseBytes);
		byte[] bOcspResponse = ocspResponseWrapper.getEncoded();

		dss.addOCSP(bOcspResponse);

		changed = true;
		if (ocspResponses != null) {
			List<IOCSPResponse> lstOcspResponses = ocspResponses.get();
			if (lstOcspResponses != null) {
				lstOcspResponses.add(ocspResponse);
			}
		}
		return true;
	}

	/**
	 * Returns the live cached list, loading it when it was never built or was cleared. For
	 * example, the first call parses the DSS, and after a collection the next call parses it
	 * again, new entries included.
	 */
	protected List<IX509PublicKeyCertificate> basicGetCertificates() {
		List<IX509PublicKeyCertificate> result = null;
		if (certificates != null) {
			result = certificates.get();
		}
		if (result == null) {
			result = basicLoadCertificates();
			certificates = new SoftReference<List<IX509PublicKeyCertificate>>(result);
		}
		return result;
	}

	protected List<IX509CRL> basicGetCRLs() {
		List<IX509CRL> result = null;
		if (crls != null) {
			result = crls.get();
		}
		if (result == null) {
			result = basicLoadCRLs();
			crls = new SoftReference<List<IX509CRL>>(result);
		}
		return result;
	}

	protected List<IOCSPResponse> basicGetOCSPResponses() {
		List<IOCSPResponse> result = null;
		if (ocspResponses != null) {
			result = ocspResponses.get();
		}
		if (result == null) {
			result = basicLoadOCSPResponses();
			ocspResponses = new SoftReference<List<IOCSPResponse>>(result);
		}
		return result;
	}

	protected List<IX509PublicKeyCertificate> basicLoadCertificates() {
		List<IX509PublicKeyCertificate> certificates = new ArrayList<IX509PublicKeyCertificate>();
		// Without a DSS the empty list is returned and cached, and later adds append to it.
		PDDSS dss = getDSS();
		if (dss == null) {
			return certificates;
		}
		byte[][] bCertificates = dss.getCerts();
		// Entries that fail to parse are skipped with a warning, and their Base64 content is
		// logged at debug level, so the list can be shorter than the DSS array.
		for (byte[] bCertificate : bCertificates) {
			InputStream is = new ByteArrayInputStream(bCertificate);
			try {
				IX509PublicKeyCertificate certificate = X509CertificateFactory.get().createPublicKeyCertificate(is);
				certificates.add(certificate);
			} catch (Exception e) {
				Log.warn("Unable to parse certificate: {}", e.getMessage(), e);
				if (Log.isLoggable(Level.DEBUG)) {
					Log.debug("Failed certificate's content: {}", Base64.getEncoder().encodeToString(bCertificate));
				}
			}
		}
		return certificates;
	}

	protected List<IX509CRL> basicLoadCRLs() {
		List<IX509CRL> crls = new ArrayList<IX509CRL>();
		PDDSS dss = getDSS();
		if (dss == null) {
			return crls;
		}
		byte[][] bCrls = dss.getCRLs();
		for (byte[] bCrl : bCrls) {
			InputStream is = new ByteArrayInputStream(bCrl);
			try {
				IX509CRL crl = X509CertificateFactory.get().createCRL(is);
				crls.add(crl);
			} catch (Exception e) {
				Log.warn("Unable to parse CRL: {}", e.getMessage(), e);
				if (Log.isLoggable(Level.DEBUG)) {
					Log.debug("Failed CRL's content: {}", Base64.getEncoder().encodeToString(bCrl));
				}
			}
		}
		return crls;
	}

	protected List<IOCSPResponse> basicLoadOCSPResponses() {
		List<IOCSPResponse> ocspResponses = new ArrayList<IOCSPResponse>();
		PDDSS dss = getDSS();
		if (dss == null) {
			return ocspResponses;
		}
		byte[][] bOcspResponses = dss.getOCSPs();
		for (byte[] bOcspResponse : bOcspResponses) {
			try {
				/*
				 * The DSS dictionary contains a full OCSP response, not just its BasicOCSPResponse part.
				 */
				OCSPResponse ocspResponse = OCSPResponse.getInstance(bOcspResponse);
				// Takes the octets of the response bytes and parses them as a basic OCSP response,
				// which the library's OCSP response type wraps.
				byte[] encBasicOCSPResp = ocspResponse.getResponseBytes().getResponse().getOctets();
				ocspResponses.add(
						new de.obvara.security.ocsp.common.OCSPResponse(
								new BasicOCSPResp(BasicOCSPResponse.getInstance(encBasicOCSPResp))));
			} catch (Exception e) {
				Log.warn("Unable to parse OCSP response: {}", e);
				if (Log.isLoggable(Level.DEBUG)) {
					Log.debug("Failed OCSP response's content: {}", Base64.getEncoder().encodeToString(bOcspResponse));
				}
			}
		}
		return ocspResponses;
	}

	/**
	 * Equality-based lookup that loads the cache if needed.
	 */
	public boolean containsCertificate(IX509PublicKeyCertificate certificate) {
		return basicGetCertificates().contains(certificate);
	}

	public boolean containsCRL(IX509CRL crl) {
		return basicGetCRLs().contains(crl);
	}

	public boolean containsOCSPResponse(IOCSPResponse ocspResponse) {
		return basicGetOCSPResponses().contains(ocspResponse);
	}

	/**
	 * Returns the existing DSS, or creates one and attaches it to the document so later writes and
	 * reads find it.
	 */
	protected PDDSS createDSS() {
		PDDSS dss = getDoc().getDSS();
		if (dss == null) {
			dss = (PDDSS) PDDSS.META.createNew();
			getDoc().setDSS(dss);
		}
		return dss;
	}

	/**
	 * The stream is backed by the cached list.
	 */
	@Override
	public Stream<IX509PublicKeyCertificate> getCertificates() {
		return basicGetCertificates().stream();
	}

	@Override
	public Stream<IX509CRL> getCRLs() {
		return basicGetCRLs().stream();
	}

	public PDDocument getDoc() {
		return doc;
	}

	protected PDDSS getDSS() {
		return getDoc().getDSS();
	}

	@Override
	public Stream<IOCSPResponse> getOCSPResponses() {
		return basicGetOCSPResponses().stream();
	}

	/**
	 * True after any successful add; nothing in this class resets it.
	 */
	public boolean isChanged() {
		return changed;
	}

}
