/*
 * Tree node for one device. Its children are built from the device's principals, one
 * DevicePrincipalNode per principal, in iterator order. Notices come straight from the device, and
 * any event drops the current children.
 */
package de.obvara.security.device.tree;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.tools.event.Event;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.notice.Notice;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.CommonNodeFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceNode extends DeviceTreeNode<IDevice> {

	public static final CommonNodeFactory<DeviceNode> FACTORY = new CommonNodeFactory<DeviceNode>() {
		@Override
		public DeviceNode createNode(CommonNode parent, Object object) {
			return new DeviceNode(parent, (IDevice) object);
		}
	};

	private static final MessageBundle Msg = PACKAGE.Messages;

	protected DeviceNode(CommonNode parent, IDevice object) {
		super(parent, object);
	}

	@Override
	protected CommonNode[] basicCreateChildren() {
		List<CommonNode> children = new ArrayList<CommonNode>();
		// Iterates whatever listPrincipals(null) returns. Every element is treated as an
		// IPrincipal.
		Iterator<IPrincipal> it = getObject().listPrincipals(null);
		while (it.hasNext()) {
			IPrincipal object = (IPrincipal) it.next();
			// Goes through CommonNode.getNode with this node as parent, so the factory gets this
			// DeviceNode. DevicePrincipalNode.getDevice then reads the device back from it.
			children.add(CommonNode.getNode(this, DevicePrincipalNode.FACTORY, object));
		}
		return (CommonNode[]) children.toArray(new CommonNode[children.size()]);
	}

	@Override
	public String getIconName() {
		return "icons/card_terminal_invalid";
	}

	@Override
	public List<Notice> getNotices() {
		return getObject().getNotices();
	}

	@Override
	protected void onEvent(Event event) {
		// Drops the children built from the principal list, since an event may have changed which
		// principals the device holds.
		unlinkChildren();
	}

}
