/*
 * Sends one named call to a remote object as an HTTP POST and turns the reply into either a result
 * or an exception. execute runs the context's before-hook and adds the call name as a parameter.
 * It marshals the arguments through the context, encodes them with the encoder the remote object
 * gets from the context, and posts them on the context's shared client. Any status other than 200
 * is turned into an exception by handleError. Otherwise the body is decoded by a decoder chosen
 * from the response headers and passed back through the context's unmarshall. In every case the
 * response body is consumed and the context's finally-hook runs.
 */
package de.obvara.tools.http.rpc;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.http.content.IHttpEntityDecoder;
import de.obvara.tools.http.content.IHttpEntityEncoder;
import de.obvara.tools.remote.RemoteCall;
import de.obvara.tools.remote.RemoteCallConnectException;
import de.obvara.tools.remote.RemoteCallInvocationTargetException;
import de.obvara.tools.remote.RemoteCallMarshallingException;
import de.obvara.tools.remote.RemoteCallProtocolException;
import de.obvara.tools.remote.RemoteCallTimeout;
import de.obvara.tools.remote.RemoteCallUnmarshallingException;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Utility class to access a remote object over http.
 * 
 */
public class HttpRemoteCall extends RemoteCall {

	/**
	 * One POST is built per call object, aimed at the remote object's URL; each execute replaces
	 * its entity before sending.
	 */
	private final HttpPost requestMethod;

	private static final Logger Log = PACKAGE.Log;

	protected HttpRemoteCall(HttpRemoteObject remote, String name) {
		super(remote, name);
		requestMethod = new HttpPost(getRemote().getUrl().toString());
	}

	protected HttpEntity createEntity(IArgs args)
			throws RemoteCallProtocolException {
		IHttpEntityEncoder encoder = selectEncoder(args);
		try {
			return encoder.encode(args);
		} catch (IOException e) {
			throw new RemoteCallMarshallingException(e);
		}
	}

	/**
	 * 
	 * @see de.obvara.tools.remote.RemoteCall#execute()
	 */
	@Override
	public Object execute() throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		HttpResponse response = null;
		HttpClient httpClient = getContext().getHttpClient();

		//
		// requests on the shared client are serialized
		//
		synchronized (httpClient) {
			// Runs inside the lock, so parameters the context adds, such as session parameters,
			// are in place before the arguments are read and marshalled.
			getContext().executeBefore(this);
			// The remote method name travels as the parameter _name, alongside the other
			// parameters.
			addParameter("_name", getName());
			IArgs args = (IArgs) getContext().marshall(getArgs());
			try {
				requestMethod.setEntity(createEntity(args));
				try {
					response = httpClient.execute(requestMethod);
				} catch (ConnectException e) {
					// Connect failures and socket timeouts get their own exception types. Any
					// other failure resets the context, which shuts down the connection manager
					// and drops the client, so the next getHttpClient builds a new one.
					throw new RemoteCallConnectException(e);
				} catch (SocketTimeoutException e) {
					throw new RemoteCallTimeout(e);
				} catch (Exception e) {
					// close connection, try to recover
					getContext().reset();
					throw new RemoteCallProtocolException(e.getMessage(),
							"Protocol-Other", e);
				}
				// handleError always throws, so only a 200 response gets past this check.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					handleError(response);
				}
				//
				// dump cookies
				//
				if (Log.isLoggable(Level.FINE)) {
					// The cookie store is only reachable on AbstractHttpClient, and it is only
					// read when FINE logging is on; only cookie names are logged.
					if (httpClient instanceof AbstractHttpClient) {
						List<Cookie> cookies = ((AbstractHttpClient) httpClient)
								.getCookieStore().getCookies();
						for (Iterator<Cookie> iter = cookies.iterator(); iter
								.hasNext();) {
							Cookie cookie = iter.next();
							Log.log(Level.FINE, "cookie " + cookie.getName());
						}
					}
				}
				// Decoding happens in two steps: the HTTP decoder turns the body into an object,
				// then the context maps that object to the caller's form.
				Object result = unmarshall(response);
				return getContext().unmarshall(result);
			} finally {
				// response stays null when the POST itself failed. Consuming the body of a
				// received response releases its connection. A failure here is only logged, so it
				// cannot replace the result or the exception already in flight.
				if (response != null) {
					if (response.getEntity() != null) {
						try {
							response.getEntity().consumeContent();
						} catch (IOException e) {
							Log.log(Level.INFO, "consume entity content failed ("
									+ e.getMessage() + ")");
						}
					}
				}
				// Runs after success and after every exception raised inside the try, always while
				// the client lock is still held.
				getContext().executeFinally(this);
			}
		}
	}

	/**
	 * 
	 * @see de.obvara.tools.remote.RemoteCall#getContext()
	 * 
	 * @return
	 */
	@Override
	public HttpRemoteContext getContext() {
		return (HttpRemoteContext) super.getContext();
	}

	/**
	 * @see de.obvara.tools.remote.RemoteCall#getRemote()
	 */
	@Override
	public HttpRemoteObject getRemote() {
		return (HttpRemoteObject) super.getRemote();
	}

	protected HttpPost getRequestMethod() {
		return requestMethod;
	}

	/**
	 * A 500 reply is read as a server-side exception. The first body line is split at the first
	 * ';' into class name and message, and the whole body is kept as detail. For example,
	 * "java.lang.IllegalStateException;not ready" gives class java.lang.IllegalStateException and
	 * message "not ready". Without a ';', the class name is also used as the message. Every other
	 * status becomes a protocol exception whose code is the status number.
	 */
	protected void handleError(HttpResponse response)
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		if (statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
			String content;
			try {
				content = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				// If the body cannot be read, this text takes its place; its first line, the
				// exception class, is then parsed as the class name.
				content = e.getClass() + "\n" + "can't read entity content ("
						+ e.getMessage() + ")";
			}
			String extendedResult = StringTools.getFirstLine(content);
			String failedClassName;
			String message;
			String[] parts = extendedResult.split("\\;", 2);
			failedClassName = parts[0];
			if (parts.length > 1) {
				message = parts[1];
			} else {
				message = failedClassName;
			}
			throw new RemoteCallInvocationTargetException(message,
					failedClassName, content);
		}
		throw new RemoteCallProtocolException(statusLine.toString(),
				String.valueOf(statusCode));
	}

	protected IHttpEntityDecoder selectDecoder(Header[] headers) {
		return getRemote().selectDecoder(headers);
	}

	protected IHttpEntityEncoder selectEncoder(Object obj) {
		return getRemote().selectEncoder(obj);
	}

	/**
	 * The decoder is chosen from the response headers, and the same headers are handed to decode.
	 * An IOException while decoding becomes an unmarshalling exception.
	 */
	protected Object unmarshall(HttpResponse response)
			throws RemoteCallProtocolException {
		IHttpEntityDecoder decoder = selectDecoder(response.getAllHeaders());
		HttpEntity entity = response.getEntity();
		try {
			return decoder.decode(response.getAllHeaders(), entity);
		} catch (IOException e) {
			throw new RemoteCallUnmarshallingException(e);
		}
	}

}
