/*
 * Constants and factory methods for the manage security environment command, INS 22: P1/P2
 * qualifiers, control reference template tags and usage qualifiers. Each factory returns a request
 * APDU that sets an algorithm reference, a key reference or both in one template, or that restores
 * an environment.
 */
package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

public interface ICmdManageSecurityEnvironment extends ICommand {

	// INS

	int INS = 0x22;

	// P1 P2 Qualifiers
	int SET = 0x01;

	int RESTORE = 0xF3;

	// Control reference template tags

	int COMPONENT_AT = 0xA4;

	int COMPONENT_HT = 0xAA;

	int COMPONENT_DS = 0xB6;

	int COMPONENT_CC = 0xB4;

	int COMPONENT_CT = 0xB8;

	// Usage qualifiers

	int UQ_Decipherment = 0x40;

	/**
	 * Several usage qualifiers share the value 0x40 or 0x80, so they cannot be told apart by
	 * value; only the constant name shows the intended template.
	 */
	int UQ_InternalAuth = 0x40;

	int UQ_ExternalAuth = 0x80;

	int UQ_VerificationDS = 0x80;

	int UQ_CalculationDS = 0x40;

	int UQ_GenerationOfKeyPair = 0x40;

	int UQ_CalculationHash = 0x40;

	// Methods

	RequestAPDU createRestore(int algoRef);

	RequestAPDU createSetAlgoRefAT(int algoRef);

	RequestAPDU createSetAlgoRefCT(int algoRef);

	RequestAPDU createSetAlgoRefDS(int algoRef);

	RequestAPDU createSetAlgoRefHT(int algoRef);

	RequestAPDU createSetKeyRefAndAlgoAT(int uq, byte[] algoRef);

	RequestAPDU createSetKeyRefAndAlgoDS(int uq, byte[] algoRef);

	RequestAPDU createSetKeyRefAndAlgoRefAT(int uq, int algoRef);

	RequestAPDU createSetKeyRefAndAlgoRefCT(int uq, int algoRef);

	RequestAPDU createSetKeyRefAndAlgoRefDS(int uq, int algoRef);

	RequestAPDU createSetKeyRefAT(int keyRef);

	RequestAPDU createSetKeyRefCT(int keyRef);

	RequestAPDU createSetKeyRefDS(int keyRef);
}
