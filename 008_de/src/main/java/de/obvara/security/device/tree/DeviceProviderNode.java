/*
 * Tree node for one device provider whose children are DeviceNode instances, one per device the
 * provider lists. The children are built on demand and dropped on any event, so the next request
 * re-reads the provider's devices.
 */
package de.obvara.security.device.tree;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.event.Event;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.CommonNodeFactory;

import java.util.ArrayList;
import java.util.List;

public class DeviceProviderNode extends
		DeviceTreeNode<IDeviceProvider<? extends IDevice>> {

	public static final CommonNodeFactory<DeviceProviderNode> FACTORY = new CommonNodeFactory<DeviceProviderNode>() {
		@Override
		public DeviceProviderNode createNode(CommonNode node, Object object) {
			// The factory casts its object to IDeviceProvider; any other object raises
			// ClassCastException.
			return new DeviceProviderNode(node, (IDeviceProvider) object);
		}
	};

	private static final MessageBundle Msg = PACKAGE.Messages;

	protected DeviceProviderNode(CommonNode parent, IDeviceProvider provider) {
		super(parent, provider);
	}

	protected CommonNode[] basicCreateChildren() {
		List<CommonNode> children = new ArrayList<CommonNode>();
		// IterableTools.in adapts the listDevices result for the for-each loop, and the raw double
		// cast lets each element be read as an IDevice without a generic check.
		for (IDevice device : (Iterable<IDevice>) (Iterable) IterableTools.in(((IDeviceProvider) getObject())
				.listDevices(null))) {
			children.add(CommonNode.getNode(this, DeviceNode.FACTORY, device));
		}
		// A provider listing no devices yields an empty array rather than null.
		return (CommonNode[]) children
				.toArray(new CommonNode[children.size()]);
	}

	protected void onEvent(Event event) {
		// drop the children so they are created anew
		unlinkChildren();
	}
}
