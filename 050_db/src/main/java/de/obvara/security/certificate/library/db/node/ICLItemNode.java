/*
 * Lets folder nodes reach the persisted CLItem behind any child node.
 */
package de.obvara.security.certificate.library.db.node;

import de.obvara.security.certificate.library.db.model.CLItem;

public interface ICLItemNode {

	public CLItem getItem();

}
