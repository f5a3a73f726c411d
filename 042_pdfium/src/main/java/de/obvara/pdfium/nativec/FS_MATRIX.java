/*
 * Describes PDFium's six-float affine matrix as a native struct so it can be handed to the native
 * rendering call. Fpdfview.renderPage fills it from an AffineTransform as a=scaleX, b=shearY,
 * c=shearX, d=scaleY, e=translateX, f=translateY, and the getters read the members back.
 */
package de.obvara.pdfium.nativec;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.type.INativeType;
import de.obvara.nativec.type.NativeFloat;
import de.obvara.nativec.type.NativeStaticStruct;
import de.obvara.nativec.type.NativeStructType;
import de.obvara.nativec.type.StructMember;

public class FS_MATRIX extends NativeStaticStruct {
	public static class MetaClass extends NativeStructType {

		protected MetaClass(Class<FS_MATRIX> instanceClass) {
			super(instanceClass);
		}

		@Override
		public FS_MATRIX createNative(INativeHandle handle) {
			return new FS_MATRIX(handle);
		}
	}

	/**
	 * META must stay above the member declarations: static fields initialize in text order, so the
	 * declare calls below would otherwise see a null META.
	 */
	static public final MetaClass META = new MetaClass(FS_MATRIX.class);

	/**
	 * Members a to f follow the field order of PDFium's FS_MATRIX.
	 */
	private static StructMember A = META.declare("a", NativeFloat.META);
	private static StructMember B = META.declare("b", NativeFloat.META);
	private static StructMember C = META.declare("c", NativeFloat.META);
	private static StructMember D = META.declare("d", NativeFloat.META);
	private static StructMember E = META.declare("e", NativeFloat.META);
	private static StructMember F = META.declare("f", NativeFloat.META);

	public FS_MATRIX() {
	}

	public FS_MATRIX(float a, float b, float c, float d, float e, float f) {
		A.setFloat(this, 0, a);
		B.setFloat(this, 0, b);
		C.setFloat(this, 0, c);
		D.setFloat(this, 0, d);
		E.setFloat(this, 0, e);
		F.setFloat(this, 0, f);
	}

	public FS_MATRIX(INativeHandle handle) {
		super(handle);
	}

	public float getA() {
		return A.getFloat(this, 0);
	}

	public float getB() {
		return B.getFloat(this, 0);
	}

	public float getC() {
		return C.getFloat(this, 0);
	}

	public float getD() {
		return D.getFloat(this, 0);
	}

	public float getE() {
		return E.getFloat(this, 0);
	}

	public float getF() {
		return F.getFloat(this, 0);
	}

	@Override
	public INativeType getNativeType() {
		return META;
	}

}
