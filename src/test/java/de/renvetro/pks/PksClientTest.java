/*
 * Starts PksStandIn once for the class, registers two cards, and builds the generated service
 * clients from the WSDL URLs it serves. The server and its card state are shared by both tests and
 * stopped after all of them. Each service call returns XML text, which parse turns into a
 * SperrungErgebnis to read its code.
 */
package de.renvetro.pks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.net.URL;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.renvetro.pks.freischaltung.FreischaltungService;
import de.renvetro.pks.freischaltung.FreischaltungService_Service;
import de.renvetro.pks.sperrung.SperrungService;
import de.renvetro.pks.sperrung.SperrungService_Service;
import stubs.pks.PksCards;
import stubs.pks.PksStandIn;

/**
 * The generated PKS clients activate and block a card against the in-process PKS stand-in.
 */
class PksClientTest {

	static private PksStandIn standIn;

	static private FreischaltungService freischaltung;

	static private SperrungService sperrung;

	@BeforeAll
	static void start() throws Exception {
		standIn = PksStandIn.start(0);
		// Card 4711 has reference number R-4711, password "secret", and certificate-state values
		// that a successful freischalten answer must echo.
		standIn.getCards().addCard("4711", "R-4711", "secret").setCertificateState("http://ocsp.example/", "MEMwQTA%3D");
		// Card 4712 has no reference number.
		standIn.getCards().addCard("4712", null, "other");
		freischaltung = new FreischaltungService_Service(new URL(standIn.getFreischaltungWsdl()), FreischaltungService_Service.SERVICE)
				.getFreischaltungServicePort();
		sperrung = new SperrungService_Service(new URL(standIn.getSperrungWsdl()), SperrungService_Service.SERVICE).getSperrungServicePort();
	}

	@AfterAll
	static void stop() throws Exception {
		standIn.stop();
	}

	static SperrungErgebnis parse(String xml) throws Exception {
		// parse builds a new JAXBContext on every call.
		return (SperrungErgebnis) JAXBContext.newInstance(SperrungErgebnis.class).createUnmarshaller().unmarshal(new StringReader(xml));
	}

	@Test
	void activateThenBlock() throws Exception {
		SperrungErgebnis activated = parse(freischaltung.freischalten("4711", "secret"));
		assertEquals(PksCards.RC_OK, activated.getCode());
		assertEquals("http://ocsp.example/", activated.getOcspUrl());
		assertEquals("MEMwQTA%3D", activated.getCertificateId());
		// A second freischalten on the same card returns the already-activated code.
		assertEquals(PksCards.RC_ALREADY_ACTIVATED, parse(freischaltung.freischalten("4711", "secret")).getCode());

		// sperren identifies the card by its reference number. Once the card is blocked, both
		// sperren and freischalten answer with the already-revoked code.
		assertEquals(PksCards.RC_OK, parse(sperrung.sperren("R-4711", "secret")).getCode());
		assertEquals(PksCards.RC_ALREADY_REVOKED, parse(sperrung.sperren("R-4711", "secret")).getCode());
		assertEquals(PksCards.RC_ALREADY_REVOKED, parse(freischaltung.freischalten("4711", "secret")).getCode());
	}

	@Test
	void refusesWrongCardOrPassword() throws Exception {
		// the generated client mains send empty strings
		assertEquals(PksCards.RC_INVALID_PASSWORD_OR_CARDNO, parse(freischaltung.freischalten("", "")).getCode());
		// A known card number with another card's password is refused.
		assertEquals(PksCards.RC_INVALID_PASSWORD_OR_CARDNO, parse(freischaltung.freischalten("4712", "secret")).getCode());
		// a card without a reference number is blocked by its card number, not by another's
		assertEquals(PksCards.RC_INVALID_PASSWORD_OR_CARDNO, parse(sperrung.sperren("R-4711", "other")).getCode());
		// Card 4712 has no reference number, so sperren accepts its card number.
		assertEquals(PksCards.RC_OK, parse(sperrung.sperren("4712", "other")).getCode());
	}
}
