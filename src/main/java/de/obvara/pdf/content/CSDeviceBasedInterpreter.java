/*
 * Turns content-stream bytes into calls on a device. parse feeds the bytes to PDFBox's
 * PDFStreamParser and gathers operand tokens, converted to this library's COS objects, until an
 * operator token closes one CSOperation. process(CSContent, PDResources) runs those operations one
 * by one through render's switch. Each render_ method checks and converts its operands, resolves
 * any resource name through the current frame, and calls the device. Three fields carry state
 * across calls: frame, which is pushed and popped per stream; depth, so that only the outermost
 * call opens and closes the device; and compatibilityDepth, which counts BX/EX nesting.
 */
package de.obvara.pdf.content;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBoolean;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSFixed;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNull;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.pd.PDColorSpace;
import de.obvara.pdf.pd.PDExtGState;
import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.pd.PDPattern;
import de.obvara.pdf.pd.PDResources;
import de.obvara.pdf.pd.PDShading;
import de.obvara.pdf.pd.PDXObject;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.pdfparser.PDFStreamParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Interprets content streams by calling an {@link ICSDevice}: the stream is split into operations
 * (tokens by PDFBox' stream parser), resource names are resolved in the resources of the current
 * frame, and each operator calls its render_ method, which calls the device. An operation that
 * fails is reported as {@link CSError}, an unknown operator (outside BX/EX) as {@link CSWarning},
 * to the exception handler; the default handler throws errors and ignores warnings.
 */
public class CSDeviceBasedInterpreter implements ICSInterpreter {

	/**
	 * The default handler turns every error into a thrown exception, so the first failing
	 * operation aborts the outermost process call. Its finally block still restores the frame and
	 * closes the device.
	 */
	static private final ICSExceptionHandler DEFAULT_HANDLER = new ICSExceptionHandler() {
		@Override
		public void error(CSError error) throws CSException {
			// This is called from inside the catch clauses of process(CSOperation), and a throw
			// from a catch clause is not caught by the sibling clauses of the same try, so the
			// error leaves the interpreter unchanged.
			throw error;
		}

		@Override
		public void warning(CSWarning warning) throws CSException {
			// ignore
		}
	};


	/**
	 * Inline-image key abbreviations mapped to full key names; a key not listed passes through
	 * unchanged via getOrDefault. Map.of takes at most ten pairs and all ten are used here, so an
	 * eleventh key needs Map.ofEntries.
	 */
	static private final Map<String, String> INLINE_KEYS = Map.of("BPC", "BitsPerComponent", "CS", "ColorSpace",
			"D", "Decode", "DP", "DecodeParms", "F", "Filter", "H", "Height", "IM", "ImageMask", "I", "Interpolate",
			"W", "Width", "L", "Length");

	/**
	 * Inline filter abbreviations mapped to full filter names; names not listed, including full
	 * names, are kept as they are.
	 */
	static private final Map<String, String> INLINE_FILTERS = Map.of("AHx", "ASCIIHexDecode", "A85", "ASCII85Decode",
			"LZW", "LZWDecode", "Fl", "FlateDecode", "RL", "RunLengthDecode", "CCF", "CCITTFaxDecode", "DCT",
			"DCTDecode");

	/**
	 * Receives every interpreted operation; subclasses may call it directly.
	 */
	protected ICSDevice device;

	/**
	 * The frame of the innermost stream being processed, or null when no process call is running.
	 */
	protected CSInterpreterFrame frame;

	/**
	 * Never null, because setExceptionHandler substitutes DEFAULT_HANDLER for null.
	 */
	private ICSExceptionHandler exceptionHandler = DEFAULT_HANDLER;

	/**
	 * May be null; getOptions returns it as given.
	 */
	private final Map<Object, Object> options;

	/**
	 * Number of BX sections not yet closed by EX; while it is positive, unknown operators raise no
	 * warning. Each outermost process call resets it to zero.
	 */
	private int compatibilityDepth;

	/**
	 * Nesting level of process(CSContent, PDResources) calls; zero means no call is running.
	 */
	private int depth;

	/**
	 * @param options
	 *            interpreter options, may be null
	 * @param device
	 *            the device receiving the operations
	 */
	public CSDeviceBasedInterpreter(Map<Object, Object> options, ICSDevice device) {
		this.options = options;
		this.device = device;
	}

	/**
	 * A PDFBox token as COS object (operands are always direct).
	 */
	static protected COSObject convert(org.apache.pdfbox.cos.COSBase base) {
		if (base instanceof org.apache.pdfbox.cos.COSInteger) {
			// Integers are carried as long, so values beyond int range survive.
			return COSInteger.create(((org.apache.pdfbox.cos.COSInteger) base).longValue());
		}
		if (base instanceof org.apache.pdfbox.cos.COSFloat) {
			// Reals pass through float, so they keep only float precision.
			return COSFixed.create(((org.apache.pdfbox.cos.COSFloat) base).floatValue());
		}
		if (base instanceof org.apache.pdfbox.cos.COSBoolean) {
			return COSBoolean.create(((org.apache.pdfbox.cos.COSBoolean) base).getValue());
		}
		if (base instanceof org.apache.pdfbox.cos.COSName) {
			// A name is rebuilt from the UTF-8 bytes of PDFBox's decoded name string.
			return COSName.create(((org.apache.pdfbox.cos.COSName) base).getName().getBytes(StandardCharsets.UTF_8));
		}
		if (base instanceof org.apache.pdfbox.cos.COSString) {
			org.apache.pdfbox.cos.COSString string = (org.apache.pdfbox.cos.COSString) base;
			// The hex form flag is kept, so writing the string back uses the same notation.
			return string.getForceHexForm() ? COSString.createHex(string.getBytes()) : COSString.create(string.getBytes());
		}
		if (base instanceof org.apache.pdfbox.cos.COSArray) {
			org.apache.pdfbox.cos.COSArray array = (org.apache.pdfbox.cos.COSArray) base;
			// Elements are converted recursively, so nested arrays and dictionaries become COS
			// objects at every level.
			COSArray result = COSArray.create(array.size());
			for (int i = 0; i < array.size(); i++) {
				result.add(convert(array.get(i)));
			}
			return result;
		}
		if (base instanceof org.apache.pdfbox.cos.COSDictionary) {
			COSDictionary result = COSDictionary.create();
			for (Map.Entry<org.apache.pdfbox.cos.COSName, org.apache.pdfbox.cos.COSBase> entry : ((org.apache.pdfbox.cos.COSDictionary) base)
					.entrySet()) {
				result.put(COSName.create(entry.getKey().getName().getBytes(StandardCharsets.UTF_8)),
						convert(entry.getValue()));
			}
			return result;
		}
		// Every other token type, including PDFBox's null, becomes COSNull rather than failing.
		return COSNull.create();
	}

	static protected float floatOperand(CSOperation operation, int index) {
		COSObject operand = operation.getOperand(index);
		if (!(operand instanceof COSNumber)) {
			// Thrown rather than returned; process(CSOperation) catches it and hands it to the
			// exception handler.
			throw new CSError("operand " + index + " of " + operation.getOperator() + " is no number");
		}
		return ((COSNumber) operand).floatValue();
	}

	static protected float[] floatOperands(CSOperation operation, int count) {
		// Only the first count operands are read; any extra operands are ignored.
		float[] values = new float[count];
		for (int i = 0; i < count; i++) {
			values[i] = floatOperand(operation, i);
		}
		return values;
	}

	static protected int intOperand(CSOperation operation, int index) {
		// Math.round rounds half up, so 1.5 gives 2 and -0.5 gives 0.
		return Math.round(floatOperand(operation, index));
	}

	static protected COSName nameOperand(CSOperation operation, int index) {
		// A null from asName means the operand is not a name; the check turns that into a CSError
		// instead of a later NullPointerException.
		COSName name = operation.getOperand(index).asName();
		if (name == null) {
			throw new CSError("operand " + index + " of " + operation.getOperator() + " is no name");
		}
		return name;
	}

	static protected byte[] stringOperand(CSOperation operation, int index) {
		COSString string = operation.getOperand(index).asString();
		if (string == null) {
			throw new CSError("operand " + index + " of " + operation.getOperator() + " is no string");
		}
		return string.byteValue();
	}

	/**
	 * The operations of content; a syntax error ends the list.
	 */
	static public List<CSOperation> parse(CSContent content) throws CSException {
		List<CSOperation> result = new ArrayList<>();
		// When a syntax error occurs, the operations parsed before it are discarded here, because
		// only the error is thrown.
		CSError error = parse(content, result);
		if (error != null) {
			throw error;
		}
		return result;
	}

	/**
	 * Add the operations of content to result; the syntax error that ended them, or null.
	 */
	static protected CSError parse(CSContent content, List<CSOperation> result) {
		// The parser gets a copy of the content bytes, so the CSContent is not affected.
		PDFStreamParser parser = new PDFStreamParser(content.toByteArray());
		// Operands accumulate until the next operator token consumes them.
		List<COSObject> operands = new ArrayList<>();
		try {
			Object token;
			// A null token marks the end of the content.
			while ((token = parser.parseNextToken()) != null) {
				if (token instanceof Operator) {
					Operator operator = (Operator) token;
					// PDFBox hands an inline image over as one BI operator that carries both the
					// parameters and the data. The resulting operation therefore always has
					// exactly two operands, the dictionary and a data string, and any operands
					// pending before BI are dropped.
					if ("BI".equals(operator.getName())) {
						operands.clear();
						operands.add(convert(operator.getImageParameters()));
						// Missing image data becomes an empty string, so render_BI still finds a
						// string operand.
						COSString data = COSString.create(operator.getImageData() == null ? new byte[0] : operator.getImageData());
						operands.add(data);
					}
					// The operands are copied into an array, so clearing the list on the next line
					// does not touch the stored operation.
					result.add(new CSOperation(operator.getName(), operands.toArray(new COSObject[0])));
					operands.clear();
				} else {
					operands.add(convert((org.apache.pdfbox.cos.COSBase) token));
				}
			}
		} catch (IOException | RuntimeException e) {
			// Any parser failure ends parsing. Operations already added stay in result, and
			// operands still pending are dropped.
			return new CSError("content stream syntax: " + e.getMessage(), e);
		}
		return null;
	}

	protected void error(CSError error) {
		// If the handler returns instead of throwing, interpretation goes on with the next
		// operation.
		exceptionHandler.error(error);
	}

	public ICSDevice getDevice() {
		return device;
	}

	@Override
	public ICSExceptionHandler getExceptionHandler() {
		return exceptionHandler;
	}

	public Map<Object, Object> getOptions() {
		return options;
	}

	/**
	 * The resources of the stream being interpreted (or of its nearest caller with resources).
	 */
	public PDResources getResources() {
		// Null outside a process call.
		return frame == null ? null : frame.getResources();
	}

	/**
	 * Build the image of an inline image operation: the abbreviations are expanded and a colour
	 * space resource name is resolved.
	 */
	protected PDImage inlineImage(COSDictionary parameters, byte[] data) {
		COSDictionary dict = COSDictionary.create();
		for (java.util.Iterator<COSDictionary.Entry> it = parameters.entryIterator(); it.hasNext();) {
			COSDictionary.Entry entry = it.next();
			String key = entry.getKey().stringValue();
			// For example, BPC becomes BitsPerComponent, while a full key such as Width stays as
			// it is.
			COSName fullKey = COSName.create(INLINE_KEYS.getOrDefault(key, key));
			// The value is copied, so the parsed operation's own objects are not changed.
			COSObject value = entry.getValue().copyShallow();
			// Both the abbreviated and the full filter key are expanded; for example, /F [/AHx
			// /Fl] becomes /Filter [/ASCIIHexDecode /FlateDecode].
			if (key.equals("F") || key.equals("Filter")) {
				value = expandFilter(value);
			}
			// A colour space name known to PDColorSpace.getNamed stays a name. Any other name is
			// replaced by the colour space object from the resources, and a name that cannot be
			// resolved is kept unchanged.
			if ((key.equals("CS") || key.equals("ColorSpace")) && value.asName() != null
					&& PDColorSpace.getNamed(value.asName()) == null) {
				PDColorSpace colorSpace = lookupColorSpace(value.asName());
				if (colorSpace != null) {
					value = colorSpace.cosGetObject().copyOptional();
				}
			}
			dict.put(fullKey, value);
		}
		// Type and Subtype are put after the copied entries, so they override any given in the
		// parameters.
		dict.put(PDImage.DK_Type, PDXObject.CN_Type_XObject);
		dict.put(PDImage.DK_Subtype, PDImage.CN_Subtype_Image);
		COSStream stream = COSStream.create(dict);
		// The data is stored as encoded bytes; the expanded filters in the dictionary describe how
		// to decode it.
		stream.setEncodedBytes(data);
		return PDImage.META.createFromCos(stream);
	}

	private COSObject expandFilter(COSObject value) {
		// Names are expanded and arrays are expanded element by element; any other value is
		// returned unchanged.
		if (value.asName() != null) {
			String name = value.asName().stringValue();
			return COSName.create(INLINE_FILTERS.getOrDefault(name, name));
		}
		if (value.asArray() != null) {
			COSArray result = COSArray.create();
			for (COSObject element : value.asArray()) {
				result.add(expandFilter(element));
			}
			return result;
		}
		return value;
	}

	protected PDColorSpace lookupColorSpace(COSName name) {
		// A name known to PDColorSpace.getNamed takes precedence over a resource of the same name.
		PDColorSpace colorSpace = PDColorSpace.getNamed(name);
		if (colorSpace != null) {
			return colorSpace;
		}
		PDResources resources = getResources();
		// Null when no process call is running or the current frame chain has no resources.
		return resources == null ? null : resources.getColorSpaceResource(name);
	}

	protected PDExtGState lookupExtGState(COSName name) {
		PDResources resources = getResources();
		return resources == null ? null : resources.getExtGStateResource(name);
	}

	protected PDFont lookupFont(COSName name) {
		PDResources resources = getResources();
		return resources == null ? null : resources.getFontResource(name);
	}

	protected PDPattern lookupPattern(COSName name) {
		PDResources resources = getResources();
		return resources == null ? null : resources.getPatternResource(name);
	}

	protected COSDictionary lookupProperties(COSName name) {
		PDResources resources = getResources();
		return resources == null ? null : resources.cosGetResource(PDResources.CN_RT_Properties, name).asDictionary();
	}

	protected PDShading lookupShading(COSName name) {
		PDResources resources = getResources();
		return resources == null ? null : resources.getShadingResource(name);
	}

	protected PDXObject lookupXObject(COSName name) {
		PDResources resources = getResources();
		return resources == null ? null : resources.getXObjectResource(name);
	}

	/**
	 * Interpret content with resources. The outermost call opens and closes the device; calls
	 * made meanwhile (forms, patterns) run in a frame of their own.
	 */
	@Override
	public void process(CSContent content, PDResources resources) throws CSException {
		// The old frame is kept so that a nested call, such as a form, restores its caller's frame
		// on exit.
		CSInterpreterFrame oldFrame = frame;
		frame = new CSInterpreterFrame(oldFrame, resources);
		// Tested before incrementing, so only the call that starts at depth zero opens and closes
		// the device.
		boolean outermost = depth == 0;
		depth++;
		try {
			if (outermost) {
				// The reset stops a BX left unclosed by an earlier run from silencing warnings in
				// this one.
				compatibilityDepth = 0;
				// open runs inside the try, so even if it throws, the finally block decrements
				// depth, restores the frame and calls close.
				device.open(this);
			}
			// Null content still opens and closes the device at the outermost level, with no
			// operations in between.
			if (content != null) {
				List<CSOperation> operations = new ArrayList<>();
				// The whole stream is parsed first. On a syntax error, the operations before it
				// still run, and the error is reported after them.
				CSError syntaxError = parse(content, operations);
				for (CSOperation operation : operations) {
					process(operation);
				}
				if (syntaxError != null) {
					error(syntaxError);
				}
			}
		} finally {
			depth--;
			frame = oldFrame;
			if (outermost) {
				// The device is closed after the frame is restored, so getResources already
				// returns null during close.
				device.close();
			}
		}
	}

	/**
	 * Perform one operation; failures go to the exception handler.
	 */
	protected void process(CSOperation operation) throws CSException {
		try {
			// An unknown operator is ignored inside BX/EX; outside, it is reported as a warning,
			// and the default handler drops warnings.
			if (!render(operation) && compatibilityDepth == 0) {
				exceptionHandler.warning(new CSWarning("unknown operator " + operation.getOperator()));
			}
		} catch (CSError e) {
			error(e);
		} catch (CSWarning e) {
			exceptionHandler.warning(e);
		} catch (RuntimeException e) {
			if (e instanceof CSException) {
				throw e;
			}
			error(new CSError("operation " + operation + " failed: " + e, e));
		}
	}

	/**
	 * Call the render_ method of the operator; false if it is not known.
	 */
	protected boolean render(CSOperation operation) {
		// Returns true for every known operator, even when its render_ method then throws. Operand
		// problems surface as exceptions, not as an unknown operator.
		switch (operation.getOperator()) {
		case "b": render_b(operation); break;
		case "B": render_B(operation); break;
		case "b*": render_bstar(operation); break;
		case "B*": render_Bstar(operation); break;
		case "BDC": render_BDC(operation); break;
		case "BI": render_BI(operation); break;
		case "BMC": render_BMC(operation); break;
		case "BT": render_BT(operation); break;
		case "BX": render_BX(operation); break;
		case "c": render_c(operation); break;
		case "cm": render_cm(operation); break;
		case "CS": render_CS(operation); break;
		case "cs": render_cs(operation); break;
		case "d": render_d(operation); break;
		case "d0": render_d0(operation); break;
		case "d1": render_d1(operation); break;
		case "Do": render_Do(operation); break;
		case "DP": render_DP(operation); break;
		case "EMC": render_EMC(operation); break;
		case "ET": render_ET(operation); break;
		case "EX": render_EX(operation); break;
		// F is handled exactly like f.
		case "f": case "F": render_f(operation); break;
		case "f*": render_fstar(operation); break;
		case "G": render_G(operation); break;
		case "g": render_g(operation); break;
		case "gs": render_gs(operation); break;
		case "h": render_h(operation); break;
		case "i": render_i(operation); break;
		case "j": render_j(operation); break;
		case "J": render_J(operation); break;
		case "K": render_K(operation); break;
		case "k": render_k(operation); break;
		case "l": render_l(operation); break;
		case "m": render_m(operation); break;
		case "M": render_M(operation); break;
		case "MP": render_MP(operation); break;
		case "n": render_n(operation); break;
		case "q": render_q(operation); break;
		case "Q": render_Q(operation); break;
		case "re": render_re(operation); break;
		case "RG": render_RG(operation); break;
		case "rg": render_rg(operation); break;
		case "ri": render_ri(operation); break;
		case "s": render_s(operation); break;
		case "S": render_S(operation); break;
		// SC shares the SCN method, so it also accepts a trailing pattern name; likewise sc shares
		// scn.
		case "SC": case "SCN": render_SCN(operation); break;
		case "sc": case "scn": render_scn(operation); break;
		case "sh": render_sh(operation); break;
		case "T*": render_Tstar(operation); break;
		case "Tc": render_Tc(operation); break;
		case "Td": render_Td(operation); break;
		case "TD": render_TD(operation); break;
		case "Tf": render_Tf(operation); break;
		case "Tj": render_Tj(operation); break;
		case "TJ": render_TJ(operation); break;
		case "TL": render_TL(operation); break;
		case "Tm": render_Tm(operation); break;
		case "Tr": render_Tr(operation); break;
		case "Ts": render_Ts(operation); break;
		case "Tw": render_Tw(operation); break;
		case "Tz": render_Tz(operation); break;
		case "v": render_v(operation); break;
		case "w": render_w(operation); break;
		case "W": render_W(operation); break;
		case "W*": render_Wstar(operation); break;
		case "y": render_y(operation); break;
		case "'": render_Quote(operation); break;
		case "\"": render_DoubleQuote(operation); break;
		default:
			return false;
		}
		return true;
	}

	protected void render_b(CSOperation operation) {
		device.pathCloseFillStrokeNonZero();
	}

	protected void render_B(CSOperation operation) {
		device.pathFillStrokeNonZero();
	}

	protected void render_bstar(CSOperation operation) {
		device.pathCloseFillStrokeEvenOdd();
	}

	protected void render_Bstar(CSOperation operation) {
		device.pathFillStrokeEvenOdd();
	}

	protected void render_BDC(CSOperation operation) {
		COSName tag = nameOperand(operation, 0);
		COSObject properties = operation.getOperand(1);
		// A name operand is looked up in the Properties resources. An inline dictionary is passed
		// with a null name, and any other operand type reaches the device as null properties.
		if (properties.asName() != null) {
			device.markedContentBeginProperties(tag, properties.asName(), lookupProperties(properties.asName()));
		} else {
			device.markedContentBeginProperties(tag, null, properties.asDictionary());
		}
	}

	protected void render_BI(CSOperation operation) {
		COSDictionary parameters = operation.getOperand(0).asDictionary();
		byte[] data = stringOperand(operation, 1);
		// A missing parameter dictionary is replaced by an empty one, so inlineImage always gets a
		// dictionary.
		device.inlineImage(inlineImage(parameters == null ? COSDictionary.create() : parameters, data));
	}

	protected void render_BMC(CSOperation operation) {
		device.markedContentBegin(nameOperand(operation, 0));
	}

	protected void render_BT(CSOperation operation) {
		device.textBegin();
	}

	protected void render_BX(CSOperation operation) {
		// The counter rises before the device is told, so operations the device triggers already
		// see the section as open.
		compatibilityDepth++;
		device.compatibilityBegin();
	}

	protected void render_c(CSOperation operation) {
		float[] v = floatOperands(operation, 6);
		device.penCurveToC(v[0], v[1], v[2], v[3], v[4], v[5]);
	}

	protected void render_cm(CSOperation operation) {
		float[] v = floatOperands(operation, 6);
		device.transform(v[0], v[1], v[2], v[3], v[4], v[5]);
	}

	protected void render_CS(CSOperation operation) {
		COSName name = nameOperand(operation, 0);
		device.setStrokeColorSpace(name, selectColorSpace(name));
	}

	protected void render_cs(CSOperation operation) {
		COSName name = nameOperand(operation, 0);
		device.setNonStrokeColorSpace(name, selectColorSpace(name));
	}

	protected void render_d(CSOperation operation) {
		COSArray array = operation.getOperand(0).asArray();
		// A non-array operand gives an empty pattern, and non-number elements become 0; for
		// example, [3 /x 2] gives {3, 0, 2}.
		float[] pattern = new float[array == null ? 0 : array.size()];
		for (int i = 0; i < pattern.length; i++) {
			COSObject element = array.get(i);
			pattern[i] = element instanceof COSNumber ? ((COSNumber) element).floatValue() : 0;
		}
		device.setLineDash(pattern, floatOperand(operation, 1));
	}

	protected void render_d0(CSOperation operation) {
		float[] v = floatOperands(operation, 2);
		device.textT3SetGlyphWidth(v[0], v[1]);
	}

	protected void render_d1(CSOperation operation) {
		float[] v = floatOperands(operation, 6);
		device.textT3SetGlyphWidthBB(v[0], v[1], v[2], v[3], v[4], v[5]);
	}

	protected void render_Do(CSOperation operation) {
		COSName name = nameOperand(operation, 0);
		device.doXObject(name, lookupXObject(name));
	}

	protected void render_DoubleQuote(CSOperation operation) {
		// The " operator's operands are word spacing, character spacing and string, applied in
		// that order before the move to the next line and the show.
		device.textSetWordSpacing(floatOperand(operation, 0));
		device.textSetCharSpacing(floatOperand(operation, 1));
		device.textLineNew();
		byte[] text = stringOperand(operation, 2);
		device.textShow(text, 0, text.length);
	}

	protected void render_DP(CSOperation operation) {
		COSName tag = nameOperand(operation, 0);
		COSObject properties = operation.getOperand(1);
		// Same resolution as BDC: a name is looked up in the Properties resources, otherwise the
		// operand itself is passed.
		if (properties.asName() != null) {
			device.markedContentPointProperties(tag, properties.asName(), lookupProperties(properties.asName()));
		} else {
			device.markedContentPointProperties(tag, null, properties.asDictionary());
		}
	}

	protected void render_EMC(CSOperation operation) {
		device.markedContentEnd();
	}

	protected void render_ET(CSOperation operation) {
		device.textEnd();
	}

	protected void render_EX(CSOperation operation) {
		// An EX without a matching BX cannot push the count below zero, but the device is still
		// told.
		if (compatibilityDepth > 0) {
			compatibilityDepth--;
		}
		device.compatibilityEnd();
	}

	protected void render_f(CSOperation operation) {
		device.pathFillNonZero();
	}

	protected void render_fstar(CSOperation operation) {
		device.pathFillEvenOdd();
	}

	protected void render_G(CSOperation operation) {
		device.setStrokeColorGray(floatOperand(operation, 0));
	}

	protected void render_g(CSOperation operation) {
		device.setNonStrokeColorGray(floatOperand(operation, 0));
	}

	protected void render_gs(CSOperation operation) {
		COSName name = nameOperand(operation, 0);
		device.setExtendedState(name, lookupExtGState(name));
	}

	protected void render_h(CSOperation operation) {
		device.pathClose();
	}

	protected void render_i(CSOperation operation) {
		device.setFlatnessTolerance(floatOperand(operation, 0));
	}

	protected void render_j(CSOperation operation) {
		device.setLineJoin(intOperand(operation, 0));
	}

	protected void render_J(CSOperation operation) {
		device.setLineCap(intOperand(operation, 0));
	}

	protected void render_K(CSOperation operation) {
		float[] v = floatOperands(operation, 4);
		device.setStrokeColorCMYK(v[0], v[1], v[2], v[3]);
	}

	protected void render_k(CSOperation operation) {
		float[] v = floatOperands(operation, 4);
		device.setNonStrokeColorCMYK(v[0], v[1], v[2], v[3]);
	}

	protected void render_l(CSOperation operation) {
		device.penLineTo(floatOperand(operation, 0), floatOperand(operation, 1));
	}

	protected void render_m(CSOperation operation) {
		device.penMoveTo(floatOperand(operation, 0), floatOperand(operation, 1));
	}

	protected void render_M(CSOperation operation) {
		device.setMiterLimit(floatOperand(operation, 0));
	}

	protected void render_MP(CSOperation operation) {
		device.markedContentPoint(nameOperand(operation, 0));
	}

	protected void render_n(CSOperation operation) {
		device.pathEnd();
	}

	protected void render_q(CSOperation operation) {
		device.saveState();
	}

	protected void render_Q(CSOperation operation) {
		device.restoreState();
	}

	protected void render_Quote(CSOperation operation) {
		device.textLineNew();
		byte[] text = stringOperand(operation, 0);
		device.textShow(text, 0, text.length);
	}

	protected void render_re(CSOperation operation) {
		float[] v = floatOperands(operation, 4);
		device.penRectangle(v[0], v[1], v[2], v[3]);
	}

	protected void render_RG(CSOperation operation) {
		float[] v = floatOperands(operation, 3);
		device.setStrokeColorRGB(v[0], v[1], v[2]);
	}

	protected void render_rg(CSOperation operation) {
		float[] v = floatOperands(operation, 3);
		device.setNonStrokeColorRGB(v[0], v[1], v[2]);
	}

	protected void render_ri(CSOperation operation) {
		device.setRenderingIntent(nameOperand(operation, 0));
	}

	protected void render_s(CSOperation operation) {
		device.pathCloseStroke();
	}

	protected void render_S(CSOperation operation) {
		device.pathStroke();
	}

	/**
	 * [SC, SCN] Numbers are colour values; a trailing name selects a pattern.
	 */
	protected void render_SCN(CSOperation operation) {
		COSName pattern = patternName(operation);
		// A trailing name is a pattern and is not counted as a value; for example, 0.2 0.5 /P1 scn
		// gives values {0.2, 0.5} and pattern P1, and /P1 scn alone gives no values.
		float[] values = floatOperands(operation, operation.operandSize() - (pattern == null ? 0 : 1));
		if (pattern == null) {
			device.setStrokeColorValues(values);
		} else {
			device.setStrokeColorValues(values, pattern, lookupPattern(pattern));
		}
	}

	protected void render_scn(CSOperation operation) {
		COSName pattern = patternName(operation);
		float[] values = floatOperands(operation, operation.operandSize() - (pattern == null ? 0 : 1));
		if (pattern == null) {
			device.setNonStrokeColorValues(values);
		} else {
			device.setNonStrokeColorValues(values, pattern, lookupPattern(pattern));
		}
	}

	private COSName patternName(CSOperation operation) {
		int size = operation.operandSize();
		// Only the last operand can be a pattern name; with no operands there is no pattern.
		return size == 0 ? null : operation.getOperand(size - 1).asName();
	}

	protected void render_sh(CSOperation operation) {
		COSName name = nameOperand(operation, 0);
		device.doShading(name, lookupShading(name));
	}

	protected void render_Tc(CSOperation operation) {
		device.textSetCharSpacing(floatOperand(operation, 0));
	}

	protected void render_Td(CSOperation operation) {
		device.textLineMove(floatOperand(operation, 0), floatOperand(operation, 1));
	}

	protected void render_TD(CSOperation operation) {
		float ty = floatOperand(operation, 1);
		// TD sets the leading to the negated y offset before moving; for example, 0 -14 TD sets
		// leading 14, then moves by (0, -14).
		device.textSetLeading(-ty);
		device.textLineMove(floatOperand(operation, 0), ty);
	}

	protected void render_Tf(CSOperation operation) {
		COSName name = nameOperand(operation, 0);
		device.textSetFont(name, lookupFont(name), floatOperand(operation, 1));
	}

	protected void render_Tj(CSOperation operation) {
		byte[] text = stringOperand(operation, 0);
		device.textShow(text, 0, text.length);
	}

	protected void render_TJ(CSOperation operation) {
		COSArray array = operation.getOperand(0).asArray();
		if (array == null) {
			throw new CSError("operand of TJ is no array");
		}
		// Strings are shown and numbers become adjustments; elements of any other type are skipped
		// silently.
		for (COSObject element : array) {
			if (element.asString() != null) {
				byte[] text = element.asString().byteValue();
				device.textShow(text, 0, text.length);
			} else if (element instanceof COSNumber) {
				device.textAdjust(((COSNumber) element).floatValue());
			}
		}
	}

	protected void render_TL(CSOperation operation) {
		device.textSetLeading(floatOperand(operation, 0));
	}

	protected void render_Tm(CSOperation operation) {
		float[] v = floatOperands(operation, 6);
		device.textSetTransform(v[0], v[1], v[2], v[3], v[4], v[5]);
	}

	protected void render_Tr(CSOperation operation) {
		device.textSetRenderingMode(intOperand(operation, 0));
	}

	protected void render_Ts(CSOperation operation) {
		device.textSetRise(floatOperand(operation, 0));
	}

	protected void render_Tstar(CSOperation operation) {
		device.textLineNew();
	}

	protected void render_Tw(CSOperation operation) {
		device.textSetWordSpacing(floatOperand(operation, 0));
	}

	protected void render_Tz(CSOperation operation) {
		device.textSetHorizontalScaling(floatOperand(operation, 0));
	}

	protected void render_v(CSOperation operation) {
		float[] v = floatOperands(operation, 4);
		device.penCurveToV(v[0], v[1], v[2], v[3]);
	}

	protected void render_w(CSOperation operation) {
		device.setLineWidth(floatOperand(operation, 0));
	}

	protected void render_W(CSOperation operation) {
		device.pathClipNonZero();
	}

	protected void render_Wstar(CSOperation operation) {
		device.pathClipEvenOdd();
	}

	protected void render_y(CSOperation operation) {
		float[] v = floatOperands(operation, 4);
		device.penCurveToY(v[0], v[1], v[2], v[3]);
	}

	/**
	 * The colour space selected by CS/cs name.
	 */
	protected PDColorSpace selectColorSpace(COSName name) {
		// Used only by CS and cs, so a subclass can change how those operators resolve colour
		// spaces without affecting inline images, which call lookupColorSpace directly.
		return lookupColorSpace(name);
	}

	@Override
	public void setExceptionHandler(ICSExceptionHandler handler) {
		// Passing null restores the default handler.
		this.exceptionHandler = handler == null ? DEFAULT_HANDLER : handler;
	}
}
