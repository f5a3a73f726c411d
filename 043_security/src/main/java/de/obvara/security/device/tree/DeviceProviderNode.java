/*
 * Tree node for a device provider whose children are one DeviceNode per device the provider lists,
 * each obtained through CommonNode.getNode with this node as parent. Receiving any event unlinks
 * the current children. Together with DeviceNode this forms two levels: provider, then devices,
 * then (below DeviceNode) principals.
 */
package de.obvara.security.device.tree;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.event.Event;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.CommonNodeFactory;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Tree node for a {@link IDeviceProvider}.
 * 
 */
public class DeviceProviderNode extends
		DeviceTreeNode<IDeviceProvider<? extends IDevice>> {

	public static final CommonNodeFactory<DeviceProviderNode> FACTORY = new CommonNodeFactory<DeviceProviderNode>() {
		@Override
		public DeviceProviderNode createNode(CommonNode parent, Object object) {
			// The object is cast to a raw IDeviceProvider, so the factory must only be given
			// providers; anything else throws ClassCastException.
			return new DeviceProviderNode(parent, (IDeviceProvider) object);
		}
	};

	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected DeviceProviderNode(CommonNode parent,
			IDeviceProvider object) {
		super(parent, object);
	}

	protected CommonNode[] basicCreateChildren() {
		ArrayList<CommonNode> deviceNodes = new ArrayList<CommonNode>();
		// The detour through a raw Iterable lets the wildcard-typed device listing be treated as
		// Iterable<IDevice>; the cast is unchecked, so a non-IDevice element would fail only when
		// assigned in the loop.
		Iterable<IDevice> devices = (Iterable<IDevice>) (Iterable) IterableTools
				.in(getObject().listDevices(null));
		for (Iterator<IDevice> iterator = devices.iterator(); iterator.hasNext();) {
			IDevice device = iterator.next();
			deviceNodes.add(CommonNode.getNode(this,
					DeviceNode.FACTORY, device));
		}
		// A provider with no devices gives an empty array, not null.
		return deviceNodes.toArray(new CommonNode[deviceNodes
				.size()]);
	}

	protected void onEvent(Event event) {
		// Every event, of any kind, discards the children.
		unlinkChildren();
	}

}
