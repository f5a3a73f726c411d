package de.obvara.tools.ntp.auth;

import java.security.NoSuchAlgorithmException;

/**
 * One key definition: id, algorithm name and secret.
 */
public class NTPKey {
	private int id;

	private String algorithm;

	private String secret;

	private INTPAuthenticator authenticator;

	/**
	 * Creates the authenticator on the first successful call and returns that same instance
	 * afterwards. Later changes to id, algorithm or secret do not reach it. An unknown algorithm
	 * throws on every call, since nothing is stored then.
	 */
	public INTPAuthenticator createAuthenticator()
			throws NoSuchAlgorithmException {
		if (authenticator == null) {
			DigestAuthenticator tempAuthenticator = (DigestAuthenticator) DigestAuthenticator
					.create(getAlgorithm());
			tempAuthenticator.setKeyId(getId());
			tempAuthenticator.setSecret(getSecret());
			authenticator = tempAuthenticator;
		}
		return authenticator;
	}

	/**
	 * @return the algorithm
	 */
	public String getAlgorithm() {
		return algorithm;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the secret
	 */
	public String getSecret() {
		return secret;
	}

	/**
	 * @param algorithm
	 *            the algorithm to set
	 */
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @param secret
	 *            the secret to set
	 */
	public void setSecret(String secret) {
		this.secret = secret;
	}

}
