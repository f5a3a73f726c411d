package de.obvara.stage.security.device.smartcard.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.rentatix.claptz.stage.main.Stage;

import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.ui.toolkit.SilentToolkit;

import stubs.smartcard.StandInCardTerminals;
import stubs.smartcard.StandInSmartcard;

/**
 * PIN change, initialise and reset of the card stand-in through the processors the wizards
 * run. The licence check stays in force: a run through the host is refused before the card is
 * touched, so the other tests begin behind it (basicModifyCredential, what basicRun calls once
 * the licence allows it).
 */
class CredentialProcessorStandInTest {

	StandInSmartcard card;

	String terminal;

	@BeforeEach
	void insertCard() throws Exception {
		card = new StandInSmartcard();
		StandInCardTerminals.getTerminal().insert(card);
		CardSystem.set(new CardSystem(new StandInCardTerminals()));
		terminal = CardSystem.get().getCardTerminals()[0].getName();
		new SmartcardEnvironment();
		Stage.registerCardProduct();
	}

	@AfterEach
	void removeCard() {
		CardSystem.set(null);
		Toolkit.set(null);
	}

	/**
	 * The processor of the factory with the args the host parses from "name=value" words and the
	 * new PIN as the wizard's PIN page hands it on, run behind the licence check; its result
	 * (null), or its failure.
	 */
	Object modify(String factoryId, String newSecret, String... words) throws Exception {
		return modify(factoryId, (Object) newSecret.toCharArray(), words);
	}

	/** As above, with the new PIN in the form given (text as the host parses it, or a list). */
	Object modify(String factoryId, Object newSecret, String... words) throws Exception {
		String[] all = Arrays.copyOf(words, words.length + 1);
		all[words.length] = "cardTerminal=" + terminal;
		IArgs args = Stage.parseArgs(all, 0);
		args.put("newSecret", newSecret);
		CommonCredentialProcessor processor = (CommonCredentialProcessor) ((IFactory<?>) Outlet.get()
				.lookupFactory(factoryId)).createInstance(args);
		processor.basicModifyCredential();
		return processor.getResult();
	}

	/** VERIFY of the global PIN, sent to the card: its status word. */
	int verifyGlobalPin(String pin) {
		byte[] value = pin.getBytes();
		byte[] apdu = new byte[5 + value.length];
		apdu[1] = 0x20;
		apdu[4] = (byte) value.length;
		System.arraycopy(value, 0, apdu, 5, value.length);
		byte[] response = card.process(apdu);
		return ((response[response.length - 2] & 0xFF) << 8) | (response[response.length - 1] & 0xFF);
	}

	@Test
	void theLicenceCheckRefusesBeforeTheCardIsTouched() throws Exception {
		Toolkit.set(new SilentToolkit());
		FunctorException e = assertThrows(FunctorException.class, () -> Stage.run(new String[] { "process",
				CredentialChangerFactory.ID, "cardTerminal=" + terminal, "pin=id=PIN1.Global",
				"secret=" + StandInSmartcard.PIN_GLOBAL, "newSecret=111111" }));
		Throwable cause = e;
		while (cause.getCause() != null && !(cause instanceof CredentialModifierLicenseException)) {
			cause = cause.getCause();
		}
		assertInstanceOf(CredentialModifierLicenseException.class, cause);
		assertTrue(card.getLog().isEmpty());
		assertEquals(0x9000, verifyGlobalPin(StandInSmartcard.PIN_GLOBAL));
	}

	@Test
	void changeSetsTheNewPin() throws Exception {
		modify(CredentialChangerFactory.ID, "111111", "pin=id=PIN1.Global", "secret=" + StandInSmartcard.PIN_GLOBAL);
		assertEquals(0x63C2, verifyGlobalPin(StandInSmartcard.PIN_GLOBAL));
		assertEquals(0x9000, verifyGlobalPin("111111"));
	}

	@Test
	void aWrongPinLowersTheRetryCounterAndChangesNothing() throws Exception {
		assertThrows(FunctorException.class, () -> modify(CredentialChangerFactory.ID, "111111", "pin=id=PIN1.Global",
				"secret=000000"));
		assertEquals(2, card.getRetries(0x00));
		assertEquals(0x9000, verifyGlobalPin(StandInSmartcard.PIN_GLOBAL));
	}

	@Test
	void initialiseReplacesTheTransportPin() throws Exception {
		card.setTransportPin(0x00, "000000");
		modify(CredentialInitializerFactory.ID, "222222", "pin=id=PIN1.Global", "secret=000000");
		assertEquals(0x9000, verifyGlobalPin("222222"));
	}

	@Test
	void changeTakesTheNewPinAsText() throws Exception {
		modify(CredentialChangerFactory.ID, (Object) "111111", "pin=id=PIN1.Global", "secret=" + StandInSmartcard.PIN_GLOBAL);
		assertEquals(0x9000, verifyGlobalPin("111111"));
	}

	@Test
	void initialiseTakesTheNewPinFromAListOfText() throws Exception {
		card.setTransportPin(0x00, "000000");
		modify(CredentialInitializerFactory.ID, List.of("222222"), "pin=id=PIN1.Global", "secret=000000");
		assertEquals(0x9000, verifyGlobalPin("222222"));
	}

	@Test
	void resetWithTheResetCodeUnlocksThePinWithANewValue() throws Exception {
		for (int i = 0; i < 3; i++) {
			verifyGlobalPin("000000");
		}
		assertEquals(0x6983, verifyGlobalPin(StandInSmartcard.PIN_GLOBAL));
		modify(CredentialResetterFactory.ID, "333333", "pin=id=PIN1.Global", "secret=" + StandInSmartcard.PUK_GLOBAL);
		assertEquals(3, card.getRetries(0x00));
		assertEquals(0x9000, verifyGlobalPin("333333"));
	}
}
