/*
 * Lets scripts shape an extended validation report around a builder. A script either derives or
 * sets the overall conformity check result, and the model merges the validation details of each
 * signature and each timestamp into one detail element attached to that result. Signature and
 * timestamp models are built lazily from the builder's base report and cached, and the merged
 * detail is cached as well; the accessors for these are synchronized. Every method that writes
 * into or reads the conformity check report needs that report to exist. So deriveOverallState,
 * passed, failed or indeterminate must run before addAdditionalData, condenseDetail, getDetail or
 * getStatus, which otherwise throw IllegalStateException.
 */
package de.obvara.cloudsuite.gears.conformity.api;

import de.obvara.evr.v1_2.CertificateValidationType;
import de.obvara.evr.v1_2.ConformityCheckReportType;
import de.obvara.evr.v1_2.IntegrityValidationType;
import de.obvara.evr.v1_2.ObjectFactory;
import de.obvara.evr.v1_2.OtherValidationType;
import de.obvara.evr.v1_2.SignatureValidationProcessDetailType;
import de.obvara.evr.v1_2.TimestampValidationType;
import de.obvara.security.report.etsi.StatusMainIndication;
import de.obvara.security.report.etsi.builder.BuilderException;
import de.obvara.security.report.etsi.conformity.builder.ExtendedValidationReportBuilder;
import de.obvara.security.report.etsi.view.ValidationReportView;

import jakarta.xml.bind.JAXBElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.etsi.uri._019102.v1_2.AdditionalValidationReportDataType;
import org.etsi.uri._019102.v1_2.SignatureValidationReportType;
import org.etsi.uri._019102.v1_2.TypedDataType;
import org.etsi.uri._019102.v1_2.ValidationObjectType;
import org.etsi.uri._019102.v1_2.ValidationStatusType;

/**
 * Wrapper class around an {@link ExtendedValidationReportBuilder}.
 */
public class ExtendedValidationReportModel {

	/**
	 * Shared JAXB factory used to create empty detail elements.
	 */
	protected static final ObjectFactory EVR12OF = new ObjectFactory();

	/**
	 * Merges the other-validation entries of one detail into statusOther, keyed by type, keeping
	 * for each type the entry that getWorse ranks worse. The get on the result cannot fail:
	 * getWorse returns the present second argument unless the first has a status, and in that case
	 * the first is present too. On equal rank the entry already stored is kept.
	 */
	private static void consolidateStatusOther(
			SignatureValidationProcessDetailType detailImpl,
			Map<String, OtherValidationType> statusOther) {
		List<OtherValidationType> otherValidations = detailImpl
				.getOtherValidation();
		for (OtherValidationType otherValidation : otherValidations) {
			Optional<OtherValidationType> current = Optional
					.ofNullable(statusOther.get(otherValidation.getType()));
			current = getWorse(current, Optional.of(otherValidation),
					OtherValidationType::getValidationStatus);
			statusOther.put(otherValidation.getType(), current.get());
		}
	}

    /**
     * Ranks two optional objects by the main indication of their validation status: failed beats
     * indeterminate, which beats any other indication, and on a tie the first argument wins. A
     * side counts as having no status when its object is absent, its status is null, or its
     * indication URI maps to no StatusMainIndication; the other side is then returned, whatever it
     * holds. Example: if the first is indeterminate and the second failed, the second is returned;
     * if both passed, the first is returned; if both are absent, the empty second is returned.
     */
    protected static <T> Optional<T> getWorse(Optional<T> obj1, Optional<T> obj2,
            Function<T, ValidationStatusType> statusRetriever) {
        Function<ValidationStatusType, Optional<StatusMainIndication>> smiMapper =
                s -> StatusMainIndication.ofUri(s.getMainIndication());
        // The outer map yields an Optional of an Optional, and orElse flattens it to a single
        // Optional.
        Optional<StatusMainIndication> status1 = obj1.map(obj -> statusRetriever.apply(obj))
                .map(smiMapper)
                .orElse(Optional.empty());
        Optional<StatusMainIndication> status2 = obj2.map(obj -> statusRetriever.apply(obj))
                .map(smiMapper)
                .orElse(Optional.empty());

        if (!status1.isPresent()) {
            return obj2;
        }
        if (!status2.isPresent()) {
            return obj1;
        }
        if (status1.get().isFailed()) {
            return obj1;
        }
        if (status2.get().isFailed()) {
            return obj2;
        }
        if (status1.get().isIndeterminate()) {
            return obj1;
        }
        if (status2.get().isIndeterminate()) {
            return obj2;
        }
        return obj1;
    }

