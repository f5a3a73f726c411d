package de.obvara.pdf.layout.element;

import de.obvara.layout.ILayoutComponent;
import de.obvara.layout.ILayoutVisitor;
import de.obvara.pdf.content.ICSDevice;

import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Base class of all layout primitives. There are specific subclasses for
 * content based layout elements (e.g. text and image related) and subclasses
 * for "structural" components (e.g. positioners).
 * 
 * 
 */
public abstract class PDLElement implements ILayoutComponent {

	/**
	 * Delegate for geometry. Size, position, move and split calls are forwarded to it.
	 */
	private ILayoutComponent component;

	/**
	 * createComponent runs here, before subclass field initializers. Implementations must not
	 * depend on subclass instance state.
	 */
	public PDLElement() {
		super();
		component = createComponent();
	}

	/**
	 * Accept a visitor of the {@link ILayoutComponent} hierarchy.
	 * 
	 * @param visitor
	 *            The visitor.
	 * 
	 * @return The result of the visit.
	 */
	public Object accept(ILayoutVisitor visitor) {
		return visitor.visitFromLayoutComponent(this);
	}

	/**
	 * Create the internal component the layout operations are delegated to.
	 * This is called when the element is constructed.
	 * 
	 * @return The delegate to be used within {@link #getComponent()} and
	 *         {@link #setComponent(ILayoutComponent)}.
	 */
	protected abstract ILayoutComponent createComponent();

	public float getAscent() {
		return 0.0f;
	}

	/**
	 * Built from getWidth and getHeight, so subclass overrides such as zero-sized control elements
	 * are reflected.
	 */
	public Rectangle2D getBoundingBox() {
		return new Rectangle2D.Float(getMinX(), getMinY(), getWidth(),
				getHeight());
	}

	public ILayoutComponent getComponent() {
		return component;
	}

	public float getDescent() {
		return 0.0f;
	}

	public float getHeight() {
		return component.getHeight();
	}

	protected float getLocalVerticalSpace() {
		return 0.0f;
	}

	public float getMaxX() {
		return getMinX() + getWidth();
	}

	public float getMaxY() {
		return getMinY() + getHeight();
	}

	public float getMinX() {
		return component.getMinX();
	}

	public float getMinY() {
		return component.getMinY();
	}

	public float getWidth() {
		return component.getWidth();
	}

	public abstract boolean isControlElement();

	public boolean isForced() {
		return false;
	}

	public abstract boolean isTextElement();

	public void move(float dx, float dy) {
		component.move(dx, dy);
	}

	public void moveTo(float x, float y) {
		component.moveTo(x, y);
	}

	public void resetLayout() {
		component.resetLayout();
	}

	protected void setComponent(ILayoutComponent component) {
		this.component = component;
	}

	public void setHeight(float height) {
		component.setHeight(height);
	}

	public void setWidth(float width) {
		component.setWidth(width);
	}

	/**
	 * Always returns null rather than a list; callers must handle that result.
	 */
	public List splitHorizontal(float limit) {
		// not implemented
		return null;
	}

	/**
	 * Local vertical space, 0 by default, is subtracted from the limit before the delegate splits.
	 */
	public List splitVertical(float limit, boolean force) {
		return component.splitVertical(limit - getLocalVerticalSpace(), force);
	}

	public void trim() {
		// do nothing
	}

	public void writeOn(ICSDevice device) {
		// do nothing
	}
}
