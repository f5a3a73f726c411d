package de.obvara.pdfium;

import static de.obvara.pdfium.nativec.FpdfviewFunctions.FpdfviewNI;

import de.obvara.nativec.api.CLong;
import de.obvara.nativec.api.CallbackAdapter;
import de.obvara.nativec.api.INativeFunction;
import de.obvara.nativec.type.NativeBuffer;
import de.obvara.nativec.type.NativeVoid;
import de.obvara.pdfium.nativec.FPDF_BITMAP;
import de.obvara.pdfium.nativec.FPDF_DOCUMENT;
import de.obvara.pdfium.nativec.FPDF_FILEACCESS;
import de.obvara.pdfium.nativec.FPDF_LIBRARY_CONFIG;
import de.obvara.pdfium.nativec.FPDF_PAGE;
import de.obvara.pdfium.nativec.FS_MATRIX;
import de.obvara.pdfium.nativec.FS_RECTF;
import de.obvara.tools.system.SystemTools;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static entry points to the PDFium view API. Each method unwraps the wrapper into its native
 * handle. A null result from a load or create call becomes a PdfiumException.
 */
public class Fpdfview {

	/**
	 * Adapts a Java reader to PDFium's getBlock callback. The declared parameter types, return
	 * type and cdecl convention must match the native callback, or the arguments are misread.
	 */
	public abstract static class GetBlockAdapter extends CallbackAdapter {

		@Override
		public Object getCallingConvention() {
			return INativeFunction.CallingConventionCdecl;
		}

		@Override
		public Class<?>[] getParameterTypes() {
			return new Class[] { NativeVoid.class, CLong.class,
					NativeBuffer.class, CLong.class };
		}

		@Override
		public Class<?> getReturnType() {
			return Integer.class;
		}

		/**
		 * Read a block from the given position.
		 * 
		 * In case of an error, throw an exception. Do not allocate buffers
		 * other than given in <code>buffer</code>.
		 * 
		 * @param position
		 *            The position to read from
		 * @param buffer
		 *            The target buffer to read into
		 * @throws Exception
		 */
		protected abstract void invoke(long position, byte[] buffer)
				throws Exception;

		@Override
		public Object invoke(Object[] args) {
			long position = ((CLong) args[1]).longValue();
			NativeBuffer nativeBuffer = (NativeBuffer) args[2];
			// The count is narrowed to int so it can size the Java array. args[0] is the opaque
			// param pointer and is not used.
			int size = ((CLong) args[3]).intValue();
			try {
				// A fresh array is made for each call, filled by the subclass and then copied into
				// PDFium's buffer, so subclasses never touch native memory.
				byte[] buffer = new byte[size];
				invoke(position, buffer);
				nativeBuffer.setByteArray(0, buffer, 0, size);
			} catch (Exception ex) {
				// Exceptions must not escape into native code. They are logged and reported to
				// PDFium as 0, which it treats as a failed read.
				Log.error(ex.getMessage(), ex);
				return 0;
			}
			// PDFium takes any nonzero value as success.
			return -1;
		}

	}

	@SuppressWarnings("hiding")
	private static final Logger Log = LoggerFactory.getLogger(Fpdfview.class);

	/**
	 * The getBlock callbacks of documents loaded through them, kept reachable until the document
	 * is closed, as PDFium reads through them until then.
	 */
	private static final Map<FpdfDocument, GetBlockAdapter> GetBlocks = new ConcurrentHashMap<>();

	static {
		// This runs once, when the class is loaded, so the library is initialized before any other
		// call here. The Linux font info is installed only after that.
		initLibrary();
		if (SystemTools.isLinux()) {
			FpdfSysfontinfo.setSystemFontInfo(new FpdfSysfontinfoObject());
		}
	}

	public static void closeDocument(FpdfDocument document) {
		FpdfviewNI.FPDF_CloseDocument((FPDF_DOCUMENT) document
				.getNativeObject());
		GetBlocks.remove(document);
	}