    private final ExtendedValidationReportBuilder builder;

    private final ValidationReportView view;

    private SignatureValidationDetailModel detail;

    private List<SignatureValidationReportBuilderModel> signatures;

    private List<TimestampValidationReportBuilderModel> timestamps;

    /**
     * A model around an extended validation report builder
     */
    public ExtendedValidationReportModel(ExtendedValidationReportBuilder builder) {
        this.builder = builder;
        this.view = new ValidationReportView(builder.getBaseReport());
    }

    /**
     * Appends a typed type/value entry to the additional data of the conformity check report,
     * creating that container on first use. A later condenseDetail that finds additional data on
     * any signature replaces the whole container, which drops the entries added here.
     */
    public void addAdditionalData(String type, String value) {
        ConformityCheckReportType overallConformityCheckResult = getBuilder()
                .getConformityCheckReport();
        if (overallConformityCheckResult == null) {
            throw new IllegalStateException("must decide on conformity check result first");
        }
        AdditionalValidationReportDataType additionalValidationReportData = overallConformityCheckResult
                .getAdditionalValidationReportData();
        if (additionalValidationReportData == null) {
            additionalValidationReportData = new AdditionalValidationReportDataType();
            overallConformityCheckResult.setAdditionalValidationReportData(
                    additionalValidationReportData);
        }
        TypedDataType typedData = new TypedDataType();
        typedData.setType(type);
        typedData.setValue(value);
        additionalValidationReportData.getReportData()
                .add(typedData);
    }

    /**
     * Builds the merged detail, or an empty one when there are no signatures and no timestamps,
     * appends it to the conformity check report and caches its model, so later getDetail calls
     * return it. Each call appends one more detail element. createCondensedDetail must run first
     * because it fills the cached signature list that the additional-data step reads.
     */
    public synchronized void condenseDetail() {
        SignatureValidationProcessDetailType detailImpl = createCondensedDetail();
        if (detailImpl == null) {
            detailImpl = EVR12OF.createSignatureValidationProcessDetailType();
        }
        includeDetail(detailImpl);
        this.detail = new SignatureValidationDetailModel(detailImpl);

        AdditionalValidationReportDataType condensedAdditionalValidationData = createCondensedAdditionalValidationData();
        if (condensedAdditionalValidationData != null) {
            includeAdditionalData(condensedAdditionalValidationData);
        }
    }

    /**
     * Joins the additional report data of all signatures in list order and returns null when there
     * is none. It reads the signatures field directly, and that field stays null until
     * getSignatures has run.
     */
    protected AdditionalValidationReportDataType createCondensedAdditionalValidationData() {
        AdditionalValidationReportDataType result = new AdditionalValidationReportDataType();
        for (SignatureValidationReportBuilderModel signature : this.signatures) {
            AdditionalValidationReportDataType additionalData = signature.getAdditionalData();
            if (additionalData != null) {
                result.getReportData()
                        .addAll(additionalData.getReportData());
            }
        }
        if (result.getReportData()
                .isEmpty()) {
            return null;
        }
        return result;
    }

