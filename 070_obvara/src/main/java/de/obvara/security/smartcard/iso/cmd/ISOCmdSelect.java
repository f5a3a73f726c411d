/*
 * Builds ISO 7816 SELECT command APDUs (INS A4) and turns SELECT responses into file information.
 * Each target kind has two forms: one takes P2 from defaultResultType, the other takes an explicit
 * P2. P1 chooses how the target is addressed. When P2 is 0x0C no response data is requested, so
 * the APDU is built without Le; any other P2 gets its Le from getLE. Responses pass through getFCP
 * into createCardFileInfo, and the three mutable settings affect every later call.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.app.filesystem.CardFileInfo;
import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.security.smartcard.app.filesystem.FCPbasedFileInfo;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.iso.dataobject.FCP;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdSelect;

import java.io.IOException;

public class ISOCmdSelect extends AbstractCmd implements ICmdSelect {

	/**
	 * P2 used by the one-argument builders and returned by getResultType(true); 0x04 asks the card
	 * for the FCP template that getFCP parses.
	 */
	private int defaultResultType = 0x04;

	/**
	 * When false, both createSelectParent forms return null instead of an APDU, so callers must
	 * handle a null request.
	 */
	private boolean supportSelectParent = true;

	/**
	 * When true, child DF and child EF selections send P1 0, plain selection by file identifier,
	 * instead of 1 or 2.
	 */
	private boolean selectUsingAny = false;

	@Override
	public CardFileInfo createCardFileInfo(ResponseAPDU responseAPDU)
			throws CardApplicationException {
		// Gives null rather than throwing when the response has no data or no parsable element.
		FCP fcp = getFCP(responseAPDU);
		if (fcp == null) {
			return null;
		}
		return new FCPbasedFileInfo(fcp);
	}

	@Override
	public RequestAPDU createSelectChildAny(CardFileId file) {
		return createSelectChildAny(file, getDefaultResultType());
	}

	@Override
	public RequestAPDU createSelectChildAny(CardFileId file, int p2) {
		// P1 0 selects by file identifier without saying whether it is a DF or an EF; the 0x0C
		// test comes first so a no-response selection carries no Le.
		if (p2 == 0x0C) {
			return new RequestAPDU(getCla(), 0xA4, 0, p2, file.getBytes());
		}
		return new RequestAPDU(getCla(), 0xA4, 0, p2, file.getBytes(),
				getLE(p2));
	}

	@Override
	public RequestAPDU createSelectChildDf(CardFileId file) {
		return createSelectChildDf(file, getDefaultResultType());
	}

	@Override
	public RequestAPDU createSelectChildDf(CardFileId file, int p2) {
		// P1 1 selects a child DF. For example, with selectUsingAny set and the default P2, the
		// header is A4 00 04, followed by the file id and Le getLE(4), which is 0.
		int p1 = 1;
		if (isSelectUsingAny()) {
			p1 = 0;
		}
		if (p2 == 0x0C) {
			return new RequestAPDU(getCla(), 0xA4, p1, p2, file.getBytes());
		}
		return new RequestAPDU(getCla(), 0xA4, p1, p2, file.getBytes(),
				getLE(p2));
	}

	@Override
	public RequestAPDU createSelectChildEf(CardFileId file) {
		return createSelectChildEf(file, getDefaultResultType());
	}

	@Override
	public RequestAPDU createSelectChildEf(CardFileId file, int p2) {
		// P1 2 selects an EF under the current DF and falls back to 0 in the same way.
		int p1 = 2;
		if (isSelectUsingAny()) {
			p1 = 0;
		}
		if (p2 == 0x0C) {
			return new RequestAPDU(getCla(), 0xA4, p1, p2, file.getBytes());
		}
		return new RequestAPDU(getCla(), 0xA4, p1, p2, file.getBytes(),
				getLE(p2));
	}

	@Override
	public RequestAPDU createSelectDfName(CardFileName name) {
		return createSelectDfName(name, getDefaultResultType());
	}

	@Override
	public RequestAPDU createSelectDfName(CardFileName name, int p2) {
		if (p2 == 0x0C) {
			// P1 4 selects by DF name (application identifier) rather than by file id.
			return new RequestAPDU(getCla(), 0xA4, 4, p2, name.getBytes());
		}
		return new RequestAPDU(getCla(), 0xA4, 4, p2, name.getBytes(),
				getLE(p2));
	}

	@Override
	public RequestAPDU createSelectMf() {
		return createSelectMf(getDefaultResultType());
	}

	@Override
	public RequestAPDU createSelectMf(int p2) {
		if (p2 == 0x0C) {
			// Uses P1 0 with the fixed master file identifier from CardFileId.MF.
			return new RequestAPDU(getCla(), 0xA4, 0, p2,
					CardFileId.MF.getBytes());
		}
		return new RequestAPDU(getCla(), 0xA4, 0, p2,
				CardFileId.MF.getBytes(), getLE(p2));
	}

	@Override
	public RequestAPDU createSelectParent() {
		if (!isSupportSelectParent()) {
			return null;
		}
		return createSelectParent(getDefaultResultType());
	}

	@Override
	public RequestAPDU createSelectParent(int p2) {
		if (!isSupportSelectParent()) {
			return null;
		}
		if (p2 == 0x0C) {
			// P1 3 selects the parent of the current DF and needs no data field, so only the
			// header and an optional Le are sent.
			return new RequestAPDU(getCla(), 0xA4, 3, p2);
		}
		return new RequestAPDU(getCla(), 0xA4, 3, p2, getLE(p2));
	}

	@Override
	public Class getCommandType() {
		return ICmdSelect.class;
	}

	public int getDefaultResultType() {
		return defaultResultType;
	}

	@Override
	public FCP getFCP(ResponseAPDU responseAPDU) throws CardApplicationException {
		byte[] content = responseAPDU.getData();
		if (content == null || content.length == 0) {
			return null;
		}
		try {
			// Parses a single element starting at offset 0, and its tag is not compared with
			// FCP.TAG.
			Iso7816BerElement tlvElement = Iso7816BerElement.parseElement(
					content, 0, content.length);
			if (tlvElement == null) {
				return null;
			}
			return new FCP(tlvElement);
		} catch (IOException e) {
			// A parse failure is rethrown as CardApplicationException with the original exception
			// as its cause.
			throw new CardApplicationException(e.getMessage(), e);
		}
	}

	@Override
	public int getIns() {
		return 0xA4;
	}

	/**
	 * The LE byte to use for a given resultType.
	 * 
	 * @param resultType
	 *            The result type to determine the le byte for.
	 * 
	 * @return The le byte, or no le byte at all.
	 */
	public int getLE(int resultType) {
		// default implementation
		if (resultType == 0x0C) {
			// -1 means no Le is wanted. The builders here never call getLE with 0x0C, but a
			// subclass can override getLE to change the Le for each P2.
			return -1;
		}
		// Le 0 is returned for every other P2.
		return 0;
	}

	@Override
	public int getResultType(boolean returnResponseData) {
		// Turns the caller's wish for response data into a P2: the configured default, or 0x0C for
		// no data.
		if (returnResponseData) {
			return getDefaultResultType();
		}
		return 0x0C;
	}

	public boolean isSelectUsingAny() {
		return selectUsingAny;
	}

	public boolean isSupportSelectParent() {
		return supportSelectParent;
	}

	public void setDefaultResultType(int resultType) {
		defaultResultType = resultType;
	}

	public void setSelectUsingAny(boolean selectUsingAny) {
		this.selectUsingAny = selectUsingAny;
	}

	public void setSupportSelectParent(boolean supportSelectParent) {
		this.supportSelectParent = supportSelectParent;
	}

}
