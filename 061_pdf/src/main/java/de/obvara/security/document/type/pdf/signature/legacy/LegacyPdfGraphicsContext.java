/*
 * Minimal graphics context that writes stroking operations into a PDF content stream through a
 * CSCreator. Only draw, setForegroundColor and setStroke do any work; every other method throws
 * UnsupportedOperationException, so callers must keep to those three, as LegacySampleRenderer
 * does. draw turns move, line and quadratic segments into creator path calls and ends with one
 * stroke. Color and stroke settings are passed to the creator when they are set, so they must come
 * before the draw that should use them.
 */
package de.obvara.security.document.type.pdf.signature.legacy;

import de.obvara.cwt.common.IPaint;
import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.cwt.environment.IGraphicsEnvironment;
import de.obvara.cwt.image.IImage;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.tools.exception.UnreachableCodeError;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.util.Map;

/**
 * Just a very simple one that deals with little but needs rather specific
 * interaction.
 * 
 */
public class LegacyPdfGraphicsContext implements IGraphicsContext {

	/**
	 * Six floats is the most currentSegment writes, namely the three points of a cubic segment.
	 */
	private static final int SEGMENT_SIZE = 6;

	private final CSCreator csCreator;

	public LegacyPdfGraphicsContext(CSCreator csCreator) {
		this.csCreator = csCreator;
	}

	public void clip(Shape s) {
		throw new UnsupportedOperationException();
	}

	public void dispose() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void draw(Shape s) {
		// A null transform yields the shape's coordinates unchanged.
		PathIterator pathIterator = s.getPathIterator(null);
		float[] coords = new float[SEGMENT_SIZE];
		// The current point is kept because the quad conversion needs the segment's start; 0,0 is
		// used only if a path starts with a quad.
		float currentX = 0;
		float currentY = 0;
		while (!pathIterator.isDone()) {
			int type = pathIterator.currentSegment(coords);
			switch (type) {
			case PathIterator.SEG_MOVETO:
				csCreator.penMoveTo(coords[0], coords[1]);
				currentX = coords[0];
				currentY = coords[1];
				break;
			case PathIterator.SEG_LINETO:
				csCreator.penLineTo(coords[0], coords[1]);
				currentX = coords[0];
				currentY = coords[1];
				break;
			// A quadratic segment becomes the equivalent cubic curve, with control points placed
			// two thirds of the way from each end point towards the quad control point.
			case PathIterator.SEG_QUADTO:
				// Example: from (0,0) with control (3,3) to (6,0), the cubic controls are (2,2)
				// and (4,2).
				csCreator.penCurveToC(currentX + 2f / 3f * (coords[0] - currentX),
						currentY + 2f / 3f * (coords[1] - currentY),
						coords[2] + 2f / 3f * (coords[0] - coords[2]),
						coords[3] + 2f / 3f * (coords[1] - coords[3]), coords[2], coords[3]);
				currentX = coords[2];
				currentY = coords[3];
				break;
			// Cubic and close segments throw, so shapes may hold only move, line and quad
			// segments, which are what the renderer's Path2D uses.
			default:
				throw new UnsupportedOperationException();
			}
			pathIterator.next();
		}
		// One stroke covers all subpaths of the shape, in one color and width.
		csCreator.pathStroke();
	}

	public void drawImage(IImage image, float x, float y) {
		throw new UnsupportedOperationException();
	}

	public void drawString(String str, float x, float y) {
		throw new UnsupportedOperationException();
	}

	public void fill(Shape s) {
		throw new UnsupportedOperationException();
	}

	public Color getBackgroundColor() {
		throw new UnsupportedOperationException();
	}

	public Shape getClip() {
		throw new UnsupportedOperationException();
	}

	public Color getForegroundColor() {
		throw new UnsupportedOperationException();
	}

	public IGraphicsEnvironment getGraphicsEnvironment() {
		throw new UnsupportedOperationException();
	}

	public RenderingHints getRenderingHints() {
		throw new UnsupportedOperationException();
	}

	public AffineTransform getTransform() {
		throw new UnsupportedOperationException();
	}

	public void rotate(float theta) {
		throw new UnsupportedOperationException();
	}

	public void scale(float sx, float sy) {
		throw new UnsupportedOperationException();
	}

	public void setBackgroundColor(Color c) {
		throw new UnsupportedOperationException();
	}

	public void setBackgroundPaint(IPaint paint) {
		throw new UnsupportedOperationException();
	}

	public void setClip(Shape s) {
		throw new UnsupportedOperationException();
	}

	public void setFont(Font font) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setForegroundColor(Color c) {
		// Each 8-bit channel of the packed ARGB value is scaled to 0..1, and alpha is dropped; for
		// example, 0xFF3366CC gives 0.2, 0.4 and 0.8. Only the stroke color is set.
		int rgb = c.getRGB();
		csCreator.setStrokeColorRGB((float) ((rgb & 0x00FF0000) >> 16) / 0xFF,
				(float) ((rgb & 0x0000FF00) >> 8) / 0xFF,
				(float) (rgb & 0x000000FF) / 0xFF);

	}

	public void setForegroundPaint(IPaint paint) {
		throw new UnsupportedOperationException();
	}

	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
		throw new UnsupportedOperationException();
	}

	public void setRenderingHints(Map hints) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setStroke(Stroke s) {
		// Only the width, cap and join are passed on; the dash pattern and miter limit of the
		// BasicStroke are not.
		if (!(s instanceof BasicStroke)) {
			throw new UnsupportedOperationException();
		}
		BasicStroke basicStroke = (BasicStroke) s;
		float lineWidth = basicStroke.getLineWidth();
		csCreator.setLineWidth(lineWidth);
		// PDF line cap and join values
		int endCap = basicStroke.getEndCap();
		// Butt gives 0, round 1 and square 2; BasicStroke accepts no other cap values, so the
		// default branch cannot occur.
		switch (endCap) {
		case BasicStroke.CAP_BUTT:
			csCreator.setLineCap(0);
			break;
		case BasicStroke.CAP_ROUND:
			csCreator.setLineCap(1);
			break;
		case BasicStroke.CAP_SQUARE:
			csCreator.setLineCap(2);
			break;
		default:
			throw new UnreachableCodeError();
		}
		int lineJoin = basicStroke.getLineJoin();
		// Miter gives 0, round 1 and bevel 2.
		switch (lineJoin) {
		case BasicStroke.JOIN_BEVEL:
			csCreator.setLineJoin(2);
			break;
		case BasicStroke.JOIN_MITER:
			csCreator.setLineJoin(0);
			break;
		case BasicStroke.JOIN_ROUND:
			csCreator.setLineJoin(1);
			break;
		default:
			throw new UnreachableCodeError();
		}
	}

	public void setTransform(AffineTransform tx) {
		throw new UnsupportedOperationException();
	}

	public void transform(AffineTransform tx) {
		throw new UnsupportedOperationException();
	}

	public void translate(float tx, float ty) {
		throw new UnsupportedOperationException();
	}

}
