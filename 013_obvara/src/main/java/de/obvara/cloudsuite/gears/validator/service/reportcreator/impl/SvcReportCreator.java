/*
 * Serves a JSON POST endpoint that renders either a report for one model document or a summary
 * report built from a list of entries. create checks the request, then builds a FlowReportCreator
 * holding the transform and summary entries, and passes it to the inherited doCreate together with
 * basicProcess. basicProcess picks the mode by whether the flow has repository document states,
 * and createRepoDocStates adds one for the request's model. Rendered report resources are
 * registered on the flow for disposal, and the inherited finishRequest fills the response.
 */
package de.obvara.cloudsuite.gears.validator.service.reportcreator.impl;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.common.impl.RepositoryDocumentState;
import de.obvara.cloudsuite.gears.core.service.common.impl.SvcRepositoryBasedProcessor;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryDocument;
import de.obvara.cloudsuite.gears.validator.processor.ReportProcessor;
import de.obvara.cloudsuite.gears.validator.service.common.impl.TransientResource;
import de.obvara.cloudsuite.gears.validator.service.reportcreator.api.DtoReportCreatorTransform;
import de.obvara.cloudsuite.gears.validator.service.reportcreator.api.RequestReportCreatorCreate;
import de.obvara.cloudsuite.gears.validator.service.reportcreator.api.ResponseReportCreatorCreate;
import de.obvara.cloudsuite.gears.validator.service.reportcreator.api.ResultReportCreator;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.report.api.IReport;
import de.obvara.report.api.ReportCreatorException;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.functor.Args;
import de.obvara.tools.jaxrs.ServiceImplementor;
import de.obvara.tools.jaxrs.Stateful;
import de.obvara.tools.loadbalance.LoadBalanced;
import de.obvara.tools.locator.ILocator;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/v1/flow/reportcreator")
@Component
@ServiceImplementor
public class SvcReportCreator
		extends SvcRepositoryBasedProcessor<ResultReportCreator, FlowReportCreatorConfiguration, FlowReportCreator> {

	/**
	 * Equals the class path plus the method's /create path, and getServicePath returns it.
	 */
	public static final String SERVICE_PATH = "/v1/flow/reportcreator/create";

	private static final Logger Log = LoggerFactory.getLogger(SvcReportCreator.class);

	@Autowired
	private ReportProcessor reportProcessor;

	@Override
	protected IConversation<ResultReportCreator> basicProcess(FlowReportCreator flow) {
		try {
			TransportDocument reportTransport;
			// A model in the request becomes a document state in createRepoDocStates; with no
			// states, the summary entries are rendered instead.
			if (!flow.getRepoDocStates().isEmpty()) {
				reportTransport = createSingleReport(flow);
			} else {
				reportTransport = createSummaryReport(flow);
			}

			ResultReportCreator result = new ResultReportCreator();
			result.setReport(reportTransport);
			return Conversation.completed(result);
		} catch (Exception e) {
			return Conversation.failed(e);
		}
	}

	@LoadBalanced
	@Stateful(role = Stateful.Role.Producer)
	@POST
	@Path("/create")
	@Consumes("application/json")
	@Produces("application/json")
	@Operation
	public ResponseReportCreatorCreate create(RequestReportCreatorCreate request) {
		Log.info("SvcReportCreator /create");
		IConversation<?> conversation;
		// Validation and creation errors are caught below and turned into a failed conversation,
		// so a response object is still built and returned.
		try {
			validateRequest(request);
			// Flow creation and processing are handed over as callbacks for doCreate to invoke.
			conversation = doCreate(request, () -> createFlow(request), this::basicProcess);
		} catch (Exception e) {
			conversation = Conversation.failed(e);
		}

		Log.debug("POST /flow/reportcreator created {}", conversation);

		ResponseReportCreatorCreate response = new ResponseReportCreatorCreate();
		finishRequest(response, conversation);
		return response;
	}

	@Override
	protected FlowReportCreatorConfiguration createDefaultConfiguration() {
		FlowReportCreatorConfiguration config = new FlowReportCreatorConfiguration();
		config.setId("default");
		return config;
	}

	/**
	 * Copies only the transform and summary entries; the model is handled separately through
	 * createRepoDocStates.
	 */
	protected FlowReportCreator createFlow(RequestReportCreatorCreate request) {
		FlowReportCreator flow = new FlowReportCreator(getRepository());
		flow.setTransform(request.getTransform());
		flow.setSummaryEntries(request.getSummaryEntries());
		return flow;
	}

	@Override
	protected List<RepositoryDocumentState> createRepoDocStates(Object request) {
		// Keeps whatever states the base class builds and appends one for the model when present.
		List<RepositoryDocumentState> states = super.createRepoDocStates(request);
		TransportDocument model = ((RequestReportCreatorCreate) request).getModel();
		if (model != null) {
			// A fresh, empty name set is passed for the single model document.
			Set<String> names = new HashSet<>();
			createRepoDocState(states, names, model);
		}

		return states;
	}

	private TransportDocument createSingleReport(FlowReportCreator flow)
			throws IOException, ReportCreatorException {
		// Only the first state is rendered, which matches the flow's single-document mode.
		RepositoryDocumentState repoItemState = flow.getRepoDocStates().get(0);
		RepositoryDocument repoDoc = repoItemState.getRepoDoc();

		// Opens the model from the repository document's locator with empty arguments.
		IDocument<?> model = DocumentTools.createFromLocator(repoDoc.getLocator(), Args.create());
		DtoReportCreatorTransform transform = flow.getTransform();
		TransportDocument reportTransport;
		try {
			IReport report = reportProcessor.renderModelReport(model, transform);

			// create transport of report
			reportTransport = transformResultDocument(flow, repoItemState, report.getLocator());
		} finally {
			// Runs whether or not rendering succeeded, so the opened model is always released.
			model.release(null);
		}
		return reportTransport;
	}

	private TransportDocument createSummaryReport(FlowReportCreator flow)
			throws ReportCreatorException {
		// create transport document of summary report
		TransportDocument summaryReportTransport = new TransportDocument();
		// Renders straight from the request's summary entries and transform, with no repository
		// document involved.
		IReport report = reportProcessor.renderSummaryReport(flow.getSummaryEntries(),
				flow.getTransform());
		summaryReportTransport.setContent(report.getLocator());
		// The rendered report is registered with the flow for disposal.
		flow.addToBeDisposed(new TransientResource(report.getLocator()));
		// The target name comes from the rendered report itself, because there is no input
		// document to name it after.
		summaryReportTransport.setProperty("report.targetName",
				report.getLocator().getName());
		return summaryReportTransport;
	}

	@Override
	protected Class<FlowReportCreatorConfiguration> getConfigurationType() {
		return FlowReportCreatorConfiguration.class;
	}

	@Override
	protected String getServicePath() {
		return SERVICE_PATH;
	}

	/**
	 * Names the report after the input document's locator. An imported document gets the report
	 * content inline plus a disposal callback that deletes it. Otherwise only a handle to the
	 * locator is set, and no deletion is registered.
	 */
	protected TransportDocument transformResultDocument(FlowReportCreator flow,
			RepositoryDocumentState repoDocState, ILocator locator) {
		TransportDocument reportTransport = new TransportDocument();

		// get target name from input document locator name
		reportTransport.setProperty("report.targetName",
				repoDocState.getRepoDoc().getLocator().getName());

		if (repoDocState.isImported()) {
			// transport the data directly
			reportTransport.setContent(locator);
			// Deletion of the rendered report is deferred to flow disposal; a failed delete is
			// only logged as a warning.
			flow.addToBeDisposed(() -> {
				try {
					locator.delete();
				} catch (IOException e) {
					Log.warn("{} cannot delete resource", this, e);
				}
			});
		} else {
			// transport a handle only
			reportTransport.setHandle(locator);
		}

		return reportTransport;
	}

	/**
	 * Rejects a null request, a missing transform, and having both or neither of model and summary
	 * entries. For example, a model with an empty entry list gives hasModel true and hasSummary
	 * false, so it passes, because an empty list counts as no summary.
	 */
	protected void validateRequest(RequestReportCreatorCreate request) {
		if (request == null) {
			throw new IllegalArgumentException("request can not be empty");
		}

		boolean hasModel = request.getModel() != null;
		boolean hasSummary = request.getSummaryEntries() != null && !request.getSummaryEntries().isEmpty();
		if (hasModel == hasSummary) {
			throw new IllegalArgumentException("exactly one of model or summaryEntries must be provided");
		}

		if (request.getTransform() == null) {
			throw new IllegalArgumentException("transform can not be empty");
		}
	}
}
