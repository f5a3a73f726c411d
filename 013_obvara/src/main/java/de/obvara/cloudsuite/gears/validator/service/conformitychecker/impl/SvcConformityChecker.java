/*
 * Exposes a JSON POST endpoint that evaluates a rule against a report document. create checks that
 * the request, report and rule are present, then hands doCreate a factory that builds a
 * FlowConformityChecker with the rule, plus basicProcess as the work step. The createRepoDocStates
 * override adds the report to the flow's repository states. basicProcess opens the first state's
 * document, runs the rule through RuleProcessor and turns the value into either a report document
 * or a property map. Exceptions from validation or processing become failed conversations, which
 * finishRequest writes into the response.
 */
package de.obvara.cloudsuite.gears.validator.service.conformitychecker.impl;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.common.impl.RepositoryDocumentState;
import de.obvara.cloudsuite.gears.core.service.common.impl.SvcRepositoryBasedProcessor;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryDocument;
import de.obvara.cloudsuite.gears.validator.processor.RuleProcessor;
import de.obvara.cloudsuite.gears.validator.service.conformitychecker.api.DtoConformityCheckerRule;
import de.obvara.cloudsuite.gears.validator.service.conformitychecker.api.RequestConformityCheckerCreate;
import de.obvara.cloudsuite.gears.validator.service.conformitychecker.api.ResponseConformityCheckerCreate;
import de.obvara.cloudsuite.gears.validator.service.conformitychecker.api.ResultConformityChecker;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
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
import jakarta.ws.rs.core.MediaType;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/v1/flow/conformitychecker")
@Component
@ServiceImplementor
public class SvcConformityChecker
		extends
		SvcRepositoryBasedProcessor<ResultConformityChecker, FlowConformityCheckerConfiguration, FlowConformityChecker> {

	/**
	 * Equals the class-level path plus the method's /create path.
	 */
	public static final String SERVICE_PATH = "/v1/flow/conformitychecker/create";

	private final static Logger Log = LoggerFactory
			.getLogger(SvcConformityChecker.class);

	@Autowired
	private RuleProcessor ruleProcessor;

	/**
	 * Reads only the first repository state; with no states, get(0) throws inside the try and the
	 * call returns a failed conversation.
	 */
	protected IConversation<ResultConformityChecker> basicProcess(
			FlowConformityChecker flow) {
		try {
			RepositoryDocumentState repoItemState = flow.getRepoDocStates().get(
					0);
			RepositoryDocument repoDoc = repoItemState.getRepoDoc();
			IDocument<?> svaReport = DocumentTools.createFromLocator(repoDoc
					.getLocator(), Args.create());
			DtoConformityCheckerRule rule = flow.getRule();
			// This finally releases the opened report whether rule processing succeeds or throws.
			try {
				Object resultValue = ruleProcessor.processRule(svaReport, rule,
						flow.getArgs());
				ResultConformityChecker result = new ResultConformityChecker();
				// A value convertible to a locator becomes a report document. Otherwise the map
				// from asMap, if any, becomes the result properties. If both are null, the result
				// stays empty and still completes.
				ILocator resultLocator = ruleProcessor.asLocator(resultValue);
				if (resultLocator == null) {
					Map<String, Object> resultMap = ruleProcessor
							.asMap(resultValue);
					if (resultMap != null) {
						result.setProperties(resultMap);
					}
				} else {
					TransportDocument reportTransport = transformResultDocument(
							flow, repoItemState, resultLocator);
					result.setReport(reportTransport);
				}
				return Conversation.completed(result);
			} finally {
				svaReport.release(null);
			}
		} catch (Exception e) {
			return Conversation.failed(e);
		}
	}

	/**
	 * Validation precedes doCreate, so createFlow never copies a null rule. Any exception,
	 * including the validation ones, turns into a failed conversation, and the response is always
	 * built by finishRequest.
	 */
	@LoadBalanced
	@Stateful(role = Stateful.Role.Producer)
	@Operation
	@POST
	@Path("/create")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public ResponseConformityCheckerCreate create(
			RequestConformityCheckerCreate request) {
		Log.info("SvcConformityChecker /create");
		IConversation<?> conversation;
		try {
			validateRequest(request);
			conversation = doCreate(request, () -> createFlow(request),
					this::basicProcess);
		} catch (Exception e) {
			conversation = Conversation.failed(e);
		}
		Log.debug("POST /flow/conformitychecker created {}", conversation);
		ResponseConformityCheckerCreate response = new ResponseConformityCheckerCreate();
		finishRequest(response, conversation);
		return response;
	}

	@Override
	protected FlowConformityCheckerConfiguration createDefaultConfiguration() {
		FlowConformityCheckerConfiguration config = new FlowConformityCheckerConfiguration();
		config.setId("default");
		return config;
	}

	protected FlowConformityChecker createFlow(
			RequestConformityCheckerCreate request) {
		FlowConformityChecker flow = new FlowConformityChecker(getRepository());
		flow.setRule(request.getRule());
		return flow;
	}

	@Override
	protected List<RepositoryDocumentState> createRepoDocStates(Object request) {
		List<RepositoryDocumentState> states = super
				.createRepoDocStates(request);
		// The cast requires a RequestConformityCheckerCreate. Only the report document is
		// registered, with a fresh empty name set.
		RequestConformityCheckerCreate castedRequest = (RequestConformityCheckerCreate) request;

		TransportDocument svaReport = castedRequest.getSvaReport();
		if (svaReport != null) {
			Set<String> names = new HashSet<String>();
			createRepoDocState(states, names, svaReport);
		}
		return states;
	}

	protected Class<FlowConformityCheckerConfiguration> getConfigurationType() {
		return FlowConformityCheckerConfiguration.class;
	}

	protected String getServicePath() {
		return SERVICE_PATH;
	}

	/**
	 * Each report records the input locator's name under report.targetName. For an imported input,
	 * the locator is returned inline and a disposer is registered that deletes it; on an
	 * IOException it logs a warning with the service instance, matching TransientResource.
	 * Otherwise the locator is returned as a handle and kept.
	 */
	protected TransportDocument transformResultDocument(
			FlowConformityChecker flow, RepositoryDocumentState repoDocState,
			ILocator locator) {
		TransportDocument reportTransport = new TransportDocument();
		reportTransport.setProperty("report.targetName", repoDocState
				.getRepoDoc().getLocator().getName());
		if (repoDocState.isImported()) {
			reportTransport.setContent(locator);
			flow.addToBeDisposed(() -> {
				try {
					locator.delete();
				} catch (IOException e) {
					Log.warn("{} cannot delete resource", this, e);
				}
			});
		} else {
			reportTransport.setHandle(locator);
		}
		return reportTransport;
	}

	/**
	 * Checks the request, then the report, then the rule, and throws IllegalArgumentException at
	 * the first one that is missing.
	 */
	protected void validateRequest(RequestConformityCheckerCreate request) {
		if (request == null) {
			throw new IllegalArgumentException("request can not be empty");
		}
		if (request.getSvaReport() == null) {
			throw new IllegalArgumentException("'svaReport can not be empty");
		}
		if (request.getRule() == null) {
			throw new IllegalArgumentException("'rule can not be empty");
		}
	}
}
