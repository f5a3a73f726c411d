package de.obvara.aaa.user;

/**
 * The user provider when none is installed: every caller is the one user "unknown".
 */
public class UnknownUserProvider implements IUserProvider {

	public static final String ID_UNKNOWN = "unknown";

	private final SimpleUserRegistry registry = new SimpleUserRegistry();

	@Override
	public IUser getUser() {
		return registry.lookupUser(ID_UNKNOWN);
	}

}
