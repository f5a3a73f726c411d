package de.obvara.stage.pdfalive.util.cos;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;

import java.util.Collections;
import java.util.List;

public class COSStreams {

	/**
	 * Return the decode parameters of {@code stream} as a list.
	 */
	public static List<COSObject> getDecodeParms(COSStream stream) {
		// A single dictionary becomes a one-element list and an array gives its elements in order.
		// Anything else, including null, gives an empty list.
		COSObject value = stream.getDecodeParams();
		if (value instanceof COSDictionary) {
			return Collections.singletonList(value);
		}
		if (value instanceof COSArray) {
			return COSArrays.toList((COSArray) value);
		}
		return Collections.emptyList();
	}

	/**
	 * Return the names of the filters of {@code stream} as a list.
	 */
	public static List<COSObject> getFilters(COSStream stream) {
		// A single name becomes a one-element list and an array gives its elements in order.
		// Anything else, including null, gives an empty list.
		COSObject value = stream.getFilters();
		if (value instanceof COSName) {
			return Collections.singletonList(value);
		}
		if (value instanceof COSArray) {
			return COSArrays.toList((COSArray) value);
		}
		return Collections.emptyList();
	}

	private COSStreams() {
	}
}
