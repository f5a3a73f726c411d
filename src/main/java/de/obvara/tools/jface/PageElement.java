/*
 * Wraps one wizard page as a child element of an outer wizard, answering the same questions a
 * nested wizard element answers but for a single page. Navigation links pages across children:
 * asked about its own page, it returns the first or last page of the element passed as requestor,
 * so the caller chooses the neighbour. The page brings no finish or cancel work of its own, and
 * summary and skip state come from the page only when it implements the matching interface.
 */
package de.obvara.tools.jface;

import java.util.List;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * A single page as a child of an {@link ExtendedWizard}.
 */
public class PageElement extends ChildElement {

	private final IWizardPage page;

	public PageElement(IWizard wizard, IWizardPage page) {
		super(wizard);
		this.page = page;
	}

	public boolean canFinish() {
		return page.isPageComplete();
	}

	public boolean canHandleLocal(Exception exception) {
		return false;
	}

	@SuppressWarnings("unchecked")
	public void collectPages(List result) {
		result.add(page);
	}

	public void createControl(Composite parent) {
		// Creates the page's control only once, so repeated calls leave an existing control in
		// place.
		if (page.getControl() == null) {
			page.createControl(parent);
		}
	}

	public void dispose() {
		page.dispose();
	}

	public IWizardPage getFirstPage() {
		return page;
	}

	public IWizardPage getLastPage() {
		return page;
	}

	/**
	 * After this page comes the first page of the next child.
	 */
	public IWizardPage getNextPage(IWizardPage currentPage, ChildElement requestor) {
		// Returns null for any page other than the wrapped one, and when no requestor is given.
		if (currentPage != page || requestor == null) {
			return null;
		}
		return requestor.getFirstPage();
	}

	public IWizardPage getPage(String name) {
		return name != null && name.equals(page.getName()) ? page : null;
	}

	public IWizardPage getPageObject() {
		return page;
	}

	public int getPageCount() {
		return 1;
	}

	/**
	 * Before this page comes the last page of the previous child.
	 */
	public IWizardPage getPreviousPage(IWizardPage currentPage, ChildElement requestor) {
		if (currentPage != page || requestor == null) {
			return null;
		}
		return requestor.getLastPage();
	}

	public String getSummary() {
		if (page instanceof ISummaryProvider) {
			return ((ISummaryProvider) page).getSummary();
		}
		return ""; //$NON-NLS-1$
	}

	public boolean hasSkippedPages() {
		// Reports a skipped page only for pages that support skipping; any other page counts as
		// never skipped.
		return page instanceof ISkipSupportPage && ((ISkipSupportPage) page).isSkipPage();
	}

	public boolean isPage(IWizardPage other) {
		return other == page;
	}

	public boolean isWizard(IWizard theWizard) {
		return false;
	}

	public boolean performCancel() {
		return true;
	}

	public boolean performFinish() {
		return true;
	}

	public void setContainer(IWizardContainer wizardContainer) {
	}

	public void start() {
	}

	public void stop() {
	}
}
