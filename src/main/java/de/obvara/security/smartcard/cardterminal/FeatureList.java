package de.obvara.security.smartcard.cardterminal;

/**
 * The features of a card terminal as its CM_IOCTL_GET_FEATURE_REQUEST answer lists them
 * (PC/SC part 10): TLV entries of feature tag, length 4 and the control code (big endian).
 * A getter gives 0 when the terminal lacks the feature.
 */
public class FeatureList {

	static public final int FEATURE_VERIFY_PIN_START = 0x01;
	static public final int FEATURE_VERIFY_PIN_FINISH = 0x02;
	static public final int FEATURE_MODIFY_PIN_START = 0x03;
	static public final int FEATURE_MODIFY_PIN_FINISH = 0x04;
	static public final int FEATURE_GET_KEY_PRESSED = 0x05;
	static public final int FEATURE_VERIFY_PIN_DIRECT = 0x06;
	static public final int FEATURE_MODIFY_PIN_DIRECT = 0x07;
	static public final int FEATURE_EXECUTE_PACE = 0x20;

	private final int[] codes = new int[256];

	public FeatureList(byte[] raw) {
		super();
		int i = 0;
		while (raw != null && i + 1 < raw.length) {
			int tag = raw[i] & 0xFF;
			int length = raw[i + 1] & 0xFF;
			if (i + 2 + length > raw.length) {
				break;
			}
			int code = 0;
			for (int j = 0; j < length; j++) {
				code = (code << 8) | (raw[i + 2 + j] & 0xFF);
			}
			codes[tag] = code;
			i += 2 + length;
		}
	}

	/**
	 * The control code of feature <code>tag</code>, 0 if absent.
	 */
	public int getControlCode(int tag) {
		return codes[tag & 0xFF];
	}

	public int getExecutePace() {
		return codes[FEATURE_EXECUTE_PACE];
	}

	public int getGetKeyPressed() {
		return codes[FEATURE_GET_KEY_PRESSED];
	}

	public int getModifyPinDirect() {
		return codes[FEATURE_MODIFY_PIN_DIRECT];
	}

	public int getModifyPinFinish() {
		return codes[FEATURE_MODIFY_PIN_FINISH];
	}

	public int getModifyPinStart() {
		return codes[FEATURE_MODIFY_PIN_START];
	}

	public int getVerifyPinDirect() {
		return codes[FEATURE_VERIFY_PIN_DIRECT];
	}

	public int getVerifyPinFinish() {
		return codes[FEATURE_VERIFY_PIN_FINISH];
	}

	public int getVerifyPinStart() {
		return codes[FEATURE_VERIFY_PIN_START];
	}

}
