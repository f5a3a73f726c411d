package com.rentatix.claptz.common.wizard;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import de.obvara.processor.model.ProcessorTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorInvocationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jface.ExtendedWizard;
import de.obvara.tools.jface.ExtendedWizardDialog;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.ui.Toolkit;

/**
 * Creating and running claptz wizards: a wizard runs in a modal wizard dialog on the UI thread of
 * the toolkit; its result args are returned.
 */
public class WizardTools {

	/**
	 * Creates the wizard of the wizard factory with the id.
	 */
	static public IWizard createWizard(String wizardFactoryId, IArgs args) throws ObjectCreationException {
		IWizardFactory<?> factory = lookupWizardFactory(wizardFactoryId);
		if (factory == null) {
			throw new ObjectCreationException("no wizard factory '" + wizardFactoryId + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return factory.createInstance(args);
	}

	/**
	 * The wizard factory with the id, or null.
	 */
	static public IWizardFactory<?> lookupWizardFactory(String wizardFactoryId) {
		IFactory<?> factory = Outlet.get().lookupFactory(wizardFactoryId);
		return factory instanceof IWizardFactory ? (IWizardFactory<?>) factory : null;
	}

	/**
	 * The registered wizard factory that prepares calls of the processor factory, or null.
	 */
	static public IWizardFactory<?> lookupWizardFactoryForProcessor(String processorFactoryId) {
		for (IFactory<?> factory : Outlet.get().lookupFactories(IWizard.class)) {
			if (factory instanceof IWizardFactory
					&& processorFactoryId.equals(((IWizardFactory<?>) factory).getProcessorFactoryId())) {
				return (IWizardFactory<?>) factory;
			}
		}
		return null;
	}

	/**
	 * Calls the processor factory: through its wizard when one is registered and a user can be
	 * asked, else directly with the args.
	 */
	static public Object processProcessorFactoryId(String processorFactoryId, IArgs args) throws FunctorException {
		IWizardFactory<?> wizardFactory = lookupWizardFactoryForProcessor(processorFactoryId);
		if (wizardFactory == null || Toolkit.get().isSilent()) {
			return ProcessorTools.perform(processorFactoryId, args);
		}
		return processWizardFactoryId(wizardFactory.getId(), args);
	}

	/**
	 * Runs the wizard in a modal dialog and returns its result args.
	 * 
	 * @throws WizardCancelled
	 *             if the user cancelled
	 * @throws FunctorInvocationException
	 *             if the wizard failed or no user can be asked
	 */
	static public IArgs processWizard(final IWizard wizard) throws FunctorInvocationException {
		if (Toolkit.get().isSilent()) {
			throw new FunctorInvocationException("no user interface to run a wizard"); //$NON-NLS-1$
		}
		final int[] returnCode = new int[] { Window.CANCEL };
		try {
			Toolkit.get().invokeNow(new Runnable() {
				public void run() {
					// the pages are added when the wizard starts; the dialog needs them before it opens
					if (!wizard.isStarted()) {
						wizard.start();
					}
					Display display = Display.getDefault();
					Shell parent = display.getActiveShell();
					ExtendedWizardDialog dialog = new ExtendedWizardDialog(parent, wizard);
					returnCode[0] = dialog.open();
				}
			});
		} finally {
			if (wizard.isStarted()) {
				wizard.stop();
			}
		}
		if (wizard instanceof ExtendedWizard) {
			Exception exception = ((ExtendedWizard) wizard).getException();
			if (exception != null) {
				throw new FunctorInvocationException(exception);
			}
		}
		if (returnCode[0] != Window.OK) {
			throw new WizardCancelled();
		}
		return wizard.getResultArgs();
	}

	/**
	 * Creates the wizard of the wizard factory with the id and runs it (see
	 * {@link #processWizard(IWizard)}).
	 */
	static public IArgs processWizardFactoryId(String wizardFactoryId, IArgs args) throws FunctorInvocationException {
		IWizard wizard;
		try {
			wizard = createWizard(wizardFactoryId, args);
		} catch (ObjectCreationException e) {
			throw new FunctorInvocationException(e);
		}
		return processWizard(wizard);
	}

	private WizardTools() {
	}
}
