/*
 * Registers an ObvaraProvider with the JCA at the end of the preference list. Any provider named
 * "obvara" is removed first, because addProvider ignores a name that is already installed.
 * Failures are only logged.
 */
package de.obvara.security.provider;

import de.obvara.tools.bean.IBeanInstallationInstruction;
import de.obvara.tools.yalf.api.ILogger;

import java.security.Security;

import javax.annotation.PostConstruct;

public class ObvaraProviderInstaller implements IBeanInstallationInstruction {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Try to install the obvara provider.
	 */
	@PostConstruct
	public void install() {
		try {
			Security.removeProvider("obvara");
			Security.addProvider(new ObvaraProvider());
			Log.debug("install {} success", this.getClass());
		} catch (Exception e) {
			Log.debug("install {} failed", this.getClass());
		}
	}

}
