/*
 * Writes and reads XML Signature KeyValue content for EC public keys in two layouts, and
 * dispatches DSA and RSA content to the DOMKeyValue classes. CommonECKeyValue holds the point and
 * curve parameters that both layouts share, maps curve OIDs to and from Java parameter specs, and
 * creates one EC KeyFactory per instance on first use. EC_XMLDSIG11 uses a NamedCurve URI and a
 * base64 PublicKey byte string. EC_RFC4050 uses a NamedCurve URN and decimal X and Y values. When
 * reading, unmarshal chooses the class from the first child's local name.
 */
package org.apache.jcp.xml.dsig.internal.dom;

import de.obvara.security.algorithm.ec.EcTools;
import de.obvara.security.oid.OIDTools;

import java.math.BigInteger;
import java.security.KeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EllipticCurve;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.keyinfo.KeyValue;

import org.apache.xml.security.exceptions.Base64DecodingException;
import org.apache.xml.security.utils.Base64;
import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECNamedCurveSpec;
import org.bouncycastle.math.ec.ECCurve;
import org.w3c.dom.Element;

/**
 * Enhanced KeyValue implementation.
 * <p>
 * Supports ECDSA key informations according to
 * http://www.w3.org/2009/xmldsig11/
 * 
 */
public abstract class ISKeyValue<T extends PublicKey> extends DOMKeyValue<T> {

	/**
	 * Namespace for the ECKeyValue layout that EC_XMLDSIG11 writes.
	 */
	private static final String XMLDSIG_11_XMLNS = "http://www.w3.org/2009/xmldsig11#"; //$NON-NLS-1$
	private static final String RFC_4050_XMLNS = "http://www.w3.org/2001/04/xmldsig-more#"; //$NON-NLS-1$
	/**
	 * Fallback prefix used by EC_RFC4050 when the context maps no prefix to RFC_4050_XMLNS.
	 */
	private static final String RFC_4050_XMLNS_PREFIX = "ecdsa"; //$NON-NLS-1$

	abstract static class CommonECKeyValue extends ISKeyValue<ECPublicKey> {

		/**
		 * This class represents an ECKeyValue structure containing a
		 * DomainParam and a ECPublicKey.
		 */

		protected ECPoint ecPoint;
		/**
		 * Set from the key in the key constructor, or by unmarshalKeyValue when reading;
		 * getCurveOID and EC_RFC4050 marshalling read it, so it must be set before marshalling.
		 */
		protected ECParameterSpec ecParams;
		/**
		 * Created lazily by getKeyFactory and then reused for each later key this instance
		 * generates.
		 */
		private KeyFactory eckf;

		protected CommonECKeyValue(ECPublicKey key) throws KeyException {
			super(key);
			this.ecPoint = key.getW();
			this.ecParams = key.getParams();
		}

		/**
		 * Leaves ecPoint and ecParams unset; the subclasses' unmarshalKeyValue methods assign both
		 * once parsing succeeds.
		 */
		protected CommonECKeyValue(Element elem) throws MarshalException {
			super(elem);
		}

		/**
		 * Maps a dotted OID string to a curve name through OIDTools and looks that name up in
		 * BouncyCastle's named curve table. A null name or a name missing from the table both end
		 * in MarshalException, so callers never receive null.
		 */
		protected ECParameterSpec createECParameterSpec(String oid) throws MarshalException {
			String name = OIDTools.getECCurveName(oid);
			ECNamedCurveParameterSpec spec = name == null ? null : ECNamedCurveTable
					.getParameterSpec(name);
			if (spec == null)
				throw new MarshalException("Unsupported curve: " + oid); //$NON-NLS-1$
			ECCurve bcECCurve = spec.getCurve();
			// Convert to java.security types
			EllipticCurve curve = EC5Util.convertCurve(bcECCurve, spec
					.getSeed());
			// EC5Util turns the BouncyCastle curve and spec into java.security types, which
			// ECPublicKeySpec and the JCA KeyFactory require.
			ECParameterSpec params = EC5Util.convertSpec(curve, spec);
			return params;
		}

