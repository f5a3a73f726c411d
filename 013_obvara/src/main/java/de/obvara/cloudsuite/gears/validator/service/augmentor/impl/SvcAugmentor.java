/*
 * Exposes a JSON POST endpoint that augments a document towards a target signature conformance
 * level. create validates the request, then passes doCreate two things: a factory that builds a
 * FlowAugmentor and basicProcess as the work step. The createRepoDocStates override appends the
 * request's document to the flow's repository states, and prepareFlow stores its locator on the
 * flow. basicProcess opens the first repository document, lets AugmentationProcessor augment it
 * and fills a ResultAugmentor. Exceptions from validation, flow creation or processing become a
 * failed conversation instead of escaping the call.
 */
package de.obvara.cloudsuite.gears.validator.service.augmentor.impl;

import de.obvara.cloudsuite.gears.core.service.common.api.RequestFlowCreate;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.common.impl.RepositoryDocumentState;
import de.obvara.cloudsuite.gears.core.service.common.impl.SvcRepositoryBasedProcessor;
import de.obvara.cloudsuite.gears.validator.processor.AugmentationProcessor;
import de.obvara.cloudsuite.gears.validator.service.augmentor.api.RequestAugmentorCreate;
import de.obvara.cloudsuite.gears.validator.service.augmentor.api.ResponseAugmentorCreate;
import de.obvara.cloudsuite.gears.validator.service.augmentor.api.ResultAugmentor;
import de.obvara.cloudsuite.gears.validator.service.common.impl.TransientResource;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.security.processor.validation.DocumentValidationDataExtenderResult;
import de.obvara.security.signature.etsi.api.ConformanceLevel;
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

