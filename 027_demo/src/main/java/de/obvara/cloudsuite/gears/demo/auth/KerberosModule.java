/*
 * Holds the Kerberos settings: each KerberosContext it creates reads the keytab location and
 * service principal set here when it logs in, and every context starts with a null subject and the
 * caller's arguments.
 */
package de.obvara.cloudsuite.gears.demo.auth;

import de.obvara.tools.functor.IArgs;

public class KerberosModule extends CommonAuthModule {

	private String keyTabLocation;

	private String servicePrincipal;

	@Override
	public KerberosContext createAuthContext(IArgs args) {
		return new KerberosContext(this, null, args);
	}

	public String getKeyTabLocation() {
		return keyTabLocation;
	}

	public String getServicePrincipal() {
		return servicePrincipal;
	}

	public void setKeyTabLocation(String keyTabLocation) {
		this.keyTabLocation = keyTabLocation;
	}

	public void setServicePrincipal(String serviceName) {
		this.servicePrincipal = serviceName;
	}
}
