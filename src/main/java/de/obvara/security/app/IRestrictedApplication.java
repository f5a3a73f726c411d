package de.obvara.security.app;

/**
 * An application whose use can be restricted to a number of operations per authentication.
 */
public interface IRestrictedApplication extends IApplication {

	/**
	 * The number of operations allowed per authentication; a negative value sets no limit.
	 */
	int getRestrictionCount();

	/**
	 * Set the number of operations allowed per authentication; a negative value sets no limit.
	 */
	void setRestrictionCount(int restrictionCount);
}
