package de.obvara.security.cmp;

import java.io.IOException;

import org.bouncycastle.asn1.cmp.PKIMessage;

/**
 * A connection to a CMP (RFC 4210) server: a request message is sent and the server's answer
 * returned.
 */
public interface ICMPConnection {

	public void open() throws IOException;

	public PKIMessage send(PKIMessage message) throws CMPException, IOException;

	public void close() throws IOException;

}
