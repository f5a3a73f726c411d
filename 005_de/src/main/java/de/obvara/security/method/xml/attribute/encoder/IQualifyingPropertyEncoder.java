package de.obvara.security.method.xml.attribute.encoder;

import java.util.function.Supplier;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureFactory;

import org.w3c.dom.Element;

/**
 * One XAdES qualifying property. The two flags classify the property so the caller can decide
 * where to place it before marshal is called.
 */
public interface IQualifyingPropertyEncoder {

	public boolean isSignatureProperty();

	public boolean isSignedProperty();

	/**
	 * Marshalls the qualifying property into the document
	 * 
	 * @param xmlSignatureFactory Factory
	 * @param xmlSignContext      Context
	 * @param parentFactory       Factory to find the parent node
	 * @throws MarshalException
	 */
	public void marshal(XMLSignatureFactory xmlSignatureFactory, XMLCryptoContext xmlSignContext,
			Supplier<Element> parentFactory) throws MarshalException;

}