	/**
	 * Close a loaded PDF page.
	 * 
	 * @param page
	 *            The page to be closed.
	 * 
	 * @see #loadPage(FpdfDocument, int)
	 * 
	 */
	public static void closePage(FpdfPage page) {
		FpdfviewNI.FPDF_ClosePage((FPDF_PAGE) page.getNativeObject());
	}

	/**
	 * Create a device independent bitmap (FXDIB).
	 * 
	 * @param width
	 *            The number of pixels in width for the bitmap. Must be greater
	 *            than 0.
	 * 
	 * @param height
	 *            The number of pixels in height for the bitmap. Must be greater
	 *            than 0.
	 * 
	 * @return The device independent bitmap, created without alpha channel.
	 *         It can be filled using {@link Fpdfview#fillBitmapRect}.
	 * 
	 *         The returned bitmap will be owned by the caller, and
	 *         {@link Fpdfview#destroyBitmap} must be explicitly called to
	 *         delete the bitmap when it is not needed.
	 * 
	 * @see Fpdfview#fillBitmapRect
	 * @throws PdfiumException
	 *             if the bitmap could not be created
	 */
	public static FpdfBitmap createBitmap(int width, int height)
			throws PdfiumException {
		// The third argument 0 requests a bitmap without an alpha channel.
		FPDF_BITMAP nativeBitmap = FpdfviewNI.FPDFBitmap_Create(width, height, 0);
		if (nativeBitmap == null) {
			throw new PdfiumException();
		}
		return new FpdfBitmap(nativeBitmap);
	}

	/**
	 * Create a device independent bitmap (FXDIB).
	 * 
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
	 * @return The device independent bitmap. It can be filled using
	 *         {@link Fpdfview#fillBitmapRect}.
	 * 
	 *         The returned bitmap will be owned by the caller, and
	 *         {@link Fpdfview#destroyBitmap} must be explicitly called to
	 *         delete the bitmap when it is not needed.
	 * 
	 * @see Fpdfview#createBitmap(int, int)
	 * @see Fpdfview#fillBitmapRect
	 */
	public static FpdfBitmap createBitmap(int width, int height, int format) throws PdfiumException {
		// Passing null and 0 makes PDFium allocate the buffer and compute the stride itself.
		FPDF_BITMAP nativeBitmap = FpdfviewNI.FPDFBitmap_CreateEx(width, height, format, null, 0);
		if (nativeBitmap == null) {
			throw new PdfiumException();
		}
		return new FpdfBitmap(nativeBitmap);
	}

	/**
	 * Destroy bitmap created by {@link Fpdfview#createBitmap(int, int)} or
	 * {@link Fpdfview#createBitmap(int, int, int)}.
	 * 
	 * @param bitmap
	 *            The device independent bitmap.
	 * 
	 * @see Fpdfview#createBitmap(int, int)
	 * @see Fpdfview#createBitmap(int, int, int)
	 */
	public static void destroyBitmap(FpdfBitmap bitmap) {
		FpdfviewNI
				.FPDFBitmap_Destroy((FPDF_BITMAP) bitmap.getNativeObject());
	}

	/**
	 * Fill a rectangle in a bitmap, starting at the top left corner.
	 * 
	 * @param bitmap
	 *            The device independent bitmap.
	 * 
	 * @param width
	 *            The width of the rectangle being filled.
	 * 
	 * @param height
	 *            The height of the rectangle being filled.
	 * 
	 * @param color
	 *            The color used to fill the rectangle in the bitmap, in the
	 *            argb format.
	 * 
	 * @see FPDF_BITMAP
	 */
	public static void fillBitmapRect(FpdfBitmap bitmap, int width, int height,
			int color) {
		// The filled rectangle always starts at the top left corner (0, 0).
		FpdfviewNI.FPDFBitmap_FillRect(
				(FPDF_BITMAP) bitmap.getNativeObject(), 0, 0,
				width, height, color);
	}

