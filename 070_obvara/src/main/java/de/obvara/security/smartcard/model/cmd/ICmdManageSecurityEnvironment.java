/*
 * Declares builders for Manage Security Environment requests (INS 0x22) that set or restore the
 * card's security environment. Each builder picks one control reference template, such as
 * authentication, confidentiality, digital signature or hash. The p2 argument carries that
 * template tag.
 */
package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

public interface ICmdManageSecurityEnvironment extends ICommand {

    /**
     * P1 takes these values in its low nibble. SET is ORed with a usage-qualifier bit, e.g.
     * UQ_CalculationDS 0x40 | SET 0x01 = 0x41. RESTORE 0xf3 already carries its upper bits.
     */
    final static public int RESTORE = 243; // 0xf3

    final static public int SET = 1; // 0x01

    final static public int COMPONENT_DS = 182; // 0xb6

    final static public int COMPONENT_AT = 164; // 0xa4

    final static public int COMPONENT_CT = 184; // 0xb8

    final static public int COMPONENT_HT = 170; // 0xaa

    final static public int COMPONENT_CC = 180; // 0xb4

    final static public int INS = 0x22;

    /**
     * Several qualifiers share a value (0x80 or 0x40). Their meaning depends on the template named
     * in P2, so one value can serve different operations.
     */
    public static final int UQ_ExternalAuth = 0x80;

    public static final int UQ_VerificationDS = 0x80;

    public static final int UQ_InternalAuth = 0x40;

    public static final int UQ_Decipherment = 0x40;

    public static final int UQ_CalculationDS = 0x40;

    public static final int UQ_CalculationHash = 0x40;

    public static final int UQ_GenerationOfKeyPair = 0x40;

    public RequestAPDU createRestore(int p2);

    public RequestAPDU createSetAlgoRefAT(int p2);

    public RequestAPDU createSetAlgoRefCT(int p2);

    public RequestAPDU createSetAlgoRefDS(int p2);

    public RequestAPDU createSetAlgoRefHT(int p2);

    public RequestAPDU createSetKeyRefAndAlgoDS(int p2, byte[] data);

    public RequestAPDU createSetKeyRefAndAlgoRefAT(int p2, int algoRef);

    public RequestAPDU createSetKeyRefAndAlgoRefCT(int p2, int algoRef);

    public RequestAPDU createSetKeyRefAndAlgoRefDS(int p2, int algoRef);

    public RequestAPDU createSetKeyRefAT(int p2);

    public RequestAPDU createSetKeyRefCT(int p2);

    public RequestAPDU createSetKeyRefDS(int p2);

}
