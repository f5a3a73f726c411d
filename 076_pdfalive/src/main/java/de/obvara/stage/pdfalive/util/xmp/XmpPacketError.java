package de.obvara.stage.pdfalive.util.xmp;

/**
 * Problems in the xpacket header or trailer PI. Each kind is recorded at most once per packet, and
 * any recorded value makes isWellformed() false. A MISSING_HEADER or MISSING_TRAILER error skips
 * the other checks of that PI.
 */
public enum XmpPacketError {
	/** Name of an attribute is illegal. */
	ILLEGAL_ATTRIBUTE_NAME,

	/** Whitespace between attribute name and value is not allowed. */
	ILLEGAL_WHITESPACE,

	/** Attribute(s) has(ve) not a legal syntax. */
	MALFORMED_SYNTAX,

	/** PI is missing at the begin of the packet. */
	MISSING_HEADER,

	/** Missing BOM attribute. */
	MISSING_BOM,

	/** Position of BOM is not first in the attribute list. */
	BOM_MUST_BE_FIRST,

	/** BOM is not in required format. */
	INVALID_BOM,

	/** Missing ID attribute. */
	MISSING_ID,

	/** Position of ID is not directly after the BOM in the attribute list. */
	ID_MUST_FOLLOW_BOM,

	/** ID is not in required format. */
	WRONG_ID,

	/** PI is missing at the end of the packet. */
	MISSING_TRAILER,

	/** Missing access attribute. */
	MISSING_ACCESS,

	/** Position of access is not first in the attribute list. */
	ACCESS_MUST_BE_FIRST,

	/** Attribute has no one of the allowed values. */
	UNKNOWN_ACCESS,
}