import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/v1/flow/augmentor")
@Component
@ServiceImplementor
public class SvcAugmentor extends
		SvcRepositoryBasedProcessor<ResultAugmentor, FlowAugmentorConfiguration, FlowAugmentor> {

	/**
	 * Equals the class-level path plus the method's /create path; getServicePath reports it.
	 */
	public static final String SERVICE_PATH = "/v1/flow/augmentor/create";

	/**
	 * Handed to getTargetConformanceLevel alongside the requested level.
	 */
	private static final ConformanceLevel CONFORMANCE_LEVEL_DEFAULT = ConformanceLevel.V;

	private final static Logger Log = LoggerFactory.getLogger(SvcAugmentor.class);

	@Autowired
	private AugmentationProcessor augmentationProcessor;

	/**
	 * Reads only the first repository state, in line with isMultiDocumentSupport returning false.
	 * An empty state list makes get(0) throw inside the try, so the call returns a failed
	 * conversation.
	 */
	protected IConversation<ResultAugmentor> basicProcess(FlowAugmentor flow) {
		try {
			// check signature level param
			ConformanceLevel conformanceLevel = flow.getConformanceLevel();
			// Both the requested level and the default V are passed; the processor's return value
			// is the level used for augmentation.
			ConformanceLevel targetConformanceLevel = augmentationProcessor
					.getTargetConformanceLevel(flow, conformanceLevel,
							CONFORMANCE_LEVEL_DEFAULT);
			// create document
			IDocument<?> document = DocumentTools.createFromLocator(flow
					.getRepoDocStates().get(0).getRepoDoc().getLocator(),
					Args.create());
			ResultAugmentor result = new ResultAugmentor();
			// This finally releases the opened document whether augmentation succeeds or throws.
			// If createFromLocator itself throws, there is nothing to release, and the outer catch
			// reports the failure.
			try {
				DocumentValidationDataExtenderResult extenderResult = augmentationProcessor
						.augmentDocument(flow, targetConformanceLevel,
								document);
				// A result document is attached only when the extender reports that augmentation
				// happened; otherwise the result carries just the level.
				if (extenderResult.augmented()) {
					TransportDocument subDocument = transformResultDocument(
							flow, document.getLocator());
					result.setDocument(subDocument);
				}
				// Stays null when the extender reports no level, rather than failing on name().
				result.setConformanceLevel(extenderResult.conformanceLevel() == null ? null
						: extenderResult.conformanceLevel().name());
				return Conversation.completed(result);
			} finally {
				document.release(null);
			}
		} catch (Exception e) {
			return Conversation.failed(e);
		}
	}

	/**
	 * Validation runs before doCreate, so a missing request, document or level never reaches
	 * createFlow. Its IllegalArgumentException, like any other exception here, becomes a failed
	 * conversation, and finishRequest fills the response from whichever conversation results.
	 */
	@LoadBalanced
	@Stateful(role = Stateful.Role.Producer)
	@Operation
	@POST
	@Path("/create")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public ResponseAugmentorCreate create(RequestAugmentorCreate request) {
		Log.info("SvcAugmentor /create");
		IConversation<?> conversation;
		try {
			validateRequest(request);
			conversation = doCreate(request, () -> createFlow(request),
					this::basicProcess);
		} catch (Exception e) {
			conversation = Conversation.failed(e);
		}
		Log.debug("POST /flow/augmentor created {}", conversation);
		ResponseAugmentorCreate response = new ResponseAugmentorCreate();
		finishRequest(response, conversation);
		return response;
	}

	@Override
	protected FlowAugmentorConfiguration createDefaultConfiguration() {
		FlowAugmentorConfiguration config = new FlowAugmentorConfiguration();
		config.setId("default");
		return config;
	}

	protected FlowAugmentor createFlow(RequestAugmentorCreate request) {
		FlowAugmentor flow = new FlowAugmentor(getRepository());
		// The level stays null on the flow when the request omits it, though on the create path
		// validateRequest has already ensured it is present. The request value goes through its
		// string form into ConformanceLevel.create.
		if (request.getConformanceLevel() != null) {
			flow.setConformanceLevel(ConformanceLevel.create(request
					.getConformanceLevel().toString()));
		}
		return flow;
	}

	@Override
	protected List<RepositoryDocumentState> createRepoDocStates(Object request) {
		List<RepositoryDocumentState> states = super
				.createRepoDocStates(request);
		// The cast requires a RequestAugmentorCreate. The request's single document is added with
		// a fresh empty name set.
		RequestAugmentorCreate augmentorRequest = (RequestAugmentorCreate) request;
		TransportDocument document = augmentorRequest.getDocument();
		if (document != null) {
			createRepoDocState(states, new HashSet<>(), document);
		}
		return states;
	}

	protected Class<FlowAugmentorConfiguration> getConfigurationType() {
		return FlowAugmentorConfiguration.class;
	}

	protected String getServicePath() {
		return SERVICE_PATH;
	}

	@Override
	protected void prepareFlow(FlowAugmentor flow, RequestFlowCreate request) {
		RequestAugmentorCreate augmentorRequest = (RequestAugmentorCreate) request;
		if (augmentorRequest.getDocument() != null) {
			// The locator is stored on the flow before the base preparation runs.
			flow.setDocument(augmentorRequest.getDocument().getLocator());
		}
		super.prepareFlow(flow, request);
	}

	/**
	 * For an imported source state, the result locator is returned as inline content and wrapped
	 * in a TransientResource registered with the flow, which deletes it when disposed. Otherwise
	 * the locator is returned as a handle and left in place.
	 */
	protected TransportDocument transformResultDocument(FlowAugmentor flow,
			ILocator locator) {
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
	 * Checks the request, then the document, then the conformance level, and throws
	 * IllegalArgumentException at the first one that is missing.
	 */
	protected void validateRequest(RequestAugmentorCreate request) {
		if (request == null) {
			throw new IllegalArgumentException("Request can not be empty");
		}
		if (request.getDocument() == null) {
			throw new IllegalArgumentException("Document cannot be null");
		}
		if (request.getConformanceLevel() == null) {
			throw new IllegalArgumentException(
					"ConformanceLevel cannot be null");
		}
	}
}
