package com.rentatix.security.device.common.signing;

import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.license.EnumLicenseState;

/**
 * Base of the factories of {@link CommonDigestSigner}s; it tells the state of the signing licence.
 */
@SuppressWarnings("rawtypes")
public abstract class CommonDigestSignerFactory extends CommonProcessorFactory {

	public abstract EnumLicenseState getLicenseState();

	/**
	 * The name of the signer, as the preference page's heading shows it.
	 */
	public abstract String getLabel();

	@Override
	public Class getResultType() {
		return CommonDigestSigner.class;
	}

	/**
	 * True when the signers can return a plain PKCS#1 signature value.
	 */
	public boolean supportsPkcs1() {
		return false;
	}
}
