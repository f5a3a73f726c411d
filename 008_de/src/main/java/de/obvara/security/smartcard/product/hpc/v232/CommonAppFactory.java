/*
 * Shared base for these card-application factories, holding the logic that decides how a
 * qualified-signature restriction is read from the card. createQSigRestriction picks the source:
 * EF.SSEC when isHpcV232 says so, otherwise record 1 of EF.PWDD. It uses pin id 0 there when
 * isHpcQSig recognises the card from its GET DATA object 0xDF20, and pin id 1 otherwise. Both
 * readers return the counter they find, Integer.MAX_VALUE for the value 0xFF, and 1 when nothing
 * usable is found or anything fails.
 */
package de.obvara.security.smartcard.product.hpc.v232;

import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTools;

import java.util.Arrays;
import java.util.Iterator;

public abstract class CommonAppFactory<A extends ICardApplication> extends
		CardApplicationFactoryAdapter<A> {

	/**
	 * Expected bytes at offsets 8 to 11 of the 0x9F68 data object, compared with Arrays.equals in
	 * isHpcQSig.
	 */
	private static final byte[] ImageIdHpcQSig = HexTools
			.hexStringToBytes("01032309"); //$NON-NLS-1$
	/**
	 * Expected bytes at offsets 12 to 19 of the same object.
	 */
	private static final byte[] ImageMacHpcQSig = HexTools
			.hexStringToBytes("0BF67BC161AE07B5"); //$NON-NLS-1$

	/**
	 * Builds an ISO 7816 GET DATA command (class 0x00, instruction 0xCA) with the tag split into
	 * P1 and P2; for example 0xDF20 gives P1 0xDF and P2 0x20, and only the low 16 bits of the tag
	 * count.
	 */
	protected RequestAPDU createGetData(int objectTag) {
		return new RequestAPDU(0x00, 0xCA, (objectTag >>> 8) & 0xFF,
				objectTag & 0xFF, 0);
	}

	/**
	 * Create the QSig restriction for this card.
	 * 
	 * We have to decide whether this is a H.PC card and additionally whether
	 * this is a HPC card regarding the common QSig application.
	 */
	@Override
	protected int createQSigRestriction(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		// 1 stays the result whenever a reader throws, because the exception is swallowed below.
		int restriction = 1;
		try {
			// isHpcV232 returns false in this class, so the EF.SSEC path runs only where a
			// subclass overrides it.
			if (isHpcV232()) {
				restriction = readRestrictionFromEfSsec(cardProduct,
						cardConnection);
			} else if (isHpcQSig(cardProduct, cardConnection)) {
				restriction = readRestrictionFromEfPwdd(cardProduct,
						cardConnection, 0);
			} else {
				restriction = readRestrictionFromEfPwdd(cardProduct,
						cardConnection, 1);
			}
		} catch (Exception e) {
			// ignore
		}
		return restriction;
	}

	protected byte[] getPrivateDataObject(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardException {
		byte[] data = null;
		// The response data holds the BER templates that isHpcQSig scans; a transmit failure
		// propagates as CardException.
		data = cardConnection.transmit(createGetData(0xDF20)).getData();
		return data;
	}

	protected byte[] getPwddObject(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		byte[] data = null;
		IFileSystemApplication fileSystem = cardProduct.createCardApplication(
				cardConnection, IFileSystemApplication.class);
		data = fileSystem.readRecord(cardProduct
				.lookupFileSelector("AID_QES/EF.PWDD"), 1); //$NON-NLS-1$
		return data;
	}

	protected boolean isHpcQSig(ICardProduct cardProduct,
			ICardConnection cardConnection) {
		try {
			byte[] templates = getPrivateDataObject(cardProduct, cardConnection);
			Iterator iter = Iso7816BerElement.parseTemplate(templates,
					0, templates.length).iterator();
			while (iter.hasNext()) {
				TlvElement element = (TlvElement) iter.next();
				// Only the first 0x9F68 element decides; if none is present the loop ends and the
				// card counts as matching.
				if (element.getIdentifier() != 0x9f68) {
					continue;
				}
				byte[] data = element.getContent();
				// At least 20 bytes are needed to cover offsets 8 to 19 compared below.
				if (data.length < 20) {
					return false;
				}
				byte[] imageId = new byte[4];
				System.arraycopy(data, 8, imageId, 0, imageId.length);
				if (!Arrays.equals(imageId, ImageIdHpcQSig)) {
					return false;
				}
				byte[] imageMac = new byte[8];
				System.arraycopy(data, 12, imageMac, 0, imageMac.length);
				if (!Arrays.equals(imageMac, ImageMacHpcQSig)) {
					return false;
				}
				return true;
			}
			return true;
		} catch (Exception e) {
			// Any failure, such as a transmit error or unparsable data, counts as not matching.
			return false;
		}
	}

	protected boolean isHpcV232() {
		return false;
	}

	/**
	 * Read the QSig restriction for the signature key from the cards EF.PWDD
	 * object.
	 * 
	 * The restriction is read from the entry of the password object with the
	 * given pin id. A value of <code>0xFF</code> means unrestricted.
	 * 
	 * @param cardProduct
	 * @return int
	 */
	protected int readRestrictionFromEfPwdd(ICardProduct cardProduct,
			ICardConnection cardConnection, int pinId) {
		try {
			int kfpc = 0;
			boolean restricted = false;
			byte[] pwddContent = getPwddObject(cardProduct, cardConnection);
			TlvElement root = Iso7816BerElement.parseElement(pwddContent, 0,
					pwddContent.length);
			if (root == null) {
				return 1;
			}
			// first locate the correct pin
			Iterator iter1 = root.getTemplate().iterator();
			while (iter1.hasNext()) {
				TlvElement element1 = (TlvElement) iter1.next();
				// Inside a 0x7B template, an 0x80 element equal to pinId marks the entry, and a
				// 0x9F22 element after it in the same template carries the counter.
				if (element1.getIdentifier() == 0x7b) {
					Iterator iter2 = element1.getTemplate().iterator();
					while (iter2.hasNext()) {
						TlvElement element2 = (TlvElement) iter2.next();
						if (element2.getIdentifier() == 0x80
								&& TlvTools.asInt(element2) == pinId) {
							// The scan continues on the same iterator, so only elements after the
							// matching 0x80 are checked; without a 0x9F22 the outer loops move on
							// to later 0x7B templates.
							while (iter2.hasNext()) {
								TlvElement element3 = (TlvElement) iter2.next();
								if (element3.getIdentifier() == 0x9f22) {
									kfpc = TlvTools.asUnsignedInt(element3);
									// Example: content 0x03 returns 3, while 0xFF returns
									// Integer.MAX_VALUE.
									if (kfpc == 0x000000ff) {
										restricted = false;
									} else {
										restricted = true;
									}
									if (restricted) {
										return kfpc;
									} else {
										return Integer.MAX_VALUE;
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			return 1;
		}
		return 1;
	}

	/**
	 * Read the QSig restriction for the signature key from the cards EF.SSEC
	 * object.
	 * 
	 * The restriction is read from the template following the entry with
	 * number 2. A value of <code>0xFF</code> means unrestricted.
	 * 
	 * @param cardProduct
	 * @return int
	 */
	protected int readRestrictionFromEfSsec(ICardProduct cardProduct,
			ICardConnection cardConnection) {

		try {
			int kfpc = 0;
			boolean restricted = false;
			IFileSystemApplication fileSystem = cardProduct.createCardApplication(
					cardConnection, IFileSystemApplication.class);
			byte[] binary = fileSystem.readBinary(cardProduct
					.lookupFileSelector("AID_QES/EF.SSEC")); //$NON-NLS-1$
			TlvElement root = Iso7816BerElement.parseElement(binary, 0,
					binary.length);
			if (root == null) {
				return 1;
			}
			// first locate correct "Tag" objects
			Iterator iter1 = root.getTemplate().iterator();
			while (iter1.hasNext()) {
				TlvElement element1 = (TlvElement) iter1.next();
				// Only an 0x80 element with value 2 qualifies, and the element right after it must
				// be an 0xA4 template; if it is not, scanning resumes after that element.
				if (element1.getIdentifier() == 0x80) {
					int number = TlvTools.asInt(element1);
					if (number != 2) {
						continue;
					}
					if (!iter1.hasNext()) {
						return 1;
					}
					element1 = (TlvElement) iter1.next();
					if (element1.getIdentifier() == 0xa4) {
						Iterator iter2 = element1.getTemplate().iterator();
						while (iter2.hasNext()) {
							TlvElement element2 = (TlvElement) iter2.next();
							// The first 0xC0 inside the 0xA4 template is mapped the same way: 0xFF
							// gives Integer.MAX_VALUE, any other value is returned as read.
							if (element2.getIdentifier() == 0xc0) {
								kfpc = TlvTools.asUnsignedInt(element2);
								if (kfpc == 0x000000ff) {
									restricted = false;
								} else {
									restricted = true;
								}
								if (restricted) {
									return kfpc;
								} else {
									return Integer.MAX_VALUE;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			return 1;
		}
		return 1;
	}
}
