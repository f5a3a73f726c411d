package de.obvara.tools.authenticate;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;

/**
 * A Windows (NTLM) credential: user name and password within a domain. Configured from an element,
 * it also reads the attribute <code>domain</code>.
 */
public class NTCredential extends UserPasswordCredential {

	private String domain;

	public NTCredential() {
	}

	public NTCredential(String user, char[] password, String domain) {
		super(user, password);
		this.domain = domain;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		domain = element.attributeValue("domain", domain);
	}

	public String getDomain() {
		return domain;
	}

	@Override
	public String toString() {
		return "credential " + domain + "\\" + getUser();
	}
}
