/*
 * Common base for the device tree nodes. It ties a CommonNode to notice support, so each subclass
 * supplies getNotices.
 */
package de.obvara.security.device.tree;

import de.obvara.tools.notice.INoticesSupport;
import de.obvara.tools.tree.CommonNode;

public abstract class DeviceTreeNode<T> extends CommonNode<T> implements
		INoticesSupport {

	public DeviceTreeNode(CommonNode parent, T object) {
		super(parent, object);
	}

}
