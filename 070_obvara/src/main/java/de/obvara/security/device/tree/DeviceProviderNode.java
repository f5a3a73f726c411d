/*
 * Root-level tree node for a device provider. It builds one DeviceNode child per device that the
 * provider lists and takes its notices from the provider. Any event unlinks the children built so
 * far.
 */
package de.obvara.security.device.tree;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.event.Event;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.notice.Notice;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.CommonNodeFactory;

import java.util.ArrayList;
import java.util.List;

public class DeviceProviderNode extends DeviceTreeNode<IDeviceProvider> {

	public static final CommonNodeFactory<DeviceProviderNode> FACTORY = new CommonNodeFactory<DeviceProviderNode>() {
		@Override
		public DeviceProviderNode createNode(CommonNode parent, Object object) {
			return new DeviceProviderNode(parent, (IDeviceProvider) object);
		}
	};

	private static final MessageBundle Msg = PACKAGE.Messages;

	protected DeviceProviderNode(CommonNode parent, IDeviceProvider object) {
		super(parent, object);
	}

	@Override
	protected CommonNode[] basicCreateChildren() {
		List<CommonNode> children = new ArrayList<CommonNode>();
		// Wraps the provider's listDevices(null) result for a for-each loop. Children keep the
		// order of that listing.
		for (IDevice object : IterableTools.in(getObject().listDevices(null))) {
			children.add(CommonNode.getNode(this, DeviceNode.FACTORY, object));
		}
		return (CommonNode[]) children.toArray(new CommonNode[children.size()]);
	}

	@Override
	public List<Notice> getNotices() {
		return getObject().getNotices();
	}

	@Override
	protected void onEvent(Event event) {
		// Drops the child nodes built from the device listing, since an event may change which
		// devices the provider offers.
		unlinkChildren();
	}

}
