package de.obvara.pdf.app.appearance;

import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAppearance;

/**
 * Creates the appearance (/AP) of an annotation.
 */
public interface IAppearanceCreator {

	/**
	 * The appearance for annotation; appearance is its current one (may be null) and may be
	 * reused.
	 */
	public PDAppearance createAppearance(PDAnnotation annotation, PDAppearance appearance);
}
