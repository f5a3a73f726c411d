package de.obvara.tools.factory;

import java.util.Set;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;

/**
 * Base of factories that create a new instance for every call: the arguments are prepared, the
 * instance is created by {@link #basicCreateInstance(IArgs)} and then configured. The factory may
 * be configured from an element (its "id") and has a life cycle and preferences named by its id.
 */
public abstract class CommonInstantiatingFactory<T> extends CommonFactory<T> implements IStartStop {

	private static final String ATTR_ID = "id"; //$NON-NLS-1$

	/** Guards the state of this factory and of its subclasses. */
	protected final Object lock = new Object();

	private String id;

	private IPreferences preferences;

	private boolean started;

	protected CommonInstantiatingFactory() {
		super();
	}

	/**
	 * Create the instance from the prepared args.
	 */
	protected abstract T basicCreateInstance(IArgs args) throws ObjectCreationException;

	/**
	 * Configure a new instance: a {@link CommonObject} gets this factory and the args unless it has
	 * its own, and the instance is initialized.
	 */
	protected void basicCreateInstanceConfig(T result, IArgs args) throws ObjectCreationException {
		if (result instanceof CommonObject) {
			CommonObject object = (CommonObject) result;
			if (object.getFactory() == null) {
				object.setFactory(this);
			}
			if (object.getArgs() == null) {
				object.setArgs(args);
			}
		}
		ObjectTools.initObject(result);
	}

	/**
	 * The args the instance is created from; these are args themselves.
	 */
	protected IArgs basicPrepareArgs(IArgs args) throws ObjectCreationException {
		return args;
	}

	protected void basicStart() {
	}

	protected void basicStop() {
	}

	@SuppressWarnings("rawtypes")
	protected boolean basicStopRequested(Set alreadyAskedHandlers) {
		return true;
	}

	/**
	 * Take the id from the element's "id" attribute, if present.
	 */
	public void configure(IElement element) throws ConfigurationException {
		String tempId = ElementTools.getString(element, ATTR_ID, null);
		if (tempId != null) {
			id = tempId;
		}
	}

	public T createInstance(IArgs args) throws ObjectCreationException {
		IArgs tempArgs = basicPrepareArgs(args == null ? Args.create() : args);
		T result = basicCreateInstance(tempArgs);
		if (result != null) {
			basicCreateInstanceConfig(result, tempArgs);
		}
		return result;
	}

	@Override
	public String getId() {
		return id == null ? super.getId() : id;
	}

	/**
	 * The preferences node named by the id; defaults are set by
	 * {@link #preferencesInit(IPreferences)} when it is created.
	 */
	public IPreferences getPreferences() {
		synchronized (lock) {
			if (preferences == null) {
				IPreferences result = PreferencesFactory.get().getRoot().node(getId());
				preferencesInit(result.restrict("DEFAULT")); //$NON-NLS-1$
				preferences = result;
			}
			return preferences;
		}
	}

	public boolean isStarted() {
		synchronized (lock) {
			return started;
		}
	}

	/**
	 * Set the default preferences; there are none here.
	 */
	protected void preferencesInit(IPreferences prefs) {
	}

	public void start() {
		synchronized (lock) {
			if (started) {
				return;
			}
			started = true;
		}
		basicStart();
	}

	public void stop() {
		synchronized (lock) {
			if (!started) {
				return;
			}
			started = false;
		}
		basicStop();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public boolean stopRequested(Set alreadyAskedHandlers) {
		if (!alreadyAskedHandlers.add(this)) {
			return true;
		}
		return basicStopRequested(alreadyAskedHandlers);
	}

}
