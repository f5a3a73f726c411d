package com.rentatix.claptz.common.wizard;

import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Base of the claptz wizard factories. A subclass creates its wizard in
 * {@link #basicCreateInstance(IArgs)} or {@link #basicCreateWizard(IArgs)} and names the processor
 * factory the wizard prepares.
 */
public abstract class CommonWizardFactory<W extends IWizard> extends CommonInstantiatingFactory<W> implements IWizardFactory<W> {

	@SuppressWarnings("unchecked")
	@Override
	protected W basicCreateInstance(IArgs args) throws ObjectCreationException {
		IWizard wizard = basicCreateWizard(args);
		if (wizard == null) {
			throw new ObjectCreationException("wizard factory '" + getId() + "' creates no wizard"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return (W) wizard;
	}

	/**
	 * Creates the wizard for the args; used when {@link #basicCreateInstance(IArgs)} is not
	 * overridden.
	 */
	protected IWizard basicCreateWizard(IArgs args) throws ObjectCreationException {
		return null;
	}

	/**
	 * No processor by default: the wizard's collected args are its result.
	 */
	public String getProcessorFactoryId() {
		return null;
	}

	public Class<?> getResultType() {
		return IWizard.class;
	}
}
