package de.obvara.tools.jface;

import org.eclipse.jface.wizard.IWizard;

/**
 * A wizard that can run as part of another wizard (see {@link ExtendedWizard#addWizard(IWizard)}).
 */
public interface IEmbeddableWizard {

	public IWizard getParentWizard();

	/**
	 * The outermost wizard, this one when it has no parent.
	 */
	public IWizard getRootWizard();

	public void setParentWizard(IWizard parentWizard);
}
