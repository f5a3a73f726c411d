/*
 * Defines one table column. On start it takes the next index from its column group, fetches that
 * column from the group's table, and passes the width, valign and align attributes to it. The
 * parent is cast to a column group, so the tag must sit directly inside one.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.model.Table;
import de.obvara.pdf.layout.html.model.TableColumn;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

public class PDLHtmlTagCOL extends PDLHtmlTag {

	/**
	 * Stays -1 until started() assigns the real index.
	 */
	private int index = -1;

	protected PDLHtmlTagCOL(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, parent.getHtmlElement());
	}

	public int getIndex() {
		return index;
	}

	protected int getNextIndex() {
		return ((PDLHtmlTagCOLGROUP) getParent()).getNextIndex();
	}

	protected Table getTable() {
		return ((PDLHtmlTagCOLGROUP) getParent()).getTable();
	}

	@Override
	public boolean isSimpleTag() {
		return true;
	}

	protected void setIndex(int index) {
		this.index = index;
	}

	@Override
	public void started() throws PDLParseException {
		// Successive col tags in one group get 0, 1, 2 and so on. The column is defined before
		// super.started() runs.
		setIndex(getNextIndex());
		TableColumn column = getTable().getColumn(getIndex());
		String widthDefinition = getHtmlTag().getAttribute("width");
		column.defineWidth(widthDefinition);
		String valignDefinition = getHtmlTag().getAttribute("valign");
		column.defineVAlign(valignDefinition);
		String halignDefinition = getHtmlTag().getAttribute("align");
		column.defineAlign(halignDefinition);
		super.started();
	}

}
