/*
 * Carries the per-request state of a report-creation flow: the rendering transform and the
 * optional summary entries. The service sets both before processing and reads them back during
 * rendering. Repository access and the list of document states come from the inherited flow base.
 */
package de.obvara.cloudsuite.gears.validator.service.reportcreator.impl;

import de.obvara.cloudsuite.gears.flow.common.RepositoryBasedFlow;
import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.cloudsuite.gears.validator.service.reportcreator.api.DtoReportCreatorTransform;
import de.obvara.cloudsuite.gears.validator.service.reportcreator.api.DtoSummaryEntry;

import java.util.List;

public class FlowReportCreator extends RepositoryBasedFlow {

	private DtoReportCreatorTransform transform;
	private List<DtoSummaryEntry> summaryEntries;

	public FlowReportCreator(IRepository repository) {
		super(repository);
	}

	public List<DtoSummaryEntry> getSummaryEntries() {
		return summaryEntries;
	}

	public DtoReportCreatorTransform getTransform() {
		return transform;
	}

	/**
	 * Declares single-document mode, and the service renders only the first document state.
	 */
	@Override
	public boolean isMultiDocumentSupport() {
		return false;
	}

	public void setSummaryEntries(List<DtoSummaryEntry> summaryEntries) {
		this.summaryEntries = summaryEntries;
	}

	public void setTransform(DtoReportCreatorTransform transform) {
		this.transform = transform;
	}

}
