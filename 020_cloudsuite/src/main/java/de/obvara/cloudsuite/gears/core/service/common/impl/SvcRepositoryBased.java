/*
 * Extends the common service with repository-backed configuration and a per-flow execution
 * context. Configurations are built from the subclass's configuration type and an ObjectMapper
 * created at init, falling back to a subclass default, and request variables are then merged into
 * them. createZone forks a zone from the current one. Entering it runs a chain of blocks that sets
 * the correlation id, locale, restricted identification, authentication, principal context and
 * resolvers; leaving it unwinds the stack that entering recorded. runInContext runs a function
 * inside that zone, so createZone must have been called for the flow first.
 */
package de.obvara.cloudsuite.gears.core.service.common.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.aaa.authenticate.api.AuthenticationProvider;
import de.obvara.aaa.authenticate.api.IAuthentication;
import de.obvara.cloudsuite.flow.common.CommonFlow;
import de.obvara.cloudsuite.flow.common.FlowConfiguration;
import de.obvara.cloudsuite.flow.common.IConfigurationProvider;
import de.obvara.cloudsuite.gears.core.service.common.api.FlowOptions;
import de.obvara.cloudsuite.gears.core.service.common.api.RequestFlowCreate;
import de.obvara.cloudsuite.gears.core.service.common.api.ResultCommon;
import de.obvara.cloudsuite.gears.flow.common.CoreFlow;
import de.obvara.cloudsuite.gears.flow.common.RepositoryBasedFlow;
import de.obvara.cloudsuite.gears.model.entity.principal.PrincipalContext;
import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryItem;
import de.obvara.cloudsuite.gears.repository.impl.RestrictedIdentificationProvider;
import de.obvara.cloudsuite.gears.service.jackson.JacksonMapperTools;
import de.obvara.tools.blocks.Blocks;
import de.obvara.tools.blocks.IBlock;
import de.obvara.tools.blocks.IStack;
import de.obvara.tools.blocks.Stack;
import de.obvara.tools.correlation.CorrelationProvider;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.ReflectiveResolver;
import de.obvara.tools.expression.ThreadContextAwareResolver;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.nls.INlsContext;
import de.obvara.tools.nls.NlsContext;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.zones.IZone;
import de.obvara.tools.zones.Zone;
import de.obvara.tools.zones.ZoneSpec;

import jakarta.annotation.PostConstruct;
import jakarta.ws.rs.InternalServerErrorException;

