package de.obvara.pdf.cds;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSFixed;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;

import java.awt.geom.Rectangle2D;

/**
 * A PDF rectangle [llx lly urx ury], backed by a COS array.
 */
public class CDSRectangle extends COSBasedObject {

	/**
	 * The rectangle of a COS array of four numbers, or null.
	 */
	static public CDSRectangle createFromCOS(COSObject object) {
		if (object == null || object.asArray() == null || object.asArray().size() < 4) {
			return null;
		}
		if (object.getWrapper(CDSRectangle.class) != null) {
			return object.getWrapper(CDSRectangle.class);
		}
		return new CDSRectangle(object.asArray());
	}

	static private COSArray toArray(float llx, float lly, float urx, float ury) {
		COSArray array = COSArray.create(4);
		array.add(COSFixed.create(llx));
		array.add(COSFixed.create(lly));
		array.add(COSFixed.create(urx));
		array.add(COSFixed.create(ury));
		return array;
	}

	protected CDSRectangle(COSArray array) {
		super(array);
	}

	public CDSRectangle(float llx, float lly, float urx, float ury) {
		this(toArray(llx, lly, urx, ury));
	}

	public CDSRectangle(float[] values) {
		this(toArray(values[0], values[1], values[2], values[3]));
	}

	public CDSRectangle(Rectangle2D rect) {
		this(toArray((float) rect.getMinX(), (float) rect.getMinY(), (float) rect.getMaxX(), (float) rect.getMaxY()));
	}

	/**
	 * A new rectangle of the same values (a new COS array).
	 */
	/**
	 * Whether the point lies in the rectangle (borders included), whatever order the corners are in.
	 */
	public boolean contains(float x, float y) {
		return Math.min(getLowerLeftX(), getUpperRightX()) <= x && x <= Math.max(getLowerLeftX(), getUpperRightX())
				&& Math.min(getLowerLeftY(), getUpperRightY()) <= y && y <= Math.max(getLowerLeftY(), getUpperRightY());
	}

	public CDSRectangle copy() {
		return new CDSRectangle(getValues());
	}

	protected float get(int index) {
		COSObject value = cosGetArray().get(index);
		return value instanceof COSNumber ? ((COSNumber) value).floatValue() : 0;
	}

	public float getHeight() {
		return getUpperRightY() - getLowerLeftY();
	}

	public float getLowerLeftX() {
		return get(0);
	}

	public float getLowerLeftY() {
		return get(1);
	}

	public float getUpperRightX() {
		return get(2);
	}

	public float getUpperRightY() {
		return get(3);
	}

	public float getWidth() {
		return getUpperRightX() - getLowerLeftX();
	}

	/**
	 * The values as {llx, lly, urx, ury}.
	 */
	public float[] getValues() {
		return new float[] { getLowerLeftX(), getLowerLeftY(), getUpperRightX(), getUpperRightY() };
	}

	/**
	 * Order the corners so that lower left is below and left of upper right.
	 */
	public CDSRectangle normalize() {
		float llx = Math.min(getLowerLeftX(), getUpperRightX());
		float urx = Math.max(getLowerLeftX(), getUpperRightX());
		float lly = Math.min(getLowerLeftY(), getUpperRightY());
		float ury = Math.max(getLowerLeftY(), getUpperRightY());
		set(0, llx);
		set(1, lly);
		set(2, urx);
		set(3, ury);
		return this;
	}

	protected void set(int index, float value) {
		if (get(index) != value) {
			cosGetArray().set(index, COSFixed.create(value));
		}
	}

	/**
	 * Keep lower left, change upper right y.
	 */
	public void setHeight(float height) {
		set(3, getLowerLeftY() + height);
	}

	/**
	 * Keep lower left, change upper right x.
	 */
	public void setWidth(float width) {
		set(2, getLowerLeftX() + width);
	}

	/**
	 * The rectangle with ordered corners as an AWT rectangle (not changing this one).
	 */
	public Rectangle2D toNormalizedRectangle() {
		float llx = Math.min(getLowerLeftX(), getUpperRightX());
		float lly = Math.min(getLowerLeftY(), getUpperRightY());
		return new Rectangle2D.Float(llx, lly, Math.abs(getWidth()), Math.abs(getHeight()));
	}

	/**
	 * The rectangle as an AWT rectangle at lower left with width and height (which may be
	 * negative if the corners are not ordered).
	 */
	public Rectangle2D toRectangle() {
		return new Rectangle2D.Float(getLowerLeftX(), getLowerLeftY(), getWidth(), getHeight());
	}

	@Override
	public String toString() {
		return "[" + getLowerLeftX() + " " + getLowerLeftY() + " " + getUpperRightX() + " " + getUpperRightY() + "]";
	}
}
