package de.obvara.pdf.layout.html.model;

/**
 * The content extension is given (the size of what is inside); the total adds margins, paddings
 * and borders. Such a size follows the content, so contained elements cannot be relative to it.
 */
public class AbsoluteContentExtensionFunctor extends ExtensionFunctor {

	public static final AbsoluteContentExtensionFunctor UNIQUE = new AbsoluteContentExtensionFunctor();

	private AbsoluteContentExtensionFunctor() {
		super();
	}

	@Override
	public float getContentExtension(Extension extension) {
		return extension.basicContentExtension();
	}

	@Override
	public float getTotalExtension(Extension extension) {
		return extension.basicContentExtension() + extension.getNonContentExtension();
	}

	@Override
	public boolean mayBeContainer(Extension extension) {
		return false;
	}
}
