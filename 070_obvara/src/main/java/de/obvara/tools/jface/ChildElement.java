/*
 * Abstract entry for the children list of ExtendedWizard, bound to one IWizard given at
 * construction. Subclasses provide wizard-like behaviour: page lookup and navigation, control
 * creation, finishing, cancelling and disposal, mostly mirroring the matching IWizard methods. It
 * also implements ISummaryProvider, whose contract is left to subclasses.
 */
package de.obvara.tools.jface;

import java.util.List;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * An entry in {@link ExtendedWizard#children}.
 * 
 */
public abstract class ChildElement implements ISummaryProvider {

	/**
	 * Final, so getWizard returns the same wizard for the whole life of the entry.
	 */
	private final IWizard wizard;

	public ChildElement(IWizard wizard) {
		super();
		this.wizard = wizard;
	}

	/**
	 * 
	 * @return See {@link IWizard#canFinish()}
	 */
	abstract public boolean canFinish();

	/**
	 * Reports whether this entry deals with the exception itself; the handling is defined by
	 * subclasses.
	 */
	abstract public boolean canHandleLocal(Exception exception);

	/**
	 * Pages are appended to the caller's list rather than returned.
	 */
	abstract public void collectPages(List result);

	abstract public void createControl(Composite parent);

	/**
	 * 
	 * See {@link IWizard#dispose()}
	 */
	abstract public void dispose();

	abstract public IWizardPage getFirstPage();

	abstract public IWizardPage getLastPage();

	/**
	 * The requestor names the ChildElement asking for navigation; how it is used is up to each
	 * implementation.
	 */
	abstract public IWizardPage getNextPage(IWizardPage currentPage,
			ChildElement requestor);

	/**
	 * 
	 * @return See {@link IWizard#getPage(String)}
	 */
	abstract public IWizardPage getPage(String title);

	/**
	 * 
	 * @return See {@link IWizard#getPageCount()}
	 */
	abstract public int getPageCount();

	abstract public IWizardPage getPreviousPage(IWizardPage currentPage,
			ChildElement requestor);

	public IWizard getWizard() {
		return wizard;
	}

	abstract public boolean hasSkippedPages();

	abstract public boolean isPage(IWizardPage page);

	abstract public boolean isWizard(IWizard theWizard);

	/**
	 * 
	 * @return See {@link IWizard#performCancel()}
	 */
	abstract public boolean performCancel();

	/**
	 * 
	 * @return See {@link IWizard#performFinish()}
	 */
	abstract public boolean performFinish();

	/**
	 * 
	 * See {@link IWizard#setContainer(IWizardContainer)}.
	 */
	abstract public void setContainer(IWizardContainer wizardContainer);

	abstract public void start();

	abstract public void stop();
}
