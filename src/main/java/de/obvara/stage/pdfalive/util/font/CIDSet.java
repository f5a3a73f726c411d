package de.obvara.stage.pdfalive.util.font;

/**
 * A CIDSet stream's content: one bit per CID, the high order bit of the first byte for CID 0,
 * set if the font program holds the glyph of the CID.
 */
public class CIDSet {

	private final byte[] bits;

	public CIDSet(byte[] bits) {
		this.bits = bits == null ? new byte[0] : bits;
	}

	/**
	 * <code>true</code> if the bit of cid is set; false beyond the set.
	 */
	public boolean get(int cid) {
		if (cid < 0 || cid >= getSize()) {
			return false;
		}
		return (bits[cid >> 3] & (0x80 >> (cid & 7))) != 0;
	}

	/**
	 * The number of CIDs the set has bits for.
	 */
	public int getSize() {
		return bits.length * 8;
	}
}
