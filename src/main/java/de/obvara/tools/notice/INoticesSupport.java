package de.obvara.tools.notice;

import java.util.List;

/**
 * An object that keeps a list of notices.
 */
public interface INoticesSupport {

	public void addNotice(INotice notice);

	public void clearNotices();

	public List<INotice> getNotices();

	public boolean removeNotice(INotice notice);

}
