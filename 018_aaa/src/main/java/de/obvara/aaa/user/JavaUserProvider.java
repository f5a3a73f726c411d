package de.obvara.aaa.user;

/**
 * An IUserProvider that extracts the user from the java runtime. The
 * {@link #getUser()} method will lookup the standard java user property.
 * 
 */
public class JavaUserProvider implements IUserProvider {

    /**
     * One registry is shared by all instances of this provider.
     */
    private static final SimpleUserRegistry REGISTRY = new SimpleUserRegistry();

    @Override
    public IUser getUser() {
        String name = System.getProperty("user.name"); //$NON-NLS-1$
        // A missing property falls back to "unknown", so the lookup never gets a null name.
        if (name == null) {
            name = "unknown"; //$NON-NLS-1$
        }
        return REGISTRY.lookupUser(name);
    }

}
