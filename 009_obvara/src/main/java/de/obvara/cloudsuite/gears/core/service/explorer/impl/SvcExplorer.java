/*
 * Runs a REST service that starts an interactive explorer flow and then serves follow-up calls on
 * it. create builds a FlowExplorer with a monitor conversation and fills it from the request.
 * Inside the flow's context it sets the configuration and encryption, and builds a main
 * conversation that redirects the browser to the explorer page; the monitor conversation is then
 * published in the conversation registry and reported back. download, execute and getParameters
 * each look up a conversation by its handle, recover the FlowExplorer from it and do their work
 * inside runInContext. The main conversation ends when the page acknowledges with an outcome,
 * which becomes a result, a failure or a cancel.
 */
package de.obvara.cloudsuite.gears.core.service.explorer.impl;

import de.obvara.aaa.authenticate.api.AuthenticationProvider;
import de.obvara.aaa.authenticate.api.IAuthentication;
import de.obvara.cloudsuite.flow.common.CommonFlow;
import de.obvara.cloudsuite.gears.action.IServerAction;
import de.obvara.cloudsuite.gears.core.service.common.api.FlowOptions;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportItem;
import de.obvara.cloudsuite.gears.core.service.common.impl.RepositoryDocumentState;
import de.obvara.cloudsuite.gears.core.service.common.impl.RequestExecute;
import de.obvara.cloudsuite.gears.core.service.common.impl.ResponseExecute;
import de.obvara.cloudsuite.gears.core.service.common.impl.SvcInteractive;
import de.obvara.cloudsuite.gears.core.service.explorer.api.RequestExplorerCreate;
import de.obvara.cloudsuite.gears.core.service.explorer.api.ResponseExplorerCreate;
import de.obvara.cloudsuite.gears.core.service.explorer.api.ResultExplorer;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryItem;
import de.obvara.cloudsuite.gears.repository.impl.RestrictedIdentificationProvider;
import de.obvara.cloudsuite.tools.common.ArgsTransformer;
import de.obvara.conversation.service.client.api.IntegrationOptions;
import de.obvara.conversation.service.component.api.Outcome;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.concurrent.SynchronousExecutorService;
import de.obvara.tools.conversation.ConversationRegistry;
import de.obvara.tools.conversation.Conversational;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.HttpRedirectStage;
import de.obvara.tools.conversation.impl.MonitorConversation;
import de.obvara.tools.conversation.service.impl.ConversationServiceTools;
import de.obvara.tools.correlation.CorrelationProvider;
import de.obvara.tools.exception.EncodedException;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.file.PathTools;
import de.obvara.tools.function.Throwing;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jaxrs.RequestContext;
import de.obvara.tools.jaxrs.ServiceImplementor;
import de.obvara.tools.jaxrs.Stateful;
import de.obvara.tools.loadbalance.LoadBalanceContext;
import de.obvara.tools.loadbalance.LoadBalanced;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.zones.Zone;
import de.obvara.widget.common.WidgetExpander;
import de.obvara.widget.model.ActionSpec;
import de.obvara.widget.model.WidgetDefinition;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.StreamingOutput;
import jakarta.ws.rs.core.UriBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Path("/v1/flow/explorer")
@Component
@ServiceImplementor
public class SvcExplorer
		extends
		SvcInteractive<ResultExplorer, FlowExplorerConfiguration> {

	/**
	 * Name of the query parameter that carries the main conversation's handle to the explorer
	 * page.
	 */
	public static final String PARAM_STATE = "state";

	/**
	 * Path segment added to the server context URI before PRESENTATION_PATH, and only when no
	 * debug client URL option is set.
	 */
	public static final String PRESENTATION_FOLDER = "ng";

	/**
	 * The default explorer UI.
	 */
	public static final String PRESENTATION_PATH = "explorer";

	/**
	 * Download file name for the zip of all documents; it is passed through PathTools.getName
	 * before going into the Content-Disposition header.
	 */
	public final static String DOWNLOAD_FOLDER_NAME = "folder.zip";

	/**
	 * Name given to the main conversation created in createMainConversation.
	 */
	public final static String CONV_NAME = "explorer";

	private static final Logger Log = LoggerFactory.getLogger(SvcExplorer.class);

	@Conversational
	@LoadBalanced
	@Stateful(role = Stateful.Role.Producer)
	@POST
	@Path("/create")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@io.swagger.v3.oas.annotations.Operation()
	public ResponseExplorerCreate create(final RequestExplorerCreate request) {
		// The flow is created before the try block so that the catch block has a conversation to
		// fail, even when validation or setup throws.
		final FlowExplorer flow = createFlow(request);
		try {
			validateRequest(request);
			final IAuthentication authentication = AuthenticationProvider.get().getAuthentication();
			flow.setAuthenticationContext(authentication);
			flow.setLabel(request.getLabel());
			flow.setOptions(request.getOptions());
			flow.setArgs(request.getArgs());
			flow.setRepoDocStates(createRepoDocStates(request));
			flow.addAdditionalResolver(createResolver(flow));
			// Setup runs in the flow's context, and setConfiguration must come before
			// createMainConversation, which reads and expands that configuration; Zone.wrap runs
			// the creation inside the zone set up by createZone in createFlow.
			runInContext(flow, (f) -> {
				f.setConfiguration(getConfiguration(request));
				createEncryption(f);
				final IntegrationOptions integrationOptions = FlowOptions.getIntegrationOptions(f);
				ConversationServiceTools.setRootConversation(f.getConversation());
				ConversationServiceTools.setIntegrationOptions(f.getConversation(), integrationOptions);
				f.getConversation().monitor(
						Zone.wrap(f.getZone(), (Throwing.Supplier) () -> {
							return createMainConversation(f);
						}));
				return f;
			});
		} catch (final Exception e) {
			// Setup failures are not thrown to the caller: completing the monitor conversation
			// exceptionally triggers the handler registered in createFlow, which disposes the
			// flow.
			flow.getConversation().completeExceptionally(e);
		}
		// Termination is forwarded and the conversation published on success and on failure alike,
		// so a failed create is still reported through finishRequest.
		flow.getConversation().forwardTermination();
		getConversationRegistry().publish(flow.getConversation());
		final ResponseExplorerCreate response = new ResponseExplorerCreate();
		finishRequest(response, flow.getConversation());
		return response;
	}

	@Override
	protected FlowExplorerConfiguration createDefaultConfiguration() {
		// Fallback configuration with id "default" and a mutable empty widget list rather than
		// null.
		final FlowExplorerConfiguration config = new FlowExplorerConfiguration();
		config.setId("default");
		config.setWidgets(new ArrayList<>());
		return config;
	}

	protected FlowExplorer createFlow(final RequestExplorerCreate request) {
		final FlowExplorer flow = new FlowExplorer(getRepository());
		// Asynchronous requests share the service's executor field; all other requests get a new
		// SynchronousExecutorService for this flow alone.
		final ExecutorService executor = FlowOptions.isAsynch(request) ? this.executor
				: new SynchronousExecutorService();
		final MonitorConversation<ResultExplorer> conversation = new MonitorConversation<>("monitor", executor);
		// Disposes the flow and then rethrows, so the failure still reaches whoever consumes the
		// conversation.
		conversation.exceptionally((error) -> {
			// dispose the flow when the conversation fails
			flow.dispose();
			throw Conversation.rethrowable(error);
		});
		flow.setConversation(conversation);
		// The flow id is registered as a correlation id for the current request.
		CorrelationProvider.get().addCorrelationId(flow.getId());
		createZone(flow);
		return flow;
	}

	/**
	 * Creates the main conversation.
	 *
	 * The conversation is completed when the explorer page acknowledges with
	 * an outcome. It is published in the {@link ConversationRegistry} for its
	 * lifetime and can be addressed by its {@link IConversation#getHandle()}.
	 *
	 * @param flow
	 *            The flow state
	 *
	 * @return The conversation
	 */
	protected IConversation<ResultExplorer> createMainConversation(final FlowExplorer flow) {
		// The "before" assertions see the raw request args; the "merged" assertions below see them
		// after the transform and template expansion.
		runAssertions(flow, "before");
		if (flow.getConfiguration().getArguments() != null) {
			// arguments exist. They describe a mapping/transform between
			// the flow args and intermediate values we need locally
			final ArgsTransformer transformer = new ArgsTransformer(flow.getConfiguration().getArguments(), true);
			flow.setArgs(transformer.apply(flow.getArgs()));
		}
		// Template expansion runs after the transform, so values produced by the transformer are
		// expanded too, with the evaluator in UNTRUSTED mode.
		ArgTools.expandDeep(flow.getArgs(), TemplateEvaluator.get(Mode.UNTRUSTED));

		runAssertions(flow, "merged");
		// TODO why tweak here?
		configurationTweak(flow.getConfiguration(), flow.getArgs());
		// The configuration is expanded only after the tweak, using the final args.
		flow.getConfiguration().expand(TemplateEvaluator.get(Mode.UNTRUSTED));

		final Conversation<ResultExplorer> conversation = new Conversation<>(CONV_NAME);
		final UriBuilder uriBuilderServer = RequestContext.get().getUriBuilderContext();

		UriBuilder uriBuilder;
		// With no debug.urlClient option, the server context builder itself is extended, giving
		// server context + /ng/explorer?state=<handle>. With the option set, the client URI is
		// processed for load balancing and receives urlServer=<server URI> plus
		// /explorer?state=<handle>.
		final String debugUrlClient = (String) flow.getOption("debug.urlClient");
		if (StringTools.isEmpty(debugUrlClient)) {
			uriBuilder = uriBuilderServer;
			uriBuilder.path(PRESENTATION_FOLDER);
		} else {
			uriBuilder = UriBuilder.fromUri(debugUrlClient);
			LoadBalanceContext.get().processUri(uriBuilder);
			uriBuilder.queryParam("urlServer", (Object) uriBuilderServer.build().toString());
		}
		uriBuilder.path(PRESENTATION_PATH);
		uriBuilder.queryParam(PARAM_STATE, conversation.getHandle());
		final String lang = FlowOptions.getLang(flow);
		if (!StringTools.isEmpty(lang)) {
			// replaceQueryParam drops any lang value already in the URI, for example one carried
			// by the debug client URL.
			uriBuilder.replaceQueryParam("lang", lang);
		}

		final HttpRedirectStage stage = new HttpRedirectStage(uriBuilder.build(), false, true);
		// Outcome.create returning null leaves the conversation open, as does an outcome that is
		// none of ok, fail or cancel. Ok completes it with the locator names of all repository
		// documents plus the flow's artifacts; fail completes it with a generic EncodedException;
		// cancel cancels it without interrupting.
		stage.onAck((outcome) -> {
			try {
				runInContext(flow, (f) -> {
					try {
						Outcome tempOutcome = Outcome.create(outcome);
						if (tempOutcome != null) {
							if (tempOutcome.isOk()) {
								final ResultExplorer result = new ResultExplorer();
								result.setDocumentNames(
										flow.getRepoDocStates().stream().map(f1 -> f1.getRepoDoc().getLocator()
												.getName()).toList());
								result.setArtifacts(flow.getArtifacts());
								conversation.complete(result);
							} else if (tempOutcome.isFail()) {
								final EncodedException ex = new EncodedException("unknown", "unknown");
								conversation.completeExceptionally(ex);
							} else if (tempOutcome.isCancel()) {
								conversation.cancel(false);
							}
						}
					} catch (Exception e) {
						// Any error while judging the outcome or building the result, for example
						// a document without a locator, is reduced to the same generic
						// EncodedException, so the cause is not kept.
						final EncodedException ex = new EncodedException("unknown", "unknown");
						conversation.completeExceptionally(ex);
					}
					return null;
				});
			} catch (final Exception e) {
				// Only failures of runInContext itself land here; these keep their cause inside a
				// RuntimeException.
				final Exception ex = new RuntimeException("unexpected exception", e);
				conversation.completeExceptionally(ex);
			}
		});
		conversation.setReplyStage(stage);
		// Publishing makes the handle put into the redirect URL resolvable by later calls for as
		// long as the conversation lives.
		ConversationRegistry.publishForLifetime(conversation);
		return conversation;
	}

	protected StreamingOutput createStreamDocument(final RepositoryItem repoItem) {
		// The restricted identification is captured now and re-entered inside write, because
		// JAX-RS writes the body after this method has returned; leave in the finally block undoes
		// the enter.
		final Object ri = RestrictedIdentificationProvider.getRestrictedIdentification();
		final StreamingOutput stream = new StreamingOutput() {
			@Override
			public void write(final OutputStream os) throws IOException, WebApplicationException {
				InputStream is = null;
				try {
					RestrictedIdentificationProvider.enter(ri);
					final ILocator locator = repoItem.getLocator();
					is = locator.getInputStream();
					StreamTools.copy(is, os);
				} catch (final Exception e) {
					// Any failure, checked or not, reaches the container as an IOException.
					throw new IOException(e);
				} finally {
					RestrictedIdentificationProvider.leave();
					StreamTools.close(is);
				}
			}
		};
		return stream;
	}

	protected StreamingOutput createStreamDocuments(final FlowExplorer flow) {
		// Captures the restricted identification for the same reason as createStreamDocument.
		final Object ri = RestrictedIdentificationProvider.getRestrictedIdentification();
		final StreamingOutput stream = new StreamingOutput() {
			@Override
			public void write(final OutputStream os) throws IOException, WebApplicationException {
				try {
					RestrictedIdentificationProvider.enter(ri);
					final ZipOutputStream zos = new ZipOutputStream(os);
					try {
						InputStream is = null;
						for (final RepositoryDocumentState repoItemState : flow.getRepoDocStates()) {
							try {
								// Each repository document becomes one zip entry named by its
								// metadata name; ZipOutputStream rejects a duplicate entry name
								// with a ZipException, which surfaces here as an IOException.
								zos.putNextEntry(new ZipEntry(repoItemState.getRepoDoc().getMetadata().getName()));
								final ILocator locator = repoItemState.getRepoDoc().getLocator();
								is = locator.getInputStream();
								StreamTools.copy(is, zos);
								zos.closeEntry();
							} finally {
								StreamTools.close(is);
							}
						}
					} finally {
						// Closing the zip stream writes the central directory and also closes the
						// response output stream.
						zos.close();
					}
				} catch (final Exception e) {
					throw new IOException(e);
				} finally {
					RestrictedIdentificationProvider.leave();
				}
			}
		};
		return stream;
	}

	@Conversational
	@LoadBalanced
	@Stateful(role = Stateful.Role.Consumer)
	@POST
	@Path("/download")
	@Consumes(MediaType.APPLICATION_JSON)
	@io.swagger.v3.oas.annotations.Operation(hidden = true, operationId = "explorerDownload")
	public Response download(final RequestDownload request) throws Exception {
		// A request without a document gets every document zipped as folder.zip; otherwise the
		// named document is resolved through the flow and streamed as is. Either way the file name
		// is reduced by PathTools.getName before it is quoted into the Content-Disposition header.
		final IConversation<?> conversation = lookupConversation(request.getConversationHandle());
		final FlowExplorer flow = CommonFlow.getFlow(conversation, FlowExplorer.class);
		return runInContext(flow, (f) -> {
			StreamingOutput stream;
			String filename;

			if (request.getDocument() == null) {
				// "empty" request means download all as zip
				stream = createStreamDocuments(flow);
				filename = PathTools.getName(DOWNLOAD_FOLDER_NAME);
			} else {
				final RepositoryDocumentState itemState = flow.resolveRepoDocState(request.getDocument());
				stream = createStreamDocument(itemState.getRepoDoc());
				filename = PathTools.getName(itemState.getRepoDoc().getMetadata().getName());
			}
			return Response.ok(stream).header("Content-type", "application/octet-stream")
					.header("Content-Disposition", "attachment; filename=\"" + filename + "\"").build();
		});
	}

	@Conversational
	@LoadBalanced
	@Stateful(role = Stateful.Role.Consumer)
	@POST
	@Path("/execute")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@io.swagger.v3.oas.annotations.Operation(hidden = true, operationId = "explorerExecute")
	public ResponseExecute execute(final RequestExecute request) throws Exception {
		final IConversation<?> conversation = lookupConversation(request.getConversationHandle());
		// The conversation handle must belong to a FlowExplorer flow, since CommonFlow.getFlow is
		// asked for that type.
		final FlowExplorer flow = CommonFlow.getFlow(conversation, FlowExplorer.class);
		return runInContext(flow, (f) -> {
			// A failure to create or invoke the action does not fail the request: it becomes an
			// already failed conversation and is logged, and the response is still built from it.
			IConversation<?> actionConversation;
			try {
				final IServerAction action = createServerAction(flow, request.getAction());
				final IArgs args = request.getArgs();
				// fire the action - a conversational task
				actionConversation = action.invoke(flow, (args == null) ? Args.create() : args);
			} catch (final Exception e) {
				// wrap everything into a conversation if something blows
				actionConversation = Conversation.failed(e);
				// Because the exception is the last element of the array, SLF4J logs it with its
				// stack trace in addition to filling the two placeholders.
				Log.warn("conversation {} execute failed ({})", new Object[] { conversation,
						ExceptionTools.getMessage(e), e });
			}
			final ResponseExecute response = new ResponseExecute();
			finishRequest(response, actionConversation);
			return response;
		});
	}

	@Override
	protected Class<FlowExplorerConfiguration> getConfigurationType() {
		return FlowExplorerConfiguration.class;
	}

	@Conversational
	@LoadBalanced
	@Stateful(role = Stateful.Role.Consumer)
	@POST
	@Path("/getParameters")
	@Produces(MediaType.APPLICATION_JSON)
	@io.swagger.v3.oas.annotations.Operation(hidden = true, operationId = "explorerParameters")
	public ResponseGetParameters getParameters(final RequestGetParameters request) throws Exception {
		final IConversation<?> conversation = lookupConversation(request.getConversationHandle());
		final FlowExplorer flow = CommonFlow.getFlow(conversation, FlowExplorer.class);
		return runInContext(flow, (f) -> {
			// Builds one TransportDocument per repository document, with the locator as handle and
			// the document's properties copied in.
			final List<TransportItem> transportList = new ArrayList<>();
			for (final RepositoryDocumentState repoItemState : flow.getRepoDocStates()) {
				final TransportDocument transportDoc = new TransportDocument();
				transportDoc.setHandle(repoItemState.getRepoDoc().getLocator());
				transportDoc.addProperties(repoItemState.getRepoDoc().getProperties().getProperties());

				// UI properties
				final Object tmpSigned = repoItemState.getAttribute("cs.signed");
				if (tmpSigned != null) {
					transportDoc.setProperty("cs.signed", tmpSigned);
				}
				final Object tmpViewed = repoItemState.getAttribute("cs.viewed");
				if (tmpViewed != null) {
					transportDoc.setProperty("cs.viewed", tmpViewed);
				}

				transportList.add(transportDoc);
			}
			final ResponseGetParameters response = new ResponseGetParameters();
			response.setLabel(flow.getLabel());
			response.setDocuments(transportList);
			// Widgets are deep-copied before WidgetExpander.process, so expansion never alters the
			// widget list held in the flow's configuration, which every call reads again.
			final List<WidgetDefinition> tempWidgets = ListTools.copyDeep(flow.getConfiguration().getWidgets());
			WidgetExpander.process(tempWidgets);
			response.setWidgets(tempWidgets);
			response.setInvocations(flow.getInvocations());
			return response;
		});
	}

	protected void validateRequest(final RequestExplorerCreate request) {
		// Only a null request is rejected; fields such as label, options or args are not checked
		// here.
		if (request == null) {
			throw new IllegalArgumentException("request can not be empty");
		}
	}

	@Override
	protected void widgetDefinitionsCreateService(final List<WidgetDefinition> widgetDefinitions) {
		// Defaults are added only for toolbar parents that have no child definitions yet: a Label
		// in the center toolbar whose text is a template over flow.label, and a widget in the
		// right toolbar whose select event fires the "Ok" action.
		if (!widgetDefinitionHasChildren(widgetDefinitions, "de.obvara.widget.toolbar.center")) {
			final WidgetDefinition child = WidgetDefinition.builder().parentName("de.obvara.widget.toolbar.center")
					.type("Label").label("${flow.label:!\"-\"}").build();
			widgetDefinitions.add(child);
		}
		if (!widgetDefinitionHasChildren(widgetDefinitions, "de.obvara.widget.toolbar.right")) {
			final WidgetDefinition child = WidgetDefinition.builder().parentName("de.obvara.widget.toolbar.right")
					.on("select", ActionSpec.build("Ok", null)).build();
			widgetDefinitions.add(child);
		}
	}
}
