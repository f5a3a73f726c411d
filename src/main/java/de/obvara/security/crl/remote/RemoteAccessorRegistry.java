package de.obvara.security.crl.remote;

import de.obvara.security.crl.IRemoteAccessInfo;
import de.obvara.security.crl.IRemoteAccessor;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The {@link IRemoteAccessor}s by remote access type. "HTTP" downloads the URL; "LDAP" is served
 * by the accessor class RemoteAccessorLDAP of this package when it is present, or by one
 * registered.
 */
public class RemoteAccessorRegistry {

	/**
	 * Downloads the URL of a {@link RemoteAccessInfoHTTP}; any status but 200 fails.
	 */
	static class HttpAccessor implements IRemoteAccessor {

		@Override
		public byte[] download(IRemoteAccessInfo info) throws IOException {
			HttpURLConnection connection = (HttpURLConnection) new URL(((RemoteAccessInfoHTTP) info).getUrl())
					.openConnection();
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("Bad Response: " + status + " (" + connection.getResponseMessage() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			InputStream in = connection.getInputStream();
			try {
				return StreamTools.toByteArray(in);
			} finally {
				StreamTools.close(in);
			}
		}
	}

	private static final RemoteAccessorRegistry Instance = new RemoteAccessorRegistry();

	static public RemoteAccessorRegistry get() {
		return Instance;
	}

	private final Map<String, IRemoteAccessor> accessors = new HashMap<String, IRemoteAccessor>();

	protected RemoteAccessorRegistry() {
		super();
		registerAccessor(RemoteAccessInfoHTTP.TYPE, new HttpAccessor());
	}

	/**
	 * The accessor for the type of info; null if there is none.
	 */
	public synchronized IRemoteAccessor lookupAccessor(IRemoteAccessInfo info) {
		IRemoteAccessor accessor = accessors.get(info.getType());
		if (accessor == null && RemoteAccessInfoLDAP.TYPE.equals(info.getType())) {
			try {
				accessor = (IRemoteAccessor) Class.forName(getClass().getPackageName() + ".RemoteAccessorLDAP") //$NON-NLS-1$
						.getConstructor().newInstance();
				accessors.put(info.getType(), accessor);
			} catch (ReflectiveOperationException | LinkageError e) {
				// no LDAP accessor in this installation
			}
		}
		return accessor;
	}

	public synchronized void registerAccessor(String type, IRemoteAccessor accessor) {
		accessors.put(type, accessor);
	}
}
