/*
 * Collects the text content of a style element and, when it is CSS, parses it into a stylesheet
 * that is stored on the handler. The tag gets a new HtmlDocument of its own instead of its
 * parent's element.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.html.IStyleSheet;
import de.obvara.html.IStyleSheetParser;
import de.obvara.pdf.layout.html.model.HtmlDocument;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

import java.io.IOException;
import java.io.StringReader;

public class PDLHtmlTagSTYLE extends PDLHtmlExecutorTag {

	protected PDLHtmlTagSTYLE(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, new HtmlDocument());
	}

	@Override
	public void ended() throws PDLParseException {
		String type = getHtmlTag().getAttribute("type");
		// A missing type attribute is treated as CSS.
		if (type == null) {
			type = "text/css";
		}
		// The comparison ignores case, so "TEXT/CSS" is accepted. Any other type leaves the
		// handler's stylesheet untouched.
		if ("text/css".equalsIgnoreCase(type)) {
			IStyleSheetParser ssParser = getPDEHandler().getStyleSheetParser();
			// Without a stylesheet parser on the handler, the content is skipped.
			if (ssParser != null) {
				try {
					IStyleSheet ss = ssParser.parseStyleSheet(new StringReader(
							getContent()));
					getPDEHandler().setStyleSheet(ss);
				} catch (IOException e) {
					// The IOException is printed and parsing goes on. super.ended() still runs in
					// every case.
					e.printStackTrace();
				}
			}
		}
		super.ended();
	}
}
