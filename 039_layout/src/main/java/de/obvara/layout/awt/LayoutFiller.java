/*
 * Invisible AWT element whose width and height are set once at construction.
 */
package de.obvara.layout.awt;

public class LayoutFiller extends LayoutElementAWT {

	public LayoutFiller(float width, float heigth) {
		super();
		setWidth(width);
		setHeight(heigth);
	}

}
