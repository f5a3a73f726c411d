/*
 * Assembles the ETSI TS 119 102-2 SignatureValidationReport for one signature entry state and adds
 * an extended-report process detail element. build creates an identifier, then fills in the time
 * info, signer's document, signature attributes, signer information and status, and attaches the
 * certificate chain to the status as associated report data. Certificates and the signed document
 * become validation objects through the shared ValidationObjectContext with
 * getOrCreateValidationObject and are referenced by VOReference. Failures while building those
 * objects are passed to the context by delegateBuild and leave null. The setters for document
 * timestamps, signed document provider and total status only take effect if they are called before
 * build.
 */
package de.obvara.security.report.etsi.builder;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.document.validation.ISignedDocument;
import de.obvara.security.document.validation.IVSDocument;
import de.obvara.evr.v1_2.DocumentInfoType;
import de.obvara.evr.v1_2.CertificateValidationType;
import de.obvara.evr.v1_2.IntegrityValidationType;
import de.obvara.evr.v1_2.RevocationValidationType;
import de.obvara.evr.v1_2.SignatureValidationProcessDetailType;
import de.obvara.evr.v1_2.TimestampValidationType;
import de.obvara.security.report.etsi.ChangeLevel;
import de.obvara.security.report.etsi.StatusMainIndication;
import de.obvara.security.report.etsi.StatusSubIndication;
import de.obvara.security.method.pdf.signature.PDFSignatureEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.etsi.api.ConformanceLevel;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSQCState;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.security.validation.IValidationState;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.etsi.uri._019102.v1_2.CertificateChainType;
import org.etsi.uri._019102.v1_2.POEType;
import org.etsi.uri._019102.v1_2.SANameType;
import org.etsi.uri._019102.v1_2.SAReasonType;
import org.etsi.uri._019102.v1_2.SASigningTimeType;
import org.etsi.uri._019102.v1_2.SignatureAttributesType;
import org.etsi.uri._019102.v1_2.SignatureIdentifierType;
import org.etsi.uri._019102.v1_2.SignatureValidationReportType;
import org.etsi.uri._019102.v1_2.SignerInformationType;
import org.etsi.uri._019102.v1_2.SignersDocumentType;
import org.etsi.uri._019102.v1_2.ValidationObjectType;
import org.etsi.uri._019102.v1_2.ValidationReportDataType;
import org.etsi.uri._019102.v1_2.ValidationStatusType;
import org.etsi.uri._019102.v1_2.ValidationTimeInfoType;

/**
 * Builds the validation report of one signature: identifier, validation time and best signature
 * time, signed document, signer, and status with the sub indications of ETSI EN 319 102-1 derived
 * from the sub states.
 */
public class SignatureValidationReportBuilder extends AbstractBuilder<SignatureValidationReportType> {

	/**
	 * Used as the type of proof for the best signature time, whether that time comes from a
	 * timestamp or falls back to the validation time.
	 */
	public static final String POETYPE_VALIDATION = "urn:etsi:019102:poetype:validation"; //$NON-NLS-1$

