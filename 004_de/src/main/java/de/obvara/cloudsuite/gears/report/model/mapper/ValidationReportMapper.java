/*
 * Converts a parsed ETSI extended validation report (the XML binding type) into the report model's
 * implementation objects. The public createValidationReport entry point takes either an already
 * parsed root or a locator it parses first. It walks each signature validation report and each
 * timestamp validation object, building signature, signer, certificate, timestamp and document
 * infos through the protected factory methods. Validation status objects are built from an
 * optional process detail view, and each gets an empty Optional when that view is absent.
 * Signature infos recurse: a signature timestamp's own validation report is mapped again through
 * createSignatureInfo.
 */
package de.obvara.cloudsuite.gears.report.model.mapper;

import de.obvara.cloudsuite.gears.report.model.api.PrincipalInfo;
import de.obvara.cloudsuite.gears.report.model.api.SignatureInfo;
import de.obvara.cloudsuite.gears.report.model.api.TimestampInfo;
import de.obvara.cloudsuite.gears.report.model.impl.AlgorithmImpl;
import de.obvara.cloudsuite.gears.report.model.impl.BasicValidationInfoImpl;
import de.obvara.cloudsuite.gears.report.model.impl.CertificateInfoImpl;
import de.obvara.cloudsuite.gears.report.model.impl.CertificateRevocationValidationInfoImpl;
import de.obvara.cloudsuite.gears.report.model.impl.CertificateValidationInfoImpl;
import de.obvara.cloudsuite.gears.report.model.impl.ConformityValidationInfoImpl;
import de.obvara.cloudsuite.gears.report.model.impl.DocumentInfoImpl;
import de.obvara.cloudsuite.gears.report.model.impl.EmptyPrincipalInfo;
import de.obvara.cloudsuite.gears.report.model.impl.IntegrityValidationInfoImpl;
import de.obvara.cloudsuite.gears.report.model.impl.OtherValidationInfoImpl;
import de.obvara.cloudsuite.gears.report.model.impl.PrincipalInfoImpl;
import de.obvara.cloudsuite.gears.report.model.impl.SignatureInfoImpl;
import de.obvara.cloudsuite.gears.report.model.impl.SignerInfoImpl;
import de.obvara.cloudsuite.gears.report.model.impl.TimestampAttributeInfoImpl;
import de.obvara.cloudsuite.gears.report.model.impl.TimestampInfoImpl;
import de.obvara.cloudsuite.gears.report.model.impl.TimestampValidationInfoImpl;
import de.obvara.cloudsuite.gears.report.model.impl.ValidationReportImpl;
import de.obvara.evr.v1_2.ExtendedValidationReportType;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.xml.common.XMLDSigTools;
import de.obvara.security.report.etsi.ETSIReportTools;
import de.obvara.security.report.etsi.view.ConformityCheckReportView;
import de.obvara.security.report.etsi.view.ExtendedValidationReportView;
import de.obvara.security.report.etsi.view.ProcessDetailView;
import de.obvara.security.report.etsi.view.ResolvedValidationObject;
import de.obvara.security.report.etsi.view.SignatureValidationReportView;
import de.obvara.security.report.etsi.view.TimestampObjectView;
import de.obvara.security.standard.validation.VTCertificate;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.security.auth.x500.X500Principal;

import org.etsi.uri._019102.v1_2.SignatureValidationReportType;
import org.etsi.uri._019102.v1_2.ValidationObjectType;

/**
 * This class creates the object model of the documents ETSI validation report
 */
public class ValidationReportMapper {

	static {
		// load the digest algorithms
		XMLDSigTools.getDigestAlgorithms();
	}

	/**
	 * Wraps the report status in a basic validation info; when the view carries no status the
	 * no-argument constructor is used, so the result is never null.
	 */
	protected static BasicValidationInfoImpl createBasicValidationInfo(final SignatureValidationReportView reportView) {
		return reportView.getStatus()
				.map(s -> new BasicValidationInfoImpl(s))
				.orElseGet(() -> new BasicValidationInfoImpl());
	}

