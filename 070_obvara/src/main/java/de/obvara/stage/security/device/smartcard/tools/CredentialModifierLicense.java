/*
 * Decides whether credential modification is licensed. getLicenseState computes the state once and
 * caches it in a static field under the class lock. If the primary product instrument is
 * installed, it checks that product's pin-change property and then its sign property. Otherwise it
 * checks the toolbox product's pin-change property. isAuthorized also requires the basic license
 * check to pass.
 */
package de.obvara.stage.security.device.smartcard.tools;

import com.rentatix.claptz.stage.instrument.IInstrument;
import com.rentatix.claptz.stage.instrument.InstrumentTools;

import de.obvara.tools.license.EnumLicenseState;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.license.LicenseTools;

public final class CredentialModifierLicense {

	private static final String PRODUCT_SIGNLIVE = "de.obvara.stage.product.signlive"; //$NON-NLS-1$

	private static final String PRODUCT_TOOLBOX = "de.obvara.stage.signlive.toolbox"; //$NON-NLS-1$

	private static final String LICPROP_SIGN = "sign";

	private static final String LICPROP_PINCHANGE = "pinchange";

	private static final String LICPROPVAL_TRUE = "true";

	/**
	 * Null until the first getLicenseState call and never reset here, so later license or
	 * instrument changes go unseen for the rest of the run.
	 */
	private static EnumLicenseState licenseStatePinChange;

	public static final synchronized EnumLicenseState getLicenseState() {
		if (licenseStatePinChange == null) {
			// Only the primary instrument's presence decides which product is checked.
			if (getProductSignLive() != null) {
				licenseStatePinChange = getSignLiveLicenseState();
			} else {
				licenseStatePinChange = getSignLiveToolboxLicenseState();
			}
		}
		return licenseStatePinChange;
	}
	
	private static LicenseProduct getProductSignLive() {
		IInstrument instrument = InstrumentTools.lookupInstrument(PRODUCT_SIGNLIVE);
		if (instrument == null) {
			return null;
		}
		return new LicenseProduct(instrument);
	}	

	private static LicenseProduct getProductSignLiveToolbox() {
		IInstrument instrument = InstrumentTools.lookupInstrument(PRODUCT_TOOLBOX);
		if (instrument == null) {
			return null;
		}
		return new LicenseProduct(instrument);
	}
	
	private static EnumLicenseState getSignLiveLicenseState() {
		// a license to sign includes the license to change the pin,
		// so we first test for "pinchange" and if this is not authorized
		// we also accept "sign".
		EnumLicenseState state = LicenseTools.getLicenseState(getProductSignLive(),
				LICPROP_PINCHANGE, LICPROPVAL_TRUE);
		if (state.isNotAuthorized()) {
			state = LicenseTools.getLicenseState(getProductSignLive(),
					LICPROP_SIGN, LICPROPVAL_TRUE);
		}
		return state;
	}

	private static EnumLicenseState getSignLiveToolboxLicenseState() {
		return LicenseTools.getLicenseState(getProductSignLiveToolbox(),
				LICPROP_PINCHANGE, LICPROPVAL_TRUE);
	}

	public static final boolean isAuthorized() {
		// The basic check comes first, so without it the cached state is never computed.
		if (LicenseEnvironment.isAuthorizedBasic()) {
			return getLicenseState().isAuthorized();
		}
		return false;
	}

	private CredentialModifierLicense() {
		// prevent instantiation
	}
}
