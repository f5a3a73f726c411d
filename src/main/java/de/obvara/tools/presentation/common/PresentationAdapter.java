package de.obvara.tools.presentation.common;

/**
 * The older name of {@link de.obvara.tools.presentation.PresentationAdapter}; it behaves the
 * same, including <code>create(Object)</code>.
 */
public class PresentationAdapter extends de.obvara.tools.presentation.PresentationAdapter {

	protected PresentationAdapter(Object object) {
		super(object);
	}
}
