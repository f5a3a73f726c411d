/*
 * Reads the ETSI validation report of one signature or timestamp. Signature attributes are picked
 * by JAXB type from the shared attribute list. Certificates are decoded from the base64 content of
 * the validation objects that ViewTools.resolve finds for a reference. Extended data such as the
 * process detail and the conformity check report is found in the report's any-content. Nearly
 * every getter returns an Optional or an empty list, so missing report parts yield empty results
 * rather than null.
 */
package de.obvara.security.report.etsi.view;

import de.obvara.evr.v1_2.ConformityCheckReportType;
import de.obvara.evr.v1_2.DocumentInfoType;
import de.obvara.evr.v1_2.SAOtherAttributeType;
import de.obvara.evr.v1_2.SignatureValidationProcessDetailType;
import de.obvara.evr.v1_2.TrustServiceType;
import de.obvara.security.algorithm.common.Algorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.report.etsi.StatusMainIndication;
import de.obvara.tools.digest.IDigest;

import jakarta.xml.bind.JAXBElement;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.etsi.uri._019102.v1_2.AttributeBaseType;
import org.etsi.uri._019102.v1_2.CryptoInformationType;
import org.etsi.uri._019102.v1_2.SAContactInfoType;
import org.etsi.uri._019102.v1_2.SANameType;
import org.etsi.uri._019102.v1_2.SAReasonType;
import org.etsi.uri._019102.v1_2.SASignerRoleType;
import org.etsi.uri._019102.v1_2.SASigningTimeType;
import org.etsi.uri._019102.v1_2.SATimestampType;
import org.etsi.uri._019102.v1_2.SignatureValidationReportType;
import org.etsi.uri._019102.v1_2.ValidationObjectType;
import org.etsi.uri._019102.v1_2.ValidationReportDataType;
import org.etsi.uri._019102.v1_2.ValidationStatusType;

/**
 * A view of the validation report of one signature (or timestamp): status, signer, signed
 * document, attributes, signature timestamp, qualities and the extended process details.
 */
public class SignatureValidationReportView {

