package de.obvara.pdf.layout.html.model;

/**
 * Base of extension functors: the content is the total minus margins, paddings and borders.
 */
public abstract class ExtensionFunctor implements IExtensionFunctor {

	protected ExtensionFunctor() {
		super();
	}

	public float getContentExtension(Extension extension) {
		return getTotalExtension(extension) - extension.getNonContentExtension();
	}

	public boolean mayBeContainer(Extension extension) {
		return true;
	}
}
