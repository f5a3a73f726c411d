/*
 * Shared base for the health professional card application factories. It locates the eSign and QES
 * directories, builds cardholder certificate descriptions relocated into them, and works out how
 * many qualified signatures the card permits. Directory lookups and the QES certificate are stored
 * as attributes on the card object, so later factory calls on the same card reuse them. A stored
 * directory failure is rethrown rather than selecting again. The restriction comes from EF_PWDD,
 * or from EF_SSEC when isHpcV232 is overridden to return true, and falls back to 1.
 */
package de.obvara.security.smartcard.product.hpc.v050;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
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

/**
 * The common base for the health professional card application factories.
 *
 */
@SuppressWarnings("deprecation")
abstract public class CommonAppFactory<A extends ICardApplication> extends
        CardApplicationFactoryAdapter<A> {

    /**
     * Message bundle supplying the PIN and PUK labels in getAdaptedQesCert.
     */
    private static final MessageBundle Msg = PACKAGE.Messages;

    /*
     * Expected image id and image MAC within the 0x9F68 element of the
     * private data object of a QSig card.
     */
    private static final byte[] ImageIdHpcQSig = HexTools.hexStringToBytes("01032309");
    private static final byte[] ImageMacHpcQSig = HexTools.hexStringToBytes("0BF67BC161AE07B5");

    /**
     * Keys under which results are stored on the card object; the directory keys hold either the
     * resolved selector or the CardApplicationException from the failed attempt.
     */
    private static final Attribute ESIGN_DIR = new Attribute("HBC_ESIGN_DIR"); //$NON-NLS-1$
    private static final Attribute QES_DIR = new Attribute("HBC_QES_DIR"); //$NON-NLS-1$
    private static final Attribute QES_CERT = new Attribute("HBC_QES_CERT"); //$NON-NLS-1$
    private static final Attribute PININFO_QSIG = new Attribute(
            "HBC_PININFO_QSIG"); //$NON-NLS-1$

    public CommonAppFactory() {
        super();
    }

    /**
     * GET DATA command for a two-byte tag: the high byte becomes P1 and the low byte P2, e.g.
     * 0xDF20 gives P1 0xDF and P2 0x20. The shift binds tighter than the mask, so this reads (tag
     * >>> 8) & 0xFF.
     */
    protected RequestAPDU createGetData(int tag) {
        return new RequestAPDU(0x00, 0xCA, tag >>> 8 & 0xFF, tag & 0xFF, 0);
    }

    /**
     * Starts at 1 and keeps that value when any branch throws; both read helpers also catch their
     * own exceptions and return 1, so the result is 1 whenever no restriction value is found.
     */
    @Override
    protected int createQSigRestriction(ICardProduct cardProduct,
            ICardConnection cardConnection) throws CardApplicationException {
        int value = 1;
        try {
            // isHpcV232 returns false in this class, so the EF.SSEC branch runs only in a subclass
            // that overrides it.
            if (isHpcV232()) {
                value = readRestrictionFromEfSsec(cardProduct, cardConnection);
            } else if (isHpcQSig(cardProduct, cardConnection)) {
                value = readRestrictionFromEfPwdd(cardProduct, cardConnection, 0);
            } else {
                value = readRestrictionFromEfPwdd(cardProduct, cardConnection, 0);
            }
        } catch (Exception ex) {
            // ignore
        }
        return value;
    }

    /**
     * Looks up the product's EF_C.CH.Auth description and relocates it into the eSign directory.
     * The result itself is not stored on the card, but the directory is, and a directory failure
     * propagates.
     */
    protected ICardHolderCertificateInfo getAdaptedAuthCert(
            ICardProduct cardProduct, ICardConnection cardConnection)
            throws CardApplicationException {
        CardFileSelector dir = getESignDir(cardProduct, cardConnection);
        ICardHolderCertificateInfo info = (ICardHolderCertificateInfo) cardProduct
                .lookupCardCertificateInfo("EF_C.CH.Auth").relocate(dir);
        return info;
    }

    protected ICardHolderCertificateInfo getAdaptedEncCert(
            ICardProduct cardProduct, ICardConnection cardConnection)
            throws CardApplicationException {
        CardFileSelector dir = getESignDir(cardProduct, cardConnection);
        ICardHolderCertificateInfo info = (ICardHolderCertificateInfo) cardProduct
                .lookupCardCertificateInfo("EF_C.CH.Enc").relocate(dir);
        return info;
    }

    protected ICardHolderCertificateInfo getAdaptedQesCert(
            ICardProduct cardProduct, ICardConnection cardConnection)
            throws CardApplicationException {
        // A stored exception is rethrown and a stored description returned, so the description
        // below is built once per card.
        Object obj = cardConnection.getCard().getAttribute(QES_CERT);
        if (obj instanceof CardApplicationException) {
            throw (CardApplicationException) obj;
        }
        if (obj instanceof ICardHolderCertificateInfo) {
            return (ICardHolderCertificateInfo) obj;
        }
        // Resolving the QES directory first makes a missing QES application abort here; getQesDir
        // has then stored that failure under its own key.
        CardFileSelector dir = getQesDir(cardProduct, cardConnection);
        // The QES key, PIN and PUK are described in code here instead of being looked up from the
        // product. The private key has reference 0x84, PIN.CH.QES has reference 0x81, and
        // PUK.CH.QES is marked fixed as the reset PIN for that PIN.
        PrivateKeyInfo privateKeyInfo = new PrivateKeyInfo(null,
                (CardFileSelector) null, 0x84);
        PinInfo pinInfo = new PinInfo("PIN.CH.QES", 0x81, //$NON-NLS-1$
                new PinCodecFormat2(6, 12), dir);
        pinInfo.setLabel(Msg.getString("PIN.CH.QES.label")); //$NON-NLS-1$
        ResetPinInfo resetPinInfo = new ResetPinInfo("PUK.CH.QES", 0x81, //$NON-NLS-1$
                new PinCodecFormat2(8, 8), dir, pinInfo, true);
        resetPinInfo.setFixed(true);
        resetPinInfo.setLabel(Msg.getString("PUK.CH.QES.label")); //$NON-NLS-1$
        // Certificates C001 to C003 accompany C000 with usage UNKNOWN; C000 is the one bound to
        // the key and PIN, with non-repudiation usage.
        CardCertificateInfo[] infos = new CardCertificateInfo[] {
                new CardCertificateInfo(null, "C001", CertificateUsage.UNKNOWN), //$NON-NLS-1$
                new CardCertificateInfo(null, "C002", CertificateUsage.UNKNOWN), //$NON-NLS-1$
                new CardCertificateInfo(null, "C003", CertificateUsage.UNKNOWN) //$NON-NLS-1$
                };
        CardHolderCertificateInfo ci = new CardHolderCertificateInfo(null,
                "C000", CertificateUsage.SIGNATURE_WITH_NONREPUDIATION, //$NON-NLS-1$
                privateKeyInfo, pinInfo, infos, null);
        // Relocation into the QES directory happens before storing, so the stored description
        // already carries that directory.
        ci = (CardHolderCertificateInfo) ci.relocate(dir);
        cardConnection.getCard().setAttribute(QES_CERT, ci);
        return ci;
    }

    protected ICardHolderCertificateInfo[] getAllCertificateInfos(
            ICardProduct cardProduct, ICardConnection cardConnection) {
        // Holds up to three descriptions, in the order auth, enc, QES.
        List<ICardHolderCertificateInfo> result = new ArrayList<ICardHolderCertificateInfo>(
                3);
        // Auth and enc share one try: if the auth lookup throws, enc is skipped too, while an enc
        // failure keeps the auth entry. Both depend on getESignDir, so a missing eSign directory
        // drops both. Example: no eSign but a QES directory gives a one-element array.
        try {
            result.add(getAdaptedAuthCert(cardProduct, cardConnection));
            result.add(getAdaptedEncCert(cardProduct, cardConnection));
        } catch (CardApplicationException ex) {
            // don't bother
        }
        try {
            result.add(getAdaptedQesCert(cardProduct, cardConnection));
        } catch (CardApplicationException ex) {
            // don't bother
        }
        return result
                .toArray(new ICardHolderCertificateInfo[result.size()]);
    }

    protected CardFileSelector getESignDir(ICardProduct cardProduct,
            ICardConnection cardConnection) throws CardApplicationException {
        // Only a stored CardFilePath is returned directly; any other stored value that is not an
        // exception leads to selecting and storing the directory again.
        Object obj = cardConnection.getCard().getAttribute(ESIGN_DIR);
        if (obj instanceof CardApplicationException) {
            throw (CardApplicationException) obj;
        }
        if (obj instanceof CardFilePath) {
            return (CardFilePath) obj;
        }
        try {
            IFileSystemApplication fileSystem = cardProduct
                    .createCardApplication(cardConnection,
                            IFileSystemApplication.class);
            CardFileSelector dir = cardProduct.lookupFileSelector("AID_ESIGN");
            // Selecting the DF confirms the eSign application is present before its selector is
            // stored.
            fileSystem.selectDf(dir, false);
            cardConnection.getCard().setAttribute(ESIGN_DIR, dir);
            return dir;
        } catch (CardApplicationException ex) {
            // The failure is stored so later calls on this card rethrow the same exception without
            // going to the card again. Only CardApplicationException is stored; other exceptions
            // propagate and leave the attribute unchanged.
            cardConnection.getCard().setAttribute(ESIGN_DIR, ex);
            throw ex;
        }
    }

    /**
     * Read the private data object with a GET DATA command.
     *
     * @param cardProduct
     * @param cardConnection
     *            The connection the data object should be read from.
     * @return The current BER-TLV encoded data
     * @throws CardException
     *             possible transmission error
     */
    protected byte[] getPrivateDataObject(ICardProduct cardProduct,
            ICardConnection cardConnection) throws CardException {
        RequestAPDU request;
        // The response data is returned without looking at the status word; callers parse it as a
        // BER-TLV template.
        request = createGetData(0xDF20);
        ResponseAPDU response = cardConnection.transmit(request);
        return response.getData();
    }

    /**
     * Read the first record of EF.PWDD.
     *
     * @param cardProduct
     * @param cardConnection
     *            The connection the data object should be read from.
     * @return The current BER-TLV encoded data
     * @throws CardApplicationException
     *             possible transmission error
     */
    protected byte[] getPwddObject(ICardProduct cardProduct,
            ICardConnection cardConnection) throws CardApplicationException {
        IFileSystemApplication fileSystem = cardProduct.createCardApplication(
                cardConnection, IFileSystemApplication.class);
        // Reads record 1 of EF_PWDD; readRestrictionFromEfPwdd selects the QES directory before
        // calling this.
        byte[] data = fileSystem.readRecord(cardProduct.lookupFileSelector("EF_PWDD"), 1);
        return data;
    }

    protected CardFileSelector getQesDir(ICardProduct cardProduct,
            ICardConnection cardConnection) throws CardApplicationException {
        // Same storing scheme as getESignDir, with AID_QES and the QES_DIR key.
        Object obj = cardConnection.getCard().getAttribute(QES_DIR);
        if (obj instanceof CardApplicationException) {
            throw (CardApplicationException) obj;
        }
        if (obj instanceof CardFilePath) {
            return (CardFilePath) obj;
        }
        try {
            IFileSystemApplication fileSystem = cardProduct
                    .createCardApplication(cardConnection,
                            IFileSystemApplication.class);
            CardFileSelector dir = cardProduct.lookupFileSelector("AID_QES");
            fileSystem.selectDf(dir, false);
            cardConnection.getCard().setAttribute(QES_DIR, dir);
            return dir;
        } catch (CardApplicationException ex) {
            cardConnection.getCard().setAttribute(QES_DIR, ex);
            throw ex;
        }
    }

    /**
     * Checks ImageId and ImageMac value of the 0x9F68 element in the private
     * data object. If there is no such element, the card is taken as QSig
     * card.
     */
    protected boolean isHpcQSig(ICardProduct cardProduct,
            ICardConnection cardConnection) {
        try {
            // Any exception here, from transmission or parsing, makes the method return false.
            byte[] data = getPrivateDataObject(cardProduct, cardConnection);
            Iterator elements = Iso7816BerElement.parseTemplate(data, 0,
                    data.length).iterator();
            while (elements.hasNext()) {
                TlvElement tlvElement = (TlvElement) elements.next();
                // Only the first 0x9F68 element is examined, since every path after it returns.
                if (tlvElement.getIdentifier() != 0x9F68) {
                    continue;
                }
                byte[] content = tlvElement.getContent();
                // 20 bytes is the minimum that covers the image id at offsets 8 to 11 and the
                // image MAC at offsets 12 to 19.
                if (content.length < 20) {
                    return false;
                }
                byte[] dst = new byte[4];
                System.arraycopy(content, 8, dst, 0, dst.length);
                if (!Arrays.equals(dst, ImageIdHpcQSig)) {
                    return false;
                }
                dst = new byte[8];
                System.arraycopy(content, 12, dst, 0, dst.length);
                if (!Arrays.equals(dst, ImageMacHpcQSig)) {
                    return false;
                }
                return true;
            }
            // No 0x9F68 element at all, including an empty template, counts as a QSig card.
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * False here keeps createQSigRestriction on EF_PWDD; an override returning true makes it read
     * EF_SSEC instead.
     */
    protected boolean isHpcV232() {
        return false;
    }

    /**
     * Read the restrictions for QES signatures from the EF.PWDD
     *
     * @param cardProduct
     * @param cardConnection
     * @param id
     * @return the number of restricted signatures
     */
    protected int readRestrictionFromEfPwdd(ICardProduct cardProduct,
            ICardConnection cardConnection, int id) {
        try {
            IFileSystemApplication fileSystem = cardProduct
                    .createCardApplication(cardConnection,
                            IFileSystemApplication.class);
            // The QES directory is selected before the record read in getPwddObject.
            CardFileSelector dir = cardProduct.lookupFileSelector("AID_QES");
            fileSystem.selectDf(dir, false);
            byte[] data = getPwddObject(cardProduct, cardConnection);
            Iterator elements = Iso7816BerElement.parseTemplate(data, 0,
                    data.length).iterator();
            while (elements.hasNext()) {
                TlvElement tlvElement = (TlvElement) elements.next();
                // Walks the top-level elements for 0x7B templates; inside each it looks for an
                // 0x80 entry whose integer value equals id.
                if (tlvElement.getIdentifier() != 0x7B) {
                    continue;
                }
                Iterator innerElements = tlvElement.getTemplate().iterator();
                while (innerElements.hasNext()) {
                    tlvElement = (TlvElement) innerElements.next();
                    if (tlvElement.getIdentifier() != 0x80) {
                        continue;
                    }
                    // After a match, the search for 0x9F22 continues on the same iterator and does
                    // not stop at a following 0x80. The first 0x9F22 anywhere after the match is
                    // used. If none follows, the iterator is exhausted and the next 0x7B template
                    // is examined.
                    if (TlvTools.asInt(tlvElement) != id) {
                        continue;
                    }
                    // found the entry for the given id
                    while (innerElements.hasNext()) {
                        tlvElement = (TlvElement) innerElements.next();
                        if (tlvElement.getIdentifier() != 0x9F22) {
                            continue;
                        }
                        int qSigRestriction = TlvTools
                                .asUnsignedInt(tlvElement);
                        // Example: content 0x05 gives 5; 0xFF, read as unsigned 255, is mapped to
                        // Integer.MAX_VALUE.
                        if (qSigRestriction == 255) {
                            return Integer.MAX_VALUE;
                        }
                        return qSigRestriction;
                    }
                } // while
            } // while
            // Returns 1 when there is no matching entry or no 0x9F22 value, and also on any
            // exception.
            return 1;
        } catch (Exception ex) {
            return 1;
        }
    }

    /*
     * Read the restrictions for QES signatures from the EF.SSEC
     */
    protected int readRestrictionFromEfSsec(ICardProduct cardProduct,
            ICardConnection cardConnection) {
        try {
            IFileSystemApplication fileSystem = cardProduct
                    .createCardApplication(cardConnection,
                            IFileSystemApplication.class);

            CardFileSelector dir = cardProduct.lookupFileSelector("AID_QES");
            fileSystem.selectDf(dir, false);
            byte[] data = fileSystem.readBinary(cardProduct
                    .lookupFileSelector("EF_SSEC"));

            // Only the first BER element of EF_SSEC is parsed, and its template is searched.
            TlvElement element = Iso7816BerElement.parseElement(data, 0,
                    data.length);

            if (element != null) {

                Iterator templateElements = element.getTemplate().iterator();
                while (templateElements.hasNext()) {
                    TlvElement tlvElement = (TlvElement) templateElements.next();
                    if (tlvElement.getIdentifier() != 0x80) {
                        continue;
                    }
                    // Looks for an 0x80 element with value 2 and requires the element directly
                    // after it to be an 0xA4 template. The element checked is consumed, so if it
                    // is not 0xA4 the scan resumes after it.
                    if (TlvTools.asInt(tlvElement) != 2) {
                        continue;
                    }
                    if (!templateElements.hasNext()) {
                        continue;
                    }
                    tlvElement = (TlvElement) templateElements.next();
                    if (tlvElement.getIdentifier() != 0xA4) {
                        continue;
                    }
                    Iterator disclosureElements = tlvElement.getTemplate().iterator();
                    while (disclosureElements.hasNext()) {
                        tlvElement = (TlvElement) disclosureElements.next();
                        // The first 0xC0 inside the 0xA4 template gives the count, with 255 mapped
                        // to Integer.MAX_VALUE; an 0xA4 without 0xC0 resumes the outer scan.
                        if (tlvElement.getIdentifier() != 0xC0) {
                            continue;
                        }
                        int qSigRestriction = TlvTools
                                .asUnsignedInt(tlvElement);
                        if (qSigRestriction == 255) {
                            return Integer.MAX_VALUE;
                        }
                        return qSigRestriction;
                    }
                }
            }
            // Returns 1 when EF_SSEC yields no element or no matching entry, and also when reading
            // or parsing fails.
            return 1;
        } catch (Exception ex) {
            return 1;
        }
    }

}
