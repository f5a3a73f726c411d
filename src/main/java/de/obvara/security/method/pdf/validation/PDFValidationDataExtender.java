package de.obvara.security.method.pdf.validation;

import de.obvara.security.app.signature.CommonValidationDataExtender;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.method.pdf.signature.PDFDocumentSecurityStore;
import de.obvara.security.method.pdf.signature.PDFSignatureContainerEntry;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.validation.IExtendedValidationData;

import java.io.IOException;
import java.util.Iterator;

/**
 * Adds validation data (certificates, CRLs, OCSP responses) of a PDF signature to the document
 * security store (DSS) of its document (PAdES-LT). Data already in the store is not added again.
 * The document is changed in memory; saving it is up to the caller.
 */
public class PDFValidationDataExtender extends CommonValidationDataExtender<PDFSignatureContainerEntry> {

	public PDFValidationDataExtender() {
		super();
	}

	@Override
	protected void extend(PDFSignatureContainerEntry entry, IExtendedValidationData validationData)
			throws IOException {
		if (validationData == null) {
			return;
		}
		PDFDocumentSecurityStore store = PDFDocumentSecurityStore.get(entry.getDoc());
		try {
			for (Iterator<IX509PublicKeyCertificate> it = validationData.getCertificates().iterator(); it.hasNext();) {
				store.addCertificate(it.next());
			}
			for (Iterator<IX509CRL> it = validationData.getCRLs().iterator(); it.hasNext();) {
				store.addCRL(it.next());
			}
			for (Iterator<IOCSPResponse> it = validationData.getOCSPResponses().iterator(); it.hasNext();) {
				store.addOCSPResponse(it.next());
			}
		} catch (IOException e) {
			if (isFailOnError()) {
				throw e;
			}
		}
	}
}
