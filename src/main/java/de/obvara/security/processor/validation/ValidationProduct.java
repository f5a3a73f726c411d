package de.obvara.security.processor.validation;

import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseException;

/**
 * The licence side of validation: each validation report rendered takes a unit from the licence
 * account "account_validate".
 */
public class ValidationProduct {

	public static final String LICPROP_ACCOUNT_VALIDATE = "account_validate"; //$NON-NLS-1$

	/**
	 * Takes one unit from the validation account.
	 *
	 * @throws LicenseException
	 *             if the licence grants no (more) validations
	 */
	static public void withdrawValidate() throws LicenseException {
		LicenseEnvironment.get().getLicenseAccountGlobal(LICPROP_ACCOUNT_VALIDATE).withdraw(1);
	}

	private ValidationProduct() {
	}

}
