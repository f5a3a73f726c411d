/*
 * Tests the ETSI validation report builders on hand-made validation states. It checks how a state
 * and a flag map to a main indication, and which URI is written into a built ValidationStatusType.
 * It checks that indication, sub-indication and change-level enums round-trip through their URIs,
 * and that a document timestamp entry with an empty signature container yields no report. It also
 * checks that ValidationObjectContext creates each validation object once per key and numbers its
 * IDs.
 */
package de.obvara.security.report.etsi.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.report.etsi.ChangeLevel;
import de.obvara.security.report.etsi.StatusMainIndication;
import de.obvara.security.report.etsi.StatusSubIndication;
import de.obvara.security.standard.validation.VSDefault;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.standard.validation.VSTimestamp;
import de.obvara.security.standard.validation.VSTimestampEntry;
import de.obvara.security.validation.IValidationState;

import java.util.concurrent.atomic.AtomicInteger;

import org.etsi.uri._019102.v1_2.ValidationObjectType;
import org.etsi.uri._019102.v1_2.ValidationStatusType;
import org.junit.jupiter.api.Test;

/**
 * ETSI report building from validation states: indications, their URIs and the validation
 * objects of a report.
 */
class ReportStatusTest {

	@Test
	void mainIndicationOfState() throws BuilderException {
		// A valid state gives TOTAL_PASSED, an invalid one FAILED and an unknown one
		// INDETERMINATE, and a null state is also INDETERMINATE rather than an error.
		assertSame(StatusMainIndication.TOTAL_PASSED,
				ValidationStatusBuilder.getMainIndication(new VSDefault(IValidationState.STATE_VALID), true));
		assertSame(StatusMainIndication.FAILED,
				ValidationStatusBuilder.getMainIndication(new VSDefault(IValidationState.STATE_INVALID), false));
		assertSame(StatusMainIndication.INDETERMINATE,
				ValidationStatusBuilder.getMainIndication(new VSDefault(IValidationState.STATE_UNKNOWN), true));
		assertSame(StatusMainIndication.INDETERMINATE, ValidationStatusBuilder.getMainIndication(null, true));

		// With the flag true, the invalid state is written as the total-failed URI, while
		// getMainIndication with false returned plain FAILED above.
		ValidationStatusType status = new ValidationStatusBuilder(new ValidationReportBuilderContext(),
				new VSDefault(IValidationState.STATE_INVALID), true).build();
		assertEquals("urn:etsi:019102:mainindication:total-failed", status.getMainIndication());
	}

	@Test
	void urisRoundTrip() {
		// Each main indication's URI parses back to the same constant, so no two values share a
		// URI.
		for (StatusMainIndication value : StatusMainIndication.values()) {
			assertSame(value, StatusMainIndication.ofUri(value.getUri()).get());
		}
		assertTrue(StatusMainIndication.TOTAL_FAILED.isFailed());
		assertFalse(StatusMainIndication.INDETERMINATE.isPassed());
		// An unknown URI gives an empty result rather than an exception.
		assertFalse(StatusMainIndication.ofUri("urn:other").isPresent());
		// As HASH_FAILURE shows, a sub-indication URI ends with the constant's name in upper case.
		assertEquals("urn:etsi:019102:subindication:HASH_FAILURE", StatusSubIndication.HASH_FAILURE.getUri());
		assertSame(StatusSubIndication.REVOKED, StatusSubIndication.ofUri(StatusSubIndication.REVOKED.getUri()).get());
		assertSame(ChangeLevel.UNCHANGED, ChangeLevel.ofUri(ChangeLevel.UNCHANGED.getUri()).get());
		assertSame(ChangeLevel.UNDEFINED, ChangeLevel.ofValue(-1));
		assertSame(ChangeLevel.SIGNATURE, ChangeLevel.ofValue(3));
		assertSame(ChangeLevel.CHANGED, ChangeLevel.ofValue(7));
	}

	@Test
	void documentTimestampWithoutSignatureEntryHasNoReport() throws BuilderException {
		VSTimestamp timestamp = new VSTimestamp(null, IValidationState.STATE_VALID);
		// The signature container is built from null, and with it the timestamp builder below
		// finds no signature entry.
		timestamp.setSignatureState(new VSSignatureContainer(null));
		VSTimestampEntry entry = new VSTimestampEntry(null, IValidationState.STATE_VALID);
		entry.setTimestampState(timestamp);
		// The builder returns null for this case instead of throwing a BuilderException.
		assertNull(new VODocumentTimestampBuilder(new ValidationReportBuilderContext(), entry)
				.createValidationReport());
	}

	@Test
	void validationObjectsAreCreatedOncePerKey() {
		ValidationObjectContext context = new ValidationObjectContext();
		AtomicInteger created = new AtomicInteger();
		Object key = new Object();
		// The factory runs only when the key is missing, so the second call reuses the first
		// object and the counter stays at 1.
		ValidationObjectType first = context.getOrCreateValidationObject(key, () -> {
			created.incrementAndGet();
			return new ValidationObjectType();
		});
		ValidationObjectType second = context.getOrCreateValidationObject(key, () -> {
			created.incrementAndGet();
			return new ValidationObjectType();
		});
		assertSame(first, second);
		assertEquals(1, created.get());
		// The first object created gets the ID "VO-1".
		assertEquals("VO-1", first.getId());
		// A factory that returns null gives null, and nothing is registered, so the context still
		// holds one object.
		assertEquals(null, context.getOrCreateValidationObject(new Object(), () -> null));
		assertEquals(1, context.getValidationObjects().size());
	}

}
