/*
 * Shared base for this product's application factories that probes the card to find how far
 * qualified signatures are restricted. createQSigRestriction picks a source: the EF.SSEC access
 * rules, or the first record of EF.PWDD. isHpcQSig inspects the GET DATA 0xDF20 output for an
 * image id and MAC. Every reader catches all failures and falls back to 1, so a missing file, bad
 * TLV or card error never propagates.
 */
package de.obvara.security.smartcard.product.egk.v053;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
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
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTools;

import java.util.Arrays;
import java.util.Iterator;

/**
 * The egk v053 common base application factory.
 */
abstract public class CommonAppFactory<A extends ICardApplication> extends
		CardApplicationFactoryAdapter<A> {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Image id expected for a QSig HPC.
	 */
	private final static byte[] ImageIdHpcQSig = HexTools
			.hexStringToBytes("");

	/**
	 * Image MAC expected for a QSig HPC.
	 */
	private final static byte[] ImageMacHpcQSig = HexTools
			.hexStringToBytes("");

	/**
	 * Builds an ISO 7816 GET DATA command (CLA 00, INS CA) with the tag's high byte as P1, its low
	 * byte as P2 and Le 00. For example, 0xDF20 gives P1 0xDF and P2 0x20, and any bits above the
	 * low 16 are dropped.
	 */
	protected RequestAPDU createGetData(int tag) {
		return new RequestAPDU(0x00, 0xCA, (tag >>> 8) & 0xff, tag & 0xff, 0x00);
	}

	/**
	 * Starts from 1 and returns 1 for any exception. When isHpcV232 holds, EF.SSEC is read;
	 * otherwise EF.PWDD is read with minimum key reference 0.
	 */
	@Override
	protected int createQSigRestriction(ICardProduct cardProduct,
			ICardConnection connection) throws CardApplicationException {
		try {
			int restriction = 1;
			if (isHpcV232()) {
				restriction = readRestrictionFromEfSsec(cardProduct, connection);
			} else if (isHpcQSig(cardProduct, connection)) {
				restriction = readRestrictionFromEfPwdd(cardProduct, connection,
						0);
			} else {
				restriction = readRestrictionFromEfPwdd(cardProduct, connection,
						0);
			}
			return restriction;
		} catch (Exception ex) {
			return 1;
		}
	}

	protected byte[] getPrivateDataObject(ICardProduct cardProduct,
			ICardConnection connection) throws CardException {
		// read EF.DOD
		RequestAPDU cmdGD = createGetData(0xDF20);

		byte[] eF_DOD = connection.transmit(cmdGD).getData();
		return eF_DOD;
	}

	/**
	 * Uses a fresh file system application on the same connection; record numbers start at 1, so
	 * 0x01 is the first record.
	 */
	protected byte[] getPwddObject(ICardProduct cardProduct,
			ICardConnection connection) throws CardApplicationException {
		IFileSystemApplication fileSystemApp = cardProduct
				.createCardApplication(connection,
						IFileSystemApplication.class);

		// read first record of EF(PWDD)
		CardFileSelector selector = cardProduct.lookupFileSelector("");
		byte[] eFPwdDO = fileSystemApp.readRecord(selector, 0x01);
		return eFPwdDO;
	}

	/**
	 * Returns true only when the first 0x9f68 element has at least 20 bytes, with bytes 8 to 11
	 * equal to the expected image id and bytes 12 to 19 equal to the expected MAC. A template
	 * without any 0x9f68 element yields true, and any exception yields false.
	 */
	protected boolean isHpcQSig(ICardProduct cardProduct,
			ICardConnection connection) {
		try {
			byte[] eFDODData = getPrivateDataObject(cardProduct, connection);
			for (Iterator iterator = Iso7816BerElement.parseTemplate(eFDODData,
					0, eFDODData.length).iterator(); iterator.hasNext();) {
				TlvElement tlvElement = (TlvElement) iterator.next();
				switch (tlvElement.getIdentifier()) {
				case 0x9f68:
					byte[] imageData = tlvElement.getContent();
					// The two copies below need 12 plus 8 bytes, so shorter content would read
					// past the array.
					if (imageData.length < 20) {
						return false;
					}
					byte[] imageId = new byte[4];
					System.arraycopy(imageData, 8, imageId, 0, imageId.length);
					if (!Arrays.equals(imageId, ImageIdHpcQSig)) {
						return false;
					}
					byte[] imageMac = new byte[8];
					System.arraycopy(imageData, 12, imageMac, 0,
							imageMac.length);
					if (!Arrays.equals(imageMac, ImageMacHpcQSig)) {
						return false;
					}
					return true;
				default:
				}
			}
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	protected boolean isHpcV232() {
		// TODO implement correct isHpcV232 check
		return false;
	}

	/**
	 * Walks every 0x7b template in the record; the match flag starts over for each one. A 0x80 key
	 * reference equal to minKeyRef sets the match, and the next 0x9f22 value is returned, with
	 * 0xff mapped to Integer.MAX_VALUE. For example, 80 01 00 followed by 9F22 01 03 with
	 * minKeyRef 0 gives 3, while a 0x9f22 before the matching 0x80 is ignored.
	 */
	protected int readRestrictionFromEfPwdd(ICardProduct cardProduct,
			ICardConnection connection, int minKeyRef) {
		try {
			IFileSystemApplication fileSystem = cardProduct
					.createCardApplication(connection,
							IFileSystemApplication.class);
			fileSystem.selectDf(cardProduct.lookupFileSelector(""), false);
			byte[] pwdData = getPwddObject(cardProduct, connection);
			for (Iterator iterator = Iso7816BerElement.parseTemplate(pwdData,
					0, pwdData.length).iterator(); iterator.hasNext();) {
				TlvElement eFPwdDO = (TlvElement) iterator.next();
				switch (eFPwdDO.getIdentifier()) {
				case 0x7b:
					boolean matchingKeyReference = false;
					for (Iterator iterator2 = eFPwdDO.getTemplate().iterator(); iterator2
							.hasNext();) {
						TlvElement pwdInfoDO = (TlvElement) iterator2.next();
						switch (pwdInfoDO.getIdentifier()) {
						case 0x80:
							// once matched, following key references are skipped
							if (!matchingKeyReference) {
								matchingKeyReference = TlvTools.asInt(pwdInfoDO) == minKeyRef;
							}
							break;
						case 0x9f22:
							if (matchingKeyReference) {
								int ppId = TlvTools
										.asUnsignedInt(pwdInfoDO);
								if (ppId == 0xff) {
									return Integer.MAX_VALUE;
								}
								return ppId;
							}
						}
					}
				}
			}
			return 1;
		} catch (Exception ex) {
			return 1;
		}
	}

	/**
	 * Scans the EF.SSEC template for a 0x80 usage entry of value 0x02 and takes the element right
	 * after it. If that element is an 0xa4 access rule, it returns the rule's first 0xc0 value,
	 * with 0xff mapped to Integer.MAX_VALUE.
	 */
	protected int readRestrictionFromEfSsec(ICardProduct cardProduct,
			ICardConnection connection) {
		try {
			// find out algo rules
			IFileSystemApplication fileSystem = cardProduct
					.createCardApplication(connection,
							IFileSystemApplication.class);
			fileSystem.selectDf(cardProduct.lookupFileSelector(""), false);
			byte[] ssecData = fileSystem
					.readBinary(cardProduct.lookupFileSelector("EF.SSEC"));
			TlvElement ssec = Iso7816BerElement.parseElement(ssecData, 0,
					ssecData.length);
			if (ssec == null)
				return 1;
			for (Iterator i = ssec.getTemplate().iterator(); i.hasNext();) {
				TlvElement tlvUseAsDO = (TlvElement) i.next();
				switch (tlvUseAsDO.getIdentifier()) {
				case 0x80:
					switch (TlvTools.asInt(tlvUseAsDO)) {
					case 0x02:
						if (i.hasNext()) {
							// Calling next here consumes the rule element, so the outer loop
							// resumes after it. A follower that is not 0xa4, or a rule without
							// 0xc0, just lets scanning continue.
							TlvElement tlvAccessRule = (TlvElement) i.next();
							switch (tlvAccessRule.getIdentifier()) {
							case 0xa4:
								for (Iterator i2 = tlvAccessRule.getTemplate()
										.iterator(); i2.hasNext();) {
									TlvElement accessRuleItem = (TlvElement) i2
											.next();
									switch (accessRuleItem.getIdentifier()) {
									case 0xc0:
										int minKeyRef = TlvTools
												.asUnsignedInt(accessRuleItem);
										if (minKeyRef == 0xff) {
											// 0xff means always!
											return Integer.MAX_VALUE;
										}
										return minKeyRef;
									}
								}
							}
						}
						break;
					}
				}
			}
			return 1;
		} catch (Exception ex) {
			return 1;
		}
	}

}
