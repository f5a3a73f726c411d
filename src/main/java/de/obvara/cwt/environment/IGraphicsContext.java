package de.obvara.cwt.environment;

import java.awt.Color;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * A surface to draw on (screen, image or PDF content) in the manner of a Graphics2D.
 */
public interface IGraphicsContext {

	/**
	 * Stroke the outline of s with the current stroke and foreground colour.
	 */
	public void draw(Shape s);

	public void setForegroundColor(Color c);

	public void setStroke(Stroke s);

}
