/*
 * Serves as a URIDereferencer whose only behaviour is to hand every dereference request to the
 * shared DOMURIDereferencer instance.
 */
package org.apache.jcp.xml.dsig.internal.dom;

import javax.xml.crypto.Data;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;

/**
 * Implementation of {@link URIDereferencer} that delegates to
 * {@link DOMURIDereferencer}.
 */
public class DefaultUriDereferencer implements URIDereferencer {

	public DefaultUriDereferencer() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.xml.crypto.URIDereferencer#dereference(javax.xml.crypto.URIReference
	 * , javax.xml.crypto.XMLCryptoContext)
	 */
	@Override
	public Data dereference(URIReference uriReference, XMLCryptoContext context)
			throws URIReferenceException {
		// Both the reference and the context go unchanged to the singleton, so its results and
		// URIReferenceExceptions reach the caller as they are.
		return DOMURIDereferencer.INSTANCE.dereference(uriReference, context);
	}

}
