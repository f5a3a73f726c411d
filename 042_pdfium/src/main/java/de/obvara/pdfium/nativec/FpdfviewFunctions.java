/*
 * Binds the PDFium entry points used by Fpdfview to Java methods. The constructor looks each
 * function up by its exported name once. Every wrapper then calls invoke with the expected return
 * class and an Object array of the arguments in native parameter order, and casts the result back.
 * The shared FpdfviewNI instance is the one Fpdfview imports and calls.
 */
package de.obvara.pdfium.nativec;

import de.obvara.nativec.api.INativeFunction;
import de.obvara.nativec.api.INativeLibrary;
import de.obvara.nativec.type.NativeBuffer;
import de.obvara.nativec.type.NativeVoid;

public class FpdfviewFunctions {

	/**
	 * LIB must be declared before FpdfviewNI: static fields initialize in text order, and the
	 * constructor run for FpdfviewNI reads LIB, which would otherwise still be null.
	 */
	@SuppressWarnings("hiding")
	private static final INativeLibrary LIB = LibPdfium.getLib();

	public static FpdfviewFunctions FpdfviewNI = new FpdfviewFunctions();

	private INativeFunction FPDF_CloseDocument;
	private INativeFunction FPDF_ClosePage;
	private INativeFunction FPDF_GetLastError;
	private INativeFunction FPDF_GetPageBoundingBox;
	private INativeFunction FPDF_GetPageCount;
	private INativeFunction FPDF_GetPageHeight;
	private INativeFunction FPDF_GetPageWidth;
	private INativeFunction FPDF_InitLibraryWithConfig;
	private INativeFunction FPDF_LoadCustomDocument;
	private INativeFunction FPDF_LoadDocument;
	private INativeFunction FPDF_LoadPage;
	private INativeFunction FPDF_RenderPageBitmap;
	private INativeFunction FPDF_RenderPageBitmapWithMatrix;
	private INativeFunction FPDFBitmap_Create;
	private INativeFunction FPDFBitmap_CreateEx;
	private INativeFunction FPDFBitmap_Destroy;
	private INativeFunction FPDFBitmap_FillRect;
	private INativeFunction FPDFBitmap_GetBuffer;
	private INativeFunction FPDFBitmap_GetHeight;
	private INativeFunction FPDFBitmap_GetStride;
	private INativeFunction FPDFBitmap_GetWidth;

	/**
	 * All 21 handles are resolved once here, and the wrappers below reuse them without any further
	 * lookup.
	 */
	public FpdfviewFunctions() {
		FPDF_CloseDocument = LIB.getFunction("FPDF_CloseDocument");
		FPDF_ClosePage = LIB.getFunction("FPDF_ClosePage");
		FPDF_GetLastError = LIB.getFunction("FPDF_GetLastError");
		FPDF_GetPageBoundingBox = LIB.getFunction("FPDF_GetPageBoundingBox");
		FPDF_GetPageCount = LIB.getFunction("FPDF_GetPageCount");
		FPDF_GetPageHeight = LIB.getFunction("FPDF_GetPageHeight");
		FPDF_GetPageWidth = LIB.getFunction("FPDF_GetPageWidth");
		FPDF_InitLibraryWithConfig = LIB
				.getFunction("FPDF_InitLibraryWithConfig");
		FPDF_LoadCustomDocument = LIB.getFunction("FPDF_LoadCustomDocument");
		FPDF_LoadDocument = LIB.getFunction("FPDF_LoadDocument");
		FPDF_LoadPage = LIB.getFunction("FPDF_LoadPage");
		FPDF_RenderPageBitmap = LIB.getFunction("FPDF_RenderPageBitmap");
		FPDF_RenderPageBitmapWithMatrix = LIB
				.getFunction("FPDF_RenderPageBitmapWithMatrix");
		FPDFBitmap_Create = LIB.getFunction("FPDFBitmap_Create");
		FPDFBitmap_CreateEx = LIB.getFunction("FPDFBitmap_CreateEx");
		FPDFBitmap_Destroy = LIB.getFunction("FPDFBitmap_Destroy");
		FPDFBitmap_FillRect = LIB.getFunction("FPDFBitmap_FillRect");
		FPDFBitmap_GetBuffer = LIB.getFunction("FPDFBitmap_GetBuffer");
		FPDFBitmap_GetHeight = LIB.getFunction("FPDFBitmap_GetHeight");
		FPDFBitmap_GetStride = LIB.getFunction("FPDFBitmap_GetStride");
		FPDFBitmap_GetWidth = LIB.getFunction("FPDFBitmap_GetWidth");
	}

