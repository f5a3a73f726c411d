package de.obvara.tools.functor;

import de.obvara.tools.component.ComponentException;
import de.obvara.tools.component.ComponentTargetException;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.InstanceSpec;

/**
 * Performing functors: create the functor (a factory product) and run it to its result.
 */
public class FunctorTools {

	/**
	 * Runs <code>functor</code> and returns its result. An {@link IStartStop} is started first (a
	 * processor does its work in start); an {@link IResultProvider} then gives the result. Any
	 * other object is its own result.
	 */
	static public Object asResult(Object functor) throws FunctorException {
		if (functor instanceof IStartStop) {
			try {
				((IStartStop) functor).start();
			} catch (ComponentTargetException e) {
				// the failure of the target, not the wrapper
				throw new FunctorExecutionException(e.getMessage(), e.getCause());
			} catch (ComponentException e) {
				throw new FunctorExecutionException(e);
			}
		}
		if (functor instanceof IResultProvider) {
			return ((IResultProvider<?>) functor).getResult();
		}
		return functor;
	}

	/**
	 * Create the instance described by <code>spec</code> and perform it.
	 */
	static public Object perform(InstanceSpec<?> spec) throws FunctorException {
		if (spec == null) {
			throw new FunctorInvocationException("no functor specified"); //$NON-NLS-1$
		}
		Object instance;
		try {
			instance = spec.createInstance();
		} catch (Exception e) {
			throw new FunctorExecutionException(e);
		}
		return performInstance(instance, spec.getArgs());
	}

	/**
	 * Create the functor of the factory <code>id</code> with <code>args</code> and perform it.
	 */
	static public Object perform(String id, IArgs args) throws FunctorException {
		Object instance;
		try {
			instance = FactoryTools.createInstance(id, args);
		} catch (Exception e) {
			throw new FunctorExecutionException(e);
		}
		if (instance == null) {
			throw new FunctorInvocationException("functor '" + id + "' not found"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return performInstance(instance, args);
	}

	@SuppressWarnings("rawtypes")
	static protected Object performInstance(Object instance, IArgs args) throws FunctorException {
		if (instance instanceof IFunctor) {
			return ((IFunctor) instance).perform(new FunctorCall(null, args));
		}
		return asResult(instance);
	}

	private FunctorTools() {
	}
}
