/*
 * Turns an HTML a tag into layout elements. With an href, started places a PDLLinkStart on the
 * active pad and ended places a matching PDLLinkEnd. With only a name, started places a PDLAnchor
 * for the parser's "page". When content overflows, the open link is closed on the current pad and
 * a fresh start is carried along with the overflow.
 */
package de.obvara.pdf.layout.html.annotation;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;
import de.obvara.pdf.pd.PDPage;

import java.util.List;

public class PDLHtmlTagA extends PDLHtmlTag {

	private String href;

	private String name;

	private PDLLinkStart start;

	private PDLLinkEnd end;

	/**
	 * @param handler
	 * @param parent
	 * @param htmlTag
	 */
	public PDLHtmlTagA(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, parent.getHtmlElement());
	}

	@Override
	public void ended() throws PDLParseException {
		if (isReference()) {
			endLink();
		}
		super.ended();
	}

	protected void endLink() {
		// The end is bound to the current start, so each pad segment gets its own annotations.
		end = new PDLLinkEnd(start, getActivePad(), getPDEParser(), href);
		getActivePad().layoutElement(end);		
	}

	public String getHref() {
		return href;
	}

	@Override
	public void handleOverflow(List overflow) throws PDLParseException {
		if (isReference()) {
			endLink();
			start = new PDLLinkStart();
			end = null;
			// Inserted at index 0 so the new start precedes the overflowed content and the link
			// continues there.
			overflow.add(0, start);
		}
	}

	protected boolean isAnchor() {
		return !isReference() && name != null;
	}

	protected boolean isReference() {
		return href != null;
	}

	@Override
	public void started() throws PDLParseException {
		super.started();
		href = getHtmlTag().getAttribute("href");
		name = getHtmlTag().getAttribute("name");
		if (isReference()) {
			start = new PDLLinkStart();
			getActivePad().layoutElement(start);
		} else if (isAnchor()) {
			PDPage page = (PDPage) getPDEParser().getAttribute("page");
			PDLAnchor anchor = new PDLAnchor(page, name);
			getActivePad().layoutElement(anchor);
		}
	}

}
