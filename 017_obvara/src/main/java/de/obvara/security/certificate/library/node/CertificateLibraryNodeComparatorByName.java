/*
 * Orders library nodes by name, ignoring case, through two shared instances: one ascending and one
 * descending. A null name sorts as an empty string, so it comes first in ascending order.
 */
package de.obvara.security.certificate.library.node;

import java.util.Comparator;

/**
 * An {@link Comparator} implementation comparing {@link ICertificateLibraryNode}
 * objects by their names.
 * 
 */
public class CertificateLibraryNodeComparatorByName implements Comparator<ICertificateLibraryNode> {

	public static final CertificateLibraryNodeComparatorByName ASCENDING = new CertificateLibraryNodeComparatorByName();

	public static final CertificateLibraryNodeComparatorByName DESCENDING = new CertificateLibraryNodeComparatorByName(
			true);

	private boolean descend;

	private CertificateLibraryNodeComparatorByName() {
	}

	private CertificateLibraryNodeComparatorByName(boolean descend) {
		this.descend = descend;
	}

	@Override
	public int compare(ICertificateLibraryNode n1, ICertificateLibraryNode n2) {
		String name1 = n1.getName();
		String name2 = n2.getName();

		if (name1 == null) {
			name1 = ""; //$NON-NLS-1$
		}
		if (name2 == null) {
			name2 = ""; //$NON-NLS-1$
		}

		// Lowercasing makes "Beta" and "alpha" compare as "beta" and "alpha", so "alpha" sorts
		// first; without it, "Beta" would come first because upper-case letters have lower char
		// values.
		name1 = name1.toLowerCase();
		name2 = name2.toLowerCase();

		if (isDescend()) {
			return name2.compareTo(name1);
		} else {
			return name1.compareTo(name2);
		}
	}

	public boolean isDescend() {
		return descend;
	}

}
