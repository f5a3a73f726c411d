/*
 * Runs a signature validation pipeline behind a JSON POST endpoint, taking either a repository
 * document or a prebuilt document representation, plus optional detached signatures. create checks
 * the request and hands a flow factory and basicProcess to the base class's doCreate. basicProcess
 * runs optional augmentation, validation into a report, a conformity rule on that report, and
 * rendering of a final report, all writing into one ResultValidationPipeline. Each step's output
 * feeds the next, so the order is fixed. Result documents go back inline and are scheduled for
 * disposal when the first repository document was imported; otherwise they go back as handles.
 */
package de.obvara.cloudsuite.gears.validator.service.validationpipeline.impl;

import de.obvara.cloudsuite.gears.conformity.IScriptRegistry;
import de.obvara.cloudsuite.gears.core.service.common.api.RequestFlowCreate;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.common.impl.RepositoryDocumentState;
import de.obvara.cloudsuite.gears.core.service.common.impl.SvcRepositoryBasedProcessor;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryDocument;
import de.obvara.cloudsuite.gears.validator.processor.AugmentationProcessor;
import de.obvara.cloudsuite.gears.validator.processor.ReportProcessor;
import de.obvara.cloudsuite.gears.validator.processor.RuleProcessor;
import de.obvara.cloudsuite.gears.validator.processor.ValidationProcessor;
import de.obvara.cloudsuite.gears.validator.service.common.impl.TransientResource;
import de.obvara.cloudsuite.gears.validator.service.conformitychecker.api.DtoConformityCheckerRule;
import de.obvara.cloudsuite.gears.validator.service.reportcreator.api.DtoReportCreatorTransform;
import de.obvara.cloudsuite.gears.validator.service.validationpipeline.api.RequestValidationPipelineCreate;
import de.obvara.cloudsuite.gears.validator.service.validationpipeline.api.ResponseValidationPipelineCreate;
import de.obvara.cloudsuite.gears.validator.service.validationpipeline.api.ResultValidationPipeline;
import de.obvara.cloudsuite.gears.validator.service.validator.api.DtoDocumentRepresentation;
import de.obvara.cloudsuite.gears.validator.service.validator.api.DtoSignatureEntryRepresentation;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.evr.v1_2.ExtendedValidationReportType;
import de.obvara.report.api.IReport;
import de.obvara.security.document.validation.IVSDocument;
import de.obvara.security.processor.validation.DocumentValidationDataExtenderResult;
import de.obvara.security.report.etsi.ETSIReportTools;
import de.obvara.security.report.etsi.StatusMainIndication;
import de.obvara.security.signature.etsi.api.ConformanceLevel;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.jaxrs.ServiceImplementor;
import de.obvara.tools.jaxrs.Stateful;
import de.obvara.tools.loadbalance.LoadBalanced;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Service implementation for running the validation pipeline on a document
 */