	/**
	 * The status of a signature state. A valid state passes. Otherwise the sub indications name
	 * the causes found: a broken digest (HASH_FAILURE), mathematical signature
	 * (SIG_CRYPTO_FAILURE) or a revoked signer certificate (REVOKED) fail the signature; a missing
	 * certificate, an unverified chain, a certificate out of its validity period or an unknown
	 * revocation state leave it indeterminate. An invalid state without such a cause fails with
	 * SIG_CONSTRAINTS_FAILURE.
	 *
	 * @param total
	 *            true for the TOTAL indications of a signature's overall status
	 */
	static public ValidationStatusType createStatus(IVSSignatureEntry state, boolean total) {
		// A valid state gets only its main indication from ValidationStatusBuilder, with no sub
		// indications.
		ValidationStatusType status = VR12F.createValidationStatusType();
		if (state.isValid()) {
			status.setMainIndication(ValidationStatusBuilder.getMainIndication(state, total).getUri());
			return status;
		}
		// Insertion-ordered sets keep each sub indication once, in the order its cause was found;
		// e.g. two broken digests add HASH_FAILURE only once.
		Set<StatusSubIndication> failures = new LinkedHashSet<>();
		Set<StatusSubIndication> indeterminates = new LinkedHashSet<>();
		IVSSignature signatureState = state.getSignatureState();
		if (signatureState != null) {
			List<IVSDigest> digestStates = signatureState.getDigestStates();
			// A null digest list is treated as empty.
			for (IVSDigest digestState : digestStates == null ? Collections.<IVSDigest> emptyList() : digestStates) {
				if (digestState != null && digestState.isInvalid()) {
					failures.add(StatusSubIndication.HASH_FAILURE);
				}
			}
			if (signatureState.getSignatureState() != null && signatureState.getSignatureState().isInvalid()) {
				failures.add(StatusSubIndication.SIG_CRYPTO_FAILURE);
			}
		}
		IVSCertificate certificateState = state.getCertificateState();
		// A missing certificate state or certificate stops the certificate checks; the branches
		// below are reached only when a certificate is present.
		if (certificateState == null || certificateState.getX509Certificate() == null) {
			indeterminates.add(StatusSubIndication.NO_SIGNING_CERTIFICATE_FOUND);
		} else if (!certificateState.isValid()) {
			// The checks are ordered: revocation by OCSP or CRL wins over a validity period
			// problem, which wins over path problems, so an invalid certificate adds at most one
			// of these sub indications.
			if (isInvalid(certificateState.getOCSPState()) || isInvalid(certificateState.getCRLState())) {
				failures.add(StatusSubIndication.REVOKED);
			} else if (isInvalid(certificateState.getValidityPeriodState())) {
				indeterminates.add(StatusSubIndication.OUT_OF_BOUNDS_NO_POE);
			} else {
				IVSCertificatePath pathState = certificateState.getCertificatePathState();
				// A path without a trust anchor counts as no chain found, just like a missing or
				// invalid path state.
				if (pathState == null || pathState.getTrustAnchor() == null || pathState.isInvalid()) {
					indeterminates.add(StatusSubIndication.NO_CERTIFICATE_CHAIN_FOUND);
				} else if (isUnknown(certificateState.getOCSPState()) && isUnknown(certificateState.getCRLState())) {
					indeterminates.add(StatusSubIndication.TRY_LATER);
				} else {
					indeterminates.add(StatusSubIndication.CERTIFICATE_CHAIN_GENERAL_FAILURE);
				}
			}
		}
		// Failures outrank indeterminate causes: if both HASH_FAILURE and
		// NO_SIGNING_CERTIFICATE_FOUND were found, the main indication is FAILED (or TOTAL_FAILED)
		// and only HASH_FAILURE is listed.
		StatusMainIndication main;
		List<StatusSubIndication> subIndications = new ArrayList<>();
		if (!failures.isEmpty()) {
			main = total ? StatusMainIndication.TOTAL_FAILED : StatusMainIndication.FAILED;
			subIndications.addAll(failures);
		} else if (!indeterminates.isEmpty()) {
			// INDETERMINATE has no TOTAL variant, so the total flag does not matter here.
			main = StatusMainIndication.INDETERMINATE;
			subIndications.addAll(indeterminates);
		} else if (state.isInvalid()) {
			main = total ? StatusMainIndication.TOTAL_FAILED : StatusMainIndication.FAILED;
			subIndications.add(StatusSubIndication.SIG_CONSTRAINTS_FAILURE);
		} else {
			main = StatusMainIndication.INDETERMINATE;
		}
		status.setMainIndication(main.getUri());
		for (StatusSubIndication subIndication : subIndications) {
			status.getSubIndication().add(subIndication.getUri());
		}
		return status;
	}

