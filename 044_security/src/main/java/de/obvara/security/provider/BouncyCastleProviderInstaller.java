package de.obvara.security.provider;

import de.obvara.tools.bean.IBeanInstallationInstruction;
import de.obvara.tools.yalf.api.ILogger;

import java.security.Security;

import javax.annotation.PostConstruct;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class BouncyCastleProviderInstaller implements IBeanInstallationInstruction {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Try to install the BC provider at the first position, replacing any
	 * provider already registered as "BC".
	 */
	@PostConstruct
	public void install() {
		try {
			// JCA insertProviderAt changes nothing if a provider with the same name is present, so
			// any existing "BC" is removed first. Position 1 makes BC preferred for lookups that
			// name no provider.
			Security.removeProvider("BC");
			Security.insertProviderAt(new BouncyCastleProvider(), 1);
			Log.debug("install {} success", this.getClass());
		} catch (Exception e) {
			// Failures are only logged at debug level and never propagate.
			Log.debug("install {} failed", this.getClass());
		}
	}
}
