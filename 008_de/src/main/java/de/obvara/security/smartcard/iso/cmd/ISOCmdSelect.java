/*
 * Builds ISO 7816 SELECT command APDUs (instruction 0xA4) for the master file, child DFs and EFs,
 * DF names and the parent DF, and turns SELECT responses into file information. Every overload
 * without a result type uses defaultResultType as P2, and getLE derives the expected length from
 * that same P2, so the two always travel together. Two switches change the commands built:
 * selectUsingAny forces P1 00 for child DF and EF selects, and supportSelectParent makes both
 * parent selects return null. Responses flow through getFCP, which parses the data as one BER
 * element, into createCardFileInfo.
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
	 * P2 used when no result type is given; 0x04 asks the card for FCP data, and
	 * getResultType(true) also returns this value.
	 */
	private int defaultResultType = 0x04;

	private boolean supportSelectParent = true;

	/**
	 * True, if the 00h directive (any file) should be used instead of the DF
	 * or EF specific directives.
	 * <p>
	 */
	private boolean selectUsingAny = false;

	@Override
	public CardFileInfo createCardFileInfo(ResponseAPDU response)
			throws CardApplicationException {
		// getFCP yields null both for an empty response and when parsing finds no element, and
		// either case ends here without a file info object.
		FCP fcp = getFCP(response);
		if (fcp == null) {
			// maybe no FCP data (NONE is valid only)
			return null;
		}
		return new FCPbasedFileInfo(fcp);
	}

	@Override
	public RequestAPDU createSelectChildAny(CardFileId child) {
		return createSelectChildAny(child, getDefaultResultType());
	}

	@Override
	public RequestAPDU createSelectChildAny(CardFileId child, int resultType) {
		// P1 00 selects by file identifier without restricting the file type.
		int p1 = 0x00;
		int p2 = resultType;
		return new RequestAPDU(getCla(), 0xA4, p1, p2, child.getBytes(),
				getLE(resultType));
	}

	@Override
	public RequestAPDU createSelectChildDf(CardFileId child) {
		return createSelectChildDf(child, getDefaultResultType());
	}

	@Override
	public RequestAPDU createSelectChildDf(CardFileId child, int resultType) {
		// With default settings a child DF select has P1 01, P2 04 and Le 0; with selectUsingAny
		// set, P1 becomes 00.
		int p1 = 0x01;
		if (isSelectUsingAny()) {
			// select any file type
			p1 = 0x00;
		}
		int p2 = resultType;
		return new RequestAPDU(getCla(), 0xA4, p1, p2, child.getBytes(),
				getLE(resultType));
	}

	@Override
	public RequestAPDU createSelectChildEf(CardFileId child) {
		return createSelectChildEf(child, getDefaultResultType());
	}

	@Override
	public RequestAPDU createSelectChildEf(CardFileId child, int resultType) {
		// With default settings P1 02 (EF under the current DF), P2 04 and Le 0; selectUsingAny
		// turns P1 into 00.
		int p1 = 0x02;
		if (isSelectUsingAny()) {
			// select any file type
			p1 = 0x00;
		}
		int p2 = resultType;
		return new RequestAPDU(getCla(), 0xA4, p1, p2, child.getBytes(),
				getLE(resultType));
	}

	@Override
	public RequestAPDU createSelectDfName(CardFileName name) {
		return createSelectDfName(name, getDefaultResultType());
	}

	@Override
	public RequestAPDU createSelectDfName(CardFileName name, int resultType) {
		// P1 04 selects by DF name, so the data field holds the name bytes; selectUsingAny has no
		// effect on this command.
		int p1 = 0x04;
		int p2 = resultType;
		return new RequestAPDU(getCla(), 0xA4, p1, p2, name.getBytes(),
				getLE(resultType));
	}

	@Override
	public RequestAPDU createSelectMf() {
		return createSelectMf(getDefaultResultType());
	}

	@Override
	public RequestAPDU createSelectMf(int resultType) {
		// The MF is selected by its identifier with P1 00, so selectUsingAny makes no difference
		// here.
		return new RequestAPDU(getCla(), 0xA4, 0x00,
				resultType, CardFileId.MF.getBytes(), getLE(resultType));
	}

	@Override
	public RequestAPDU createSelectParent() {
		// Callers must handle a null command when parent selection is switched off.
		if (!isSupportSelectParent()) {
			return null;
		}
		return createSelectParent(getDefaultResultType());
	}

	@Override
	public RequestAPDU createSelectParent(int resultType) {
		if (!isSupportSelectParent()) {
			return null;
		}
		// P1 03 selects the parent DF, and this request carries no data field.
		return new RequestAPDU(getCla(), 0xA4, 0x03, resultType,
				getLE(resultType));
	}

	@Override
	public Class<ICmdSelect> getCommandType() {
		return ICmdSelect.class;
	}

	/**
	 * @return The type of FCP to return, if not directly addressed by select
	 *         methods.
	 * @see #getResultType(boolean)
	 */
	public int getDefaultResultType() {
		return defaultResultType;
	}

	@Override
	public FCP getFCP(ResponseAPDU response) throws CardApplicationException {
		byte[] responseData = response.getData();
		if ((responseData == null) || (responseData.length == 0)) {
			// card did not return additional file info at all
			return null;
		}
		try {
			// The whole response data, from offset 0, is parsed as a single BER-TLV element; an
			// IOException from parsing is rethrown as CardApplicationException.
			Iso7816BerElement element = Iso7816BerElement.parseElement(
					responseData, 0, responseData.length);
			if (element != null) {
				return new FCP(element);
			}
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
		return null;
	}

	@Override
	public int getIns() {
		return 0xA4;
	}

	/**
	 * Only result type 0x0C yields -1; every other value, including the default 0x04, yields 0.
	 */
	public int getLE(int resultType) {
		// no response data expected
		if (resultType == 0x0C) {
			return -1;
		}
		return 0;
	}

	@Override
	public int getResultType(boolean isExpectFCI) {
		// false gives 0x0C, which getLE maps to -1, so the built command asks for no response
		// data.
		if (isExpectFCI) {
			return getDefaultResultType();
		} else {
			return 0x0C;
		}
	}

	public boolean isSelectUsingAny() {
		return selectUsingAny;
	}

	public boolean isSupportSelectParent() {
		return supportSelectParent;
	}

	/**
	 * Affects every overload without a resultType argument and the value of getResultType(true).
	 */
	public void setDefaultResultType(int defaultResultType) {
		this.defaultResultType = defaultResultType;
	}

	public void setSelectUsingAny(boolean useDirectoryAny) {
		this.selectUsingAny = useDirectoryAny;
	}

	public void setSupportSelectParent(boolean supportSelectParent) {
		this.supportSelectParent = supportSelectParent;
	}

}
