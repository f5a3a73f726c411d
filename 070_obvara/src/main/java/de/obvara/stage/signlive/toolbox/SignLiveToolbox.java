/*
 * Ties the SignLive Toolbox instrument to licensing: getProduct wraps the instrument looked up by
 * PRODUCTNAME in a new LicenseProduct, and install sets such a product in LicenseEnvironment.
 */
package de.obvara.stage.signlive.toolbox;

import com.rentatix.claptz.stage.extension.IExtension;
import com.rentatix.claptz.stage.instrument.InstrumentTools;

import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseProduct;

/**
 * Installation target for the SignLive Toolbox
 * 
 */
public class SignLiveToolbox {

	public static final String PRODUCTNAME = "de.obvara.stage.signlive.toolbox"; //$NON-NLS-1$

	public static LicenseProduct getProduct() {
		return new LicenseProduct(InstrumentTools.lookupInstrument(PRODUCTNAME));
	}

	public static void install(IFunctorCall call) {
		IExtension receiver = (IExtension) call.getReceiver();
		LicenseEnvironment.setProduct(getProduct());
	}
}
