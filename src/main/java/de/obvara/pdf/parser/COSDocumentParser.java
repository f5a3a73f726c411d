/*
 * Converts a PDF file into this library's COS objects. parse first reports header, %%EOF and
 * startxref problems as warnings, then has PDFBox load and decrypt the file. basicIndirect,
 * convert and convertDirect then copy each cross-reference entry into a COSIndirectObject under
 * its own object number. The fields doc, result and source hold the state of one parse and are
 * shared by these methods, which is why parse is synchronized. Errors and warnings go through a
 * replaceable exception handler.
 */
package de.obvara.pdf.parser;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBoolean;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSDocumentElement;
import de.obvara.pdf.cos.COSFixed;
import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNull;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.cos.COSString;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

/**
 * Reads a PDF file into COS objects. The syntax work (xref tables and streams, object streams,
 * repair of broken files, decryption) is done by PDFBox; its objects are then copied into this
 * library's model keeping object numbers, so later incremental writes update the same objects.
 */
public class COSDocumentParser {

	/**
	 * The result of a parse.
	 */
	static public class Result {

		/**
		 * Keyed by object number and sorted ascending; one number maps to one object, whatever its
		 * generation.
		 */
		public final TreeMap<Integer, COSIndirectObject> objects = new TreeMap<>();

		public COSDictionary trailer;

		public String version;

		/**
		 * Stays -1 when the data holds no readable startxref value.
		 */
		public long startXRef = -1;

		public boolean encrypted;

		/**
		 * Set only when the file is encrypted and PDFBox provides an encryption dictionary;
		 * otherwise it stays 0.
		 */
		public int encryptionRevision;
	}

	/**
	 * Errors are rethrown and warnings dropped; parse throws after calling error anyway, so a
	 * handler that returns normally still ends the parse.
	 */
	static private final IPDFParserExceptionHandler DEFAULT_HANDLER = new IPDFParserExceptionHandler() {
		public void error(COSLoadError error) throws COSLoadException {
			throw error;
		}

		public void warning(COSLoadWarning warning) {
			// ignored
		}
	};

	/**
	 * The offset of the last "startxref" value in data, -1 if none.
	 */
	static public long findStartXRef(byte[] data, int end) {
		byte[] key = "startxref".getBytes(StandardCharsets.US_ASCII);
		// Scans backwards from the last position where the whole keyword fits before end, so the
		// last occurrence wins.
		for (int i = end - key.length; i >= 0; i--) {
			boolean match = true;
			for (int k = 0; k < key.length; k++) {
				if (data[i + k] != key[k]) {
					match = false;
					break;
				}
			}
			if (match) {
				int p = i + key.length;
				// Skips blanks, CR, LF and tab, then reads decimal digits: "startxref\r\n4711\r\n"
				// gives 4711.
				while (p < end && (data[p] == ' ' || data[p] == '\r' || data[p] == '\n' || data[p] == '\t')) {
					p++;
				}
				long value = 0;
				boolean digits = false;
				while (p < end && data[p] >= '0' && data[p] <= '9') {
					value = value * 10 + (data[p] - '0');
					p++;
					digits = true;
				}
				// A keyword with no digits after it gives -1; earlier occurrences are not tried.
				return digits ? value : -1;
			}
		}
		return -1;
	}

	/**
	 * A copy of a PDFBox stream (with the direct and indirect objects it holds) that belongs to
	 * no document yet.
	 */
	static public COSStream copyFromPDFBox(org.apache.pdfbox.cos.COSStream stream) {
		// With no document, basicIndirect turns each reference into a new indirect object instead
		// of filing it under its number.
		COSDocumentParser parser = new COSDocumentParser();
		parser.result = new Result();
		return (COSStream) parser.convertDirect(stream);
	}

	private IPDFParserExceptionHandler exceptionHandler = DEFAULT_HANDLER;

	private COSDocument doc;

	private Result result;

	private org.apache.pdfbox.cos.COSDocument source;

