/*
 * Creates processor instances and keeps track of which are running and which one is active.
 * Creation args are copied, merged with the preferences stored under "args", completed with
 * declaration defaults and set on the instance; CommonProcessor instances also get a serial from a
 * counter. Processors report back through started, stopped, activated and deactivated, all guarded
 * by the inherited lock. Stop requests and stops are passed to a snapshot of the running
 * instances.
 */
package de.obvara.processor.common;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.factory.IBookkeepingFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgumentDeclarator;
import de.obvara.tools.functor.DeclarationBlock;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgsSupport;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.functor.IDeclarationSupport;
import de.obvara.tools.functor.common.DeclarationIO;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class CommonProcessorFactory<P extends IProcessor> 
		extends CommonInstantiatingFactory<P> implements IBookkeepingFactory<P>, IDeclarationSupport {

	private static final Logger Log = PACKAGE.Log;

	final static public String PREFS_ARGS = "args";

	/**
	 * The processor currently holding the active slot, or null; it is read and written only under
	 * lock.
	 */
	private P active;

	/**
	 * Source of serial numbers: the first instance created gets 0, the next 1, and so on.
	 */
	private int counter = 0;

	/**
	 * All instances that are running
	 */
	private final List<P> instances = new ArrayList<P>();

	/**
	 * Replaced by a fresh block each time configure runs.
	 */
	private IDeclarationBlock declarationBlock = new DeclarationBlock(this);

	protected void activated(P obj) {
		setActive(obj);
	}

	protected IArgs basicPrepareArgs(IArgs args) throws ObjectCreationException {
		// Works on a copy so the caller's args stay unchanged. Preference values are merged first,
		// then declaration defaults are applied.
		IArgs result = args.copy();
		preferencesMergeArgs(result);
		try {
			// if necessary apply defaults from declaration
			new ArgumentDeclarator().apply(getDeclarationBlock(), result);
		} catch (DeclarationException e) {
			throw new ObjectCreationException(e);
		}
		return result;
	}

	@Override
	protected void basicCreateInstanceConfig(P result, IArgs args)
			throws ObjectCreationException {
		if (result instanceof IArgsSupport) {
			((IArgsSupport) result).setArgs(args);
		}
		if (result instanceof CommonProcessor) {
            ((CommonProcessor<?>) result).setSerial(counter++);
		}
		super.basicCreateInstanceConfig(result, args);
	}

	@Override
    protected void basicStop() {
		// Iterates over the copy returned by getInstances, because each processor's stop calls
		// stopped and removes itself from the live list.
		for (Iterator iter = getInstances().iterator(); iter.hasNext();) {
			IProcessor instance = (IProcessor) iter.next();
			if (instance instanceof IStartStop) {
				((IStartStop) instance).stop();
			}
		}
		super.basicStop();
	}

    @Override
    protected boolean basicStopRequested(Set alreadyAskedHandlers) {
		// The first processor that refuses ends the loop with false, and the rest are not asked.
		// The same set is passed on so that no processor is asked twice.
		for (Iterator iter = getInstances().iterator(); iter.hasNext();) {
			IProcessor instance = (IProcessor) iter.next();
			if (instance instanceof IStartStop) {
                if (!((IStartStop) instance).stopRequested(alreadyAskedHandlers)) {
					return false;
				}
			}
		}
		return super.basicStopRequested(alreadyAskedHandlers);
	}

	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		try {
			// A new block is created so that declarations from an earlier configure do not remain
			// alongside the new ones.
			declarationBlock = new DeclarationBlock(this);
			new DeclarationIO().deserializeDeclarationBlock(declarationBlock,
					element);
		} catch (ObjectCreationException e) {
			throw new ConfigurationException(e);
		}
	}

	protected void deactivated(IProcessor obj) {
		synchronized (lock) {
			// The slot is cleared only when it still holds obj, so a late deactivate cannot clear
			// a processor that has since taken the slot.
			if (obj == active) {
				active = null;
			}
		}
	}

	public P getActive() {
		synchronized (lock) {
			return active;
		}
	}

	public IDeclarationBlock getDeclarationBlock() {
		return declarationBlock;
	}

	public List<P> getInstances() {
		synchronized (lock) {
			// Returns a copy made under the lock, so callers can iterate while processors start or
			// stop.
			return new ArrayList<P>(instances);
		}
	}

	public Class<P> getResultType() {
        return (Class<P>) IProcessor.class;
	}

	@Override
    protected void preferencesInit(IPreferences prefs) {
		super.preferencesInit(prefs);
		// Runs only when declarations exist. Their defaults are computed into empty args and
		// written under the "args" node. A DeclarationException is logged, and whatever args were
		// produced before it are still stored.
		if (getDeclarationBlock().size() > 0) {
			IArgs args = Args.create();
			try {
				new ArgumentDeclarator().apply(getDeclarationBlock(), args);
			} catch (DeclarationException e) {
				Log.log(Level.WARNING, e.getMessage(), e);
			}
			if (args.size() > 0) {
				IPreferences argsPrefs = prefs.node(PREFS_ARGS);
				PreferencesTools.putArgsAll(argsPrefs, args, false);
			}
		}
	}

	protected void preferencesMergeArgs(IArgs args) {
		PreferencesTools.mergeArgs(getPreferences().node(PREFS_ARGS),
				args);
	}

	protected void setActive(P active) {
		synchronized (lock) {
			this.active = active;
		}
	}

	public int size() {
		synchronized (lock) {
			return instances.size();
		}
	}

	/**
	 * The parameter is the processor that started; it joins the running list that size and
	 * getInstances report.
	 */
	protected void started(P event) {
		synchronized (lock) {
			instances.add(event);
		}
	}

	protected void stopped(P event) {
		synchronized (lock) {
			instances.remove(event);
		}
	}

}
