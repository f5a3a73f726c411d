package de.obvara.pdf.layout.html.model;

/**
 * The total extension is a percentage (the extension value) of the container's content extension;
 * 0 without a container.
 */
public class RelativePercentExtensionFunctor extends ExtensionFunctor {

	public static final RelativePercentExtensionFunctor UNIQUE = new RelativePercentExtensionFunctor();

	private RelativePercentExtensionFunctor() {
		super();
	}

	@Override
	public float getTotalExtension(Extension extension) {
		Extension container = extension.getContainerExtension();
		if (container == null) {
			return 0f;
		}
		return container.getContentExtension() * extension.getExtensionValue() / 100f;
	}
}
