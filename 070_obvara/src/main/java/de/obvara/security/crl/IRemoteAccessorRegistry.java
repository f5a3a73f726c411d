package de.obvara.security.crl;

/**
 * Registry that holds accessors by schema and hands one out for an access info.
 */
public interface IRemoteAccessorRegistry {
	/**
	 * Set the accessor for this registry
	 * 
	 * @param schema
	 * @param accessor
	 */
	public void registerAccessor(String schema, IRemoteAccessor accessor);

	/**
	 * Lookup the accessor for an access info
	 * 
	 * @param accessInfo
	 * @return An instance of an accessor. Never <code>null</code>
	 */
	public IRemoteAccessor lookupAccessor(IRemoteAccessInfo accessInfo);
}
