package de.obvara.pdf.layout.html.model;

/**
 * The root element of a document (html, body) or of separate content (style, link); its width is
 * set from the pad it is laid out on.
 */
public class HtmlDocument extends HtmlElement {

	public HtmlDocument() {
		super(null);
	}
}
