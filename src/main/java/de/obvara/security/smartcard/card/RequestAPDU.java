package de.obvara.security.smartcard.card;

import javax.smartcardio.CommandAPDU;

/**
 * A command APDU (ISO/IEC 7816-4): class, instruction, parameters, optional data and expected
 * response length (Le, 0 for none, 256/65536 for "all"). Short or extended length encoding is
 * chosen as needed. Content marked sensitive (PINs) is not shown by toString.
 */
public class RequestAPDU {

	private CommandAPDU apdu;

	private boolean sensitiveContent;

	public RequestAPDU(byte[] bytes) {
		this.apdu = new CommandAPDU(bytes);
	}

	public RequestAPDU(int cla, int ins, int p1, int p2) {
		this.apdu = new CommandAPDU(cla, ins, p1, p2);
	}

	public RequestAPDU(int cla, int ins, int p1, int p2, byte[] data) {
		this.apdu = data == null ? new CommandAPDU(cla, ins, p1, p2)
				: new CommandAPDU(cla, ins, p1, p2, data);
	}

	/**
	 * A negative le (as the command sets give for "no response data") leaves out the Le field.
	 */
	public RequestAPDU(int cla, int ins, int p1, int p2, byte[] data, int le) {
		this(cla, ins, p1, p2, data);
		if (le >= 0) {
			this.apdu = data == null ? new CommandAPDU(cla, ins, p1, p2, le)
					: new CommandAPDU(cla, ins, p1, p2, data, le);
		}
	}

	public RequestAPDU(int cla, int ins, int p1, int p2, int le) {
		this.apdu = new CommandAPDU(cla, ins, p1, p2, Math.max(le, 0));
	}

	/**
	 * The encoded command.
	 */
	public byte[] getBytes() {
		return apdu.getBytes();
	}

	public int getCla() {
		return apdu.getCLA();
	}

	/**
	 * The command data (empty if none).
	 */
	public byte[] getData() {
		return apdu.getData();
	}

	public int getIns() {
		return apdu.getINS();
	}

	/**
	 * The expected response length, 0 for none.
	 */
	public int getLe() {
		return apdu.getNe();
	}

	/**
	 * The length of the encoded command.
	 */
	public int getLength() {
		return apdu.getBytes().length;
	}

	public int getP1() {
		return apdu.getP1();
	}

	public int getP2() {
		return apdu.getP2();
	}

	/**
	 * Copy the header (CLA INS P1 P2) to <code>buffer</code> at <code>offset</code>.
	 */
	public void insertHeader(byte[] buffer, int offset) {
		System.arraycopy(apdu.getBytes(), 0, buffer, offset, 4);
	}

	/**
	 * true when the command is part of a chain with more commands following (CLA bit 0x10).
	 */
	public boolean isChainedRequest() {
		return (getCla() & 0x10) != 0;
	}

	public boolean isSensitiveContent() {
		return sensitiveContent;
	}

	/**
	 * Mark the command as one of a chain with more commands following (ISO/IEC 7816-4 command
	 * chaining, CLA bit 0x10) or as the last one.
	 */
	public void setChainedRequest(boolean chainedRequest) {
		byte[] bytes = apdu.getBytes();
		bytes[0] = (byte) (chainedRequest ? (bytes[0] | 0x10) : (bytes[0] & ~0x10));
		apdu = new CommandAPDU(bytes);
	}

	/**
	 * Use the extended length encoding (3-byte Lc, 2-byte Le) even where the short one would
	 * do.
	 */
	public void setExtendedApdu(boolean extended) {
		byte[] bytes = apdu.getBytes();
		int nc = getData().length;
		int ne = getLe();
		boolean isExtended = bytes.length > 4 && bytes[4] == 0 && (nc > 0 || ne > 0)
				&& bytes.length != 5;
		if (!extended || isExtended) {
			return;
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		out.write(bytes, 0, 4);
		out.write(0);
		if (nc > 0) {
			out.write(nc >> 8);
			out.write(nc);
			out.writeBytes(getData());
		}
		if (ne > 0) {
			out.write(ne >> 8);
			out.write(ne);
		}
		apdu = new CommandAPDU(out.toByteArray());
	}

	/**
	 * Mark the data as secret (for example a PIN), so it is not logged.
	 */
	public void setSensitiveContent(boolean sensitiveContent) {
		this.sensitiveContent = sensitiveContent;
	}

	@Override
	public String toString() {
		if (sensitiveContent) {
			return String.format("%02X %02X %02X %02X <%d bytes hidden>", getCla(), getIns(),
					getP1(), getP2(), getData().length);
		}
		return java.util.HexFormat.of().withUpperCase().formatHex(getBytes());
	}
}
