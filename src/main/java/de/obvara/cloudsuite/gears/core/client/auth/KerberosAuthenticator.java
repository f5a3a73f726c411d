/*
 * Adds a SPNEGO "Negotiate" Authorization header to each request. process checks that a service
 * principal is set, builds a fresh first token through JGSS and Base64-encodes it. A GSSException
 * is wrapped in a GearsServiceException with status 0, so a missing Kerberos login shows up as a
 * failed gears call.
 */
package de.obvara.cloudsuite.gears.core.client.auth;

import de.obvara.cloudsuite.gears.core.client.GearsServiceException;
import de.obvara.cloudsuite.gears.core.client.IRequestProcessor;

import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.core.HttpHeaders;

import java.util.Base64;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * Authenticates requests with Kerberos (SPNEGO, "Authorization: Negotiate"): a token for the
 * server's service principal ("HTTP@host") is created with the credentials of the current
 * Kerberos login (JAAS/JGSS configuration of the JVM).
 */
public class KerberosAuthenticator implements IRequestProcessor {

	public static final String SPNEGO_OID = "1.3.6.1.5.5.2";

	private String servicePrincipal;

	public KerberosAuthenticator() {
		super();
	}

	public KerberosAuthenticator(String servicePrincipal) {
		super();
		this.servicePrincipal = servicePrincipal;
	}

	protected byte[] createToken() throws GSSException {
		GSSManager manager = GSSManager.getInstance();
		Oid spnego = new Oid(SPNEGO_OID);
		// NT_HOSTBASED_SERVICE reads the principal in the form "service@host", not as a full
		// Kerberos realm name.
		GSSName serverName = manager.createName(servicePrincipal, GSSName.NT_HOSTBASED_SERVICE);
		GSSContext context = manager.createContext(serverName, spnego, null, GSSContext.DEFAULT_LIFETIME);
		try {
			// With no mutual authentication and no delegation, the token from the first
			// initSecContext call is sent on its own, and no server reply is read back.
			context.requestMutualAuth(false);
			context.requestCredDeleg(false);
			// The input token is empty because this is the first leg of the exchange.
			return context.initSecContext(new byte[0], 0, 0);
		} finally {
			// The context is disposed even when initSecContext throws, and the token is already
			// returned by then.
			context.dispose();
		}
	}

	/**
	 * The service principal, for example "HTTP@gears.example.com".
	 */
	public String getServicePrincipal() {
		return servicePrincipal;
	}

	@Override
	public void process(Invocation.Builder builder) throws GearsServiceException {
		// The principal is checked before any GSS call. It can be set through the constructor or
		// the setter.
		if (servicePrincipal == null) {
			throw new GearsServiceException("kerberos service principal required");
		}
		try {
			builder.header(HttpHeaders.AUTHORIZATION, "Negotiate " + Base64.getEncoder().encodeToString(createToken()));
		} catch (GSSException e) {
			throw new GearsServiceException(e);
		}
	}

	public void setServicePrincipal(String servicePrincipal) {
		this.servicePrincipal = servicePrincipal;
	}

}