	/**
	 * The generation time of a valid timestamp, else null.
	 */
	static protected Date getValidTime(IVSTimestamp timestampState) {
		// A timestamp proves a time only when its state is valid; invalid, unknown or empty
		// timestamp states give null.
		if (timestampState == null || !timestampState.isValid() || timestampState.getTimestamp() == null) {
			return null;
		}
		try {
			return timestampState.getTimestamp().getTimestampInfo().getGenTime();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * null counts as not invalid here but as unknown in isUnknown, so a missing OCSP or CRL state
	 * never signals REVOKED yet can lead to TRY_LATER.
	 */
	static private boolean isInvalid(IValidationState state) {
		return state != null && state.isInvalid();
	}

	static private boolean isUnknown(IValidationState state) {
		return state == null || state.isUnknown() || state.isUndefined();
	}

	/**
	 * The signature entry state that every part of the report is derived from; fixed at
	 * construction.
	 */
	private final IVSSignatureEntry state;

	/**
	 * true by default, so the signature's own status uses the TOTAL main indications for a failure
	 * unless setTotalStatus(false) is called before build.
	 */
	private boolean totalStatus = true;

	private IVSDocument signedDocumentProvider;

	/**
	 * Never null: the setter replaces null with an empty list, and createValidationTimeInfo
	 * iterates this list without a null check.
	 */
	private List<IVSTimestampEntry> documentTimestampStates = Collections.emptyList();

	public SignatureValidationReportBuilder(ValidationReportBuilderContext context, IVSSignatureEntry state) {
		super(context);
		this.state = state;
	}

	@Override
	public SignatureValidationReportType build() throws BuilderException {
		SignatureValidationReportType report = VR12F.createSignatureValidationReportType();
		SignatureIdentifierType identifier = VR12F.createSignatureIdentifierType();
		// The number comes from the same createId as validation object ids, and the S- prefix
		// marks it as a signature identifier.
		identifier.setId("S-" + getValidationObjectContext().createId()); //$NON-NLS-1$
		identifier.setHashOnly(false);
		identifier.setDocHashOnly(false);
		report.setSignatureIdentifier(identifier);
		report.setValidationTimeInfo(createValidationTimeInfo());
		report.setSignersDocument(createSignersDocument());
		report.setSignatureAttributes(createSignatureAttributes());
		report.setSignerInformation(createSignerInformation());
		// The full status with sub indications is derived from the entry state; the chain data is
		// added afterwards, for valid and invalid signatures alike.
		ValidationStatusType status = createStatus(state, totalStatus);
		ValidationReportDataType reportData = createCertificateChainData();
		if (reportData != null) {
			status.getAssociatedValidationReportData().add(reportData);
		}
		report.setSignatureValidationStatus(status);
		// The extended process detail goes into the report's any list, wrapped as the evr
		// SignatureValidationProcessDetail element.
		report.getAny().add(EVR12F.createSignatureValidationProcessDetail(createProcessDetail()));
		return report;
	}

	/**
	 * The details of the extended report: integrity (change level), certificate and revocation
	 * validation, signature timestamp validation and the AdES level reached.
	 */
	protected SignatureValidationProcessDetailType createProcessDetail() {
		SignatureValidationProcessDetailType detail = EVR12F.createSignatureValidationProcessDetailType();
		IVSSignature signatureState = state.getSignatureState();
		if (signatureState != null && signatureState.getDigestStates() != null
				&& !signatureState.getDigestStates().isEmpty()) {
			// With several digests only the last one in the list sets the integrity change level
			// and status; e.g. a change level of 7 maps through ChangeLevel.ofValue to CHANGED,
			// because 99 is the first level not below 7.
			IVSDigest digestState = signatureState.getDigestStates().get(signatureState.getDigestStates().size() - 1);
			IntegrityValidationType integrity = EVR12F.createIntegrityValidationType();
			integrity.setChangeLevel(ChangeLevel.ofValue(digestState.getChangeLevel()).getUri());
			// Each sub-state status in the process detail is created with total false, whatever
			// totalStatus is set to.
			integrity.setValidationStatus(createStatus(digestState, false));
			detail.setIntegrityValidation(integrity);
		}
		IVSCertificate certificateState = state.getCertificateState();
		if (certificateState != null) {
			CertificateValidationType certificateValidation = EVR12F.createCertificateValidationType();
			certificateValidation.setValidationStatus(createStatus(certificateState, false));
			IValidationState revocationState = certificateState.getOCSPState();
			// OCSP is preferred; the CRL state is used only when there is no OCSP state or it is
			// undefined. If the state chosen is null, no revocation validation is written.
			if (revocationState == null || revocationState.isUndefined()) {
				revocationState = certificateState.getCRLState();
			}
			if (revocationState != null) {
				RevocationValidationType revocationValidation = EVR12F.createRevocationValidationType();
				revocationValidation.setValidationStatus(createStatus(revocationState, false));
				certificateValidation.setRevocationValidation(revocationValidation);
			}
			IVSQCState qcState = certificateState.getQcState();
			if (qcState != null && qcState.getQcInfo() != null) {
				// storedOnSSCD is set only when QC information is present; otherwise the element
				// stays unset.
				certificateValidation.setStoredOnSSCD(qcState.getQcInfo().isStoredOnSSCD());
			}
			detail.setCertificateValidation(certificateValidation);
		}
		List<IVSTimestamp> timestampStates = state.getTimestampStates();
		if (timestampStates != null && !timestampStates.isEmpty()) {
			TimestampValidationType timestampValidation = EVR12F.createTimestampValidationType();
			// Only the first signature timestamp is reported, even when there are several.
			timestampValidation.setValidationStatus(createStatus(timestampStates.get(0), false));
			detail.setTimestampValidation(timestampValidation);
		}
		// If several ConformanceLevel objects are present, the last one wins, since each
		// overwrites the level.
		for (Object info : state.getAdditionalInfoObjects()) {
			if (info instanceof ConformanceLevel) {
				detail.setAdESLevel(((ConformanceLevel) info).name());
			}
		}
		return detail;
	}

	/**
	 * The status of a sub state (main indication only).
	 */
	static protected ValidationStatusType createStatus(IValidationState subState, boolean total) {
		// Unlike the overload for a signature entry, this one never adds sub indications.
		ValidationStatusType status = VR12F.createValidationStatusType();
		status.setMainIndication(ValidationStatusBuilder.getMainIndication(subState, total).getUri());
		return status;
	}

	/**
	 * The signer's certificate chain as associated report data; null without a certificate.
	 */
	protected ValidationReportDataType createCertificateChainData() {
		IVSCertificate certificateState = state.getCertificateState();
		// Without a signer certificate there is no chain, which matches
		// NO_SIGNING_CERTIFICATE_FOUND in createStatus.
		if (certificateState == null || certificateState.getX509Certificate() == null) {
			return null;
		}
		CertificateChainType chain = VR12F.createCertificateChainType();
		IX509Certificate signer = certificateState.getX509Certificate();
		chain.setSigningCertificate(toVOReference(getCertificateObject(signer)));
		IVSCertificatePath pathState = certificateState.getCertificatePathState();
		if (pathState != null) {
			IX509Certificate trustAnchor = pathState.getTrustAnchor();
			IX509CertificatePath path = pathState.getCertPath();
			IX509Certificate current = signer;
			// Walks the issuers upward from the signer. The walk stops at a missing issuer, at the
			// trust anchor (reported separately below), or when the issuer is the signer itself,
			// which ends the walk for a self-issued signer.
			while (path != null && current != null) {
				current = path.getIssuerCertificate(current);
				if (current == null || current.equals(trustAnchor) || current.equals(signer)) {
					break;
				}
				chain.getIntermediateCertificate().add(toVOReference(getCertificateObject(current)));
			}
			// The trust anchor is referenced even if the walk above stopped before reaching it.
			if (trustAnchor != null) {
				chain.setTrustAnchor(toVOReference(getCertificateObject(trustAnchor)));
			}
		}
		ValidationReportDataType reportData = VR12F.createValidationReportDataType();
		reportData.setCertificateChain(chain);
		return reportData;
	}

	protected SignersDocumentType createSignersDocument() {
		// Unless setSignedDocumentProvider was called, no SignersDocument is written.
		if (signedDocumentProvider == null) {
			return null;
		}
		ISignedDocument signedDocument = signedDocumentProvider.getSignedDocument();
		IDocument document = signedDocument == null ? null : signedDocument.getDocument();
		if (document == null || document.getLocator() == null) {
			return null;
		}
		VOSignedDataBuilder builder = new VOSignedDataBuilder(getContext(), document);
		// The signed document is referenced without its bytes; only its name and size are added
		// below.
		builder.setIncludeBinary(false);
		// Keyed by the document's locator, so the builder runs only if the context has no object
		// for that locator yet.
		ValidationObjectType signedData = getValidationObjectContext()
				.getOrCreateValidationObject(document.getLocator(), () -> delegateBuild(builder));
		// null means the build failed and the failure was already passed to the context by
		// delegateBuild.
		if (signedData == null) {
			return null;
		}
		// Document info is added only when the object has no direct content yet, so an object that
		// already has one keeps it.
		if (signedData.getValidationObject() != null && signedData.getValidationObject().getDirect() == null) {
			DocumentInfoType documentInfo = EVR12F.createDocumentInfoType();
			documentInfo.setName(document.getLocator().getName());
			try {
				// The size comes from the locator's length; if that cannot be read, the size is
				// written as -1.
				documentInfo.setSize(BigInteger.valueOf(document.getLocator().getLength()));
			} catch (IOException e) {
				// A size of -1 marks a length that could not be read.
				documentInfo.setSize(BigInteger.valueOf(-1L));
			}
			signedData.getValidationObject().setDirect(documentInfo);
		}
		SignersDocumentType signersDocument = VR12F.createSignersDocumentType();
		signersDocument.setSignersDocumentRef(toVOReference(signedData));
		return signersDocument;
	}

	/**
	 * The signing time of the signature entry and, of a PDF signature, the signer's name and the
	 * reason of its signature dictionary; null if there is none of them.
	 */
	protected SignatureAttributesType createSignatureAttributes() throws BuilderException {
		ISignatureEntry entry = state.getSignatureEntry();
		if (entry == null) {
			return null;
		}
		SignatureAttributesType attributes = VR12F.createSignatureAttributesType();
		List<Object> elements = attributes.getSigningTimeOrSigningCertificateOrDataObjectFormat();
		if (entry.getSigningTime() != null) {
			SASigningTimeType signingTime = VR12F.createSASigningTimeType();
			signingTime.setTime(toXMLGregorianCalender(entry.getSigningTime()));
			elements.add(VR12F.createSignatureAttributesTypeSigningTime(signingTime));
		}
		// Name and reason come only from a PDF signature dictionary; other entry types contribute
		// just the signing time.
		PDSignature pdSignature = entry instanceof PDFSignatureEntry ? ((PDFSignatureEntry) entry).getPDSignature()
				: null;
		if (pdSignature != null && pdSignature.getName() != null) {
			SANameType name = VR12F.createSANameType();
			name.setNameElement(pdSignature.getName());
			elements.add(VR12F.createSignatureAttributesTypeName(name));
		}
		if (pdSignature != null && pdSignature.getReason() != null) {
			SAReasonType reason = VR12F.createSAReasonType();
			reason.setReasonElement(pdSignature.getReason());
			elements.add(VR12F.createSignatureAttributesTypeReason(reason));
		}
		// An empty attribute list gives null, so the report leaves out SignatureAttributes instead
		// of writing an empty element.
		return elements.isEmpty() ? null : attributes;
	}

	protected SignerInformationType createSignerInformation() {
		IVSCertificate certificateState = state.getCertificateState();
		if (certificateState == null || certificateState.getX509Certificate() == null) {
			return null;
		}
		IX509Certificate certificate = certificateState.getX509Certificate();
		SignerInformationType signerInformation = VR12F.createSignerInformationType();
		// The signer is given as the subject's distinguished name string.
		signerInformation.setSigner(certificate.getSubjectX500Principal().getName());
		signerInformation.setSignerCertificate(toVOReference(getCertificateObject(certificate)));
		return signerInformation;
	}

	/**
	 * Validation time, and as best signature time the earliest time proven by a valid signature
	 * or document timestamp.
	 */
	protected ValidationTimeInfoType createValidationTimeInfo() throws BuilderException {
		ValidationTimeInfoType timeInfo = VR12F.createValidationTimeInfoType();
		// Without a validation time in the state the current time is used; it is also the fallback
		// for the best signature time.
		Date validationTime = state.getValidationTime() == null ? new Date() : state.getValidationTime();
		timeInfo.setValidationTime(toXMLGregorianCalender(validationTime));
		Date best = null;
		List<IVSTimestamp> timestampStates = new ArrayList<>();
		if (state.getTimestampStates() != null) {
			timestampStates.addAll(state.getTimestampStates());
		}
		// Document timestamps are merged with the signature's own timestamps before the earliest
		// time is searched.
		for (IVSTimestampEntry documentTimestampState : documentTimestampStates) {
			timestampStates.add(documentTimestampState.getTimestampState());
		}
		for (IVSTimestamp timestampState : timestampStates) {
			Date time = getValidTime(timestampState);
			// Example: valid timestamps proving times T2 and T1, with T1 earlier, plus an invalid
			// one at T0 before both give T1, because getValidTime drops the invalid one.
			if (time != null && (best == null || time.before(best))) {
				best = time;
			}
		}
		POEType poe = VR12F.createPOEType();
		// Without any valid timestamp the best signature time is the validation time, still marked
		// with the validation type of proof.
		poe.setPOETime(toXMLGregorianCalender(best == null ? validationTime : best));
		poe.setTypeOfProof(POETYPE_VALIDATION);
		timeInfo.setBestSignatureTime(poe);
		return timeInfo;
	}

	protected ValidationObjectType getCertificateObject(IX509Certificate certificate) {
		// The builder runs only when the context holds no object for this certificate; a failed
		// build gives null, which toVOReference turns into a null reference.
		return getValidationObjectContext().getOrCreateValidationObject(certificate,
				() -> delegateBuild(new VOCertificateBuilder(getContext(), certificate)));
	}

	/**
	 * The document timestamps that follow the signature (they also prove its existence).
	 */
	public void setDocumentTimestampStates(List<IVSTimestampEntry> documentTimestampStates) {
		// A copy is kept, so later changes to the caller's list do not affect the report; null
		// means no document timestamps.
		this.documentTimestampStates = documentTimestampStates == null ? Collections.emptyList()
				: new ArrayList<>(documentTimestampStates);
	}

	/**
	 * The state of the signed document, for the reference to it.
	 */
	public void setSignedDocumentProvider(IVSDocument signedDocumentProvider) {
		this.signedDocumentProvider = signedDocumentProvider;
	}

	/**
	 * false for the status of objects other than the signature itself (PASSED/FAILED instead of
	 * TOTAL-PASSED/TOTAL-FAILED).
	 */
	public void setTotalStatus(boolean totalStatus) {
		this.totalStatus = totalStatus;
	}

}
