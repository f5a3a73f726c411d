/*
 * Wraps an existing PDF annotation as a layout element so the layout engine can place it like any
 * other box. The constructor sizes the element from the annotation's current rectangle, and the
 * component is a zero-sized primitive. writeOn then moves the annotation onto the parser's current
 * "page" if it sits elsewhere, and writes the laid-out bounds back as its rectangle.
 */
package de.obvara.pdf.layout.html.form;

import de.obvara.layout.ILayoutComponent;
import de.obvara.layout.LayoutPrimitive;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.ICSDevice;
import de.obvara.pdf.layout.element.PDLElement;
import de.obvara.pdf.layout.parser.PDLAbstractDocumentParser;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAnnotationTools;
import de.obvara.pdf.pd.PDPage;

public class PDLAnnotationElement extends PDLElement {

	private PDAnnotation annotation;

	private PDLAbstractDocumentParser parser;

	public PDLAnnotationElement(PDAnnotation annotation,
			PDLAbstractDocumentParser parser) {
		this.annotation = annotation;
		this.parser = parser;
		init();
	}

	@Override
	protected ILayoutComponent createComponent() {
		return new LayoutPrimitive(0, 0);
	}

	private void init() {
		CDSRectangle rect = annotation.getRectangle();
		setWidth(rect.getWidth());
		setHeight(rect.getHeight());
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
		PDPage page = (PDPage) parser.getAttribute("page");
		PDPage annotPage = PDAnnotationTools.getPage(annotation);
		// Pages are compared by their underlying COS objects, so the annotation is only moved when
		// it belongs to a different page dictionary.
		if (!page.cosGetObject().equals(annotPage.cosGetObject())) {
			annotPage.removeAnnotation(annotation);
			page.addAnnotation(annotation);
		}
		CDSRectangle rect = new CDSRectangle(getComponent().getMinX(),
				getComponent().getMinY(), getComponent().getMaxX(),
				getComponent().getMaxY());
		annotation.setRectangle(rect);
	}

}
