/*
 * Draws a recorded handwritten signature as a shape. create builds the shape from its arguments,
 * then a LegacySampleProvider from the same arguments, turning a creation failure into
 * IllegalArgumentException. The provider's bounding rectangle gives the preferred size.
 * drawContent scales that rectangle uniformly into the box, places it by the alignment weights and
 * hands the samples to LegacySampleRenderer through a PDF graphics context.
 */
package de.obvara.pdf.design.shape.sample;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.design.shape.IDrawContext;
import de.obvara.pdf.design.shape.Shape;
import de.obvara.security.document.type.pdf.signature.legacy.LegacyPdfGraphicsContext;
import de.obvara.security.document.type.pdf.signature.legacy.LegacySampleProvider;
import de.obvara.security.document.type.pdf.signature.legacy.LegacySampleRenderer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.geometry.Dimension2D_Double;
import de.obvara.tools.reflect.ObjectCreationException;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * A handwritten signature drawn from recorded samples (see {@link LegacySampleProvider}, args
 * "format", "transform", "samples"), scaled into the box keeping its proportions.
 */
public class Samples extends Shape {

	/**
	 * @throws IllegalArgumentException
	 *             if args hold no samples of a known format
	 */
	static public Samples create(IArgs args) {
		Samples shape = new Samples();
		shape.init(args);
		try {
			// The provider is set only after init, so it is still unset while init runs.
			shape.provider = LegacySampleProvider.create(args);
		} catch (ObjectCreationException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		return shape;
	}

	private LegacySampleProvider provider;

	protected Samples() {
		super();
	}

	@Override
	protected void drawContent(IDrawContext context) {
		Rectangle2D rect = provider.getRect();
		// Empty sample bounds or an empty box draw nothing, which also avoids dividing by zero in
		// the scale.
		if (rect == null || rect.getWidth() <= 0 || rect.getHeight() <= 0 || getSize().getWidth() <= 0
				|| getSize().getHeight() <= 0) {
			return;
		}
		double scale = Math.min(getSize().getWidth() / rect.getWidth(), getSize().getHeight() / rect.getHeight());
		double hw = getAlignment().getHorizontalAlignment().getWeight() / 100.0;
		double vw = getAlignment().getVerticalAlignment().getWeight() / 100.0;
		double x = (getSize().getWidth() - rect.getWidth() * scale) * hw;
		double y = (getSize().getHeight() - rect.getHeight() * scale) * (1 - vw);
		CSCreator creator = context.getCreator();
		creator.saveState();
		// Subtracting the scaled rectangle origin moves the sample bounds to x, y; for example,
		// origin (10, 20) at scale 0.5 shifts by (-5, -10).
		creator.transform((float) scale, 0, 0, (float) scale, (float) (x - rect.getX() * scale),
				(float) (y - rect.getY() * scale));
		new LegacySampleRenderer(provider).renderSamples(new LegacyPdfGraphicsContext(creator));
		creator.restoreState();
	}

	@Override
	protected Dimension2D getPreferredSize(IDrawContext context, Dimension2D available) {
		Rectangle2D rect = provider.getRect();
		return rect == null ? new Dimension2D_Double(0, 0) : new Dimension2D_Double(rect.getWidth(), rect.getHeight());
	}
}
