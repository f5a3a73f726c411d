/*
 * Holds the configuration of one OpenID Connect login option: the provider's authorization, token
 * and tokeninfo endpoints and issuer, this client's id and credentials, and the optional request
 * parameters. Each field is a plain bean property, so the module can be set up from bean
 * definitions. Every authentication builds a separate context from this module.
 */
package de.obvara.cloudsuite.gears.demo.auth;

import de.obvara.tools.functor.IArgs;

/**
 * Authentication with an OpenID Connect provider (authorization code flow): the provider's
 * endpoints and issuer, and this client's registration.
 */
public class OpenIdConnectModule extends CommonAuthModule {

	private String endpointAuthorization;

	private String endpointToken;

	private String endpointTokeninfo;

	private String issuer;

	private String clientId;

	private String clientSecret;

	/**
	 * Defaults to the bare "openid" scope; a setter call replaces it, for example with "openid
	 * profile".
	 */
	private String scope = "openid";

	/**
	 * Defaults to "code", the authorization code flow.
	 */
	private String responseType = "code";

	/**
	 * This field, display and prompt have no default; null leaves them unset.
	 */
	private String responseMode;

	private String display;

	private String prompt;

	/**
	 * Passes a null subject, so CommonAuthContext.authenticate creates a fresh Subject on the
	 * first call; each call builds a new context bound to this module and the given args.
	 */
	@Override
	public IAuthContext createAuthContext(IArgs args) {
		return new OpenIdConnectContext(this, null, args);
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public String getDisplay() {
		return display;
	}

	public String getEndpointAuthorization() {
		return endpointAuthorization;
	}

	public String getEndpointToken() {
		return endpointToken;
	}

	public String getEndpointTokeninfo() {
		return endpointTokeninfo;
	}

	public String getIssuer() {
		return issuer;
	}

	public String getPrompt() {
		return prompt;
	}

	public String getResponseMode() {
		return responseMode;
	}

	public String getResponseType() {
		return responseType;
	}

	public String getScope() {
		return scope;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public void setEndpointAuthorization(String endpointAuthorization) {
		this.endpointAuthorization = endpointAuthorization;
	}

	public void setEndpointToken(String endpointToken) {
		this.endpointToken = endpointToken;
	}

	public void setEndpointTokeninfo(String endpointTokeninfo) {
		this.endpointTokeninfo = endpointTokeninfo;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public void setResponseMode(String responseMode) {
		this.responseMode = responseMode;
	}

	public void setResponseType(String responseType) {
		this.responseType = responseType;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

}
