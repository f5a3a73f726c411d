/*
 * Request to create a report. It pairs a model document with the DtoReportCreatorTransform that
 * describes how the report is produced. Both are plain fields and may be null.
 */
package de.obvara.cloudsuite.gears.validator.service.reportcreator.api;

import de.obvara.cloudsuite.gears.core.service.common.api.RequestFlowCreate;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.tools.jaxrs.ServiceRequest;

@ServiceRequest
public class RequestReportCreatorCreate extends RequestFlowCreate {

	private TransportDocument model;

	private DtoReportCreatorTransform transform;

	public RequestReportCreatorCreate() {
		super();
	}

	public TransportDocument getModel() {
		return model;
	}

	public DtoReportCreatorTransform getTransform() {
		return this.transform;
	}

	public void setModel(TransportDocument model) {
		this.model = model;
	}

	public void setTransform(DtoReportCreatorTransform transform) {
		this.transform = transform;
	}

}
