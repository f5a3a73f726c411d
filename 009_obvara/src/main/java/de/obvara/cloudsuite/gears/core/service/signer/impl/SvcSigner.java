/*
 * Creates signatures over repository documents through a conversational REST endpoint. The create
 * method builds a FlowSigner with its own monitor conversation and publishes start, ok and fail
 * events around each stage. It also fills the flow from the request and runs the configuration and
 * main conversation inside the flow's context and zone. createMainConversation prepares and
 * authorizes the signer arguments, builds the signer from MultiSignerFactory and chains
 * transformResult onto its conversation. transformResult maps each returned signature container,
 * by index, to the repository document states and to TransportDocument objects carrying optional
 * validation data.
 */
package de.obvara.cloudsuite.gears.core.service.signer.impl;

import de.obvara.aaa.authenticate.api.AuthenticationProvider;
import de.obvara.aaa.authenticate.api.IAuthentication;
import de.obvara.cloudsuite.gears.core.service.common.api.DtoValidationData;
import de.obvara.cloudsuite.gears.core.service.common.api.FlowOptions;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.common.impl.RepositoryDocumentState;
import de.obvara.cloudsuite.gears.core.service.common.impl.SvcRepositoryBased;
import de.obvara.cloudsuite.gears.core.service.signer.api.RequestSignerCreate;
import de.obvara.cloudsuite.gears.core.service.signer.api.ResponseSignerCreate;
import de.obvara.cloudsuite.gears.core.service.signer.api.ResultSigner;
import de.obvara.cloudsuite.gears.security.app.GenericSignerSpecTransformer;
import de.obvara.cloudsuite.tools.common.ArgsTransformer;
import de.obvara.conversation.service.client.api.IntegrationOptions;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.method.cms.validation.ResultValidationDataAppender;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.processor.signature.MultiSignerFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.concurrent.SynchronousExecutorService;
import de.obvara.tools.conversation.Conversational;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IConversationSupport;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.MonitorConversation;
import de.obvara.tools.conversation.service.impl.ConversationServiceTools;
import de.obvara.tools.correlation.CorrelationProvider;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.function.OnError;
import de.obvara.tools.function.Throwing;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jaxrs.ServiceImplementor;
import de.obvara.tools.jaxrs.Stateful;
import de.obvara.tools.loadbalance.LoadBalanced;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.zones.Zone;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Service to provide a signature creation.
 */
@Path("/v1/flow/signer")
@Component
@ServiceImplementor
public class SvcSigner extends SvcRepositoryBased<ResultSigner, FlowSignerConfiguration> {

	/**
	 * Property holding the name of the targeted document when returning the
	 * signature
	 */
	public final static String PROP_SIGNATURE_TARGETNAME = "signature.targetName";

	/**
	 * Path passed to authorizeArgs; it is the class path "/v1/flow/signer" joined with the create
	 * method's "/create".
	 */
	public static final String SERVICE_PATH = "/v1/flow/signer/create";

	/**
	 * Key under which the locators of the request documents are put into the flow args before the
	 * signer spec is built.
	 */
	public static final String ARG_DOCUMENTS = "documents";

	public static final String PROP_SIGNED = "cs.signed";

	/**
	 * Property key on each returned TransportDocument holding the encoded certificates, CRLs and
	 * OCSP responses.
	 */
	private static final String PROP_VALIDATIONDATA = "validationData";

	private static final String OBSERVATION_SOURCE_NAME_SIGNER = "signer";

	private static final Logger Log = LoggerFactory.getLogger(SvcSigner.class);