	protected COSIndirectObject basicIndirect(long number, int generation, org.apache.pdfbox.cos.COSObject ref) {
		COSIndirectObject io = result.objects.get((int) number);
		if (io == null) {
			org.apache.pdfbox.cos.COSBase base = ref == null ? null : ref.getObject();
			// Nothing is recorded in result.objects here, so every reference to the same object
			// yields a separate copy.
			if (doc == null) {
				// a copy for no document: the referenced object becomes a new indirect object
				COSObject copy = convertDirect(base);
				copy.beIndirect();
				return copy.getIndirectObject();
			}
			io = new COSIndirectObject(doc, (int) number, generation);
			// The entry is stored before its content is converted, so a reference back to this
			// object, even through a cycle, finds it and does not recurse again.
			result.objects.put((int) number, io);
			io.setObject(convertDirect(base));
		}
		return io;
	}

	protected COSDocumentElement convert(org.apache.pdfbox.cos.COSBase base) {
		if (base instanceof org.apache.pdfbox.cos.COSObject) {
			org.apache.pdfbox.cos.COSObject ref = (org.apache.pdfbox.cos.COSObject) base;
			// References without a positive object number are inlined as direct copies of their
			// target.
			if (ref.getObjectNumber() <= 0) {
				return convertDirect(ref.getObject());
			}
			return basicIndirect(ref.getObjectNumber(), ref.getGenerationNumber(), ref);
		}
		return convertDirect(base);
	}

