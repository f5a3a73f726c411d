/*
 * Frames CMP messages for TCP and exchanges them over one socket, which is the only shared state.
 * open connects to the configured host and port (by default localhost and 829). send drops bytes
 * already waiting, writes one framed request and blocks for one framed reply. close drops the
 * socket so a later open can reconnect. Each frame is a four-byte length counting three header
 * bytes plus the DER payload, then version, flags and type bytes.
 */
package de.obvara.security.cmp;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.logging.Logger;

import org.bouncycastle.asn1.cmp.PKIMessage;

/**
 * An TCP based CMP "full stack" connection.
 * 
 */
public class TCPCMPConnection implements ICMPConnection {

  private Logger Log = PACKAGE.Log;

  private String host;

  private int port;

  private Socket socket;

  /**
   * Create a new connection with default configuration
   * 
   */
  public TCPCMPConnection() {
    this("localhost", 829);
  }

  /**
   * Create a new connection configured on default port 829 of remote host
   * host.
   * 
   * @param host
   */
  public TCPCMPConnection(String host) {
    this(host, 829);
  }

  public TCPCMPConnection(String host, int port) {
    setHost(host);
    setPort(port);
  }

  public void close() throws IOException {
    if (socket == null) {
      return;
    }
    socket.close();
    socket = null;
  }

  /**
   * Outbound header is version 10, flags 0 and type 0. For a 100-byte encoding the length field
   * holds 103 and the returned array is 107 bytes.
   */
  protected byte[] createTcpMessage(PKIMessage message) throws IOException {
    byte[] asn1EncodedData = message.getEncoded();
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    DataOutputStream dataOutputStream = new DataOutputStream(
        byteArrayOutputStream);
    dataOutputStream.writeInt(3 + asn1EncodedData.length);
    dataOutputStream.writeByte(10);
    dataOutputStream.writeByte(0);
    dataOutputStream.writeByte(0);
    dataOutputStream.write(asn1EncodedData);
    dataOutputStream.flush();
    byte[] rawMessage = byteArrayOutputStream.toByteArray();
    return rawMessage;
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  public void open() throws IOException {
    socket = new Socket(getHost(), getPort());
  }

  /**
   * Read a message
   * 
   * Parse the message header and extract the message size (from partially the
   * message) to copy the complete message into a byte array as it arrives.
   * 
   * @param in
   * @return
   */
  protected PKIMessage readPKIMessage(InputStream in, boolean close)
      throws CMPException, IOException {
    ByteArrayOutputStream headerBAOS = new ByteArrayOutputStream();
    DataOutputStream headerDOS = new DataOutputStream(headerBAOS);
    DataInputStream dataIn = new DataInputStream(in);
    // If the stream ends before four bytes arrive, this stays 0, and a declared length of 0 gives
    // the same null result instead of an error.
    int totalLength = 0;
    try {
      totalLength = dataIn.readInt();
    } catch (EOFException e) {
      // no real exception to report here
    }
    if (totalLength == 0) {
      return null;
    }
    if (totalLength < 3) {
      throw new CMPException("Invalid message length " + totalLength + ".");
    }
    headerDOS.writeInt(totalLength);
    byte version = dataIn.readByte();
    headerDOS.writeByte(version);
    byte pd = dataIn.readByte();
    // the close flag only affects the copied header, not the received flags
    headerDOS.writeByte(close ? pd | 1 : pd);
    byte msgType = dataIn.readByte();
    headerDOS.writeByte(msgType);
    headerDOS.close();
    byte[] header = headerBAOS.toByteArray();
    int headerSize = header.length;
    // The length field leaves out its own four bytes, so a declared 103 means 107 bytes in total:
    // the seven header bytes already copied plus 100 payload bytes read by the loop.
    long expected = (long) totalLength + 4;
    ByteArrayOutputStream messageBAOS = new ByteArrayOutputStream();
    messageBAOS.write(header);
    byte[] buffer = new byte[4096];
    long read = 0;
    // Reads at most 4096 bytes at a time and never past the frame end. If the stream ends early
    // the loop stops and the shortfall is reported below.
    for (read = headerSize; read < expected;) {
      int n = dataIn.read(buffer, 0,
          (int) Math.min(buffer.length, expected - read));
      if (n < 0) {
        break;
      }
      messageBAOS.write(buffer, 0, n);
      read += n;
    }
    byte[] result = messageBAOS.toByteArray();
    // Only version 10 and type 5 are accepted, and both are checked after the body has been read.
    if (version != 0x0a) {
      throw new CMPException("Wrong version. Is " + version + " should be "
          + 0x0a + ".");
    }
    if (msgType != 0x05) {
      throw new CMPException("Wrong message type. Is " + msgType
          + " should be " + 0x05 + ".");
    }
    if (result == null || expected <= headerSize) {
      throw new CMPException("Nothing received from host.");
    } else if (result != null && expected != read) {
      throw new CMPException("Only " + read + " has been read when "
          + expected + " should have been read.");
    } else {
      // The host's close flag counts only for a complete frame: the socket is closed and the call
      // fails instead of returning the message.
      if ((pd & 0x01) > 0) {
        close();
        throw new CMPException("Closing socket on request from host.");
      }
      byte[] asnMessage = new byte[result.length - headerSize];
      System.arraycopy(result, headerSize, asnMessage, 0,
          asnMessage.length);
      return PKIMessage.getInstance(asnMessage);
    }
  }

  /**
   * open must come first, because this reads the socket field directly.
   */
  public PKIMessage send(PKIMessage message) throws CMPException, IOException {
    InputStream in = socket.getInputStream();
    OutputStream out = new BufferedOutputStream(socket.getOutputStream());
    skipJunk(in);
    write(out, message);
    return readPKIMessage(in, false);
  }

  public void setHost(String host) {
    this.host = host;
  }

  public void setPort(int port) {
    this.port = port;
  }

  /**
   * available() counts bytes readable without blocking, so stale input such as a late earlier
   * reply is dropped. The loop repeats because skip may drop fewer bytes than asked.
   */
  protected void skipJunk(InputStream in) throws IOException {
    for (;;) {
      int junk = in.available();
      if (junk < 1)
        return;
      in.skip(junk);
      Log.finer(junk + " junk bytes skipped.");
    }
  }

  protected void write(OutputStream out, PKIMessage message) throws IOException {
    out.write(createTcpMessage(message));
    out.flush();
  }
}
