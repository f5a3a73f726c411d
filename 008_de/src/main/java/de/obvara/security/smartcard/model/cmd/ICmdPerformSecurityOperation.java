/*
 * Constants and factory methods for the perform security operation command, INS 2A, covering
 * signature computation, deciphering, hash upload and certificate verification; implementations
 * return the request APDU for each.
 */
package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

public interface ICmdPerformSecurityOperation extends ICommand {
	// INS

	int INS = 0x2A;

	// P1 P2 Qualifiers
	int PSO_CDS = 0x9E;

	int PSO_CDS_DATA = 0x9A;

	/**
	 * PSO_CDS_DATA and PSO_CDS_DATA_OBJECTS share the value 0x9A, so code matching on P1/P2 cannot
	 * distinguish them.
	 */
	int PSO_CDS_DATA_OBJECTS = 0x9A;

	int PSO_CDS_DATA_OBJECTS_VALUE = 0xAC;

	int PSO_DEC = 0x80;

	int PSO_DEC_P2 = 0x86;

	int PSO_HASH = 0x90;

	int PSO_HASH_UPLOAD = 0xA0;

	int PADDING_NO_PADDING = 0x00;

	// Methods

	RequestAPDU createComputeDigitalSignature(byte[] hash);

	RequestAPDU createComputeDigitalSignature(byte[] hash, int algoRef);

	RequestAPDU createDecipher(byte[] data);

	RequestAPDU createDecipher(byte[] data, int algoRef);

	RequestAPDU createDecipher(byte[] data, int algoRef, int reference);

	RequestAPDU createHashUpload(byte[] hash);

	RequestAPDU createVerifyCertificate(byte[] cvc);
}
