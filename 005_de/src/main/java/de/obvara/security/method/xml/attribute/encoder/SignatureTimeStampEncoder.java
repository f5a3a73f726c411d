/*
 * Adds an XAdES SignatureTimeStamp over the canonicalized ds:SignatureValue of the signature being
 * built. marshal finds the last ds:Signature under the sign context's parent and canonicalizes its
 * SignatureValue with the configured algorithm. It hashes the result with the digest algorithm
 * stored in the context and asks the timestamp creator for a token. The token is written
 * DER-encapsulated with the canonicalization algorithm used, so a verifier can repeat the same
 * steps. It must run after the signature value exists, and without a creator it does nothing
 * unless enforceTimestamp is set.
 */
package de.obvara.security.method.xml.attribute.encoder;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.timestamp.ITimestampRequest;
import de.obvara.security.app.timestamp.ITimestampResponse;
import de.obvara.security.app.timestamp.PlainTimestampRequest;
import de.obvara.security.digest.DigestTools;
import de.obvara.security.method.xml.common.XAdESMarshaller;
import de.obvara.security.method.xml.spec.XAdESBaseline;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.dom.DOMTools;

import jakarta.xml.bind.JAXBElement;

import java.io.InputStream;
import java.util.function.Supplier;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;

import org.apache.jcp.xml.dsig.internal.dom.DOMSubTreeData;
import org.etsi.uri._01903.v1_3.EncapsulatedPKIDataType;
import org.etsi.uri._01903.v1_3.XAdESTimeStampType;
import org.w3._2000._09.xmldsig.CanonicalizationMethodType;
import org.w3c.dom.Element;

public class SignatureTimeStampEncoder extends UnsignedPropertyEncoder {

	private ITimestampCreator timestampCreator;
	/**
	 * Defaults to inclusive canonical XML without comments. The same URI is recorded in the
	 * output, so the hashed bytes can be reproduced.
	 */
	private String c14nAlgorithm = CanonicalizationMethod.INCLUSIVE;
	/**
	 * False by default, so a missing timestamp creator is silently accepted.
	 */
	private boolean enforceTimestamp;

	public SignatureTimeStampEncoder() {
		super();
	}

	/**
	 * The delegating timestamp service
	 * 
	 * @param service
	 */
	public SignatureTimeStampEncoder(ITimestampCreator service) {
		super();
		this.timestampCreator = service;
	}

	/**
	 * The C14N algorithm for the timestamp
	 * 
	 * @return the c14nAlgorithm
	 */
	public String getC14nAlgorithm() {
		return c14nAlgorithm;
	}

	/**
	 * The timestamp service to use
	 * 
	 * @return the timestampCreator
	 */
	public ITimestampCreator getTimestampCreator() {
		return timestampCreator;
	}

	/**
	 * Indicates that a timestamp must be set
	 * @return the enforceTimestamp
	 */
	public boolean isEnforceTimestamp() {
		return enforceTimestamp;
	}

	@Override
	public boolean isSignatureProperty() {
		return true;
	}

	@Override
	public void marshal(XMLSignatureFactory xmlSignatureFactory, XMLCryptoContext xmlCryptoContext,
			Supplier<Element> parentSupplier) throws MarshalException {
		if (getTimestampCreator() == null) {
			if(isEnforceTimestamp()) {
				throw new MarshalException("Signature timestamp required, but none available!");
			}
			// nothing to do...
			return;
		}
		// The context must hold a DigestAlgorithm under this key. If it is absent, an
		// IllegalArgumentException is thrown. That exception is unchecked and is thrown before the
		// try block, so it is not converted to MarshalException.
		DigestAlgorithm hashAlgorithm = (DigestAlgorithm) xmlCryptoContext
				.get("de.obvara.method.xml.hashAlgorithm");
		if (hashAlgorithm == null) {
			throw new IllegalArgumentException("'hashAlgorithm' is required");
		}

		// The cast requires a DOMSignContext. The last Signature child is taken, so when several
		// signatures sit under the same parent, the one appended last is stamped.
		Element parent = (Element) ((DOMSignContext) xmlCryptoContext).getParent();
		Element elSignature = DOMTools.getElementLast(parent,
				XMLSignature.XMLNS,"Signature");
		Element elSignatureValue = DOMTools.getElementFirst(elSignature, XMLSignature.XMLNS, "SignatureValue");
		// With no SignatureValue yet, nothing is stamped, and this return happens even when
		// enforceTimestamp is set.
		if (elSignatureValue == null) {
			return;
		}

		try {
			Transform transform = xmlSignatureFactory
					.newCanonicalizationMethod(getC14nAlgorithm(), (C14NMethodParameterSpec) null);

			// Only the SignatureValue subtree is canonicalized. The cast to OctetStreamData
			// expects the canonicalization transform to produce a byte stream.
			Data transformedData = transform.transform(new DOMSubTreeData(elSignatureValue, false),
					xmlCryptoContext);
			InputStream openStream = ((OctetStreamData) transformedData).getOctetStream();

			IDigester digester = DigestTools.getDigester(hashAlgorithm);
			digester.digestUpdate(openStream);
			IDigest digest = digester.digestFinal();
			ITimestampRequest request = new PlainTimestampRequest(digest);
			ITimestampResponse timestamp = getTimestampCreator().createTimestamp(request);

			var canonicalizationMethodType = new CanonicalizationMethodType();
			canonicalizationMethodType.setAlgorithm(getC14nAlgorithm());

			XAdESTimeStampType xAdESTimeStampType = new XAdESTimeStampType();
			xAdESTimeStampType.setCanonicalizationMethod(canonicalizationMethodType);
			var encapsulatedPKIDataType = new EncapsulatedPKIDataType();
			encapsulatedPKIDataType.setValue(timestamp.getTimestamp().getEncoded());
			encapsulatedPKIDataType.setEncoding("http://uri.etsi.org/01903/v1.2.2#DER");
			xAdESTimeStampType.getEncapsulatedTimeStampOrXMLTimeStamp().add(encapsulatedPKIDataType);

			JAXBElement<XAdESTimeStampType> jaxbTimeStamp = XAdESBaseline.OF_1_3.createSignatureTimeStamp(xAdESTimeStampType);

			XAdESMarshaller.get().marshal(parentSupplier.get(), jaxbTimeStamp);
		}
		catch(MarshalException pe) {
			//TODO logging
			throw pe;
		}
		catch(Exception e) {
			// Any other failure, including one from the timestamp creator, is wrapped here, while
			// a MarshalException passes through unchanged in the catch above.
			throw new MarshalException(e);
		}
	}
	
	/**
	 * The C14N algorithm to use for the timestamp<br/>
	 * 
	 * @param c14nAlgorithm the c14nAlgorithm to set
	 */
	public void setC14nAlgorithm(String c14nAlgorithm) {
		this.c14nAlgorithm = c14nAlgorithm;
	}
	
	/**
	 * Set to ensure that the marshalled signature will fail if no timestamp is available
	 * 
	 * @param enforceTimestamp the enforceTimestamp to set
	 */
	public void setEnforceTimestamp(boolean enforceTimestamp) {
		this.enforceTimestamp = enforceTimestamp;
	}

	public void setTimestampCreator(ITimestampCreator timestampCreator) {
		this.timestampCreator = timestampCreator;
	}

}