	/**
	 * Builds a certificate info from an optional resolved certificate; an empty optional returns
	 * an info with nothing set. The digest algorithm is set only when lookupAlgorithm resolves the
	 * name, but the hex digest value is set regardless, so a value can appear without an
	 * algorithm.
	 */
	protected static CertificateInfoImpl createCertificateInfo(
			final Optional<ResolvedValidationObject<IX509PublicKeyCertificate>> optional) {
		final CertificateInfoImpl certificateInfo = new CertificateInfoImpl();
		if (optional.isPresent()) {
			final ResolvedValidationObject<IX509PublicKeyCertificate> rvo = optional.get();
			// set certificate digest
			rvo.getDigest().ifPresent(digest -> {
				final DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithm(digest.getAlgorithmName());
				if (algorithm != null) {
					certificateInfo.setDigestAlgorithm(AlgorithmImpl.create(algorithm));
				}
				// set the digest value as hex string
				certificateInfo.setDigestValue(HexTools.bytesToHexString(digest.getBytes()));
			});

			// Subject, issuer, validity and serial number are all read through this one
			// VTCertificate built from the resolved certificate.
			final VTCertificate signerCertificate = new VTCertificate(optional.get().getResolved());

			// set the subject principal
			final PrincipalInfo subject = getSubjectPrincipalInfo(signerCertificate);
			// The principal helpers fall back to EmptyPrincipalInfo.INSTANCE instead of null, so
			// subject and issuer are always non-null once a certificate is present.
			certificateInfo.setSubject(subject);

			// set the issuer principal
			final PrincipalInfo issuer = getIssuerPrincipalInfo(signerCertificate);
			certificateInfo.setIssuer(issuer);

			// set validity
			Date validFrom = null;
			// A missing validity date is stored as null; the null check is required because
			// calling toInstant on a null Date would throw a NullPointerException.
			validFrom = signerCertificate.getValidFrom();
			if (validFrom == null) {
				certificateInfo.setValidFrom(null);
			} else {
				certificateInfo.setValidFrom(validFrom.toInstant());
			}
			Date validTo = null;
			validTo = signerCertificate.getValidTo();
			if (validTo == null) {
				certificateInfo.setValidTo(null);
			} else {
				certificateInfo.setValidTo(validTo.toInstant());
			}
			// The serial number is passed on unchanged from the underlying certificate.
			certificateInfo.setSerialNumber(signerCertificate.getCertificate().getSerialNumber());
		}
		return certificateInfo;
	}

	/**
	 * Builds certificate validation with a nested revocation validation and a key storage device
	 * string; both statuses come from the same process detail and are empty Optionals when no
	 * detail is given.
	 */
	protected static CertificateValidationInfoImpl createCertificateValidationInfo(
			final Optional<ProcessDetailView> reportView) {
		// The revocation info is created first so that it can be attached to the certificate
		// validation below.
		final CertificateRevocationValidationInfoImpl crv = new CertificateRevocationValidationInfoImpl(
				reportView.flatMap(ccr -> ccr.getCertificateRevocationValidationStatus()));
		final CertificateValidationInfoImpl cv = new CertificateValidationInfoImpl(
				reportView.flatMap(ccr -> ccr.getCertificateValidationStatus()));
		cv.setRevocationValidation(crv);
		cv.setKeyStorageDevice(getKeyStorageDevice(reportView));
		return cv;
	}

	/**
	 * A present conformity report yields an info carrying that report and its rule identifier, or
	 * null when the report has none; an absent report yields an info over Optional.empty(). The
	 * orElse argument is evaluated in every case.
	 */
	protected static ConformityValidationInfoImpl createConformityValidationInfo(
			final Optional<ConformityCheckReportView> reportView) {
		return reportView
				.map(report -> {
					final ConformityValidationInfoImpl info = new ConformityValidationInfoImpl(Optional.of(report));
					info.setRuleIdentifier(report.getRuleIdentifier().orElse(null));
					return info;
				})
				.orElse(new ConformityValidationInfoImpl(Optional.empty()));
	}