	/**
	 * The flow and its start events are created before validation so that a failing request can
	 * still publish a "create fail" event and complete the conversation exceptionally. Exceptions
	 * from validation or setup are not thrown to the caller; a response is built from the
	 * conversation in both paths.
	 */
	@LoadBalanced
	@Conversational
	@Stateful(role = Stateful.Role.Producer)
	@POST
	@Path("/create")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	@Operation
	public ResponseSignerCreate create(RequestSignerCreate request) {
		FlowSigner flow = createFlow(request);
		publish(flow, "flow", "start");
		publish(flow, "create", "start");
		try {
			validateRequest(request);
			// The authentication is read on the request thread and kept on the flow, because for
			// asynch requests the later steps run on the executor.
			IAuthentication authentication = AuthenticationProvider.get().getAuthentication();
			flow.setAuthenticationContext(authentication);
			flow.setLabel(request.getLabel());
			flow.setOptions(request.getOptions());
			flow.setArgs(request.getArgs());
			flow.setRepoDocStates(createRepoDocStates(request));
			flow.addAdditionalResolver(createResolver(flow));
			runInContext(flow, f -> {
				f.setConfiguration(getConfiguration(request));
				createEncryption(f);
				IntegrationOptions integrationOptions = FlowOptions.getIntegrationOptions(f);
				ConversationServiceTools.setRootConversation(f.getConversation());
				ConversationServiceTools.setIntegrationOptions(f.getConversation(), integrationOptions);
				// The main conversation is created lazily inside the flow's zone and monitored by
				// the flow's conversation, so its outcome completes the monitor conversation.
				f.getConversation().monitor(
						Zone.wrap(f.getZone(), (Throwing.Supplier) () -> {
							return createMainConversation(f);
						}));
				publish(flow, "create", "ok");
				return f;
			});
		} catch (Exception e) {
			// The fail event is published in its own try so that an error there cannot stop the
			// conversation from being completed exceptionally below.
			try {
				runInContext(flow, f -> {
					publish(f, "create", "fail");
					return f;
				});
			} catch (Exception e1) {
				// just swallow
			}
			flow.getConversation().completeExceptionally(e);
		}
		// Reached on success and failure alike; the conversation is registered before the response
		// is filled from it.
		flow.getConversation().forwardTermination();
		getConversationRegistry().publish(flow.getConversation());
		ResponseSignerCreate response = new ResponseSignerCreate();
		finishRequest(response, flow.getConversation());
		return response;
	}

	@Override
	protected FlowSignerConfiguration createDefaultConfiguration() {
		FlowSignerConfiguration config = new FlowSignerConfiguration();
		config.setId("default");
		GenericSignerSpecTransformer transformer = new GenericSignerSpecTransformer();
		config.setSignerSpecTransformer(transformer);
		return config;
	}

	/**
	 * Asynch requests run the conversation on the shared executor; all others use a
	 * SynchronousExecutorService, so their work stays on the calling thread.
	 */
	protected FlowSigner createFlow(RequestSignerCreate request) {
		FlowSigner flow = new FlowSigner(getRepository());
		// make sure to switch to the executor only in an asynch request
		Object executorService = FlowOptions.isAsynch(request) ? executor : new SynchronousExecutorService();
		MonitorConversation<ResultSigner> conversation = new MonitorConversation("monitor",
				(ExecutorService) executorService);
		// On failure the flow is disposed first, and the error is then rethrown so the
		// conversation remains failed.
		conversation.exceptionally(ex -> {
			flow.dispose();
			throw Conversation.rethrowable(ex);
		});
		flow.setConversation(conversation);
		// register the flow id as correlation id
		CorrelationProvider.get().addCorrelationId(flow.getId());
		createZone(flow);
		return flow;
	}

