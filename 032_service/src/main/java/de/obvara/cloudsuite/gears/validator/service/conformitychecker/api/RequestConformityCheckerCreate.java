/*
 * Request for a conformity check. It pairs a signature-validation report document with the
 * DtoConformityCheckerRule that describes the check.
 */
package de.obvara.cloudsuite.gears.validator.service.conformitychecker.api;

import de.obvara.cloudsuite.gears.core.service.common.api.RequestFlowCreate;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.tools.jaxrs.ServiceRequest;

@ServiceRequest
public class RequestConformityCheckerCreate extends RequestFlowCreate {

	private TransportDocument svaReport;

	private DtoConformityCheckerRule rule;

	public RequestConformityCheckerCreate() {
		super();
	}

	public DtoConformityCheckerRule getRule() {
        return this.rule;
    }

	public TransportDocument getSvaReport() {
		return svaReport;
	}

	public void setRule(DtoConformityCheckerRule rule) {
        this.rule = rule;
    }

	/**
	 * The parameter name differs from the field, but the value lands in svaReport and is read back
	 * through getSvaReport.
	 */
	public void setSvaReport(TransportDocument signatureValidationResult) {
		this.svaReport = signatureValidationResult;
	}
}