	/**
	 * Fills name and digest only when the extended view provides them; as with certificates, the
	 * digest algorithm depends on a successful lookup while the hex value does not.
	 */
	protected static DocumentInfoImpl createDocumentInfo(final ExtendedValidationReportView reportView) {
		final DocumentInfoImpl result = new DocumentInfoImpl();
		reportView.getDocumentName().ifPresent(name -> {
			result.setName(name);
		});
		reportView.getDocumentDigest().ifPresent(digest -> {
			final DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithm(digest.getAlgorithmName());
			if (algorithm != null) {
				result.setDigestAlgorithm(AlgorithmImpl.create(algorithm));
			}
			// set the digest value as hex string
			result.setDigestValue(HexTools.bytesToHexString(digest.getBytes()));
		});
		return result;
	}

	/**
	 * Same steps as the extended-report variant, applied to a single signature report;
	 * createValidationReport calls it on the chosen first report when the document is still unset.
	 */
	protected static DocumentInfoImpl createDocumentInfo(final SignatureValidationReportView reportView) {
		final DocumentInfoImpl result = new DocumentInfoImpl();
		reportView.getDocumentName().ifPresent(name -> {
			result.setName(name);
		});
		reportView.getDocumentDigest().ifPresent(digest -> {
			final DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithm(digest.getAlgorithmName());
			if (algorithm != null) {
				result.setDigestAlgorithm(AlgorithmImpl.create(algorithm));
			}
			// set the digest value as hex string
			result.setDigestValue(HexTools.bytesToHexString(digest.getBytes()));
		});
		return result;
	}

	/**
	 * The integrity status is an empty Optional when there is no process detail.
	 */
	protected static IntegrityValidationInfoImpl createIntegrityValidationInfo(
			final Optional<ProcessDetailView> reportView) {
		return new IntegrityValidationInfoImpl(reportView.flatMap(ccr -> ccr.getIntegrityValidationStatus()));
	}

	/**
	 * The type string is used both as the info's label and as the key for selecting its status
	 * from the process detail.
	 */
	protected static OtherValidationInfoImpl createOtherValidationInfo(final Optional<ProcessDetailView> reportView,
			final String type) {
		return new OtherValidationInfoImpl(type, reportView.flatMap(ccr -> ccr.getOtherValidationStatus(type)));
	}

	protected static PrincipalInfo createPrincipalInfo(final X500Principal principal) {
		final PrincipalInfoImpl impl = new PrincipalInfoImpl(principal);
		return impl;
	}

