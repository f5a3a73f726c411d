package de.obvara.pdf.layout.html.model;

/**
 * The total extension is given (a fixed size).
 */
public class AbsoluteTotalExtensionFunctor extends ExtensionFunctor {

	public static final AbsoluteTotalExtensionFunctor UNIQUE = new AbsoluteTotalExtensionFunctor();

	private AbsoluteTotalExtensionFunctor() {
		super();
	}

	@Override
	public float getTotalExtension(Extension extension) {
		return extension.basicTotalExtension();
	}
}
