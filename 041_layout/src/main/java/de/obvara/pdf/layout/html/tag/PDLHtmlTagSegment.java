/*
 * Base for table sections such as body, header and footer. Each subclass decides where a finished
 * row goes through addRow. The section's HTML element is a TableSegment, which also serves as the
 * parent for rows nested inside it. getParentTable finds the table tag that owns the section.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.html.IHtmlTagImpl;
import de.obvara.pdf.layout.html.model.HtmlElement;
import de.obvara.pdf.layout.html.model.PDLTableRow;
import de.obvara.pdf.layout.html.model.TableSegment;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

public abstract class PDLHtmlTagSegment extends PDLHtmlTag {

	public PDLHtmlTagSegment(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag, HtmlElement htmlElement) {
		super(handler, parent, htmlTag, htmlElement);
	}

	protected abstract void addRow(PDLTableRow row) throws PDLParseException;

	/**
	 * Walks up the parent chain to the nearest table tag, skipping any tags in between. It returns
	 * null if no table tag is found.
	 */
	protected PDLHtmlTagTABLE getParentTable() {
		IHtmlTagImpl tag = getParent();
		while ((tag != null) && !(tag instanceof PDLHtmlTagTABLE)) {
			tag = tag.getParent();
		}
		return (PDLHtmlTagTABLE) tag;
	}

	public TableSegment getSegment() {
		// The cast assumes the constructor was given a TableSegment. Any other element type throws
		// ClassCastException here.
		return (TableSegment) getHtmlElement();
	}

	@Override
	public TableSegment getTableRowParent() {
		return getSegment();
	}
}
