/*
 * Contract of the central certificate library, which collects node providers and sends
 * notifications. It is itself a node provider, and the ServiceImplementation annotation names
 * DefaultCertificateLibrary as its implementation class.
 */
package de.obvara.security.certificate.library.core;

import de.obvara.security.certificate.library.node.ICertificateLibraryNodeProvider;
import de.obvara.tools.servicelocator.ServiceImplementation;

import java.util.List;

@ServiceImplementation(DefaultCertificateLibrary.class)
public interface ICertificateLibrary extends ICertificateLibraryNodeProvider {

	public void addCertificateLibraryNodeProvider(ICertificateLibraryNodeProvider provider);

	public List<ICertificateLibraryNodeProvider> getCertificateLibraryNodeProviders();

	public void notify(String type, String message);

	public void removeCertificateLibraryNodeProvider(ICertificateLibraryNodeProvider provider);

}
