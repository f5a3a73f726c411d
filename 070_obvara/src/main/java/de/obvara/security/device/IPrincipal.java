package de.obvara.security.device;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.notice.INoticesSupport;

/**
 * A named entity providing persistent data as
 * {@link IAttributeSupport attributes} for management and use.
 * 
 * <p>
 * A principal belongs to an {@link IDevice}. Every principal is unique within
 * its {@link IDevice}, a {@link #getId() canonical id} provides the
 * unique name of the principal. Principals are <em>persistent</em>, that is
 * they will show up again in every iterator returned by
 * {@link IDevice#listPrincipals(IPrincipalQuery)}. 
 * </p>
 * 
 */
public interface IPrincipal extends IAttributeSupport, INoticesSupport {

	/**
	 * Get the {@link IDevice} this principal belongs to.
	 * 
	 * @return The device this principal belongs to.
	 * 
	 * @see IDevice
	 */
	IDevice getDevice();

	/**
	 * Get the canonical id for this principal.
	 * 
	 * @return The canonical id for this principal.
	 */
	String getId();
}
