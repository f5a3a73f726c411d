/*
 * Exposes a REST endpoint that starts a timestamper flow. create builds the flow with its monitor
 * conversation, fills it from the request, and inside the flow's context sets the configuration,
 * encryption and conversation options before handing the main conversation, wrapped in the flow's
 * zone, to the monitor. createMainConversation authorizes, transforms and expands the args, then
 * for each repository document creates a timestamp through the creator factory and maps it to a
 * transport document. A failure during setup completes the monitor conversation exceptionally,
 * which runs the handler from createFlow that disposes the flow; the conversation is then
 * published and the response filled from it.
 */
package de.obvara.cloudsuite.gears.core.service.timestamper.impl;

import de.obvara.aaa.authenticate.api.AuthenticationProvider;
import de.obvara.cloudsuite.gears.core.service.common.api.FlowOptions;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.common.impl.RepositoryDocumentState;
import de.obvara.cloudsuite.gears.core.service.common.impl.SvcRepositoryBased;
import de.obvara.cloudsuite.gears.core.service.signer.impl.SvcSigner;
import de.obvara.cloudsuite.gears.core.service.timestamper.api.RequestTimestamperCreate;
import de.obvara.cloudsuite.gears.core.service.timestamper.api.ResponseTimestamperCreate;
import de.obvara.cloudsuite.gears.core.service.timestamper.api.ResultTimestamper;
import de.obvara.cloudsuite.tools.common.ArgsTransformer;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.DocumentDispatchingFactory;
import de.obvara.security.processor.timestamp.DocumentTimestampCreatorFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.concurrent.SynchronousExecutorService;
import de.obvara.tools.conversation.Conversational;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.MonitorConversation;
import de.obvara.tools.conversation.service.impl.ConversationServiceTools;
import de.obvara.tools.correlation.CorrelationProvider;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.function.Throwing;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jaxrs.ServiceImplementor;
import de.obvara.tools.jaxrs.Stateful;
import de.obvara.tools.loadbalance.LoadBalanced;
import de.obvara.tools.zones.Zone;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.springframework.stereotype.Component;

/**
 * Service to provide document timestamps, beside the signer: each document gets the timestamp of
 * its document type's timestamp creator (for a PDF a document timestamp), made by the timestamp
 * device the args name ("timestampDevice" or "timestampServiceName").
 */
@Path("/v1/flow/timestamper")
@Component
@ServiceImplementor
public class SvcTimestamper extends SvcRepositoryBased<ResultTimestamper, FlowTimestamperConfiguration> {

	/**
	 * Caller args are authorized against this path.
	 */
	public static final String SERVICE_PATH = "/v1/flow/timestamper/create";

	/**
	 * Appended to the base observation source name in getObservationSourceName.
	 */
	private static final String OBSERVATION_SOURCE_NAME_TIMESTAMPER = "timestamper";

	/**
	 * The response is built after the monitor conversation is published, whether setup succeeded
	 * or failed.
	 */
	@LoadBalanced
	@Conversational
	@Stateful(role = Stateful.Role.Producer)
	@POST
	@Path("/create")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	@Operation
	public ResponseTimestamperCreate create(RequestTimestamperCreate request) {
		// Created outside the try, so a failure in validation or setup still has a conversation to
		// complete exceptionally and publish.
		FlowTimestamper flow = createFlow(request);
		publish(flow, "flow", "start");
		try {
			// Validation comes after flow creation and the start event, so an invalid request
			// yields a published, failed conversation rather than a thrown error.
			validateRequest(request);
			flow.setAuthenticationContext(AuthenticationProvider.get().getAuthentication());
			flow.setLabel(request.getLabel());
			flow.setOptions(request.getOptions());
			flow.setArgs(request.getArgs());
			// Any exception here, as in the other setup steps, ends in the catch below instead of
			// propagating to the caller.
			flow.setRepoDocStates(createRepoDocStates(request));
			flow.addAdditionalResolver(createResolver(flow));
			// The main conversation is not built here directly: it is passed to the monitor as a
			// supplier wrapped in the flow's zone.
			runInContext(flow, f -> {
				f.setConfiguration(getConfiguration(request));
				createEncryption(f);
				ConversationServiceTools.setRootConversation(f.getConversation());
				ConversationServiceTools.setIntegrationOptions(f.getConversation(), FlowOptions.getIntegrationOptions(f));
				f.getConversation().monitor(Zone.wrap(f.getZone(), (Throwing.Supplier) () -> {
					return createMainConversation(f);
				}));
				return f;
			});
		} catch (Exception e) {
			// Marks the monitor conversation failed, which triggers the exceptionally handler
			// registered in createFlow that disposes the flow.
			flow.getConversation().completeExceptionally(e);
		}
		// Reached after both successful and failed setup, so a failed conversation is published
		// and answered too.
		flow.getConversation().forwardTermination();
		getConversationRegistry().publish(flow.getConversation());
		ResponseTimestamperCreate response = new ResponseTimestamperCreate();
		finishRequest(response, flow.getConversation());
		return response;
	}

