/*
 * A tree node for an item held by a device, whose parent node's object is that device.
 */
package de.obvara.security.device.tree;

import de.obvara.security.device.IDevice;
import de.obvara.tools.tree.CommonNode;

public abstract class DeviceArtifactNode<T> extends DeviceTreeNode<T> {

	public DeviceArtifactNode(CommonNode parent, T object) {
		super(parent, object);
	}

	public IDevice getDevice() {
		return (IDevice) getParent().getObject();
	}

}