	/**
	 * Steps run in a fixed order: "before" assertions, authorization of the caller's args unless
	 * the call is internal, the configured argument transform, document locators, spec creation,
	 * optional decoration, template expansion, and then "merged" assertions. Spec decoration or
	 * instantiation failures yield a failed conversation instead of an exception.
	 */
	protected IConversation<ResultSigner> createMainConversation(FlowSigner flow) {
		runAssertions(flow, "before");
		if (!FlowOptions.isInternalCall(flow)) {
			authorizeArgs(SERVICE_PATH, flow.getArgs());
		}
		if (flow.getConfiguration().getArguments() != null) {
			ArgsTransformer transformer = new ArgsTransformer(flow.getConfiguration().getArguments(), true);
			flow.setArgs(transformer.apply(flow.getArgs()));
		}
		// Locators keep the order of the repository document states; transformResult relies on
		// that same order when matching returned signatures by index.
		List<ILocator> locators = flow.getRepoDocStates().stream().map(repoLink -> repoLink.getRepoDoc().getLocator())
				.toList();
		flow.getArgs().put(ARG_DOCUMENTS, locators);
		InstanceSpec<?> requestSpec = createSignerSpec(flow.getArgs());
		// Lets the signer authorize argument sets it derives later, using the same check as the
		// caller's args.
		requestSpec.getArgs().put("argsValidator",
				(Consumer<Object>) (args -> authorizeArgs(SERVICE_PATH, (IArgs) args)));
		if (flow.getConfiguration().getSignerSpecTransformer() != null) {
			try {
				// The decorated spec's args replace the flow args, so the template expansion and
				// the "merged" assertions below operate on them.
				requestSpec = flow.getConfiguration().getSignerSpecTransformer().decorate(requestSpec);
				flow.setArgs(requestSpec.getArgs());
			} catch (ObjectCreationException e) {
				publish(flow, "flow", "fail");
				return Conversation.failed(e);
			}
		}
		// Templates are expanded with the UNTRUSTED evaluator after the caller's args were
		// authorized.
		ArgTools.expandDeep(flow.getArgs(), TemplateEvaluator.get(Mode.UNTRUSTED));
		runAssertions(flow, "merged");
		try {
			IConversationSupport<IArgs> processor = (IConversationSupport<IArgs>) requestSpec.createInstance();
			// the conversation from the request
			IConversation<IArgs> convSign = processor.getConversation();
			// chain to the external conversation
			return convSign
					.thenApply(result -> (ResultSigner) runInContext(flow, f -> {
						// Runs inside the flow context; "flow ok" is published only after the
						// result was transformed without error.
						ResultSigner resultSigner = transformResult(flow, result);
						publish(flow, "flow", "ok");
						return resultSigner;
					}))
					.exceptionally(error -> (ResultSigner) runInContext(flow, f -> {
						// Publishes "flow fail" and rethrows so the chained conversation stays
						// failed.
						publish(flow, "flow", "fail");
						throw Conversation.rethrowable(error);
					}));
		} catch (ObjectCreationException e) {
			publish(flow, "flow", "fail");
			return Conversation.failed(e);
		}
	}

	/**
	 * Overridable hook; by default the signer instance comes from MultiSignerFactory with the
	 * prepared args.
	 */
	protected InstanceSpec<Object> createSignerSpec(IArgs requestArgs) {
		return InstanceSpec.createFromFactory(Object.class, MultiSignerFactory.class, requestArgs);
	}

	protected Class<FlowSignerConfiguration> getConfigurationType() {
		return FlowSignerConfiguration.class;
	}

	@Override
	protected String getObservationSourceName() {
		// The suffix is appended without a separator, so any separator must already end the base
		// name.
		return super.getObservationSourceName() + OBSERVATION_SOURCE_NAME_SIGNER;
	}