	/**
	 * Get data buffer of a bitmap.
	 * 
	 * @param bitmap
	 *            The device independent bitmap.
	 * 
	 * @param size
	 *            The number of bytes to copy from the buffer.
	 * 
	 * @return A copy of the first <code>size</code> bytes of the bitmap
	 *         buffer, starting with the first pixel scanline. Call
	 *         {@link Fpdfview#getBitmapStride} to query for the number of
	 *         bytes per scanline.
	 * 
	 * @see Fpdfview#getBitmapStride
	 */
	public static byte[] getBitmapBuffer(FpdfBitmap bitmap, int size) {
		NativeVoid nativeBuffer = FpdfviewNI
				.FPDFBitmap_GetBuffer((FPDF_BITMAP) bitmap.getNativeObject());
		// Copies size bytes into a new Java array, so later changes to the bitmap do not show in
		// it. size must not exceed stride times height.
		return nativeBuffer.getNativeHandle().getByteArray(0, size);
	}

	/**
	 * Get height of a bitmap.
	 * 
	 * @param bitmap
	 *            The device independent bitmap.
	 * 
	 * @return The number of pixels in height of the bitmap.
	 */
	public static int getBitmapHeight(FpdfBitmap bitmap) {
		return FpdfviewNI
				.FPDFBitmap_GetHeight((FPDF_BITMAP) bitmap.getNativeObject());
	}

	/**
	 * Get number of bytes for one pixel line of a bitmap.
	 * 
	 * @param bitmap
	 *            The device independent bitmap.
	 * 
	 * @return The number of bytes for one pixel line of the bitmap.
	 */
	public static int getBitmapStride(FpdfBitmap bitmap) {
		return FpdfviewNI
				.FPDFBitmap_GetStride((FPDF_BITMAP) bitmap.getNativeObject());
	}

	/**
	 * Get width of a bitmap.
	 * 
	 * @param bitmap
	 *            The device independent bitmap.
	 * 
	 * @return The number of pixels in width of the bitmap.
	 */
	public static int getBitmapWidth(FpdfBitmap bitmap) {
		return FpdfviewNI
				.FPDFBitmap_GetWidth((FPDF_BITMAP) bitmap.getNativeObject());
	}

	/**
	 * @param document
	 * @return The number of pages in <code>document</code>
	 */
	public static int getDocumentPageCount(FpdfDocument document) {
		return FpdfviewNI.FPDF_GetPageCount((FPDF_DOCUMENT) document
				.getNativeObject());
	}

	/**
	 * Get last error of a document.
	 * 
	 * @return The error code. If the previous {@link Fpdfview#loadDocument}
	 *         succeeded, then the return value of this function is
	 *         undefined.
	 */
	public static int getLastError() {
		return FpdfviewNI.FPDF_GetLastError();
	}

	/**
	 * Get a bounding box of a PDF page.
	 * 
	 * Note: In PDFium, coordinates are measured from the bottom left, $x$
	 * increases to the right and $y$ increases upwards.
	 * 
	 * @param page
	 *            The page, as returned by {@link #loadPage}.
	 * 
	 * @return The bounding box of the page.
	 * @throws PdfiumException
	 *             if the bounding box could not be determined
	 */
	public static Rectangle2D.Float getPageBoundingBox(FpdfPage page)
			throws PdfiumException {
		FS_RECTF nativeRect = new FS_RECTF();
		boolean result = FpdfviewNI
				.FPDF_GetPageBoundingBox(
						(FPDF_PAGE) page.getNativeObject(), nativeRect);
		if (!result) {
			throw new PdfiumException();
		}
		float left = nativeRect.getLeft();
		float bottom = nativeRect.getBottom();
		// PDFium page space has y growing upward, so top lies above bottom. Width is right - left
		// and height is top - bottom. For left 0, bottom 0, right 612, top 792 the result is (0,
		// 0, 612, 792).
		return new Rectangle2D.Float(left, bottom, nativeRect.getRight()
				- left, nativeRect.getTop() - bottom);
	}

