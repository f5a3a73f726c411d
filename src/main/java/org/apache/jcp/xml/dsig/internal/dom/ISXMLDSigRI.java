package org.apache.jcp.xml.dsig.internal.dom;

import java.security.KeyException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;

import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.KeyValue;

/**
 * The XML-DSig provider of Apache Santuario ({@link XMLDSigRI}) whose key info factory writes EC
 * public keys as XMLDSig 1.1 ECKeyValue ({@link ISKeyValue}). All other services are those of
 * {@link XMLDSigRI}.
 */
public class ISXMLDSigRI extends Provider {

	private static final long serialVersionUID = 1L;

	public static final ISXMLDSigRI INSTANCE = new ISXMLDSigRI();

	/**
	 * Delegates to the Santuario DOM key info factory; EC public keys get an {@link ISKeyValue}.
	 */
	public static class ECKeyInfoFactory extends KeyInfoFactoryProxy {

		public ECKeyInfoFactory() {
			super(createDOMKeyInfoFactory());
		}

		protected KeyValue createECKeyValue(ECPublicKey key) throws KeyException {
			return new ISKeyValue.EC_XMLDSIG11(key);
		}

		@Override
		public KeyValue newKeyValue(PublicKey key) throws KeyException {
			if (key instanceof ECPublicKey) {
				return createECKeyValue((ECPublicKey) key);
			}
			return super.newKeyValue(key);
		}
	}

	static KeyInfoFactory createDOMKeyInfoFactory() {
		return KeyInfoFactory.getInstance("DOM", new XMLDSigRI()); //$NON-NLS-1$
	}

	public ISXMLDSigRI() {
		this("ISXMLDSig", ECKeyInfoFactory.class); //$NON-NLS-1$
	}

	protected ISXMLDSigRI(String name, Class<? extends KeyInfoFactory> keyInfoFactory) {
		super(name, "1.0", "XMLDSig (Apache Santuario) with EC key values"); //$NON-NLS-1$ //$NON-NLS-2$
		putAll(new XMLDSigRI());
		put("KeyInfoFactory.DOM", keyInfoFactory.getName()); //$NON-NLS-1$
	}
}
