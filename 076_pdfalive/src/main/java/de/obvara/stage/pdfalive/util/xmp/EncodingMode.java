package de.obvara.stage.pdfalive.util.xmp;

/**
 * Describe, how the XMP packet document can be parsed.
 */
public enum EncodingMode {
	/**
	 * The encoding has been detected automatically.
	 */
	AUTO_DETECT,

	/**
	 * The encoding has been declared in the packet header PI.
	 */
	EXPLICIT,

	/**
	 * Default encoding has been used.
	 */
	FALLBACK;
}
