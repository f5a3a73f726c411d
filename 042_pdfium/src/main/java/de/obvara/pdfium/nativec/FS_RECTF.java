/*
 * Describes PDFium's float rectangle as a native struct with left, top, right and bottom members.
 * It is used both ways: Fpdfview.renderPage builds one as a clip rectangle, and getPageBoundingBox
 * passes an empty one for the native call to fill, then reads it through the getters.
 */
package de.obvara.pdfium.nativec;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.type.INativeType;
import de.obvara.nativec.type.NativeFloat;
import de.obvara.nativec.type.NativeStaticStruct;
import de.obvara.nativec.type.NativeStructType;
import de.obvara.nativec.type.StructMember;

public class FS_RECTF extends NativeStaticStruct {
	public static class MetaClass extends NativeStructType {

		protected MetaClass(Class<FS_RECTF> instanceClass) {
			super(instanceClass);
		}

		@Override
		public FS_RECTF createNative(INativeHandle handle) {
			return new FS_RECTF(handle);
		}
	}

	static public final MetaClass META = new MetaClass(FS_RECTF.class);

	private static StructMember Left = META.declare("left", NativeFloat.META);
	private static StructMember Top = META.declare("top", NativeFloat.META);
	private static StructMember Right = META.declare("right", NativeFloat.META);
	private static StructMember Bottom = META.declare("bottom", NativeFloat.META);

	public FS_RECTF() {
	}

	/**
	 * Fpdfview passes (minX, minY, maxX, maxY) here, so a clip at x 0, y 0 with width 200 and
	 * height 100 becomes left 0, top 0, right 200, bottom 100.
	 */
	public FS_RECTF(float left, float top, float right, float bottom) {
		Left.setFloat(this, 0, left);
		Top.setFloat(this, 0, top);
		Right.setFloat(this, 0, right);
		Bottom.setFloat(this, 0, bottom);
	}

	public FS_RECTF(INativeHandle handle) {
		super(handle);
	}

	public float getBottom() {
		return Bottom.getFloat(this, 0);
	}

	public float getLeft() {
		return Left.getFloat(this, 0);
	}

	@Override
	public INativeType getNativeType() {
		return META;
	}

	public float getRight() {
		return Right.getFloat(this, 0);
	}

	public float getTop() {
		return Top.getFloat(this, 0);
	}

}
