/*
 * Downloads CRL bytes over HTTP. The interface method casts the access info to
 * RemoteAccessInfoHTTP and passes its url to the protected download. That method opens a
 * connection, rejects any status other than 200, and copies the response body into memory.
 */
package de.obvara.security.crl.remote;

import de.obvara.security.crl.IRemoteAccessInfo;
import de.obvara.security.crl.IRemoteAccessor;
import de.obvara.tools.stream.StreamTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RemoteAccessorHTTP implements IRemoteAccessor {

    public RemoteAccessorHTTP() {
        super();
    }

    /**
     * Downloads the CRL from the endpoint specified by info
     * 
     * @param info
     * @return The CRL bytes or null if interrupted
     * @exception IOException
     */
    @Override
    public byte[] download(IRemoteAccessInfo info) throws IOException {
        // Passing an info of any other type raises ClassCastException.
        return download(((RemoteAccessInfoHTTP) info).getUrl());
    }

    protected byte[] download(String url) throws IOException {
        URL targetURL = new URL(url);
        HttpURLConnection targetURLConnection = (HttpURLConnection) targetURL.openConnection();
        int status = targetURLConnection.getResponseCode();
        // A non-200 reply, for example 404, becomes an IOException reading "Bad Response: 404 (Not
        // Found)" before any body is read.
        if (status != HttpURLConnection.HTTP_OK) {
            String message = targetURLConnection.getResponseMessage();
            throw new IOException("Bad Response: " + status + " (" + message //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    + ")"); //$NON-NLS-1$
        }
        InputStream in = null;
        try {
            in = (InputStream) targetURLConnection.getContent();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Reads one byte at a time and checks the interrupt flag before storing each byte; an
            // interrupt returns null and discards the partial data without clearing the flag.
            int ch = in.read();
            while (ch != -1) {
                if (Thread.currentThread().isInterrupted()) {
                    return null;
                }
                buffer.write(ch);
                ch = in.read();
            }
            return buffer.toByteArray();
        } finally {
            // Runs on every exit path, including the interrupted return and any read failure.
            StreamTools.close(in);
        }
    }
}
