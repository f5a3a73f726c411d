/*
 * Creates signature result lists of the newer type on top of the older base list.
 */
package de.obvara.security.signature.common;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain {@link ISignatureDataList}.
 */
public class SignatureDataList extends de.obvara.security.app.signature.SignatureDataList
		implements ISignatureDataList {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static SignatureDataList create(List signatures) {
		// Copying into a new ArrayList keeps later changes to the caller's list out of this one;
		// the raw type accepts lists of either signature data type.
		return new SignatureDataList(new ArrayList<>(signatures));
	}

	public static SignatureDataList empty() {
		return new SignatureDataList(new ArrayList<>());
	}

	protected SignatureDataList(List<de.obvara.security.app.signature.ISignatureData> signatures) {
		super(signatures);
	}
}
