/*
 * Layout tag for an HTML form element. It produces no block, break, paragraph or pad of its own,
 * records the form's action attribute for submit buttons, and places hidden-field annotations by
 * hand on the current page.
 */
package de.obvara.pdf.layout.html.form;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAnnotationTools;
import de.obvara.pdf.pd.PDPage;

public class PDLHtmlTagFORM extends PDLHtmlTag {

	private String action;

	private PDAnnotation lastHiddenAnnotation;

	protected PDLHtmlTagFORM(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, parent.getHtmlElement());
	}

	/**
	 * Hidden annotations are stacked downwards. The first goes 1 unit from the left and 1 below
	 * the media box top, and each later one on the same page goes directly under the previous.
	 * With a top of 842 and a height of 12, the first gets lly 829 and the next 817.
	 */
	public void addHiddenAnnotation(PDAnnotation annotation) {
		// layout is done by hand
		PDPage page = (PDPage) getPDEParser().getAttribute("page");
		PDPage annotPage = PDAnnotationTools.getPage(annotation);
		if (!page.cosGetObject().equals(annotPage.cosGetObject())) {
			annotPage.removeAnnotation(annotation);
			page.addAnnotation(annotation);
		}
		// the dimension is prepared by the field
		float width = annotation.getRectangle().getWidth();
		float height = annotation.getRectangle().getHeight();
		float llx = 1;
		float lly = page.getMediaBox().getUpperRightY() - height - 1;
		if (lastHiddenAnnotation != null) {
			if (lastHiddenAnnotation.getPage().cosGetObject()
					.equals(page.cosGetObject())) {
				llx = lastHiddenAnnotation.getRectangle().getLowerLeftX();
				lly = lastHiddenAnnotation.getRectangle().getLowerLeftY()
						- height;
				// Once a stacked position leaves the media box, placement restarts at the top
				// right corner.
				if (!page.getMediaBox().contains(llx, lly)) {
					llx = page.getMediaBox().getUpperRightX() - width;
					lly = page.getMediaBox().getUpperRightY() - height - 1;
				}
			}
		}
		annotation.setRectangle(new CDSRectangle(llx, lly, llx + width,
				lly + height));
		lastHiddenAnnotation = annotation;
	}

	public String getAction() {
		return action;
	}

	@Override
	protected boolean isBlock() {
		return false;
	}

	@Override
	protected boolean isBreak() {
		return false;
	}

	@Override
	protected boolean isCreateNewPad() {
		return false;
	}

	@Override
	protected boolean isForcedBreak() {
		return false;
	}

	@Override
	protected boolean isParagraph() {
		return false;
	}

	@Override
	public void started() throws PDLParseException {
		super.started();
		action = getHtmlTag().getAttribute("action");
	}

}
