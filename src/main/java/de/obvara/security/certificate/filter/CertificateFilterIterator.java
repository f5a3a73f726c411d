/*
 * Filters a source iterator lazily through an IX509CertificateFilter: the FilterIterator base
 * drives the iteration and asks accept about each element.
 */
package de.obvara.security.certificate.filter;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.collection.FilterIterator;

import java.util.Iterator;

/**
 * Iterates over the certificates of source that the filter accepts.
 */
public class CertificateFilterIterator<C extends IX509Certificate> extends FilterIterator<C> {

	private final IX509CertificateFilter filter;

	public CertificateFilterIterator(Iterator<C> source, IX509CertificateFilter filter) {
		super(source);
		this.filter = filter;
	}

	@Override
	protected boolean accept(C element) {
		// A null filter would throw NullPointerException as soon as accept is called.
		return filter.accept(element);
	}
}