	public void FPDF_CloseDocument(FPDF_DOCUMENT document) {
		FPDF_CloseDocument.invoke(Void.class, new Object[] { document });
	}

	public void FPDF_ClosePage(FPDF_PAGE page) {
		FPDF_ClosePage.invoke(Void.class, new Object[] { page });
	}

	public int FPDF_GetLastError() {
		// Boxed results such as this Integer are unboxed on return, so a null from invoke would
		// throw NullPointerException.
		return (Integer) FPDF_GetLastError.invoke(Integer.class, new Object[0]);
	}

	/**
	 * The native call writes the box into rect and returns whether it succeeded. Fpdfview throws
	 * PdfiumException on false and reads the members only after a true result.
	 */
	public boolean FPDF_GetPageBoundingBox(FPDF_PAGE page, FS_RECTF rect) {
		return (Boolean) FPDF_GetPageBoundingBox.invoke(Boolean.class,
				new Object[] { page, rect });
	}

	public int FPDF_GetPageCount(FPDF_DOCUMENT document) {
		return (Integer) FPDF_GetPageCount.invoke(Integer.class,
				new Object[] { document });
	}

	public double FPDF_GetPageHeight(FPDF_PAGE page) {
		return (Double) FPDF_GetPageHeight.invoke(Double.class,
				new Object[] { page });
	}

	public double FPDF_GetPageWidth(FPDF_PAGE page) {
		return (Double) FPDF_GetPageWidth.invoke(Double.class,
				new Object[] { page });
	}

	public void FPDF_InitLibraryWithConfig(FPDF_LIBRARY_CONFIG config) {
		FPDF_InitLibraryWithConfig.invoke(Void.class, new Object[] { config });
	}

	/**
	 * pFileAccess carries the data length and the getBlock callback. PDFium keeps reading through
	 * that callback after this call returns, which is why Fpdfview keeps the adapter in its
	 * GetBlocks map until closeDocument.
	 */
	public FPDF_DOCUMENT FPDF_LoadCustomDocument(FPDF_FILEACCESS pFileAccess,
			String password) {
		return (FPDF_DOCUMENT) FPDF_LoadCustomDocument.invoke(
				FPDF_DOCUMENT.class, new Object[] { pFileAccess, password });
	}

	/**
	 * Returns null when loading fails, and each caller in Fpdfview turns that into a
	 * PdfiumException.
	 */
	public FPDF_DOCUMENT FPDF_LoadDocument(String file_path, String password) {
		return (FPDF_DOCUMENT) FPDF_LoadDocument.invoke(FPDF_DOCUMENT.class,
				new Object[] { file_path, password });
	}

	public FPDF_PAGE FPDF_LoadPage(FPDF_DOCUMENT document, int page_index) {
		return (FPDF_PAGE) FPDF_LoadPage.invoke(FPDF_PAGE.class, new Object[] { document, page_index });		
	}

	/**
	 * Fpdfview always passes 0 for rotate, so pages render without rotation. The start and size
	 * values are device pixels.
	 */
	public void FPDF_RenderPageBitmap(FPDF_BITMAP bitmap, FPDF_PAGE page,
			int start_x, int start_y, int size_x, int size_y, int rotate,
			int flags) {
		FPDF_RenderPageBitmap.invoke(Void.class, new Object[] { bitmap, page,
				start_x, start_y, size_x, size_y, rotate, flags });
	}

