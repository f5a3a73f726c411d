/*
 * Marks where a link ends and has zero size in the layout. When written, it walks its pad's layout
 * container with a LinkAnnotationCreator, which collects the components between the start and this
 * end and turns them into link annotations pointing at href. The page is read from the parser's
 * "page" attribute, and nothing is created when it or href is null.
 */
package de.obvara.pdf.layout.html.annotation;

import de.obvara.layout.ILayoutComponent;
import de.obvara.layout.LayoutPrimitive;
import de.obvara.pdf.content.ICSDevice;
import de.obvara.pdf.layout.element.PDLElement;
import de.obvara.pdf.layout.html.parser.PDLTextHtmlParser;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.pd.PDPage;

/**
 * Marks the end of a link (<b>a href=</b>).
 */
public class PDLLinkEnd extends PDLElement {

	private PDLLinkStart start;

	private IPDLTextPad pad;

	private String href;

	private PDLTextHtmlParser parser;

	public PDLLinkEnd(PDLLinkStart start, IPDLTextPad pad,
			PDLTextHtmlParser parser, String href) {
		super();
		this.start = start;
		this.pad = pad;
		this.parser = parser;
		this.href = href;
	}

	protected void createAnnotations() {
		PDPage page = getPage();
		if (page == null || href == null) {
			return;
		}

		LinkAnnotationCreator creator = new LinkAnnotationCreator(this);
		// Must run at write time, after layout, so the collected components already have their
		// final positions.
		pad.getLayoutContainer().accept(creator);
	}

	@Override
	protected ILayoutComponent createComponent() {
		return new LayoutPrimitive(0, 0);
	}

	public String getHref() {
		return href;
	}

	public IPDLTextPad getPad() {
		return pad;
	}

	public PDPage getPage() {
		return (PDPage) getParser().getAttribute("page");
	}

	public PDLTextHtmlParser getParser() {
		return parser;
	}

	public PDLLinkStart getStart() {
		return start;
	}

	@Override
	public boolean isControlElement() {
		return false;
	}

	@Override
	public boolean isTextElement() {
		return false;
	}

	@Override
	public void writeOn(ICSDevice device) {
		createAnnotations();
	}

}
