package de.obvara.security.device.pronext.client;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSSigner;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.PlainJWT;
import com.nimbusds.jwt.SignedJWT;

import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.ObservationPublisher;
import de.obvara.tools.component.IInitializeable;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.ssl.SslContextProvider;
import de.obvara.tools.string.StringTools;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of {@link IProNEXTAuthenticator} using the IDP specified endpoint for JWT authentication.
 */
public class TokenAuthenticator implements IProNEXTAuthenticator, IInitializeable {

	/** The user name argument key. */
	public static final String ARG_USER_NAME = "userName";

	private static final Logger Log = LoggerFactory.getLogger(TokenAuthenticator.class);

	private IdpClient idpClient;

	private String issuer;

	private Secret sharedSecret;

	/**
	 * Created once by initializeAfterConstruction and reused for every authentication. It stays
	 * null until then.
	 */
	private IdpAuthenticationClient idpAuthenticationClient;

	/**
	 * Create an authenticator class for the IDP service at its default URL; the properties (e.g. an
	 * instance spec's args) set the IDP client, issuer and shared secret.
	 */
	public TokenAuthenticator() {
		this(new IdpClient());
	}

	/**
	 * Create an authenticator class using the given IDP client.
	 * 
	 * @param idpClient
	 *            The IDP client to set.
	 */
	public TokenAuthenticator(IdpClient idpClient) {
		this.idpClient = idpClient;
	}

	/**
	 * Create an authenticator class for an IDP service to given URL.
	 * 
	 * @param idpUrl
	 *            The base URL for the IDP service.
	 */
	public TokenAuthenticator(String idpUrl) {
		this(new IdpClient(idpUrl));
	}

	@Override
	public byte[] authenticate(IArgs authenticationData, ObservationPublisher observationPublisher)
			throws SecurityApplicationException, IOException {
		TokenAuthenticator.Log.debug("Authenticating using token...");

		try {

			// A missing or empty user name is rejected before any token is built or any network
			// call is made.
			String userName = ArgTools.getString(authenticationData, ARG_USER_NAME, null);
			if (StringTools.isEmpty(userName)) {
				TokenAuthenticator.Log.debug("User name missing.");
				throw new AuthenticationFailed("user name is missing");
			}
			// The user name appears only in trace output.
			if (TokenAuthenticator.Log.isTraceEnabled()) {
				TokenAuthenticator.Log.trace("User to be authenticated: {}", userName);
			}

			TokenAuthenticator.Log.debug("Creating IDP authenticating token...");
			String authenticationToken = createAuthenticationToken(userName);

			TokenAuthenticator.Log.debug("Getting IDP authenticating client...");
			IdpAuthenticationClient authenticationClient = getIdpAuthenticationClient();

			TokenAuthenticator.Log.debug("Invoking IDP authentication using token...");

			byte[] accessToken = authenticationClient.authenticateToken(authenticationToken, observationPublisher);
			TokenAuthenticator.Log.debug("Access token created.");

			return accessToken;
		} catch (IOException | GeneralSecurityException | JOSEException e) {
			// A TLS handshake failure in the cause chain means AuthenticationFailed. Other I/O,
			// security or JOSE errors become a plain SecurityApplicationException.
			if (ExceptionTools.isInChain(e, SSLHandshakeException.class)) {
				throw new AuthenticationFailed(e);
			}
			throw new SecurityApplicationException(e.getMessage(), e);
		}
	}

	protected String createAuthenticationToken(String userName) throws JOSEException, GeneralSecurityException {
		Log.debug("Building token claims.");
		// The token is valid for five minutes from creation: built at time t, it expires at t + 5
		// min. A new one is made for each authentication.
		JWTClaimsSet claimSet = new JWTClaimsSet.Builder().subject(userName).issuer(getIssuer())
				.expirationTime(Date.from(Instant.now().plus(5, ChronoUnit.MINUTES))).build();

		// Without a shared secret the token is sent unsigned as a plain JWT.
		if (getSharedSecret() == null) {
			Log.debug("Creating and serializing plain token.");
			return new PlainJWT(claimSet).serialize();
		}

		// For HS256 the MACSigner constructor requires a secret of at least 256 bits. A shorter
		// secret throws a JOSEException, which authenticate reports as
		// SecurityApplicationException.
		JWSSigner jwtSigner = new MACSigner(getSharedSecret().getBytes());
		Log.debug("Creating token to be signed.");
		SignedJWT authenticationJwt = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256), claimSet);

		Log.debug("Signing token.");
		authenticationJwt.sign(jwtSigner);
		Log.debug("Serializing signed token.");
		return authenticationJwt.serialize();
	}

	protected IdpAuthenticationClient createIdpAuthenticationClient() throws GeneralSecurityException, IOException {
		Log.debug("Creating SSLContext...");
		// The provider's context is used here rather than a device-backed one, because the user's
		// identity travels in the JWT.
		SSLContext clientTlsContext = SslContextProvider.get().createSslContext();

		Log.debug("SSLContext created.");

		return getIdpClient().createAuthenticationClient(clientTlsContext);
	}

	protected IdpAuthenticationClient getIdpAuthenticationClient() throws GeneralSecurityException, IOException {
		return idpAuthenticationClient;
	}

	protected IdpClient getIdpClient() {
		return idpClient;
	}

	protected String getIssuer() {
		return issuer;
	}

	protected Secret getSharedSecret() {
		return sharedSecret;
	}

	/**
	 * Checked failures are rethrown unchecked so that initialization fails. Replacing the IDP
	 * client after this point does not replace the authentication client created here.
	 */
	@PostConstruct
	public void initializeAfterConstruction() {
		try {
			idpAuthenticationClient = createIdpAuthenticationClient();
		} catch (GeneralSecurityException | IOException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * This hook does nothing; the authentication client exists only after
	 * initializeAfterConstruction.
	 */
	@Override
	public void initializeAfterCreation() {
		// nothing to do
	}

	@Override
	public boolean isAvailable() {
		// Always available, since no local device is required.
		return true;
	}

	/**
	 * Sets the IDP client to use.
	 * <p>
	 * The client is used for authenticating calls via endpoints that are appended to the client's base URI.
	 * </p>
	 * 
	 * @param idpClient
	 *            The IDP client to use.
	 */
	public void setIdpClient(IdpClient idpClient) {
		this.idpClient = idpClient;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	/**
	 * @param sharedSecret
	 *            The shared secret used to sign the authentication JWT, {@code null} to use an unsigned token.
	 */
	public void setSharedSecret(Secret sharedSecret) {
		this.sharedSecret = sharedSecret;

	}
}