		protected KeyFactory getKeyFactory() {
			if (this.eckf == null) {
				try {
					// Any installed provider may supply the factory; a missing EC algorithm
					// becomes an unchecked RuntimeException instead of a MarshalException.
					this.eckf = KeyFactory.getInstance("EC"); //$NON-NLS-1$
				} catch (NoSuchAlgorithmException nsae) {
					throw new RuntimeException(
							"unable to create EC KeyFactory: " + nsae.getMessage()); //$NON-NLS-1$
				}
			}
			return this.eckf;
		}

		/**
		 * Works only for parameters carried as a BouncyCastle ECNamedCurveSpec. The curve name is
		 * mapped back to an OID, and a name OIDTools does not know gives MarshalException.
		 */
		protected String getCurveOID() throws MarshalException {
			String oid;
			if (this.ecParams instanceof ECNamedCurveSpec) {
				ECNamedCurveSpec ecns = (ECNamedCurveSpec) this.ecParams;
				String name = ecns.getName();
				oid = OIDTools.getECCurveOID(name);
				if (oid == null) {
					throw new MarshalException(
							"Unsupported curve: " + name); //$NON-NLS-1$
				}
			} else if (ECNamedCurveSpec.class.getName().equals(
					this.ecParams.getClass().getName())) {
				throw new MarshalException(
						"Classloader Error: BouncyCastle Provider was registered and loaded in an other web context. If BC is shared between web applications, please add BC to a shared location like <tomcat>/lib."); //$NON-NLS-1$
			} else {
				// TODO: Unsupported: ExplicitParameters
				throw new MarshalException("Only named curves supported."); //$NON-NLS-1$
			}
			return oid;
		}
	}

	/**
	 * Represents an ECKeyValue structure according to
	 * http://www.w3.org/2009/xmldsig11/
	 * 
	 */
	static final class EC_XMLDSIG11 extends CommonECKeyValue {

		/**
		 * Creates an ISKeyValue from the specified ECPublicKey.
		 * 
		 * @param key
		 *            the ECPublicKey
		 * @throws KeyException
		 *             if the key algorithm is not "EC"
		 */
		EC_XMLDSIG11(ECPublicKey key) throws KeyException {
			// The encoded byte form is computed once, here, from the key's point and curve;
			// marshalPublicKey writes these stored bytes and does not use its publicKey argument.
			super(key);
			// Encode the EC point in uncompressed X9.62 form
			this.ecPublicKey = EcTools.encodeECPointX9Uncompressed(
					this.ecParams.getCurve(), this.ecPoint);
		}

		/**
		 * Creates an ISKeyValue from an element.
		 * 
		 * @param dmElem
		 *            DOM element corresponding to a ECKeyValue
		 * @throws MarshalException
		 *             if this fails to parse
		 */
		EC_XMLDSIG11(Element dmElem) throws MarshalException {
			super(dmElem);
		}

		/**
		 * Holds the encoded point. It is set by the key constructor, or by unmarshalKeyValue
		 * before decoding starts, so it can hold bytes whose point decoding then failed.
		 */
		protected byte[] ecPublicKey;

