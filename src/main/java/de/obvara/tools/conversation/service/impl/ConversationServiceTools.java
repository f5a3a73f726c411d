package de.obvara.tools.conversation.service.impl;

import de.obvara.conversation.service.client.api.DtoConversationSnapshot;
import de.obvara.conversation.service.client.api.DtoReplyStage;
import de.obvara.conversation.service.client.api.DtoResultStage;
import de.obvara.conversation.service.client.api.IntegrationOptions;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IReplyStage;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.ErrorStage;
import de.obvara.tools.conversation.impl.HttpRedirectStage;
import de.obvara.tools.conversation.impl.ResultStage;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.zones.IZone;
import de.obvara.tools.zones.Zone;

import jakarta.ws.rs.WebApplicationException;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Helpers for the conversation service: the root conversation of a zone (the one a client
 * holds) and the properties kept on it.
 */
final public class ConversationServiceTools {

	private static final Attribute ATTR_OOB_ACTIVE = new Attribute(ConversationServiceTools.class.getName() + ".oobActive");

	private static final Attribute ATTR_INTEGRATION_OPTIONS = new Attribute(
			ConversationServiceTools.class.getName() + ".integrationOptions");

	/**
	 * The root conversation set for a zone. Both are held weakly: the root conversation refers to
	 * its zone through its flow, so a strong value would keep the entry for ever.
	 */
	private static final Map<IZone, WeakReference<IConversation<?>>> ROOTS = new WeakHashMap<>();

	/**
	 * The snapshot a client receives: handle and name of <code>conversation</code> with the
	 * published <code>replyStage</code>.
	 */
	public static DtoConversationSnapshot createDtoConversationSnapshot(IConversation<?> conversation,
			DtoReplyStage replyStage) {
		return new DtoConversationSnapshot(conversation.getHandle(), conversation.getName(), replyStage);
	}

	/**
	 * The client's view of <code>stage</code>: a result stage carries the result, an error stage
	 * code, message and status of the failure (the status of a {@link WebApplicationException},
	 * 400 for an invalid argument, else 500), a redirect stage its page; a page is embedded if the
	 * stage says so or the conversation's integration options ask for it, and out of band if the
	 * stage says so or the current step is ({@link #isOobActive(IConversation)}).
	 */
	public static DtoReplyStage createDtoReplyStage(IConversation<?> conversation, IReplyStage stage) {
		if (stage == null) {
			return new DtoReplyStage(DtoReplyStage.TYPE_PROCESSING);
		}
		if (stage instanceof ResultStage) {
			return new DtoResultStage(((ResultStage<?>) stage).getResult());
		}
		DtoReplyStage result = new DtoReplyStage(stage.getType());
		if (stage instanceof ErrorStage) {
			Throwable error = ((ErrorStage) stage).getThrowable();
			result.setError(new DtoReplyStage.Error(error == null ? "error" : ExceptionTools.getCode(error),
					error == null ? null : ExceptionTools.getMessage(error), getStatus(error)));
		} else if (stage instanceof HttpRedirectStage) {
			HttpRedirectStage redirect = (HttpRedirectStage) stage;
			IntegrationOptions options = getIntegrationOptions(conversation);
			result.setUri(redirect.getUri() == null ? null : redirect.getUri().toString());
			result.setOob(redirect.isOob() || isOobActive(conversation));
			result.setEmbedded(redirect.isEmbedded() || (options != null && options.isEmbedded()));
			result.setName(redirect.getName());
			result.setSpecs(redirect.getSpecs());
		}
		return result;
	}

	/**
	 * The integration options recorded on the root conversation (else on
	 * <code>conversation</code>), <code>null</code> if none.
	 */
	public static IntegrationOptions getIntegrationOptions(IConversation<?> conversation) {
		return (IntegrationOptions) rootOrSelf(conversation).getAttribute(ATTR_INTEGRATION_OPTIONS);
	}

	/**
	 * The redirect URI of the integration options, its "${...}" expressions evaluated as
	 * untrusted templates (argument "conversationHandle" is the handle of the root conversation);
	 * <code>null</code> if there is none.
	 */
	public static URI getRedirectUriExpanded(IConversation<?> conversation) {
		IntegrationOptions options = getIntegrationOptions(conversation);
		if (options == null || options.getRedirectUri() == null || options.getRedirectUri().isBlank()) {
			return null;
		}
		IArgs args = Args.create();
		args.put("conversationHandle", rootOrSelf(conversation).getHandle());
		String uri;
		try {
			Object value = TemplateEvaluator.get(Mode.UNTRUSTED).evaluate(options.getRedirectUri(), args);
			uri = value == null ? options.getRedirectUri() : String.valueOf(value);
		} catch (EvaluationException e) {
			throw new IllegalArgumentException("redirect URI template cannot be evaluated", e);
		}
		return URI.create(uri);
	}

	private static int getStatus(Throwable error) {
		WebApplicationException webError = error == null ? null
				: ExceptionTools.getFromChain(error, WebApplicationException.class);
		if (webError != null && webError.getResponse() != null) {
			return webError.getResponse().getStatus();
		}
		if (error != null && ExceptionTools.isInChain(error, IllegalArgumentException.class)) {
			return 400;
		}
		return 500;
	}

	/**
	 * The root conversation of the zone that <code>conversation</code> was created in, or of the
	 * nearest zone above it that has one; <code>null</code> if there is none.
	 */
	public static IConversation<?> getRootConversation(IConversation<?> conversation) {
		if (!(conversation instanceof Conversation)) {
			return null;
		}
		synchronized (ROOTS) {
			for (IZone zone = ((Conversation<?>) conversation).getZone(); zone != null; zone = zone.getParent()) {
				WeakReference<IConversation<?>> reference = ROOTS.get(zone);
				IConversation<?> root = reference == null ? null : reference.get();
				if (root != null) {
					return root;
				}
			}
		}
		return null;
	}

	/**
	 * <code>true</code> if the step running now is out of band (see
	 * {@link #setOobActive(IConversation, boolean)}).
	 */
	public static boolean isOobActive(IConversation<?> conversation) {
		return Boolean.TRUE.equals(rootOrSelf(conversation).getAttribute(ATTR_OOB_ACTIVE));
	}

	private static IConversation<?> rootOrSelf(IConversation<?> conversation) {
		IConversation<?> root = getRootConversation(conversation);
		return root == null ? conversation : root;
	}

	/**
	 * Records on the root conversation (else on <code>conversation</code>) whether the user
	 * finishes the current step out of band, so the client knows not to wait for a redirect back.
	 */
	public static void setOobActive(IConversation<?> conversation, boolean oob) {
		rootOrSelf(conversation).setAttribute(ATTR_OOB_ACTIVE, oob);
	}

	/**
	 * Records how the client integrates the conversation on the root conversation (else on
	 * <code>conversation</code>); <code>null</code> removes them.
	 */
	public static void setIntegrationOptions(IConversation<?> conversation, IntegrationOptions options) {
		IConversation<?> target = rootOrSelf(conversation);
		if (options == null) {
			target.removeAttribute(ATTR_INTEGRATION_OPTIONS);
		} else {
			target.setAttribute(ATTR_INTEGRATION_OPTIONS, options);
		}
	}

	/**
	 * Makes <code>conversation</code> the root of the current zone: conversations created in this
	 * zone or zones forked from it find it with {@link #getRootConversation(IConversation)}.
	 */
	public static void setRootConversation(IConversation<?> conversation) {
		synchronized (ROOTS) {
			ROOTS.put(Zone.getCurrent(), new WeakReference<>(conversation));
		}
	}

	private ConversationServiceTools() {
	}

}
