/*
 * Posts an encoded OCSP request to a responder over HTTP or HTTPS and decodes the reply into an
 * OCSPResp. sendRequest runs fixed steps in order: encode, open the connection with timeouts,
 * optionally install an SSL socket factory, write the body, check the status code, read the body,
 * decode. Every failure is logged with its cause and rethrown as an OCSPException that carries a
 * localized message. The timeouts and SSLContext are instance settings read on each call, so set
 * them before sending.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.stream.StreamTools;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPResp;

public class OCSPClient {

	private static final Logger Log = PACKAGE.Log;

	private static final MessageBundle Msg = PACKAGE.Messages;

	// give up after 5 seconds
	private int connectTimeout = 5000;

	// give up after 15 seconds
	private int readTimeout = 15000;
	
	/**
	 * Optional; when null, HTTPS connections keep the JVM default socket factory, and it is never
	 * applied to plain HTTP connections.
	 */
	private SSLContext sslContext;

	public OCSPResp sendRequest(OCSPReq req, String uri) throws OCSPException {
		HttpURLConnection con = null;
		OutputStream out = null;
		DataOutputStream dataOut = null;
		InputStream in = null;

		Log.log(Level.FINE, "Sending OCSP request to " + uri);

		byte[] ocspRequest;
		try {
			// Encoding happens before any network work, so a request that cannot be encoded never
			// opens a connection.
			ocspRequest = req.getEncoded();
		} catch (IOException ex) {
			Log.log(Level.WARNING, "Error encoding ocsp request: "
					+ ex.getMessage(), ex);
			throw new OCSPException(Msg
					.getString("CommonPKIOCSPService.HTTPErrorEncodeData"));
		}

		try {
			URL url = new URL(uri);
			// openConnection does not connect yet, so the IOException catch below only covers
			// setup failures; the cast expects an http or https URI, and other schemes raise
			// ClassCastException here instead of an OCSPException.
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(getConnectTimeout());
			con.setReadTimeout(getReadTimeout());
		} catch (MalformedURLException ex) {
			Log.log(Level.WARNING, "Invalid URL (" + uri + "): "
					+ ex.getMessage(), ex);
			throw new OCSPException(Msg.getString(
					"CommonPKIOCSPService.HTTPErrorMalformedURL", uri));
		} catch (IOException ex) {
			Log.log(Level.WARNING, "Connection failed: " + ex.getMessage(), ex);
			throw new OCSPException(Msg.getString(
					"CommonPKIOCSPService.HTTPErrorConnect", uri));
		}
		
		// Must run before the output stream is opened, because the socket factory only applies to
		// a connection that has not connected yet.
		if (con instanceof HttpsURLConnection && getSslContext() != null) {
			((HttpsURLConnection)con).setSSLSocketFactory(getSslContext().getSocketFactory());
		}

		con.setRequestProperty("Content-Type", "application/ocsp-request");
		con.setRequestProperty("Accept", "application/ocsp-response");
		// Enabling output makes HttpURLConnection send the request as a POST whose body is the
		// encoded request.
		con.setDoOutput(true);

		try {
			out = con.getOutputStream();
			dataOut = new DataOutputStream(
					new BufferedOutputStream(out));
			dataOut.write(ocspRequest);
		} catch (IOException ex) {
			Log.log(Level.WARNING, "Error sending request data: "
					+ ex.getMessage(), ex);
			throw new OCSPException(Msg.getString(
					"CommonPKIOCSPService.HTTPErrorSend", uri));
		} finally {
			// closing the wrapper flushes the buffered request data
			StreamTools.close(dataOut);
		}

		int responseCode = -1;
		try {
			// Reading the status code completes the exchange and waits up to the read timeout for
			// the responder.
			responseCode = con.getResponseCode();
		} catch (IOException ex) {
			Log.log(Level.WARNING, "Error getting http response code: "
					+ ex.getMessage(), ex);
			throw new OCSPException(Msg.getString(
					"CommonPKIOCSPService.HTTPErrorReadResponseCode", uri));
		}
		// Any status other than 200 fails, including other 2xx codes; e.g. 500 with reason
		// "Internal Server Error" and body "down" gives the message "Internal Server Error(down)".
		if (responseCode != 200) {
			Log.log(Level.WARNING, "OCSP request failed, RC=" + responseCode);
			String message = getErrorMessage(con);
			throw new OCSPException(Msg.getString(
					"CommonPKIOCSPService.HTTPErrorbadResponse", uri,
					String.valueOf(responseCode), message));
		}

		byte[] responseData = null;
		try {
			in = (InputStream) con.getContent();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// Copies the body one byte at a time until read returns -1; an empty body yields a
			// zero-length array, which then fails to decode.
			int ch = in.read();
			while (ch != -1) {
				buffer.write(ch);
				ch = in.read();
			}
			responseData = buffer.toByteArray();
		} catch (IOException ex) {
			Log.log(Level.WARNING, "Error reading response: " + ex.getMessage(),
					ex);
			throw new OCSPException(Msg.getString(
					"CommonPKIOCSPService.HTTPErrorReadResponseData", uri));
		} finally {
			StreamTools.close(in);
		}

		if (responseData == null) {
			return null;
		}
		try {
			// Only parses the response; the OCSP response status and signature are not checked
			// here and are left to the caller.
			return new OCSPResp(responseData);
		} catch (IOException e) {
			Log.log(Level.WARNING,
					"Error decoding ocsp response: " + e.getMessage(), e);
			throw new OCSPException(Msg
					.getString("CommonPKIOCSPService.HTTPErrorDecodeData"));
		}
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	/**
	 * Milliseconds, as taken by URLConnection.setConnectTimeout; zero means wait indefinitely, and
	 * a negative value makes that call throw IllegalArgumentException inside sendRequest.
	 */
	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	/**
	 * Extract error message in case of error response
	 * 
	 * @param con
	 *            the http connection
	 * @return the response message, followed by the error stream content if
	 *         available
	 */
	protected String getErrorMessage(HttpURLConnection con) {
		// Best effort: IOExceptions while reading the reason phrase or the error body are
		// swallowed so the caller always gets a string, at worst an empty one.
		String message = null;
		try {
			message = con.getResponseMessage();
		} catch (IOException ex) {
		}
		if (message == null) {
			message = "";
		}
		// getErrorStream is null when the server sent no error body; only the reason phrase is
		// then returned, with no parentheses.
		InputStream errorStream = con.getErrorStream();
		if (errorStream == null) {
			return message;
		}
		StringWriter writer = new StringWriter();
		try {
			// Decodes the error body with the platform default charset.
			InputStreamReader reader = new InputStreamReader(errorStream);
			int ch = reader.read();
			while (ch != -1) {
				writer.write(ch);
				ch = reader.read();
			}
		} catch (IOException ex) {
		} finally {
			StreamTools.close(errorStream);
		}
		// If reading failed partway, whatever was read so far still appears inside the
		// parentheses.
		return message + "(" + writer.toString() + ")";
	}
	
	public SSLContext getSslContext() {
		return sslContext;
	}

	public void setSslContext(SSLContext sslContext) {
		this.sslContext = sslContext;
	}
}
