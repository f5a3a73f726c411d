/*
 * Performs Negotiate (SPNEGO) authentication for an HTTP request. basicAuthenticate takes the
 * Base64 token from the Authorization header, and acceptToken logs the service in from its keytab
 * through JAAS and accepts the client token with GSS-API. The reply token goes back in
 * WWW-Authenticate on a redirect to the callback path. acceptToken leaves the client name and any
 * delegated credential in fields, and authCallback later reads them to add a KerberosPrincipal to
 * the subject, so authCallback relies on an earlier successful acceptToken on the same instance.
 */
package de.obvara.cloudsuite.gears.demo.auth;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jaxrs.JaxrsTools;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KerberosContext extends CommonAuthContext {

	private static final Logger Log = LoggerFactory.getLogger(KerberosContext.class);
	/**
	 * Scheme name used both to match the request header and in every WWW-Authenticate reply.
	 */
	public static final String AUTH_SCHEME_NEGOTIATE = "Negotiate";
	/**
	 * Delegated credential from the last accepted token; null when the client did not delegate,
	 * which is logged but not treated as a failure.
	 */
	private GSSCredential delegCred;
	/**
	 * Client name from the last accepted context; stays null until acceptToken succeeds.
	 */
	private GSSName srcName;

	public KerberosContext(KerberosModule authModule, Subject subject, IArgs args) {
		super(authModule, subject, args);
	}

	/**
	 * Accepts one client token and returns the server reply token. Any GSS, login or
	 * privileged-action error becomes AuthenticationFailed, and finally releases the GSS context
	 * and the login whenever they were created.
	 */
	protected byte[] acceptToken(byte[] token) throws AuthenticationFailed {
		// Built on each call and returns one required Krb5LoginModule entry for any name asked, so
		// the principal and keytab location are read from the module at call time instead of from
		// a JAAS file.
		Configuration config = new Configuration() {
			@Override
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				Map<String, String> options = new HashMap<>();
				options.put("principal", getAuthModule().getServicePrincipal());
				options.put("useKeyTab", "true");
				options.put("keyTab", getAuthModule().getKeyTabLocation());
				// storeKey puts the service keys into the subject's credentials, where the
				// acceptor finds them; doNotPrompt makes login fail instead of asking for a
				// password.
				options.put("storeKey", "true");
				options.put("doNotPrompt", "true");
				options.put("isInitiator", "true");

				AppConfigurationEntry entry = new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);

				return new AppConfigurationEntry[]{entry};
			}
		};

		// Declared outside try so finally releases only what was actually created; both stay null
		// if an earlier step throws.
		LoginContext loggedIn = null;
		GSSContext acceptor = null;
		try {
			LoginContext loginContext = new LoginContext(KerberosContext.class.getName(),
					null, null, config);
			loginContext.login();
			loggedIn = loginContext;
			GSSManager manager = GSSManager.getInstance();
			// A null credential makes this an acceptor context that uses default credentials,
			// taken here from the subject that doAs runs with below.
			GSSContext context = manager.createContext((GSSCredential) null);
			acceptor = context;
			PrivilegedExceptionAction<byte[]> action = () -> context.acceptSecContext(token, 0,
					token.length);
			// Running under the logged-in subject lets GSS-API reach the keys obtained from the
			// keytab.
			byte[] serverToken = Subject.doAs(loginContext.getSubject(), action);
			// Name and delegated credential are copied out now because finally disposes the
			// context before authCallback runs.
			srcName = context.getSrcName();

			delegCred = context.getDelegCred();
			if (delegCred == null) {
				Log.warn(
						"delegCred is null. Constrained delegation will not be available.");
			}

			return serverToken;
		} catch (GSSException | LoginException | PrivilegedActionException ex) {
			throw new AuthenticationFailed(ex);
		} finally {
			if (acceptor != null) {
				try {
					acceptor.dispose();
				} catch (GSSException ex) {
					Log.warn("Could not dispose security context", ex);
				}
			}
			if (loggedIn != null) {
				try {
					loggedIn.logout();
				} catch (LoginException ex) {
					Log.warn("Could not log out login context", ex);
				}
			}
		}
	}

	@Override
	public String authCallback(HttpServletRequest servletRequest) throws AuthenticationException {
		// Precondition: a successful acceptToken on this instance, since srcName is null until
		// then.
		DemoPrincipal principal = new KerberosPrincipal(srcName.toString(), delegCred);
		getSubject().getPrincipals().add(principal);
		return principal.getToken();
	}

	@Override
	protected Response basicAuthenticate(HttpServletRequest servletRequest) throws AuthenticationException {
		// Stays null when the header is missing or does not match, which leads to the 401
		// challenge below.
		byte[] serverToken = null;
		String authHeader = servletRequest.getHeader("Authorization");
		if (authHeader != null) {
			// SPNEGO Token per RFC 4559. This negotiate protocol is based on
			// RFC4178 and uses ASN.1 DER encoding
			// Example:
			// "Negotiate YIIEwAYJKoZIhvcNAQcCoIIEsTCCBK0CAQMxCTAHBgUrDgMCGjAiBgkrBgEEAYI3AgIP"
			Pattern patternToken = Pattern.compile("(?i)" + AUTH_SCHEME_NEGOTIATE + "\\s+([a-zA-Z/+=0-9]+)\\s*");

			// find, not matches, so the scheme may appear anywhere in the header; it is matched
			// case-insensitively, e.g. "negotiate YIIE..." yields the group "YIIE...".
			Matcher matcher = patternToken.matcher(authHeader);
			if (matcher.find()) {
				// If acceptSecContext produces no reply token, serverToken stays null and the
				// client gets the 401 challenge again; a rejected token throws instead.
				serverToken = acceptToken(Base64.getDecoder().decode(matcher.group(1)));
			}
		}

		// A bare Negotiate challenge with 401 asks the browser to send a token on its next
		// request.
		if (serverToken == null) {
			// The client needs to provide a Kerberos token.
			return Response
					.status(Response.Status.UNAUTHORIZED)
					.header(HttpHeaders.WWW_AUTHENTICATE, AUTH_SCHEME_NEGOTIATE)
					.build();
		} else {
			// The reply token is sent Base64-encoded in WWW-Authenticate together with a 307
			// redirect to the callback path.
			URI uriCallback = JaxrsTools.getUriBuilderContext(servletRequest)
					.path("/api/v1/authentication/callback").build();
			return Response
					.temporaryRedirect(uriCallback).header(HttpHeaders.WWW_AUTHENTICATE, AUTH_SCHEME_NEGOTIATE + " " + Base64.getEncoder().encodeToString(serverToken))
					.build();
		}
	}

	@Override
	protected void basicDeauthenticate() {
		// Removes only KerberosPrincipal instances and leaves other principal types in the
		// subject.
		getSubject().getPrincipals().removeIf(principal -> principal instanceof KerberosPrincipal);
	}

	@Override
	public KerberosModule getAuthModule() {
		// The constructor accepts only a KerberosModule, which is what makes this cast hold.
		return (KerberosModule) super.getAuthModule();
	}

}
