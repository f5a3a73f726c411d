/*
 * Handler for the head element: it runs as an executor tag, but on a fresh HtmlDocument instead of
 * its parent's element.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.model.HtmlDocument;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;

public class PDLHtmlTagHEAD extends PDLHtmlExecutorTag {

	protected PDLHtmlTagHEAD(PDLHtmlHandler handler, PDLHtmlTag parent, IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, new HtmlDocument());
	}
}
