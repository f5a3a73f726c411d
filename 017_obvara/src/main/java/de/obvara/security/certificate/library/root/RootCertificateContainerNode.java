/*
 * Container that lists the root certificates from the trust repository as leaves, with its name
 * taken from the package message bundle. The list is built on the first basicGetChildren call and
 * reused afterwards, so this instance does not see later changes in the repository. Each leaf is a
 * DefaultCertificateNode marked immutable and trusted, with this container as its parent.
 */
package de.obvara.security.certificate.library.root;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.library.node.CommonCertificateLibraryContainerNode;
import de.obvara.security.certificate.library.node.DefaultCertificateNode;
import de.obvara.security.certificate.library.node.ICertificateLibraryNode;
import de.obvara.security.certificate.library.node.ICertificateLibraryNodeProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.trustrepository.TrustRepository;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The container node for a root certificate library.
 * 
 * This certificate group is "virtual" insofar that it takes its set of
 * certificates from the registered certificate provider for root certificates.
 * 
 */
public class RootCertificateContainerNode extends
		CommonCertificateLibraryContainerNode {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Null until the first basicGetChildren call builds it.
	 */
	private List<ICertificateLibraryNode> nodes;

	public RootCertificateContainerNode(
			ICertificateLibraryNodeProvider nodeProvider) {
		super(nodeProvider);
		setName(Msg.getString("RootCertificateContainerNode.LabelTrustedRootCertificates"));
	}

	@Override
	protected synchronized List<ICertificateLibraryNode> basicGetChildren() {
		if (nodes == null) {
			nodes = createNodes();
		}
		return nodes;
	}

	protected List<ICertificateLibraryNode> createNodes() {
		List<ICertificateLibraryNode> result = new ArrayList<ICertificateLibraryNode>();
		ICertificateProvider rootCertificates = TrustRepository.get()
				.getRootCertificates();
		// Without a root provider the empty list is still stored, so a provider that appears later
		// is not picked up by this instance.
		if (rootCertificates != null) {
			for (Iterator<IX509Certificate> i = rootCertificates
					.lookupCertificates(AllCertificateFilter.UNIQUE); i
					.hasNext();) {
				IX509Certificate certificate = i.next();
				DefaultCertificateNode node = new DefaultCertificateNode(
						getNodeProvider(), certificate);
				node.setImmutable(true);
				node.setTrusted(true);
				// The parent is set directly because the leaves go into the list without passing
				// through addChild.
				node.setParent(this);
				result.add(node);
			}
		}
		return result;
	}

	@Override
	protected boolean isImmutableDefault() {
		return true;
	}

}