	/**
	 * A single "signature" entry is attributed to the first document state. A "signatures" list is
	 * matched by position: the container at index 2 goes with the third document state. When both
	 * are present the list replaces the single entry. A list longer than the document states makes
	 * get(index) throw IndexOutOfBoundsException. With neither key, the signatures are left unset.
	 */
	protected ResultSigner transformResult(FlowSigner flow, IArgs signatureResult) {
		ResultSigner transformedResult = new ResultSigner();
		transformedResult.setDocumentNames(
				flow.getRepoDocStates().stream().map(x -> x.getRepoDoc().getLocator().getName()).toList());
		ISignatureContainer signatureContainer = (ISignatureContainer) signatureResult.get("signature");
		if (signatureContainer != null) {
			TransportDocument signatureTransport = null;
			RepositoryDocumentState repoItemState = flow.getRepoDocStates().get(0);
			signatureTransport = transformResultDocument(flow, repoItemState, signatureContainer);
			transformedResult.setSignatures(new ArrayList<>());
			transformedResult.getSignatures().add(signatureTransport);
		}
		List<ISignatureContainer> signatureContainerList = (List<ISignatureContainer>) signatureResult
				.get("signatures");

		if (signatureContainerList != null) {
			List<TransportDocument> transformedDocList = new ArrayList<>();
			int index = 0;
			for (ISignatureContainer tmpSignatureContainer : signatureContainerList) {
				RepositoryDocumentState repoItemState = flow.getRepoDocStates().get(index);
				TransportDocument transformedDoc = transformResultDocument(flow, repoItemState, tmpSignatureContainer);
				transformedDocList.add(transformedDoc);
				index += 1;
			}
			transformedResult.setSignatures(transformedDocList);
		}
		return transformedResult;
	}

	protected TransportDocument transformResultDocument(FlowSigner flow, RepositoryDocumentState repoDocState,
			ISignatureContainer signatureContainer) {
		TransportDocument signatureTransport = new TransportDocument();
		// Records which request document this signature belongs to, by the locator name of its
		// repository document.
		signatureTransport.setProperty(PROP_SIGNATURE_TARGETNAME, repoDocState.getRepoDoc().getLocator().getName());
		ILocator locator = signatureContainer.getLocator();
		// Imported documents get the signature content attached directly instead of a repository
		// handle.
		if (repoDocState.isImported()) {
			// don't put a handle if the resource was imported
			// directly attach
			signatureTransport.setContent(locator);
			if (signatureContainer.isDetached()) {
				// A detached signature's resource is deleted only when the flow is disposed; a
				// failed delete is logged as a warning and otherwise ignored.
				flow.addToBeDisposed(() -> {
					try {
						locator.delete();
					} catch (IOException e) {
						Log.warn("{} cannot delete resource", this, e);
					}
				});
			}
		} else {
			signatureTransport.setHandle(locator);
		}
		// Validation data is added only when the container carries it; otherwise the property is
		// not set.
		IExtendedValidationData validationData = ResultValidationDataAppender.getValidationData(signatureContainer);
		if (validationData != null) {
			DtoValidationData dtoValidationData = transformValidationData(validationData);
			signatureTransport.setProperty(PROP_VALIDATIONDATA, dtoValidationData);
		}
		return signatureTransport;
	}

	/**
	 * Transform the validation data to a transport format that contains binarys for
	 * all certificates, CRLs and OCSPs
	 * 
	 * @param validationData the validation data to transform
	 * @return the transport format of the validation data
	 */
	protected DtoValidationData transformValidationData(IExtendedValidationData validationData) {
		// Each OCSP response, CRL and certificate is stored in its encoded form. An encoding
		// failure is rethrown through OnError.rethrow, so it aborts the transform instead of
		// dropping the item.
		DtoValidationData dtoValidationData = new DtoValidationData();
		validationData.getOCSPResponses()
				.map(OnError.rethrow(ocsp -> ((IOCSPResponse) ocsp).getEncoded()))
				.forEach(dtoValidationData::addOcspResponse);
		validationData.getCRLs()
				.map(OnError.rethrow(crl -> ((IX509CRL) crl).getEncoded()))
				.forEach(dtoValidationData::addCrl);
		validationData.getCertificates()
				.map(OnError.rethrow(certificate -> ((IX509Certificate) certificate).getEncoded()))
				.forEach(dtoValidationData::addCertificate);
		return dtoValidationData;
	}

	/**
	 * A null request or a null or empty document list raises IllegalArgumentException, which
	 * create catches and turns into a failed conversation.
	 */
	protected void validateRequest(RequestSignerCreate request) {
		if (request == null) {
			throw new IllegalArgumentException("request can not be null");
		}
		if (request.getDocuments() == null || request.getDocuments().isEmpty()) {
			throw new IllegalArgumentException("'documents' can not be empty");
		}
	}

}