	/**
	 * The matrix maps page coordinates into the bitmap, and clipping limits the painted area.
	 * Fpdfview derives both from an AffineTransform and a Rectangle2D.
	 */
	public void FPDF_RenderPageBitmapWithMatrix(FPDF_BITMAP bitmap,
			FPDF_PAGE page, FS_MATRIX matrix, FS_RECTF clipping, int flags) {
		FPDF_RenderPageBitmapWithMatrix.invoke(Void.class, new Object[] {
				bitmap, page, matrix, clipping, flags });
	}

	/**
	 * @param width
	 * @param height
	 * @param alpha
	 * @return a handle to the created bitmap
	 */
	public FPDF_BITMAP FPDFBitmap_Create(int width, int height, int alpha) {
		// Fpdfview passes 0 for alpha, which gives a bitmap without an alpha channel.
		return (FPDF_BITMAP) FPDFBitmap_Create.invoke(FPDF_BITMAP.class,
				new Object[] { width, height, alpha });
	}

	/**
	 * @param width
	 *            The number of pixels in width for the bitmap. Must be greater
	 *            than 0.
	 * 
	 * @param height
	 *            The number of pixels in height for the bitmap. Must be greater
	 *            than 0.
	 * 
	 * @param format
	 *            A number indicating the bitmap format.
	 * 
	 * @param first_scan
	 *            A pointer to the first byte of the first line if using an
	 *            external buffer. If this parameter is null, then a new
	 *            buffer will be created.
	 * 
	 * @param stride
	 *            Number of bytes for each scan line. The value must be 0 or
	 *            greater. When the value of this parameter is 0 (i.e.
	 *            unspecified), PDFium will set stride according to formula:
	 *            calculated_stride = (width * bytes_per_pixel + 3) &
	 *            ~3
	 * @return a handle to the created bitmap
	 */
	public FPDF_BITMAP FPDFBitmap_CreateEx(int width, int height, int format,
			NativeBuffer first_scan, int stride) {
		// Fpdfview passes null and 0, so PDFium allocates the buffer and computes the stride. For
		// example, a width of 101 at 3 bytes per pixel gives (303 + 3) & ~3 = 304 bytes per line.
		return (FPDF_BITMAP) FPDFBitmap_CreateEx.invoke(FPDF_BITMAP.class,
				new Object[] { width, height, format, first_scan, stride });
	}

	/**
	 * Frees the native bitmap, after which the handle must not be used again; FpdfBitmap.close
	 * routes here.
	 */
	public void FPDFBitmap_Destroy(FPDF_BITMAP bitmap) {
		FPDFBitmap_Destroy.invoke(Void.class, new Object[] { bitmap });
	}

	public void FPDFBitmap_FillRect(FPDF_BITMAP bitmap, int left, int top,
			int width, int height, int color) {
		// Fpdfview fixes left and top at 0, so the fill always starts at the top-left corner.
		FPDFBitmap_FillRect.invoke(Void.class, new Object[] { bitmap, left,
				top, width, height, color });
	}

	/**
	 * Only the pointer is returned. Fpdfview copies stride * height bytes from it, for example 400
	 * * 50 = 20000 bytes for a bitmap 100 pixels wide at four bytes per pixel and 50 lines high.
	 */
	public NativeVoid FPDFBitmap_GetBuffer(FPDF_BITMAP bitmap) {
		return (NativeVoid) FPDFBitmap_GetBuffer.invoke(NativeVoid.class,
				new Object[] { bitmap });
	}

	public int FPDFBitmap_GetHeight(FPDF_BITMAP bitmap) {
		return (Integer) FPDFBitmap_GetHeight.invoke(Integer.class,
				new Object[] { bitmap });
	}

	/**
	 * Stride can exceed width times bytes per pixel because lines are padded to four bytes, so
	 * buffer offsets must use the stride rather than the width.
	 */
	public int FPDFBitmap_GetStride(FPDF_BITMAP bitmap) {
		return (Integer) FPDFBitmap_GetStride.invoke(Integer.class,
				new Object[] { bitmap });
	}

	public int FPDFBitmap_GetWidth(FPDF_BITMAP bitmap) {
		return (Integer) FPDFBitmap_GetWidth.invoke(Integer.class,
				new Object[] { bitmap });
	}

}
