/*
 * Applies the same XAdES baseline setup as its superclass, but swaps the builder's XML-DSig
 * provider to ISXMLDSigRIRFC4050.INSTANCE and adds a suffix to the label.
 */
package de.obvara.security.method.xml.signature;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.servicelocator.ServiceLocator;

import org.apache.jcp.xml.dsig.internal.dom.ISXMLDSigRIRFC4050;

@SingletonProvider
public class XMLSignatureContainerBuilderFactoryXAdESRFC4050
		extends XMLSignatureContainerBuilderFactoryXAdES {

	static public XMLSignatureContainerBuilderFactoryXAdESRFC4050 get() {
		return (XMLSignatureContainerBuilderFactoryXAdESRFC4050) ServiceLocator.get()
				.get(XMLSignatureContainerBuilderFactoryXAdESRFC4050.class);
	}

	public XMLSignatureContainerBuilderFactoryXAdESRFC4050() {
		super();
	}

	@Override
	public String getLabel() {
		return super.getLabel() + " (XMLDSig 1.0 / RFC 4050)";
	}

	@Override
	protected void prepareXMLSigner(XMLSignatureContainerBuilder xmlSigner,
			IArgs pattern) throws ObjectCreationException {
		super.prepareXMLSigner(xmlSigner, pattern);
		// Set after the superclass setup, so it replaces any provider chosen there.
		xmlSigner.setProvider(ISXMLDSigRIRFC4050.INSTANCE);
	}
}
