/*
 * Tree node that stands for one device and builds one child node per principal the device lists,
 * using DevicePrincipalNode.FACTORY. Any event it receives unlinks its current children, whatever
 * the event's type. Its icon name is fixed and does not depend on the device.
 */
package de.obvara.security.device.tree;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.tools.event.Event;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.CommonNodeFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceNode extends DeviceTreeNode<IDevice> {

	public static final CommonNodeFactory<DeviceNode> FACTORY = new CommonNodeFactory<DeviceNode>() {
		@Override
		public DeviceNode createNode(CommonNode parent, Object object) {
			// The factory casts blindly, so it must only be handed IDevice objects; anything else
			// throws ClassCastException.
			return new DeviceNode(parent, (IDevice) object);
		}
	};

	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected DeviceNode(CommonNode parent, IDevice object) {
		super(parent, object);
	}

	protected CommonNode[] basicCreateChildren() {
		List<CommonNode> tempChildren = new ArrayList<CommonNode>();
		Iterator<IPrincipal> principals = getObject().listPrincipals(null);
		while (principals.hasNext()) {
			IPrincipal principal = (IPrincipal) principals.next();
			// Each principal's node is obtained through CommonNode.getNode with this node as
			// parent.
			tempChildren.add(CommonNode.getNode(this,
					DevicePrincipalNode.FACTORY, principal));
		}
		// The array is sized to the list, so a device with no principals yields an empty array
		// rather than null.
		return tempChildren.toArray(new CommonNode[tempChildren.size()]);
	}

	public String getIconName() {
		return "card_terminal_invalid";
	}

	protected void onEvent(Event event) {
		// Children are dropped for every event, not only for events about principals.
		unlinkChildren();
	}

}