	@Override
	protected FlowTimestamperConfiguration createDefaultConfiguration() {
		// A bare timestamper configuration with id "default" and no further settings.
		FlowTimestamperConfiguration config = new FlowTimestamperConfiguration();
		config.setId("default");
		return config;
	}

	protected FlowTimestamper createFlow(RequestTimestamperCreate request) {
		FlowTimestamper flow = new FlowTimestamper(getRepository());
		// Asynchronous requests run on the shared executor; otherwise a SynchronousExecutorService
		// is created for this flow.
		ExecutorService executorService = FlowOptions.isAsynch(request) ? executor : new SynchronousExecutorService();
		MonitorConversation<ResultTimestamper> conversation = new MonitorConversation<>("monitor", executorService);
		// On any failure the flow is disposed before the error is rethrown, so the conversation
		// still ends failed.
		conversation.exceptionally(ex -> {
			flow.dispose();
			throw Conversation.rethrowable(ex);
		});
		flow.setConversation(conversation);
		// Registers the flow id as a correlation id with the current provider.
		CorrelationProvider.get().addCorrelationId(flow.getId());
		createZone(flow);
		return flow;
	}

	protected IConversation<ResultTimestamper> createMainConversation(FlowTimestamper flow) {
		// Assertions run twice: on the raw args ("before") and after authorization, transformation
		// and expansion ("merged").
		runAssertions(flow, "before");
		// Args from external callers are authorized against SERVICE_PATH; internal calls skip this
		// step.
		if (!FlowOptions.isInternalCall(flow)) {
			authorizeArgs(SERVICE_PATH, flow.getArgs());
		}
		if (flow.getConfiguration().getArguments() != null) {
			// Configured arguments are applied to the caller's args, and the transformed result
			// replaces them on the flow.
			ArgsTransformer transformer = new ArgsTransformer(flow.getConfiguration().getArguments(), true);
			flow.setArgs(transformer.apply(flow.getArgs()));
		}
		// Expanded in untrusted mode after authorization and transformation, so the "merged"
		// assertions see the expanded values.
		ArgTools.expandDeep(flow.getArgs(), TemplateEvaluator.get(Mode.UNTRUSTED));
		runAssertions(flow, "merged");
		try {
			ResultTimestamper result = new ResultTimestamper();
			List<TransportDocument> timestamps = new ArrayList<>();
			// Documents are processed in order, so document names and timestamps share indices;
			// the first failure aborts the remaining documents and fails the whole result.
			for (RepositoryDocumentState repoDocState : flow.getRepoDocStates()) {
				result.getDocumentNames().add(repoDocState.getRepoDoc().getLocator().getName());
				IDocument<?> document = DocumentTools.createDocument(repoDocState.getRepoDoc().getLocator());
				// Each document gets its own copy of the args, so the document binding added next
				// does not carry into the next iteration.
				IArgs args = flow.getArgs().copy();
				args.put(DocumentDispatchingFactory.ARG_DOCUMENT, document);
				// A result that is not a signature container throws ClassCastException, caught
				// below as a failure like any other.
				ISignatureContainer timestamp = (ISignatureContainer) FunctorTools
						.perform(DocumentTimestampCreatorFactory.ID, args);
				timestamps.add(transformResultDocument(flow, repoDocState, timestamp));
			}
			result.setDocumentTimestamps(timestamps);
			publish(flow, "flow", "ok");
			// Reached only when every document got its timestamp.
			return Conversation.completed(result);
		} catch (Exception e) {
			publish(flow, "flow", "fail");
			// Failures become a failed conversation instead of an exception, after the "fail"
			// event is published.
			return Conversation.failed(e);
		}
	}

	@Override
	protected Class<FlowTimestamperConfiguration> getConfigurationType() {
		return FlowTimestamperConfiguration.class;
	}

	@Override
	protected String getObservationSourceName() {
		// The base name with "timestamper" appended directly; no separator is added here.
		return super.getObservationSourceName() + OBSERVATION_SOURCE_NAME_TIMESTAMPER;
	}

	/**
	 * The timestamped document: its content for an imported document, else its repository handle.
	 */
	protected TransportDocument transformResultDocument(FlowTimestamper flow, RepositoryDocumentState repoDocState,
			ISignatureContainer timestamp) {
		// The target name property records the source document's locator name.
		TransportDocument transport = new TransportDocument();
		transport.setProperty(SvcSigner.PROP_SIGNATURE_TARGETNAME, repoDocState.getRepoDoc().getLocator().getName());
		// Imported documents came in as content, so the timestamp goes back as content; documents
		// given by handle get the timestamp's repository handle.
		if (repoDocState.isImported()) {
			transport.setContent(timestamp.getLocator());
		} else {
			transport.setHandle(timestamp.getLocator());
		}
		return transport;
	}

	/**
	 * Rejects a null request or one with a null or empty document list; no other field is checked
	 * here.
	 */
	protected void validateRequest(RequestTimestamperCreate request) {
		if (request == null) {
			throw new IllegalArgumentException("request can not be null");
		}
		if (request.getDocuments() == null || request.getDocuments().isEmpty()) {
			throw new IllegalArgumentException("'documents' can not be empty");
		}
	}

}
