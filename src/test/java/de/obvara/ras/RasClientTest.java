/*
 * Runs RasClient against a RasStandIn server started once before all tests with one evidence
 * record, and stopped after the last test. One test checks a successful verification, and one
 * checks three refused requests, each built by the post helper.
 */
package de.obvara.ras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.ras.RasStandIn;

/**
 * The RAS client verifies an evidence against the RAS stand-in.
 */
class RasClientTest {

	static private RasStandIn standIn;

	static private RasStandIn.EvidenceRecord evidence;

	@BeforeAll
	static void start() throws Exception {
		standIn = RasStandIn.start(0);
		// The number is registered with spaces here but posted without them below, so the
		// verification has to match the two forms; the record allows jurisdiction ZertES.
		evidence = standIn.addEvidence("+41 79 000 00 00", "Jane Doe", Set.of("ZertES"), 4);
	}

	@AfterAll
	static void stop() {
		standIn.stop();
	}

	/**
	 * Every request carries the same claimed identity; only the name, number and jurisdiction vary
	 * between the cases.
	 */
	static EvidenceValidationPost post(String distinguishedName, String msisdn, String jurisdiction) {
		EvidenceValidationPost post = new EvidenceValidationPost();
		post.setClaimedIdentity("customer:keyEntity");
		post.setDistinguishedName(distinguishedName);
		post.setMsisdn(msisdn);
		post.setJurisdiction(jurisdiction);
		return post;
	}

	@Test
	void verifiesEvidence() throws Exception {
		// The result must carry the id, serial number and vetter number of the registered record.
		Evidence result = new RasClient(standIn.getBaseUri()).evidencesVerifyPost(post("CN=Jane Doe, C=CH", "+41790000000", "ZertES"));
		assertEquals(evidence.evidenceId(), result.getEvidenceId());
		assertEquals(evidence.serialNumber(), result.getSerialNumber());
		assertEquals(evidence.vetterMsisdn(), result.getVetterMsisdn());
	}

	@Test
	void refusedEvidenceCarriesServerTextAndHint() {
		RasClient client = new RasClient(standIn.getBaseUri());
		// An unknown number: the message must contain both the server's text and the added hint
		// about an expired ID.
		EvidenceVerificationException unknown = assertThrows(EvidenceVerificationException.class,
				() -> client.evidencesVerifyPost(post("CN=Jane Doe", "+41790000099", null)));
		assertTrue(unknown.getMessage().contains("no evidence for +41790000099"), unknown.getMessage());
		assertTrue(unknown.getMessage().contains("Is the ID expired?"), unknown.getMessage());
		// A known number with jurisdiction eIDAS, which the registered record doesn't allow.
		EvidenceVerificationException jurisdiction = assertThrows(EvidenceVerificationException.class,
				() -> client.evidencesVerifyPost(post("CN=Jane Doe", "+41790000000", "eIDAS")));
		assertTrue(jurisdiction.getMessage().contains("requested jurisdiction"), jurisdiction.getMessage());
		// A known number and jurisdiction, but a distinguished name other than the registered
		// name.
		EvidenceVerificationException name = assertThrows(EvidenceVerificationException.class,
				() -> client.evidencesVerifyPost(post("CN=John Roe", "+41790000000", "ZertES")));
		assertTrue(name.getMessage().contains("does not match"), name.getMessage());
	}
}
