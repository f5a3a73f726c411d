package de.obvara.stage.product.signlive;

import de.obvara.tools.license.EnumLicenseState;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.license.LicenseTools;

/**
 * The licence gate of the SignLive product: signing with the desktop smart card signer needs a
 * valid licence of product {@link #PRODUCT_ID} granting "sign=true". Each signature is charged to
 * the product's sign account, whose limit the licence may set.
 */
public final class SignLive {

	public static final String PRODUCT_ID = "de.obvara.stage.product.signlive";

	public static final String LICPROP_SIGN = "sign";

	public static final String LICPROPVAL_TRUE = "true";

	public static final String LIC_ACCOUNT_SIGN = "de.obvara.stage.product.signlive.sign.account";

	/**
	 * The product, declared in the licence environment on first use.
	 */
	public static LicenseProduct getProduct() {
		return LicenseTools.createProduct(SignLive.class, PRODUCT_ID);
	}

	/**
	 * VALID only if a valid licence of the product grants "sign=true"; otherwise why not.
	 */
	public static EnumLicenseState getLicenseStateSign() {
		return LicenseTools.getLicenseState(getProduct(), LICPROP_SIGN, LICPROPVAL_TRUE);
	}

	/**
	 * Charge one signature; fails without a licence to sign or when the sign account of the
	 * current period is used up.
	 * 
	 * @throws LicenseException
	 *             not licensed or account exhausted
	 */
	public static void withdrawSign() throws LicenseException {
		EnumLicenseState state = getLicenseStateSign();
		if (state.isNotAuthorized()) {
			throw new LicenseException("SignLive is not licensed to sign (licence "
					+ state.getId() + ")");
		}
		ILicenseAccount account = getProduct().getAccount(LIC_ACCOUNT_SIGN);
		account.withdraw(1);
	}

	private SignLive() {
	}
}
