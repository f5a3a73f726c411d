/*
 * A FunctorInvocationException whose message is always "wizard cancelled"; it carries no cause or
 * other detail.
 */
package com.rentatix.claptz.common.wizard;

import de.obvara.tools.functor.FunctorInvocationException;

/**
 * The user cancelled a wizard.
 */
public class WizardCancelled extends FunctorInvocationException {

	private static final long serialVersionUID = 1L;

	public WizardCancelled() {
		super("wizard cancelled"); //$NON-NLS-1$
	}
}
