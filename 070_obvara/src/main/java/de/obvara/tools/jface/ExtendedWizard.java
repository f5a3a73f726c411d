package de.obvara.tools.jface;

import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

/**
 * Extensions for Wizards.
 * 
 */
public abstract class ExtendedWizard implements IWizard, IEmbeddableWizard,
		ISkipSupportWizard {

	public static final String DEFAULT_IMAGE = "org.eclipse.jface.wizard.Wizard.pageImage"; //$NON-NLS-1$

	/**
	 * Holds ChildElement entries (PageElement, WizardElement). The list order is the page order.
	 */
	private List children = new ArrayList();

	private Image defaultImage = null;

	private ImageDescriptor defaultImageDescriptor;

	private IWizardContainer container = null;

	private IDialogSettings dialogSettings = null;

	private RGB titleBarColor = null;

	private List<String> warnings = new ArrayList<String>();

	private List<String> messages = new ArrayList<String>();

	private String windowTitle = null;

	private boolean isHelpAvailable;

	private boolean forcePreviousAndNextButtons;

	private boolean needsProgressMonitor;

	private Exception exception;

	private IWizard parentWizard;

	private boolean showSkippedPages = false;

	/**
	 * Add a message to the wizards message array.
	 * 
	 * @param message
	 */
	public void addMessage(String message) {
		// Null or empty messages and duplicates are ignored, so each text appears once.
		if (StringTools.isEmpty(message)) {
			return;
		}
		if (!messages.contains(message)) {
			messages.add(message);
		}
	}

	/**
	 * Add a page to this wizard
	 * 
	 * @param page
	 */
	public void addPage(IWizardPage page) {
		PageElement element = new PageElement(this, page);
		children.add(element);
		// The page's wizard is this wizard, not the root wizard.
		page.setWizard(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	public void addPages() {
		// nop
	}

	/**
	 * Add a warning to the wizards warning array.
	 * 
	 * @param warning
	 */
	public void addWarning(String warning) {
		if (StringTools.isEmpty(warning)) {
			return;
		}
		if (!warnings.contains(warning)) {
			warnings.add(warning);
		}
	}

	/**
	 * Add a wizard to this wizard
	 * 
	 * @param wizard
	 */
	public void addWizard(IWizard wizard) {
		WizardElement element = new WizardElement(this, wizard);
		children.add(element);
		if (wizard instanceof IEmbeddableWizard) {
			((IEmbeddableWizard) wizard).setParentWizard(this);
		}
		// The nested wizard gets the container current at this moment. A later setContainer passes
		// any new one on. Its pages are added at once, so they already exist for
		// createPageControls and navigation.
		wizard.setContainer(getContainer());
		wizard.addPages();
	}

	protected boolean basicCanHandleLocal(Exception exception) {
		return false;
	}

	protected boolean basicPerformFinishFailed(Exception exception) {
		return true;
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizard#canFinish()
	 */
	public boolean canFinish() {
		for (Iterator i = children.iterator(); i.hasNext();) {
			ChildElement child = (ChildElement) i.next();
			if (!child.canFinish()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Final, so subclasses change behaviour through basicCanHandleLocal. The first positive answer
	 * wins.
	 */
	protected final boolean canHandleLocal(Exception exception) {
		if (basicCanHandleLocal(exception)) {
			return true;
		}
		for (Iterator i = getChildren().iterator(); i.hasNext();) {
			ChildElement child = (ChildElement) i.next();
			if (child.canHandleLocal(exception)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Clear the exception attribute.
	 * 
	 */
	public void clearException() {
		exception = null;
	}

	/**
	 * Clear the message array.
	 * 
	 */
	public void clearMessages() {
		messages.clear();
	}

	/**
	 * Clear the warning array.
	 * 
	 */
	public void clearWarnings() {
		warnings.clear();
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizard#createPageControls(Composite)
	 */
	public void createPageControls(Composite pageContainer) {
		for (Iterator i = children.iterator(); i.hasNext();) {
			ChildElement child = (ChildElement) i.next();
			child.createControl(pageContainer);
		}
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizard#dispose()
	 */
	public void dispose() {
		for (Iterator i = children.iterator(); i.hasNext();) {
			ChildElement child = (ChildElement) i.next();
			child.dispose();
		}
		// Only a top-level wizard creates defaultImage; nested ones delegate to the parent.
		// defaultImageDescriptor must still be the descriptor the image was created from.
		if (defaultImage != null) {
			JFaceResources.getResources().destroyImage(defaultImageDescriptor);
			defaultImage = null;
		}
	}

	protected List getChildren() {
		return children;
	}

	/**
	 * @return The IWizardContainer this Wizard belongs to
	 */
	public IWizardContainer getContainer() {
		return container;
	}

	/**
	 * Return the image descriptor for the specified image.
	 * 
	 * @return ImageDescriptor
	 */
	public ImageDescriptor getDefaultImageDescriptor() {
		if (defaultImageDescriptor == null) {
			defaultImageDescriptor = JFaceResources.getImageRegistry()
					.getDescriptor(DEFAULT_IMAGE);
		}
		return defaultImageDescriptor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#getDefaultPageImage()
	 */
	public Image getDefaultPageImage() {
		if (defaultImage == null) {
			// case 1: this wizard is top level
			if (getParentWizard() == null) {
				// Uses the field as it stands. The registry default is only filled in when
				// getDefaultImageDescriptor is called.
				defaultImage = JFaceResources.getResources()
						.createImageWithDefault(defaultImageDescriptor);
			} else {
				// case 2: this wizard is element of a top level wizard
				return getParentWizard().getDefaultPageImage();
			}
		}
		return defaultImage;
	}

	/**
	 * @return The IDialogSettings object for this wizard
	 */
	public IDialogSettings getDialogSettings() {
		return dialogSettings;
	}

	public Exception getException() {
		return exception;
	}

	/**
	 * Get the messages from the messages array.
	 * 
	 * @return List of messages.
	 */
	protected List<String> getMessages() {
		return messages;
	}

	public IWizardPage getNextPage(IWizardPage page) {
		IWizardPage result = null;
		ChildElement child = null;
		for (Iterator i = children.iterator(); i.hasNext();) {
			// Each child is asked with its successor as requestor: for children A, B, C that is A
			// with B, then B with C. If none answers, C is asked with null.
			ChildElement previousChild = child;
			child = (ChildElement) i.next();
			if (previousChild != null) {
				result = previousChild.getNextPage(page, child);
			}
			if (result != null) {
				break;
			}
		}
		if (result == null) {
			if (child != null) {
				result = child.getNextPage(page, null);
			}
		}
		// Only one skipped or hidden page is passed over here. The page that result.getNextPage()
		// returns is not checked again.
		if (result instanceof ISkipSupportPage) {
			ISkipSupportPage sp = (ISkipSupportPage) result;
			if (sp.isSkipPage() || sp.isHidden()) {
				return result.getNextPage();
			}
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#getPage(java.lang.String)
	 */
	public IWizardPage getPage(String name) {
		for (Iterator i = children.iterator(); i.hasNext();) {
			ChildElement child = (ChildElement) i.next();
			IWizardPage result = child.getPage(name);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#getPageCount()
	 */
	public int getPageCount() {
		int result = 0;
		for (Iterator i = children.iterator(); i.hasNext();) {
			ChildElement child = (ChildElement) i.next();
			result = result + child.getPageCount();
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#getPages()
	 */
	public IWizardPage[] getPages() {
		List list = new ArrayList();
		for (Iterator i = children.iterator(); i.hasNext();) {
			ChildElement child = (ChildElement) i.next();
			child.collectPages(list);
		}
		return (IWizardPage[]) list.toArray(new IWizardPage[list.size()]);
	}

	/**
	 * @see de.obvara.tools.jface.IEmbeddableWizard#getParentWizard()
	 */
	public IWizard getParentWizard() {
		return parentWizard;
	}

	public IWizardPage getPreviousPage(IWizardPage page) {
		IWizardPage retval = null;
		ChildElement previous = null;
		for (Iterator i = children.iterator(); i.hasNext();) {
			ChildElement child = (ChildElement) i.next();
			// The first child is asked with null as requestor, each later one with the child
			// before it.
			retval = child.getPreviousPage(page, previous);
			if (retval != null) {
				break;
			}
			previous = child;
		}
		if (retval instanceof ISkipSupportPage) {
			ISkipSupportPage sp = (ISkipSupportPage) retval;
			if (sp.isSkipPage() || sp.isHidden()) {
				return retval.getPreviousPage();
			}
		}
		return retval;
	}

	/**
	 * Get the exception attribute from this wizard. If the exception attribute
	 * is null fetch the parent wizard's exception attribute recursively.
	 * 
	 * @return Root exception.
	 */
	public Exception getRootException() {

		// A nested wizard with no exception of its own reports the nearest ExtendedWizard
		// ancestor's exception.
		if (getException() != null) {
			return getException();
		} else if (getParentWizard() instanceof ExtendedWizard) {
			return ((ExtendedWizard) getParentWizard()).getRootException();
		} else {
			return null;
		}
	}

	/**
	 * @see de.obvara.tools.jface.IEmbeddableWizard#getRootWizard()
	 */
	public IWizard getRootWizard() {
		if (getParentWizard() == null) {
			return this;
		} else if (getParentWizard() instanceof IEmbeddableWizard) {
			// Climbs through embeddable parents. A parent that is not embeddable is taken as the
			// root.
			return ((IEmbeddableWizard) getParentWizard()).getRootWizard();
		} else {
			return getParentWizard();
		}
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizard#getStartingPage()
	 */
	public IWizardPage getStartingPage() {
		IWizardPage result = null;
		for (Iterator i = children.iterator(); i.hasNext();) {
			ChildElement child = (ChildElement) i.next();
			result = child.getFirstPage();
			if (result != null) {
				break;
			}
		}
		if (result instanceof ISkipSupportPage) {
			ISkipSupportPage sp = (ISkipSupportPage) result;
			if (sp.isSkipPage() || sp.isHidden()) {
				// A skipped or hidden first page is replaced by the page after it, through this
				// wizard's getNextPage.
				return getNextPage(result);
			}
		}
		return result;
	}

	/**
	 * Return the titleBarColor.
	 * 
	 * @return RGB
	 */
	public RGB getTitleBarColor() {
		return titleBarColor;
	}

	/**
	 * Get the warnings from the warnings array.
	 * 
	 * @return List of warnings.
	 */
	protected List<String> getWarnings() {
		return warnings;
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizard#getWindowTitle()
	 */
	public String getWindowTitle() {
		return windowTitle;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.tools.jface.ISkipSupportWizard#hasSkippedPages()
	 */
	public boolean hasSkippedPages() {
		for (Iterator i = children.iterator(); i.hasNext();) {
			ChildElement child = (ChildElement) i.next();
			if (child.hasSkippedPages()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizard#isHelpAvailable()
	 */
	public boolean isHelpAvailable() {
		return isHelpAvailable;
	}

	protected boolean isPerformFinishFailed() {
		// Only the top-level wizard turns a failure into a return value. Nested wizards rethrow,
		// so the root's performFinish catches the exception.
		return getParentWizard() == null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.tools.jface.ISkipSupportWizard#isShowSkippedPages()
	 */
	public boolean isShowSkippedPages() {
		// A nested wizard always follows its parent's setting, and its own flag is then ignored.
		if (getParentWizard() instanceof ISkipSupportWizard) {
			ISkipSupportWizard pw = (ISkipSupportWizard) getParentWizard();
			return pw.isShowSkippedPages();
		}
		return showSkippedPages;
	}

	public boolean isSkipPage(ISkipSupportPage page) {
		return false;
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizard#needsPreviousAndNextButtons()
	 */
	public boolean needsPreviousAndNextButtons() {
		// Example: one page and no forcing gives no Back/Next buttons. Two or more pages always
		// show them.
		return forcePreviousAndNextButtons || getPageCount() > 1;
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizard#needsProgressMonitor()
	 */
	public boolean needsProgressMonitor() {
		return needsProgressMonitor;
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizard#performCancel()
	 */
	public boolean performCancel() {
		for (Iterator i = children.iterator(); i.hasNext();) {
			ChildElement child = (ChildElement) i.next();
			if (!child.performCancel()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		// Clears any exception from an earlier attempt, so getRootException only reports this run.
		setException(null);
		try {
			for (Iterator i = children.iterator(); i.hasNext();) {
				ChildElement child = (ChildElement) i.next();
				// Stops at the first child that refuses. Later children and performFinishLocal are
				// then not run.
				if (!child.performFinish()) {
					return false;
				}
			}
			return performFinishLocal();
		} catch (RuntimeException e) {
			return performFinishFailed(e);
		}
	}

	/**
	 * 
	 * @param exception
	 * @return boolean
	 */
	protected boolean performFinishFailed(RuntimeException exception) {
		// Stores the cause when it is an Exception. For example, a RuntimeException wrapping an
		// IOException stores the IOException.
		Exception result = (exception.getCause() instanceof Exception) ? (Exception) exception
				.getCause() : exception;
		setException(result);
		if (isPerformFinishFailed()) {
			return basicPerformFinishFailed(result);
		} else {
			// Rethrows the original wrapper, not the unwrapped cause.
			throw exception;
		}
	}

	protected boolean performFinishLocal() {
		return true;
	}

	public void removePage(IWizardPage page) {
		for (Iterator i = children.iterator(); i.hasNext();) {
			ChildElement child = (ChildElement) i.next();
			// Removes every matching entry. The page is detached and disposed here, so it must not
			// be reused.
			if (child.isPage(page)) {
				page.setWizard(null);
				page.dispose();
				i.remove();
			}
		}
	}

	/**
	 * Remove the given Wizard if contained as child.
	 * 
	 * @param wizard
	 */
	public void removeWizard(IWizard wizard) {
		for (Iterator i = children.iterator(); i.hasNext();) {
			ChildElement child = (ChildElement) i.next();
			if (child.isWizard(wizard)) {
				// Detaches the nested wizard from its parent and container before disposing it.
				if (wizard instanceof IEmbeddableWizard) {
					((IEmbeddableWizard) wizard).setParentWizard(null);
				}
				wizard.setContainer(null);
				wizard.dispose();
				i.remove();
			}
		}
	}

	/**
	 * @param container
	 *            The wizardContainer to set.
	 */
	public void setContainer(IWizardContainer container) {
		this.container = container;
		// Passes the container down to nested wizards and pages.
		for (Iterator i = children.iterator(); i.hasNext();) {
			ChildElement child = (ChildElement) i.next();
			child.setContainer(container);
		}
	}

	/**
	 * Sets the ImageDescriptor for the specified title image.
	 * 
	 * @param descriptor
	 *            Default Image Descriptor.
	 */
	public void setDefaultImageDescriptor(ImageDescriptor descriptor) {
		this.defaultImageDescriptor = descriptor;
	}

	/**
	 * Set the dialog settings object used to remember persistent state for this
	 * wizard.
	 * 
	 * @param dialogSettings
	 */
	public void setDialogSettings(IDialogSettings dialogSettings) {
		this.dialogSettings = dialogSettings;
	}

	/**
	 * Set the exception attribute.
	 * 
	 * @param exception
	 */
	public void setException(Exception exception) {
		this.exception = exception;
	}

	public void setForcePreviousAndNextButtons(boolean forcePreviousAndNextButons) {
		forcePreviousAndNextButtons = forcePreviousAndNextButons;
	}

	/**
	 * Set whether this Wizard supports help
	 * 
	 * @param isHelpAvailable
	 */
	public void setHelpAvailable(boolean isHelpAvailable) {
		this.isHelpAvailable = isHelpAvailable;
	}

	public void setNeedsProgressMonitor(boolean needsProgressMonitor) {
		this.needsProgressMonitor = needsProgressMonitor;
	}

	/**
	 * Set the parentWizard.
	 * 
	 * @param parentWizard
	 *            The parentWizard to set
	 */
	public void setParentWizard(IWizard parentWizard) {
		this.parentWizard = parentWizard;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.tools.jface.ISkipSupportWizard#setShowSkippedPages(boolean)
	 */
	public void setShowSkippedPages(boolean show) {
		showSkippedPages = show;
	}

	public void setSkipPage(ISkipSupportPage page, boolean skip) {
	}

	/**
	 * Set the titleBarColor.
	 * 
	 * @param titleBarColor
	 *            The titleBarColor to set
	 */
	public void setTitleBarColor(RGB titleBarColor) {
		this.titleBarColor = titleBarColor;
	}

	public void setWindowTitle(String newTitle) {
		windowTitle = newTitle;
	}

}
