package de.obvara.pdf.layout.html.model;

/**
 * The width of an element; its container is the parent element's width.
 */
public class HorizontalExtension extends Extension {

	public HorizontalExtension(HtmlElement element) {
		super(element);
	}

	@Override
	protected Extension getContainerExtension() {
		HtmlElement parent = getElement().getParent();
		return parent == null ? null : parent.getHorizontalExtension();
	}
}
