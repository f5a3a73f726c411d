package de.obvara.pdf.layout.pad;

import de.obvara.layout.CAlignment;

/**
 * How a paragraph is laid out: horizontal and vertical alignment of its lines, the maximum number
 * of lines (-1 for no limit) and its tab stops (null for the default stops).
 */
public class PDLParagraphFormat {

	private int hAlignment = CAlignment.LEFT;

	private int maxlines = -1;

	private PDLTabSet tabSet;

	private int vAlignment = CAlignment.TOP;

	public PDLParagraphFormat() {
		super();
	}

	/**
	 * A copy with the same settings; the tab set is shared.
	 */
	public PDLParagraphFormat copy() {
		PDLParagraphFormat result = new PDLParagraphFormat();
		result.hAlignment = hAlignment;
		result.vAlignment = vAlignment;
		result.maxlines = maxlines;
		result.tabSet = tabSet;
		return result;
	}

	public int getHAlignment() {
		return hAlignment;
	}

	public int getMaxlines() {
		return maxlines;
	}

	public PDLTabSet getTabSet() {
		return tabSet;
	}

	public int getVAlignment() {
		return vAlignment;
	}

	public void setHAlignment(int alignment) {
		hAlignment = alignment;
	}

	public void setMaxlines(int maxlines) {
		this.maxlines = maxlines;
	}

	public void setTabSet(PDLTabSet tabSet) {
		this.tabSet = tabSet;
	}

	public void setVAlignment(int alignment) {
		vAlignment = alignment;
	}
}
