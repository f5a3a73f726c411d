/*
 * Exposes REST endpoints that start a document viewer session and then serve the browser-side
 * viewer while that session runs. create builds a FlowViewer with a monitor conversation and
 * configures it from the request. Inside the flow's zone it starts a main conversation that
 * redirects the client to the viewer UI and completes when the UI acknowledges with an outcome.
 * Every follow-up endpoint takes a conversation handle, recovers the flow attached to that
 * conversation and does its work through runInContext: it edits artifacts, streams the document,
 * runs server actions, or returns aspects, rendered images and view parameters. Document-reading
 * endpoints build a fresh IDocument from the flow's first repository document state and release it
 * in a finally block. widgetDefinitionsCreateService adds default toolbar widgets to any toolbar
 * region the configuration leaves empty.
 */
package de.obvara.cloudsuite.gears.core.service.viewer.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.aaa.authenticate.api.AuthenticationProvider;
import de.obvara.aaa.authenticate.api.IAuthentication;
import de.obvara.cloudsuite.flow.common.CommonFlow;
import de.obvara.cloudsuite.flow.common.FlowConfiguration;
import de.obvara.cloudsuite.gears.action.IServerAction;
import de.obvara.cloudsuite.gears.core.service.common.api.FlowOptions;
import de.obvara.cloudsuite.gears.core.service.common.impl.RequestExecute;
import de.obvara.cloudsuite.gears.core.service.common.impl.ResponseExecute;
import de.obvara.cloudsuite.gears.core.service.common.impl.SvcInteractive;
import de.obvara.cloudsuite.gears.core.service.viewer.api.RequestViewerCreate;
import de.obvara.cloudsuite.gears.core.service.viewer.api.ResponseViewerCreate;
import de.obvara.cloudsuite.gears.core.service.viewer.api.ResultViewer;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryDocument;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryItem;
import de.obvara.cloudsuite.gears.repository.impl.RestrictedIdentificationProvider;
import de.obvara.cloudsuite.tools.common.ArgsTransformer;
import de.obvara.conversation.service.client.api.IntegrationOptions;
import de.obvara.conversation.service.component.api.Outcome;
import de.obvara.document.aspect.AspectEnvironment;
import de.obvara.document.aspect.IAspect;
import de.obvara.document.aspect.IAspectType;
import de.obvara.document.aspect.IStreamingAspect;
import de.obvara.document.aspect.type.common.BasicPropertiesAspect;
import de.obvara.document.aspect.type.common.BasicPropertiesAspectType;
import de.obvara.document.aspect.type.rendering.DocumentRenderingAspectType;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.security.validation.serialization.ValidationNodeModule;
import de.obvara.tools.concurrent.SynchronousExecutorService;
import de.obvara.tools.content.IMimeTypeSupport;
import de.obvara.tools.conversation.ConversationRegistry;
import de.obvara.tools.conversation.Conversational;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.HttpRedirectStage;
import de.obvara.tools.conversation.impl.MonitorConversation;
import de.obvara.tools.conversation.service.impl.ConversationServiceTools;
import de.obvara.tools.correlation.CorrelationProvider;
import de.obvara.tools.exception.EncodedException;
import de.obvara.tools.exception.ErrorObject;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.file.PathTools;
import de.obvara.tools.function.Throwing;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jaxrs.IResponseCustomizer;
import de.obvara.tools.jaxrs.RequestContext;
import de.obvara.tools.jaxrs.ServiceImplementor;
import de.obvara.tools.jaxrs.Stateful;
import de.obvara.tools.jaxrs.Stateful.Role;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.loadbalance.LoadBalanceContext;
import de.obvara.tools.loadbalance.LoadBalanced;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.tag.TagTools;
import de.obvara.tools.zones.Zone;
import de.obvara.widget.model.ActionSpec;
import de.obvara.widget.model.WidgetDefinition;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.annotation.PostConstruct;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.ResponseBuilder;
import jakarta.ws.rs.core.StreamingOutput;
import jakarta.ws.rs.core.UriBuilder;

import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Profiles;
import org.springframework.stereotype.Component;

/**
 * Spring-managed JAX-RS resource. Its fields hold only injected collaborators and the rendering
 * timeout. All per-session state lives in the FlowViewer that is reached through a conversation
 * handle, so one instance can serve many sessions.
 */