@Path("/v1/flow/validationpipeline")
@Component
@ServiceImplementor
public class SvcValidationPipeline extends
		SvcRepositoryBasedProcessor<ResultValidationPipeline, FlowValidationPipelineConfiguration, FlowValidationPipeline> {

	/**
	 * Value is the path for creating validation pipeline requests (POST).
	 */
	public static final String SERVICE_PATH = "/v1/flow/validationpipeline/create";

	/**
	 * The log to be used by this class.
	 */
	private static final Logger Log = LoggerFactory.getLogger(SvcValidationPipeline.class);

	/**
	 * Passed to getTargetConformanceLevel as the fallback; being null, it adds no level of its
	 * own, so any augmentation depends on what the flow or the request yields.
	 */
	private static final ConformanceLevel CONFORMANCE_LEVEL_DEFAULT = null;

	@Autowired
	private ReportProcessor reportProcessor;
	@Autowired
	private RuleProcessor ruleProcessor;
	@Autowired
	private ValidationProcessor validationProcessor;
	@Autowired
	private AugmentationProcessor augmentationProcessor;
	/**
	 * Searched in list order by lookupScript; the first registry that returns a script wins.
	 */
	@Autowired
	private List<IScriptRegistry> scriptRegistries;

	/**
	 * Any exception from any step becomes a failed conversation, and the partly filled result is
	 * dropped.
	 */
	protected IConversation<ResultValidationPipeline> basicProcess(FlowValidationPipeline flow) {
		try {
			ResultValidationPipeline result = new ResultValidationPipeline();

			IDocument<?> document = createAndProcessDocument(flow, result);

			// The input document is released inside this call, so no later step may touch it.
			ILocator svaReportLocator = processValidator(flow, document);

			processConformityChecker(flow, svaReportLocator, result);

			// Reads the conformity report that the previous step stored in result, so it must run
			// after processConformityChecker.
			processReportCreator(flow, result);

			return Conversation.completed(result);
		} catch (Exception e) {
			return Conversation.failed(e);
		}
	}

	@Operation
	@LoadBalanced
	@Stateful(role = Stateful.Role.Producer)
	@POST
	@Path("/create")
	@Consumes("application/json")
	@Produces("application/json")
	public ResponseValidationPipelineCreate create(RequestValidationPipelineCreate request) {
		Log.info("SvcValidationPipeline /create");

		IConversation<?> conversation;

		try {
			// Rejects a null request, or one with neither a document nor a representation, before
			// any flow exists.
			validateRequest(request);

			conversation = doCreate(request, () -> createFlow(request), this::basicProcess);
		} catch (Exception e) {
			conversation = Conversation.failed(e);
		}

		Log.debug("POST /flow/validationpipeline created {}", conversation);

		ResponseValidationPipelineCreate response = new ResponseValidationPipelineCreate();
		finishRequest(response, conversation);

		return response;
	}

	/**
	 * A document representation takes priority and skips augmentation entirely; only the
	 * repository path can be augmented.
	 */
	private IDocument<?> createAndProcessDocument(FlowValidationPipeline flow, ResultValidationPipeline result)
			throws IOException, FunctorException, ParseException {
		DtoDocumentRepresentation documentRepresentation = flow.getDocumentRepresentation();
		if (documentRepresentation != null) {
			return validationProcessor.createDocument(documentRepresentation);
		}

		// The first repository document state is treated as the main document, matching
		// transformResultDocument and transformResultReportDocument.
		IDocument<?> document = DocumentTools.createFromLocator(flow.getRepoDocStates().get(0).getRepoDoc().getLocator(),
				Args.create());

		ConformanceLevel targetConformanceLevel = augmentationProcessor.getTargetConformanceLevel(flow,
				flow.getConformanceLevel(), CONFORMANCE_LEVEL_DEFAULT);
		if (targetConformanceLevel != null) {
			try {
				processAugmentation(flow, result, targetConformanceLevel, document);
			} catch (FunctorException | RuntimeException e) {
				// The validator step that normally releases the document will not run.
				document.release(null);
				// The original exception is rethrown after the release, so the caller still sees
				// the cause.
				throw e;
			}
		}
		return document;
	}

	@Override
	protected FlowValidationPipelineConfiguration createDefaultConfiguration() {
		FlowValidationPipelineConfiguration config = new FlowValidationPipelineConfiguration();
		config.setId("default");
		return config;
	}

	/**
	 * The requested conformance level is converted through its string form; a null level leaves
	 * the flow's level unset.
	 */
	protected FlowValidationPipeline createFlow(RequestValidationPipelineCreate request) {
		FlowValidationPipeline flow = new FlowValidationPipeline(getRepository());
		flow.setRule(request.getRule());
		flow.setTransform(request.getTransform());
		if (request.getConformanceLevel() != null) {
			flow.setConformanceLevel(ConformanceLevel.create(request.getConformanceLevel().toString()));
		}

		return flow;
	}

	@Override
	protected List<RepositoryDocumentState> createRepoDocStates(Object request) {
		List<RepositoryDocumentState> states = super.createRepoDocStates(request);
		RequestValidationPipelineCreate validateRequest = (RequestValidationPipelineCreate) request;
		DtoDocumentRepresentation docRep = validateRequest.getDocumentRepresentation();
		// collect all names, so we do not have duplicates
		Set<String> names = new HashSet<>();
		if (docRep != null) {
			for (DtoSignatureEntryRepresentation signatureEntryRepresentation : docRep.getSignatures()) {
				createRepoDocState(states, names, signatureEntryRepresentation.getSignature());
			}
		}
		if (validateRequest.getSignatures() != null) {
			for (TransportDocument signature : validateRequest.getSignatures()) {
				createRepoDocState(states, names, signature);
			}
		}
		return states;
	}

	protected Class<FlowValidationPipelineConfiguration> getConfigurationType() {
		return FlowValidationPipelineConfiguration.class;
	}

	/**
	 * Reads the whole resource into memory and Base64-encodes it under "content", next to its
	 * "name"; for example, 3 bytes of script become 4 characters. The stream is closed even when
	 * reading fails.
	 */
	public Map<String, String> getResourceLocatorAsMap(ILocator locator) throws Exception {
		try (InputStream is = locator.getInputStream()) {
			Map<String, String> args = new HashMap<>();
			byte[] bytes = StreamTools.getBytes(is);
			args.put("content", Base64.getEncoder().encodeToString(bytes));
			args.put("name", locator.getName());
			return args;
		}
	}

	protected String getServicePath() {
		return SERVICE_PATH;
	}

	/**
	 * Returns null when no registry knows the id, which the caller turns into an error.
	 */
	private ILocator lookupScript(String id) {
		for (IScriptRegistry registry : scriptRegistries) {
			ILocator script = registry.lookupScript(id);
			if (script != null) {
				return script;
			}
		}
		return null;
	}

	@Override
	protected void prepareFlow(FlowValidationPipeline flow, RequestFlowCreate request) {
		RequestValidationPipelineCreate validateRequest = (RequestValidationPipelineCreate) request;

		flow.setDocumentRepresentation(validateRequest.getDocumentRepresentation());
		if (validateRequest.getSignatures() != null) {
			List<ILocator> signatureContainers = validateRequest.getSignatures().stream()
					.map(TransportDocument::getLocator).toList();
			flow.setSignatureContainers(signatureContainers);
		}

		super.prepareFlow(flow, request);
	}

	/**
	 * The result document is set only when the extender reports an augmentation, but the
	 * conformance level is always written, as null when the extender yields none.
	 */
	private void processAugmentation(FlowValidationPipeline flow, ResultValidationPipeline result,
			ConformanceLevel targetConformanceLevel, IDocument<?> document) throws FunctorException {
		DocumentValidationDataExtenderResult extenderResult = augmentationProcessor.augmentDocument(flow,
				targetConformanceLevel, document);
		if (extenderResult.augmented()) {
			TransportDocument transportDocument = transformResultDocument(flow, document.getLocator());
			result.setDocument(transportDocument);
		}
		result.setConformanceLevel(
				extenderResult.conformanceLevel() == null ? null
						: extenderResult.conformanceLevel().name());
	}

	/**
	 * Runs the rule in up to two passes. If the first pass gives no locator but a map, the map's
	 * policyId names a script. That script is loaded, set as the rule's implementation (changing
	 * the flow's rule object), and the rule is run again.
	 */
	private void processConformityChecker(FlowValidationPipeline flow, ILocator svaReportLocator,
			ResultValidationPipeline result) throws Exception {
		IDocument<?> svaReport = DocumentTools.createFromLocator(svaReportLocator, Args.create());

		try {
			DtoConformityCheckerRule rule = flow.getRule();

			Object resultValue = ruleProcessor.processRule(svaReport, rule, flow.getArgs());

			ILocator resultLocator = ruleProcessor.asLocator(resultValue);

			if (resultLocator == null) {
				Map<String, Object> resultMap = ruleProcessor.asMap(resultValue);
				if (resultMap != null) {
					ILocator script = lookupScript((String) resultMap.get("policyId"));
					if (script == null) {
						// An unknown or missing policyId stops the pipeline here instead of
						// running the rule without an implementation.
						throw new IllegalArgumentException("unknown scriptId: " + resultMap.get("policyId"));
					}
					Map<String, String> ruleImplementation = getResourceLocatorAsMap(script);
					rule.setImplementation(ruleImplementation);
					resultValue = ruleProcessor.processRule(svaReport, rule, flow.getArgs());
					resultLocator = ruleProcessor.asLocator(resultValue);
				}
			}

			// Reached when neither pass produced a locator, including when the first result was
			// neither a locator nor a map.
			if (resultLocator == null) {
				throw new IllegalStateException("Failed to create conformity report");
			}

			processConformityCheckerResult(resultLocator, result);

			// Stored in result only after its status has been parsed, and processReportCreator
			// then reads it from there.
			TransportDocument conformityReport = transformResultReportDocument(flow, resultLocator);
			result.setConformityReport(conformityReport);
		} finally {
			// The report is released even when the rule or result processing throws.
			svaReport.release(null);
		}
	}

	/**
	 * Copies the conformity check's main indication into the result and flags missing signatures
	 * in the result properties.
	 */
	private void processConformityCheckerResult(ILocator resultLocator,
			ResultValidationPipeline resultValidationPipeline) throws IOException {
		ExtendedValidationReportType daReport = ETSIReportTools.parseExtendedReport(resultLocator);
		if (daReport != null && daReport.getConformityCheckReport() != null &&
				daReport.getConformityCheckReport().getValidationStatus() != null) {
			String mainIndicationUri = daReport.getConformityCheckReport().getValidationStatus().getMainIndication();
			// A URI that StatusMainIndication does not recognize is reported as INDETERMINATE
			// rather than failing.
			String mainIndication = StatusMainIndication.ofUri(mainIndicationUri)
					.map(StatusMainIndication::getName)
					.orElse(StatusMainIndication.INDETERMINATE.getName());
			Log.trace("Document conformity check result:\n{}", mainIndication);
			resultValidationPipeline.setMainStatus(mainIndication);
			boolean signaturesMissing = false;
			if (daReport.getConformityCheckReport().getValidationStatus().getSubIndication() != null) {
				signaturesMissing = daReport.getConformityCheckReport().getValidationStatus().getSubIndication()
						.contains("urn:obvara:signlive:subindication:general:signaturesmissing");
			}
			if (signaturesMissing) {
				// The properties map is created lazily, so it stays null unless a flag is added.
				if (resultValidationPipeline.getProperties() == null) {
					resultValidationPipeline.setProperties(new HashMap<>());
				}
				resultValidationPipeline.getProperties().put("signaturesMissing", true);
			}
		} else {
			// Thrown when the report cannot be parsed or lacks the conformity check report or its
			// validation status.
			throw new IllegalStateException("Failed to parse conformity report");
		}
	}

	/**
	 * Renders the final report from the conformity report's model using the flow's transform; the
	 * model is released whether or not rendering succeeds.
	 */
	private void processReportCreator(FlowValidationPipeline flow, ResultValidationPipeline result)
			throws Exception {
		TransportDocument conformityReportTransport = result.getConformityReport();

		IDocument<?> model = DocumentTools.createFromLocator(conformityReportTransport.getLocator(), Args.create());

		DtoReportCreatorTransform transform = flow.getTransform();

		try {
			IReport report = reportProcessor.renderModelReport(model, transform);

			TransportDocument reportDocument = transformResultReportDocument(flow, report.getLocator());
			result.setReport(reportDocument);
		} finally {
			model.release(null);
		}
	}

	/**
	 * Validates against the flow's signature containers and renders the report. The document is
	 * released in finally on both success and failure, so it belongs to this method once passed
	 * in.
	 */
	private ILocator processValidator(FlowValidationPipeline flow, IDocument<?> document) throws FunctorException {
		try {
			IVSDocument validationResult = validationProcessor.validateDocument(
					document,
					flow.getSignatureContainers(),
					flow.getArgs());

			Log.trace("Document validation result:\n{}", validationResult);

			return validationProcessor.renderReport(document, validationResult, flow.getArgs());
		} finally {
			document.release(null);
		}
	}

	/**
	 * Imported originals get the locator as inline content plus a transient resource for later
	 * disposal; other originals get only a handle.
	 */
	protected TransportDocument transformResultDocument(FlowValidationPipeline flow, ILocator locator) {
		TransportDocument resultDocument = new TransportDocument();
		if (flow.getRepoDocStates().get(0).isImported()) {
			resultDocument.setContent(locator);
			flow.addToBeDisposed(new TransientResource(locator));
		} else {
			resultDocument.setHandle(locator);
		}
		return resultDocument;
	}

	/**
	 * Renames the report after the original document. For example, original "contract.pdf" and a
	 * report path ending in ".xml" give "contract.pdf.report.xml".
	 */
	protected TransportDocument transformResultReportDocument(FlowValidationPipeline flow, ILocator locator) throws IOException {
		RepositoryDocumentState repoItemState = flow.getRepoDocStates().get(0);
		RepositoryDocument repoDoc = repoItemState.getRepoDoc();
		String originalDocNameString = repoDoc.getLocator().getName();

		String reportFileExtension = FileTools.getExtension(locator.getPath());
		locator.rename(originalDocNameString + ".report." + reportFileExtension);

		TransportDocument resultDocument = new TransportDocument();

		// Keeps the original document's name on the transport document, alongside the renamed
		// report.
		resultDocument.setProperty("report.targetName", repoDoc.getLocator().getName());

		// Uses the same imported-or-handle rule as transformResultDocument, based on the first
		// repository document.
		if (repoItemState.isImported()) {
			resultDocument.setContent(locator);
			flow.addToBeDisposed(new TransientResource(locator));
		} else {
			resultDocument.setHandle(locator);
		}

		return resultDocument;
	}

	protected void validateRequest(RequestValidationPipelineCreate request) {
		if (request == null) {
			throw new IllegalArgumentException("request can not be empty");
		}

		// Either field alone is enough; both may be present, in which case
		// createAndProcessDocument uses the representation.
		if (request.getDocument() == null && request.getDocumentRepresentation() == null) {
			throw new IllegalArgumentException("'either document or documentRepresentation must not be empty");
		}
	}

}
