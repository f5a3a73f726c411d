/*
 * Tree node for one device whose children are the device's principals, each wrapped through
 * DevicePrincipalNode.FACTORY. The child array is built on demand and discarded on any event, so
 * the next request reflects the device's current principals.
 */
package de.obvara.security.device.tree;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.tools.event.Event;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.CommonNodeFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceNode extends DeviceTreeNode<IDevice> {

	public static final CommonNodeFactory<DeviceNode> FACTORY = new CommonNodeFactory<DeviceNode>() {
		@Override
		public DeviceNode createNode(CommonNode parent, Object object) {
			// The factory assumes its object is an IDevice; any other object fails with
			// ClassCastException.
			return new DeviceNode(parent, (IDevice) object);
		}
	};

	private static final MessageBundle Msg = PACKAGE.Messages;

	protected DeviceNode(CommonNode parent, IDevice device) {
		super(parent, device);
	}

	protected CommonNode[] basicCreateChildren() {
		List<CommonNode> children = new ArrayList<CommonNode>();
		// One child per principal, in the order the iterator from listPrincipals(null) delivers
		// them.
		for (Iterator i = ((IDevice) getObject()).listPrincipals(null); i.hasNext();) {
			IPrincipal principal = (IPrincipal) i.next();
			children.add(CommonNode.getNode(this, DevicePrincipalNode.FACTORY,
					principal));
		}
		// A device without principals yields an empty array, not null.
		return (CommonNode[]) children
				.toArray(new CommonNode[children.size()]);
	}

	public String getIconName() {
		return "icons/card_terminal_invalid"; //$NON-NLS-1$
	}

	protected void onEvent(Event event) {
		// drop the children so they are created anew
		unlinkChildren();
	}
}