@Path("/v1/flow/viewer")
@Component
@ServiceImplementor
public class SvcViewer extends
        SvcInteractive<ResultViewer, FlowViewerConfiguration> {

    /**
     * Equals the full path of the create endpoint. createMainConversation passes it to
     * authorizeArgs, so flow arguments are authorized against this path.
     */
    public static final String SERVICE_PATH = "/v1/flow/viewer/create";

    /**
     * In regular operation the redirect path is the request context URI followed by this folder
     * and PATH_VIEWER, ending in ng/viewer.
     */
    public static final String PRESENTATION_FOLDER = "ng";

    /**
     * Appended last to the redirect URI in both the regular and the debug branch of
     * createMainConversation.
     */
    public static final String PATH_VIEWER = "viewer";

    private static final Logger Log = LoggerFactory.getLogger(SvcViewer.class);

    /**
     * getObservationSourceName appends this suffix to the superclass source name.
     */
    private static final String OBSERVATION_SOURCE_NAME_VIEWER = "viewer";

    /**
     * Query parameter on the redirect URI. It is set only when FlowOptions yields a non-empty
     * language.
     */
    private static final String PARAM_LANG = "lang";

    /**
     * Query parameter on the redirect URI. It carries the handle of the "viewer" conversation, so
     * the UI can address the session.
     */
    private static final String PARAM_STATE = "state";

    /**
     * Added only in the debug branch. It passes the server's own context URI to a client that runs
     * from another location.
     */
    private static final String PARAM_URL_SERVER = "urlServer";

    public static final String CONTENT_TYPE_IMAGE = "image/";

    /**
     * The AspectEnvironment used for aspect requests.
     */
    @Autowired
    private AspectEnvironment aspectEnvironment;

    /**
     * Injected from viewer.rendering.timeout, with 20 when the property is absent. The initializer
     * gives the same 20 when the bean is built without property injection. getImage uses this
     * value only when a request carries no timeout of its own.
     */
    @Value("${viewer.rendering.timeout:20}")
    private int timeout = 20;

    /**
     * Read only in widgetDefinitionsCreateService, where it decides whether the "dev" profile is
     * active.
     */
    @Autowired
    private ConfigurableEnvironment environment;

    /**
     * Add an additional artifact to the running {@link FlowViewer}.
     *
     * @param request The request
     *
     * @return The response
     *
     * @obvara.openapi.resource
     * @throws Exception
     */
    @Conversational
    @LoadBalanced
    @Stateful(role = Role.Consumer)
    @POST
    @Path("/addArtifact")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Operation(
            hidden = true,
            operationId = "viewerAddArtifact")
    public ResponseAddArtifact addArtifact(RequestAddArtifact request)
            throws Exception {
        // The handle must name a conversation whose flow is a FlowViewer. CommonFlow.getFlow
        // recovers that flow, and the artifact change is then made through runInContext.
        IConversation<?> conversation = lookupConversation(request.getConversationHandle());
        FlowViewer flow = CommonFlow.getFlow(conversation, FlowViewer.class);
        return runInContext(flow, f -> {
            // Artifacts collected here are read again in the acknowledgement handler of
            // createMainConversation, where they are copied into the ResultViewer.
            f.addArtifact(request.getArtifact());
            return new ResponseAddArtifact();
        });
    }

    /**
     * Create a new viewer flow for the requested document.
     * <p>
     * Returns a response referring to the conversation of the viewer flow.
     *
     * @param request The request
     *
     * @return The response
     *
     * @obvara.openapi.resource
     */
    @Conversational
    @LoadBalanced
    @Stateful(role = Role.Producer)
    @POST
    @Path("/create")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Operation
    public ResponseViewerCreate create(RequestViewerCreate request) {
        // The flow is built before the try block. Even a request that fails validation therefore
        // has a conversation to fail, to publish and to return a handle for.
        FlowViewer flow = createFlow(request);
        // Two event streams start here. "create" ends with ok or fail inside this method. "flow"
        // ends only when the main conversation finishes, in the continuation built by
        // createMainConversation.
        publish(flow, "create", "start");
        publish(flow, "flow", "start");

        try {
            // A null request is rejected here. The exception lands in the catch below, so the
            // caller gets a failed conversation rather than an HTTP error.
            validateRequest(request);

            // The authentication of the calling request thread is captured now and stored on the
            // flow.
            IAuthentication authentication = AuthenticationProvider.get().getAuthentication();
            flow.setAuthenticationContext(authentication);

            flow.setLabel(request.getLabel());
            flow.setOptions(request.getOptions());
            flow.setArgs(request.getArgs());

            // The repository document states come from the request. createDocument and download
            // both use the first of them, so at least one is required for the viewer to work.
            flow.setRepoDocStates(createRepoDocStates(request));

            // add resolver
            flow.addAdditionalResolver(createResolver(flow));

            // Besides the inherited entries, the resolver from createResolver adds the
            // "signerCreate" lookup before any template is evaluated. The configuration is set
            // first inside this block because createMainConversation reads it to transform
            // arguments and to tweak settings.
            runInContext(flow, f -> {
                f.setConfiguration(getConfiguration(request));
                createEncryption(f);

                // provide the integration options to the conversation ...
                IntegrationOptions integrationOptions = FlowOptions.getIntegrationOptions(f);

                // store the integration options at the root conversation
                ConversationServiceTools.setRootConversation(f.getConversation());
                // The options are read from the flow after its configuration has been set, so they
                // reflect that configuration.
                ConversationServiceTools.setIntegrationOptions(f.getConversation(),
                        integrationOptions);

                // start the conversation ...
                f.getConversation().monitor(Zone.wrap(f.getZone(), (Throwing.Supplier) () -> {
                    // The monitor tracks the conversation returned by createMainConversation,
                    // which runs inside the flow's zone. "create ok" is published right after this
                    // call, when the session is set up, and not when viewing ends.
                    return createMainConversation(f);
                }));

                publish(flow, "create", "ok");
                return f;
            });
        }
        catch (Exception e) {
            // The "fail" event is published on a best-effort basis, and any error it raises is
            // swallowed. The original exception is still the one that completes the conversation.
            try {
                runInContext(flow, f -> {
                    publish(flow, "create", "fail");
                    return null;
                });
            }
            catch (Exception e1) {
                // ignore
            }
            // Completing exceptionally triggers the handler registered in createFlow. That handler
            // disposes the flow and rethrows.
            flow.getConversation().completeExceptionally(e);
        }
        // This runs on both the success and the failure path, before the conversation is
        // registered.
        flow.getConversation().forwardTermination();

        // creates a handle (id in conversationRegistry) and finishes the request
        getConversationRegistry().publish(flow.getConversation());
        // The response is filled by finishRequest from the published conversation. A failed
        // creation is therefore reported through the conversation and not as a thrown exception.
        ResponseViewerCreate response = new ResponseViewerCreate();
        finishRequest(response, flow.getConversation());
        return response;
    }

    /**
     * Builds a fallback configuration with the id "default" and a mutable empty widget list, so
     * later code can add widget definitions to it.
     */
    @Override
    protected FlowViewerConfiguration createDefaultConfiguration() {
        FlowViewerConfiguration config = new FlowViewerConfiguration();
        config.setId("default");
        config.setWidgets(new ArrayList<>());
        return config;
    }

    /**
     * Only the first repository document state is used, and an empty set makes next() throw. A
     * failure while opening the locator does not propagate. It is logged and replaced by an error
     * document that carries an ErrorObject, so aspect and parameter requests still get a document
     * to work on. Callers must release or close what this returns.
     */
    protected IDocument createDocument(FlowViewer flow) throws IOException {
        RepositoryDocument repoDoc = flow.getRepoDocStates().iterator().next()
                .getRepoDoc();
        ILocator locator = repoDoc.getLocator();
        try {
            IDocument document = DocumentTools.createDocument(locator);
            return document;
        }
        catch (Exception e) {
            // Both branches log at WARN level. The stack trace is added only when DEBUG is
            // enabled, which keeps routine failures to one line.
            if (Log.isEnabledForLevel(Level.DEBUG)) {
                Log.warn("error creating document {}: {}", locator,
                        ExceptionTools.getMessage(e), e);
            }
            else {
                Log.warn("error creating document {}: {}", locator,
                        ExceptionTools.getMessage(e));
            }
            ErrorObject error = ErrorObject.create(e);
            IDocument document = DocumentTools.createFromImpl(
                    "de.obvara.document.type.error.ErrorDocumentType", locator, error);
            return document;
        }
    }

    /**
     * Asynchronous requests use the inherited executor. All other requests get a
     * SynchronousExecutorService, so conversation work runs in the calling thread. The zone is
     * created before the flow is returned because create wraps its monitor call in flow.getZone().
     */
    protected FlowViewer createFlow(RequestViewerCreate request) {
        FlowViewer flow = new FlowViewer(getRepository());
        ExecutorService executorService = (FlowOptions.isAsynch(request) ?
                executor :
                new SynchronousExecutorService());

        // The handler disposes the flow on any failure and then rethrows. Later stages therefore
        // still see the failure and do not read a normal result.
        MonitorConversation<ResultViewer> conversation = new MonitorConversation<>("monitor",
                executorService);
        // if anything goes wrong, ensure teardown of the flow instance
        conversation.exceptionally(ex -> {
            flow.dispose();
            throw Conversation.rethrowable(ex);
        });

        flow.setConversation(conversation);

        // The flow id is added as a correlation id for the current context.
        CorrelationProvider.get().addCorrelationId(flow.getId());

        // creates the zone of the flow
        createZone(flow);

        return flow;
    }

    /**
     * Order matters here. The "before" assertions and authorization see the raw arguments.
     * Transformation, tag detection and template expansion follow, and the "merged" assertions see
     * the final arguments. Only then is the configuration tweaked and the redirect conversation
     * built.
     */
    protected IConversation<ResultViewer> createMainConversation(FlowViewer flow) {
        runAssertions(flow, "before");
        authorizeArgs(SERVICE_PATH, flow.getArgs());

        // transform the arguments if configured
        if (flow.getConfiguration().getArguments() != null) {
            ArgsTransformer transformer = new ArgsTransformer(
                    flow.getConfiguration().getArguments(), true);
            // The transformer is applied only when the configuration defines arguments. Otherwise
            // the arguments pass through unchanged.
            flow.setArgs(transformer.apply(flow.getArgs()));
        }

        // detect the document tags and make them available for resolving
        try (IDocument<?> iDoc = createDocument(flow)) {
            // Tags are detected into the flow arguments before expansion, so templates can refer
            // to them. The try-with-resources closes the document afterward, and the resolver
            // built from it stays registered on the flow.
            DocumentTools.detectTags(iDoc, flow.getArgs());
            IStringEvaluator tagResolver = TagTools.createDetachedResolverTags(iDoc);
            flow.addAdditionalResolver(tagResolver);
        }
        catch (Exception e) {
            // Checked exceptions from creating or closing the document are wrapped, because this
            // method declares no throws clause.
            throw ExceptionTools.wrap(e);
        }
        // expand the arguments, but keep the "configurations" unexpanded
        Object configuration = LangTools.copyDeep(flow.getArgs().get("configurations"));
        ArgTools.expandDeep(flow.getArgs(),
                TemplateEvaluator.get(Mode.UNTRUSTED));
        flow.getArgs().put("configurations", configuration);
        runAssertions(flow, "merged");

        // tweak the configuration using the flow arguments
        configurationTweak(flow.getConfiguration(), flow.getArgs());

        // 1st phase: redirect to the viewer ui
        IConversation<ResultViewer> conversation = new Conversation("viewer");
        // The same first repository document is used as in createDocument. Its locator name
        // becomes the document name of the final result.
        RepositoryDocument repoDoc = flow.getRepoDocStates().iterator().next()
                .getRepoDoc();

        // An empty or missing debug.urlClient option selects the regular deployed client. Any
        // non-empty value makes the redirect point at that URL instead.
        String debugUrlClient = (String) flow.getOption("debug.urlClient");
        UriBuilder uriBuilder;
        // In the regular case the URI is the current request context with PRESENTATION_FOLDER
        // appended.
        if (StringTools.isEmpty(debugUrlClient)) {
            // this is the regular operation when the client has been deployed
            uriBuilder = RequestContext.get().getUriBuilderContext();
            uriBuilder.path(PRESENTATION_FOLDER);
        }
        else {
            // this is a debug operation (only) when the client is run locally
            uriBuilder = UriBuilder.fromUri(debugUrlClient);
            // The debug URL goes through load-balance URI processing. The server context URI is
            // then passed as urlServer, so the separately served client can reach this server.
            LoadBalanceContext.get().processUri(uriBuilder);

            UriBuilder uriBuilderServer = RequestContext.get().getUriBuilderContext();
            uriBuilder.queryParam(PARAM_URL_SERVER, uriBuilderServer.build().toString());
        }
        uriBuilder.path(PATH_VIEWER);

        // The state parameter carries the handle of the conversation that the acknowledgement
        // below completes.
        uriBuilder.queryParam(PARAM_STATE, conversation.getHandle());

        String lang = FlowOptions.getLang(flow);
        if (!StringTools.isEmpty(lang)) {
            // replaceQueryParam overrides any lang already present, for example in a debug URL,
            // instead of adding a second value.
            uriBuilder.replaceQueryParam(PARAM_LANG, lang);
        }

        HttpRedirectStage stage = new HttpRedirectStage(uriBuilder.build(), false, true);
        // The acknowledgement maps the outcome. Ok completes with a ResultViewer that holds the
        // document name and the artifacts collected so far. Fail completes with an
        // EncodedException. Cancel cancels the conversation. A null or unmatched outcome leaves it
        // open. Errors inside the context become an EncodedException, and errors from runInContext
        // itself become a wrapped RuntimeException.
        stage.onAck((outcome) -> {
            try {
                runInContext(flow, f -> {
                    try {
                        Outcome tempOutcome = Outcome.create(outcome);
                        if (tempOutcome != null) {
                            if (tempOutcome.isOk()) {
                                ResultViewer result = new ResultViewer();
                                result.setDocumentName(repoDoc.getLocator().getName());
                                result.setArtifacts(flow.getArtifacts());
                                conversation.complete(result);
                            }
                            else if (Outcome.create(outcome).isFail()) {
                                conversation.completeExceptionally(new EncodedException(
                                        "unknown", "unknown"));
                            }
                            else if (Outcome.create(outcome).isCancel()) {
                                conversation.cancel(false);
                            }
                        }
                    }
                    catch (Exception e) {
                        conversation.completeExceptionally(new EncodedException(
                                "unknown", e));
                    }
                    return null;
                });
            }
            catch (Exception e) {
                Exception ex = new RuntimeException("unexpected exception", e);
                conversation.completeExceptionally(ex);
            }
        });
        // The reply stage is attached before the conversation is published, so it is already in
        // place when the conversation is registered.
        conversation.setReplyStage(stage);
        // register a conversation that is typically returned to an UI ...
        ConversationRegistry.publishForLifetime(conversation);

        // 2nd phase, we execute the activities that need to happen when we have (!) the
        // results
        return conversation //
                .thenApply(resultViewer -> runInContext(flow, f -> {
                    // The returned chain is what create's monitor tracks. Success publishes "flow
                    // ok" and passes the result through. Failure publishes "flow fail" and
                    // rethrows, so the monitor conversation fails and the flow is disposed.
                    publish(flow, "flow", "ok");
                    return resultViewer;
                })) //
                .exceptionally(ex -> runInContext(flow, f -> {
                    publish(flow, "flow", "fail");
                    throw Conversation.rethrowable(ex);
                }));
    }

    @Override
    protected ObjectMapper createObjectMapper() {
        // Extends the inherited mapper with ValidationNodeModule. Everything else is left as the
        // superclass configures it.
        ObjectMapper mapper = super.createObjectMapper();
        mapper.registerModule(new ValidationNodeModule());
        return mapper;
    }

    @Override
    protected MapResolver createResolver(CommonFlow flow) {
        // The "signerCreate" entry reads the flow's arguments at evaluation time, with the flow's
        // variables as a fallback, and returns null when neither holds a "signerCreate" node. The
        // expression is used as a path inside that node. For example, expression "name" with
        // arguments {signerCreate:{name:"A"}} yields "A". The second parameter is ignored.
        MapResolver mapResolver = super.createResolver(flow);

        // allow to resolve the values of arguments directly
        mapResolver.put("signerCreate", new IStringEvaluator() {

            @Override
            public Object evaluate(String expression, IArgs unused)
                    throws EvaluationException {
                IArgs lookup = ArgTools.getArgs(flow.getArgs(), "signerCreate", null);
                if (lookup == null) {
                    lookup = ArgTools.getArgs(flow.getVariables(), "signerCreate", null);
                }
                if (lookup == null) {
                    return null;
                }
                return ArgTools.getPath(lookup, expression);
            }
        });
        return mapResolver;
    }

    /**
     * The restricted identification is captured on the calling thread when the stream is created.
     * The content stream opens only when write runs, possibly later on another thread. There it
     * re-enters the captured identification, copies the content, and in finally leaves the
     * identification and closes the input. Any failure surfaces as an IOException.
     */
    protected StreamingOutput createStreamDocument(RepositoryItem repoItem) {
        // "authorize" this document to the given identification.
        final Object ri = RestrictedIdentificationProvider.getRestrictedIdentification();
        StreamingOutput stream = new StreamingOutput() {

            @Override
            public void write(OutputStream os)
                    throws IOException, WebApplicationException {
                InputStream is = null;
                try {
                    // ensure we have the right ri if the write occurs on a separate
                    // thread
                    RestrictedIdentificationProvider.enter(ri);
                    ILocator locator = repoItem.getLocator();
                    is = locator.getInputStream();
                    StreamTools.copy(is, os);
                }
                catch (Exception e) {
                    throw new IOException(e);
                }
                finally {
                    RestrictedIdentificationProvider.leave();
                    StreamTools.close(is);
                }
            }
        };
        return stream;
    }

    /**
     * Download the document of the running {@link FlowViewer flow}. The HTTP response contains the content of the
     * document as an attachment.
     *
     * @param request The request
     *
     * @return The response
     *
     * @obvara.openapi.resource
     * @throws Exception
     */
    @Conversational
    @LoadBalanced
    @Stateful(role = Role.Consumer)
    @POST
    @Path("/download")
    @Consumes(MediaType.APPLICATION_JSON)
    @Operation(
            hidden = true,
            operationId = "viewerDownload")
    public Response download(RequestDownload request) throws Exception {
        // findAny picks one document state, and an empty set makes get() throw. The body is
        // streamed through createStreamDocument as an octet-stream attachment. The file name is
        // the last path element of the item's metadata name.
        IConversation<?> conversation = lookupConversation(request.getConversationHandle());
        FlowViewer flow = CommonFlow.getFlow(conversation, FlowViewer.class);
        return runInContext(flow, f -> {
            RepositoryDocument item = flow
                    .getRepoDocStates()
                    .stream()
                    .findAny()
                    .get()
                    .getRepoDoc();
            StreamingOutput stream = createStreamDocument(item);
            String filename = PathTools.getName(item.getMetadata().getName());
            return Response
                    .ok(stream)
                    .header("Content-type", MediaType.APPLICATION_OCTET_STREAM)
                    .header("Content-Disposition",
                            "attachment; filename=\"" + filename + "\"")
                    .build();
        });
    }

    /**
     * Execute a {@link IServerAction}.
     *
     * @param request The request
     *
     * @return The response
     *
     * @obvara.openapi.resource
     * @throws Exception In case of errors
     */
    @Conversational
    @LoadBalanced
    @Stateful(role = Role.Consumer)
    @POST
    @Path("/execute")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Operation(
            hidden = true,
            operationId = "viewerExecute")
    public ResponseExecute execute(RequestExecute request)
            throws Exception {
        // A failure to create or invoke the action is logged and turned into a failed conversation
        // instead of being thrown. Either way the client receives a ResponseExecute that
        // finishRequest fills from the action's conversation. Missing arguments are replaced by an
        // empty Args.
        IConversation<?> conversation = lookupConversation(request.getConversationHandle());
        FlowViewer flow = CommonFlow.getFlow(conversation, FlowViewer.class);
        return runInContext(flow, f -> {
            IConversation<?> actionConversation;
            try {
                IServerAction action = createServerAction(flow, request.getAction());
                IArgs args = request.getArgs();
                actionConversation = action.invoke(flow, (args == null ? Args.create() : args));
            }
            catch (Exception e) {
                actionConversation = Conversation.failed(e);
                Log.warn("conversation {} execute failed ({})", conversation,
                        ExceptionTools.getMessage(e), e);
            }
            ResponseExecute response = new ResponseExecute();
            finishRequest(response, actionConversation);
            return response;
        });
    }

    /**
     * Retrieve an aspect of the document of the running flow.
     *
     * @param conversation The conversation handle for the active {@link FlowViewer flow} that contains the document.
     * @param aspect The unique qualified aspect name.
     *
     * @return The response containing the aspect.
     *
     * @obvara.openapi.resource
     * @throws Exception
     */
    @Conversational(conversationArgIndex = 0)
    @LoadBalanced
    @Stateful(role = Role.Consumer)
    @GET
    @Path("/aspect/{name:.*}")
    @Operation(
            hidden = true,
            operationId = "viewerAspect")
    public Response getAspectGet(
            @QueryParam("conversation") String conversation,
            @QueryParam("aspect") String aspect)
            throws Exception {
        // Converts the query parameters into the same request object that the POST variant takes,
        // so both variants share handleGetAspect. No aspect arguments are set from the query.
        RequestGetAspect request = new RequestGetAspect();
        request.setAspect(aspect);
        request.setConversationHandle(conversation);
        return handleGetAspect(request);
    }

    /**
     * Retrieve an aspect of the document of the running flow.
     *
     * @param request The request
     *
     * @return The response containing the aspect.
     *
     * @obvara.openapi.resource
     * @throws Exception
     */
    @Conversational
    @LoadBalanced
    @Stateful(role = Role.Consumer)
    @POST
    @Path("/aspect")
    @Consumes(MediaType.APPLICATION_JSON)
    @Operation(
            hidden = true,
            operationId = "viewerAspect")
    public Response getAspectPost(RequestGetAspect request) throws Exception {
        return handleGetAspect(request);
    }

    /**
     * Supplies the configuration class that this service uses to the inherited configuration
     * handling.
     */
    protected Class<FlowViewerConfiguration> getConfigurationType() {
        return FlowViewerConfiguration.class;
    }

    /**
     * Return an image of the viewing document using the supplied rendering parameters.
     *
     * @param request The request with the rendering parameters and the token of the running
     *            {@link FlowViewer flow}.
     *
     * @return An image of the current document.
     *
     * @obvara.openapi.resource
     * @throws Exception
     */
    @Conversational
    @LoadBalanced
    @Stateful(role = Role.Consumer)
    @POST
    @Path("/getImage")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces("application/octet-stream")
    @Operation(
            hidden = true,
            operationId = "viewerImage")
    public Response getImage(RequestGetImage request) throws Exception {
        // Renders through the document rendering aspect with page index, rendering parameters and
        // a timeout. The content type and any response tweaks come from the aspect when it
        // supports them. A streaming aspect is written directly, and any other aspect is wrapped
        // in a ResponseGetAspect. The document is released in finally.
        IConversation<?> conversation = lookupConversation(request.getConversationHandle());
        FlowViewer flow = CommonFlow.getFlow(conversation, FlowViewer.class);
        return runInContext(flow, f -> {
            IDocument document = null;
            try {
                IAspectType aspectType = aspectEnvironment
                        .getAspectType(DocumentRenderingAspectType.ID);
                document = createDocument(flow);
                Args aspectArgs = Args.create();
                aspectArgs.put("pageIndex", request.getPageIndex());
                aspectArgs.put("renderingParameters", request.getRenderParams());
                // The request's own timeout wins. For example, a null request timeout with the
                // property unset resolves to getTimeout(), which returns 20.
                aspectArgs.put("timeout",
                        (request.getTimeout() == null ?
                                getTimeout() :
                                request.getTimeout()));
                IAspect aspect = aspectEnvironment.getAspect(aspectType, document,
                        aspectArgs);
                ResponseBuilder rb = Response.ok();
                if (aspect instanceof IMimeTypeSupport) {
                    rb.type(((IMimeTypeSupport) aspect).getContentType());
                }
                if (aspect instanceof IResponseCustomizer) {
                    ((IResponseCustomizer) aspect).customize(rb);
                }
                if (aspect instanceof IStreamingAspect) {
                    StreamingOutput stream = new StreamingOutput() {

                        @Override
                        public void write(OutputStream os)
                                throws IOException, WebApplicationException {
                            ((IStreamingAspect) aspect).write(os);
                        }
                    };
                    rb.entity(stream);
                }
                else {
                    ResponseGetAspect response = new ResponseGetAspect();
                    response.setAspect(aspect);
                    rb.entity(response);
                }
                return rb.build();
            }
            catch (Exception e) {
                throw ExceptionTools.wrap(e);
            }
            finally {
                if (document != null) {
                    document.release(null);
                }
            }
        });
    }

    /**
     * For example, a superclass name "flow." would yield "flow.viewer".
     */
    @Override
    protected String getObservationSourceName() {
        return super.getObservationSourceName() + OBSERVATION_SOURCE_NAME_VIEWER;
    }

    /**
     * Return the parameters of the viewing document (optional), the initial label and the default configuration of the
     * widgets.
     *
     * @param request The request with the existing token of the possibly already running {@link FlowViewer flow}.
     *
     * @return The view parameters of the document.
     *
     * @obvara.openapi.resource
     * @throws Exception If an error occurred.
     */
    @Conversational
    @LoadBalanced
    @Stateful(role = Role.Consumer)
    @POST
    @Path("/getParameters")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Operation(
            hidden = true,
            operationId = "viewerParameters")
    public ResponseGetParameters getParameters(RequestGetParameters request)
            throws Exception {
        // Without a handle, defaults are returned and no flow is looked up. With a handle, the
        // page count is set only when the aspect is a BasicPropertiesAspect. The configuration is
        // expanded on a copy, so the flow keeps its unexpanded form for later calls.
        if (request.getConversationHandle() == null) {
            return getParametersDefault(request);
        }
        IConversation<?> conversation = lookupConversation(request.getConversationHandle());
        FlowViewer flow = CommonFlow.getFlow(conversation, FlowViewer.class);

        return runInContext(flow, ignore -> {
            IDocument document = null;
            try {
                ResponseGetParameters response = new ResponseGetParameters();
                IAspectType aspectType = aspectEnvironment
                        .getAspectType(BasicPropertiesAspectType.ID);
                document = createDocument(flow);
                IAspect aspect = aspectEnvironment.getAspect(aspectType, document,
                        Args.create());
                if (aspect instanceof BasicPropertiesAspect) {
                    response.setPageCount(((BasicPropertiesAspect) aspect).getPageCount());
                }

                response.setLabel(flow.getLabel());
                FlowConfiguration tmpCopy = flow.getConfiguration().copy();
                tmpCopy.expand(TemplateEvaluator.get(Mode.UNTRUSTED));
                response.setConfiguration(tmpCopy);
                response.setArgs(flow.getArgs());
                response.setInvocations(flow.getInvocations());
                // When createDocument fell back to an error document, the reported type is that
                // document's type.
                response.setDocumentType(document.getType().getId());
                response.setDocumentTags(TagTools.toArgs(document, ""));
                return response;
            }
            catch (Exception e) {
                throw ExceptionTools.wrap(e);
            }
            finally {
                if (document != null) {
                    document.release(null);
                }
            }
        });
    }

    /**
     * Needs no running flow. It returns page count 0, label "-", a configuration created without a
     * request, and default widget definitions added to that configuration.
     */
    protected ResponseGetParameters getParametersDefault(RequestGetParameters request) {
        ResponseGetParameters response = new ResponseGetParameters();
        response.setPageCount(0);
        response.setLabel("-");
        FlowViewerConfiguration configuration = createConfiguration(null);
        response.setConfiguration(configuration);
        widgetDefinitionCreateDefaults(configuration.getWidgets());
        return response;
    }

    /**
     * Return the timeout used for document rendering. IF no value is explicitly set, a default of 20 will be used.
     *
     * @return The timeout used for document rendering. IF no value is explicitly set, a default of 20 will be used.
     *
     * @ooxdoc The timeout used for document rendering.
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * The aspect type is looked up by the name given in the request, and the request's args go
     * straight to the aspect. Response building and the release of the document follow the same
     * pattern as getImage.
     */
    protected Response handleGetAspect(RequestGetAspect request) throws Exception {
        IConversation<?> conversation = lookupConversation(request.getConversationHandle());
        FlowViewer flow = CommonFlow.getFlow(conversation, FlowViewer.class);
        return runInContext(flow, f -> {
            IDocument document = null;
            try {
                IAspectType aspectType = aspectEnvironment
                        .getAspectType(request.getAspect());
                document = createDocument(flow);
                IAspect aspect = aspectEnvironment.getAspect(aspectType, document,
                        request.getArgs());
                ResponseBuilder rb = Response.ok();
                if (aspect instanceof IMimeTypeSupport) {
                    rb.type(((IMimeTypeSupport) aspect).getContentType());
                }
                if (aspect instanceof IResponseCustomizer) {
                    ((IResponseCustomizer) aspect).customize(rb);
                }
                if (aspect instanceof IStreamingAspect) {
                    StreamingOutput stream = new StreamingOutput() {

                        @Override
                        public void write(OutputStream os)
                                throws IOException, WebApplicationException {
                            ((IStreamingAspect) aspect).write(os);
                        }
                    };
                    rb.entity(stream);
                }
                else {
                    ResponseGetAspect response = new ResponseGetAspect();
                    response.setAspect(aspect);
                    rb.entity(response);
                }
                return rb.build();
            }
            catch (Exception e) {
                throw ExceptionTools.wrap(e);
            }
            finally {
                if (document != null) {
                    document.release(null);
                }
            }
        });
    }

    /**
     * Runs once after injection. It forces the five built-in ICC profiles to load their data on
     * one thread, before requests may render concurrently.
     */
    @PostConstruct
    public void preloadIccProfilesForMultiThreadedAccess() {
        IntStream.of(ICC_ColorSpace.CS_CIEXYZ, ICC_ColorSpace.CS_GRAY, ICC_ColorSpace.CS_LINEAR_RGB, ICC_ColorSpace.CS_PYCC,
                ICC_ColorSpace.CS_sRGB)
                .forEach(type -> ICC_Profile.getInstance(type).getData());
    }

    /**
     * Set an existing artifact in the running {@link FlowViewer}.
     *
     * @param request The request
     *
     * @return The response
     *
     * @obvara.openapi.resource
     * @throws Exception
     */
    @Conversational
    @LoadBalanced
    @Stateful(role = Role.Consumer)
    @POST
    @Path("/setArtifact")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Operation(
            hidden = true,
            operationId = "viewerSetArtifact")
    public ResponseSetArtifact setArtifact(RequestSetArtifact request)
            throws Exception {
        // This mirrors addArtifact, but passes the artifact to setArtifact on the flow.
        IConversation<?> conversation = lookupConversation(request.getConversationHandle());
        FlowViewer flow = CommonFlow.getFlow(conversation, FlowViewer.class);
        return runInContext(flow, f -> {
            f.setArtifact(request.getArtifact());
            return new ResponseSetArtifact();
        });
    }

    /**
     * Configure the timeout used for document rendering.
     *
     * @param timeout The timeout to set.
     *
     * @ooxdoc Configure the timeout used for document rendering.
     */
    public void setTimeout(int timeout) {
        // Overrides the injected or default value for all later getImage calls that carry no
        // timeout.
        this.timeout = timeout;
    }

    /**
     * Check that the request is appropriate for the flow.
     *
     * @param request The request to validate
     */
    protected void validateRequest(RequestViewerCreate request) {
        // Only null is rejected. create catches the exception and fails the conversation with it.
        if (request == null) {
            throw new IllegalArgumentException("request can not be empty");
        }
    }

    /**
     * Each toolbar region gets defaults only when the list holds no children for it. Left-toolbar
     * children are attached through a builder over the existing left widget, and their result is
     * not appended to the list. The center region gets a label widget.
     */
    protected void widgetDefinitionsCreateService(
            List<WidgetDefinition> widgetDefinitions) {
        // Computed before any widget is added, so later additions do not affect this decision.
        boolean addDefaultLeft = !widgetDefinitionHasChildren(widgetDefinitions,
                "de.obvara.widget.toolbar.left");
        if (addDefaultLeft) {
            WidgetDefinition.Builder builder = WidgetDefinition.builder(
                    widgetDefinitionGet(widgetDefinitions, "de.obvara.widget.toolbar.left"));
            // A "file" icon group, visible through the IsDetached action, holds open, close and
            // download. Page navigation, the page selector, five zoom controls and a separator
            // follow.
            builder.child()
                    .icon("file")
                    .on("visible", ActionSpec.build("IsDetached", null))
                    .child("documentOpen")
                    .on("select", ActionSpec.build("DocumentOpen", null))
                    .end()
                    .child("documentClose")
                    .on("select", ActionSpec.build("DocumentClose", null))
                    .end()
                    .child("download")
                    .on("select", ActionSpec.build("Download", null))
                    .end()
                    .end()
                    .child("pagePrevious")
                    .on("select", ActionSpec.build("SelectPagePrevious", null))
                    .end()
                    .child("pageSelector")
                    .type("de.obvara.ui.control.PageSelector")
                    .end()
                    .child("pageNext")
                    .on("select", ActionSpec.build("SelectPageNext", null))
                    .end()
                    .child("zoomIn")
                    .on("select", ActionSpec.build("ZoomIn", null))
                    .end()
                    .child("zoomOut")
                    .on("select", ActionSpec.build("ZoomOut", null))
                    .end()
                    .child("zoomPageHeight")
                    .on("select", ActionSpec.build("ZoomPageHeight", null))
                    .end()
                    .child("zoomPageWidth")
                    .on("select", ActionSpec.build("ZoomPageWidth", null))
                    .end()
                    .child("zoomPage")
                    .on("select", ActionSpec.build("ZoomPage", null))
                    .end()
                    .child()
                    .type("Separator")
                    .end();
        }
        if (!widgetDefinitionHasChildren(widgetDefinitions,
                "de.obvara.widget.toolbar.center")) {
            // The label is a template over flow.label with "-" as its fallback, the same
            // placeholder that getParametersDefault returns.
            WidgetDefinition child = WidgetDefinition
                    .builder()
                    .id("label")
                    .parentName("de.obvara.widget.toolbar.center")
                    .type("Label")
                    .label("${flow.label:!\"-\"}")
                    .build();
            widgetDefinitions.add(child);
        }
        // Evaluated before the debug widget may be added. A debugOptions widget added here
        // therefore does not suppress the right-toolbar defaults.
        boolean addDefaultRight = !widgetDefinitionHasChildren(widgetDefinitions,
                "de.obvara.widget.toolbar.right");
        // debugOptions is added at most once, only under the "dev" profile, and regardless of
        // whether the right toolbar already has children.
        if (!widgetDefinitionHasWidget(widgetDefinitions, "debugOptions")) {
            if (environment.acceptsProfiles(Profiles.of("dev"))) {
                WidgetDefinition child = WidgetDefinition
                        .builder()
                        .id("debugOptions")
                        .parentName("de.obvara.widget.toolbar.right")
                        .on("select", ActionSpec.build("OpenDebugOptions", null))
                        .build();
                widgetDefinitions.add(child);
            }
        }
        if (addDefaultRight) {
            // The right defaults are activeOperations with a spinning property, settings, and
            // exit. Exit triggers Ok on select and is visible through the negated IsDetached
            // action.
            WidgetDefinition child = WidgetDefinition
                    .builder()
                    .id("activeOperations")
                    .parentName("de.obvara.widget.toolbar.right")
                    .property("fa.spin", "true")
                    .on("select", ActionSpec.build("OpenActiveOperations", null))
                    .build();
            widgetDefinitions.add(child);
            child = WidgetDefinition
                    .builder()
                    .id("settings")
                    .parentName("de.obvara.widget.toolbar.right")
                    .on("select", ActionSpec.build("OpenSettings", null))
                    .build();
            widgetDefinitions.add(child);
            child = WidgetDefinition
                    .builder()
                    .id("exit")
                    .parentName("de.obvara.widget.toolbar.right")
                    .on("select", ActionSpec.build("Ok", null))
                    .on("visible", ActionSpec.build("!IsDetached", null))
                    .build();
            widgetDefinitions.add(child);
        }
    }

}