		@Override
		void marshalPublicKey(XmlWriter xwriter, ECPublicKey publicKey,
				String dsPrefix, XMLCryptoContext context)
				throws MarshalException {

			String prefix = DOMUtils.getNSPrefix(context,
					ISKeyValue.XMLDSIG_11_XMLNS);
			xwriter.writeStartElement(prefix, "ECKeyValue",
					ISKeyValue.XMLDSIG_11_XMLNS); //$NON-NLS-1$

			// Write NamedCurve
			xwriter.writeStartElement(prefix, "NamedCurve",
					ISKeyValue.XMLDSIG_11_XMLNS);
			// The namespace is declared on NamedCurve, after ECKeyValue has already been opened
			// with the same prefix.
			xwriter.writeNamespace(prefix, ISKeyValue.XMLDSIG_11_XMLNS);
			String oid = getCurveOID();
			// The OID goes into a URN, for example 1.2.3 becomes urn:oid:1.2.3, which
			// unmarshalKeyValue strips off again.
			xwriter.writeAttribute("", "", "URI", "urn:oid:" + oid); //$NON-NLS-1$
			xwriter.writeEndElement();

			// Base64Binary
			xwriter.writeStartElement(prefix, "PublicKey",
					ISKeyValue.XMLDSIG_11_XMLNS);
			String encoded = Base64.encode(ecPublicKey);
			xwriter.writeCharacters(encoded);
			xwriter.writeEndElement();

			// Close ECKeyValue
			xwriter.writeEndElement();
		}

