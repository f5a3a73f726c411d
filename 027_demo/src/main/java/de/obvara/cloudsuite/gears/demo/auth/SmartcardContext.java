/*
 * Authenticates with a smartcard through a bridge service reached over HTTP. basicAuthenticate
 * asks the service to create an authenticator meeting and keeps its id. It then redirects the
 * browser to the bridge page with that id as state, the local callback URI, and a label and
 * description. authCallback fetches the meeting result by the stored id, decodes the returned
 * X.509 certificate, and adds a SmartcardPrincipal named by a cn of its subject. meetingId is the
 * only state carried between the two steps.
 */
package de.obvara.cloudsuite.gears.demo.auth;

import com.fasterxml.jackson.jakarta.rs.json.JacksonJsonProvider;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jaxrs.JaxrsTools;
import de.obvara.tools.string.StringTools;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.naming.ldap.LdapName;
import javax.security.auth.Subject;

public class SmartcardContext extends CommonAuthContext {

	private static final String PARAM_CALLBACK = "callback";
	private static final String PARAM_STATE = "state";
	private static final String PARAM_LABEL = "label";
	private static final String PARAM_DESCRIPTION = "description";
	/**
	 * One client per context, created in the constructor with Jackson registered so that JSON
	 * bodies can be read as maps.
	 */
	private Client client;
	/**
	 * Id from the create call; null until basicAuthenticate succeeds, or if that response has no
	 * id.
	 */
	private String meetingId;

	public SmartcardContext(CommonAuthModule authModule, Subject subject, IArgs args) {
		super(authModule, subject, args);
		client = ClientBuilder.newBuilder().build()
				.register(JacksonJsonProvider.class);
	}

	@Override
	public String authCallback(HttpServletRequest servletRequest) throws AuthenticationException {
		String uriMeeting = "http://localhost:8080/cloudsuite-gears/core/api/v1/bridglet/{meeting}/result";
		// resolveTemplate throws NullPointerException for a null value, so this step needs a
		// meetingId from basicAuthenticate.
		WebTarget targetMeeting = client.target(uriMeeting).resolveTemplate("meeting", meetingId);
		Invocation.Builder builder = targetMeeting.request();
		Response response = builder.get();
		// Any non-2xx status fails, and the response is closed because its body is not read.
		if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
			response.close();
			throw new AuthenticationFailed("authentication failed");
		}
		@SuppressWarnings("unchecked")
		Map<String, String> result = response.readEntity(Map.class);
		// certificate and response must both be present. A missing one throws
		// IllegalArgumentException before the try, so it is not wrapped in AuthenticationFailed;
		// response is only checked for presence.
		String strCertificate = result.get("certificate");
		if (StringTools.isEmpty(strCertificate)) {
			throw new IllegalArgumentException("certificate required");
		}
		String strResponse = result.get("response");
		if (StringTools.isEmpty(strResponse)) {
			throw new IllegalArgumentException("response required");
		}
		// Decoding also happens outside the try, so malformed Base64 surfaces as
		// IllegalArgumentException.
		byte[] byteCertificate = Base64.getDecoder().decode(strCertificate);
		try {
			CertificateFactory factory = CertificateFactory.getInstance("X509");
			X509Certificate certificate = (X509Certificate) factory
					.generateCertificate(new ByteArrayInputStream(byteCertificate));
			// getRdns lists RDNs from the rightmost in the string form, so findFirst takes the
			// last cn written, matched in any case. E.g. "CN=User1,OU=Unit,O=Org" gives "User1",
			// and a subject with no cn gives "unknown".
			String name = certificate.getSubjectX500Principal().getName();
			LdapName ldapDN = new LdapName(name);
			String cn = ldapDN.getRdns()
					.stream()
					.filter(rdn -> rdn.getType().equalsIgnoreCase("cn"))
					.map(rdn -> rdn.getValue().toString()).findFirst().orElse("unknown");
			SmartcardPrincipal principal = new SmartcardPrincipal(cn);
			getSubject().getPrincipals().add(principal);
			return principal.getToken();
		} catch (Exception e) {
			throw new AuthenticationFailed(e);
		}
	}

	@Override
	protected Response basicAuthenticate(HttpServletRequest servletRequest) throws AuthenticationException {
		String uriMeeting = "http://localhost:8080/cloudsuite-gears/core/api/v1/bridglet/authenticator/create";
		WebTarget targetMeeting = client.target(uriMeeting);
		Invocation.Builder builder = targetMeeting.request();
		// An empty JSON object is posted as the create request.
		Object request = new HashMap<>();
		Response response = builder.post(Entity.entity(request, MediaType.APPLICATION_JSON_TYPE));
		// Any non-2xx status fails, and the response is closed because its body is not read.
		if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
			response.close();
			throw new AuthenticationFailed("authentication failed");
		}
		@SuppressWarnings("unchecked")
		Map<String, String> result = response.readEntity(Map.class);
		meetingId = result.get("id");
		String uriCallback = JaxrsTools.getUriBuilderContext(servletRequest)
				.path("/api/v1/authentication/callback").toString();
		String uriBridge = "http://localhost:8080/cloudsuite-gears/core/bridge/authenticate";
		// The meeting id travels as state; label and description come from the arguments, with
		// fixed default texts passed to ArgTools.getString.
		WebTarget targetRedirect = client.target(uriBridge).queryParam(PARAM_STATE, meetingId)
				.queryParam(PARAM_CALLBACK, uriCallback)
				.queryParam(PARAM_LABEL,
						ArgTools.getString(getArgs(), PARAM_LABEL,
								"Authenticate with your smartcard"))
				.queryParam(PARAM_DESCRIPTION,
						ArgTools.getString(
								getArgs(),
								PARAM_DESCRIPTION,
								"Using the local bridge agent you can authenticate with your local smartcard."));
		// A 307 redirect sends the browser to the bridge page.
		return Response.temporaryRedirect(targetRedirect.getUri()).build();
	}

	@Override
	protected void basicDeauthenticate() {
		// Removes only SmartcardPrincipal instances and leaves other principal types in the
		// subject.
		getSubject().getPrincipals().removeIf(principal -> principal instanceof SmartcardPrincipal);
	}

	@Override
	public SmartcardModule getAuthModule() {
		// The constructor takes any CommonAuthModule, so this cast throws ClassCastException
		// unless the context was created with a SmartcardModule.
		return (SmartcardModule) super.getAuthModule();
	}

}
