package de.obvara.spring.secret;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.crypto.SecretStore;

import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;

/**
 * A secret store that also finds the secrets configured as Spring properties
 * "secrets.&lt;id&gt;" (in a form {@link Secret#parse(String)} reads).
 * <p>
 * Secrets set at run time are held in memory and are found first; properties are not changed.
 */
public class PropertiesSecretStore extends SecretStore implements EnvironmentAware {

	/** The prefix of the secret properties. */
	public static final String PREFIX = "secrets."; //$NON-NLS-1$

	private Environment environment;

	public PropertiesSecretStore() {
		super();
	}

	@Override
	public Secret getSecret(String id) {
		Secret secret = super.getSecret(id);
		if (secret != null || id == null || environment == null) {
			return secret;
		}
		String value = environment.getProperty(PREFIX + id);
		return value == null ? null : Secret.parse(value);
	}

	@Override
	public void setEnvironment(Environment environment) {
		this.environment = environment;
	}
}
