/*
 * Exposes a REST endpoint that validates the signatures of one document and returns a rendered
 * report, optionally together with the certificates, CRLs and OCSP responses gathered during
 * validation. create checks the request and passes createFlow and basicProcess to the inherited
 * doCreate, while the prepareFlow and createRepoDocStates overrides shape the flow for validation.
 * basicProcess loads the document from either the first repository document or the request's
 * representation, then validates it and renders the report through ValidationProcessor. It finally
 * turns the report and any requested validation data into transport objects on a ResultValidator.
 */
package de.obvara.cloudsuite.gears.validator.service.validator.impl;

import de.obvara.cloudsuite.gears.core.service.common.api.RequestFlowCreate;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.common.impl.RepositoryDocumentState;
import de.obvara.cloudsuite.gears.core.service.common.impl.SvcRepositoryBasedProcessor;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryDocument;
import de.obvara.cloudsuite.gears.validator.processor.ValidationProcessor;
import de.obvara.cloudsuite.gears.validator.service.validator.api.DtoDocumentRepresentation;
import de.obvara.cloudsuite.gears.validator.service.validator.api.DtoSignatureEntryRepresentation;
import de.obvara.cloudsuite.gears.validator.service.validator.api.DtoValidationData;
import de.obvara.cloudsuite.gears.validator.service.validator.api.RequestValidatorCreate;
import de.obvara.cloudsuite.gears.validator.service.validator.api.ResponseValidatorCreate;
import de.obvara.cloudsuite.gears.validator.service.validator.api.ResultValidator;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.document.validation.IVSDocument;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.function.OnError;
import de.obvara.tools.functor.Args;
import de.obvara.tools.jaxrs.ServiceImplementor;
import de.obvara.tools.jaxrs.Stateful;
import de.obvara.tools.loadbalance.LoadBalanced;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Path("/v1/flow/validator")
@ServiceImplementor
public class SvcValidator
		extends
		SvcRepositoryBasedProcessor<ResultValidator, FlowValidatorConfiguration, FlowValidator> {
	/**
	 * The endpoint of the service relative to the application root
	 */
	public static final String SERVICE_PATH = "/v1/flow/validator/create";

	private static final Logger Log = LoggerFactory.getLogger(SvcValidator.class);

	@Autowired
	private ValidationProcessor validationProcessor;

	/**
	 * Walks the validated document state with a new DocumentValidationDataCollector and stores its
	 * DTO form on the result; basicProcess calls this only when the flow asks for validation data.
	 */
	protected void appendValidationData(ResultValidator result, IVSDocument documentState) throws IOException {
		// collect validation data
		DocumentValidationDataCollector validationDataCollector = new DocumentValidationDataCollector();
		IExtendedValidationData validationData = validationDataCollector.collect(documentState);
		DtoValidationData dtoValidationData = transformValidationData(validationData);
		result.setValidationData(dtoValidationData);
	}

	@Override
	protected IConversation<ResultValidator> basicProcess(FlowValidator flow) {
		try {
			// document to process
			DtoDocumentRepresentation documentRepresentation = flow.getDocumentRepresentation();
			// Both variables stay null when the request carries a document representation, and a
			// null repoItemState later makes transformResultDocument inline the report content.
			List<ILocator> signatureContainers = null;
			RepositoryDocumentState repoItemState = null;
			IDocument<?> document;
			if (documentRepresentation == null) {
				// source is the repository document
				repoItemState = flow.getRepoDocStates().get(0);
				RepositoryDocument repoDoc = repoItemState.getRepoDoc();
				document = DocumentTools.createFromLocator(repoDoc.getLocator(), Args.create());
				signatureContainers = flow.getSignatureContainers();
			} else {
				document = validationProcessor.createDocument(documentRepresentation);
			}
			// The inner try makes document.release run whether validation, rendering or result
			// building succeeds or throws. The outer catch turns any exception, including one from
			// document creation, into a failed conversation.
			try {
				IVSDocument validationResult = validationProcessor.validateDocument(
						document,
						signatureContainers,
						flow.getArgs());
				if (Log.isTraceEnabled()) {
					Log.trace("Document validation result:\n{}", validationResult);
				}

				// render report
				ILocator report = validationProcessor.renderReport(document, validationResult, flow.getArgs());
				ResultValidator result = new ResultValidator();
				// build result document
				TransportDocument reportTransport = transformResultDocument(flow, repoItemState, report);
				result.setReport(reportTransport);

				// build validationData
				if (flow.isCollectValidationData()) {
					appendValidationData(result, validationResult);
				}

				return Conversation.completed(result);
			} finally {
				document.release(null);
			}
		} catch (Exception e) {
			return Conversation.failed(e);
		}

	}

	/**
	 * Errors from validateRequest or doCreate are not thrown to the caller; they become a failed
	 * conversation, and finishRequest writes whichever conversation results into the response.
	 */
	@LoadBalanced
	@Stateful(role = Stateful.Role.Producer)
	@POST
	@Path(value = "/create")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@Operation
	public ResponseValidatorCreate create(RequestValidatorCreate request) {
		Log.info("SvcValidator /create");
		IConversation<?> conversation;
		try {
			validateRequest(request);
			conversation = doCreate(request, this::createFlow, this::basicProcess);
		} catch (Exception e) {
			conversation = Conversation.failed(e);
		}
		Log.debug("POST /flow/validator created {}", conversation);
		ResponseValidatorCreate response = new ResponseValidatorCreate();
		finishRequest(response, conversation);
		return response;
	}

	@Override
	protected FlowValidatorConfiguration createDefaultConfiguration() {
		FlowValidatorConfiguration config = new FlowValidatorConfiguration();
		config.setId("default");
		return config;
	}

	@Override
	protected FlowValidator createFlow() {
		return new FlowValidator(getRepository());
	}

	/**
	 * Adds one state per signature document to the base states, taking those embedded in the
	 * document representation first and then the request's separate signature list. The same names
	 * set is passed to every createRepoDocState call, so each addition sees the names used by the
	 * earlier ones.
	 */
	@Override
	protected List<RepositoryDocumentState> createRepoDocStates(Object request) {
		List<RepositoryDocumentState> states = super.createRepoDocStates(request);
		RequestValidatorCreate validateRequest = (RequestValidatorCreate) request;

		DtoDocumentRepresentation docRep = validateRequest.getDocumentRepresentation();
		Set<String> names = new HashSet<>();
		// Either source may be absent, and each one is checked for null before iterating.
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

	@Override
	protected Class<FlowValidatorConfiguration> getConfigurationType() {
		return FlowValidatorConfiguration.class;
	}

	@Override
	protected String getServicePath() {
		return SERVICE_PATH;
	}

	@Override
	protected void prepareFlow(FlowValidator flow, RequestFlowCreate request) {
		RequestValidatorCreate validateRequest = (RequestValidatorCreate) request;
		flow.setDocumentRepresentation(validateRequest.getDocumentRepresentation());
		if (validateRequest.getSignatures() != null) {
			// When signatures are given, each transport document is reduced to its locator;
			// otherwise the flow's container list stays null.
			List<ILocator> signatureContainers = validateRequest.getSignatures().stream().map((e) -> e.getLocator()).toList();
			flow.setSignatureContainers(signatureContainers);
		}
		flow.setCollectValidationData(validateRequest.isReturnValidationData());
		// The validator-specific fields are set before the base preparation runs.
		super.prepareFlow(flow, request);
	}

	/**
	 * Wraps each byte array in an in-memory locator named by its position and the extension. For
	 * example, three OCSP responses with "der" become 0.der, 1.der and 2.der, and an empty list
	 * yields an empty result.
	 */
	protected List<TransportDocument> toTransportDocuments(List<byte[]> dataArray, String ext) {
		List<TransportDocument> result = new ArrayList<>();
		int index = 0;
		for (byte[] data : dataArray) {
			TransportDocument transportDocument = TransportDocument.builder()
					.content(new ByteArrayLocator(data, (index++) + "." + ext))
					.build();
			result.add(transportDocument);
		}
		return result;
	}

	/**
	 * The target name property is taken from the report locator in every branch; only the delivery
	 * differs. Without a repository state (representation input) the content is inlined. For an
	 * imported repository document the content is inlined and the locator is registered for
	 * deletion when the flow is disposed. Otherwise only a handle to the report is returned.
	 */
	protected TransportDocument transformResultDocument(FlowValidator flow, RepositoryDocumentState repoDocState,
			ILocator locator) {
		// build result document
		TransportDocument reportTransport = new TransportDocument();
		if (repoDocState == null) {
			reportTransport.setProperty(
					"report.targetName",
					locator.getName());
			reportTransport.setContent(locator);
		} else {
			reportTransport.setProperty(
					"report.targetName",
					locator.getName());
			if (repoDocState.isImported()) {
				// imported document: return the report content
				reportTransport.setContent(locator);
				// make sure the report is deleted
				flow.addToBeDisposed(() -> {
					try {
						locator.delete();
					} catch (IOException e) {
						// A failed delete is logged as a warning and not rethrown.
						Log.warn("{} cannot delete resource", this, e);
					}
				});
			} else {
				// return a handle to the report
				reportTransport.setHandle(locator);
			}
		}
		return reportTransport;
	}

	/**
	 * Encodes each kind of collected item to bytes with getEncoded and numbers the items under
	 * their own extension: der for OCSP responses, crl for CRLs, cer for certificates.
	 * OnError.rethrow wraps each encoding lambda so it can be used inside the stream's map.
	 */
	protected DtoValidationData transformValidationData(IExtendedValidationData validationData) {
		DtoValidationData dtoValidationData = new DtoValidationData();
		dtoValidationData.setOcsp(toTransportDocuments(
				validationData.getOCSPResponses()
						.map(OnError.rethrow((value) -> {
							return value.getEncoded();
						}))
						.toList(),
				"der"));
		dtoValidationData.setCrl(toTransportDocuments(
				validationData.getCRLs()
						.map(OnError.rethrow((value) -> {
							return value.getEncoded();
						}))
						.toList(),
				"crl"));
		dtoValidationData.setCertificates(toTransportDocuments(
				validationData.getCertificates()
						.map(OnError.rethrow((value) -> {
							return value.getEncoded();
						}))
						.toList(),
				"cer"));
		return dtoValidationData;
	}

	/**
	 * Rejects a null request, and one with neither a document nor a representation; create turns
	 * the thrown exception into a failed conversation.
	 */
	protected void validateRequest(RequestValidatorCreate request) {
		if (request == null) {
			throw new IllegalArgumentException("request can not be empty");
		}
		if (request.getDocument() == null && request.getDocumentRepresentation() == null) {
			throw new IllegalArgumentException("'either document or documentRepresentation must not be empty");
		}
	}
}
