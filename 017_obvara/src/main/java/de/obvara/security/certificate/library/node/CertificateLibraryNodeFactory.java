/*
 * Obtains the node factory for a container node through the adapter mechanism of AdapterTools.
 */
package de.obvara.security.certificate.library.node;

import de.obvara.tools.adapter.AdapterTools;

public class CertificateLibraryNodeFactory {

	public static ICertificateLibraryNodeFactory get(ICertificateLibraryContainerNode parentNode) {
		return AdapterTools.getAdapter(parentNode, ICertificateLibraryNodeFactory.class, null);
	}

}