	protected COSObject convertDirect(org.apache.pdfbox.cos.COSBase base) {
		if (base == null || base instanceof org.apache.pdfbox.cos.COSNull) {
			return COSNull.create();
		}
		if (base instanceof org.apache.pdfbox.cos.COSObject) {
			return convertDirect(((org.apache.pdfbox.cos.COSObject) base).getObject());
		}
		if (base instanceof org.apache.pdfbox.cos.COSInteger) {
			return COSInteger.create(((org.apache.pdfbox.cos.COSInteger) base).longValue());
		}
		if (base instanceof org.apache.pdfbox.cos.COSFloat) {
			return COSFixed.create(((org.apache.pdfbox.cos.COSFloat) base).floatValue());
		}
		if (base instanceof org.apache.pdfbox.cos.COSBoolean) {
			return COSBoolean.create(((org.apache.pdfbox.cos.COSBoolean) base).getValue());
		}
		if (base instanceof org.apache.pdfbox.cos.COSName) {
			return COSName.create(((org.apache.pdfbox.cos.COSName) base).getName()
					.getBytes(StandardCharsets.UTF_8));
		}
		if (base instanceof org.apache.pdfbox.cos.COSString) {
			org.apache.pdfbox.cos.COSString string = (org.apache.pdfbox.cos.COSString) base;
			// Keeps the hex form flag, so the string is written back the way it was read.
			return string.getForceHexForm() ? COSString.createHex(string.getBytes())
					: COSString.create(string.getBytes());
		}
		if (base instanceof org.apache.pdfbox.cos.COSArray) {
			org.apache.pdfbox.cos.COSArray array = (org.apache.pdfbox.cos.COSArray) base;
			COSArray result = COSArray.create(array.size());
			for (int i = 0; i < array.size(); i++) {
				result.add(convert(array.get(i)));
			}
			return result;
		}
		if (base instanceof org.apache.pdfbox.cos.COSStream) {
			org.apache.pdfbox.cos.COSStream stream = (org.apache.pdfbox.cos.COSStream) base;
			COSDictionary dict = COSDictionary.create();
			fill(dict, stream);
			COSStream result = COSStream.create(dict);
			// The stream's bytes are copied still encoded, next to its full dictionary; a read
			// failure is wrapped unchecked because convertDirect declares no exceptions, and parse
			// unwraps it again.
			try (InputStream in = stream.createRawInputStream()) {
				result.setEncodedBytes(in.readAllBytes());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return result;
		}
		if (base instanceof org.apache.pdfbox.cos.COSDictionary) {
			COSDictionary dict = COSDictionary.create();
			fill(dict, (org.apache.pdfbox.cos.COSDictionary) base);
			return dict;
		}
		// Any other PDFBox type becomes null.
		return COSNull.create();
	}

	protected void fill(COSDictionary dict, org.apache.pdfbox.cos.COSDictionary base) {
		for (Map.Entry<org.apache.pdfbox.cos.COSName, org.apache.pdfbox.cos.COSBase> entry : base.entrySet()) {
			// Values go through convert, so references keep pointing at the shared indirect
			// objects.
			dict.put(COSName.create(entry.getKey().getName().getBytes(StandardCharsets.UTF_8)),
					convert(entry.getValue()));
		}
	}

	public IPDFParserExceptionHandler getExceptionHandler() {
		return exceptionHandler;
	}

	protected void warning(String message) throws COSLoadException {
		if (exceptionHandler != null) {
			exceptionHandler.warning(new COSLoadWarning(message));
		}
	}

	/**
	 * Parse data into objects belonging to cosDoc.
	 */
	public synchronized Result parse(COSDocument cosDoc, byte[] data, String password)
			throws IOException, COSLoadException {
		this.doc = cosDoc;
		this.result = new Result();
		checkSyntax(data);
		org.apache.pdfbox.pdmodel.PDDocument pdDoc;
		try {
			// A null password reaches PDFBox as the empty string.
			pdDoc = Loader.loadPDF(data, password == null ? "" : password);
		} catch (InvalidPasswordException e) {
			COSLoadError error = new COSLoadError("invalid password", e);
			if (exceptionHandler != null) {
				exceptionHandler.error(error);
			}
			throw error;
		} catch (IOException e) {
			COSLoadError error = new COSLoadError(e.getMessage(), e);
			if (exceptionHandler != null) {
				exceptionHandler.error(error);
			}
			// Here the original IOException is rethrown, not the load error given to the handler.
			throw e;
		}
		try {
			source = pdDoc.getDocument();
			result.encrypted = pdDoc.isEncrypted();
			if (result.encrypted && pdDoc.getEncryption() != null) {
				result.encryptionRevision = pdDoc.getEncryption().getRevision();
			}
			// Iterates over a copy of the keys, so changes to the cross-reference table while
			// objects are resolved cannot disturb the loop.
			for (org.apache.pdfbox.cos.COSObjectKey key : new java.util.ArrayList<>(source.getXrefTable().keySet())) {
				// Skips numbers of 0 or below, and objects already converted as the target of an
				// earlier reference.
				if (key.getNumber() <= 0 || result.objects.containsKey((int) key.getNumber())) {
					continue;
				}
				org.apache.pdfbox.cos.COSObject ref = source.getObjectFromPool(key);
				basicIndirect(key.getNumber(), key.getGeneration(), ref);
			}
			result.trailer = COSDictionary.create();
			fill(result.trailer, source.getTrailer());
			result.version = String.valueOf(source.getVersion());
			result.startXRef = findStartXRef(data, data.length);
			return result;
		} catch (UncheckedIOException e) {
			throw e.getCause();
		} finally {
			// Runs whether or not the copy succeeded; the copied streams already hold their own
			// bytes.
			pdDoc.close();
			source = null;
		}
	}

	/**
	 * Report the syntax problems PDFBox repairs silently.
	 */
	protected void checkSyntax(byte[] data) throws COSLoadException {
		// Needs at least 8 bytes starting with %PDF; the version digits are not checked.
		if (data.length < 8 || data[0] != '%' || data[1] != 'P' || data[2] != 'D' || data[3] != 'F') {
			warning("file header is not %PDF-n.m");
		}
		// Looks for %%EOF only in the last 32 bytes, or in all of a shorter file.
		String tail = new String(data, Math.max(0, data.length - 32), Math.min(32, data.length),
				StandardCharsets.ISO_8859_1);
		if (!tail.contains("%%EOF")) {
			warning("file does not end with %%EOF");
		}
		if (findStartXRef(data, data.length) < 0) {
			warning("no startxref");
		}
	}

	public void setExceptionHandler(IPDFParserExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}
}
