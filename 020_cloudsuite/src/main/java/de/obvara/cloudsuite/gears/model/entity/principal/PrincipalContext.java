/*
 * Groups the injected principal providers. enter and leave are passed on to each provider in list
 * order. As a string evaluator, it treats the expression as a role name and returns the principal
 * that the matching provider currently holds.
 */
package de.obvara.cloudsuite.gears.model.entity.principal;

import de.obvara.cloudsuite.gears.core.service.common.api.IOptionSupport;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.expression.ContainerResolver;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class PrincipalContext implements IStringEvaluator {

	/**
	 * Injection is optional; with no providers the list stays empty, and every lookup then yields
	 * null.
	 */
	@Autowired(required=false)
	private List<IPrincipalProvider> principalProviders = new ArrayList<IPrincipalProvider>();
	private final IStringEvaluator resolver = new ContainerResolver() {
		@Override
		protected Object basicEvaluate(String expression, IArgs args)
				throws EvaluationException {
			// The expression text itself is used as the role.
			return getPrincipal(expression);
		}
	};

	public void enter(IOptionSupport optionSupport) {
		// Each provider pushes its own principal, so leave must follow, letting every provider pop
		// again.
		ExceptionTools.forEach(principalProviders, (each) -> each
				.enter(optionSupport));
	}

	@Override
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		return resolver.evaluate(expression, args);
	}

	public IPrincipal getPrincipal(String role) {
		IPrincipalProvider provider = getPrincipalProvider(role);
		return provider == null ? null : provider.getPrincipal();
	}

	public IPrincipalProvider getPrincipalProvider(String role) {
		// A null role gives null. An exact, case-sensitive match comes first, then a
		// case-insensitive suffix match on ':' plus the role: for example, role 'Signer' finds a
		// provider whose role is 'app:signer'.
		if (role != null) {
			for (IPrincipalProvider provider : principalProviders) {
				if (role.equals(provider.getRole())) {
					return provider;
				}
			}
			String suffix = (":" + role).toLowerCase();
			for (IPrincipalProvider provider : principalProviders) {
				if (provider.getRole().toLowerCase().endsWith(suffix)) {
					return provider;
				}
			}
		}
		return null;
	}

	public void leave() {
		ExceptionTools.forEach(principalProviders, IPrincipalProvider::leave);
	}
}
