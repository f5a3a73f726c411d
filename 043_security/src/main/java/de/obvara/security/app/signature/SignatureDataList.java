/*
 * Wraps a list of signature results. create keeps the caller's own list, while empty starts a
 * fresh mutable ArrayList.
 */
package de.obvara.security.app.signature;

import java.util.ArrayList;
import java.util.List;

public class SignatureDataList implements ISignatureDataList {

	private final List<ISignatureData> signatures;

	public static SignatureDataList create(List<ISignatureData> signatures) {
		return new SignatureDataList(signatures);
	}

	public static SignatureDataList empty() {
		return new SignatureDataList(new ArrayList<>());
	}

	protected SignatureDataList(List<ISignatureData> signatures) {
		this.signatures = signatures;
	}

	@Override
	public List<ISignatureData> getSignatures() {
		// Returns the held list itself, not a copy, so changes through it affect this object.
		return signatures;
	}

}
