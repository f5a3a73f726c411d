/*
 * Views one timestamp's report, chosen by index, against the base report held by an
 * ExtendedValidationReportBuilder. It adds trust service access, a qualified check, and a test for
 * whether this is the last timestamp.
 */
package de.obvara.cloudsuite.gears.conformity.api;

import de.obvara.evr.v1_2.TrustServiceType;
import de.obvara.security.report.etsi.conformity.builder.ExtendedValidationReportBuilder;

import java.util.Collections;
import java.util.List;

import org.etsi.uri._019102.v1_2.SignatureValidationReportType;
import org.etsi.uri._019102.v1_2.ValidationReportType;

/**
 * The model for a single timestamp validation report backed by a builder.
 */
public class TimestampValidationReportBuilderModel extends CommonSignatureValidationReportModel {

	private final ExtendedValidationReportBuilder builder;
	private List<TrustServiceModel> trustServices;

	public TimestampValidationReportBuilderModel(SignatureValidationReportType baseReport, int index, ExtendedValidationReportBuilder builder) {
		super(baseReport, index);
		this.builder = builder;
	}

	public synchronized List<TrustServiceModel> getTrustServices() {
		if (trustServices == null) {
			// Built once from the view's detail. A missing detail or trust service list gives an
			// empty list.
			List<TrustServiceType> impl = getView().getDetail()
					.map(d -> d.getTrustService()).orElse(null);
			if (impl == null) {
				trustServices = Collections.emptyList();
			} else {
				trustServices = impl.stream().map(ts -> new TrustServiceModel(ts))
						.toList();
			}
		}
		return trustServices;
	}

	@Override
	protected ValidationReportType getValidationReportType() {
		return builder.getBaseReport();
	}

	@Override
	public boolean isLast() {
		// The timestamp count is read from a new model over the builder on every call. For
		// example, with 3 timestamps only index 2 counts as last.
		ExtendedValidationReportModel extendedValidationReportModel = new ExtendedValidationReportModel(
				builder);
		return getIndex() == extendedValidationReportModel.getTimestampCount() - 1;
	}

	public boolean isQualified() {
		if (!getView().isValid()) {
			return false;
		}
		return getView().isQualified() || getView().isRegulated();
	}

}
