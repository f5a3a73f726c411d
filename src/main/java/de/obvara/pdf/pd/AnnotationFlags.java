/*
 * Reads and edits the flag bits in /F of one annotation. Nothing is cached: each query reads /F
 * again through getValue, and each setter builds the new bit mask and writes it straight into the
 * annotation's dictionary. Several AnnotationFlags objects made for the same annotation therefore
 * always agree.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;

/**
 * The /F flags of an annotation; setters write through to the annotation.
 */
public class AnnotationFlags {

	/**
	 * Bit masks for /F. Bit n, counting from 1, has the value 1 << (n - 1), so Invisible is 1,
	 * Hidden is 2 and Print is 4.
	 */
	static public final int Invisible = 1;

	static public final int Hidden = 1 << 1;

	static public final int Print = 1 << 2;

	static public final int NoZoom = 1 << 3;

	static public final int NoRotate = 1 << 4;

	static public final int NoView = 1 << 5;

	static public final int ReadOnly = 1 << 6;

	static public final int Locked = 1 << 7;

	static public final int ToggleNoView = 1 << 8;

	static public final int LockedContents = 1 << 9;

	private final PDAnnotation annotation;

	public AnnotationFlags(PDAnnotation annotation) {
		this.annotation = annotation;
	}

	public int getValue() {
		// A missing /F or a value that is not a number counts as 0, which means no flags are set.
		COSObject value = annotation.cosGetField(PDAnnotation.DK_F);
		return value instanceof COSNumber ? ((COSNumber) value).intValue() : 0;
	}

	protected boolean is(int flag) {
		return (getValue() & flag) != 0;
	}

	public boolean isHidden() {
		return is(Hidden);
	}

	public boolean isInvisible() {
		return is(Invisible);
	}

	public boolean isLocked() {
		return is(Locked);
	}

	public boolean isNoView() {
		return is(NoView);
	}

	public boolean isPrint() {
		return is(Print);
	}

	public boolean isReadOnly() {
		return is(ReadOnly);
	}

	public boolean isToggleNoView() {
		return is(ToggleNoView);
	}

	protected void set(int flag, boolean on) {
		int value = getValue();
		// Example: if /F is 6 (Hidden and Print), set(Print, false) gives 6 & ~4 = 2, and
		// set(Locked, true) on 0 gives 128.
		int newValue = on ? value | flag : value & ~flag;
		// Writes only when the mask changes, so clearing a flag on an annotation without /F leaves
		// /F absent instead of adding 0.
		if (newValue != value) {
			annotation.cosSetField(PDAnnotation.DK_F, COSInteger.create(newValue));
		}
	}

	public void setHidden(boolean on) {
		set(Hidden, on);
	}

	public void setLocked(boolean on) {
		set(Locked, on);
	}

	public void setPrint(boolean on) {
		set(Print, on);
	}

	public void setReadOnly(boolean on) {
		set(ReadOnly, on);
	}
}
