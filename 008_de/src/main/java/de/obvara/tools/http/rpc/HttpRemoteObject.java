/*
 * Represents one remote object at a fixed URL and creates HttpRemoteCall objects that share this
 * object's HttpRemoteContext. invoke copies argument bindings into call parameters, executes the
 * call, and wraps remote and protocol errors in MethodExecutionException. checkConnection runs a
 * ping call and reports failure as IOException. Encoder and decoder selection is forwarded to the
 * context.
 */
package de.obvara.tools.http.rpc;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.http.content.IHttpEntityDecoder;
import de.obvara.tools.http.content.IHttpEntityEncoder;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.MethodExecutionException;
import de.obvara.tools.remote.RemoteCall;
import de.obvara.tools.remote.RemoteCallInvocationTargetException;
import de.obvara.tools.remote.RemoteCallProtocolException;
import de.obvara.tools.remote.RemoteObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import org.apache.http.Header;

public class HttpRemoteObject extends RemoteObject {

	/**
	 * Fixed at construction; every call created here posts to this URL.
	 */
	private final URL url;

	/**
	 * @param context
	 * @param urlSpec
	 */
	public HttpRemoteObject(HttpRemoteContext context, String urlSpec)
			throws MalformedURLException {
		this(context, new URL(urlSpec));
	}

	/**
	 * @param context
	 * @param host
	 * @param port
	 * @param protocol
	 *            The protocol id.
	 * @param file
	 *            The path component.
	 * @throws MalformedURLException
	 */
	public HttpRemoteObject(HttpRemoteContext context, String host, int port,
			String protocol, String file) throws MalformedURLException {
		this(context, new URL(protocol, host, port, file));
	}

	/**
	 * @param context
	 * @param url
	 */
	public HttpRemoteObject(HttpRemoteContext context, URL url) {
		super(context);
		this.url = url;
	}

	/**
	 * Check a connection to this remote object
	 * 
	 * @throws IOException
	 */
	public void checkConnection() throws IOException {
		// A ping is just an ordinary call with this reserved name, so it goes through the same
		// session, encoding and error handling as any other call.
		RemoteCall call = new HttpRemoteCall(this, "_OnSystem:ping");
		try {
			call.execute();
		} catch (RemoteCallInvocationTargetException e) {
			throw new IOException(e);
		} catch (RemoteCallProtocolException e) {
			// When a protocol exception wraps an I/O error, that original IOException is rethrown
			// unchanged; any other failure is wrapped in a new IOException.
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			if (cause instanceof IOException) {
				throw (IOException) cause;
			}
			throw new IOException(e);
		}
	}

	/**
	 * @see de.obvara.tools.remote.RemoteObject#createCall(java.lang.String)
	 */
	@Override
	public RemoteCall createCall(String name) {
		return new HttpRemoteCall(this, name);
	}

	/**
	 * @see de.obvara.tools.remote.RemoteObject#getContext()
	 */
	@Override
	public HttpRemoteContext getContext() {
		return (HttpRemoteContext) super.getContext();
	}

	public String getHost() {
		return url.getHost();
	}

	public int getPort() {
		// Returns -1 when the URL has no explicit port, as java.net.URL does.
		return url.getPort();
	}

	public URL getUrl() {
		return url;
	}

	/**
	 * Invoke the remote method with the given name; unnamed arguments are
	 * passed with their position as name.
	 */
	public Object invoke(String name, IArgs args) throws MethodException {
		// Named bindings keep their names. Unnamed ones are named by their position among all
		// bindings, since index also counts named ones. For example, bindings (a=1, 2, b=3, 4)
		// become parameters a, "1", b and "3".
		RemoteCall call = createCall(name);
		int index = 0;
		try {
			for (Iterator<IArgs.IBinding> it = args.bindings(); it.hasNext();) {
				IArgs.IBinding binding = it.next();
				if (binding.getName() != null) {
					call.addParameter(binding.getName(), binding.getValue());
				} else {
					call.addParameter("" + index, binding.getValue());
				}
				index++;
			}
			return call.execute();
		} catch (RemoteCallInvocationTargetException e) {
			throw new MethodExecutionException(name, e);
		} catch (RemoteCallProtocolException e) {
			throw new MethodExecutionException(name, e);
		}
	}

	protected IHttpEntityDecoder selectDecoder(Header[] headers) {
		return getContext().selectDecoder(headers);
	}

	/**
	 * obj is passed on to the context, whose selectEncoder does not use it.
	 */
	protected IHttpEntityEncoder selectEncoder(Object obj) {
		return getContext().selectEncoder(obj);
	}

	@Override
	public String toString() {
		return "HTTP remote object on " + getUrl();
	}

}
