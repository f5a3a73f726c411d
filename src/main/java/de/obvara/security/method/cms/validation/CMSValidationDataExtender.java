/*
 * Merges collected certificates, CRLs and OCSP responses into the SignedData of a CMS signature
 * entry's container. It gathers what the structure already holds, appends only the items not yet
 * present, and rebuilds the structure with replaceCertificatesAndCRLs. The result is written back
 * through ResultValidationDataAppender, which also stores the validation data on the container.
 * The container is changed only if something new was added and the optional maximum size is kept.
 */
package de.obvara.security.method.cms.validation;

import de.obvara.security.app.signature.CommonValidationDataExtender;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.method.cms.signature.CMSBasedSignatureContainer;
import de.obvara.security.method.cms.signature.CMSSignatureEntry;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.ocsp.common.OCSPTools;
import de.obvara.security.validation.IExtendedValidationData;

import java.io.IOException;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.OtherRevocationInfoFormat;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.util.CollectionStore;

/**
 * Adds validation data (certificates, CRLs, OCSP responses) to the SignedData structure of a CMS
 * signature: certificates to its certificate set, CRLs and OCSP responses (as other revocation
 * info, id-ri-ocsp-response) to its revocation info. Data already present is not added twice.
 * The added data is also kept for {@link ResultValidationDataAppender}.
 */
public class CMSValidationDataExtender extends CommonValidationDataExtender<CMSSignatureEntry> {

	public CMSValidationDataExtender() {
		super();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void extend(CMSSignatureEntry entry, IExtendedValidationData validationData) throws IOException {
		// Null data leaves the container untouched.
		if (validationData == null) {
			return;
		}
		CMSBasedSignatureContainer<?> container = entry.getSignatureContainer();
		CMSSignedData signedData = container.getCMSSignedData();
		// A null selector makes getMatches return every stored item.
		List<Object> certificates = new ArrayList<>(signedData.getCertificates().getMatches(null));
		// Duplicate detection relies on the equals of the holder and ASN.1 objects.
		Set<Object> known = new HashSet<>(certificates);
		List<Object> revocations = new ArrayList<>(signedData.getCRLs().getMatches(null));
		// Existing OCSP responses stored as other revocation info of type id-ri-ocsp-response.
		Collection<Object> otherRevocations = signedData.getOtherRevocationInfo(
				CMSObjectIdentifiers.id_ri_ocsp_response).getMatches(null);
		Set<Object> knownRevocations = new HashSet<>(revocations);
		knownRevocations.addAll(otherRevocations);
		// Existing OCSP responses are wrapped again so that they stay in the new revocation store
		// next to the CRLs.
		revocations.addAll(otherRevocations.stream()
				.map(info -> new OtherRevocationInfoFormat(CMSObjectIdentifiers.id_ri_ocsp_response,
						(org.bouncycastle.asn1.ASN1Encodable) info))
				.toList());
		// Baseline count for detecting additions. For example, 3 certificates and 1 CRL give 4; if
		// every collected item is already known, the sum stays 4 and nothing is rewritten.
		int size = certificates.size() + revocations.size();
		try {
			// The method reference turns the value's iterator method into an Iterable, so that it
			// can be used in a for-each loop.
			for (IX509PublicKeyCertificate certificate : (Iterable<IX509PublicKeyCertificate>) validationData
					.getCertificates()::iterator) {
				X509CertificateHolder holder = new X509CertificateHolder(certificate.getEncoded());
				// add returns false for an item already present, so duplicates within the
				// collected data are skipped too.
				if (known.add(holder)) {
					certificates.add(holder);
				}
			}
			for (IX509CRL crl : (Iterable<IX509CRL>) validationData.getCRLs()::iterator) {
				X509CRLHolder holder = new X509CRLHolder(crl.getEncoded());
				if (knownRevocations.add(holder)) {
					revocations.add(holder);
				}
			}
			for (IOCSPResponse ocsp : (Iterable<IOCSPResponse>) validationData.getOCSPResponses()::iterator) {
				OCSPResponse response = OCSPTools.toOCSPResponse(ocsp.getEncoded());
				if (knownRevocations.add(response)) {
					revocations.add(new OtherRevocationInfoFormat(CMSObjectIdentifiers.id_ri_ocsp_response, response));
				}
			}
		} catch (CertificateEncodingException | CRLException e) {
			// Encoding failures are rethrown as IOException, the only checked exception this
			// method declares.
			throw new IOException(e.getMessage(), e);
		}
		if (certificates.size() + revocations.size() == size) {
			return;
		}
		try {
			CMSSignedData extended = CMSSignedData.replaceCertificatesAndCRLs(signedData,
					new CollectionStore(certificates), signedData.getAttributeCertificates(),
					new CollectionStore(revocations));
			// A maximum of zero or less disables the limit. With a maximum of 20000 and an encoded
			// length of 25000, an IOException is thrown and the container keeps its old structure.
			if (getMaxSize() > 0 && extended.getEncoded(ASN1Encoding.DER).length > getMaxSize()) {
				throw new IOException("signature exceeds the maximum size " + getMaxSize()
						+ " with validation data");
			}
			// Both steps run only after the size check, so the stored data and the new structure
			// change together.
			ResultValidationDataAppender.setValidationData(container, validationData);
			ResultValidationDataAppender.replace(container, extended);
		} catch (CMSException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