	/**
	 * Builds the full signature info; the integrity, certificate, timestamp, other and LTV entries
	 * all depend on the process detail chosen in the block below.
	 */
	protected static SignatureInfoImpl createSignatureInfo(final SignatureValidationReportView reportView) {
		final SignatureInfoImpl signatureInfo = new SignatureInfoImpl();

		// set creation date
		signatureInfo.setCreatedAt(reportView.getCreationTime().orElse(null));

		final SignerInfoImpl signerInfo = createSignerInfo(reportView);
		signatureInfo.setSigner(signerInfo);

		// set the general signature validation report info
		signatureInfo.setBasicValidation(createBasicValidationInfo(reportView));

		// The process detail is taken from the conformity check report when present; otherwise the
		// report's own detail is wrapped in a ProcessDetailView.
		final Optional<ConformityCheckReportView> conformityReport = reportView.getConformityCheckReport();
		Optional<ProcessDetailView> processDetailView = conformityReport.flatMap(cr -> cr.getProcessDetail());
		if (!processDetailView.isPresent()) {
			// some reports do not include a conformity report,
			// the processDetails are included directly in the SignatureValidationReport
			// try to use the processDetail of the SignatureValidationReport otherwise
			processDetailView = reportView.getDetail()
					.map(ProcessDetailView::new);
		}

		// Conformity validation is always built from the conformity report itself, never from the
		// fallback detail, so it is empty when only the direct detail exists.
		signatureInfo.setConformityValidation(createConformityValidationInfo(conformityReport));
		signatureInfo.setIntegrityValidation(createIntegrityValidationInfo(processDetailView));
		signatureInfo.setCertificateValidation(createCertificateValidationInfo(processDetailView));
		signatureInfo.setTimestampValidation(createTimestampValidationInfo(processDetailView));

		// set "other" validation items (optional)
		final Stream<String> otherTypes = processDetailView
				.map(ccr -> ccr.listOtherValidationTypes())
				.orElse(Stream.empty());

		// This copy is needed because processDetailView is reassigned above, and a lambda may
		// capture only effectively final locals.
		final Optional<ProcessDetailView> finalProcessDetailView = processDetailView;
		otherTypes.map(type -> createOtherValidationInfo(finalProcessDetailView, type))
				.forEach(ot -> signatureInfo.setOtherValidation(ot));

		// LTV status stays null rather than false when it is unknown.
		signatureInfo.setLtvEnabled(processDetailView.flatMap(ccr -> ccr.isLtvEnabled()).orElse(null));

		// set qualities
		final List<String> signatureQualities = new ArrayList<>(reportView.getSignatureQualities());
		signatureInfo.setSignatureQualities(signatureQualities);
		// set trust service territories
		final List<String> territories = new ArrayList<>(reportView.getTrustServiceTerritories());
		signatureInfo.setTrustServiceTerritories(territories);

		// optional
		signatureInfo.setReason(reportView.getReason().orElse(null));
		signatureInfo.setContactInfo(reportView.getContactInfo().orElse(null));
		signatureInfo.setName(reportView.getName().orElse(null));

		// A timestamp attribute is created only when a timestamp value exists. If the timestamp
		// also has its own report, that report is mapped recursively into the timestamp info and
		// its signer certificate is mapped into the attribute; without a report the attribute
		// holds only the generation time.
		final Optional<Instant> signatureTimestampValue = reportView.getSignatureTimestampValue();
		// optional
		signatureTimestampValue.ifPresent(tv -> {
			final TimestampAttributeInfoImpl attrTimestamp = new TimestampAttributeInfoImpl();
			final TimestampInfoImpl timestampInfo = createTimestampInfo(tv,
					reportView.getSignatureTimestampReport().orElse(null));

			attrTimestamp.setTimestamp(timestampInfo);
			reportView.getSignatureTimestampReport().ifPresent(tsr -> {
				final CertificateInfoImpl tsCertificateInfo = createCertificateInfo(tsr.getSignerCertificate());
				attrTimestamp.setCertificate(tsCertificateInfo);
			});
			signatureInfo.setTimestampAttribute(attrTimestamp);
		});
		// set algorithm info
		reportView.getSignedDataDigest().ifPresent(digest -> {
			final DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithm(digest.getAlgorithmName());
			if (algorithm != null) {
				signatureInfo.setDigestAlgorithm(AlgorithmImpl.create(algorithm));
			}
			// set the digest value as hex string
			signatureInfo.setDigestValue(HexTools.bytesToHexString(digest.getBytes()));
		});
		// The signature algorithm from the view is handed directly to AlgorithmImpl.create, with
		// no name lookup step.
		reportView.getSignatureAlgorithm().ifPresent(algorithm -> {
			signatureInfo.setSignatureAlgorithm(AlgorithmImpl.create(algorithm));
		});
		return signatureInfo;
	}

	/**
	 * The signer info holds only the certificate info, which is empty when the report names no
	 * signer certificate.
	 */
	protected static SignerInfoImpl createSignerInfo(final SignatureValidationReportView reportView) {
		final SignerInfoImpl signerInfo = new SignerInfoImpl();
		final CertificateInfoImpl certificateInfo = createCertificateInfo(reportView.getSignerCertificate());
		signerInfo.setCertificate(certificateInfo);
		return signerInfo;
	}

	/**
	 * A null report is allowed and leaves only the generation time set; when present, it is mapped
	 * through createSignatureInfo, which can recurse again if that report has its own signature
	 * timestamp.
	 */
	protected static TimestampInfoImpl createTimestampInfo(final Instant timestampValue,
			final SignatureValidationReportView tsr) {
		final TimestampInfoImpl result = new TimestampInfoImpl();
		// set the generation time of the timestamp (the timestamp value)
		result.setGenerationTime(timestampValue);
		// The general DigestAlgorithm is not set here.
		result.setDigestAlgorithm(null);

		// The same validation report info is used as for embedded signatures
		if (tsr != null) {
			result.setSignature(createSignatureInfo(tsr));
		}
		return result;
	}

