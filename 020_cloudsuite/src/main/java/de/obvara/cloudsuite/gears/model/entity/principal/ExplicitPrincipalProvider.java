/*
 * Supplies a per-thread principal for one configured role. enter looks up the principal named in a
 * flow's options through the DAO and pushes it onto a per-thread stack; getPrincipal reads the top
 * of the stack, and leave pops it. Each enter must be paired with a later leave, so that nested
 * flows on one thread each see their own principal and the outer one returns afterwards. init
 * checks that a DAO and a non-empty role were injected.
 */
package de.obvara.cloudsuite.gears.model.entity.principal;

import de.obvara.cloudsuite.gears.core.service.common.api.FlowOptions;
import de.obvara.cloudsuite.gears.core.service.common.api.IOptionSupport;
import de.obvara.tools.concurrent.ForwardedThreadLocal;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.string.StringTools;

import jakarta.annotation.PostConstruct;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public class ExplicitPrincipalProvider implements IPrincipalProvider {

	/**
	 * Sentinel pushed in place of a missing principal, because ArrayDeque rejects null elements;
	 * getPrincipal maps it back to null.
	 */
	private static final IPrincipal NULL = new IPrincipal() {

		@Override
		public IClaim getClaim(String name) {
			return null;
		}

		@Override
		public List<IClaim> getClaims() {
			return null;
		}

		@Override
		public String getId() {
			return null;
		}

		@Override
		public String getName() {
			return null;
		}

	};

	/**
	 * Each thread gets its own stack, which starts empty on first access.
	 */
	private final ThreadLocal<Deque<IPrincipal>> principals = new ForwardedThreadLocal<Deque<IPrincipal>>() {
		@Override
		protected Deque<IPrincipal> initialValue() {
			return new ArrayDeque<IPrincipal>();
		}
	};

	private String role;
	private IPrincipalDao principalDao;

	@Override
	public void enter(IOptionSupport optionSupport) {
		Deque<IPrincipal> valueHolder = principals.get();
		try {
			Object option = FlowOptions.getPrincipal(optionSupport);
			IPrincipal principal = getPrincipalDao().lookupItem(option);
			valueHolder.push(principal == null ? NULL : principal);
		} catch (Exception e) {
			// The sentinel is pushed even when the lookup fails, so the paired leave still pops a
			// matching entry; the error is then rethrown typed as IllegalArgumentException.
			valueHolder.push(NULL);
			throw ExceptionTools.createTyped(e,
				IllegalArgumentException.class);
		}
	}

	@Override
	public IPrincipal getPrincipal() {
		Deque<IPrincipal> valueHolder = principals.get();
		// peek returns null on an empty stack, so a call outside enter/leave also yields null.
		IPrincipal value = valueHolder.peek();
		return value == NULL ? null : value;
	}

	public IPrincipalDao getPrincipalDao() {
		return principalDao;
	}

	@Override
	public String getRole() {
		return role;
	}

	@PostConstruct
	public void init() {
		if (getPrincipalDao() == null) {
			throw new IllegalArgumentException("principalDao required");
		}
		if (StringTools.isEmpty(getRole())) {
			throw new IllegalArgumentException("role required");
		}
	}

	@Override
	public void leave() {
		Deque<IPrincipal> valueHolder = principals.get();
		// pop throws NoSuchElementException if there was no preceding enter on this thread.
		valueHolder.pop();
	}

	public void setPrincipalDao(IPrincipalDao principalDao) {
		this.principalDao = principalDao;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
