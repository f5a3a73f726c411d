package com.rentatix.security.certstore.certs.keystore;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.security.certificate.provider.keystore.IKeyStore;
import de.obvara.tools.functor.IArgs;

/**
 * Base of the wizards that work on a key store file: the pages share the key store (the facade) the
 * user chose.
 */
public abstract class KeystoreWizard extends CommonWizard {

	private IKeyStore facade;

	protected KeystoreWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
	}

	/**
	 * The chosen key store, null before one is chosen.
	 */
	public IKeyStore getFacade() {
		return facade;
	}

	public void setFacade(IKeyStore facade) {
		this.facade = facade;
	}
}
