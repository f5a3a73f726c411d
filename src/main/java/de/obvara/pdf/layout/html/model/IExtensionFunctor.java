package de.obvara.pdf.layout.html.model;

/**
 * Computes the extension (total and content size along one axis) of an element: from an absolute
 * total, an absolute content size, or relative to its container.
 */
public interface IExtensionFunctor {

	public float getContentExtension(Extension extension);

	public float getTotalExtension(Extension extension);

	/**
	 * true if sizes of contained elements may be relative to this extension.
	 */
	public boolean mayBeContainer(Extension extension);

}