	/**
	 * Reads the timestamp value and validation report from the validation object through
	 * TimestampObjectView; either one missing becomes null before delegating.
	 */
	protected static TimestampInfoImpl createTimestampInfo(final ValidationObjectType timestampObject) {
		final TimestampObjectView timestampView = new TimestampObjectView(timestampObject);
		return createTimestampInfo(timestampView.getTimestampValue().orElse(null),
				timestampView.getSignatureValidationReport().orElse(null));
	}

	/**
	 * The timestamp status is an empty Optional when no process detail is given.
	 */
	protected static TimestampValidationInfoImpl createTimestampValidationInfo(
			final Optional<ProcessDetailView> reportView) {
		return new TimestampValidationInfoImpl(reportView.flatMap(ccr -> ccr.getTimestampValidationStatus()));
	}

	/**
	 * Creates the {@link ValidationReportImpl} from the XML report.
	 *
	 * @param root The XML report.
	 * @return The report
	 */
	public static ValidationReportImpl createValidationReport(final ExtendedValidationReportType root) {
		// A null root returns a report on which nothing has been set.
		final ValidationReportImpl validationReport = new ValidationReportImpl();
		if (root == null) {
			return validationReport;
		}

		final ExtendedValidationReportView reportView = new ExtendedValidationReportView(root);

		// set the (basic) signatures for the report (possibly with embedded
		// signatures)
		final List<SignatureValidationReportType> signatureValidationReports = root.getSignatureValidationReport();

		// The count is taken from the top-level signature reports before mapping; embedded reports
		// reached through timestamps are not counted here.
		validationReport.setSignatureCount(signatureValidationReports.size());
		final List<SignatureInfo> signatureInfos = new ArrayList<>();
		validationReport.setSignatures(signatureInfos);

		// The first signature report is remembered as the source for the document fallback and for
		// the validation time.
		SignatureValidationReportType firstSignatureValidationReport = null;
		for (final SignatureValidationReportType signatureReport : signatureValidationReports) {
			if (firstSignatureValidationReport == null) {
				firstSignatureValidationReport = signatureReport;
			}

			final SignatureValidationReportView signatureReportView = new SignatureValidationReportView(signatureReport);
			signatureInfos.add(createSignatureInfo(signatureReportView));
		}

		// if no document is set yet,
		// use the information of the document from the extended validation
		// report
		if (validationReport.getDocument() == null) {
			validationReport.setDocument(createDocumentInfo(reportView));
		}

		// Timestamp objects are counted and then mapped in list order.
		final List<ValidationObjectType> timestampObjects = reportView.getTimestampObjects();
		validationReport.setTimestampCount(timestampObjects.size());

		final List<TimestampInfo> timestampInfos = new ArrayList<>();
		validationReport.setTimestamps(timestampInfos);
		for (final ValidationObjectType timestampObject : timestampObjects) {
			// When there were no signature reports, this picks the first timestamp object whose
			// validation report is non-null; later ones are ignored once a report has been chosen.
			if (firstSignatureValidationReport == null) {
				// use the first report to get missing information
				firstSignatureValidationReport = timestampObject.getValidationReport();
			}

			final TimestampInfoImpl timestampInfo = createTimestampInfo(timestampObject);
			timestampInfos.add(timestampInfo);
		}

		// The validation time is copied from the chosen report only when none has been set yet and
		// the report provides one.
		if (firstSignatureValidationReport != null) {
			final SignatureValidationReportView signatureReportView = new SignatureValidationReportView(
					firstSignatureValidationReport);

			if (validationReport.getDocument() == null) {
				// if no document is set yet,
				// use the information of the document from the first signature
				// validation report
				validationReport.setDocument(createDocumentInfo(signatureReportView));
			}

			if (validationReport.getValidatedAt() == null) {
				signatureReportView.getValidatedAt().ifPresent(instant -> validationReport.setValidatedAt(instant));
			}
		}
		// the optional conformityCheckReport
		final Optional<ConformityCheckReportView> conformityReport = Optional
				.ofNullable(root.getConformityCheckReport())
				.map(ccr -> new ConformityCheckReportView(ccr));

		// Summary statuses come only from the root conformity report's process detail; unlike
		// createSignatureInfo there is no fallback, so without a conformity report every summary
		// status is empty.
		final Optional<ProcessDetailView> processDetailView = conformityReport.flatMap(cr -> cr.getProcessDetail());
		validationReport.setConformityValidation(createConformityValidationInfo(conformityReport));
		validationReport.setSummaryIntegrityValidation(createIntegrityValidationInfo(processDetailView));
		validationReport.setSummaryCertificateValidation(createCertificateValidationInfo(processDetailView));
		validationReport.setSummaryTimestampValidation(createTimestampValidationInfo(processDetailView));

		// "other" validation items
		final Stream<String> otherTypes = processDetailView.map(ccr -> ccr.listOtherValidationTypes())
				.orElse(Stream.empty());
		// Each other-validation type yields one summary info, passed to setSummaryOtherValidation
		// in stream order.
		otherTypes.map(type -> createOtherValidationInfo(processDetailView, type))
				.forEach(ot -> validationReport.setSummaryOtherValidation(ot));

		return validationReport;
	}

