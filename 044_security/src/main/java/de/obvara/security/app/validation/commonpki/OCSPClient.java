/*
 * Sends an OCSP request by HTTP POST and decodes the reply. The timeouts and SSL context set on an
 * instance are read on each sendRequest call, which builds a new client, posts the encoded
 * request, requires status 200 and parses the body. Every failure on this path is reported as
 * OCSPException.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.tools.http.httpcomponents.StandardHttpClientBuilder;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPResp;

public class OCSPClient {

	private static final ILogger Log = PACKAGE.Log;
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Defaults in milliseconds, passed to the client builder as the connect and socket timeouts.
	 */
	private int connectTimeout = 5000;
	private int readTimeout = 15000;
	/**
	 * Null unless set, and passed unchanged to the client builder.
	 */
	private SSLContext sslContext;

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public SSLContext getSslContext() {
		return sslContext;
	}

	public OCSPResp sendRequest(OCSPReq request, String url) throws OCSPException {
		Log.log(Level.DEBUG, "Sending OCSP request to " + url);
		byte[] requestData = null;
		try {
			// Encoding happens before any connection is opened, so a request that cannot be
			// encoded never reaches the network.
			requestData = request.getEncoded();
		} catch (IOException e) {
			Log.log(Level.WARN, "Error encoding ocsp request: " + e.getMessage(), e);
			throw new OCSPException(
					Msg.getString("CommonPKIOCSPService.HTTPErrorEncodeData"));
		}

		StandardHttpClientBuilder clientBuilder = new StandardHttpClientBuilder()
				.setConnectTimeout(getConnectTimeout())
				.setSocketTimeout(getReadTimeout());
		clientBuilder.setSSLContext(getSslContext());

		HttpEntity entity = null;
		// The client is closed by try-with-resources, and the entity is kept outside the block so
		// the finally clause can drain it even when the status check throws.
		try (CloseableHttpClient client = clientBuilder.build()) {
			HttpPost method = new HttpPost(url);
			method.addHeader("Content-Type", "application/ocsp-request");
			method.addHeader("Accept", "application/ocsp-response");
			method.setEntity(new ByteArrayEntity(requestData));
			HttpResponse response = client.execute(method);
			entity = response.getEntity();
			// Any status other than 200, including other 2xx codes, is rejected before the body is
			// read.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.log(Level.WARN,
						"OCSP request failed, RC=" + response.getStatusLine().getStatusCode());
				String responseMsg = response.getStatusLine().toString();
				throw new OCSPException(Msg.getString("CommonPKIOCSPService.HTTPErrorbadResponse",
						url, String.valueOf(response.getStatusLine().getStatusCode()),
						responseMsg));
			}
			byte[] responseData = EntityUtils.toByteArray(entity);
			try {
				// Only the response envelope is parsed here; its response status and contents are
				// not checked.
				OCSPResp resp = new OCSPResp(responseData);
				return resp;
			} catch (IOException e) {
				Log.log(Level.WARN, "Error decoding ocsp response: " + e.getMessage(), e);
				throw new OCSPException(
						Msg.getString("CommonPKIOCSPService.HTTPErrorDecodeData"));
			}
		} catch (IOException e) {
			// Connection and transport errors, and failures while reading the body, are wrapped as
			// OCSPException.
			throw new OCSPException(e);
		} finally {
			EntityUtils.consumeQuietly(entity);
		}
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public void setSslContext(SSLContext sslContext) {
		this.sslContext = sslContext;
	}

}
