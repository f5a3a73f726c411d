package com.rentatix.security.device.common.signing;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.tools.functor.IArgs;

/**
 * Base of the wizards that prepare a digest signer call (the signer and its options).
 */
public abstract class CommonDigestSignerWizard extends CommonWizard {

	protected CommonDigestSignerWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
	}
}
