/*
 * Wraps a nested wizard so that its pages join the outer wizard's page sequence. Most calls go
 * straight to the child wizard. Navigation first checks that the current page belongs to the
 * child, then asks the child for the neighbouring page and, when the child has none, steps over to
 * the requestor element's first or last page. Exception handling, summary, skip state and
 * start/stop are passed on only when the child implements the matching type; otherwise they fall
 * back to false, empty text or nothing.
 */
package de.obvara.tools.jface;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

import de.obvara.tools.component.IStartStop;

/**
 * A nested wizard as a child of an {@link ExtendedWizard}: its pages take part in the outer
 * wizard's navigation.
 */
public class WizardElement extends ChildElement {

	private final IWizard child;

	public WizardElement(IWizard wizard, IWizard child) {
		super(wizard);
		this.child = child;
	}

	public boolean canFinish() {
		return child.canFinish();
	}

	public boolean canHandleLocal(Exception exception) {
		if (child instanceof ExtendedWizard) {
			return ((ExtendedWizard) child).canHandleLocal(exception);
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public void collectPages(List result) {
		result.addAll(Arrays.asList(child.getPages()));
	}

	public void createControl(Composite parent) {
		child.createPageControls(parent);
	}

	public void dispose() {
		child.dispose();
	}

	public IWizard getChildWizard() {
		return child;
	}

	public IWizardPage getFirstPage() {
		return child.getStartingPage();
	}

	public IWizardPage getLastPage() {
		IWizardPage[] pages = child.getPages();
		// An empty child yields null rather than indexing position -1.
		return pages.length == 0 ? null : pages[pages.length - 1];
	}

	/**
	 * The child's next page; after its last page the first page of the next child.
	 */
	public IWizardPage getNextPage(IWizardPage currentPage, ChildElement requestor) {
		// Pages of other children get null, so only the element owning the current page answers.
		if (!isPage(currentPage)) {
			return null;
		}
		IWizardPage result = child.getNextPage(currentPage);
		// Example: on the child's last page the child returns null, so the requestor's first page
		// is returned; with no requestor the result stays null.
		if (result == null && requestor != null) {
			result = requestor.getFirstPage();
		}
		return result;
	}

	public IWizardPage getPage(String name) {
		return child.getPage(name);
	}

	public int getPageCount() {
		return child.getPageCount();
	}

	/**
	 * The child's previous page; before its first page the last page of the previous child.
	 */
	public IWizardPage getPreviousPage(IWizardPage currentPage, ChildElement requestor) {
		if (!isPage(currentPage)) {
			return null;
		}
		IWizardPage result = child.getPreviousPage(currentPage);
		if (result == null && requestor != null) {
			result = requestor.getLastPage();
		}
		return result;
	}

	public String getSummary() {
		if (child instanceof ISummaryProvider) {
			return ((ISummaryProvider) child).getSummary();
		}
		return ""; //$NON-NLS-1$
	}

	public boolean hasSkippedPages() {
		return child instanceof ISkipSupportWizard && ((ISkipSupportWizard) child).hasSkippedPages();
	}

	public boolean isPage(IWizardPage page) {
		// Membership is checked anew on each call against the child's current pages, using equals
		// through List.contains.
		return page != null && Arrays.asList(child.getPages()).contains(page);
	}

	public boolean isWizard(IWizard theWizard) {
		return theWizard == child;
	}

	public boolean performCancel() {
		return child.performCancel();
	}

	public boolean performFinish() {
		return child.performFinish();
	}

	public void setContainer(IWizardContainer wizardContainer) {
		child.setContainer(wizardContainer);
	}

	public void start() {
		if (child instanceof IStartStop) {
			((IStartStop) child).start();
		}
	}

	public void stop() {
		if (child instanceof IStartStop) {
			((IStartStop) child).stop();
		}
	}
}
