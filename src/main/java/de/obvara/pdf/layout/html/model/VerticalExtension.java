package de.obvara.pdf.layout.html.model;

/**
 * The height of an element; its container is the parent element's height.
 */
public class VerticalExtension extends Extension {

	public VerticalExtension(HtmlElement element) {
		super(element);
	}

	@Override
	protected Extension getContainerExtension() {
		HtmlElement parent = getElement().getParent();
		return parent == null ? null : parent.getVerticalExtension();
	}
}
