package de.obvara.service.api;

import de.obvara.tools.attribute.IAttributeSupport;

/**
 * The session of a service's caller: attributes kept across the calls of one client.
 */
public interface ISession extends IAttributeSupport {

}
