/*
 * Base for service endpoints that drive conversational flows. It turns request documents into
 * repository document states and rejects duplicate names. It swaps the restricted identification
 * used to encrypt repository data, and builds server actions from map or factory-name definitions,
 * injecting them through Jersey. finishRequest attaches a conversation snapshot to the response
 * and, when Jersey closes the request, unpublishes the conversation if its reply stage was final.
 * It also publishes observations, runs phase assertions and fills in default widget definitions
 * that a caller's list lacks; subclasses add their own defaults in widgetDefinitionsCreateService.
 */
package de.obvara.cloudsuite.gears.core.service.common.impl;

import de.obvara.aaa.authorization.api.AuthorizationStrategy;
import de.obvara.aaa.resource.SimpleObjectResource;
import de.obvara.aaa.resource.SimpleOperation;
import de.obvara.cloudsuite.flow.common.CommonFlow;
import de.obvara.cloudsuite.gears.action.IServerAction;
import de.obvara.cloudsuite.gears.assertion.AssertionTools;
import de.obvara.cloudsuite.gears.core.service.common.api.FlowOptions;
import de.obvara.cloudsuite.gears.core.service.common.api.IDocumentBasedRequest;
import de.obvara.cloudsuite.gears.core.service.common.api.IDocumentListBasedRequest;
import de.obvara.cloudsuite.gears.core.service.common.api.ResultCommon;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.flow.common.RepositoryBasedFlow;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryTools;
import de.obvara.cloudsuite.gears.repository.impl.RestrictedIdentificationProvider;
import de.obvara.conversation.service.client.api.ConversationalResponse;
import de.obvara.conversation.service.client.api.DtoConversationSnapshot;
import de.obvara.conversation.service.client.api.DtoReplyStage;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IConversationRegistry;
import de.obvara.tools.conversation.IReplyStage;
import de.obvara.tools.conversation.service.impl.ConversationServiceTools;
import de.obvara.tools.crypto.standard.SecretKeyParameter;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.observation.api.Observation;
import de.obvara.widget.model.WidgetDefinition;

import jakarta.ws.rs.InternalServerErrorException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.UriInfo;

