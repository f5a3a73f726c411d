/*
 * Carries the input for a report-creation request: a transport document as the model, a transform
 * setting and a list of summary entries, added to whatever the RequestFlowCreate parent holds.
 * Each field is only set and read through plain accessors.
 */
package de.obvara.cloudsuite.gears.validator.service.reportcreator.api;

import de.obvara.cloudsuite.gears.core.service.common.api.RequestFlowCreate;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.tools.jaxrs.ServiceRequest;

import java.util.List;

@ServiceRequest
public class RequestReportCreatorCreate extends RequestFlowCreate {

	private TransportDocument model;

	private DtoReportCreatorTransform transform;

	/**
	 * The list reference is stored and returned as given, so later changes by the caller show up
	 * here; it is null until set.
	 */
	private List<DtoSummaryEntry> summaryEntries;

	/**
	 * @return the model
	 */
	public TransportDocument getModel() {
		return model;
	}

	/**
	 * @return the summaryEntries
	 */
	public List<DtoSummaryEntry> getSummaryEntries() {
		return summaryEntries;
	}

	public DtoReportCreatorTransform getTransform() {
		return transform;
	}

	/**
	 * @param model
	 *            the model to set
	 */
	public void setModel(TransportDocument model) {
		this.model = model;
	}

	/**
	 * @param summaryEntries
	 *            the summaryEntries to set
	 */
	public void setSummaryEntries(List<DtoSummaryEntry> summaryEntries) {
		this.summaryEntries = summaryEntries;
	}

	public void setTransform(DtoReportCreatorTransform transform) {
		this.transform = transform;
	}

}