	/**
	 * Get page height.
	 * 
	 * @param page
	 *            The page, as returned by {@link #loadPage}.
	 * 
	 * @return Page height (excluding non-displayable area) measured in points.
	 *         
	 *         One point is 1/72 inch (around 0.3528 mm).
	 */
	public static double getPageHeight(FpdfPage page) {
		return FpdfviewNI.FPDF_GetPageHeight((FPDF_PAGE) page
				.getNativeObject());
	}

	/**
	 * Get page width.
	 * 
	 * @param page
	 *            The page, as returned by {@link #loadPage}.
	 * 
	 * @return Page width (excluding non-displayable area) measured in points.
	 * 
	 *         One point is 1/72 inch (around 0.3528 mm).
	 */
	public static double getPageWidth(FpdfPage page) {
		return FpdfviewNI.FPDF_GetPageWidth((FPDF_PAGE) page
				.getNativeObject());
	}

	/**
	 * Initialize the PDFium library (and allocate any global resources) with
	 * a version 2 {@link FPDF_LIBRARY_CONFIG}.
	 */
	public static void initLibrary() {
		FPDF_LIBRARY_CONFIG nativeConfig = new FPDF_LIBRARY_CONFIG();
		// Only the version field is set.
		nativeConfig.setVersion(2);
		FpdfviewNI.FPDF_InitLibraryWithConfig(nativeConfig);

	}

	/**
	 * Open and load a PDF document from memory.
	 * 
	 * @param dataCopy
	 *            Binary data of the document.
	 *            
	 * @param password
	 *            String used as a password for decrypting the PDF or
	 *            <code>null</code> if no password is needed.
	 * 
	 * @return The loaded document.
	 * 
	 * @throws PdfiumException
	 *             if the document could not be loaded; {@link #getLastError()}
	 *             may give further information
	 */
	public static FpdfDocument loadDocument(byte[] dataCopy, String password) throws PdfiumException {
		GetBlockAdapter getBlock = new GetBlockAdapter() {
			@Override
			protected void invoke(long position, byte[] buffer)
					throws Exception {
				// Every block request copies straight out of dataCopy; nothing is copied up front.
				// A position or length outside the array makes arraycopy throw, and the adapter
				// turns that into a failed read.
				System.arraycopy(dataCopy, (int) position, buffer, 0,
						buffer.length);
			}
		};
		return loadDocument(dataCopy.length, getBlock, password);
	}

	/**
	 * Open and load a PDF document whose data is read block by block.
	 * 
	 * @param fileLen
	 *            The length of the document data in bytes.
	 * @param getBlock
	 *            The callback reading blocks of the document data.
	 * @param password
	 *            String used as a password for decrypting the PDF or
	 *            <code>null</code> if no password is needed.
	 *            
	 * @return The loaded document.
	 * @throws PdfiumException
	 *             if the document could not be loaded; {@link #getLastError()}
	 *             may give further information
	 */
	public static FpdfDocument loadDocument(long fileLen, GetBlockAdapter getBlock, String password)
			throws PdfiumException {
		FPDF_FILEACCESS fileAccess = new FPDF_FILEACCESS();
		// fileLen must equal the number of bytes that getBlock can serve.
		fileAccess.setFileLen(fileLen);
		fileAccess.setGetBlock(getBlock.getNativeCallback());
		FPDF_DOCUMENT nativeDocument =
				FpdfviewNI
						.FPDF_LoadCustomDocument(
								fileAccess, password);
		// A null handle is the only failure signal; getLastError() holds the reason.
		if (nativeDocument == null) {
			throw new PdfiumException();
		}
		FpdfDocument document = new FpdfDocument(nativeDocument);
		GetBlocks.put(document, getBlock);
		return document;
	}

