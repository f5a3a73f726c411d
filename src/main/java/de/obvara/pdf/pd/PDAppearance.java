package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;

import java.util.ArrayList;
import java.util.List;

/**
 * An appearance dictionary (/AP): normal, rollover and down appearances, each a form XObject
 * stream or a dictionary of them by state.
 */
public class PDAppearance extends PDObject {

	static public final COSName DK_N = COSName.constant("N");

	static public final COSName DK_R = COSName.constant("R");

	static public final COSName DK_D = COSName.constant("D");

	static public final MetaClass<PDAppearance> META = new MetaClass<>(PDAppearance.class, PDAppearance::new);

	protected PDAppearance(COSObject object) {
		super(object);
	}

	/**
	 * The appearance streams of one kind (N, R or D): the stream or the streams of each state.
	 */
	public List<COSStream> cosGetStreams(COSName kind) {
		List<COSStream> result = new ArrayList<>();
		COSObject value = cosGetField(kind);
		if (value.asStream() != null) {
			result.add(value.asStream());
		} else if (value.asDictionary() != null) {
			for (java.util.Iterator<COSObject> it = value.asDictionary().iterator(); it.hasNext();) {
				COSObject state = it.next();
				if (state.asStream() != null) {
					result.add(state.asStream());
				}
			}
		}
		return result;
	}

	/**
	 * The forms of all appearances (normal, rollover, down; each state).
	 */
	public List<PDForm> getForms() {
		List<PDForm> result = new ArrayList<>();
		for (COSName kind : new COSName[] { DK_N, DK_R, DK_D }) {
			for (COSStream stream : cosGetStreams(kind)) {
				result.add(PDForm.META.createFromCos(stream));
			}
		}
		return result;
	}

	/**
	 * The normal appearance stream (for the given state if there are states), or null.
	 */
	public COSStream cosGetNormalAppearance(COSName state) {
		COSObject value = cosGetField(DK_N);
		if (value.asStream() != null) {
			return value.asStream();
		}
		if (value.asDictionary() != null && state != null) {
			return value.asDictionary().get(state).asStream();
		}
		return null;
	}

	public void cosSetNormalAppearance(COSStream stream) {
		cosSetField(DK_N, stream);
	}
}
