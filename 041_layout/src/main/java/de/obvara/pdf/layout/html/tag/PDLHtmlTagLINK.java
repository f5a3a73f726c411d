/*
 * When the tag starts and rel is "stylesheet" in any letter case, resolves href, parses it with
 * the handler's style sheet parser and hands the result to the handler before the executor start
 * runs.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.html.IStyleSheet;
import de.obvara.html.IStyleSheetParser;
import de.obvara.pdf.layout.html.model.HtmlDocument;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.Reader;

/**
 * A <LINK> tag; a linked CSS style sheet is parsed and set on the handler.
 */
public class PDLHtmlTagLINK extends PDLHtmlExecutorTag {

	protected PDLHtmlTagLINK(PDLHtmlHandler handler, PDLHtmlTag parent, IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, new HtmlDocument());
	}
	
	/**
	 * Does nothing when the resource does not exist, when the type is not text/css, or when the
	 * handler has no parser. The type is compared ignoring case, and a missing type counts as
	 * text/css. A read failure is printed and dropped, and the reader is closed in every case.
	 */
	protected void handleStyleSheet(String type, String href) {
		ILocator source = getPDEParser().resolveResource(href);
		if (!source.exists()) {
			return;
		}
		if (type == null) {
			type = "text/css";
		}
		if ("text/css".equalsIgnoreCase(type)) {
			IStyleSheetParser ssParser = getPDEHandler().getStyleSheetParser();
			if (ssParser != null) {
				Reader r = null;
				try {
					r = source.getReader();
					IStyleSheet ss = ssParser.parseStyleSheet(r);
					getPDEHandler().setStyleSheet(ss);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					StreamTools.close(r);
				}
			}
		}
	}

	@Override
	public void started() throws PDLParseException {
		String rel = getHtmlTag().getAttribute("rel");
		String type = getHtmlTag().getAttribute("type");
		String href = getHtmlTag().getAttribute("href");
		if (rel != null && rel.toLowerCase().equals("stylesheet")) {
			handleStyleSheet(type, href);
		}
		super.started();
	}

}
