package de.obvara.security.device.tree;

import de.obvara.tools.notice.INotice;
import de.obvara.tools.notice.INoticesSupport;
import de.obvara.tools.tree.CommonNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the nodes of the device tree (providers, devices, principals). When the wrapped object
 * supports notices, the node shows and changes the object's notices; otherwise it keeps its own.
 */
public abstract class DeviceTreeNode<T> extends CommonNode<T> implements
		INoticesSupport {

	private final List<INotice> notices = new ArrayList<>();

	public DeviceTreeNode(CommonNode parent, T object) {
		super(parent, object);
	}

	@Override
	public void addNotice(INotice notice) {
		if (getObject() instanceof INoticesSupport) {
			((INoticesSupport) getObject()).addNotice(notice);
			return;
		}
		synchronized (notices) {
			notices.add(notice);
		}
	}

	@Override
	public void clearNotices() {
		if (getObject() instanceof INoticesSupport) {
			((INoticesSupport) getObject()).clearNotices();
			return;
		}
		synchronized (notices) {
			notices.clear();
		}
	}

	@Override
	public List<INotice> getNotices() {
		if (getObject() instanceof INoticesSupport) {
			return ((INoticesSupport) getObject()).getNotices();
		}
		synchronized (notices) {
			return new ArrayList<>(notices);
		}
	}

	@Override
	public boolean removeNotice(INotice notice) {
		if (getObject() instanceof INoticesSupport) {
			return ((INoticesSupport) getObject()).removeNotice(notice);
		}
		synchronized (notices) {
			return notices.remove(notice);
		}
	}
}
