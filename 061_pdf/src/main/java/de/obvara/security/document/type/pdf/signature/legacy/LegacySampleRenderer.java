/*
 * Draws a provider's samples as strokes whose blue darkens with force. A sample with force 0 ends
 * the current stroke. Consecutive positive-force samples are joined, and when brightness changes
 * by at least DELTA the path is extended to the new point, drawn, and restarted there in the new
 * color. renderSamples uses straight segments; renderSamplesSmooth curves through midpoints.
 */
package de.obvara.security.document.type.pdf.signature.legacy;

import de.obvara.cwt.environment.IGraphicsContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;

/**
 * Render and prepare a signature from the recorded sample data.
 * 
 */
public class LegacySampleRenderer {

	private static final float DEFAULT_WIDTH = 3.0f;

	private static final double DELTA = 0.02;

	private static final float DEFAULT_BRIGHTNESS_MAX = .9f;

	private static final float DEFAULT_BRIGHTNESS_MIN = .4f;

	/**
	 * Comes to 0.5.
	 */
	private static final float DEFAULT_BRIGHTNESS_RANGE = DEFAULT_BRIGHTNESS_MAX
			- DEFAULT_BRIGHTNESS_MIN;

	private static final float DEFAULT_HUE = .66f;

	private static final float DEFAULT_SATURATION = 1.0f;

	private final LegacySampleProvider sampleProvider;

	public LegacySampleRenderer(LegacySampleProvider sampleProvider) {
		this.sampleProvider = sampleProvider;
	}

	/**
	 * Force 0 gives 0.9 and the maximum force gives 0.4; with the JS pad's maxForce of 1, every
	 * drawn sample gets 0.4.
	 */
	protected float brightness(float force) {
		return DEFAULT_BRIGHTNESS_MAX
				- (DEFAULT_BRIGHTNESS_RANGE * force / getSampleProvider()
						.getMaxForce());
	}

	protected void drawPath(IGraphicsContext graphics, Path2D path) {
		PathIterator pathIterator = path.getPathIterator(null);
		// The first step skips the moveTo; if nothing follows, the path has a single point and is
		// not drawn.
		pathIterator.next();
		// we suppose that a path should have at least two points
		if (!pathIterator.isDone()) {
			graphics.draw(path);
		}
	}

	public LegacySampleProvider getSampleProvider() {
		return sampleProvider;
	}

	public void renderSamples(IGraphicsContext graphics) {
		renderSamplesPlain(graphics);
	}

	protected void renderSamplesPlain(IGraphicsContext graphics) {
		graphics.setStroke(new BasicStroke(DEFAULT_WIDTH, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND));
		// Float.MIN_VALUE is nearly 0, so the first positive sample's brightness of at least 0.4
		// always sets the color and starts a path.
		float oldB = Float.MIN_VALUE;
		Path2D path = null;

		for (LegacySample sample : getSampleProvider().getSamples()) {
			int newF = sample.getF();
			if (newF > 0) {
				double x = sample.getX();
				double y = sample.getY();
				float newB = brightness(newF);
				// oldB survives pen-ups, so with constant brightness only the very first sample
				// changes the color, and later strokes start in the else branch.
				float diff = Math.abs(newB - oldB);
				if (diff >= DELTA) {
					if (path != null) {
						path.lineTo(x, y);
						// lineTo ensures at least two points, so drawPath's check is not needed.
						graphics.draw(path);
					}
					graphics.setForegroundColor(new Color(rgb(newB)));
					path = new Path2D.Double();
					path.moveTo(x, y);
					oldB = newB;
				} else {
					if (path == null) {
						path = new Path2D.Double();
						path.moveTo(x, y);
					} else {
						path.lineTo(x, y);
					}
				}
			} else {
				if (path != null) {
					drawPath(graphics, path);
					path = null;
				}
			}
		}
		if (path != null) {
			drawPath(graphics, path);
		}
	}

	protected void renderSamplesSmooth(IGraphicsContext graphics) {
		graphics.setStroke(new BasicStroke(DEFAULT_WIDTH, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND));
		float oldB = Float.MIN_VALUE;
		Path2D path = null;
		int index = 0;
		double prevX = 0d;
		double prevY = 0d;
		for (LegacySample sample : getSampleProvider().getSamples()) {
			int newF = sample.getF();
			if (newF > 0) {
				index++;
				double x = sample.getX();
				double y = sample.getY();
				float newB = brightness(newF);
				float diff = Math.abs(newB - oldB);
				if (diff >= DELTA) {
					if (path != null) {
						// Example: prev (0,0) and x (4,2) give the midpoint (2,1); later segments
						// are quads with the previous sample as control, and the first segment
						// after moveTo is a straight line.
						double midX = (prevX + x) / 2.0;
						double midY = (prevY + y) / 2.0;
						if (index == 1) {
							path.lineTo(midX, midY);
						} else {
							path.quadTo(prevX, prevY, midX, midY);
						}
						graphics.draw(path);
					}
					graphics.setForegroundColor(new Color(rgb(newB)));
					// Reset so the next point, which gets index 1, draws a line segment rather
					// than a quad.
					index = 0;
					path = new Path2D.Double();
					path.moveTo(x, y);
					oldB = newB;
				} else {
					if (path == null) {
						index = 0;
						path = new Path2D.Double();
						path.moveTo(x, y);
					} else {
						double midX = (prevX + x) / 2.0;
						double midY = (prevY + y) / 2.0;
						if (index == 1) {
							path.lineTo(midX, midY);
						} else {
							path.quadTo(prevX, prevY, midX, midY);
						}
					}
				}
				prevX = x;
				prevY = y;
			} else {
				if (path != null) {
					drawPath(graphics, path);
					path = null;
				}
			}
		}
		if (path != null) {
			drawPath(graphics, path);
		}
	}

	protected int rgb(float brightness) {
		// Hue 0.66 at full saturation is a blue, and lower brightness gives a darker blue.
		return Color.HSBtoRGB(DEFAULT_HUE, DEFAULT_SATURATION, brightness);
	}

}
