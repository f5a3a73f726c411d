package de.obvara.pdf.layout.html.model;

import de.obvara.layout.CAlignment;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;

/**
 * Base of the table model (table, segments, rows, columns, cells): adds horizontal and vertical
 * alignment, which an element takes from its parent unless it defines its own. Table elements have
 * no background unless one is defined.
 */
public abstract class TableElement extends HtmlElement {

	/** unset */
	private int hAlignment = -1;

	private int vAlignment = -1;

	protected TableElement(HtmlElement parent) {
		super(parent);
	}

	/**
	 * An HTML align attribute (left, center, right, justify); null leaves the alignment as it is.
	 */
	public void defineAlign(String align) {
		if (align == null) {
			return;
		}
		setHAlignment(PDLHtmlTag.convertAttributeHAlign(align.trim().toLowerCase()));
	}

	/**
	 * An HTML valign attribute (top, middle, bottom, baseline); null or another value leaves the
	 * alignment as it is.
	 */
	public void defineVAlign(String valign) {
		if (valign == null) {
			return;
		}
		String value = valign.trim().toLowerCase();
		if ("top".equals(value) || "baseline".equals(value)) {
			setVAlignment(CAlignment.TOP);
		} else if ("middle".equals(value) || "center".equals(value)) {
			setVAlignment(CAlignment.CENTER);
		} else if ("bottom".equals(value)) {
			setVAlignment(CAlignment.BOTTOM);
		}
	}

	@Override
	protected HtmlColor getDefaultBgColor() {
		return null;
	}

	/**
	 * The own alignment, else the parent's, else LEFT.
	 */
	public int getHAlignment() {
		if (hAlignment >= 0) {
			return hAlignment;
		}
		if (getParent() instanceof TableElement) {
			return ((TableElement) getParent()).getHAlignment();
		}
		return CAlignment.LEFT;
	}

	/**
	 * The own alignment, else the parent's, else CENTER (HTML's middle).
	 */
	public int getVAlignment() {
		if (vAlignment >= 0) {
			return vAlignment;
		}
		if (getParent() instanceof TableElement) {
			return ((TableElement) getParent()).getVAlignment();
		}
		return CAlignment.CENTER;
	}

	protected boolean isHAlignmentDefined() {
		return hAlignment >= 0;
	}

	protected boolean isVAlignmentDefined() {
		return vAlignment >= 0;
	}

	public void setHAlignment(int alignment) {
		hAlignment = alignment;
	}

	public void setVAlignment(int alignment) {
		vAlignment = alignment;
	}
}
