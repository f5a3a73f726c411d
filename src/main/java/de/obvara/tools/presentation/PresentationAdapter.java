package de.obvara.tools.presentation;

/**
 * Shows any object: an {@link IPresentationSupport} shows itself, any other object is labelled by
 * its string form and has no description, tip or icon.
 */
public class PresentationAdapter implements IPresentationSupport {

	/**
	 * The presentation of <code>object</code>.
	 */
	static public IPresentationSupport create(Object object) {
		if (object instanceof IPresentationSupport) {
			return (IPresentationSupport) object;
		}
		return new PresentationAdapter(object);
	}

	private final Object object;

	protected PresentationAdapter(Object object) {
		super();
		this.object = object;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getIconName() {
		return null;
	}

	@Override
	public String getLabel() {
		return String.valueOf(object);
	}

	public Object getObject() {
		return object;
	}

	@Override
	public String getTip() {
		return null;
	}
}
