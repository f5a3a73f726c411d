/*
 * Checks IP name constraints, where an 8-byte subtree holds four address bytes followed by four
 * mask bytes. Exclusion and permission use the same subtree, with opposite results for an address
 * inside it and one outside it.
 */
package de.obvara.security.standard.validation.isismtt;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Name constraints on IP addresses: a subtree is an address with its netmask.
 */
class ISISMTTCertificatePathValidatorToolsTest {

	@Test
	void ipSubtreesMatchByAddressAndMask() {
		byte[] subtree = { 10, 0, 0, 0, (byte) 255, 0, 0, 0 };
		byte[] inside = { 10, 1, 2, 3 };
		byte[] outside = { 11, 1, 2, 3 };
		Set excluded = ISISMTTCertificatePathValidatorTools.unionIP(new HashSet(), subtree);
		// checkExcludedIP answers false for an address inside an excluded subtree and true for one
		// outside it.
		assertFalse(ISISMTTCertificatePathValidatorTools.checkExcludedIP(excluded, inside));
		assertTrue(ISISMTTCertificatePathValidatorTools.checkExcludedIP(excluded, outside));
		Set permitted = ISISMTTCertificatePathValidatorTools.intersectIP(new HashSet(), subtree);
		assertTrue(ISISMTTCertificatePathValidatorTools.checkPermittedIP(permitted, inside));
		assertFalse(ISISMTTCertificatePathValidatorTools.checkPermittedIP(permitted, outside));
	}
}
