/*
 * Keeps a stack of attached resolver collections for each thread. Attach pushes a collection,
 * detach removes it by identity, and evaluate asks the collections from newest to oldest, and each
 * resolver in its own order, returning the first value that does not fail.
 */
package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;

/**
 * The resolvers attached to a thread (a stack of collections, the latest attached is asked
 * first); the collections are kept, not copied, so resolvers added to one later take part.
 */
class ContextResolvers {

	final private ThreadLocal<Deque<Collection<? extends IStringEvaluator>>> attached;

	ContextResolvers(boolean inheritable) {
		super();
		if (inheritable) {
			attached = new InheritableThreadLocal<>() {
				@Override
				protected Deque<Collection<? extends IStringEvaluator>> childValue(
						Deque<Collection<? extends IStringEvaluator>> parentValue) {
					// A child thread gets its own copy of the parent's stack, so its attach and
					// detach calls leave the parent's stack unchanged.
					return new ArrayDeque<>(parentValue);
				}

				@Override
				protected Deque<Collection<? extends IStringEvaluator>> initialValue() {
					return new ArrayDeque<>();
				}
			};
		} else {
			attached = ThreadLocal.withInitial(ArrayDeque::new);
		}
	}

	Object attach(Collection<? extends IStringEvaluator> resolvers) {
		if (resolvers != null) {
			attached.get().push(resolvers);
		}
		return resolvers;
	}

	void detach(Collection<? extends IStringEvaluator> resolvers) {
		Deque<Collection<? extends IStringEvaluator>> stack = attached.get();
		for (Iterator<Collection<? extends IStringEvaluator>> it = stack.iterator(); it.hasNext();) {
			// Matches by identity from the top, so only the newest entry of that same collection
			// object is removed.
			if (it.next() == resolvers) {
				it.remove();
				break;
			}
		}
		if (stack.isEmpty()) {
			attached.remove();
		}
	}

	Object evaluate(String expression, IArgs args) throws EvaluationException {
		EvaluationException last = null;
		// Loops over copies, so attach or detach calls made during evaluation don't disturb the
		// iteration.
		for (Collection<? extends IStringEvaluator> resolvers : new ArrayList<>(attached.get())) {
			for (IStringEvaluator resolver : new ArrayList<>(resolvers)) {
				try {
					return resolver.evaluate(expression, args);
				} catch (EvaluationException e) {
					last = e;
				}
			}
		}
		throw new EvaluationException("can't evaluate '" + expression + "' in context", last); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
