package de.obvara.security.device.upreg.client;

/**
 * Where the UPReg service wants the visible signature: page and top left corner (in points from
 * the left and top page edges).
 */
public class Layout {

	private int left;

	private PageKey page;

	private int top;

	public int getLeft() {
		return left;
	}

	public PageKey getPage() {
		return page;
	}

	public int getTop() {
		return top;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public void setPage(PageKey page) {
		this.page = page;
	}

	public void setTop(int top) {
		this.top = top;
	}
}
