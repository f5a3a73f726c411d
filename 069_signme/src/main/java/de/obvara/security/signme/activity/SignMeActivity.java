package de.obvara.security.signme.activity;

import de.bdr.signme.api.v2.ApiSession;
import de.bdr.signme.api.v2.gen.GetIdentityResponse;
import de.bdr.signme.api.v2.gen.Person;
import de.bdr.signme.api.v2.gen.RedirectURLs;
import de.bdr.signme.api.v2.gen.SignerStatus;
import de.obvara.security.common.CommonSecurityException;
import de.obvara.security.signme.common.ISignMeLevel;
import de.obvara.security.signme.common.SignMeSignatureFormat;
import de.obvara.security.signme.common.SignMeTools;
import de.obvara.tools.activity.CommonActivity;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.functor.Args;
import de.obvara.tools.net.IUriProvider;
import de.obvara.tools.string.StringTools;

import jakarta.ws.rs.core.UriBuilder;

import java.net.URLEncoder;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract base class for all SignMe related activities.
 * 
 * 
 * @param <R>
 *            The result type of the activity
 * @param <P>
 *            The parent type of the activity. This is used to easily refer to
 *            parent objects and is set at class creation time at construction.
 * 
 */
abstract public class SignMeActivity<R, P extends IActivity<?>> extends
		CommonActivity<R, P> {

	private static final Logger Log = LoggerFactory
			.getLogger(SignMeActivity.class);

	/**
	 * Create the URL for an interaction activity.
	 * 
	 * The result URL is based on the URL in {@code url} and the query parameters
	 * in {@code query}. The query parameters may use @{username} to refer to the
	 * user passed in. The methods tries to do more or less sensible escape
	 * {@code username}.
	 * 
	 * 
	 * @param url
	 * @param query
	 * @param username
	 * @return The URL to redirect to.
	 */
	public static String createInteractionUrl(String url, String query,
			String username) {
		// Any failure in here, including a null username with a non-empty query, comes out as
		// IllegalStateException.
		try {
			// An empty url yields null, whatever the query holds.
			if (StringTools.isEmpty(url)) {
				return null;
			}
			// Without a query the url comes back unchanged and the username is never encoded.
			if (StringTools.isEmpty(query)) {
				return url;
			}
			// The username is form-encoded before substitution, so "a b@x" is inserted as
			// "a+b%40x".
			MapResolver resolver = MapResolver.create().put("username",
					URLEncoder.encode(username, "UTF-8"));
			TaggedStringEvaluator evaluator = TaggedStringEvaluator
					.decorate(resolver);
			Object expanded = evaluator.evaluate(query, Args.create());
			// A non-string or empty expansion leaves the url as it was.
			if ((expanded instanceof String)) {
				String expandedString = (String) expanded;
				if (!StringTools.isEmpty(expandedString)) {
					String separator = url.indexOf("?") >= 0 ? "&" : "?";
					url = url + separator + expandedString;
				}
			}
			return url;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private ISignMeLevel signatureLevel;

	private ApiSession session;

	private String username;

	private String message;

	private SignerStatus signerStatus;

	private IUriProvider redirectUriProvider;

	/**
	 * Used only when a redirect param value is set.
	 */
	private String redirectParamName = "state";

	private String redirectParamValue;

	/**
	 * Lazily filled by getIdentity and cleared by resetCache.
	 */
	private Person identity;

	private String queryString;

	private String externalProcessId;

	public SignMeActivity() {
		super();
	}

	public SignMeActivity(P parent) {
		super(parent);
	}

	/**
	 * Create the identity info of the configured user.
	 * 
	 * 
	 * @return
	 * @throws CommonSecurityException
	 */
	protected Person createIdentity() throws CommonSecurityException {
		// Without a username no lookup is made and no message is set.
		if (StringTools.isEmpty(getUsername())) {
			Log.trace("{} createIdentity username empty", getLogLabel());
			return null;
		}
		GetIdentityResponse identity = SignMeTools.signMeGetIdentity(
				getSession(), getUsername());
		// No response, or one with neither person nor organization, counts as an unregistered
		// user; the message tells the caller why null came back.
		if ((identity == null)
				|| ((identity.getPerson() == null) && (identity
						.getOrganization() == null))) {
			Log.debug("{} createIdentity {} not found", getLogLabel(),
					getUsername());
			setMessage("Der Benutzer " + getUsername()
					+ " ist nicht registriert");
			return null;
		}
		// Organization accounts are rejected; only a person identity is ever returned.
		if (identity.getOrganization() != null) {
			Log.debug("{} createIdentity {} is an organization", getLogLabel(),
					getUsername());
			setMessage("'" + getUsername() + "' ist eine registrierte Organisation");
			return null;
		}
		Log.debug("{} createIdentity {} found", getLogLabel(), getUsername());
		return identity.getPerson();
	}

	/**
	 * Create an URL based on {@code url} by adding the URL encoded query
	 * string from {@link #getQueryString()}. If necessary the query string is
	 * evaluated using "TaggedStringEvaluator" and the "username" property via
	 * MapResolver.
	 * 
	 * @param url
	 * 
	 * @return The URL to use for the interaction activity
	 */
	protected String createInteractionUrl(String url) {
		return createInteractionUrl(url, getQueryString(), getUsername());
	}

	/**
	 * The redirect URL data from this parameters.
	 * 
	 * <p>
	 * This value might be <code>null</code> if the corresponding activity does not do a
	 * redirection to and from SignMe.
	 * 
	 * 
	 * @return the redirect url data
	 */
	protected RedirectURLs createRedirectUrls() {
		// Null means this activity does no redirect to or from SignMe.
		if ((getRedirectUriProvider() == null)
				|| (getRedirectUriProvider().getUri() == null)) {
			return null;
		}
		UriBuilder builder = UriBuilder.fromUri(getRedirectUriProvider()
				.getUri());
		// The parameter is appended only for a non-empty value, e.g. "?state=abc" with the default
		// name.
		if (!StringTools.isEmpty(getRedirectParamValue())) {
			builder.queryParam(getRedirectParamName(), getRedirectParamValue());
		}
		return SignMeTools.createRedirectUrls(builder);
	}

	/**
	 * Create the current signing status of the configured user.
	 * 
	 * @return
	 * @throws CommonSecurityException
	 */
	protected SignerStatus createSignerStatus() throws CommonSecurityException {
		// Username and signature level are both required; without either, null is returned and the
		// service is not called.
		if (StringTools.isEmpty(getUsername())) {
			Log.debug("{} createSignerStatus no username", getLogLabel());
			return null;
		}
		if (getSignatureLevel() == null) {
			Log.debug("{} createSignerStatus no signature level", getLogLabel());
			return null;
		}
		// The status is always queried with the CAdES digest type for the configured level.
		SignMeSignatureFormat format = SignMeSignatureFormat.CADES;
		String signatureType = SignMeTools.getSignatureTypeDigest(
				getSignatureLevel(), format);
		Log.debug("{} createSignerStatus user {}, type {}", getLogLabel(),
				getUsername(), signatureType);
		return SignMeTools.signMeGetSignerStatus(getSession(), getUsername(),
				signatureType);
	}

	/**
	 * Make sure the activity is ready for action.
	 * 
	 * @throws IllegalStateException
	 *             if the activity is not configured correctly and cannot be
	 *             started in the current state.
	 */
	protected void ensureValid() {
		// Only the session is checked here; a missing username or level makes the create methods
		// return null.
		if (session == null) {
			throw new IllegalStateException("no session");
		}
	}

	public String getExternalProcessId() {
		return externalProcessId;
	}

	/**
	 * The identity info of the configured user.
	 * 
	 * @return
	 * 
	 * @throws CommonSecurityException
	 */
	public Person getIdentity() throws CommonSecurityException {
		ensureValid();
		// A null result is not cached, so every call repeats the lookup until an identity is
		// found.
		if (identity == null) {
			identity = createIdentity();
		}
		return identity;
	}

	/**
	 * The result (or error) message of this activity.
	 * 
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * 
	 * @return The current URL-encoded query fragment.
	 */
	public String getQueryString() {
		return queryString;
	}

	/**
	 * Parameter name for {@link #getRedirectParamValue()}.
	 * 
	 * @return the redirect param name
	 */
	public String getRedirectParamName() {
		return redirectParamName;
	}

	/**
	 * Parameter value for {@link #getRedirectParamName()}.
	 * 
	 * @return The redirect param value
	 */
	public String getRedirectParamValue() {
		return redirectParamValue;
	}

	/**
	 * 
	 * @return the redirect uri
	 */
	public IUriProvider getRedirectUriProvider() {
		return redirectUriProvider;
	}

	/**
	 * 
	 * @return The current session to use.
	 */
	public ApiSession getSession() {
		return session;
	}

	/**
	 * 
	 * @return The signature level to verify whether the user is enabled to to it.
	 */
	public ISignMeLevel getSignatureLevel() {
		return signatureLevel;
	}

	/**
	 * The current signing status of the configured user.
	 * 
	 * @return the signer status
	 * 
	 * @throws CommonSecurityException
	 */
	public SignerStatus getSignerStatus() throws CommonSecurityException {
		ensureValid();
		// As with the identity, a null status is fetched again on the next call.
		if (signerStatus == null) {
			signerStatus = createSignerStatus();
		}
		return signerStatus;
	}

	/**
	 * 
	 * @return The user to verify.
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * Reset the state caches of this activity (without resetting the activity
	 * state).
	 */
	protected void resetCache() {
		Log.debug("{} resetCache", getLogLabel());
		// Both caches are dropped so the next getter call queries the service again.
		identity = null;
		signerStatus = null;
	}

	/**
	 * Reset the activity state (without resetting the caches).
	 */
	protected void resetState() {
		// Only logs here; subclasses may extend it to clear their own state.
		Log.debug("{} resetState", getLogLabel());
	}

	public void setExternalProcessId(String externalProcessId) {
		this.externalProcessId = externalProcessId;
	}

	/**
	 * The identity info of the configured user.
	 * 
	 * @param value
	 */
	public void setIdentity(Person value) {
		identity = value;
	}

	/**
	 * Set the result (or error) message of this activity.
	 * 
	 * @param string
	 *            The message
	 */
	public void setMessage(String string) {
		Log.debug("{} set message {}", getLogLabel(), string);
		Object oldValue = message;
		this.message = string;
		// Listeners receive the old and new message.
		triggerChanged("message", oldValue, this.message);
	}

	/**
	 * 
	 * @param value
	 *            the current URL-encoded query fragment.
	 */
	public void setQueryString(String value) {
		queryString = value;
	}

	/**
	 * Parameter name for {@link #setRedirectParamValue(String)}.
	 * 
	 * @param value
	 *            the redirect param name
	 */
	public void setRedirectParamName(String value) {
		redirectParamName = value;
	}

	/**
	 * Parameter value for {@link #setRedirectParamName(String)}.
	 * 
	 * @param value
	 *            The redirect param value
	 */
	public void setRedirectParamValue(String value) {
		redirectParamValue = value;
	}

	/**
	 * 
	 * @param value
	 *            the redirect uri
	 */
	public void setRedirectUriProvider(IUriProvider value) {
		redirectUriProvider = value;
	}

	/**
	 * Set the current session to use.
	 * 
	 * <p>
	 * This method must be called to correctly initialize the activity.
	 * 
	 * @param session
	 */
	public void setSession(ApiSession session) {
		this.session = session;
		// Resets the state but not the caches; call synchronizeState to drop data fetched through
		// the previous session.
		resetState();
	}

	/**
	 * 
	 * @param signatureLevel
	 *            The signature level to verify whether the user is enabled to to it.
	 */
	public void setSignatureLevel(ISignMeLevel signatureLevel) {
		this.signatureLevel = signatureLevel;
	}

	/**
	 * The current signing status of the configured user.
	 * 
	 * @param value
	 *            the signerstatus
	 */
	public void setSignerStatus(SignerStatus value) {
		signerStatus = value;
	}

	/*
	 * Set the username/alias for the user represented by this activity.
	 * 
	 * <p> This method must be called to correctly initialize the activity.
	 * 
	 * @param uid
	 */
	public void setUsername(String uid) {
		// An unchanged username leaves the state untouched.
		if (Objects.equals(getUsername(), uid)) {
			return;
		}
		this.username = uid;
		// Cached identity and signer status still belong to the old user until synchronizeState is
		// called.
		resetState();
	}

	/**
	 * Bring the activity in line with its current properties after they have
	 * been set; resets the caches.
	 */
	public void synchronizeState() {
		resetCache();
	}

}