	/**
	 * Open and load a PDF document from a file path.
	 * 
	 * @param filePath
	 *            A string containing the file path.
	 * 
	 * @param password
	 *            A string used as a password for decrypting the PDF or
	 *            <code>null</code> if no password is needed.
	 *            
	 * @return The loaded document.
	 * @throws PdfiumException
	 *             if the document could not be loaded; {@link #getLastError()}
	 *             may give further information.
	 */
	public static FpdfDocument loadDocument(String filePath, String password)
			throws PdfiumException {
		FPDF_DOCUMENT nativeDocument = FpdfviewNI.FPDF_LoadDocument(filePath,
				password);
		if (nativeDocument == null) {
			throw new PdfiumException();
		}
		return new FpdfDocument(nativeDocument);
	}

	/**
	 * Load a page inside the document.
	 * 
	 * @param document
	 *            The document.
	 *            
	 * @param index
	 *            Index number of the page. <code>0</code> for the first page.
	 * 
	 * @return The loaded page.
	 *            
	 * @throws PdfiumException
	 *             if the page could not be loaded; {@link #getLastError()}
	 *             may give further information.
	 *            
	 */
	public static FpdfPage loadPage(FpdfDocument document, int index) throws PdfiumException {
		FPDF_PAGE nativePage = FpdfviewNI
				.FPDF_LoadPage((FPDF_DOCUMENT) document.getNativeObject(), index);
		if (nativePage == null) {
			throw new PdfiumException();
		}
		return new FpdfPage(nativePage);
	}

	/**
	 * @param bitmap
	 *            Handle of a bitmap.
	 * 
	 * @param page
	 *            Handle of a page.
	 * @param transform
	 * @param clipping
	 * @param flags
	 *            The <code>FPDF_RENDER_*</code> flags.
	 */
	public static void renderPage(FpdfBitmap bitmap, FpdfPage page,
			AffineTransform transform, Rectangle2D clipping, int flags) {
		// AffineTransform keeps m00, m10, m01, m11, m02, m12, which map onto PDFium's a, b, c, d,
		// e, f in that order. Scaling by 2 and moving by (10, 20) gives (2, 0, 0, 2, 10, 20). The
		// doubles are narrowed to float.
		FS_MATRIX matrix = new FS_MATRIX((float) transform.getScaleX(),
				(float) transform.getShearY(),
				(float) transform.getShearX(),
				(float) transform.getScaleY(),
				(float) transform.getTranslateX(),
				(float) transform.getTranslateY());
		// FS_RECTF takes left, top, right, bottom, so minY goes into top and maxY into bottom.
		FS_RECTF rect = new FS_RECTF((float) clipping.getMinX(), (float) clipping
				.getMinY(), (float) clipping.getMaxX(), (float) clipping
				.getMaxY());
		FpdfviewNI.FPDF_RenderPageBitmapWithMatrix(
				(FPDF_BITMAP) bitmap.getNativeObject(),
				(FPDF_PAGE) page.getNativeObject(), matrix, rect, flags);
	}

	/**
	 * Render a page without rotation.
	 * 
	 * {@link #renderPage(FpdfBitmap, FpdfPage, AffineTransform, Rectangle2D, int)}
	 * 
	 * @param bitmap
	 *            Handle of a bitmap.
	 * 
	 * @param page
	 *            Handle of a page.
	 * 
	 * @param startX
	 *            Left pixel position of the display area in the devices
	 *            coordinate.
	 * 
	 * @param startY
	 *            Top pixel position of the display area in the devices
	 *            coordinate.
	 * 
	 * @param sizeX
	 *            Horizontal size (in pixels) for displaying the page.
	 * 
	 * @param sizeY
	 *            Vertical size (in pixels) for displaying the page.
	 *            
	 * @param flags
	 *            <code>0</code> for normal display, or a combination of the
	 *            <code>FPDF_RENDER_*</code> flags
	 */
	public static void renderPage(FpdfBitmap bitmap, FpdfPage page,
			int startX, int startY, int sizeX, int sizeY, int flags) {
		// Rotation is always passed as 0, and flags are passed through unchanged.
		FpdfviewNI.FPDF_RenderPageBitmap(
				(FPDF_BITMAP) bitmap.getNativeObject(),
				(FPDF_PAGE) page.getNativeObject(), startX, startY, sizeX,
				sizeY, 0, flags);
	}

}
