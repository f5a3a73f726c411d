/*
 * Registers, as ISXMLDSigRFC4050, the same services as ISXMLDSigRI, except that its DOM key info
 * factory writes EC public keys as ISKeyValue.EC_RFC4050; other keys still go to the Santuario
 * factory.
 */
package org.apache.jcp.xml.dsig.internal.dom;

import java.security.KeyException;
import java.security.interfaces.ECPublicKey;

import javax.xml.crypto.dsig.keyinfo.KeyValue;

/**
 * The XML-DSig provider that writes EC public keys as RFC 4050 ECDSAKeyValue (XMLDSig 1.0).
 */
public class ISXMLDSigRIRFC4050 extends ISXMLDSigRI {

	private static final long serialVersionUID = 1L;

	public static final ISXMLDSigRIRFC4050 INSTANCE = new ISXMLDSigRIRFC4050();

	public static class RFC4050KeyInfoFactory extends ECKeyInfoFactory {

		@Override
		protected KeyValue createECKeyValue(ECPublicKey key) throws KeyException {
			return new ISKeyValue.EC_RFC4050(key);
		}
	}

	/**
	 * The parent constructor registers this nested factory class by name as KeyInfoFactory.DOM.
	 */
	public ISXMLDSigRIRFC4050() {
		super("ISXMLDSigRFC4050", RFC4050KeyInfoFactory.class); //$NON-NLS-1$
	}
}
