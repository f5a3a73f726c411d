package de.obvara.cloudsuite.gears.core.service.common.impl;

import de.obvara.aaa.authenticate.api.AuthenticationProvider;
import de.obvara.aaa.authenticate.api.IAuthentication;
import de.obvara.cloudsuite.flow.common.FlowConfiguration;
import de.obvara.cloudsuite.gears.assertion.AssertionTools;
import de.obvara.cloudsuite.gears.core.service.common.api.FlowOptions;
import de.obvara.cloudsuite.gears.core.service.common.api.RequestFlowCreate;
import de.obvara.cloudsuite.gears.core.service.common.api.ResultCommon;
import de.obvara.cloudsuite.gears.core.service.viewer.api.ResultViewer;
import de.obvara.cloudsuite.gears.flow.common.RepositoryBasedFlow;
import de.obvara.cloudsuite.tools.common.ArgsTransformer;
import de.obvara.conversation.service.client.api.IntegrationOptions;
import de.obvara.tools.concurrent.SynchronousExecutorService;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.MonitorConversation;
import de.obvara.tools.conversation.service.impl.ConversationServiceTools;
import de.obvara.tools.correlation.CorrelationProvider;
import de.obvara.tools.function.Throwing;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.zones.Zone;

import java.util.concurrent.ExecutorService;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Base implementation for all services processing repository documents.
 * 
 * @param <R>
 *            The type of the result
 * @param <C>
 *            The type of the service configuration
 * @param <F>
 *            The type of the flow
 */
public abstract class SvcRepositoryBasedProcessor<R extends ResultCommon, C extends FlowConfiguration, F extends RepositoryBasedFlow>
	extends SvcRepositoryBased<R, C> {

	/** The name of the "flow" resolver. */
	public static final String RESOLVER_FLOW = "flow";
	/** The name of the "principal" resolver. */
	public static final String RESOLVER_PRINCIPAL = "principal";

	/**
	 * The main processing of the flow; the conversation it returns carries the result.
	 */
	protected abstract IConversation<R> basicProcess(F flow);

	/**
	 * Creates the flow; services whose flow depends on the request create it from the request.
	 */
	protected F createFlow() {
		throw new UnsupportedOperationException("createFlow"); //$NON-NLS-1$
	}

	/**
	 * Creates the flow and attaches its conversation before anything else, so later steps
	 * (resolver, zone, failure handling) can rely on flow.getConversation() being set.
	 */
	protected F createFlow(RequestFlowCreate request, Supplier<F> flowCreator) {
		F flow = flowCreator.get();
		// Note: the conversation needs to be created before
		// createResolver(flow) is called!
		//
		// For synchronous calls, the conversation is hooked up with a
		// synchronous executor
		ExecutorService executorService = FlowOptions.isAsynch(request) ? executor
			: new SynchronousExecutorService();
		MonitorConversation<ResultViewer> conversation = new MonitorConversation<>(
			"monitor", executorService);
		// If the conversation fails, the flow is disposed and the failure is rethrown, so the
		// conversation still ends exceptionally.
		conversation.exceptionally(ex -> {
			flow.dispose();
			throw Conversation.rethrowable(ex);
		});
		flow.setConversation(conversation);
		// The flow id is registered as correlation id for the current context.
		CorrelationProvider.get().addCorrelationId(flow.getId());
		createZone(flow);
		return flow;
	}

	protected IConversation<R> createMainConversation(F flow,
		Function<F, IConversation<R>> processor) {
		runAssertions(flow, "before");
		if (!FlowOptions.isInternalCall(flow)) {
			// internal calls skip the argument authorization
			authorizeArgs(getServicePath(), flow.getArgs());
		}
		// The transformation runs after authorization, so authorizeArgs sees the arguments as the
		// caller sent them.
		if (flow.getConfiguration().getArguments() != null) {
			ArgsTransformer transformer = new ArgsTransformer(flow
				.getConfiguration().getArguments(), true);
			flow.setArgs(transformer.apply(flow.getArgs()));
		}
		return processor.apply(flow);
	}

	/**
	 * Exceptions raised while preparing or running the flow are routed into the conversation
	 * rather than thrown. The conversation is then always published and returned. Failures inside
	 * createFlow are not caught and propagate to the caller.
	 */
	protected IConversation<?> doCreate(RequestFlowCreate request,
		Supplier<F> flowCreator, Function<F, IConversation<R>> processor) {
		F flow = createFlow(request, flowCreator);
		try {
			prepareFlow(flow, request);
			runInContext(flow, f -> {
				f.setConfiguration(getConfiguration(request));
				createEncryption(f);

				// requires that flow/configuration/encryption have been setup
				// already
				IntegrationOptions integrationOptions = FlowOptions
					.getIntegrationOptions(f);

				// important: this has to be set in the run zone of the
				// flow/main processor
				ConversationServiceTools.setRootConversation(f
					.getConversation());
				ConversationServiceTools.setIntegrationOptions(f
					.getConversation(), integrationOptions);

				f.getConversation()
					.monitor(Zone.wrap(f.getZone(),
						(Throwing.Supplier) () -> createMainConversation(f, processor)));
				return f;
			});
		} catch (Exception e) {
			// Completing exceptionally here runs the exceptionally handler from createFlow, which
			// disposes the flow.
			flow.getConversation().completeExceptionally(e);
		}
		// Reached on both the success and the failure path.
		flow.getConversation().forwardTermination();
		getConversationRegistry().publish(flow.getConversation());
		return flow.getConversation();
	}

	protected abstract String getServicePath();

	/**
	 * Copies the caller's authentication and request data onto the flow. createResolver runs last,
	 * after the conversation and all request data are set.
	 */
	protected void prepareFlow(F flow, RequestFlowCreate request) {
		IAuthentication authentication = AuthenticationProvider.get()
			.getAuthentication();
		flow.setAuthenticationContext(authentication);
		flow.setLabel(request.getLabel());
		flow.setOptions(request.getOptions());
		flow.setArgs(request.getArgs());
		flow.setRepoDocStates(createRepoDocStates(request));

		flow.addAdditionalResolver(createResolver(flow));
	}

	/**
	 * Assertions receive this service as "service" and the flow as "flow".
	 */
	protected void runAssertionsBefore(F flow) {
		IArgs argsCheck = Args.create();
		argsCheck.put("service", this);
		argsCheck.put("flow", flow);
		AssertionTools.runAssertionsBefore(flow, argsCheck);
	}

}