    /**
     * Merges the details of all signatures, and of the timestamps not tied to a signature, into
     * one detail. For integrity, certificate and timestamp validation it keeps the worst element
     * found, and for other validations it keeps the worst entry per type. Timestamp models feed
     * only integrity, certificate and other validation, so the timestamp validation comes from
     * signatures alone. Returns null when there is nothing to merge.
     */
    protected SignatureValidationProcessDetailType createCondensedDetail() {
        List<SignatureValidationReportBuilderModel> signatures = getSignatures();
        List<TimestampValidationReportBuilderModel> timestamps = getTimestamps();
        if (signatures.isEmpty() && timestamps.isEmpty()) {
            return null;
        }
        SignatureValidationProcessDetailType processDetail = EVR12OF
                .createSignatureValidationProcessDetailType();
        Optional<IntegrityValidationType> statusIntegrity = Optional.empty();
        Optional<CertificateValidationType> statusCertificate = Optional.empty();
        Optional<TimestampValidationType> statusTimestamp = Optional.empty();
        Map<String, OtherValidationType> statusOther = new HashMap<>();
        for (SignatureValidationReportBuilderModel signature : signatures) {
            SignatureValidationProcessDetailType detailImpl = signature.getDetail().getImpl();
            statusIntegrity = getWorse(statusIntegrity,
                Optional.ofNullable(detailImpl.getIntegrityValidation()),
                IntegrityValidationType::getValidationStatus);
            statusCertificate = getWorse(statusCertificate,
                Optional.ofNullable(detailImpl.getCertificateValidation()),
                CertificateValidationType::getValidationStatus);
            statusTimestamp = getWorse(statusTimestamp,
                Optional.ofNullable(detailImpl.getTimestampValidation()),
                TimestampValidationType::getValidationStatus);
            consolidateStatusOther(detailImpl, statusOther);
        }
        for (TimestampValidationReportBuilderModel timestampModel : timestamps) {
            SignatureValidationProcessDetailType detailImpl = timestampModel.getDetail().getImpl();
            statusIntegrity = getWorse(statusIntegrity,
                Optional.ofNullable(detailImpl.getIntegrityValidation()),
                IntegrityValidationType::getValidationStatus);
            statusCertificate = getWorse(statusCertificate,
                Optional.ofNullable(detailImpl.getCertificateValidation()),
                CertificateValidationType::getValidationStatus);
            consolidateStatusOther(detailImpl, statusOther);
        }
        // Any category that no source reported stays unset in the merged detail.
        statusIntegrity.ifPresent(processDetail::setIntegrityValidation);
        statusCertificate.ifPresent(processDetail::setCertificateValidation);
        statusTimestamp.ifPresent(processDetail::setTimestampValidation);
        statusOther
                .values()
                .forEach(other -> processDetail.getOtherValidation()
                        .add(other));
        return processDetail;
    }

    /**
     * Sets the overall result from the builder's signature statuses: any failed signature gives
     * TOTAL_FAILED, otherwise any indeterminate one gives INDETERMINATE, otherwise the result is
     * TOTAL_PASSED. If both status streams are empty the result is TOTAL_PASSED. The builder's
     * signature sub indications are passed along in each case.
     */
    public void deriveOverallState() {
        List<String> subIndications = builder.getSignatureStatusSubIndications()
                .collect(Collectors.toList());
        if (builder.getSignatureStatusFailed()
                .findAny()
                .isPresent()) {
            builder.withConformityCheckResult(StatusMainIndication.TOTAL_FAILED, subIndications);
        } else if (builder.getSignatureStatusIndeterminate()
                .findAny()
                .isPresent()) {
            builder.withConformityCheckResult(StatusMainIndication.INDETERMINATE, subIndications);
        } else {
            builder.withConformityCheckResult(StatusMainIndication.TOTAL_PASSED, subIndications);
        }
    }

	/**
	 * Sets the overall result to TOTAL_FAILED with the given sub indication URIs, whatever the
	 * signatures say; indeterminate does the same for its indication.
	 */
	public void failed(String... statusSubIndicationUri) {
		builder.withConformityCheckResult(StatusMainIndication.TOTAL_FAILED,
				statusSubIndicationUri);
	}

    public ExtendedValidationReportBuilder getBuilder() {
        return builder;
    }

    /**
     * When condenseDetail has not run, this lazily creates an empty detail and attaches it, so
     * scripts can fill it in. Like condenseDetail, it throws if no conformity check result is set
     * yet.
     */
    public synchronized SignatureValidationDetailModel getDetail() {
        if (this.detail == null) {
            SignatureValidationProcessDetailType detailImpl = EVR12OF
                    .createSignatureValidationProcessDetailType();
            includeDetail(detailImpl);
            this.detail = new SignatureValidationDetailModel(detailImpl);
        }
        return this.detail;
    }

	/**
	 * Takes the signed document name of the first signature, or null when there are no signatures.
	 */
	public String getDocumentName() {
		return getSignatures().stream().map(signature -> {
			return signature.getSignedDocumentName();
		}).findFirst().orElse(null);
	}

	public String getPolicyId() {
		return builder.getPolicyId();
	}

	/**
	 * Counts the signature reports in the base report directly, not the cached models.
	 */
	public int getSignatureCount() {
		return builder.getBaseReport().getSignatureValidationReport().size();
	}

