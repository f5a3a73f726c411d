package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

public interface ICmdPerformSecurityOperation extends ICommand {

    /**
     * One instruction byte covers all operations; the P2 constants below select which operation is
     * run.
     */
    final static public int INS = 0x2a;

    // default padding options
    final static public int PADDING_NO_PADDING = 0x00;
    // p2 values for decipher
    final static public int PSO_DEC = 0x80;
    /**
     * For cards that expect this value, pass it through createDecipher(data, padding, p2) instead
     * of relying on PSO_DEC.
     */
    final static public int PSO_DEC_P2 = 0x86;
    // p2 values for computeDigitalSignature
    final static public int PSO_CDS = 0x9e;
    // p2 values of Hash operation
    final static public int PSO_HASH = 0x90;
    // p2 values of certain cards
    final static public int PSO_CDS_DATA = 0x9a;
    /**
     * PSO_CDS_DATA and PSO_CDS_DATA_OBJECTS share 0x9a, so value comparisons cannot distinguish
     * them.
     */
    final static public int PSO_HASH_UPLOAD = 0xa0;
    final static public int PSO_CDS_DATA_OBJECTS_VALUE = 0xac;
    final static public int PSO_CDS_DATA_OBJECTS = 0x9a;

    /**
     * Create a PSO command to compute a signature.
     *
     * @return A command to compute a signature.
     */
    RequestAPDU createComputeDigitalSignature(byte[] data);

    /**
     * Create a PSO command to compute a signature.
     *
     * @return A command to compute a signature.
     */
    RequestAPDU createComputeDigitalSignature(byte[] data, int padding);

    /**
     * Create a PSO command to decipher data using the standard padding.
     *
     * @return A PSO command to decipher data.
     */
    RequestAPDU createDecipher(byte[] data);

    /**
     * Create a PSO command to decipher data.
     *
     * @return A PSO command to decipher data.
     */
    RequestAPDU createDecipher(byte[] data, int padding);

    /**
     * Create a PSO command to decipher data using a non-standard p2 value.
     *
     * @return A PSO command to decipher data.
     */
    RequestAPDU createDecipher(byte[] data, int padding, int p2);

    /**
     * Create a PSO command to upload a hash.
     *
     * @return A command to upload a hash.
     */
    RequestAPDU createHashUpload(byte[] data);

}
