package org.apache.http.impl.auth;

import de.obvara.tools.http.httpcomponents.CredentialCredentialsProvider;
import de.obvara.tools.http.httpcomponents.IOSDependentConfiguration;
import de.obvara.tools.system.SystemTools;

import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A type of {@link IOSDependentConfiguration} that is aware of the current host
 * environment being Windows and adds Windows specific capabilities to the
 * {@link DefaultHttpClient} to be configured.
 * 
 */
public class WindowsConfiguration implements IOSDependentConfiguration {

	// factory for natively supported NTLM schemes
	private AuthSchemeFactory ntlmFactory;
	private CurrentUserCredentialsProvider provider;
	
	/**
	 * One factory and one provider serve every client this configuration sets up, so the memory of
	 * native and NTLM failures spans all of them.
	 */
	public WindowsConfiguration() {
		super();
		this.ntlmFactory = new NativeNTLMSchemeFactory();
		this.provider = new CurrentUserCredentialsProvider();
	}

	public void configureHttpClient(DefaultHttpClient httpClient) {
		httpClient.getAuthSchemes().register("NTLM", ntlmFactory);
		// Any credentials provider set on the client before is replaced.
		httpClient.setCredentialsProvider(new CredentialCredentialsProvider(provider));
	}

	public boolean isSupported() {
		return SystemTools.isWindows();
	}

}
