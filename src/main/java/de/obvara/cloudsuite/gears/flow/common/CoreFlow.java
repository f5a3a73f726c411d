package de.obvara.cloudsuite.gears.flow.common;

import de.obvara.aaa.authenticate.api.IAuthentication;
import de.obvara.cloudsuite.flow.common.CommonFlow;
import de.obvara.tools.expression.IStringEvaluator;

import java.util.ArrayList;
import java.util.List;

/**
 * A flow of the gears core: it runs with the authentication of the request that created it and
 * with additional expression resolvers that are attached while it runs.
 */
public abstract class CoreFlow extends CommonFlow {

	private IAuthentication authenticationContext;

	private final List<IStringEvaluator> additionalResolvers = new ArrayList<>();

	public void addAdditionalResolver(IStringEvaluator resolver) {
		additionalResolvers.add(resolver);
	}

	public List<IStringEvaluator> getAdditionalResolvers() {
		return additionalResolvers;
	}

	public IAuthentication getAuthenticationContext() {
		return authenticationContext;
	}

	public void setAuthenticationContext(IAuthentication authenticationContext) {
		this.authenticationContext = authenticationContext;
	}

}
