/*
 * Java layout of PDFium's FPDF_LIBRARY_CONFIG struct. META declares its four members in C order,
 * which fixes each member's offset and the struct's size. Only the version member has a setter;
 * the pointers and the embedder slot are not set here.
 */
package de.obvara.pdfium.nativec;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.type.INativeType;
import de.obvara.nativec.type.NativeInt;
import de.obvara.nativec.type.NativeStaticStruct;
import de.obvara.nativec.type.NativeStructType;
import de.obvara.nativec.type.NativeVoid;
import de.obvara.nativec.type.StructMember;

/**
 * PDFium's library configuration (FPDF_LIBRARY_CONFIG, version 2 layout).
 */
public class FPDF_LIBRARY_CONFIG extends NativeStaticStruct {

	static public final NativeStructType META = new NativeStructType(FPDF_LIBRARY_CONFIG.class);

	/**
	 * Declaration order must match the C struct, because reordering these lines would shift every
	 * later offset.
	 */
	private static final StructMember Version = META.declare("version", NativeInt.META);
	private static final StructMember UserFontPaths = META.declare("m_pUserFontPaths", NativeVoid.META.Ref());
	private static final StructMember Isolate = META.declare("m_pIsolate", NativeVoid.META.Ref());
	private static final StructMember V8EmbedderSlot = META.declare("m_v8EmbedderSlot", NativeInt.META);

	public FPDF_LIBRARY_CONFIG() {
	}

	protected FPDF_LIBRARY_CONFIG(INativeHandle handle) {
		super(handle);
	}

	@Override
	public INativeType getNativeType() {
		return META;
	}

	public void setVersion(int version) {
		Version.setInt(this, 0, version);
	}
}
