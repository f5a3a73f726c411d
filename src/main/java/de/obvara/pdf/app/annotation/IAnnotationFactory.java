package de.obvara.pdf.app.annotation;

import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.reflect.ObjectCreationException;

import java.awt.geom.Rectangle2D;
import java.util.Map;

/**
 * Creates annotations of one subtype.
 */
public interface IAnnotationFactory {

	/**
	 * A new annotation on page at rect, its dictionary completed by attributes (PDF names to COS
	 * values).
	 */
	public PDAnnotation createAnnotation(PDPage page, Rectangle2D rect, Map attributes) throws ObjectCreationException;
}
