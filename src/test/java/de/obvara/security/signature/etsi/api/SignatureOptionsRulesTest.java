/*
 * Checks how signing options are parsed from text and what the parsed values report.
 * ConformanceLevel.create accepts level names in lower or upper case, with or without prefixes
 * such as "B-", "PAdES-B-" or "ADES_B_". It passes an existing level through unchanged and maps
 * null to null. ValidationDataOptions combine a revocation depth and type, and PolicyTools turns
 * "implied" or a dotted OID into a policy reference.
 */
package de.obvara.security.signature.etsi.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.signature.RevocationInfoDepth;
import de.obvara.security.signature.RevocationInfoType;
import de.obvara.security.signature.ValidationDataOptions;
import de.obvara.security.signature.policy.IPolicyId;
import de.obvara.security.signature.policy.ImpliedPolicy;
import de.obvara.security.signature.policy.PolicyTools;
import de.obvara.tools.reflect.ObjectCreationException;

import org.junit.jupiter.api.Test;

/**
 * Parsing of signing options: conformance level, validation data options, policy references.
 */
class SignatureOptionsRulesTest {

	@Test
	void conformanceLevelsAreParsedWithOrWithoutPrefix() {
		assertEquals(ConformanceLevel.T, ConformanceLevel.create("t"));
		assertEquals(ConformanceLevel.LT, ConformanceLevel.create("B-LT"));
		assertEquals(ConformanceLevel.LTA, ConformanceLevel.create("PAdES-B-LTA"));
		assertEquals(ConformanceLevel.B, ConformanceLevel.create("ADES_B_B"));
		// An existing level instance is returned as is.
		assertSame(ConformanceLevel.V, ConformanceLevel.create(ConformanceLevel.V));
		assertNull(ConformanceLevel.create(null));
		// An unknown name throws, unlike the null input above, which gives null.
		assertThrows(IllegalArgumentException.class, () -> ConformanceLevel.create("X"));
		assertFalse(ConformanceLevel.B.isTimestampRequired());
		// V requires validation data but, like B, no timestamp.
		assertTrue(ConformanceLevel.V.isValidationDataRequired());
		assertFalse(ConformanceLevel.V.isTimestampRequired());
	}

	@Test
	void validationDataOptionsFollowDepthAndType() {
		assertFalse(ValidationDataOptions.NONE.isAddValidationData());
		assertFalse(ValidationDataOptions.NONE.isAddRevocationInfoTypeOcsp());
		// Depth ALL with type OCSP asks for OCSP revocation data but not CRLs.
		ValidationDataOptions ocspOnly = new ValidationDataOptions(RevocationInfoDepth.ALL, RevocationInfoType.OCSP);
		assertTrue(ocspOnly.isAddRevocationInfoTypeOcsp());
		assertFalse(ocspOnly.isAddRevocationInfoTypeCrl());
		// The predefined SIGNER options include CRLs.
		assertTrue(ValidationDataOptions.SIGNER.isAddRevocationInfoTypeCrl());
		// configuration values name the items by id
		assertSame(RevocationInfoDepth.ALL, RevocationInfoDepth.META.getItem("all"));
		// Without a configured value, the depth defaults to NONE while the type defaults to ALL.
		assertSame(RevocationInfoDepth.NONE, RevocationInfoDepth.META.getDefault());
		assertSame(RevocationInfoType.ALL, RevocationInfoType.META.getDefault());
	}

	@Test
	void policyReferencesAreCreatedFromText() throws ObjectCreationException {
		assertSame(ImpliedPolicy.INSTANCE, PolicyTools.createPolicyReference("implied"));
		// Surrounding spaces are trimmed before the text is taken as an OID.
		assertEquals("1.2.3.4", ((IPolicyId) PolicyTools.createPolicyReference(" 1.2.3.4 ")).getOID());
		// An OID with no known policy behind it looks up to null.
		assertNull(PolicyTools.lookupPolicy((IPolicyId) PolicyTools.createPolicyReference("1.2.3.4")));
		// Text that is neither "implied" nor an OID is rejected with ObjectCreationException.
		assertThrows(ObjectCreationException.class, () -> PolicyTools.createPolicyReference("no policy"));
	}
}
