package de.obvara.pdfium.nativec;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.type.INativeObject;
import de.obvara.nativec.type.INativeType;
import de.obvara.nativec.type.NativeStaticStruct;
import de.obvara.nativec.type.NativeStructType;
import de.obvara.nativec.type.NativeVoid;
import de.obvara.nativec.type.StructMember;

/**
 * PDFium's custom file access (FPDF_FILEACCESS): the file length and the getBlock callback that
 * reads the document block by block.
 */
public class FPDF_FILEACCESS extends NativeStaticStruct {

	/**
	 * C "unsigned long" (8 bytes on 64 bit Linux).
	 */
	private static final INativeType ULONG = new INativeType() {
		@Override
		public INativeObject createNative(INativeHandle handle) {
			return new NativeVoid(handle);
		}

		@Override
		public int getByteCount() {
			return 8;
		}
	};

	static public final NativeStructType META = new NativeStructType(FPDF_FILEACCESS.class);

	private static final StructMember FileLen = META.declare("m_FileLen", ULONG);
	private static final StructMember GetBlock = META.declare("m_GetBlock", NativeVoid.META.Ref());
	private static final StructMember Param = META.declare("m_Param", NativeVoid.META.Ref());

	public FPDF_FILEACCESS() {
	}

	protected FPDF_FILEACCESS(INativeHandle handle) {
		super(handle);
	}

	@Override
	public INativeType getNativeType() {
		return META;
	}

	public void setFileLen(long fileLen) {
		FileLen.setValue(this, fileLen);
	}

	/**
	 * Set the getBlock callback (as given by CallbackAdapter.getNativeCallback()).
	 */
	public void setGetBlock(Object callback) {
		GetBlock.setValue(this, callback);
	}
}