	/**
	 * Creates the {@link ValidationReportImpl} from the XML report read from the locator.
	 *
	 * @param locator the location of the XML report.
	 * @return the report
	 * @throws IOException if the report cannot be read
	 */
	public static ValidationReportImpl createValidationReport(final ILocator locator) throws IOException {
		// Any IOException from parsing propagates; the parsed root is then mapped by the overload
		// above.
		final ExtendedValidationReportType root = ETSIReportTools.parseExtendedReport(locator);
		return createValidationReport(root);
	}

	/**
	 * Returns the issuer common name, or the full issuer name when the common name is null or
	 * empty per StringTools.isEmpty; a null certificate gives null.
	 */
	private static String getIssuerCommonName(final VTCertificate vtCertificate) {
		if (vtCertificate != null) {
			final String cn = vtCertificate.getIssuerCommonName();
			if (StringTools.isEmpty(cn)) {
				return vtCertificate.getIssuerName();
			}
			return cn;
		}
		return null;
	}

	/**
	 * Null-safe chain: a null VTCertificate, a missing inner certificate or a missing issuer
	 * principal each lead to EmptyPrincipalInfo.INSTANCE.
	 */
	private static PrincipalInfo getIssuerPrincipalInfo(final VTCertificate vtCertificate) {
		return Optional.ofNullable(vtCertificate)
				.map(VTCertificate::getCertificate)
				.map(IX509Certificate::getIssuerX500Principal)
				.map(ValidationReportMapper::createPrincipalInfo)
				.orElse(EmptyPrincipalInfo.INSTANCE);
	}

	/**
	 * Maps the SSCD flag to a storage URN: true gives the HardwareToken URN, false gives
	 * SoftwareToken, and an absent flag or absent detail gives NA; for example, an empty
	 * reportView returns the NA string.
	 */
	protected static String getKeyStorageDevice(final Optional<ProcessDetailView> reportView) {
		final Optional<Boolean> storedOnSSCD = reportView.flatMap(ccr -> ccr.isStoredOnSSCD());
		if (storedOnSSCD.isPresent()) {
			if (storedOnSSCD.get()) {
				return "urn:obvara:crypto:key:storage:HardwareToken";
			} else {
				return "urn:obvara:crypto:key:storage:SoftwareToken";
			}
		} else {
			return "urn:obvara:crypto:key:storage:NA";
		}
	}

	/**
	 * Same null-safe chain as the issuer variant, using the subject principal, with
	 * EmptyPrincipalInfo.INSTANCE as the fallback.
	 */
	private static PrincipalInfo getSubjectPrincipalInfo(final VTCertificate vtCertificate) {
		return Optional
				.ofNullable(vtCertificate)
				.map(VTCertificate::getCertificate)
				.map(IX509Certificate::getSubjectX500Principal)
				.map(ValidationReportMapper::createPrincipalInfo)
				.orElse(EmptyPrincipalInfo.INSTANCE);
	}
}
