/*
 * Builds PERFORM SECURITY OPERATION command APDUs with INS 0x2A, where the P1/P2 pair selects the
 * operation: 0x9E/0x9A signature, 0x80/0x86 decipher, 0x00/0xBE certificate verification,
 * 0x90/0xA0 hash upload. The shorter signature and decipher overloads delegate with le 0 and
 * padding indicator 0.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdPerformSecurityOperation;

/**
 * An implementation for the PERFORM SECURITY OPERATION command.
 */
public class ISOCmdPerformSecurityOperation extends AbstractCmd implements
    ICmdPerformSecurityOperation {

  public ISOCmdPerformSecurityOperation() {
    super();
  }

  public RequestAPDU createComputeDigitalSignature(byte[] data) {
    return createComputeDigitalSignature(data, 0);
  }

  public RequestAPDU createComputeDigitalSignature(byte[] data, int le) {
    return new RequestAPDU(getCla(), 0x2A, 0x9E, 0x9A, data, le);
  }

  public RequestAPDU createDecipher(byte[] data) {
    return createDecipher(data, 0);
  }

  public RequestAPDU createDecipher(byte[] data, int le) {
    return createDecipher(data, 0, le);
  }

  public RequestAPDU createDecipher(byte[] data, int paddingIndicator, int le) {
    // A padding-indicator byte is prepended to the data: 128 bytes with indicator 0 become 129
    // bytes starting with 0x00; null data fails on data.length.
    byte[] commandData = decipherAddPaddingIndicator(data, 0, data.length,
        paddingIndicator);
    return new RequestAPDU(getCla(), 0x2A, 0x80, 0x86, commandData, le);
  }

  public RequestAPDU createVerifyCertificate(byte[] cvc) {
    return new RequestAPDU(getCla(), 0x2A, 0x00, 0xBE, cvc);
  }

  public RequestAPDU createHashUpload(byte[] data) {
    // wrap the hash value in a 0x90 tagged data object
    byte[] buf = new byte[data.length + 2];
    buf[0] = (byte) 0x90;
    buf[1] = (byte) data.length;
    System.arraycopy(data, 0, buf, 2, data.length);
    return new RequestAPDU(getCla(), 0x2A, 0x90, 0xA0, buf);
  }

  protected byte[] decipherAddPaddingIndicator(byte[] data, int offset,
      int length, int paddingIndicator) {
    // The copy is one byte longer than length; offset and length must lie within data or arraycopy
    // throws.
    byte[] result = new byte[length + 1];
    result[0] = (byte) paddingIndicator;
    System.arraycopy(data, offset, result, 1, length);
    return result;
  }

  public Class getCommandType() {
    return ICmdPerformSecurityOperation.class;
  }

  public int getIns() {
    return 0x2A;
  }
}
