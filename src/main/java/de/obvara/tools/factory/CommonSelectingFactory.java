package de.obvara.tools.factory;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A factory that hands each call on to a factory selected from the args.
 */
public abstract class CommonSelectingFactory<T> extends CommonFactory<T> {

	protected CommonSelectingFactory() {
		super();
	}

	@SuppressWarnings("unchecked")
	public T createInstance(IArgs args) throws ObjectCreationException {
		IFactory<?> target;
		try {
			target = selectTargetFactory(args);
		} catch (ObjectCreationException e) {
			throw e;
		} catch (Exception e) {
			throw new ObjectCreationException(e);
		}
		if (target == null) {
			throw new ObjectCreationException("no factory selected by " + getId()); //$NON-NLS-1$
		}
		return (T) target.createInstance(args);
	}

	/**
	 * The factory to create the instance for args, or null if there is none.
	 */
	@SuppressWarnings("rawtypes")
	protected abstract IFactory selectTargetFactory(IArgs args) throws Exception;

}