import java.io.IOException;
import java.util.Locale;
import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class SvcRepositoryBased<R extends ResultCommon, C extends FlowConfiguration>
		extends SvcCommon<R> {

	public static final String RESOLVER_FLOW = "flow";
	public static final String RESOLVER_PRINCIPAL = "principal";
	public static final String RESOLVER_SIGNERCREATE = "signerCreate";

	public static final String ARG_SIGNER_CREATE = "signerCreate";

	/**
	 * A private object identity used as the scope key, so it cannot collide with any string key in
	 * the scope.
	 */
	private static final Object PROP_AUTHENTICATION = new Object();

	@Autowired
	private PrincipalContext principalContext;

	@Autowired
	private IRepository repository;

	@Autowired
	private IConfigurationProvider configurationProvider;

	private ObjectMapper objectMapper;

	protected C createConfiguration(Object configuration) {
		C result = FlowConfiguration.createConfiguration(configuration, getConfigurationType(),
				getConfigurationProvider(), getObjectMapper());
		// When no configuration can be built from the input, the subclass default is used instead.
		if (result == null) {
			result = createDefaultConfiguration();
		}
		return result;
	}

	protected IBlock createDecorator(final CoreFlow flow) {
		// prepare the zone; register context eminent information globally
		// but only if supplied
		return Blocks.create(scope -> {
			// This first block has no leave step, so the correlation id added here is not removed
			// by this decorator.
			CorrelationProvider.get().addCorrelationId(flow.getId());
			return null;
		}).chain(Blocks.create(scope -> {
			String lang = FlowOptions.getLang(flow);
			INlsContext nlsContext = NlsContext.get();
			// With no language, or when a locale is already pushed, the current locale is pushed
			// again. This means the leave step's pop always has a matching push.
			if (StringTools.isEmpty(lang) || nlsContext.isLocalePushed()) {
				nlsContext.pushLocale(nlsContext.getLocale());
			} else {
				// For example, "de-CH" becomes the locale de_CH.
				Locale locale = Locale.forLanguageTag(lang);
				nlsContext.pushLocale(locale);
			}
			return null;
		}, scope -> NlsContext.get().popLocale())).chain(Blocks.create(scope -> {
			String ri = FlowOptions.getRestrictedIdentification(flow);
			RestrictedIdentificationProvider.enter(ri);
			return null;
		}, scope -> RestrictedIdentificationProvider.leave())).chain(Blocks.create(scope -> {
			// remember the current authentication
			IAuthentication oldAuthentication = AuthenticationProvider.get().getAuthentication();
			// each run has an options based authentication context
			IAuthentication flowAuthentiction = flow.getAuthenticationContext();
			// now set the local options based authentication
			AuthenticationProvider.get().setAuthentication(flowAuthentiction);
			// The previous authentication is kept in the scope so the leave step below can restore
			// it.
			scope.put(PROP_AUTHENTICATION, oldAuthentication);
			return null;
		}, scope -> {
			// restore the previous authentication
			IAuthentication oldAuthentication = (IAuthentication) scope.get(PROP_AUTHENTICATION);
			AuthenticationProvider.get().setAuthentication(oldAuthentication);
		})).chain(Blocks.create(scope -> {
			getPrincipalContext().enter(flow);
			return null;
		}, scope -> getPrincipalContext().leave())).chain(Blocks.create(scope -> {
			// enter this runs resolvers
			return ThreadContextAwareResolver.attach(flow.getAdditionalResolvers());
		}, scope -> ThreadContextAwareResolver.detach(flow.getAdditionalResolvers())));
	}

	protected abstract C createDefaultConfiguration();

	protected ObjectMapper createObjectMapper() {
		return JacksonMapperTools.createObjectMapper(getRepository());
	}

	/**
	 * Create an {@link MapResolver} to evaluate expressions
	 *
	 * Variables with these names are available to be addressed by expressions:
	 * <ul>
	 * <li>flow: Object representing the flow</li>
	 * <li>principal: Object representing the principal context</li>
	 * </ul>
	 *
	 * @return The top resolver for this flow
	 */
	protected MapResolver createResolver(CommonFlow flow) {
		// A strict resolver holding exactly the two entries added below.
		MapResolver mapResolver = MapResolver.createStrict();
		// the flow
		mapResolver.put(RESOLVER_FLOW, new ReflectiveResolver(flow));
		// the Principal
		mapResolver.put(RESOLVER_PRINCIPAL, getPrincipalContext());
		return mapResolver;
	}

	protected IZone createZone(CoreFlow flow) {
		ZoneSpec spec = ZoneSpec.with(flow.getId());
		IBlock statement = createDecorator(flow);
		// Each activation gets a fresh stack, stored under "stack" before the decorator runs so
		// the leave step can find it.
		spec.setOnEnter(activation -> {
			IStack stack = new Stack();
			activation.put("stack", stack);
			statement.runTry(stack, activation);
		});
		spec.setOnLeave(activation -> {
			IStack stack = (IStack) activation.get("stack");
			// The stack is unwound only when one was recorded, so leaving an activation that never
			// entered does nothing.
			if (stack != null) {
				stack.unwind(activation);
			}
		});
		// The zone is forked from whatever zone the calling thread is in at this point and stored
		// on the flow for runInContext.
		IZone zone = Zone.getCurrent().fork(spec);
		flow.setZone(zone);
		return zone;
	}

	protected C getConfiguration(RequestFlowCreate request) {
		C config = createConfiguration(request.getConfiguration());
		// Request variables are merged into the configuration's variables after creation, layering
		// them on what the configuration defines.
		ArgTools.putAllDeep(config.getVariables(), request.getVariables());
		return config;
	}

	protected IConfigurationProvider getConfigurationProvider() {
		return configurationProvider;
	}

	protected abstract Class<C> getConfigurationType();

	public ObjectMapper getObjectMapper() {
		return objectMapper;
	}

	protected PrincipalContext getPrincipalContext() {
		return principalContext;
	}

	protected IRepository getRepository() {
		return repository;
	}

	@PostConstruct
	public void init() {
		// The mapper needs the injected repository, which is available once @PostConstruct runs;
		// createConfiguration depends on this mapper.
		objectMapper = createObjectMapper();
	}

	protected RepositoryItem resolveRepoPath(String path) {
		try {
			return getRepository().lookupItem(path);
		} catch (IOException e) {
			// An I/O failure during lookup is reported as a 500 that names the path.
			throw new InternalServerErrorException("failed read repository data '" + path + "'", e);
		}
	}

	protected <F extends RepositoryBasedFlow, T> T runInContext(F flow, Function<F, T> f) throws Exception {
		// f runs inside the flow's zone, so the decorator's context is active for its duration;
		// the zone comes from createZone.
		return Zone.wrap(flow.getZone(), f).apply(flow);
	}

	public void setObjectMapper(ObjectMapper objectMapper) {
		this.objectMapper = objectMapper;
	}

}
