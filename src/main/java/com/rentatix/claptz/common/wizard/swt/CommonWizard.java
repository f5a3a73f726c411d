package com.rentatix.claptz.common.wizard.swt;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;

import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;

import de.obvara.processor.model.ProcessorTools;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.StartedEvent;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorInvocationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jface.ChildElement;
import de.obvara.tools.jface.ExtendedWizard;
import de.obvara.tools.jface.ISkipSupportPage;
import de.obvara.tools.jface.ISummaryProvider;
import de.obvara.tools.message.MessageBundleTools;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.validation.IValidationResult;

/**
 * Base of the claptz wizards: collects the args of a processor call in its pages. Pages are added in
 * {@link #basicStart()}, which runs when the dialog asks for the pages. On finish the wizard runs the
 * processor its factory names with the args ({@link #process()}); the result args are the args plus
 * "result". A failure is shown on the error page if one is set and the wizard handles it locally.
 * Pages in {@link #getDeactivated()} are skipped.
 */
public abstract class CommonWizard extends ExtendedWizard implements IWizard, ISummaryProvider {

	static public final String ARG_RESULT = "result"; //$NON-NLS-1$

	private final IWizardFactory factory;

	private IArgs args;

	private IArgs resultArgs;

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private boolean started;

	private IWizardPage errorPage;

	private final Set<IWizardPage> deactivated = new HashSet<IWizardPage>();

	protected CommonWizard(IWizardFactory factory, IArgs args) {
		this.factory = factory;
		this.args = args == null ? Args.create() : args;
	}

	/**
	 * Takes the notices of a check (e.g. of the chosen certificate) as warnings of the wizard.
	 */
	public void addValidationResult(IValidationResult result) {
		if (result != null && result.hasNotices()) {
			addWarning(result.getSummary());
		}
	}

	public <T extends Event> void addNotificationListener(EventType<? extends T> type, INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * The dialog asks for the pages: the wizard starts and adds them.
	 */
	@Override
	public void addPages() {
		if (!isStarted()) {
			start();
		}
	}

	/**
	 * The wizard's failure is handled locally when an error page is set: it is shown and the dialog
	 * stays open.
	 */
	@Override
	protected boolean basicPerformFinishFailed(Exception exception) {
		if (errorPage != null && canHandleLocal(exception) && getContainer() != null) {
			errorPage.setWizard(this);
			getContainer().showPage(errorPage);
			return false;
		}
		return true;
	}

	/**
	 * Runs the processor; a failure ends the finish as a runtime failure of the wizard.
	 */
	protected boolean basicPerformFinish() {
		try {
			return process();
		} catch (FunctorInvocationException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * The summaries of the pages and nested wizards, separated by empty lines.
	 */
	protected String basicGetSummary() {
		StringBuilder result = new StringBuilder();
		for (Iterator<?> i = getChildren().iterator(); i.hasNext();) {
			String summary = ((ChildElement) i.next()).getSummary();
			if (summary != null && summary.length() > 0) {
				if (result.length() > 0) {
					result.append("\n\n"); //$NON-NLS-1$
				}
				result.append(summary);
			}
		}
		return result.toString();
	}

	/**
	 * Adds the pages; subclasses add theirs after calling this.
	 */
	protected void basicStart() {
	}

	protected void basicStop() {
	}

	public IArgs getArgs() {
		return args;
	}

	/**
	 * The pages that are passed over; {@link #updatePageActivation()} fills it.
	 */
	public Set<IWizardPage> getDeactivated() {
		return deactivated;
	}

	public IWizardPage getErrorPage() {
		return errorPage;
	}

	public IFactory getFactory() {
		return factory;
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		updatePageActivation();
		return super.getNextPage(page);
	}

	@Override
	public IWizardPage getPreviousPage(IWizardPage page) {
		updatePageActivation();
		return super.getPreviousPage(page);
	}

	public IArgs getResultArgs() {
		return resultArgs;
	}

	@Override
	public IWizardPage getStartingPage() {
		updatePageActivation();
		return super.getStartingPage();
	}

	/**
	 * The text for the key from the message bundle of the wizard's package.
	 */
	public String getString(String key, Object... arguments) {
		return MessageBundleTools.getMessageBundle(getClass()).getString(key, arguments);
	}

	/**
	 * The summary followed by the warnings collected while running.
	 */
	public String getSummary() {
		StringBuilder result = new StringBuilder(basicGetSummary());
		for (String warning : getWarnings()) {
			if (result.length() > 0) {
				result.append("\n\n"); //$NON-NLS-1$
			}
			result.append(warning);
		}
		return result.toString();
	}

	public boolean isStarted() {
		return started;
	}

	@Override
	public boolean isSkipPage(ISkipSupportPage page) {
		return deactivated.contains(page);
	}

	@Override
	protected boolean performFinishLocal() {
		return basicPerformFinish();
	}

	/**
	 * Runs the processor the factory names with the args; the result args are the args with the
	 * processor's result under "result". Without a processor the args are the result.
	 */
	protected boolean process() throws FunctorInvocationException {
		IArgs result = getArgs().copy();
		String processorFactoryId = factory == null ? null : factory.getProcessorFactoryId();
		if (processorFactoryId != null) {
			try {
				result.put(ARG_RESULT, ProcessorTools.perform(processorFactoryId, getArgs()));
			} catch (FunctorInvocationException e) {
				throw e;
			} catch (FunctorException e) {
				throw new FunctorInvocationException(e);
			}
		}
		resultArgs = result;
		return true;
	}

	public <T extends Event> void removeNotificationListener(EventType<? extends T> type, INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	public void setArgs(IArgs args) {
		this.args = args;
	}

	/**
	 * Sets the icon (see {@link SWTTools#getImageDescriptor(String)}) the pages show by default.
	 */
	public void setDefaultImageName(String name) {
		ImageDescriptor descriptor = SWTTools.getImageDescriptor(name);
		if (descriptor != null) {
			setDefaultImageDescriptor(descriptor);
		}
	}

	/**
	 * The page shown when finishing fails and the wizard handles the failure locally.
	 */
	public void setErrorPage(IWizardPage errorPage) {
		this.errorPage = errorPage;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		basicStart();
		triggerEvent(new StartedEvent(this));
	}

	public void stop() {
		if (!started) {
			return;
		}
		basicStop();
		started = false;
		triggerEvent(new StoppedEvent(this));
	}

	@SuppressWarnings("rawtypes")
	public boolean stopRequested(Set alreadyAskedHandlers) {
		return true;
	}

	protected void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}

	/**
	 * Recomputes which pages are passed over; subclasses add to {@link #getDeactivated()} after
	 * calling this.
	 */
	protected void updatePageActivation() {
		deactivated.clear();
	}
}
