/*
 * Builds one context per configured module over a shared subject. It runs their authentications
 * strictly one after another by chaining conversations, and tears them down in reverse order.
 * initFromArgs turns the "authentication" argument into modules appended to the list. Each context
 * copies the module list into its own contexts when it is constructed, so modules added later do
 * not reach contexts that already exist.
 */
package de.obvara.aaa.authenticate.module.composite;

import de.obvara.aaa.authenticate.api.IAuthenticationContext;
import de.obvara.aaa.authenticate.api.IAuthenticationModule;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.security.auth.Subject;

/**
 * Authenticates with several modules one after the other, all on the same subject. Without
 * modules an authentication succeeds at once.
 */
public class CompositeAuthenticationModule implements IAuthenticationModule {

	/**
	 * The argument naming the modules: an instance spec, or a list of them.
	 */
	public static final String ARG_AUTHENTICATION = "authentication";

	/**
	 * Runs the contexts of the modules in order.
	 */
	protected static class CompositeAuthenticationContext implements IAuthenticationContext {

		private final List<IAuthenticationContext> contexts = new ArrayList<>();

		private Subject subject;

		protected CompositeAuthenticationContext(List<IAuthenticationModule> modules, Subject subject) {
			// The subject is settled before any module context is created, so every module gets
			// the same subject object; a null argument yields a fresh empty one.
			this.subject = subject == null ? new Subject() : subject;
			for (IAuthenticationModule module : modules) {
				contexts.add(module.createContext(this.subject));
			}
		}

		@Override
		public IConversation<Void> authenticate(IArgs authenticationArgs) {
			// Starting from a conversation that is already completed means an empty module list
			// gives an authentication that finishes at once.
			IConversation<Void> result = Conversation.completed(null);
			for (IAuthenticationContext context : contexts) {
				// Each module's authenticate starts only when the previous conversation completes,
				// so module two runs after module one; the lambda captures this iteration's
				// context.
				result = result.thenCompose(v -> context.authenticate(authenticationArgs));
			}
			return result;
		}

		@Override
		public void deauthenticate() {
			// Walks backwards so the module that authenticated last is deauthenticated first, the
			// mirror of authenticate.
			for (int i = contexts.size() - 1; i >= 0; i--) {
				contexts.get(i).deauthenticate();
			}
		}

		@Override
		public Subject getSubject() {
			return subject;
		}
	}

	private String id = "composite";

	private final List<IAuthenticationModule> modules = new ArrayList<>();

	public void addModule(IAuthenticationModule module) {
		modules.add(module);
	}

	@Override
	public IAuthenticationContext createContext(Subject subject) {
		return new CompositeAuthenticationContext(modules, subject);
	}

	@Override
	public String getId() {
		return id;
	}

	public List<IAuthenticationModule> getModules() {
		// A read-only view; changes go through addModule.
		return Collections.unmodifiableList(modules);
	}

	/**
	 * Adds the modules named by "authentication" in <code>args</code> (none if absent).
	 */
	public void initFromArgs(IArgs args) throws ObjectCreationException {
		Object value = args == null ? null : ArgTools.getObject(args, ARG_AUTHENTICATION, null);
		if (value == null) {
			return;
		}
		List<Object> specs = new ArrayList<>();
		// Three shapes are accepted. A List is taken as a list of specs. An IArgs whose first
		// binding has no name, and which is not itself an instance spec, is treated as a
		// positional list and converted. Anything else is one spec. Example: an IArgs holding
		// unnamed entries A and B becomes two modules.
		if (value instanceof List) {
			specs.addAll((List<?>) value);
		} else if (value instanceof IArgs && !InstanceSpec.isInstanceSpec((IArgs) value) && ((IArgs) value).size() > 0
				&& ((IArgs) value).bindings().next().getName() == null) {
			specs.addAll(ArgTools.toList((IArgs) value));
		} else {
			specs.add(value);
		}
		for (Object spec : specs) {
			InstanceSpec<IAuthenticationModule> instanceSpec = InstanceSpec.toInstanceSpec(spec, IAuthenticationModule.class);
			// Entries for which toInstanceSpec returns null are skipped without error.
			if (instanceSpec != null) {
				addModule(instanceSpec.createInstance());
			}
		}
	}

	public void setId(String id) {
		this.id = id;
	}

}
