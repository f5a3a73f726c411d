/*
 * Leaf node in the device tree for one principal. It shows a fixed certificate icon and forwards
 * notice queries to the principal.
 */
package de.obvara.security.device.tree;

import de.obvara.security.device.IPrincipal;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.CommonNodeFactory;

import java.util.List;

public class DevicePrincipalNode extends DeviceArtifactNode<IPrincipal> {

	/**
	 * Casts the given object to IPrincipal, so the object passed in must be a principal.
	 */
	public static final CommonNodeFactory<DevicePrincipalNode> FACTORY = new CommonNodeFactory<DevicePrincipalNode>() {
		@Override
		public DevicePrincipalNode createNode(CommonNode parent, Object object) {
			return new DevicePrincipalNode(parent, (IPrincipal) object);
		}
	};

	protected DevicePrincipalNode(CommonNode parent, IPrincipal object) {
		super(parent, object);
	}

	@Override
	public String getIconName() {
		return "icons/card_certificate_loaded";
	}

	@Override
	public List<INotice> getNotices() {
		return getObject().getNotices();
	}

}
