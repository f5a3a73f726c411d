package de.obvara.html.impl;

import de.obvara.html.IHtmlHandler;
import de.obvara.html.IHtmlTag;
import de.obvara.html.IHtmlTagImpl;

/**
 * Base of element implementations: keeps handler, parent and tag. The hooks do nothing unless
 * overridden.
 */
public abstract class AbstractHtmlTagImpl implements IHtmlTagImpl {

	private final IHtmlHandler handler;

	private final IHtmlTag htmlTag;

	private final IHtmlTagImpl parent;

	protected AbstractHtmlTagImpl(IHtmlHandler handler, IHtmlTagImpl parent, IHtmlTag htmlTag) {
		this.handler = handler;
		this.parent = parent;
		this.htmlTag = htmlTag;
	}

	public void end(IHtmlTagImpl child) throws Exception {
	}

	public void ended() throws Exception {
	}

	public IHtmlHandler getHandler() {
		return handler;
	}

	public IHtmlTag getHtmlTag() {
		return htmlTag;
	}

	public IHtmlTagImpl getParent() {
		return parent;
	}

	public void started() throws Exception {
	}

	public void text(char[] data, int start, int length) throws Exception {
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + (htmlTag == null ? "" : "<" + htmlTag.getName() + ">");
	}
}
