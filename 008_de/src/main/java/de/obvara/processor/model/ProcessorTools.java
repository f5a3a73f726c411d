package de.obvara.processor.model;

import de.obvara.tools.component.ComponentException;
import de.obvara.tools.component.ComponentTargetException;
import de.obvara.tools.component.IActivateDeactivate;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.FunctorInternalException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class ProcessorTools {

	/**
	 * An IProcessor instance is used as is; anything else goes to FactoryTools with the same args.
	 * Null yields null, which process turns into a null result.
	 */
	private static IProcessor createProcessor(Object processorObject, IArgs args)
			throws ObjectCreationException {
		if (processorObject == null) {
			return null;
		}
		if (processorObject instanceof IProcessor) {
			return (IProcessor) processorObject;
		} else {
			return (IProcessor) FactoryTools
					.createInstance(processorObject, args);
		}
	}

	/**
	 * Return the processor found in {@link IArgs} under <code>key</code>.
	 * 
	 * <p>
	 * The processor can be an {@link IProcessor} or a {@link Map}. A map is
	 * mandatoryly expected to have at least an element with first key
	 * 'processor', which is the id of the associated processor factory. It can
	 * optionally contain an element 'args' with a value that is an {@link IArgs}
	 * , so that the resulting procesor will be instantiated with this args
	 * (default is empty args).
	 * 
	 * <p>
	 * If there is no processor for <code>key</code> in <code>args</code>,
	 * <code>defaultValue</code> is taken.
	 * 
	 * <p>
	 * If the object found is an id for a processor factory, this processor
	 * factory will be looked up and instantiated with arguments constructed by
	 * picking out the portion with prefix <code>key.args</code> from
	 * <code>args</code>.
	 * 
	 * 
	 * @param args
	 * @param key
	 * @param defaultValue
	 * 
	 * @return The processor associated by name.
	 */
	public static IProcessor getArgProcessor(IArgs args, String key,
			Object defaultValue) throws ObjectCreationException {
		Object value = null;

		if (args != null) {
			value = args.get(key);
		}
		if (value == null) {
			value = defaultValue;
		}
		if (value instanceof IProcessor) {
			return (IProcessor) value;
		}
		if (value instanceof Map) {
			Map map = (Map) value;
			String processorName = (String) map.get("processor"); //$NON-NLS-1$
			IArgs processorArgs = ArgTools.toArgs(map.get("args")); //$NON-NLS-1$
			if (processorArgs == null) {
				processorArgs = Args.create();
			}
			// A map without a "processor" entry matches none of the later type checks, so the
			// method ends up returning null.
			if (processorName != null) {
				IFactory factory = Outlet.get().lookupFactory(processorName);
				if (factory != null) {
					return (IProcessor) factory.createInstance(processorArgs);
				}
				// An unknown factory id gives null rather than an exception.
				return null;
			}
		}
		if (value instanceof String) {
			// If the lookup finds nothing, value becomes null and the method returns null.
			value = Outlet.get().lookupFactory((String) value);
		}
		if (value instanceof IFactory) {
			// Factory instances get the sub-args under the key's "args" prefix, or empty args if
			// there are none.
			return (IProcessor) ((IFactory) value).createInstance(ArgTools
					.getArgs(args, ArgTools.prefix(key, "args"), Args.create()));
		}
		return null;
	}

	public static IFactory getArgProcessorFactory(IArgs args, String key,
			Object defaultValue) {
		Object value = null;

		if (args != null) {
			value = args.get(key);
		}
		if (value == null) {
			value = defaultValue;
		}
		if (value instanceof IProcessor) {
			return ((IProcessor) value).getFactory();
		}
		if (value instanceof Map) {
			String processorName = (String) ((Map) value).get("processor"); //$NON-NLS-1$
			return Outlet.get().lookupFactory(processorName);
		}
		if (value instanceof String) {
			return Outlet.get().lookupFactory((String) value);
		}
		if (value instanceof IFactory) {
			return (IFactory) value;
		}
		return null;
	}

	/**
	 * Unlike the other lookups, defaultId is returned as a plain id. A map without "processor"
	 * gives null, not defaultId.
	 */
	public static String getArgProcessorFactoryId(IArgs args, String key,
			String defaultId) {
		if (args == null) {
			return defaultId;
		}
		Object value = args.get(key);
		if (value == null) {
			return defaultId;
		}
		if (value instanceof IProcessor) {
			return ((IProcessor) value).getFactory().getId();
		}
		if (value instanceof Map) {
			return (String) ((Map) value).get("processor"); //$NON-NLS-1$
		}
		if (value instanceof String) {
			return (String) value;
		}
		if (value instanceof IFactory) {
			return ((IFactory) value).getId();
		}
		return defaultId;
	}

	/**
	 * A functor implementation delegating to an {@link IProcessor}.
	 * 
	 * @param processorObject
	 * @param args
	 * @return The result of the operation
	 * @throws FunctorException
	 */
	@SuppressWarnings("unchecked")
	public static Object perform(Object processorObject, IArgs args)
			throws FunctorException {
		IProcessor processor;
		try {
			processor = createProcessor(processorObject, args);
		} catch (ObjectCreationException e) {
			throw new FunctorExecutionException(e);
		}
		if (ArgTools.getBoolean(args,
				IProcessor.ARG_WAIT_FOR_COMPLETION, false)) {
			if (processor instanceof Future) {
				// The return value of process is dropped; the result comes from the Future once it
				// completes.
				process(processor);
				try {
					return ((Future) processor).get();
				} catch (CancellationException e) {
					// Cancellation of the Future is reported as a functor cancellation, not an
					// execution failure.
					throw new FunctorCancelledException();
				} catch (InterruptedException e) {
					throw new FunctorInternalException(e);
				} catch (ExecutionException e) {
					// The cause is unwrapped so callers see the processor's own FunctorException.
					// Without a cause, the ExecutionException itself is wrapped.
					Throwable e1 = e.getCause() == null ? e : e.getCause();
					if (e1 instanceof FunctorException) {
						throw (FunctorException) e1;
					} else {
						throw new FunctorExecutionException(e1);
					}
				}
			}
		}
		return process(processor);
	}

	/**
	 * @param processor
	 *            The processor to use
	 * @return The return value
	 * @throws FunctorException
	 *             If creating or executing the functor has failed.
	 */
	public static Object process(IProcessor processor) throws FunctorException {
		if (processor != null) {
			try {
				processor.start();
			} catch (ComponentTargetException e) {
				// The message and cause of the target exception are passed on, not the wrapper
				// itself.
				throw new FunctorExecutionException(e.getMessage(),
						e.getCause());
			} catch (ComponentException e) {
				throw new FunctorExecutionException(e);
			}
		} else {
			return null;
		}
		// A processor is activated only if start left it started. The result is read either way.
		if (processor.isStarted() && processor instanceof IActivateDeactivate) {
			((IActivateDeactivate) processor).activate();
		}
		return processor.getResult();
	}

	/**
	 * Create the processor described by <i>processorSpec</i> and start it.
	 * 
	 * @param processorSpec
	 *            Identifies the processor to create
	 * @param args
	 * 
	 * @return A running processor or null
	 * 
	 * @throws ObjectCreationException
	 *             If creating or starting the processor has failed.
	 */
	public static IProcessor startProcessor(String processorSpec, IArgs args)
			throws ObjectCreationException {
		IProcessor processor = (IProcessor) FactoryTools.createInstance(
				processorSpec, args);
		if (processor != null) {
			try {
				processor.start();
			} catch (ComponentException e) {
				// Start failures are reported as creation failures, so callers handle a single
				// exception type.
				throw new ObjectCreationException(e);
			}
		} else {
			return null;
		}

		if (processor.isStarted() && processor instanceof IActivateDeactivate) {
			((IActivateDeactivate) processor).activate();
		}
		return processor;
	}

	private ProcessorTools() {
	}
}
