/*
 * Shared base for this product's application factories. It builds GET DATA commands and works out
 * the signature use limit for the qualified-signature application. createQSigRestriction reads
 * that limit either from EF.SSEC or from record 1 of EF.PWDD under AID_QES, chosen by isHpcV232
 * and isHpcQSig. Every read failure falls back to 1, and a stored 0xff becomes Integer.MAX_VALUE.
 */
package de.obvara.security.smartcard.product.hpc.v050sc32;

import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTools;

import java.util.Arrays;
import java.util.Iterator;

abstract public class CommonAppFactory<A extends ICardApplication> extends
		CardApplicationFactoryAdapter<A> {
	static private final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Expected bytes at offsets 8 to 11 and 12 to 19 of the 0x9f68 content, which isHpcQSig
	 * checks.
	 */
	static final private byte[] ImageIdHpcQSig = HexTools
			.hexStringToBytes("01032309");

	static final private byte[] ImageMacHpcQSig = HexTools
			.hexStringToBytes("0BF67BC161AE07B5");

	/**
	 * Builds an ISO 7816 GET DATA command (INS 0xCA) with the tag split over P1 and P2; for
	 * example, tag 0xdf20 gives P1 0xdf and P2 0x20. Only the low 16 bits of the tag are used.
	 */
	protected RequestAPDU createGetData(int tag) {
		RequestAPDU getData = new RequestAPDU(0, 0xca, (tag >>> 8) & 0xff,
				tag & 0xff, 0);
		return getData;
	}

	/**
	 * Never throws for card or parse problems, because any exception leaves the pessimistic value
	 * 1. Since isHpcV232 is false in this class, both reachable branches read the version 0 entry
	 * of EF.PWDD.
	 */
	@Override
	protected int createQSigRestriction(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		int neededAttempts = 1; // pessimistic
		try {
			if (isHpcV232()) {
				// HPC V2.3.2 holds pwValidationUseLimit information in EF.SSEC
				// (mchr record 2)
				neededAttempts = readRestrictionFromEfSsec(cardProduct,
						cardConnection);
			} else if (isHpcQSig(cardProduct, cardConnection)) {
				// (old) HPC QSig also hold this in the pwdd
				// pwdd has only 1 keyReference at this point - the 0 referenced
				// record
				neededAttempts = readRestrictionFromEfPwdd(cardProduct,
						cardConnection, 0);
			} else {
				// HPC V1 holds pwValidationUseLimit information in
				// pwdd 00, just as QSig does
				neededAttempts = readRestrictionFromEfPwdd(cardProduct,
						cardConnection, 0);
			}
		} catch (Exception e1) {
			// ignore
		}
		return neededAttempts;
	}

	/**
	 * Sends GET DATA for tag 0xdf20 and returns the response data exactly as the card gives it.
	 */
	protected byte[] getPrivateDataObject(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardException {
		byte[] privateData;

		ResponseAPDU response = cardConnection
				.transmit(createGetData(0xdf20));
		privateData = response.getData();
		return privateData;
	}

	/**
	 * Reads record 1 of AID_QES/EF.PWDD through a file-system application created from the card
	 * product for this connection.
	 */
	protected byte[] getPwddObject(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		return cardProduct.createCardApplication(cardConnection,
				IFileSystemApplication.class)
				.readRecord(
						cardProduct.lookupFileSelector("AID_QES/EF.PWDD"), 1);
	}

	/**
	 * Checks the first 0x9f68 element of the GET DATA 0xdf20 response. If there is no such element
	 * it returns true, and any read or parse failure returns false.
	 */
	protected boolean isHpcQSig(ICardProduct cardProduct,
			ICardConnection cardConnection) {
		try {
			byte[] data = getPrivateDataObject(cardProduct, cardConnection);
			Iterator elements = Iso7816BerElement.parseTemplate(data, 0,
					data.length).iterator();
			while (elements.hasNext()) {
				TlvElement lceElement = (TlvElement) elements.next();
				if (lceElement.getIdentifier() == 0x9f68) {
					byte[] content = lceElement.getContent();
					// content must hold the image id at offset 8 and the
					// image mac at offset 12
					if (content.length < 20) {
						// Shorter content cannot hold the mac, which ends at offset 12 + 8 = 20.
						return false;
					}
					// use the image id and mac of the LCE element to
					// discern the hpc generation
					byte[] image_id = new byte[4];
					System.arraycopy(content, 8, image_id, 0, image_id.length);
					if (!Arrays.equals(image_id, ImageIdHpcQSig)) {
						return false;
					}
					byte[] image_mac = new byte[8];
					System.arraycopy(content, 12, image_mac, 0,
							image_mac.length);
					if (!Arrays.equals(image_mac, ImageMacHpcQSig)) {
						return false;
					}
					return true;
				}
			}
			// Reached when no 0x9f68 element exists, and that case counts as this generation.
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Return true if the signature restriction is to be read from EF.SSEC
	 * instead of EF.PWDD.
	 * 
	 * @return boolean
	 */
	protected boolean isHpcV232() {
		// Returning false keeps createQSigRestriction on the EF.PWDD path; a subclass returning
		// true makes it use readRestrictionFromEfSsec.
		return false;
	}

	/**
	 * For each 0x7b template, finds a 0x80 element equal to supportedVersion and returns the
	 * unsigned value of a later 0x9f22 sibling; for example, 0x03 gives 3 and 0xff gives
	 * Integer.MAX_VALUE. If nothing matches or the read fails, the result is 1.
	 */
	protected int readRestrictionFromEfPwdd(ICardProduct cardProduct,
			ICardConnection cardConnection, int supportedVersion) {
		int neededAttempts = 1; // pessimistic

		try {
			cardProduct.createCardApplication(cardConnection,
					IFileSystemApplication.class).selectDf(
					cardProduct.lookupFileSelector("AID_QES"), false);
			byte[] pwdd = getPwddObject(cardProduct, cardConnection);
			Iterator elements = Iso7816BerElement.parseTemplate(pwdd, 0,
					pwdd.length).iterator();
			while (elements.hasNext()) {
				TlvElement record = (TlvElement) elements.next();
				if (record.getIdentifier() != 0x7b) {
					continue;
				}
				Iterator iterator = record.getTemplate().iterator();
				while (iterator.hasNext()) {
					TlvElement lmElement = (TlvElement) iterator.next();
					if (lmElement.getIdentifier() != 0x80) {
						continue;
					}
					if (TlvTools.asInt(lmElement) != supportedVersion) {
						continue;
					}
					// This continues the same iterator, so only elements after the matching 0x80
					// are searched. If no 0x9f22 follows, the template is exhausted.
					while (iterator.hasNext()) {
						lmElement = (TlvElement) iterator.next();
						if (lmElement.getIdentifier() != 0x9f22) {
							continue;
						}
						// found pwUseLimitElement
						neededAttempts = TlvTools.asUnsignedInt(lmElement);
						if (neededAttempts == 0xff) {
							neededAttempts = Integer.MAX_VALUE;
						}
						return neededAttempts;
					}
				}
			}
		} catch (Exception e) {
			// if pwdd is not readable then we need 1 attempt
		}
		return neededAttempts;
	}

	/**
	 * Reads EF.SSEC under AID_QES and walks the root element's children for a 0x80 element with
	 * value 0x02 that is directly followed by an 0xa4 template. The first 0xc0 inside that
	 * template gives the limit, with 0xff mapped to Integer.MAX_VALUE. Anything missing or
	 * unreadable yields 1.
	 */
	protected int readRestrictionFromEfSsec(ICardProduct cardProduct,
			ICardConnection cardConnection) {
		int neededAttempts = 1; // pessimistic

		try {
			IFileSystemApplication fsa = cardProduct
					.createCardApplication(cardConnection,
							IFileSystemApplication.class);

			fsa.selectDf(cardProduct.lookupFileSelector("AID_QES"), false);
			byte[] ssec = fsa.readBinary(cardProduct
					.lookupFileSelector("EF.SSEC"));

			TlvElement rootElement = Iso7816BerElement.parseElement(ssec, 0,
					ssec.length);

			if (rootElement != null) {
				Iterator iterator = rootElement.getTemplate().iterator();
				while (iterator.hasNext()) {
					TlvElement mkContainerElement = (TlvElement) iterator
							.next();
					if (mkContainerElement.getIdentifier() != 0x80) {
						continue;
					}
					int keyRef = TlvTools.asInt(mkContainerElement);
					if (keyRef != 0x02) {
						continue;
					}
					if (!iterator.hasNext()) {
						continue;
					}
					// The element after the key reference is consumed here, so if it is not 0xa4,
					// scanning resumes with the element after it.
					mkContainerElement = (TlvElement) iterator.next();
					if (mkContainerElement.getIdentifier() != 0xa4) {
						continue;
					}
					Iterator iterator2 = mkContainerElement.getTemplate()
							.iterator();
					while (iterator2.hasNext()) {
						TlvElement usageQualifierElement = (TlvElement) iterator2
								.next();
						if (usageQualifierElement.getIdentifier() != 0xc0) {
							continue;
						}
						neededAttempts = TlvTools
								.asUnsignedInt(usageQualifierElement);
						if (neededAttempts == 0xff) {
							neededAttempts = Integer.MAX_VALUE;
						}
						return neededAttempts;
					}
				}
			}
		} catch (Exception e) {
			// if ssec is not readable then we need 1 attempt
		}
		return neededAttempts;
	}

}
