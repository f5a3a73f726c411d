/*
 * Converts stream data between encoded and decoded form for the COS layer. Decoding copies the
 * filter names and decode parameters into a temporary PDFBox stream through toPDFBox and lets
 * PDFBox run its filters. Encoding is implemented here only for FlateDecode, so callers should
 * check canEncode before calling encode.
 */
package de.obvara.pdf.cos;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;

/**
 * Stream filters: decoding is handed to PDFBox, encoding is done for FlateDecode.
 */
class COSStreamFilters {

	static final COSName CN_FlateDecode = COSName.constant("FlateDecode");

	/**
	 * Only FlateDecode is accepted, since it is the one filter that encode implements.
	 */
	static boolean canEncode(COSName filter) {
		return CN_FlateDecode.equals(filter);
	}

	/**
	 * The raw bytes are written unfiltered, and reading through createInputStream then applies the
	 * filters in order. When params is null no DecodeParms entry is set. The finally block
	 * releases the temporary stream even when a filter fails.
	 */
	static byte[] decode(byte[] encoded, COSObject filters, COSObject params) throws IOException {
		org.apache.pdfbox.cos.COSStream stream = new org.apache.pdfbox.cos.COSStream();
		try {
			stream.setItem(org.apache.pdfbox.cos.COSName.FILTER, toPDFBox(filters));
			if (params != null) {
				stream.setItem(org.apache.pdfbox.cos.COSName.DECODE_PARMS, toPDFBox(params));
			}
			try (java.io.OutputStream out = stream.createRawOutputStream()) {
				out.write(encoded);
			}
			try (InputStream in = stream.createInputStream()) {
				return in.readAllBytes();
			}
		} finally {
			stream.close();
		}
	}

	/**
	 * Produces zlib-wrapped deflate data, as DeflaterOutputStream writes by default. Closing the
	 * stream in try-with-resources finishes the compressed data before the bytes are taken.
	 * Unsupported filters and I/O failures surface as COSRuntimeException.
	 */
	static byte[] encode(COSName filter, byte[] decoded) {
		if (!canEncode(filter)) {
			throw new COSRuntimeException("cannot encode with filter " + filter);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
			out.write(decoded);
		} catch (IOException e) {
			throw new COSRuntimeException(e);
		}
		return bytes.toByteArray();
	}

	/**
	 * A PDFBox copy of a direct value (filter names and decode parameters).
	 */
	static org.apache.pdfbox.cos.COSBase toPDFBox(COSObject object) {
		// Both a Java null and a COS null become the PDFBox null, so a missing filter or params
		// value still yields a valid item.
		if (object == null || object.isNull()) {
			return org.apache.pdfbox.cos.COSNull.NULL;
		}
		if (object instanceof COSName) {
			return org.apache.pdfbox.cos.COSName.getPDFName(((COSName) object).stringValue());
		}
		if (object instanceof COSInteger) {
			return org.apache.pdfbox.cos.COSInteger.get(((COSInteger) object).longValue());
		}
		if (object instanceof COSFixed) {
			return new org.apache.pdfbox.cos.COSFloat(((COSFixed) object).floatValue());
		}
		if (object instanceof COSBoolean) {
			return org.apache.pdfbox.cos.COSBoolean.getBoolean(((COSBoolean) object).booleanValue());
		}
		if (object instanceof COSString) {
			return new org.apache.pdfbox.cos.COSString(((COSString) object).byteValue());
		}
		// Arrays and dictionaries are converted element by element through recursion, so nested
		// parameter dictionaries keep their shape.
		if (object instanceof COSArray) {
			org.apache.pdfbox.cos.COSArray result = new org.apache.pdfbox.cos.COSArray();
			for (COSObject element : (COSArray) object) {
				result.add(toPDFBox(element));
			}
			return result;
		}
		if (object instanceof COSDictionary) {
			org.apache.pdfbox.cos.COSDictionary result = new org.apache.pdfbox.cos.COSDictionary();
			for (COSName key : ((COSDictionary) object).keySet()) {
				result.setItem(key.stringValue(), toPDFBox(((COSDictionary) object).get(key)));
			}
			return result;
		}
		// A stream keeps its encoded bytes, written raw, together with its converted dictionary;
		// its filters are not applied here.
		if (object instanceof COSStream) {
			try {
				org.apache.pdfbox.cos.COSStream result = new org.apache.pdfbox.cos.COSStream();
				COSDictionary dict = ((COSStream) object).getDict();
				for (COSName key : dict.keySet()) {
					result.setItem(key.stringValue(), toPDFBox(dict.get(key)));
				}
				try (java.io.OutputStream out = result.createRawOutputStream()) {
					out.write(((COSStream) object).getEncodedBytes());
				}
				return result;
			} catch (IOException e) {
				throw new COSRuntimeException(e);
			}
		}
		// Any other type falls back to the PDFBox null.
		return org.apache.pdfbox.cos.COSNull.NULL;
	}

	private COSStreamFilters() {
	}
}