import java.io.Closeable;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.glassfish.jersey.internal.inject.InjectionManager;
import org.glassfish.jersey.server.CloseableService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class SvcCommon<R extends ResultCommon> {

	public static final String OPTION_DEBUG_URL_CLIENT = "debug.urlClient";

	/**
	 * Shared by every instance of every subclass; a work-stealing pool whose parallelism is the
	 * number of available processors.
	 */
	protected static final ExecutorService executor = Executors.newWorkStealingPool();

	private static final Logger Log = LoggerFactory.getLogger(SvcCommon.class);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Null or empty args skip the check entirely; otherwise access to the operation "args" on the
	 * Service resource named by path is checked.
	 */
	public static void authorizeArgs(String path, IArgs args) {
		if (args == null || args.size() == 0) {
			return;
		}
		SimpleObjectResource object = SimpleObjectResource.createFromString("Service", path);
		SimpleOperation operation = SimpleOperation.parse("args");
		AuthorizationStrategy.get().checkAccess(object, operation);
	}

	@Autowired
	private IConversationRegistry conversationRegistry;

	/**
	 * Injected per request by JAX-RS.
	 */
	@Context
	private UriInfo uriInfo;

	/**
	 * Jersey's per-request service; Closeables added here are closed when request processing ends,
	 * which finishRequest relies on.
	 */
	@Context
	private CloseableService closableService;

	/**
	 * Used by createServerAction to inject dependencies into newly created actions.
	 */
	@Context
	private InjectionManager injectionManager;

	protected SvcCommon() {
		super();
	}

	protected void createEncryption(RepositoryBasedFlow flow) {
		// The current restricted identification is cleared before the documents are encrypted, and
		// the new value is installed only at the end. If decoding or encryption throws, the
		// provider is left cleared.
		RestrictedIdentificationProvider.swap(null);

		String ri = FlowOptions.getRestrictedIdentification(flow);
		if (ri != null) {
			SecretKeyParameter newKey;
			try {
				// The option is Base64-decoded into the raw key bytes; a decoding failure is
				// rethrown naming the option.
				newKey = new SecretKeyParameter(null, Base64.decode(ri));
			} catch (IllegalArgumentException e) {
				throw new IllegalArgumentException("'restrictedIdentification' invalid", e);
			}
			// Each document the flow holds is encrypted with the new key, passing null for the old
			// key.
			for (RepositoryDocumentState repoItemState : flow.getRepoDocStates()) {
				try {
					// exchange encryption
					RepositoryTools.encrypt(repoItemState.getRepoDoc(), null, newKey);
				} catch (GeneralSecurityException | IOException e) {
					// Any encryption failure aborts the whole swap as a 500.
					throw new InternalServerErrorException("failed to encrypt repository data", e);
				}
			}
		}
		RestrictedIdentificationProvider.swap(ri);
	}

	/**
	 * names is shared across all calls for one request, so a duplicate is caught across the single
	 * document and the list. For example, a single document "a" followed by the list ["b", "a"]
	 * fails on the second "a". Two null names also count as duplicates, since a HashSet holds
	 * null.
	 */
	protected void createRepoDocState(List<RepositoryDocumentState> states, Set<String> names,
			TransportDocument document) {
		String tmpName = document.getName();
		if (names.contains(tmpName)) {
			throw new IllegalArgumentException("duplicate document name '" + tmpName + "'");
		}
		names.add(tmpName);

		states.add(RepositoryDocumentState.create(document));
	}

	/**
	 * A request may implement both interfaces: the single document is handled first, then the
	 * list, with one shared name set. A request implementing neither yields an empty list.
	 */
	protected List<RepositoryDocumentState> createRepoDocStates(Object request) {
		Set<String> names = new HashSet<>();
		List<RepositoryDocumentState> states = new ArrayList<>();
		if (request instanceof IDocumentBasedRequest) {
			TransportDocument document = ((IDocumentBasedRequest) request).getDocument();
			if (document != null) {
				createRepoDocState(states, names, document);
			}
		}
		if (request instanceof IDocumentListBasedRequest) {
			if (((IDocumentListBasedRequest) request).getDocuments() != null) {
				for (TransportDocument document : ((IDocumentListBasedRequest) request).getDocuments()) {
					createRepoDocState(states, names, document);
				}
			}
		}
		return states;
	}

	/**
	 * A Map definition is read as instance arguments and a String as a factory name. Anything
	 * else, null included, fails before the try block. Failures while creating or injecting the
	 * action are wrapped as a 500 that carries the definition.
	 */
	protected IServerAction createServerAction(CommonFlow flow, Object definition) {
		InstanceSpec<IServerAction> spec = null;
		if (definition instanceof Map) {
			spec = InstanceSpec.createFromArgs(IServerAction.class, ArgTools.toArgs(definition));
		}
		if (definition instanceof String) {
			spec = InstanceSpec.createFromFactory(IServerAction.class, definition, null);
		}
		if (spec == null) {
			throw new IllegalArgumentException("unsupported action: " + definition);
		}
		try {
			IServerAction action = spec.createInstance();
			getInjectionManager().inject(action);
			return action;
		} catch (Exception e) {
			throw new InternalServerErrorException("failed to create action: " + definition, e);
		}
	}

	protected void finishRequest(ConversationalResponse response, IConversation<?> conversation) {
		// The stage is captured now, so the close-time check below tests the stage this request
		// produced.
		final IReplyStage replyStage = conversation.getReplyStage();

		// Unpublishing waits until Jersey closes the request. Only a final reply stage removes the
		// conversation from the registry; any other stage leaves it available to later requests by
		// handle.
		getClosableService().add(new Closeable() {

			@Override
			public void close() {
				if (replyStage.isFinal()) {
					conversationRegistry.unpublish(conversation);
				}
			}
		});

		// The published snapshot is built from the same captured stage that the close hook checks.
		DtoReplyStage publishedStage = ConversationServiceTools.createDtoReplyStage(conversation, replyStage);
		DtoConversationSnapshot publishedSnapshot = ConversationServiceTools.createDtoConversationSnapshot(conversation,
				publishedStage);
		response.setSnapshot(publishedSnapshot);
		Log.info("reply stage {}", replyStage);
	}

	protected CloseableService getClosableService() {
		return closableService;
	}

	protected IConversationRegistry getConversationRegistry() {
		return conversationRegistry;
	}

	public InjectionManager getInjectionManager() {
		return injectionManager;
	}

	/**
	 * Subclass hook for the observation source; the base returns a generic prefix.
	 */
	protected String getObservationSourceName() {
		return "service.";
	}

	protected UriInfo getUriInfo() {
		return uriInfo;
	}

	/**
	 * The registry's result is taken as IConversation of R with no runtime type check.
	 */
	@SuppressWarnings("unchecked")
	protected IConversation<R> lookupConversation(String handle) {
		return getConversationRegistry().getConversation(handle);
	}

	/**
	 * clazz is used only to fix the type parameter C; no runtime check happens.
	 */
	protected <C> IConversation<C> lookupConversation(String handle, Class<C> clazz) {
		return getConversationRegistry().getConversation(handle);
	}

	protected void publish(CommonFlow flow, String operation, String subcode) {
		// configurationId stays null when the flow has no configuration.
		String configurationId = null;
		if (flow.getConfiguration() != null) {
			configurationId = flow.getConfiguration().getId();
		}
		// The message key joins operation and subcode with a dot; for example, operation "create"
		// and subcode "ok" look up "create.ok".
		Observation.builder().source(getObservationSourceName()).put("configuration", configurationId)
				.put("operation", operation).put("id", flow.getId()).put("subcode", subcode)
				.message(Msg.getMessage(operation + "." + subcode)).build().publish();
	}

	protected void runAssertions(CommonFlow flow, String phase) {
		// Assertions for the phase receive this service as "service" and the flow as "flow".
		IArgs argsCheck = Args.create();
		argsCheck.put("service", this);
		argsCheck.put("flow", flow);
		AssertionTools.runAssertions(flow, phase, argsCheck);
	}

	public void setInjectionManager(InjectionManager injectionManager) {
		this.injectionManager = injectionManager;
	}

	/**
	 * Complete the widget definitions with the common and the service specific defaults.
	 *
	 * <p>
	 * Defaults are only added where no definition for that element is contained in the existing list.
	 * </p>
	 *
	 * @param widgetDefinitions
	 * @return The (probably fresh) list of widget definitions, guaranteed to be non <code>null</code>
	 */
	protected List<WidgetDefinition> widgetDefinitionCreateDefaults(List<WidgetDefinition> widgetDefinitions) {
		// A null list is replaced by a fresh one; otherwise the caller's list is modified in place
		// and returned.
		if (widgetDefinitions == null) {
			widgetDefinitions = new ArrayList<>();
		}
		// Common defaults go in first, so the service-specific hook already sees them.
		widgetDefinitionsCreateCommon(widgetDefinitions);
		widgetDefinitionsCreateService(widgetDefinitions);
		return widgetDefinitions;
	}

	/**
	 * A registerName match anywhere in the list wins over an id match. For example, if an earlier
	 * widget has id "x" and a later one has registerName "x", the later one is returned. Null is
	 * returned when nothing matches.
	 */
	protected WidgetDefinition widgetDefinitionGet(List<WidgetDefinition> widgetDefinitions, String id) {
		// first selection is by registerName
		for (WidgetDefinition widget : widgetDefinitions) {
			if (widget.getRegisterName() != null) {
				if (widget.getRegisterName().equals(id)) {
					return widget;
				}
			}
		}
		// second selection is by id
		for (WidgetDefinition widget : widgetDefinitions) {
			if (widget.getId() != null) {
				if (widget.getId().equals(id)) {
					return widget;
				}
			}
		}
		return null;
	}

	protected boolean widgetDefinitionHasChildren(List<WidgetDefinition> widgetDefinitions, String id) {
		// A widget has children either through its own non-empty children list or through any
		// widget whose parentName equals the given id.
		WidgetDefinition root = this.widgetDefinitionGet(widgetDefinitions, id);
		if (root != null && root.getChildren() != null && !root.getChildren().isEmpty()) {
			return true;
		}
		// now check for child by parentName
		for (WidgetDefinition widget : widgetDefinitions) {
			if (widget.getParentName() != null && widget.getParentName().equals(id)) {
				return true;
			}
		}
		return false;
	}

	protected boolean widgetDefinitionHasWidget(List<WidgetDefinition> widgetDefinitions, String id) {
		return widgetDefinitionGet(widgetDefinitions, id) != null;
	}

	/**
	 * Add common widget definitions, e.g. for the most basic UI elements (toolbar, shortcuts...)
	 * <p>
	 * These definitions only get added if no definition for that element is contained in the existing set.
	 * </p>
	 *
	 * @param widgetDefinitions
	 */
	protected void widgetDefinitionsCreateCommon(List<WidgetDefinition> widgetDefinitions) {
		// shortcuts area
		if (!widgetDefinitionHasWidget(widgetDefinitions, "de.obvara.widget.shortcuts")) {
			// Each default area is added only when no widget has its register name as registerName
			// or id, so a caller's definition always takes precedence.
			WidgetDefinition child = WidgetDefinition.builder().parentName("de.obvara.widget.root").id("shortcuts")
					.registerName("de.obvara.widget.shortcuts").build();
			widgetDefinitions.add(child);
		}
		// toolbar area
		if (!widgetDefinitionHasWidget(widgetDefinitions, "de.obvara.widget.toolbar")) {
			WidgetDefinition child = WidgetDefinition.builder().parentName("de.obvara.widget.root").id("toolbar")
					.registerName("de.obvara.widget.toolbar").build();
			widgetDefinitions.add(child);
		}
		// check for toolbar areas
		if (!widgetDefinitionHasChildren(widgetDefinitions, "de.obvara.widget.toolbar")) {
			WidgetDefinition child = WidgetDefinition.builder().parentName("de.obvara.widget.toolbar").id("left")
					.registerName("de.obvara.widget.toolbar.left").build();
			widgetDefinitions.add(child);
			child = WidgetDefinition.builder().parentName("de.obvara.widget.toolbar").id("additions")
					.registerName("de.obvara.widget.toolbar.additions").build();
			widgetDefinitions.add(child);
			child = WidgetDefinition.builder().parentName("de.obvara.widget.toolbar").id("center")
					.registerName("de.obvara.widget.toolbar.center").build();
			widgetDefinitions.add(child);
			child = WidgetDefinition.builder().parentName("de.obvara.widget.toolbar").id("right")
					.registerName("de.obvara.widget.toolbar.right").build();
			widgetDefinitions.add(child);
		}
		// renderer areas
		if (!widgetDefinitionHasWidget(widgetDefinitions, "de.obvara.widget.renderer")) {
			WidgetDefinition child = WidgetDefinition.builder().parentName("de.obvara.widget.root").id("renderer")
					.registerName("de.obvara.widget.renderer").build();
			widgetDefinitions.add(child);
		}
		// check for renderer area
		if (!widgetDefinitionHasChildren(widgetDefinitions, "de.obvara.widget.renderer")) {
			WidgetDefinition child = WidgetDefinition.builder().parentName("de.obvara.widget.renderer").id("overlays")
					.registerName("de.obvara.widget.renderer.overlays").build();
			widgetDefinitions.add(child);
		}
		// sidebar areas
		if (!widgetDefinitionHasWidget(widgetDefinitions, "de.obvara.widget.sidebar")) {
			WidgetDefinition child = WidgetDefinition.builder().parentName("de.obvara.widget.root").id("sidebar")
					.registerName("de.obvara.widget.sidebar").build();
			widgetDefinitions.add(child);
		}
		// check for sidebar component
		if (!widgetDefinitionHasChildren(widgetDefinitions, "de.obvara.widget.sidebar")) {
			WidgetDefinition child = WidgetDefinition.builder().parentName("de.obvara.widget.sidebar").id("components")
					.registerName("de.obvara.widget.sidebar.components").build();
			widgetDefinitions.add(child);
		}
	}

	/**
	 * Hook for service-specific widget defaults; empty in the base and run after the common
	 * defaults.
	 */
	protected void widgetDefinitionsCreateService(List<WidgetDefinition> widgetDefinitions) {
	}

}
