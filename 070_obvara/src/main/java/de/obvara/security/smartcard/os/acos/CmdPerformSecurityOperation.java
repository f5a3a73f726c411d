/*
 * Builds the ACOS variant of the hash upload for Perform Security Operation: the hash is sent as
 * command data, with fixed instruction and parameter bytes and P2 set to PSO_PUT_HASH.
 */
package de.obvara.security.smartcard.os.acos;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.iso.cmd.ISOCmdPerformSecurityOperation;

/**
 * Create an "Perform Security Operation" for ACOS
 */
public class CmdPerformSecurityOperation extends ISOCmdPerformSecurityOperation {

	public static final int PSO_PUT_HASH = 0x81;

	@Override
	public RequestAPDU createHashUpload(byte[] hash) {
		return new RequestAPDU(getCla(), 0x2a, 0x90, PSO_PUT_HASH, hash);
	}

}
