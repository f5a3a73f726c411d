/*
 * Holds the proxy settings (connection type, HTTP proxy host and port, non-proxy host patterns and
 * an optional proxy credential), loads them from a preferences node and applies them to the JVM.
 * Constructing an instance makes it the one returned by get, registers it as a credential provider
 * and restores preferences. Restoring pushes the settings into the installed ExtendedProxySelector
 * through setup, then into the http.* and java.net.useSystemProxies system properties through
 * configureSystem. The selector reads that same property on each selection, so configureSystem
 * decides whether it delegates or uses its own maps.
 */
package de.obvara.tools.proxyenvironment;

import de.obvara.tools.authenticate.CompositeCredentialProvider;
import de.obvara.tools.authenticate.ICredential;
import de.obvara.tools.authenticate.ICredentialScope;
import de.obvara.tools.authenticate.ICredentialStore;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.http.authenticate.HttpCredentialScope;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.system.SystemTools;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ProxySelector;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The default implementation for proxy server settings.
 * <p>
 * Java supports the system proxy selection via static system properties.
 * Hence the java system properties related to proxy server settings are used,
 * if connectionType is configured as "system".
 * <p>
 * For connection type "direct", the proxy server setting in the java system
 * properties are removed.
 */
public class ProxyEnvironment implements ICredentialStore, IPreferencesSupport,
		IPreferencesSyncher {

	/**
	 * This is the most recently constructed instance, assigned in the constructor.
	 */
	private static ProxyEnvironment ACTIVE;

	public static ProxyEnvironment get() {
		return ACTIVE;
	}

	/**
	 * This is the id of whichever item EnumConnectionType marks as default; its static block marks
	 * DIRECT.
	 */
	public static final String DEFAULT_CONNECTIONTYPE = EnumConnectionType.META
			.getDefault().getId();

	public static final String DEFAULT_HTTPNONPROXYHOSTS = "";

	public static final String DEFAULT_HTTPPROXYHOST = "";

	public static final int DEFAULT_HTTPPROXYPORT = 0;

	private static final Logger Log = PACKAGE.Log;

	public static final String NAME = ProxyEnvironment.class.getName();

	public static final String PREF_CONNECTIONTYPE = "connectionType";

	public static final String PREF_HTTPNONPROXYHOSTS = "httpNonProxyHosts";

	public static final String PREF_HTTPPROXYCREDENTIAL = "httpProxyCredential";

	public static final String PREF_HTTPPROXYHOST = "httpProxyHost";

	public static final String PREF_HTTPPROXYPORT = "httpProxyPort";

	// install the pluggable proxy selector
	static {
		// This runs once when the class initializes. It wraps the current default selector and
		// starts in delegating mode until preferences are restored. Any failure is only logged,
		// and the stack trace is included only when FINE logging is enabled.
		try {
			System.setProperty("java.net.useSystemProxies", "true");
			ProxySelector.setDefault(new ExtendedProxySelector(ProxySelector
					.getDefault()));
		} catch (Throwable e) {
			if (Log.isLoggable(Level.FINE)) {
				Log.log(Level.WARNING, "error initializing ProxyEnvironment", e);
			} else {
				Log.log(Level.WARNING, "error initializing ProxyEnvironment");
			}

		}
	}

	private EnumConnectionType connectionType = EnumConnectionType.META
			.getDefault();

	private IPreferences preferences;

	/**
	 * It holds "|"-separated host patterns with "*" wildcards, as parsed by
	 * ExtendedProxySelector.setup.
	 */
	private String httpNonProxyHosts;

	private ICredential httpProxyCredential;

	private String httpProxyHost = DEFAULT_HTTPPROXYHOST;

	private int httpProxyPort = DEFAULT_HTTPPROXYPORT;

	/**
	 * This is captured on Mac from the JVM properties before configureSystem can clear them, so
	 * system mode can put them back.
	 */
	private String systemHttpProxyHost;

	private int systemHttpProxyPort;

	public ProxyEnvironment() {
		super();
		ACTIVE = this;
		if (SystemTools.isMac()) {
			systemHttpProxyHost = System.getProperty("http.proxyHost");
			try {
				// A missing property makes parseInt throw NumberFormatException too, so the port
				// falls back to 0.
				systemHttpProxyPort = Integer.parseInt(System
						.getProperty("http.proxyPort"));
			} catch (NumberFormatException ex) {
				systemHttpProxyPort = 0;
			}
		}
		CompositeCredentialProvider cp = BeanContainer.get().lookupBean(
				"credentialProvider", CompositeCredentialProvider.class);
		cp.registerCredentialProvider(this);
		// This runs last, after the Mac values are captured and registration is done, because it
		// ends in configureSystem, which rewrites the http.* properties.
		preferencesRestore();
	}

	@Override
	public boolean acceptCredentialScope(ICredentialScope scope) {
		// This accepts every scope; the real filtering happens in getCredential by host and port.
		return true;
	}

	@Override
	public void clear() {
		httpProxyCredential = null;
	}

	/**
	 * PROXY sets host, port and non-proxy hosts and turns system proxies off. SYSTEM clears them,
	 * turns system proxies on and, on Mac, restores the captured host and port. DIRECT clears them
	 * and turns system proxies off.
	 */
	public void configureSystem() {
		if (connectionType.isProxy()) {
			System.setProperty("http.proxyHost", httpProxyHost);
			System.setProperty("http.proxyPort", String.valueOf(httpProxyPort));
			System.setProperty("http.nonProxyHosts", httpNonProxyHosts);
		} else {
			// remove the properties
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("http.nonProxyHosts");
		}
		if (connectionType.isSystem()) {
			System.setProperty("java.net.useSystemProxies", "true");
			if (SystemTools.isMac() && systemHttpProxyHost != null) {
				System.setProperty("http.proxyHost", systemHttpProxyHost);
				System.setProperty("http.proxyPort", String
						.valueOf(systemHttpProxyPort));
			}
		} else {
			System.setProperty("java.net.useSystemProxies", "false");
		}
	}

	protected IPreferences createPreferences() {
		String platformNodeName = getPreferencesName();
		IPreferences node = PreferencesFactory.get().getMain().node(
				platformNodeName);
		// The default values are written into the node's "DEFAULT"-restricted view and serve as
		// fallbacks for the keys read in preferencesRestore.
		preferencesInit(node.restrict("DEFAULT"));
		return node;
	}

	public EnumConnectionType getConnectionType() {
		return connectionType;
	}

	@Override
	public ICredential getCredential(ICredentialScope scope) {
		if (httpProxyCredential == null) {
			return null;
		}
		String hostName;
		try {
			// The configured host is resolved to its canonical DNS name so that scopes naming the
			// real host match. When it cannot be resolved, the configured text is used.
			InetAddress address = InetAddress.getByName(httpProxyHost);
			hostName = address.getCanonicalHostName();
		} catch (UnknownHostException e) {
			hostName = httpProxyHost;
		}
		// Any non-negative match result counts as a match.
		if (scope.match(new HttpCredentialScope(hostName, httpProxyPort)) > -1) {
			return httpProxyCredential;
		}
		return null;
	}

	public String getHttpNonProxyHosts() {
		return httpNonProxyHosts;
	}

	public String getHttpProxyHost() {
		return httpProxyHost;
	}

	public int getHttpProxyPort() {
		return httpProxyPort;
	}

	@Override
	public final IPreferences getPreferences() {
		// The node is created lazily once and cached; subclasses adapt it through
		// createPreferences or getPreferencesName.
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "net";
	}

	public String getSystemHttpProxyHost() {
		return systemHttpProxyHost;
	}

	public int getSystemHttpProxyPort() {
		return systemHttpProxyPort;
	}

	protected void preferencesInit(IPreferences node) {
		node.put(PREF_CONNECTIONTYPE, DEFAULT_CONNECTIONTYPE);
		node.put(PREF_HTTPNONPROXYHOSTS, DEFAULT_HTTPNONPROXYHOSTS);
		node.put(PREF_HTTPPROXYHOST, DEFAULT_HTTPPROXYHOST);
		node.put(PREF_HTTPPROXYPORT, DEFAULT_HTTPPROXYPORT);
	}

	@Override
	public void preferencesRestore() {
		IPreferences node = getPreferences();
		// The current type's id is passed as the fallback for this key.
		connectionType = PreferencesTools.getEnumItem(node,
				EnumConnectionType.META, PREF_CONNECTIONTYPE, connectionType
						.getId());
		// Unlike host and port, this passes no fallback value.
		httpNonProxyHosts = node.get(PREF_HTTPNONPROXYHOSTS);
		httpProxyHost = node.get(PREF_HTTPPROXYHOST, getHttpProxyHost());
		httpProxyPort = node.getInt(PREF_HTTPPROXYPORT, getHttpProxyPort());
		// The credential is reset on every restore and reloaded only for the PROXY type.
		httpProxyCredential = null;
		if (connectionType.isProxy()) {
			String credentialXML = node.get(PREF_HTTPPROXYCREDENTIAL);
			if (!StringTools.isEmpty(credentialXML)) {
				try {
					// The credential is stored as XML, parsed into an element and instantiated as
					// an ICredential. On an I/O or creation failure it is logged and the
					// credential stays null.
					httpProxyCredential = (ICredential) ElementTools
							.createObject(ElementTools
									.parseElement(credentialXML),
									ICredential.class, null);
				} catch (IOException ex) {
					Log.log(Level.SEVERE, ex.getMessage(), ex);
				} catch (ObjectCreationException ex) {
					Log.log(Level.SEVERE, ex.getMessage(), ex);
				}
			}
		}
		ProxySelector proxySelector = ProxySelector.getDefault();
		if (proxySelector != null) {
			// setup is applied only while the JVM default is still an ExtendedProxySelector.
			if (proxySelector instanceof ExtendedProxySelector) {
				((ExtendedProxySelector) proxySelector).setup(this);
			}
		}
		configureSystem();
	}

	@Override
	public void preferencesStore() {
		IPreferences node = getPreferences();
		node.put(PREF_CONNECTIONTYPE, connectionType.getId());
		node.put(PREF_HTTPPROXYHOST, httpProxyHost);
		node.putInt(PREF_HTTPPROXYPORT, httpProxyPort);
	}

	@Override
	public void removeCredential(ICredentialScope scope) {
		if (httpProxyCredential == null) {
			return;
		}
		String hostName;
		try {
			InetAddress address = InetAddress.getByName(httpProxyHost);
			hostName = address.getCanonicalHostName();
		} catch (UnknownHostException e) {
			hostName = httpProxyHost;
		}
		// This uses the same host resolution and match rule as getCredential.
		if (scope.match(new HttpCredentialScope(hostName, httpProxyPort)) > -1) {
			httpProxyCredential = null;
		}
	}

	public void setConnectionType(EnumConnectionType connectionType) {
		// This only updates the field; the selector and system properties follow at the next
		// preferencesRestore or configureSystem.
		this.connectionType = connectionType;
	}

	@Override
	public void setCredential(ICredentialScope scope, ICredential credential) {
	}

	public void setHttpProxyHost(String httpProxyHost) {
		this.httpProxyHost = httpProxyHost;
	}

	public void setHttpProxyPort(int httpProxyPort) {
		this.httpProxyPort = httpProxyPort;
	}

	public void setSystemHttpProxyHost(String systemHttpProxyHost) {
		this.systemHttpProxyHost = systemHttpProxyHost;
	}

	public void setSystemHttpProxyPort(int systemHttpProxyPort) {
		this.systemHttpProxyPort = systemHttpProxyPort;
	}
}
