package de.obvara.tools.authenticate;

import de.obvara.tools.crypto.Secret;

/**
 * A password provider that always answers with the password it was created with (null for none).
 */
public class ConstantPasswordProvider implements IPasswordProvider {

	private final Secret password;

	public ConstantPasswordProvider(char[] password) {
		this(password == null ? null : new Secret(password));
	}

	public ConstantPasswordProvider(Secret password) {
		this.password = password;
	}

	public ConstantPasswordProvider(String password) {
		this(password == null ? null : password.toCharArray());
	}

	@Override
	public Secret getPassword() {
		return password;
	}

	@Override
	public String toString() {
		return "constant password provider";
	}
}
