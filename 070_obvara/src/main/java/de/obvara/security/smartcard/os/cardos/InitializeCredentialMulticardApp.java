/*
 * Replaces the transport PINs of a card with two user-chosen PINs, ordering the pair so that the
 * one referenced "global" comes first. initializeCredential picks the path: preset new PINs go
 * straight to the literal path, secure PIN entry is used when supported, enforced secure entry
 * without support throws, and otherwise GUI prompts collect the PINs and feed the literal path.
 * The literal and secure paths both skip everything once the QES transport state record reports
 * non-zero. They verify each transport PIN in its directory, change the matching PIN, and finally
 * call markPinsAsInitialized, which increments that state record. The transport PIN itself is read
 * from EF_GLOBAL_TRANSPORT_PIN when that file exists.
 */
package de.obvara.security.smartcard.os.cardos;

import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationException;
import de.obvara.security.smartcard.model.app.SpeRequiredException;
import de.obvara.security.smartcard.model.cmd.ICmdChangeReferenceData;
import de.obvara.tools.string.CharacterTools;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Initialize a new smart card by setting transport PINs to user chosen PINs.
 * <p>
 * Both the global and the QES PIN are initialized, each after verifying its
 * transport PIN.
 */
public class InitializeCredentialMulticardApp extends
        CardOsInitializeCredentialApp {

    /**
     * Construct an InitializeCredentialMulticardApp.
     *
     * @param cardProduct       The card product in use
     * @param cardConnection    The current sc/interface card connection
     * @param supportedPinInfos The pinInfos to accept from user input
     * @throws de.obvara.security.smartcard.model.app.CardApplicationException the card application exception
     */
    public InitializeCredentialMulticardApp(ICardProduct cardProduct,
                                            ICardConnection cardConnection, IPinInfo[] supportedPinInfos)
            throws CardApplicationException {
        super(cardProduct, cardConnection, supportedPinInfos);
    }

    protected void basicInitializeCredentialsGui() throws CardApplicationException {
        // make sure global pin is first
        IPinInfo pinInfo1 = getSupportedPinInfos()[0];
        IPinInfo pinInfo2 = getSupportedPinInfos()[1];
        // Only the first entry's reference is tested: references 0x81 and 0x01 are swapped so
        // pinInfo1 is 0x01, while 0x01 and 0x81 stay as they are. supportedPinInfos needs at least
        // two entries or the indexing fails.
        if (pinInfo1.getReference() > 0x80) {
            // swap
            IPinInfo tmp = pinInfo1;
            pinInfo1 = pinInfo2;
            pinInfo2 = tmp;
        }

        // The user is prompted for the transport PIN only when EF_GLOBAL_TRANSPORT_PIN is absent;
        // a present file supplies it without any input.
        char[] oldPin = getTransportPin(null);
        if (oldPin == null) {
            oldPin = queryPin(getMsgPinTransportTitle(false),
                    getMsgPinTransportPrompt(false));
        }
        // The current PIN info is switched before each prompt pair, so pinInfo1 is current while
        // its new PIN and repeat are asked.
        setPinInfo(pinInfo1);
        char[] newPin1 = queryPin(getMsgPinNewTitle(false),
                getMsgPinNewPrompt(false));
        char[] newRepeat = queryPin(getMsgPinRepeatTitle(false),
                getMsgPinRepeatPrompt(false));
        // A mismatch throws before any PIN is changed on the card.
        if (!Arrays.equals(newPin1, newRepeat)) {
            throw new CardAuthenticationException(
                    0,
                    0, getString("AbstractInitializeCredentialApp.error.PinMismatch")); //$NON-NLS-1$
        }
        setPinInfo(pinInfo2);
        char[] newPin2 = queryPin(getMsgPinNewTitle(false),
                getMsgPinNewPrompt(false));
        newRepeat = queryPin(getMsgPinRepeatTitle(false),
                getMsgPinRepeatPrompt(false));
        if (!Arrays.equals(newPin2, newRepeat)) {
            throw new CardAuthenticationException(
                    0,
                    0, getString("AbstractInitializeCredentialApp.error.PinMismatch")); //$NON-NLS-1$
        }
        // Index 0 carries the PIN for pinInfo1 and index 1 the PIN for pinInfo2, the order
        // basicInitializeCredentialsLiteral relies on. The transport-state check only happens
        // there, after all prompts.
        char[][] newCredential = new char[][]{newPin1, newPin2};
        basicInitializeCredentialsLiteral(oldPin, newCredential);
    }

    /**
     * newCredential must hold at least two entries. The global PIN is changed before the QSig PIN,
     * so if the second change fails the first stays changed. In that case markPinsAsInitialized is
     * not reached and the state record is left untouched.
     */
    protected void basicInitializeCredentialsLiteral(char[] oldPin,
                                                     char[][] newCredential) throws CardApplicationException {
        // if transport PIN is not active anymore, ignore this call
        if (!isQSigTransportPinActive()) {
            // No card command is sent when the state record holds any non-zero byte or the state
            // file is missing.
            return;
        }
        // An empty oldPin falls back to the PIN stored on the card. If that is also empty or
        // absent, initialization stops with an exception.
        if (StringTools.isEmpty(oldPin)) {
            oldPin = getTransportPin(null);
            if (StringTools.isEmpty(oldPin)) {
                throw new CardApplicationException(
                        "No transport PIN provided");
            }
        }

        // make sure global pin is first
        IPinInfo pinInfo1 = getSupportedPinInfos()[0];
        IPinInfo pinInfo2 = getSupportedPinInfos()[1];
        if (pinInfo1.getReference() > 0x80) {
            // swap
            IPinInfo tmp = pinInfo1;
            pinInfo1 = pinInfo2;
            pinInfo2 = tmp;
        }

        // update platform pin
        initializeGlobalPin(oldPin, newCredential[0], pinInfo1);
        // update qsig pin
        initializeQSigPin(oldPin, newCredential[1], pinInfo2);

        // transport pin is not active any more
        markPinsAsInitialized();
    }

    /**
     * Initialize the platform and qsig pin using secure PIN entry, each after
     * verifying its transport PIN.
     */
    protected void basicInitializeCredentialsSpe() throws CardApplicationException {
        // if transport PIN is not active anymore, ignore this call
        if (!isQSigTransportPinActive()) {
            return;
        }
        // Secure entry never prompts for the transport PIN: it must come from
        // EF_GLOBAL_TRANSPORT_PIN. The same value verifies both the global and the QES transport
        // PIN.
        char[] oldPin = getTransportPin(null);
        if (StringTools.isEmpty(oldPin)) {
            throw new CardApplicationException("No transport PIN provided");
        }
        // make sure global pin is first
        IPinInfo pinInfo1 = getSupportedPinInfos()[0];
        IPinInfo pinInfo2 = getSupportedPinInfos()[1];
        if (pinInfo1.getReference() > 0x80) {
            // swap
            IPinInfo tmp = pinInfo1;
            pinInfo1 = pinInfo2;
            pinInfo2 = tmp;
        }

        // update platform pin
        speInitializeGlobalPin(pinInfo1, oldPin);
        // update qsig pin
        speInitializeQSigPin(pinInfo2, oldPin);

        // transport pin is not active any more
        markPinsAsInitialized();
    }

    /**
     * Fills the preface with both labels in reference order plus the minimum length. The length is
     * taken from the current PIN info's codec, not from either of the ordered pair.
     */
    public String getMsgInstructions() {
        // we want response according to pin order
        IPinInfo pinInfo1 = getSupportedPinInfos()[0];
        IPinInfo pinInfo2 = getSupportedPinInfos()[1];
        if (pinInfo1.getReference() > 0x80) {
            // swap
            IPinInfo tmp = pinInfo1;
            pinInfo1 = pinInfo2;
            pinInfo2 = tmp;
        }
        String minChar = String.valueOf(getPinInfo().getPinCodec()
                .getMinCharacters());
        String[] msgArgs = new String[]{pinInfo1.getLabel(),
                pinInfo2.getLabel(), minChar};
        return Msg.getString("InitializeCredentialMulticardApp.instructionsPreface", msgArgs); //$NON-NLS-1$
    }

    @Override
    protected String[] getMsgInstructionsSpe(IPinInfo pinInfo,
                                             boolean pinModify) {
        // pinModify true yields one direct-entry message; false yields two, one for the new PIN
        // and one for its repeat. Both callers in this class pass false.
        ArrayList list = new ArrayList(3);
        String[] args = getCommonInstructionMsgArgs(pinInfo);
        if (pinModify) {
            list.add(Msg.getString("InitializeCredentialMulticardApp.initializePinDirect", args)); //$NON-NLS-1$
        } else {
            list.add(Msg
                    .getString("InitializeCredentialMulticardApp.initializePinIndirectEnterNewPin", args)); //$NON-NLS-1$
            list.add(Msg
                    .getString("InitializeCredentialMulticardApp.initializePinIndirectEnterRepeatNewPin", args)); //$NON-NLS-1$
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * The pinInfo argument is not used. The raw bytes of EF_GLOBAL_TRANSPORT_PIN are converted by
     * CharacterTools, and null is returned only when that file is not found; other read failures
     * propagate.
     */
    protected char[] getTransportPin(IPinInfo pinInfo)
            throws CardApplicationException {
        char[] oldPin;
        try {
            CardFileSelector selector = (CardFileSelector) getCardProduct()
                    .lookupFileSelector("EF_GLOBAL_TRANSPORT_PIN");
            byte[] oldPinArray = getFileSystem().readBinary(selector);
            oldPin = CharacterTools.toCharArray(oldPinArray);
        } catch (CardFileNotFoundException e) {
            oldPin = null;
        }
        return oldPin;
    }

    /**
     * Initialize the global and qsig pin, either from the new pins already set,
     * via secure PIN entry or via GUI input.
     */
    @Override
    public void initializeCredential() throws CardApplicationException {
        // Preset new PINs take precedence over secure entry. When secure entry is enforced but
        // unsupported, the call fails instead of falling back to GUI prompts.
        if (getNewPins() != null) {
            // new pins have been set
            basicInitializeCredentialsLiteral(getTransportPin(), getNewPins());
        } else if (isSpeSupported()) {
            basicInitializeCredentialsSpe();
        } else if (isEnforceSPE()) {
            throw new SpeRequiredException();
        } else {
            basicInitializeCredentialsGui();
        }
    }

    /**
     * Selects the global transport PIN's DF and verifies it only if it is not already verified.
     * The change command for pinInfo is then sent while that DF is still selected.
     */
    private void initializeGlobalPin(char[] oldPin, char[] newPin,
                                     IPinInfo pinInfo) throws CardApplicationException {
        IPinInfo globalTransport = getCardProduct().lookupPinInfo(
                "PIN.Global.Transport");
        getFileSystem().selectDf(globalTransport.getDirectory(), false);
        if (!isVerified(globalTransport)) {
            cmdVerify(globalTransport, oldPin);
        }
        cmdChangeCredential(pinInfo, newPin);
    }

    /**
     * Same steps as initializeGlobalPin, but against PIN.QES.Transport and its directory.
     */
    private void initializeQSigPin(char[] oldPin, char[] newPin,
                                   IPinInfo pinInfo) throws CardApplicationException {
        IPinInfo globalTransport = getCardProduct().lookupPinInfo(
                "PIN.QES.Transport");
        getFileSystem().selectDf(globalTransport.getDirectory(), false);
        if (!isVerified(globalTransport)) {
            cmdVerify(globalTransport, oldPin);
        }
        cmdChangeCredential(pinInfo, newPin);
    }

    /**
     * Verifies the transport PIN with the stored literal value. It then builds the change APDU
     * from pinInfo's reference and codec template and sends it through the PIN entry application
     * with the two instruction messages.
     */
    private void speInitializeGlobalPin(IPinInfo pinInfo, char[] oldPin)
            throws CardApplicationException {
        IPinInfo globalTransport = getCardProduct().lookupPinInfo(
                "PIN.Global.Transport");

        getFileSystem().selectDf(globalTransport.getDirectory(), false);

        if (!isVerified(globalTransport)) {
            cmdVerify(globalTransport, oldPin);
        }
        String[] instructions = getMsgInstructionsSpe(pinInfo, false);
        IPinCodec codec = pinInfo.getPinCodec();
        ICmdChangeReferenceData changeCommand = (ICmdChangeReferenceData) getCommand(ICmdChangeReferenceData.class);
        RequestAPDU request = changeCommand.create(pinInfo.getReference(),
                codec.getTemplate());
        try {
            ResponseAPDU response = getPinEntryApplication().sendModifyRequest(
                    request, codec, false, instructions);
            changeCommand.checkResponse(response);
        } catch (CardException e) {
            // CardException from the PIN entry exchange is wrapped, so callers only see
            // CardApplicationException.
            throw new CardApplicationException(e);
        }
    }

    /**
     * Mirrors speInitializeGlobalPin, using PIN.QES.Transport and its directory.
     */
    private void speInitializeQSigPin(IPinInfo pinInfo, char[] oldPin)
            throws CardApplicationException {
        IPinInfo globalTransport = getCardProduct().lookupPinInfo(
                "PIN.QES.Transport");

        getFileSystem().selectDf(globalTransport.getDirectory(), false);

        if (!isVerified(globalTransport)) {
            cmdVerify(globalTransport, oldPin);
        }

        String[] instructions = getMsgInstructionsSpe(pinInfo, false);

        IPinCodec codec = pinInfo.getPinCodec();
        ICmdChangeReferenceData changeCommand = (ICmdChangeReferenceData) getCommand(ICmdChangeReferenceData.class);
        RequestAPDU request = changeCommand.create(pinInfo.getReference(),
                codec.getTemplate());
        try {

            ResponseAPDU response = getPinEntryApplication().sendModifyRequest(
                    request, codec, false, instructions);
            changeCommand.checkResponse(response);
        } catch (CardException e) {
            throw new CardApplicationException(e);
        }
    }

}
