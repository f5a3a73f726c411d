/*
 * Serves as the base for services that run repository-backed flows. It builds a typed flow
 * configuration from a request body, falling back to a subclass default, and merges the request
 * variables into it. createZone forks the current zone for a flow and attaches the context chain
 * built by createDecorator, and runInContext later applies work inside that zone. The object
 * mapper used for parsing configurations is built in init from the repository, so parsing depends
 * on init or setObjectMapper having run first.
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
import de.obvara.tools.blocks.IScope;
import de.obvara.tools.blocks.State;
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
     * Key under which the authentication that was active before the flow is kept in the block
     * scope; a plain Object instance matches only itself, so no other scope entry can collide with
     * it.
     */
    private static final Object PROP_AUTHENTICATION = new Object();

    @Autowired
    private PrincipalContext principalContext;

    @Autowired
    private IRepository repository;

    @Autowired
    private IConfigurationProvider configurationProvider;

    private ObjectMapper objectMapper;

    protected C createConfiguration(Object body) {
        // A null result from the factory is replaced by the subclass's default configuration, so
        // callers always receive a configuration object.
        C result = FlowConfiguration.createConfiguration(body, getConfigurationType(),
                getConfigurationProvider(), getObjectMapper());
        if (result == null) {
            result = createDefaultConfiguration();
        }
        return result;
    }

    protected IBlock createDecorator(CoreFlow flow) {
        // Chains six blocks in order: correlation id, locale, restricted identification,
        // authentication, principal context and extra resolvers; each block after the first pairs
        // its setup lambda with a second lambda that undoes it on unwind.
        return Blocks.create(scope -> {
            // Register the flow id as correlation id
            CorrelationProvider.get().addCorrelationId(flow.getId());
            return null;
        }).chain(Blocks.create(scope -> {
            // Push the Locale for this flow
            String lang = FlowOptions.getLang(flow);
            INlsContext nlsContext = NlsContext.get();
            // A language option is applied only when no locale is already pushed, e.g. "de"
            // becomes Locale.forLanguageTag("de"); otherwise the current locale is pushed again,
            // so the pop step below always has a matching push.
            if (!StringTools.isEmpty(lang) && !nlsContext.isLocalePushed()) {
                Locale locale = Locale.forLanguageTag(lang);
                nlsContext.pushLocale(locale);
            } else {
                nlsContext.pushLocale(nlsContext.getLocale());
            }
            return null;
        }, scope -> {
            // Pop the locale
            NlsContext.get().popLocale();
        })).chain(Blocks.create(scope -> {
            // push restricted identification
            String ri = FlowOptions.getRestrictedIdentification(flow);
            RestrictedIdentificationProvider.enter(ri);
            return null;
        }, scope -> {
            RestrictedIdentificationProvider.leave();
        })).chain(Blocks.create(scope -> {
            IAuthentication oldAuthentication = AuthenticationProvider.get().getAuthentication();
            IAuthentication flowAuthentiction = flow.getAuthenticationContext();
            AuthenticationProvider.get().setAuthentication(flowAuthentiction);
            // The previous authentication, even when null, is saved in the scope so the leave step
            // can restore it after the flow's authentication was installed.
            scope.put(PROP_AUTHENTICATION, oldAuthentication);
            return null;
        }, scope -> {
            IAuthentication oldAuthentication = (IAuthentication) scope.get(PROP_AUTHENTICATION);
            AuthenticationProvider.get().setAuthentication(oldAuthentication);
        })).chain(Blocks.create(scope -> {
            getPrincipalContext().enter(flow);
            return null;
        }, scope -> {
            getPrincipalContext().leave();
        })).chain(Blocks.create(scope -> {
            // Unlike the other blocks, this one returns the value of attach as its result.
            return ThreadContextAwareResolver.attach(flow.getAdditionalResolvers());
        }, scope -> {
            ThreadContextAwareResolver.detach(flow.getAdditionalResolvers());
        }));
    }

    protected abstract C createDefaultConfiguration();

    protected ObjectMapper createObjectMapper() {
        return JacksonMapperTools.createObjectMapper(getRepository());
    }

    protected MapResolver createResolver(CommonFlow flow) {
        MapResolver mapResolver = MapResolver.createStrict();
        mapResolver.put(RESOLVER_FLOW, new ReflectiveResolver(flow));
        mapResolver.put(RESOLVER_PRINCIPAL, getPrincipalContext());
        return mapResolver;
    }

    protected IZone createZone(CoreFlow flow) {
        ZoneSpec spec = ZoneSpec.with(flow.getId());
        // One State instance is shared by both hooks: entering runs the decorator chain against
        // it, and leaving unwinds what that chain recorded in it.
        IScope scope = new State();
        IBlock statement = createDecorator(flow);
        spec.setOnEnter(zone -> statement.runTry(scope));
        spec.setOnLeave(zone -> scope.unwind());
        // derive from current zone
        IZone zone = Zone.getCurrent().fork(spec);
        // bind the zone to the flow
        flow.setZone(zone);
        return zone;
    }

    protected C getConfiguration(RequestFlowCreate request) {
        C config = createConfiguration(request.getConfiguration());
        // Request variables are merged deeply into the configuration's variables, so nested maps
        // are combined rather than replaced wholesale.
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

    /**
     * Runs after the autowired fields are injected, because createObjectMapper needs the
     * repository.
     */
    @PostConstruct
    public void init() {
        objectMapper = createObjectMapper();
    }

    /**
     * Wraps a failed repository read as an HTTP 500 error whose message includes the path, so
     * callers need not handle IOException.
     */
    protected RepositoryItem resolveRepoPath(String path) {
        try {
            return getRepository().lookupItem(path);
        } catch (IOException e) {
            throw new InternalServerErrorException(
                    "failed read repository data '" + path + "'", e);
        }
    }

    protected <F extends RepositoryBasedFlow, T> T runInContext(F flow, Function<F, T> f)
            throws Exception {
        // The flow must already carry a zone from createZone, because the function is applied to
        // the flow inside flow.getZone().
        return Zone.wrap(flow.getZone(), f).apply(flow);
    }

    public void setObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

}