		@SuppressWarnings("restriction")
		@Override
		ECPublicKey unmarshalKeyValue(Element kvtElem) throws MarshalException {
			// Only the NamedCurve form is read; an ECParameters child gives an unchecked
			// UnsupportedOperationException, not a MarshalException.
			ECParameterSpec ecParams = null;
			Element curElem = DOMUtils.getFirstChildElement(kvtElem);
			if (curElem.getLocalName().equals("ECParameters")) { //$NON-NLS-1$
				// TODO: Unsupported:
				throw new UnsupportedOperationException(
						"ECParameters not supported"); //$NON-NLS-1$
			} else if (curElem.getLocalName().equals("NamedCurve")) { //$NON-NLS-1$
				String uri = DOMUtils.getAttributeValue(curElem, "URI"); //$NON-NLS-1$
				if (!uri.startsWith("urn:oid:"))//$NON-NLS-1$
					throw new MarshalException(
							"Invalid NamedCurve URI"); //$NON-NLS-1$
				// "urn:oid:" is 8 characters long, so urn:oid:1.2.3 leaves 1.2.3 for
				// createECParameterSpec.
				String oid = uri.substring("urn:oid:".length());//$NON-NLS-1$
				ecParams = createECParameterSpec(oid);
				// The PublicKey element is looked up as the sibling that follows NamedCurve.
				curElem = DOMUtils.getNextSiblingElement(curElem, "PublicKey"); //$NON-NLS-1$

				ECPoint ecPoint;
				try {
					this.ecPublicKey = Base64.decode(curElem);
					ecPoint = EcTools.decodeECPointX9Uncompressed(this.ecPublicKey);
				} catch (Base64DecodingException ex) {
					throw new MarshalException(ex);
				}

				// The fields are assigned only after the curve lookup and base64 decoding have
				// succeeded, so earlier failures leave ecParams and ecPoint as they were.
				this.ecParams = ecParams;
				this.ecPoint = ecPoint;
				ECPublicKeySpec ecPublicKeySpec = new ECPublicKeySpec(ecPoint,
						ecParams);

				// generatePublicKey returns null when the factory rejects the spec, so this method
				// can return null instead of throwing.
				return (ECPublicKey) generatePublicKey(getKeyFactory(), ecPublicKeySpec);
			} else {
				throw new MarshalException("Invalid ECKeyValue"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Represents an ECDSAKeyValue structure according to
	 * http://www.w3.org/2001/04/xmldsig-more#
	 * 
	 */
	static final class EC_RFC4050 extends CommonECKeyValue {

		/**
		 * Creates an ISKeyValue from the specified ECPublicKey.
		 * 
		 * @param key
		 *            the ECPublicKey
		 * @throws KeyException
		 *             if the key algorithm is not "EC"
		 */
		EC_RFC4050(ECPublicKey key) throws KeyException {
			// Unlike EC_XMLDSIG11, no encoded form is kept; marshalling reads the coordinates
			// straight from ecPoint.
			super(key);

		}

		/**
		 * Creates an ISKeyValue from an element.
		 * 
		 * @param dmElem
		 *            DOM element corresponding to a ECNamedCurveParamType
		 * @throws MarshalException
		 *             if this fails to parse
		 */
		EC_RFC4050(Element dmElem) throws MarshalException {
			super(dmElem);
		}

		@Override
		void marshalPublicKey(XmlWriter xwriter, ECPublicKey publicKey,
				String dsPrefix, XMLCryptoContext context)
				throws MarshalException {

			String prefix = DOMUtils.getNSPrefix(context,
					ISKeyValue.RFC_4050_XMLNS);
			String xmlnsXSI = "http://www.w3.org/2001/XMLSchema-instance"; //$NON-NLS-1$
			String prefixXSI = DOMUtils.getNSPrefix(context, xmlnsXSI);

			// Each prefix falls back to a fixed default when the context has no mapping: ecdsa for
			// the RFC 4050 namespace and xsi for XML Schema instance.
			if (prefix == null)
				prefix = ISKeyValue.RFC_4050_XMLNS_PREFIX;
			if (prefixXSI == null) {
				prefixXSI = "xsi"; //$NON-NLS-1$
			}

			// ECDSAKeyValue
			xwriter
					.writeStartElement(prefix, "ECDSAKeyValue",
							ISKeyValue.RFC_4050_XMLNS);

			xwriter.writeNamespace(prefix, ISKeyValue.RFC_4050_XMLNS);
			// Both namespaces are declared on ECDSAKeyValue, so the xsi:type attributes written
			// later under X and Y can resolve their prefix.
			xwriter.writeNamespace(prefixXSI, xmlnsXSI);

			// DomainParameters
			xwriter.writeStartElement(prefix, "DomainParameters",
					ISKeyValue.RFC_4050_XMLNS);

			// NamedCurve
			xwriter.writeStartElement(prefix, "NamedCurve",
					ISKeyValue.RFC_4050_XMLNS);

			String oid = getCurveOID();

			// URN
			xwriter.writeAttribute("", "", "URN", "urn:oid:" + oid); //$NON-NLS-1$
			// The first end closes NamedCurve and the second closes DomainParameters, before
			// PublicKey opens as their sibling.
			xwriter.writeEndElement();
			xwriter.writeEndElement();

			// PublicKey
			xwriter.writeStartElement(prefix, "PublicKey",
					ISKeyValue.RFC_4050_XMLNS);

			// X
			xwriter.writeStartElement(prefix, "X", ISKeyValue.RFC_4050_XMLNS);
			xwriter.writeAttribute(prefixXSI, xmlnsXSI, "type", prefix
					+ ":PrimeFieldElemType");
			// Coordinates are written in decimal through BigInteger.toString, for example an
			// affine X of 255 becomes Value="255".
			xwriter.writeAttribute("", "", "Value", this.ecPoint.getAffineX()
					.toString());
			xwriter.writeEndElement();

			// Y
			xwriter.writeStartElement(prefix, "Y", ISKeyValue.RFC_4050_XMLNS);
			xwriter.writeAttribute(prefixXSI, xmlnsXSI, "type", prefix
					+ ":PrimeFieldElemType");
			xwriter.writeAttribute("", "", "Value", this.ecPoint.getAffineY()
					.toString());
			xwriter.writeEndElement();

			// Close PublicKey
			xwriter.writeEndElement();

			// Close ECDSAKeyValue
			xwriter.writeEndElement();
		}

		@SuppressWarnings("restriction")
		@Override
		ECPublicKey unmarshalKeyValue(Element kvtElem) throws MarshalException {
			ECParameterSpec ecParams = null;
			Element domainParametersElem = DOMUtils.getFirstChildElement(kvtElem);
			// The PublicKey element is found as the sibling after DomainParameters, before the
			// curve choice inside DomainParameters is checked.
			Element publicKeyElem = DOMUtils.getNextSiblingElement(domainParametersElem, "PublicKey");
			Element curElem = DOMUtils.getFirstChildElement(domainParametersElem);
			if (curElem.getLocalName().equals("ExplicitParameters")) { //$NON-NLS-1$
				// TODO: Unsupported:
				throw new UnsupportedOperationException(
						"ExplicitParameters not supported"); //$NON-NLS-1$
			} else if (curElem.getLocalName().equals("NamedCurve")) { //$NON-NLS-1$
				// This layout carries the OID in a URN attribute, not URI; the same urn:oid:
				// prefix check and 8-character strip follow.
				String uri = DOMUtils.getAttributeValue(curElem, "URN"); //$NON-NLS-1$
				if (!uri.startsWith("urn:oid:"))//$NON-NLS-1$
					throw new MarshalException(
							"Invalid NamedCurve URI"); //$NON-NLS-1$
				String oid = uri.substring("urn:oid:".length());//$NON-NLS-1$
				ecParams = createECParameterSpec(oid);

                Element xElem = DOMUtils.getFirstChildElement(publicKeyElem, "X");
                Element yElem = DOMUtils.getNextSiblingElement(xElem, "Y");
                String x = DOMUtils.getAttributeValue(xElem, "Value"); //$NON-NLS-1$
                String y = DOMUtils.getAttributeValue(yElem, "Value"); //$NON-NLS-1$

                // new BigInteger parses decimal, matching the marshalled form; a non-decimal Value
                // gives an unchecked NumberFormatException.
                ECPoint ecPoint = new ECPoint(new BigInteger(x), new BigInteger( y));
                this.ecParams = ecParams;
                this.ecPoint = ecPoint;

                ECPublicKeySpec ecPublicKeySpec = new ECPublicKeySpec(ecPoint,
                        ecParams);

                return (ECPublicKey) generatePublicKey(getKeyFactory(), ecPublicKeySpec);
			} else {
				throw new MarshalException("Invalid ECKeyValue"); //$NON-NLS-1$
			}
		}

	}

	/**
	 * Turns InvalidKeySpecException into a null result; callers cast that null and return it
	 * unchanged.
	 */
	private static PublicKey generatePublicKey(KeyFactory kf, KeySpec keyspec) {
		try {
			return kf.generatePublic(keyspec);
		} catch (InvalidKeySpecException e) {
			return null;
		}
	}

	/**
	 * Creates an ISKeyValue from an element.
	 * 
	 * @param kvtElem
	 *            ECKeyValue element
	 */
	public ISKeyValue(Element kvtElem) throws MarshalException {
		super(kvtElem);
	}

	/**
	 * Creates an ISKeyValue from the specified PublicKey.
	 * 
	 * @param key
	 *            the PublicKey
	 * @throws KeyException
	 *             if this fails to unmarshal the specified publicKey.
	 */
	public ISKeyValue(T key) throws KeyException {
		super(key);
	}

	
	/**
	 * Factory of ISKeyValue objects for unmarshalling
	 * 
	 * @param kvElem
	 * @return
	 * @throws MarshalException
	 */
	static KeyValue unmarshal(Element kvElem) throws MarshalException {
		Element kvtElem = DOMUtils.getFirstChildElement(kvElem);
		if (kvtElem.getLocalName().equals("DSAKeyValue")) //$NON-NLS-1$
			return new DOMKeyValue.DSA(kvtElem);
		else if (kvtElem.getLocalName().equals("RSAKeyValue")) //$NON-NLS-1$
			return new DOMKeyValue.RSA(kvtElem);
		else if (kvtElem.getLocalName().equals("ECKeyValue")) //$NON-NLS-1$
			return new EC_XMLDSIG11(kvtElem);
		else if (kvtElem.getLocalName().equals("ECDSAKeyValue")) //$NON-NLS-1$
			return new EC_RFC4050(kvtElem);
		else
			return new DOMKeyValue.Unknown(kvtElem);
	}

}
