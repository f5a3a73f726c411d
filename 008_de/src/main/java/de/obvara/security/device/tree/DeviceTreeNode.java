package de.obvara.security.device.tree;

import de.obvara.tools.notice.INoticesSupport;
import de.obvara.tools.notice.Notice;
import de.obvara.tools.tree.CommonNode;

import java.util.List;

/**
 * The node stores no notices of its own. Every notice call goes to the wrapped object, and final
 * stops subclasses from keeping separate ones.
 */
abstract public class DeviceTreeNode<T extends INoticesSupport> extends
		CommonNode<T> implements INoticesSupport {

	public DeviceTreeNode(CommonNode parent, T object) {
		super(parent, object);
	}

	@Override
	public final void addNotice(Notice notice) {
		getObject().addNotice(notice);
	}

	@Override
	public final void clearNotices() {
		getObject().clearNotices();
	}

	@Override
	public final List<Notice> getNotices() {
		return getObject().getNotices();
	}

	@Override
	public final boolean removeNotice(Notice notice) {
		return getObject().removeNotice(notice);
	}

}
