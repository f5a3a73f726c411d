/*
 * Turns calls of the ICSDevice methods into the text of a PDF content stream, one operator per
 * line, collected in a byte buffer. Numbers are formatted by f, names by name, and other operands
 * by cos. Each resource that is used (font, XObject, shading, colour space, pattern, ExtGState,
 * properties) is entered into the provider's resources by register, which reuses an entry holding
 * the same object. The inText flag tracks an open BT: text operators open one, while path, state,
 * cm, Do, sh and inline-image operators close it first. close ends any open text object, then
 * replaces a form's content or appends to a page's content; a detached creator only collects bytes
 * for getContent.
 */
package de.obvara.pdf.content.common;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.pd.IResourcesProvider;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDResources;
import de.obvara.pdf.pd.PDXObject;

import java.awt.geom.AffineTransform;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Writes a content stream: graphics state, paths, colors, text and XObjects. Fonts and XObjects
 * used are added to the resources of the page or form drawn on. Text objects (BT/ET) are begun
 * and ended as needed.
 * <p>
 * {@link #close()} stores the content: into the form, or appended to the page (its earlier
 * content wrapped in q/Q so its state does not leak); a detached creator only collects the
 * content ({@link #getContent()}).
 */
public class CSCreator implements de.obvara.pdf.content.ICSDevice {

	/**
	 * A creator drawing on form (its content is replaced at close).
	 */
	static public CSCreator createNew(PDForm form) {
		// close replaces the form's whole content with the collected bytes through setBytes.
		return new CSCreator(form, false);
	}

	/**
	 * A creator drawing on page (appended at close).
	 */
	static public CSCreator createNew(PDPage page) {
		return new CSCreator(page, false);
	}

	/**
	 * A creator using page's resources whose content the caller stores.
	 */
	static public CSCreator createNewDetached(IResourcesProvider provider) {
		// With detached set, close stores nothing. Resources are still registered into the
		// provider, and the bytes are read through getContent.
		return new CSCreator(provider, true);
	}

	/**
	 * Receives every registered resource and, unless detached, the content at close. close treats
	 * a null provider like a detached one.
	 */
	private final IResourcesProvider provider;

	private final boolean detached;

	/**
	 * Every operator written so far, each followed by a newline.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	/**
	 * True after BT has been written and before the matching ET.
	 */
	private boolean inText;

	/**
	 * Makes a second close return immediately, so page content is not appended twice.
	 */
	private boolean closed;

	/**
	 * Only stored and returned by this class; none of the writing methods applies it.
	 */
	private AffineTransform deviceTransform = new AffineTransform();

	/**
	 * The font from the last textSetFont; textShow(String) encodes with it.
	 */
	private PDFont font;

	private float fontSize;

	/**
	 * Stored by open and returned by getInterpreter; nothing else in this class uses it.
	 */
	private de.obvara.pdf.content.ICSInterpreter interpreter;

	protected CSCreator(IResourcesProvider provider, boolean detached) {
		this.provider = provider;
		this.detached = detached;
	}

	protected void beginText() {
		// BT is written only when no text object is open, so consecutive text calls share one
		// BT/ET pair.
		if (!inText) {
			op("BT");
			inText = true;
		}
	}

	/**
	 * Finish: store the content (unless detached).
	 */
	public void close() {
		if (closed) {
			return;
		}
		// Closing the text object before storing makes the stored bytes end with a balanced ET.
		endText();
		closed = true;
		// A detached creator, or one without a provider, keeps its bytes in out for getContent.
		if (detached || provider == null) {
			return;
		}
		byte[] bytes = out.toByteArray();
		if (provider instanceof PDForm) {
			((PDForm) provider).setBytes(bytes);
		} else if (provider instanceof PDPage) {
			PDPage page = (PDPage) provider;
			COSObject contents = page.cosGetField(PDPage.DK_Contents);
			// When the page already has content, the result is [q stream, earlier parts..., Q plus
			// the new bytes], so the earlier content's state changes are undone before the new
			// content runs.
			if (!contents.isNull()) {
				COSStream save = CSContent.createFromBytes("q\n".getBytes(StandardCharsets.US_ASCII)).createStream();
				// The q stream is made indirect because streams in a Contents array are referenced
				// indirectly.
				save.beIndirect();
				COSArray array = COSArray.create();
				array.add(save);
				// Entries of an existing array are copied one by one so the result is a single
				// flat array; a lone stream is added as one entry.
				if (contents.asArray() != null) {
					for (COSObject part : contents.asArray()) {
						array.add(part);
					}
				} else {
					array.add(contents);
				}
				page.cosSetField(PDPage.DK_Contents, array);
				// Q goes at the front of the new content to match the q placed before the earlier
				// parts.
				bytes = concat("Q\n".getBytes(StandardCharsets.US_ASCII), bytes);
			}
			// A page without earlier content gets the new bytes with no q/Q around them.
			page.cosAddContents(CSContent.createFromBytes(bytes).createStream());
		}
	}

	static private byte[] concat(byte[] a, byte[] b) {
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	/**
	 * Draw xobject; it is added to the resources (as name, or a new name if null).
	 */
	public void doXObject(COSName name, PDXObject xobject) {
		// Do is written outside any text object.
		endText();
		// The XObject's own resource prefix is used if a new name has to be made.
		COSName resourceName = register(PDResources.CN_RT_XObject, name, xobject.getResourcePrefix(),
				xobject.cosGetObject());
		op(name(resourceName) + " Do");
	}

	protected void endText() {
		if (inText) {
			op("ET");
			inText = false;
		}
	}

	static protected String f(double value) {
		// Whole numbers below 1e9 print without a decimal point, for example 12.0 gives "12".
		if (value == Math.rint(value) && Math.abs(value) < 1e9) {
			return Long.toString((long) value);
		}
		// Locale.ROOT guarantees '.' as the decimal separator in any default locale. Example: 0.25
		// gives "0.2500" and then "0.25"; 1.00001 gives "1.0000", then "1.", then "1".
		String s = String.format(Locale.ROOT, "%.4f", value);
		s = s.replaceAll("0+$", "");
		return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
	}

	/**
	 * The content written so far.
	 */
	public CSContent getContent() {
		// Writes ET if text is open, so a later text call begins a new BT. The returned content is
		// a snapshot of the bytes so far.
		endText();
		return CSContent.createFromBytes(out.toByteArray());
	}

	public AffineTransform getDeviceTransform() {
		return deviceTransform;
	}

	public PDFont getFont() {
		return font;
	}

	public float getFontSize() {
		return fontSize;
	}

	public PDResources getResources() {
		// A provider without resources gets a new, empty dictionary attached, so register always
		// has a place to add entries.
		PDResources resources = provider.getResources();
		if (resources == null) {
			resources = PDResources.META.createNew();
			provider.setResources(resources);
		}
		return resources;
	}

	static protected String name(COSName name) {
		StringBuilder sb = new StringBuilder("/");
		for (byte b : name.byteValue()) {
			int c = b & 0xff;
			// Bytes outside 0x21..0x7E, the delimiters and '#' itself are written as #XX, so
			// escapes cannot be confused with plain text. Example: the name "A B" becomes
			// "/A#20B".
			if (c > 0x20 && c < 0x7f && "()<>[]{}/%#".indexOf(c) < 0) {
				sb.append((char) c);
			} else {
				sb.append(String.format("#%02X", c));
			}
		}
		return sb.toString();
	}

	protected void op(String text) {
		// ISO_8859_1 turns each char up to 0xFF into exactly one byte.
		out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
		out.write('\n');
	}

	/**
	 * Closes any open text object first, so path, clipping and line-parameter operators are always
	 * written outside BT/ET.
	 */
	protected void pathOp(String operator) {
		endText();
		op(operator);
	}

	public void pathClipNonZero() {
		// Writes W followed by n, which sets the clip and ends the path without painting it.
		pathOp("W n");
	}

	public void pathClose() {
		pathOp("h");
	}

	public void pathFillEvenOdd() {
		pathOp("f*");
	}

	public void pathFillNonZero() {
		pathOp("f");
	}

	public void pathFillStrokeNonZero() {
		pathOp("B");
	}

	public void pathStroke() {
		pathOp("S");
	}

	public void penCurveToC(float x1, float y1, float x2, float y2, float x3, float y3) {
		pathOp(f(x1) + " " + f(y1) + " " + f(x2) + " " + f(y2) + " " + f(x3) + " " + f(y3) + " c");
	}

	public void penCurveToV(float x2, float y2, float x3, float y3) {
		pathOp(f(x2) + " " + f(y2) + " " + f(x3) + " " + f(y3) + " v");
	}

	public void penCurveToY(float x1, float y1, float x3, float y3) {
		pathOp(f(x1) + " " + f(y1) + " " + f(x3) + " " + f(y3) + " y");
	}

	/**
	 * An ellipse in the box from (x, y) spanning 2 rx by 2 ry (four Bezier curves).
	 */
	public void penEllipse(float x, float y, float rx, float ry) {
		// The usual Bezier factor for a quarter circle, 4/3·(√2−1), approximately 0.5523.
		float k = 0.5523f;
		// (x, y) is the lower-left corner of the box. Example: x=0, y=0, rx=10, ry=5 give the
		// centre (10, 5) and a start point of (20, 5).
		float cx = x + rx;
		float cy = y + ry;
		penMoveTo(cx + rx, cy);
		// Four quarter arcs go counterclockwise through the top, left and bottom points and back
		// to the start.
		penCurveToC(cx + rx, cy + k * ry, cx + k * rx, cy + ry, cx, cy + ry);
		penCurveToC(cx - k * rx, cy + ry, cx - rx, cy + k * ry, cx - rx, cy);
		penCurveToC(cx - rx, cy - k * ry, cx - k * rx, cy - ry, cx, cy - ry);
		penCurveToC(cx + k * rx, cy - ry, cx + rx, cy - k * ry, cx + rx, cy);
		pathClose();
	}

	public void penLineTo(float x, float y) {
		pathOp(f(x) + " " + f(y) + " l");
	}

	public void penMoveTo(float x, float y) {
		pathOp(f(x) + " " + f(y) + " m");
	}

	public void penRectangle(CDSRectangle rect) {
		penRectangle(rect.getLowerLeftX(), rect.getLowerLeftY(), rect.getWidth(), rect.getHeight());
	}

	public void penRectangle(float x, float y, float width, float height) {
		pathOp(f(x) + " " + f(y) + " " + f(width) + " " + f(height) + " re");
	}

	protected COSName register(COSName type, COSName name, String prefix, COSObject resource) {
		// Called on every use, so the provider's resources are created on first need.
		PDResources resources = getResources();
		if (resources.cosGetResources(type) != null) {
			for (COSName key : resources.cosGetResources(type).keySet()) {
				// Existing entries are matched by object identity; an equal but separate object is
				// not reused.
				if (resources.cosGetResources(type).get(key) == resource) {
					// If a name was requested and the same object sits under a different key, that
					// entry is not reused and the search goes on.
					if (name == null || name.equals(key)) {
						return key;
					}
				}
			}
		}
		// With no requested name, or with a requested name that is already taken, cosAddResource
		// stores the resource under a key built from prefix, and that key is what gets written.
		if (name == null || !resources.cosGetResource(type, name).isNull()) {
			return resources.cosAddResource(type, prefix, resource);
		}
		// A free requested name is used exactly as given.
		resources.cosSetResource(type, name, resource);
		return name;
	}

	public void restoreState() {
		endText();
		op("Q");
	}

	public void saveState() {
		endText();
		op("q");
	}

	/**
	 * The transform from the caller's device space to user space; it is not written, callers
	 * transform their coordinates with it.
	 */
	public void setDeviceTransform(AffineTransform transform) {
		// The copy means later changes to the caller's transform do not reach this creator.
		this.deviceTransform = new AffineTransform(transform);
	}

	public void setLineCap(int style) {
		pathOp(style + " J");
	}

	public void setLineDash(float[] pattern, float phase) {
		StringBuilder sb = new StringBuilder("[");
		// A null pattern gives an empty array. Example: pattern {3, 1} with phase 0 writes "[3 1]
		// 0 d".
		for (int i = 0; pattern != null && i < pattern.length; i++) {
			sb.append(i == 0 ? "" : " ").append(f(pattern[i]));
		}
		pathOp(sb.append("] ").append(f(phase)).append(" d").toString());
	}

	public void setLineJoin(int style) {
		pathOp(style + " j");
	}

	public void setLineWidth(float width) {
		pathOp(f(width) + " w");
	}

	public void setNonStrokeColorCMYK(float c, float m, float y, float k) {
		// The colour operators do not touch inText; they are written inside or outside a text
		// object as they come.
		op(f(c) + " " + f(m) + " " + f(y) + " " + f(k) + " k");
	}

	public void setNonStrokeColorGray(float gray) {
		op(f(gray) + " g");
	}

	public void setNonStrokeColorRGB(float r, float g, float b) {
		op(f(r) + " " + f(g) + " " + f(b) + " rg");
	}

	public void setStrokeColorCMYK(float c, float m, float y, float k) {
		op(f(c) + " " + f(m) + " " + f(y) + " " + f(k) + " K");
	}

	public void setStrokeColorGray(float gray) {
		op(f(gray) + " G");
	}

	public void setStrokeColorRGB(float r, float g, float b) {
		op(f(r) + " " + f(g) + " " + f(b) + " RG");
	}

	public void textBegin() {
		beginText();
	}

	public void textEnd() {
		endText();
	}

	/**
	 * Start the next text line at (x, y) (absolute, a new text matrix).
	 */
	public void textLineMoveTo(float x, float y) {
		beginText();
		// The identity part of the matrix drops any earlier scale or rotation of the text matrix.
		op("1 0 0 1 " + f(x) + " " + f(y) + " Tm");
	}

	/**
	 * Select font at size; the font is added to the resources (as name, or a new name if null).
	 */
	public void textSetFont(COSName name, PDFont newFont, float size) {
		beginText();
		// Fonts that need a new resource name are given the prefix "F".
		COSName resourceName = register(PDResources.CN_RT_Font, name, "F", newFont.cosGetObject());
		// Stored only after registering succeeds, for use by textShow(String).
		this.font = newFont;
		this.fontSize = size;
		op(name(resourceName) + " " + f(size) + " Tf");
	}

	/**
	 * Show the codes bytes[offset..offset+length).
	 */
	public void textShow(byte[] bytes, int offset, int length) {
		beginText();
		// The codes are written as a hex string, so no byte needs escaping. Example: bytes 0x48
		// 0x69 give "<4869> Tj".
		StringBuilder sb = new StringBuilder("<");
		for (int i = offset; i < offset + length; i++) {
			sb.append(String.format("%02X", bytes[i] & 0xff));
		}
		op(sb.append("> Tj").toString());
	}

	/**
	 * Show text in the current font.
	 */
	public void textShow(String text) {
		// Uses the font from the last textSetFont; the codes are whatever that font's encode
		// returns.
		byte[] codes = font.encode(text);
		textShow(codes, 0, codes.length);
	}

	public void transform(float a, float b, float c, float d, float e, float f) {
		endText();
		// cm is always written outside a text object.
		op(f(a) + " " + f(b) + " " + f(c) + " " + f(d) + " " + f(e) + " " + f(f) + " cm");
	}
	/**
	 * A direct COS object in content stream syntax (numbers, names, strings, booleans, arrays,
	 * dictionaries).
	 */
	static protected String cos(COSObject object) {
		if (object instanceof de.obvara.pdf.cos.COSName) {
			return name((COSName) object);
		}
		// COSInteger is tested before COSNumber, so integers print exactly from longValue instead
		// of going through a float.
		if (object instanceof de.obvara.pdf.cos.COSInteger) {
			return Long.toString(((de.obvara.pdf.cos.COSNumber) object).longValue());
		}
		if (object instanceof de.obvara.pdf.cos.COSNumber) {
			return f(((de.obvara.pdf.cos.COSNumber) object).floatValue());
		}
		if (object instanceof de.obvara.pdf.cos.COSBoolean) {
			return Boolean.toString(((de.obvara.pdf.cos.COSBoolean) object).booleanValue());
		}
		if (object instanceof de.obvara.pdf.cos.COSString) {
			// Strings are written in hex, so their bytes need no escaping.
			return "<" + hex(((de.obvara.pdf.cos.COSString) object).byteValue(), 0, ((de.obvara.pdf.cos.COSString) object).byteValue().length) + ">";
		}
		if (object instanceof COSArray) {
			StringBuilder sb = new StringBuilder("[");
			for (COSObject element : (COSArray) object) {
				// A length of 1 means only "[" has been written so far, so the first element gets
				// no leading space.
				sb.append(sb.length() == 1 ? "" : " ").append(cos(element));
			}
			return sb.append("]").toString();
		}
		if (object instanceof de.obvara.pdf.cos.COSDictionary) {
			de.obvara.pdf.cos.COSDictionary dict = (de.obvara.pdf.cos.COSDictionary) object;
			StringBuilder sb = new StringBuilder("<<");
			for (COSName key : dict.keySet()) {
				// Each entry is followed by a space, for example "<</W 10 >>".
				sb.append(name(key)).append(" ").append(cos(dict.get(key))).append(" ");
			}
			return sb.append(">>").toString();
		}
		// Any other object type is written as the keyword null.
		return "null";
	}

	static protected String hex(byte[] bytes, int offset, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = offset; i < offset + length; i++) {
			sb.append(String.format("%02X", bytes[i] & 0xff));
		}
		return sb.toString();
	}

	/**
	 * The operand naming colorSpace: the device spaces and /Pattern by name, others as resource.
	 */
	protected String colorSpaceOperand(COSName name, de.obvara.pdf.pd.PDColorSpace colorSpace) {
		COSObject object = colorSpace.cosGetObject();
		// A space whose object is a name that getNamed knows is written by that name. Any other
		// space, such as an array, is registered under the prefix "CS".
		if (object instanceof COSName && de.obvara.pdf.pd.PDColorSpace.getNamed((COSName) object) != null) {
			return name((COSName) object);
		}
		return name(register(PDResources.CN_RT_ColorSpace, name, "CS", object));
	}

	@Override
	public void compatibilityBegin() {
		op("BX");
	}

	@Override
	public void compatibilityEnd() {
		op("EX");
	}

	@Override
	public void doShading(COSName name, de.obvara.pdf.pd.PDShading shading) {
		endText();
		op(name(register(PDResources.CN_RT_Shading, name, "Sh", shading.cosGetObject())) + " sh");
	}

	@Override
	public de.obvara.pdf.content.ICSInterpreter getInterpreter() {
		return interpreter;
	}

	/**
	 * Write image inline (its dictionary without /Type, /Subtype and /Length, and its encoded
	 * data).
	 */
	@Override
	public void inlineImage(de.obvara.pdf.pd.PDImage image) {
		endText();
		StringBuilder sb = new StringBuilder("BI");
		// Copies the stream dictionary's entries except Type, Subtype and Length, which an inline
		// image does not carry.
		de.obvara.pdf.cos.COSDictionary dict = image.cosGetStream().getDict();
		for (COSName key : dict.keySet()) {
			String k = key.stringValue();
			if (k.equals("Type") || k.equals("Subtype") || k.equals("Length")) {
				continue;
			}
			sb.append(" ").append(name(key)).append(" ").append(cos(dict.get(key)));
		}
		op(sb.append(" ID").toString());
		// The still-encoded data follows ID directly, and a newline separates it from EI.
		out.writeBytes(image.cosGetStream().getEncodedBytes());
		out.write('\n');
		op("EI");
	}

	@Override
	public void markedContentBegin(COSName tag) {
		op(name(tag) + " BMC");
	}

	@Override
	public void markedContentBeginProperties(COSName tag, COSName name, de.obvara.pdf.cos.COSDictionary properties) {
		op(name(tag) + " " + propertiesOperand(name, properties) + " BDC");
	}

	@Override
	public void markedContentEnd() {
		op("EMC");
	}

	@Override
	public void markedContentPoint(COSName tag) {
		op(name(tag) + " MP");
	}

	@Override
	public void markedContentPointProperties(COSName tag, COSName name, de.obvara.pdf.cos.COSDictionary properties) {
		op(name(tag) + " " + propertiesOperand(name, properties) + " DP");
	}

	@Override
	public void open(de.obvara.pdf.content.ICSInterpreter newInterpreter) {
		this.interpreter = newInterpreter;
	}

	@Override
	public void pathClipEvenOdd() {
		pathOp("W* n");
	}

	@Override
	public void pathCloseFillStrokeEvenOdd() {
		pathOp("b*");
	}

	@Override
	public void pathCloseFillStrokeNonZero() {
		pathOp("b");
	}

	@Override
	public void pathCloseStroke() {
		pathOp("s");
	}

	@Override
	public void pathEnd() {
		pathOp("n");
	}

	@Override
	public void pathFillStrokeEvenOdd() {
		pathOp("B*");
	}

	protected String propertiesOperand(COSName name, de.obvara.pdf.cos.COSDictionary properties) {
		// With both a name and a dictionary, the dictionary is registered as a resource under the
		// prefix "MC".
		if (name != null && properties != null) {
			return name(register(PDResources.CN_RT_Properties, name, "MC", properties));
		}
		if (name != null) {
			// With only a name, the name is written as given and nothing is registered.
			return name(name);
		}
		// With no name the dictionary is written inline; a null dictionary becomes "<<>>".
		return cos(properties == null ? de.obvara.pdf.cos.COSDictionary.create() : properties);
	}

	@Override
	public void setExtendedState(COSName name, de.obvara.pdf.pd.PDExtGState gstate) {
		// ExtGState entries that need a new name get the prefix "GS". Unlike the line-parameter
		// setters, gs does not close an open text object.
		op(name(register(PDResources.CN_RT_ExtGState, name, "GS", gstate.cosGetObject())) + " gs");
	}

	@Override
	public void setFlatnessTolerance(float flatness) {
		pathOp(f(flatness) + " i");
	}

	@Override
	public void setMiterLimit(float miterLimit) {
		pathOp(f(miterLimit) + " M");
	}

	@Override
	public void setNonStrokeColorSpace(COSName name, de.obvara.pdf.pd.PDColorSpace colorSpace) {
		op(colorSpaceOperand(name, colorSpace) + " cs");
	}

	@Override
	public void setNonStrokeColorValues(float[] values) {
		// values() ends with a space, so the operator follows directly. Example: {1, 0.5} gives "1
		// 0.5 sc".
		op(values(values) + "sc");
	}

	@Override
	public void setNonStrokeColorValues(float[] values, COSName name, de.obvara.pdf.pd.PDPattern pattern) {
		// The pattern's resource name follows the components. Example: {0.2} with the name P1, if
		// free, gives "0.2 /P1 scn".
		op(values(values) + name(register(PDResources.CN_RT_Pattern, name, "P", pattern.cosGetObject())) + " scn");
	}

	@Override
	public void setRenderingIntent(COSName intent) {
		op(name(intent) + " ri");
	}

	@Override
	public void setStrokeColorSpace(COSName name, de.obvara.pdf.pd.PDColorSpace colorSpace) {
		op(colorSpaceOperand(name, colorSpace) + " CS");
	}

	@Override
	public void setStrokeColorValues(float[] values) {
		op(values(values) + "SC");
	}

	@Override
	public void setStrokeColorValues(float[] values, COSName name, de.obvara.pdf.pd.PDPattern pattern) {
		op(values(values) + name(register(PDResources.CN_RT_Pattern, name, "P", pattern.cosGetObject())) + " SCN");
	}

	@Override
	public void textAdjust(float thousandths) {
		beginText();
		// A TJ array holding only a number moves the text position without showing any glyph.
		op("[" + f(thousandths) + "] TJ");
	}

	@Override
	public void textLineNew() {
		beginText();
		// T* moves down by the leading that TL set in the content.
		op("T*");
	}

	/**
	 * Move to the start of the next line, offset by (tx, ty) [Td].
	 */
	@Override
	public void textLineMove(float tx, float ty) {
		beginText();
		op(f(tx) + " " + f(ty) + " Td");
	}

	/**
	 * Start a new line at (x, y) (absolute, a new text matrix).
	 */
	@Override
	public void textMoveTo(float x, float y) {
		// Writes Tm, like textLineMoveTo, rather than Td.
		textLineMoveTo(x, y);
	}

	@Override
	public void textSetCharSpacing(float charSpacing) {
		op(f(charSpacing) + " Tc");
	}

	@Override
	public void textSetHorizontalScaling(float scaling) {
		op(f(scaling) + " Tz");
	}

	@Override
	public void textSetLeading(float leading) {
		op(f(leading) + " TL");
	}

	@Override
	public void textSetRenderingMode(int renderingMode) {
		// The int is written as it is, with no check of its range.
		op(renderingMode + " Tr");
	}

	@Override
	public void textSetRise(float rise) {
		op(f(rise) + " Ts");
	}

	@Override
	public void textSetTransform(float a, float b, float c, float d, float e, float f) {
		// Opens a text object if needed, because Tm belongs inside BT/ET.
		beginText();
		op(f(a) + " " + f(b) + " " + f(c) + " " + f(d) + " " + f(e) + " " + f(f) + " Tm");
	}

	@Override
	public void textSetWordSpacing(float wordSpacing) {
		op(f(wordSpacing) + " Tw");
	}

	@Override
	public void textT3SetGlyphWidth(float x, float y) {
		op(f(x) + " " + f(y) + " d0");
	}

	@Override
	public void textT3SetGlyphWidthBB(float x, float y, float llx, float lly, float urx, float ury) {
		op(f(x) + " " + f(y) + " " + f(llx) + " " + f(lly) + " " + f(urx) + " " + f(ury) + " d1");
	}

	static protected String values(float[] values) {
		// One value per entry, each followed by a space; an empty array gives an empty string.
		StringBuilder sb = new StringBuilder();
		for (float value : values) {
			sb.append(f(value)).append(" ");
		}
		return sb.toString();
	}
}
