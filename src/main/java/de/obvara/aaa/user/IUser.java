package de.obvara.aaa.user;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * A user of the application: an id, its presentation and attributes kept for the user.
 */
public interface IUser extends IAttributeSupport, IPresentationSupport {

	public String getId();

}
