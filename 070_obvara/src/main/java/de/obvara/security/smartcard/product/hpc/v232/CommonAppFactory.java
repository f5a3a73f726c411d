/*
 * Shared base for the card application factories of this package. It finds the ESIGN and QES
 * directories on the card, builds certificate descriptions for the authentication, encryption and
 * qualified signature keys, and reads the qualified signature restriction value. Directory
 * selectors and the QES certificate description are cached as attributes of the card object: the
 * first call selects or builds them, and later calls reuse the result. A failed directory
 * selection is cached as its exception and rethrown on later calls. The restriction comes from
 * EF_SSEC, or from record 1 of EF_PWDD with reference 0 or 1 chosen by isHpcQSig, and falls back
 * to 1.
 */
package de.obvara.security.smartcard.product.hpc.v232;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.common.PinCodecFormat2;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.CardCertificateInfo;
import de.obvara.security.smartcard.model.CardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.PinInfo;
import de.obvara.security.smartcard.model.PrivateKeyInfo;
import de.obvara.security.smartcard.model.ResetPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class CommonAppFactory<A extends ICardApplication> extends
		CardApplicationFactoryAdapter<A> {
	/**
	 * Supplies the labels for the QES PIN and PUK built in getAdaptedQesCert.
	 */
	private static final MessageBundle Msg = PACKAGE.Messages;

	// Starcos DF_HPC private data object; search tag: 0x010323 0x09
	private static final byte[] ImageIdHpcQSig = HexTools
			.hexStringToBytes("01032309");

	// Starcos DF_HPC private data object;
	// search tag 0x01032309 0x0BF67BC161AE07B5
	private static final byte[] ImageMacHpcQSig = HexTools
			.hexStringToBytes("0BF67BC161AE07B5");

	// extension file for QSIG additional information
	public static CardFilePath EF_PWDD = new CardFilePath("0015");

	/**
	 * Card attribute key whose value is either the ESIGN selector from an earlier successful call
	 * or the exception from an earlier failure.
	 */
	private static final Attribute ESIGN_DIR = new Attribute("HBC_ESIGN_DIR");

	private static final Attribute QES_DIR = new Attribute("HBC_QES_DIR");

	/**
	 * Card attribute key caching the QES certificate description built by getAdaptedQesCert, so it
	 * is built once per card object.
	 */
	private static final Attribute QES_CERT = new Attribute("HBC_QES_CERT");

	private static final Attribute PININFO_QSIG = new Attribute(
			"HBC_PININFO_QSIG");

	/**
	 * Builds an ISO 7816 GET DATA command (INS 0xCA) with the two low bytes of tb as P1 and P2.
	 * The shift binds before the mask, so 0xDF20 gives P1 = 0xDF and P2 = 0x20. Bits above the low
	 * 16 are ignored.
	 */
	protected RequestAPDU createGetData(int tb) {
		int tagH = tb >>> 8 & 0xFF;
		int tagL = tb & 0xFF;
		RequestAPDU request = new RequestAPDU(0x00, 0xca, tagH, tagL, 0x00);
		return request;
	}

	/**
	 * Chooses where the restriction is read: EF_SSEC when isHpcV232 is true, otherwise EF_PWDD
	 * with reference 0 for cards that pass isHpcQSig and reference 1 for all others.
	 */
	@Override
	protected int createQSigRestriction(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		try {
			if (isHpcV232()) { // HPC Card v2.3.2
				return readRestrictionFromEfSsec(cardProduct, cardConnection);
			}

			if (isHpcQSig(cardProduct, cardConnection)) { // HPC QSIG
				return readRestrictionFromEfPwdd(cardProduct, cardConnection, 0);
			}
			return readRestrictionFromEfPwdd(cardProduct, cardConnection, 1); // SigG;
		} catch (Exception e) {
		}
		// Reached only when a call above throws. The read methods already return 1 when they fail
		// themselves, so every failure path yields 1.
		return 1;
	}

	/**
	 * Takes the product's configured EF_C.CH.Auth description and relocates it under the ESIGN
	 * directory. getESignDir selects that directory on first use and throws if the selection fails
	 * now or failed before.
	 */
	protected ICardHolderCertificateInfo getAdaptedAuthCert(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		CardFileSelector esignDir = getESignDir(cardProduct, cardConnection);
		return (ICardHolderCertificateInfo) cardProduct
				.lookupCardCertificateInfo("EF_C.CH.Auth").relocate(esignDir);
	}

	/**
	 * Same as getAdaptedAuthCert for EF_C.CH.Enc; both share the cached ESIGN selector.
	 */
	protected ICardHolderCertificateInfo getAdaptedEncCert(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		CardFileSelector esignDir = getESignDir(cardProduct, cardConnection);
		return (ICardHolderCertificateInfo) cardProduct
				.lookupCardCertificateInfo("EF_C.CH.Enc").relocate(esignDir);
	}

	/**
	 * Returns the QES description cached on the card, or builds it once. The build uses private
	 * key reference 132, PIN.CH.QES with reference 129, and PUK.CH.QES that resets that PIN. It
	 * also uses holder certificate C000 and CA certificates C001 to C003, relocated under the QES
	 * directory.
	 */
	protected ICardHolderCertificateInfo getAdaptedQesCert(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		ICardHolderCertificateInfo cardHolderCertificateInfo = null;
		Object qesCertObj = cardConnection.getCard().getAttribute(QES_CERT);
		if (qesCertObj instanceof CardApplicationException) {
			throw (CardApplicationException) qesCertObj;
		} else if (qesCertObj instanceof ICardHolderCertificateInfo) {
			cardHolderCertificateInfo = (ICardHolderCertificateInfo) qesCertObj;
			return cardHolderCertificateInfo;
		} else {
			// If selecting the QES directory fails, nothing is stored under QES_CERT, so the next
			// call goes through this branch again and getQesDir rethrows its cached failure.
			CardFileSelector qesDir = getQesDir(cardProduct, cardConnection);

			// build / adapt QES certificate info objects
			PrivateKeyInfo privateKeyInfo = new PrivateKeyInfo(null,
					(CardFileSelector) null, 132);

			PinInfo pinInfoQES = new PinInfo("PIN.CH.QES",
					128 + 1, new PinCodecFormat2(6, 12), qesDir);
			pinInfoQES
					.setLabel(Msg.getString("PIN.CH.QES.label"));
			ResetPinInfo resetPinInfoQES = new ResetPinInfo(
					"PUK.CH.QES",
					129,
					new PinCodecFormat2(8, 8), qesDir, pinInfoQES, true);
			resetPinInfoQES.setFixed(true);
			resetPinInfoQES.setLabel(Msg
					.getString("PUK.CH.QES.label"));

			CardCertificateInfo[] caCerts = new CardCertificateInfo[] {
					new CardCertificateInfo(null, "C001",
							CertificateUsage.UNKNOWN),
					new CardCertificateInfo(null, "C002",
							CertificateUsage.UNKNOWN),
					new CardCertificateInfo(null, "C003",
							CertificateUsage.UNKNOWN) };
			CardHolderCertificateInfo proto = new CardHolderCertificateInfo(
					null, "C000", CertificateUsage.SIGNATURE_WITH_NONREPUDIATION,
					privateKeyInfo, pinInfoQES, caCerts, null);
			cardHolderCertificateInfo = proto.relocate(qesDir);

			// Stored so that later calls on the same card get this same instance without
			// rebuilding it.
			cardConnection.getCard().setAttribute(QES_CERT,
					cardHolderCertificateInfo);
		}
		return cardHolderCertificateInfo;
	}

	protected ICardHolderCertificateInfo[] getAllCertificateInfos(
			ICardProduct cardProduct, ICardConnection cardConnection) {
		// Holds up to three entries: authentication, encryption and QES.
		List list = new ArrayList(3);
		// Authentication and encryption share one try block, so a failed authentication lookup
		// skips the encryption one as well. Failures are dropped, so the array can hold 0 to 3
		// entries.
		try {
			list.add(getAdaptedAuthCert(cardProduct, cardConnection));
			list.add(getAdaptedEncCert(cardProduct, cardConnection));
		} catch (CardApplicationException cae) {
		}
		try {
			// Tried on its own, so a failure in the ESIGN directory does not keep the QES
			// description out.
			list.add(getAdaptedQesCert(cardProduct, cardConnection));
		} catch (CardApplicationException cae) {
		}

		return (ICardHolderCertificateInfo[]) list
				.toArray(new ICardHolderCertificateInfo[list.size()]);
	}

	/**
	 * @param cardProduct
	 * @param cardConnection
	 * @return The selector defining the directory of ESIGN
	 * @throws CardApplicationException
	 */
	protected CardFileSelector getESignDir(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		CardApplicationException cae = null;
		CardFileSelector esignDir = null;
		// Holds nothing before the first call, then either a selector or a
		// CardApplicationException.
		Object esignDirObj = cardConnection.getCard().getAttribute(ESIGN_DIR);
		if (esignDirObj instanceof CardApplicationException) {
			throw (CardApplicationException) esignDirObj;
		} else if (esignDirObj instanceof CardFilePath) {
			esignDir = (CardFilePath) esignDirObj;
			return esignDir;
		} else {
			try {
				// select ESIGN directory
				IFileSystemApplication fsa = (IFileSystemApplication) cardProduct
						.createCardApplication(cardConnection,
								IFileSystemApplication.class);
				esignDir = cardProduct
						.lookupFileSelector("AID_ESIGN");
				// Selected only on the uncached path; cached calls return without selecting again.
				fsa.selectDf(esignDir, false);

				cardConnection.getCard().setAttribute(ESIGN_DIR, esignDir);
			} catch (CardApplicationException ecae) {
				cae = ecae;
				// Caching the exception makes later calls fail at once without going to the card
				// again.
				cardConnection.getCard().setAttribute(ESIGN_DIR, cae);
				throw cae;
			}
		}
		return esignDir;
	}

	protected byte[] getPrivateDataObject(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardException {
		// The private data object with tag 0xDF20, whose response data isHpcQSig parses.
		RequestAPDU requestPrivateDataObject = createGetData(0xDF20);
		return cardConnection.transmit(requestPrivateDataObject).getData();
	}

	protected byte[] getPwddObject(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		IFileSystemApplication fsa = (IFileSystemApplication) cardProduct
				.createCardApplication(cardConnection,
						IFileSystemApplication.class);
		// Reads record 1 of EF_PWDD (file 0015). readRestrictionFromEfPwdd selects AID_QES before
		// calling this.
		return fsa.readRecord(EF_PWDD, 1);
	}

	/**
	 * Determine QES directory
	 */
	protected CardFileSelector getQesDir(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		CardApplicationException cae = null;
		CardFileSelector qesDir = null;
		// Same caching as getESignDir, under QES_DIR and for AID_QES: a cached CardFilePath is
		// returned, a cached exception is rethrown, and otherwise the DF is selected and the
		// outcome stored.
		Object qesDirOdj = cardConnection.getCard().getAttribute(QES_DIR);
		if (qesDirOdj instanceof CardApplicationException) {
			throw (CardApplicationException) qesDirOdj;
		} else if (qesDirOdj instanceof CardFilePath) {
			qesDir = (CardFilePath) qesDirOdj;
			return qesDir;
		} else {
			try {
				// select QES directory
				IFileSystemApplication fsa = (IFileSystemApplication) cardProduct
						.createCardApplication(cardConnection,
								IFileSystemApplication.class);
				qesDir = cardProduct
						.lookupFileSelector("AID_QES");
				fsa.selectDf(qesDir, false);

				cardConnection.getCard().setAttribute(QES_DIR, qesDir);
			} catch (CardApplicationException ecae) {
				cae = ecae;
				cardConnection.getCard().setAttribute(QES_DIR, cae);
				throw cae;
			}
		}
		return qesDir;
	}

	/**
	 * HpcQSig detection using the starcos private data object; TAG = DF20
	 *
	 * @param cardProduct
	 * @param cardConnection
	 * @return
	 */
	protected boolean isHpcQSig(ICardProduct cardProduct,
			ICardConnection cardConnection) {
		try {
			// Any failure in sending or parsing ends in the catch and gives false.
			byte[] pdata = getPrivateDataObject(cardProduct, cardConnection);
			Iterator iter = Iso7816BerElement.parseTemplate(pdata, 0,
					pdata.length).iterator();
			while (iter.hasNext()) {
				TlvElement tlv = (TlvElement) iter.next();
				// Only the first 0x9F68 element is examined; its checks decide the result.
				if (tlv.getIdentifier() != 0x9f68) {
					continue;
				}
				byte[] data = tlv.getContent();
				// At least 20 bytes are needed because the checks read bytes 8 to 19: four image
				// bytes at offset 8, then eight MAC bytes at offset 12.
				if (data.length < 20) {
					return false;
				}

				// check image passs/fail
				byte[] image = new byte[4];
				System.arraycopy(data, 8, image, 0, image.length);
				if (!Arrays.equals(image, ImageIdHpcQSig)) {
					return false;
				}

				// check MAC
				byte[] mac = new byte[8];
				System.arraycopy(data, 12, mac, 0, mac.length);
				if (!Arrays.equals(mac, ImageMacHpcQSig)) {
					return false;
				}

				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * A subclass that returns true here makes createQSigRestriction read EF_SSEC instead of
	 * EF_PWDD.
	 */
	protected boolean isHpcV232() {
		return false;
	}

	/**
	 * Looks in each 0x7B template of the EF_PWDD record for a 0x80 element equal to reference,
	 * then returns the first 0x9F22 value after it, with 0xFF mapped to Integer.MAX_VALUE.
	 * Example: 7B { 80 01 00, 9F22 01 05 } with reference 0 gives 5, and 9F22 01 FF gives
	 * Integer.MAX_VALUE. Missing data or any exception gives 1.
	 */
	protected int readRestrictionFromEfPwdd(ICardProduct cardProduct,
			ICardConnection cardConnection, int reference) {
		try {
			IFileSystemApplication fsa = (IFileSystemApplication) cardProduct
					.createCardApplication(cardConnection,
							IFileSystemApplication.class);
			CardFileSelector selector = cardProduct
					.lookupFileSelector("AID_QES");
			// Makes AID_QES the current DF for the EF_PWDD read that follows.
			fsa.selectDf(selector, false);

			byte[] buf = getPwddObject(cardProduct, cardConnection);
			TlvElement tlvPWDD = Iso7816BerElement.parseElement(buf, 0,
					buf.length);
			if (tlvPWDD == null) {
				return 1;
			}
			Iterator iter = tlvPWDD.getTemplate().iterator();
			while (iter.hasNext()) {
				TlvElement tlvL1 = (TlvElement) iter.next();
				if (tlvL1.getIdentifier() != 0x7B) {
					continue;
				}
				Iterator iterL1 = tlvL1.getTemplate().iterator();
				while (iterL1.hasNext()) {
					TlvElement tlvL2 = (TlvElement) iterL1.next();
					// select correct DO containing the QSig restriction value
					if (tlvL2.getIdentifier() == 0x80
							&& TlvTools.asInt(tlvL2) == reference) {
						// The scan goes on with the same iterator, so only elements after the
						// matching 0x80 count. If no 0x9F22 follows, that iterator is used up and
						// the outer loop moves to the next 0x7B template.
						while (iterL1.hasNext()) {
							tlvL2 = (TlvElement) iterL1.next();
							if (tlvL2.getIdentifier() != 0x9F22) {
								continue;
							}
							int value = TlvTools.asUnsignedInt(tlvL2);
							if (value == 0xFF) {
								return Integer.MAX_VALUE;
							} else {
								return value;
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
	 * Reads EF_SSEC from the QES directory and looks for a 0x80 element with value 2 that is
	 * followed directly by an 0xA4 template. The first 0xC0 in that template is the result, with
	 * 0xFF giving Integer.MAX_VALUE. Example: 80 01 02, A4 { C0 01 03 } gives 3. Otherwise, or on
	 * any exception, the result is 1.
	 */
	protected int readRestrictionFromEfSsec(ICardProduct cardProduct,
			ICardConnection cardConnection) {
		try {
			IFileSystemApplication fsa = (IFileSystemApplication) cardProduct
					.createCardApplication(cardConnection,
							IFileSystemApplication.class);
			CardFileSelector selector = cardProduct
					.lookupFileSelector("AID_QES");
			fsa.selectDf(selector, false);
			byte[] buf = fsa.readBinary(cardProduct
					.lookupFileSelector("EF_SSEC"));
			TlvElement template = Iso7816BerElement.parseElement(buf, 0,
					buf.length);
			if (template == null) {
				return 1;
			}
			Iterator templateIter = template.getTemplate().iterator();
			while (templateIter.hasNext()) {
				TlvElement refTlv = (TlvElement) templateIter.next();
				if (refTlv.getIdentifier() != 0x80) {
					continue;
				}
				if (TlvTools.asInt(refTlv) != 2) {
					continue;
				}
				if (templateIter.hasNext()) {
					refTlv = (TlvElement) templateIter.next();
					// If the element after the 0x80 is not 0xA4, it has already been consumed, so
					// the next pass does not test it as a 0x80.
					if (refTlv.getIdentifier() != 0xA4) {
						continue;
					}
					Iterator valueTlvIter = refTlv.getTemplate().iterator();
					while (valueTlvIter.hasNext()) {
						TlvElement valueTlv = (TlvElement) valueTlvIter.next();
						// An 0xA4 template without 0xC0 ends this inner loop, and the scan
						// continues with the element after that template.
						if (valueTlv.getIdentifier() != 0xc0) {
							continue;
						}
						int value = TlvTools.asUnsignedInt(valueTlv);
						if (value == 0xFF) {
							return Integer.MAX_VALUE;
						} else {
							return value;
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