	/**
	 * Signature algorithm names by XML signature algorithm URI.
	 */
	private static final Map<String, String> SIGNATURE_ALGORITHMS = Map.of( //
			"http://www.w3.org/2000/09/xmldsig#rsa-sha1", "SHA1withRSA", //$NON-NLS-1$ //$NON-NLS-2$
			"http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", "SHA256withRSA", //$NON-NLS-1$ //$NON-NLS-2$
			"http://www.w3.org/2001/04/xmldsig-more#rsa-sha384", "SHA384withRSA", //$NON-NLS-1$ //$NON-NLS-2$
			"http://www.w3.org/2001/04/xmldsig-more#rsa-sha512", "SHA512withRSA", //$NON-NLS-1$ //$NON-NLS-2$
			"http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256", "SHA256withECDSA", //$NON-NLS-1$ //$NON-NLS-2$
			"http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384", "SHA384withECDSA", //$NON-NLS-1$ //$NON-NLS-2$
			"http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512", "SHA512withECDSA"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * The wrapped JAXB report; the view keeps no other state, so every getter reads it afresh.
	 */
	private final SignatureValidationReportType report;

	/**
	 * A null report is not checked here; any later getter would then throw a NullPointerException.
	 */
	public SignatureValidationReportView(SignatureValidationReportType report) {
		this.report = report;
	}

	/**
	 * Attributes of every kind share one list; ViewTools.first picks the first entry of the given
	 * type. The result is empty when the report has no signature attributes.
	 */
	private <T extends AttributeBaseType> Optional<T> getAttribute(Class<T> type) {
		if (report.getSignatureAttributes() == null) {
			return Optional.empty();
		}
		return ViewTools.first(report.getSignatureAttributes().getSigningTimeOrSigningCertificateOrDataObjectFormat(),
				type);
	}

	/**
	 * Decodes a certificate from the validation object's base64 content. The result is empty when
	 * the object, its content or its bytes are missing, when decoding throws CertificateException,
	 * or when the decoded certificate is not a public key certificate.
	 */
	private Optional<ResolvedValidationObject<IX509PublicKeyCertificate>> getCertificate(Optional<ValidationObjectType> object) {
		if (!object.isPresent() || object.get().getValidationObject() == null
				|| object.get().getValidationObject().getBase64() == null) {
			return Optional.empty();
		}
		try {
			IX509Certificate certificate = X509CertificateFactory.get()
					.createCertificate(new ByteArrayInputStream(object.get().getValidationObject().getBase64()));
			// Certificates that are not public key certificates fall through to the empty result.
			if (certificate instanceof IX509PublicKeyCertificate) {
				return Optional.of(new ResolvedValidationObject<>(object.get(), (IX509PublicKeyCertificate) certificate));
			}
		} catch (CertificateException e) {
			// not a certificate
		}
		return Optional.empty();
	}

	public Optional<ConformityCheckReportView> getConformityCheckReport() {
		// Found by type among the report's any-content elements, where a signature's conformity
		// check report is stored.
		return ViewTools.first(report.getAny(), ConformityCheckReportType.class).map(ConformityCheckReportView::new);
	}

	public Optional<String> getContactInfo() {
		return getContactInfoAttribute().map(SAContactInfoType::getContactInfoElement);
	}

	public Optional<SAContactInfoType> getContactInfoAttribute() {
		return getAttribute(SAContactInfoType.class);
	}

	/**
	 * The claimed signing time.
	 */
	public Optional<Instant> getCreationTime() {
		// The SigningTime attribute's time is converted by ViewTools.toInstant; the result is
		// empty without the attribute or a convertible time.
		return getAttribute(SASigningTimeType.class).flatMap(t -> ViewTools.toInstant(t.getTime()));
	}

	public Optional<SignatureValidationProcessDetailType> getDetail() {
		// The process detail of the extended report comes from the same any-content as the
		// conformity check report.
		return ViewTools.first(report.getAny(), SignatureValidationProcessDetailType.class);
	}

	public Optional<IDigest> getDocumentDigest() {
		// Uses the digest of the signed document's validation object, reached through the
		// signers-document reference.
		return getSignedData().map(ValidationObjectType::getValidationObject)
				.flatMap(r -> ViewTools.toDigest(r.getDigestAlgAndValue()));
	}

	public Optional<String> getDocumentName() {
		// A direct value other than a DocumentInfoType gives empty, not an exception.
		return getSignedData().map(ValidationObjectType::getValidationObject)
				.map(r -> r.getDirect() instanceof DocumentInfoType ? ((DocumentInfoType) r.getDirect()).getName() : null);
	}

	public SignatureValidationReportType getImpl() {
		return report;
	}

	/**
	 * The certificate of the signer's issuer: the first intermediate certificate of the chain,
	 * else the trust anchor.
	 */
	public Optional<ResolvedValidationObject<IX509PublicKeyCertificate>> getIssuerCertificate() {
		// Only the first report data that has a certificate chain is used, because the loop
		// returns from it in both branches.
		for (ValidationReportDataType data : getReportData()) {
			if (data.getCertificateChain() == null) {
				continue;
			}
			if (!data.getCertificateChain().getIntermediateCertificate().isEmpty()) {
				// Example: a chain with intermediates I1 and I2 and anchor A gives I1; a chain
				// without intermediates gives A.
				return getCertificate(ViewTools.resolve(data.getCertificateChain().getIntermediateCertificate().get(0)));
			}
			return getCertificate(ViewTools.resolve(data.getCertificateChain().getTrustAnchor()));
		}
		return Optional.empty();
	}

	public Optional<String> getName() {
		return getNameAttribute().map(SANameType::getNameElement);
	}

	public Optional<SANameType> getNameAttribute() {
		return getAttribute(SANameType.class);
	}

	/**
	 * A signed attribute without an ETSI type, by its OID (the element name).
	 */
	public Optional<? extends AttributeBaseType> getOtherAttribute(String oid) {
		// A null OID matches nothing.
		if (report.getSignatureAttributes() == null || oid == null) {
			return Optional.empty();
		}
		for (Object element : report.getSignatureAttributes().getSigningTimeOrSigningCertificateOrDataObjectFormat()) {
			// Only JAXBElement entries holding an SAOtherAttributeType qualify; the first whose
			// element local name ends with the OID is returned.
			if (element instanceof JAXBElement && ((JAXBElement<?>) element).getValue() instanceof SAOtherAttributeType
					&& ((JAXBElement<?>) element).getName().getLocalPart().endsWith(oid)) {
				return Optional.of((SAOtherAttributeType) ((JAXBElement<?>) element).getValue());
			}
		}
		return Optional.empty();
	}

	public Optional<String> getReason() {
		return getReasonAttribute().map(SAReasonType::getReasonElement);
	}

	public Optional<SAReasonType> getReasonAttribute() {
		return getAttribute(SAReasonType.class);
	}

	private List<ValidationReportDataType> getReportData() {
		// Without a status there is no associated report data, so callers iterate an empty list.
		return report.getSignatureValidationStatus() == null ? Collections.emptyList()
				: report.getSignatureValidationStatus().getAssociatedValidationReportData();
	}

	/**
	 * The signature algorithm of the crypto information of the report, if known.
	 */
	public Optional<Algorithm> getSignatureAlgorithm() {
		// The first report data whose crypto information names a URI in SIGNATURE_ALGORITHMS
		// decides, and unlisted URIs are skipped. Example: the rsa-sha256 URI maps to
		// SHA256withRSA, which lookupAlgorithm then resolves; a null lookup gives empty.
		for (ValidationReportDataType data : getReportData()) {
			CryptoInformationType crypto = data.getCryptoInformation();
			if (crypto != null && SIGNATURE_ALGORITHMS.containsKey(crypto.getAlgorithm())) {
				return Optional.ofNullable(SignatureAlgorithm.lookupAlgorithm(SIGNATURE_ALGORITHMS.get(crypto.getAlgorithm())));
			}
		}
		return Optional.empty();
	}

	public List<String> getSignatureQualities() {
		// Returns the report's own list when present; otherwise returns an immutable empty list.
		return report.getSignatureQuality() == null ? Collections.emptyList()
				: report.getSignatureQuality().getSignatureQualityInformation();
	}

	public Optional<SignatureValidationReportView> getSignatureTimestampReport() {
		// The timestamp's own report is carried inside its validation object and is wrapped in a
		// new view of the same kind.
		return getSignatureTimestampVO().map(ValidationObjectType::getValidationReport)
				.map(SignatureValidationReportView::new);
	}

	/**
	 * The time of the signature timestamp.
	 */
	public Optional<Instant> getSignatureTimestampValue() {
		// Reads the TimeStampValue of the first timestamp attribute, converted by
		// ViewTools.toInstant.
		return getAttribute(SATimestampType.class).flatMap(t -> ViewTools.toInstant(t.getTimeStampValue()));
	}

	/**
	 * The validation object of the signature timestamp.
	 */
	public Optional<ValidationObjectType> getSignatureTimestampVO() {
		// Only the first attribute object of the timestamp attribute is resolved; later references
		// are ignored.
		return getAttribute(SATimestampType.class).flatMap(t -> t.getAttributeObject().stream().findFirst())
				.flatMap(ViewTools::resolve);
	}

	/**
	 * The digest of the signed data given with the signed document.
	 */
	public Optional<IDigest> getSignedDataDigest() {
		if (report.getSignersDocument() == null) {
			return Optional.empty();
		}
		// Unlike getDocumentDigest, this reads the digest given directly in the signers-document
		// element rather than the one of the referenced validation object.
		return ViewTools.toDigest(report.getSignersDocument().getDigestAlgAndValue());
	}

	protected Optional<ValidationObjectType> getSignedData() {
		// The signers-document reference resolves to the signed-data validation object, which is
		// the source of the document name and digest.
		return Optional.ofNullable(report.getSignersDocument()).flatMap(d -> ViewTools.resolve(d.getSignersDocumentRef()));
	}

	public Optional<ResolvedValidationObject<IX509PublicKeyCertificate>> getSignerCertificate() {
		if (report.getSignerInformation() == null) {
			return Optional.empty();
		}
		// The signer certificate reference is resolved and then decoded by getCertificate.
		return getCertificate(ViewTools.resolve(report.getSignerInformation().getSignerCertificate()));
	}

	public Optional<SASignerRoleType> getSignerRoleAttribute() {
		return getAttribute(SASignerRoleType.class);
	}

	public Optional<ValidationStatusType> getStatus() {
		return Optional.ofNullable(report.getSignatureValidationStatus());
	}

	/**
	 * The territories of the trusted lists of the trust services of the details.
	 */
	public List<String> getTrustServiceTerritories() {
		// Territories of all trust services are concatenated in order, with duplicates kept;
		// services without TSL information are skipped.
		List<String> result = new ArrayList<>();
		for (TrustServiceType service : getDetail().map(SignatureValidationProcessDetailType::getTrustService)
				.orElse(Collections.emptyList())) {
			if (service.getTSLInformation() != null) {
				result.addAll(service.getTSLInformation().getSchemeTerritory());
			}
		}
		return result;
	}

	public Optional<Instant> getValidatedAt() {
		// Empty without validation time info or a convertible time.
		return report.getValidationTimeInfo() == null ? Optional.empty()
				: ViewTools.toInstant(report.getValidationTimeInfo().getValidationTime());
	}

	public boolean hasAnySignatureQualification(List<String> qualities) {
		// True if any of the report's qualities is in the given list; an empty list on either side
		// gives false.
		return getSignatureQualities().stream().anyMatch(qualities::contains);
	}

	/**
	 * True if a quality is qualified (QES, qualified seal or qualified timestamp).
	 */
	public boolean isQualified() {
		// The test works on the quality text: any value containing QES or ending with QTST counts.
		return getSignatureQualities().stream().anyMatch(q -> q.contains("QES") || q.endsWith("QTST")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * True for a qualified electronic signature or seal.
	 */
	public boolean isQualifiedSignature() {
		// Narrower than isQualified, because qualities that only end with QTST don't count.
		return getSignatureQualities().stream().anyMatch(q -> q.contains("QES")); //$NON-NLS-1$
	}

	/**
	 * True if the signer's service is on a trusted list.
	 */
	public boolean isRegulated() {
		// Any trust service entry in the process detail counts; false when there is no detail.
		return getDetail().map(d -> !d.getTrustService().isEmpty()).orElse(false);
	}

	public boolean isValid() {
		// Only an indication that StatusMainIndication reports as passed gives true; a missing
		// status or an unknown URI gives false.
		return getStatus().flatMap(s -> StatusMainIndication.ofUri(s.getMainIndication()))
				.map(StatusMainIndication::isPassed).orElse(false);
	}

	public boolean usesPseudonym() {
		// Boolean.TRUE.equals treats a missing pseudonym flag as false.
		return report.getSignerInformation() != null && Boolean.TRUE.equals(report.getSignerInformation().isPseudonym());
	}

}
