/*
 * Selects credentials by their certificate. matches passes each credential's certificate to the
 * configured X.509 certificate filter and returns the filter's verdict, while toString returns a
 * localized label from the class's message bundle.
 */
package de.obvara.security.device.csc.auth;

import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.device.csc.client.Credential;
import de.obvara.security.device.csc.client.CredentialSelector;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Credential selector implementation that matches credentials based on filtered
 * certificates.
 */
public class CredentialCertificateSelector implements CredentialSelector {

	private static final IMessageBundle MESSAGES = MessageTools.getMessageBundle(CredentialCertificateSelector.class);

	private IX509CertificateFilter filter;

	/**
	 * matches calls the filter directly, so it must be non-null before the first match.
	 */
	public CredentialCertificateSelector(IX509CertificateFilter filter) {
		this.filter = filter;
	}

	@Override
	public boolean matches(Credential credential) {
		return filter.accept(credential.certificate());
	}

	@Override
	public String toString() {
		return MESSAGES.getString("CredentialCertificateSelector.label");
	}

}
