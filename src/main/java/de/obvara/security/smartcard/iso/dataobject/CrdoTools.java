package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.tools.tlv.common.TlvElement;

/**
 * Control reference data objects of MANAGE SECURITY ENVIRONMENT (ISO/IEC 7816-4 table 33).
 */
public class CrdoTools {

	/**
	 * Tag 80: cryptographic mechanism reference (one byte).
	 */
	static public TlvElement createAlgorithmRef(int algoRef) {
		return new Iso7816BerElement(0x80, new byte[] { (byte) algoRef });
	}

	/**
	 * Tag 80 with the algorithm identifier bytes as given.
	 */
	static public TlvElement createAlgorithmId(byte[] algorithmId) {
		return new Iso7816BerElement(0x80, algorithmId);
	}

	/**
	 * Tag 83: reference of a public key (or a secret key used directly).
	 */
	static public TlvElement createKeyRefPublic(int keyRef) {
		return new Iso7816BerElement(0x83, new byte[] { (byte) keyRef });
	}

	/**
	 * Tag 83 with the key reference bytes as given (for example a key name).
	 */
	static public TlvElement createKeyRefPublic(byte[] keyRef) {
		return new Iso7816BerElement(0x83, keyRef);
	}

	/**
	 * Tag 84: reference of a private key.
	 */
	static public TlvElement createKeyRefPrivate(int keyRef) {
		return new Iso7816BerElement(0x84, new byte[] { (byte) keyRef });
	}

	private CrdoTools() {
	}

}
