package de.obvara.security.device.tree;

import de.obvara.tools.notice.INoticesSupport;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.tree.CommonNode;

import java.util.List;

/**
 * The node stores no notices of its own. Every notice call goes to the wrapped object (which
 * supports notices), and final stops subclasses from keeping separate ones; a subclass may only
 * read them in another way.
 */
abstract public class DeviceTreeNode<T> extends
		CommonNode<T> implements INoticesSupport {

	public DeviceTreeNode(CommonNode parent, T object) {
		super(parent, object);
	}

	@Override
	public final void addNotice(INotice notice) {
		((INoticesSupport) getObject()).addNotice(notice);
	}

	@Override
	public final void clearNotices() {
		((INoticesSupport) getObject()).clearNotices();
	}

	@Override
	public List<INotice> getNotices() {
		return ((INoticesSupport) getObject()).getNotices();
	}

	@Override
	public final boolean removeNotice(INotice notice) {
		return ((INoticesSupport) getObject()).removeNotice(notice);
	}

}
