/*
 * Decides which proxy the JVM uses for each URI once installed as the default ProxySelector. When
 * the java.net.useSystemProxies property is true at call time, it delegates to the wrapped
 * selector and, for socket URIs, drops proxies whose host is the target host. Otherwise it looks
 * up a proxy by URI scheme in maps that setup fills from a ProxyEnvironment, and skips hosts
 * matched by wildcard patterns. An empty choice always becomes Proxy.NO_PROXY.
 */
package de.obvara.tools.proxyenvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A ProxySelector managing regex patterns for nonProxyHosts and dropping
 * socket proxies that point to the target host itself.
 */
public class ExtendedProxySelector extends ProxySelector {

	private static final Logger Log = PACKAGE.Log;

	/**
	 * This is the selector that was active before this one; it handles every system-mode selection
	 * and every connectFailed report.
	 */
	protected ProxySelector defaultProxySelector;

	/**
	 * Keys are lower-cased URI schemes, and setup only ever fills "http".
	 */
	protected Map<String, Proxy> proxies;

	/**
	 * This is null until setup runs. select reads it only when proxies yields a proxy, and after
	 * construction that cannot happen before setup has filled both maps under the same keys.
	 */
	protected Map<String, List<Pattern>> nonProxyHosts;

	public ExtendedProxySelector(ProxySelector defaultProxySelector) {
		super();
		this.defaultProxySelector = defaultProxySelector;
		proxies = new HashMap<String, Proxy>();
	}

	@Override
	public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
		defaultProxySelector.connectFailed(uri, sa, ioe);
	}

	@Override
	public List<Proxy> select(URI uri) {
		List<Proxy> result;
		// The property is read on every call, so a later configureSystem switches the mode without
		// reinstalling the selector.
		if (Boolean.getBoolean("java.net.useSystemProxies")) {
			Log.log(Level.FINEST, "forward to default proxy selector");
			result = selectDefault(uri);
		} else {
			// Filter the URI to be used based on the scheme
			Proxy proxy = null;
			result = new ArrayList<Proxy>();
			{
				if (uri.getScheme() != null) {
					proxy = proxies.get(uri.getScheme().toLowerCase());
				}

				// Check the exception list, if the URI is in that list don't
				// use the proxy
				if (proxy != null) {
// The labelled block lets the first matching pattern clear the proxy and skip the remaining
// patterns.
change: {
					// setup stores a pattern list whenever it stores a proxy, so this lookup finds
					// a list for any scheme that found a proxy.
					for (Pattern pattern : nonProxyHosts.get(uri.getScheme()
							.toLowerCase())) {
						if (pattern.matcher(uri.getHost()).matches()) {
							proxy = null;
							break change;
						}
					}
}
}
			}
			if (proxy != null) {
				Log.log(Level.FINEST, "proxy found: " + proxy);
				result.add(proxy);
			}
		}
		// An empty result here means no scheme entry, an excluded host, an empty default answer or
		// all entries removed; callers always get at least one element.
		if (result.isEmpty()) {
			Log.log(Level.FINEST, "no proxy found");
			// No proxies found - use direct connection
			result.add(Proxy.NO_PROXY);
		}

		return result;
	}

	protected List<Proxy> selectDefault(URI uri) {
		List<Proxy> proxies = defaultProxySelector.select(uri);
		// Only "socket" URIs are filtered; other schemes return the default selector's list
		// unchanged.
		if (!"socket".equals(uri.getScheme())) {
			// only fix socket connections
			return proxies;
		}
		// drop proxies pointing to the target host itself
		String hostName = uri.getHost();
		// The index advances only when nothing was removed, because a removal shifts the next
		// element into position i.
		for (int i = 0; i < proxies.size();) {
			Proxy proxy = proxies.get(i);
			// DIRECT entries such as Proxy.NO_PROXY have a null address and are kept.
			InetSocketAddress socketAddress = (InetSocketAddress) proxy
					.address();
			if (socketAddress != null) {
				if (hostName.equals(socketAddress.getHostName())) {
					proxies.remove(i);
					continue;
				}
			}
			i++;
		}
		return proxies;
	}

	/**
	 * Both maps are rebuilt from scratch on every call. For any type other than PROXY they stay
	 * empty, so select then yields only NO_PROXY.
	 */
	protected void setup(ProxyEnvironment proxyEnv) {
		proxies = new HashMap<String, Proxy>();
		nonProxyHosts = new HashMap<String, List<Pattern>>();
		if (proxyEnv.getConnectionType().isProxy()) {
			InetSocketAddress adr = new InetSocketAddress(proxyEnv
					.getHttpProxyHost(), proxyEnv.getHttpProxyPort());
			Proxy proxy = new Proxy(Proxy.Type.HTTP, adr);
			proxies.put("http", proxy);
			// Entries are separated by "|", and the delimiters are not returned. An empty string
			// gives no tokens and so an empty list.
			StringTokenizer tokenizer = new StringTokenizer(proxyEnv
					.getHttpNonProxyHosts(), "|", false);
			List<Pattern> list = new ArrayList<Pattern>();
			while (tokenizer.hasMoreTokens()) {
				String regexString = tokenizer.nextToken();
				// Dots are escaped before "*" becomes ".*", so the new dot is not escaped.
				// "*.local" turns into "*\.local" and then ".*\.local".
				regexString = regexString.replaceAll("\\.", "\\\\.");
				regexString = regexString.replaceAll("\\*", ".*");
				try {
					// Flags 0 make matching case-sensitive.
					Pattern pattern = Pattern.compile(regexString, 0);
					list.add(pattern);
				} catch (PatternSyntaxException pse) {
					// ignore invalid patterns
					continue;
				}
			}
			nonProxyHosts.put("http", list);
		}

	}
}
