package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.attribute.UnknownAttribute;
import de.obvara.security.certificate.attribute.X509AttributeFactory;
import de.obvara.security.extension.CommonX509ExtensionHandler;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * A default handler for X509 extensions.
 * 
 * <p>
 * This is only for extensions that are unknown.
 * 
 */
class DefaultX509ExtensionHandler extends CommonX509ExtensionHandler {

	/**
	 * Fixed at construction; this is the key the registry stores the handler under.
	 */
	private String oid;

	public DefaultX509ExtensionHandler(String oid) {
		super();
		this.oid = oid;
	}

	/**
	 * Create the attribute instance without an encoded value.
	 * 
	 * @return An instance or null
	 */
	protected IX509Attribute createAttribute() {
		try {
			return createAttribute(DERNull.INSTANCE);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Create the extension from the given DERObjekt.
	 * 
	 * @param derValue
	 * 
	 * @return An IX509attribute instance or null if the attribute should be
	 *         handled unknown.
	 * @throws IOException
	 */
	protected IX509Attribute createAttribute(ASN1Primitive derValue)
			throws IOException {
		IX509Attribute attr = X509AttributeFactory.get().create(oid, derValue);
		if (attr instanceof UnknownAttribute) {
			attr = null;
		}
		return attr;
	}

	/**
	 * Create the extension from the extension.
	 * 
	 * @param extension
	 * @return An IX509attribute instance or null
	 * @throws IOException
	 */
	protected IX509Attribute createAttribute(X509Extension extension)
			throws IOException {
		ASN1Primitive derValue = CertificateTools.getExtensionValue(extension, oid);
		return createAttribute(derValue);
	}

	@Override
	public String getLabel() {
		IX509Attribute attr = createAttribute();
		if (attr != null) {
			return attr.getLabel();
		}
		return "";
	}

	@Override
	public String getOID() {
		return oid;
	}

	/**
	 * Uses the factory's attribute text when the OID maps to a known attribute type. Otherwise it
	 * uses the inherited generic rendering.
	 */
	@Override
	public String getStringValue(X509Extension extension) throws IOException {
		IX509Attribute attr = createAttribute(extension);
		if (attr != null) {
			return attr.getStringValue();
		}
		return super.getStringValue(extension);
	}
}
