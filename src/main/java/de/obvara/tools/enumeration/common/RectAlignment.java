package de.obvara.tools.enumeration.common;

/**
 * The placement of a rectangle in its container: alignment and resize policy per axis, and
 * whether resizing keeps the proportions. A new instance aligns at the start, never resizes and
 * is not proportional.
 */
public class RectAlignment {

	private EnumAlignment horizontalAlignment = EnumAlignment.START;

	private IResize horizontalResize = EnumResize.NEVER;

	private EnumAlignment verticalAlignment = EnumAlignment.START;

	private IResize verticalResize = EnumResize.NEVER;

	private boolean proportional;

	public RectAlignment() {
		super();
	}

	public EnumAlignment getHorizontalAlignment() {
		return horizontalAlignment;
	}

	public IResize getHorizontalResize() {
		return horizontalResize;
	}

	public EnumAlignment getVerticalAlignment() {
		return verticalAlignment;
	}

	public IResize getVerticalResize() {
		return verticalResize;
	}

	public boolean isProportional() {
		return proportional;
	}

	public void setHorizontalAlignment(EnumAlignment horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}

	public void setHorizontalResize(IResize horizontalResize) {
		this.horizontalResize = horizontalResize;
	}

	public void setProportional(boolean proportional) {
		this.proportional = proportional;
	}

	public void setVerticalAlignment(EnumAlignment verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}

	public void setVerticalResize(IResize verticalResize) {
		this.verticalResize = verticalResize;
	}
}
