package de.obvara.aaa.user;

import de.obvara.tools.servicelocator.ServiceImplementation;

/**
 * An interface definition to allow IUserProvider implementations.
 * 
 * The basic {@link #getUser()} method provides access to the user this
 * IUserProvider identifies. It is usually the current user at the time of the
 * call.
 * 
 */
@ServiceImplementation(value = UnknownUserProvider.class)
public interface IUserProvider {

	/**
	 * The annotation names UnknownUserProvider as the implementation for this service.
	 */
	public IUser getUser();

}