	/**
	 * Wraps each signature report of the base report, numbering them from zero in report order.
	 * The list is built once and cached, so signature reports added to the base report later are
	 * not picked up.
	 */
	public synchronized List<SignatureValidationReportBuilderModel> getSignatures()
			throws BuilderException {
		if (this.signatures == null) {
			List<SignatureValidationReportBuilderModel> result = new ArrayList<>();
			int index = 0;
			for (SignatureValidationReportType signatureReport : builder.getBaseReport().getSignatureValidationReport()) {
				SignatureValidationReportBuilderModel signatureModel = new SignatureValidationReportBuilderModel(
						signatureReport, index++, builder);
				result.add(signatureModel);
			}
			this.signatures = result;
		}
		return this.signatures;
	}

    /**
     * Returns an undefined status model when the conformity check report carries no validation
     * status, and throws if the report itself is missing.
     */
    public IValidationStatusModel getStatus() {
        ConformityCheckReportType overallConformityCheckResult = getBuilder()
                .getConformityCheckReport();
        if (overallConformityCheckResult == null) {
            throw new IllegalStateException("must decide on conformity check result first");
        }
        Optional<IValidationStatusModel> model = Optional
                .ofNullable(overallConformityCheckResult
                        .getValidationStatus())
                .map(s -> new ValidationStatusModel(s));
        if (model.isPresent()) {
            return model.get();
        }
        return new UndefinedValidationStatusModel();
    }

	public int getTimestampCount() {
		return getTimestamps().size();
	}

    /**
     * Builds models only for timestamp validation objects that are not the signature timestamp of
     * any signature. Indexes count only the timestamps that are kept: with three timestamp objects
     * where the second is a signature timestamp, the first gets 0 and the third gets 1. It calls
     * getSignatures, so both lists end up cached.
     */
    public synchronized List<TimestampValidationReportBuilderModel> getTimestamps() throws BuilderException {
        if (this.timestamps == null) {
            List<TimestampValidationReportBuilderModel> result = new ArrayList<>();
            int index = 0;
            for (ValidationObjectType timestampObject : getView()
                    .getTimestampObjects()) {
                String id = timestampObject.getId();
                boolean hasMatchingSignatureTimestamp = getSignatures()
                        .stream()
                        .anyMatch(signature -> {
                            return signature.getView()
                                    .getSignatureTimestampVO()
                                    .filter(timestampVO -> timestampVO.getId()
                                            .equals(id))
                                    .isPresent();
                        });
                if (hasMatchingSignatureTimestamp) {
                    continue;
                }
                TimestampValidationReportBuilderModel timestampBuilderModel = new TimestampValidationReportBuilderModel(
                        timestampObject.getValidationReport(), index++, builder);

                result.add(timestampBuilderModel);
            }
            this.timestamps = result;
        }
        return this.timestamps;
    }

    protected ValidationReportView getView() {
        return view;
    }

    /**
     * Replaces any additional data already attached to the conformity check report instead of
     * merging with it.
     */
    protected void includeAdditionalData(AdditionalValidationReportDataType impl) {
        ConformityCheckReportType overallConformityCheckResult = getBuilder()
                .getConformityCheckReport();
        if (overallConformityCheckResult == null) {
            throw new IllegalStateException("must decide on conformity check result first");
        }
        overallConformityCheckResult.setAdditionalValidationReportData(impl);
    }

    /**
     * Wraps the detail in a JAXBElement under a fixed qualified name, so it can go into the open
     * any list of the conformity check report, and appends it there.
     */
    protected void includeDetail(SignatureValidationProcessDetailType detailImpl) {
        JAXBElement condensedDetailElement = new JAXBElement(
                new QName("http://www.obvara.de/schema/evr/v1.2.1#",
                        "SignatureValidationProcessDetail"),
                SignatureValidationProcessDetailType.class, detailImpl);
        ConformityCheckReportType overallConformityCheckResult = getBuilder()
                .getConformityCheckReport();
        if (overallConformityCheckResult == null) {
            throw new IllegalStateException("must decide on conformity check result first");
        }
        overallConformityCheckResult
                .getAny()
                .add(condensedDetailElement);
    }

	public void indeterminate(String... statusSubIndicationUri) {
		builder.withConformityCheckResult(StatusMainIndication.INDETERMINATE,
				statusSubIndicationUri);
	}

	public void passed() {
		builder.withConformityCheckResult(StatusMainIndication.TOTAL_PASSED);
	}

	/**
	 * Returns this so scripts can chain further calls.
	 */
	public ExtendedValidationReportModel setPolicyId(String policyId) {
        this.builder.withPolicyId(policyId);
		return this;
	}

}
