/*
 * Default ICardTerminalProduct that builds the terminal applications (PIN entry, feature list,
 * PACE, state) for a connection and fills the PIN verify and modify structures from an IPinCodec.
 * The structure builders pack the codec's format fields into bit strings and cap the maximum PIN
 * length at 16. They finish with applyCardReaderFixes, which returns the structure unchanged here,
 * so subclasses adjust reader quirks by overriding it. accept returns false, so this class is not
 * chosen by the product search unless a subclass overrides it.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pcsc.nativec.PIN_MODIFY_STRUCTURE;
import de.obvara.security.smartcard.pcsc.nativec.PIN_VERIFY_STRUCTURE;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.message.LocaleTools;
import de.obvara.tools.message.MessageBundle;

import java.util.Locale;

/**
 * The common implementation base for a {@link ICardTerminalProduct}.
 */
public abstract class CommonCardTerminalProduct implements
		ICardTerminalProduct, IElementConfigurable {
	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * the identifier of this product
	 */
	private String id;

	public boolean accept(ICardConnection connection) {
		return false;
	}

	protected PIN_MODIFY_STRUCTURE applyCardReaderFixes(IPinCodec codec,
			PIN_MODIFY_STRUCTURE request, boolean confirmPin) {
		return request;
	}

	protected PIN_VERIFY_STRUCTURE applyCardReaderFixes(IPinCodec codec,
			PIN_VERIFY_STRUCTURE pinVerifyStructure) {
		return pinVerifyStructure;
	}

	public void configure(IElement element) throws ConfigurationException {
		// The element's id attribute replaces the current id; when it is absent, the current id is
		// kept as the default.
		setId(ElementTools.getString(element, "id", getId()));
	}

	public <T extends ICardTerminalApplication> T createCardTerminalApplication(
			ICardConnection connection, Class<T> applicationClass)
			throws CardApplicationException {
		ICardTerminalApplication application;
		// The checks run in this order and the first interface that the requested class extends or
		// equals wins; a class under none of the four interfaces gets a CardApplicationException.
		if (IPinEntryApplication.class.isAssignableFrom(applicationClass)) {
			application = createPinEntryApplication(connection);
		} else if (IFeatureListApplication.class
				.isAssignableFrom(applicationClass)) {
			application = createFeatureListApplication(connection);
		} else if (IPaceApplication.class.isAssignableFrom(applicationClass)) {
			application = createPaceApplication(connection);
		} else if (ICardTerminalStateApplication.class
				.isAssignableFrom(applicationClass)) {
			application = createStateApplication(connection);
		} else {
			throw new CardApplicationException("unknown "
					+ ICardTerminalApplication.class.getSimpleName() + " "
					+ applicationClass);
		}
		// This cast is unchecked: the caller's class picks the branch, so the created object
		// implements the interface tested above.
		return (T) application;
	}

	protected IFeatureListApplication createFeatureListApplication(
			ICardConnection connection) {
		return new FeatureListApplication(this, connection);
	}

	protected int createFormatString(IPinCodec codec) {
		int result = 0;
		// Shift binds tighter than OR, so each field is shifted into place before it is merged:
		// unit at bit 7, position from bit 3, justification at bit 2, format in the low bits; unit
		// 1, position 1, justification 0 and format 1 give 0x89.
		result = result | codec.getFormatUnit() << 7;
		result = result | codec.getFormatPosition() << 3;
		result = result | codec.getFormatJustification() << 2;
		result = result | codec.getFormatFormat();
		return result;
	}

	protected IPaceApplication createPaceApplication(ICardConnection connection)
			throws CardApplicationException {
		return new PaceApplication(this, connection);
	}

	protected int createPinBlockString(IPinCodec codec) {
		int result = 0;
		// bit string
		result = result | codec.getPinBlockPinLengthSize() << 4;
		result = result | codec.getPinBlockPinSize();
		return result;
	}

	protected IPinEntryApplication createPinEntryApplication(
			ICardConnection connection) {
		PinEntryApplication result = new PinEntryApplication(this, connection);
		// Both timeouts come from the global SmartcardEnvironment, not from the connection.
		int speTimeout = SmartcardEnvironment.get().getSpeTimeout();
		int speTimeoutAfterFirstKeyPress = SmartcardEnvironment.get()
				.getSpeTimeoutAfterFirstKeyPress();
		result.setTimeout(speTimeout);
		result.setTimeoutKeyPress(speTimeoutAfterFirstKeyPress);
		result.setLockDirect(isLockDirect());
		return result;
	}

	protected int createPinLengthFormat(IPinCodec codec) {
		int result = 0;
		// Unit goes in the high nibble and position in the low one; unit 0 and position 8 give
		// 0x08.
		result = result | codec.getPinLengthUnit() << 4;
		result = result | codec.getPinLengthPosition();
		return result;
	}

	public PIN_MODIFY_STRUCTURE createPINModifyStructure(RequestAPDU apdu,
			IPinCodec codec, boolean confirmPin, int timeOut, int timeOut2) {
		PIN_MODIFY_STRUCTURE result = new PIN_MODIFY_STRUCTURE(apdu.getLength());
		result.setTimeOut(timeOut);
		result.setTimeOut2(timeOut2);
		result.setFormatString(createFormatString(codec));
		result.setPINBlockString(createPinBlockString(codec));
		result.setPINLengthFormat(createPinLengthFormat(codec));
		result.setInsertionOffsetOld(0);
		result.setInsertionOffsetNew(codec.getInsertionOffsetNew(confirmPin));
		int maxPinLength = codec.getMaxCharacters();
		// The maximum is capped at 16 before it is paired with the minimum; a codec allowing 20
		// characters yields 16 here.
		if (maxPinLength > 16) {
			maxPinLength = 16;
		}
		result.setPINMaxExtraDigit(codec.getMinCharacters(), maxPinLength);
		result.setEntryValidationCondition(2);
		if (confirmPin) {
			// With confirmation, the value 3 and three messages are used, shown in index order 0,
			// 1, 2; without it, the value 1 and two messages at indices 1 and 2 are used.
			result.setConfirmPIN(3);
			result.setNumberMessage(3);
			result.setMsgIndex1(0);
			result.setMsgIndex2(1);
			result.setMsgIndex3(2);
		} else {
			result.setConfirmPIN(1);
			result.setNumberMessage(2);
			result.setMsgIndex1(1);
			result.setMsgIndex2(2);
			result.setMsgIndex3(0);
		}
		// The language id is the LCID of the JVM default locale, not the locale of the connection
		// or the card.
		result.setLangId(LocaleTools.getLcid(Locale.getDefault()));
		// The whole command APDU is copied here, while the verify structure copies only
		// codec.getApduDataSize() bytes.
		result.setApdu(apdu.getBytes(), 0, apdu.getLength());
		return applyCardReaderFixes(codec, result, confirmPin);
	}

	public PIN_VERIFY_STRUCTURE createPINVerifyStructure(RequestAPDU apdu,
			IPinCodec codec, int timeOut, int timeOut2) {
		PIN_VERIFY_STRUCTURE result = new PIN_VERIFY_STRUCTURE(codec
				.getApduDataSize());
		result.setTimeOut(timeOut);
		result.setTimeOut2(timeOut2);
		result.setFormatString(createFormatString(codec));
		result.setPINBlockString(createPinBlockString(codec));
		result.setPINLengthFormat(createPinLengthFormat(codec));
		int maxPinLength = codec.getMaxCharacters();
		if (maxPinLength > 16) {
			maxPinLength = 16;
		}
		result.setPINMaxExtraDigit(codec.getMinCharacters(), maxPinLength);
		result.setEntryValidationCondition(2);
		result.setNumberMessage(1);
		result.setLangId(LocaleTools.getLcid(Locale.getDefault()));
		result.setMsgIndex(0);
		// Both the structure size and the copied APDU length come from the codec, not from the
		// APDU's own length.
		result.setApdu(apdu.getBytes(), 0, codec.getApduDataSize());
		return applyCardReaderFixes(codec, result);
	}

	protected ICardTerminalStateApplication createStateApplication(
			ICardConnection connection) {
		return new CardTerminalStateApplication(this, connection);
	}

	/**
	 * @see ICardTerminalProduct#getId()
	 */
	public String getId() {
		return id;
	}

	public String[] getModifyInstructions(ICardTerminal cardTerminal) {
		String enterCurrentPin = Msg.getString("CommonCardTerminalProduct.enterCurrentPin", new Object[] { cardTerminal.getName() }); //$NON-NLS-1$
		String enterNewPin = Msg.getString("CommonCardTerminalProduct.enterNewPin", new Object[] { cardTerminal.getName() }); //$NON-NLS-1$
		String repeatNewPin = Msg.getString("CommonCardTerminalProduct.repeatNewPin", new Object[] { cardTerminal.getName() }); //$NON-NLS-1$
		return new String[] { enterCurrentPin,
				enterNewPin, repeatNewPin };
	}

	/**
	 * @see #getId()
	 */
	public String getName() {
		return getId();
	}

	protected boolean isLockDirect() {
		return false;
	}

	public void setId(String identifier) {
		this.id = identifier;
	}

	public boolean supportsPace(ICardConnection connection) {
		return false;
	}

	public boolean supportsPinModify(IPinCodec codec) {
		return true;
	}

	public boolean supportsPinVerify(IPinCodec codec) {
		return true;
	}

}
