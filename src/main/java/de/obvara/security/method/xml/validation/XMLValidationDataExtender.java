/*
 * Writes validation data into a XAdES signature as unsigned signature properties. extend places
 * the data and the entry in a DOM crypto context and builds lazy suppliers down to
 * UnsignedSignatureProperties. It then runs each encoder, and the encoders read what they need
 * back from the context through the two static getters.
 */
package de.obvara.security.method.xml.validation;

import de.obvara.security.app.signature.CommonValidationDataExtender;
import de.obvara.security.method.xml.attribute.encoder.CertificateValuesEncoder;
import de.obvara.security.method.xml.attribute.encoder.IQualifyingPropertyEncoder;
import de.obvara.security.method.xml.attribute.encoder.RevocationValuesEncoder;
import de.obvara.security.method.xml.signature.XMLSignatureEntry;
import de.obvara.security.method.xml.spec.XAdESBaseline;
import de.obvara.security.validation.IExtendedValidationData;

import java.io.IOException;
import java.util.List;
import java.util.function.Supplier;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Adds validation data to a XAdES signature: the certificate values and revocation values
 * unsigned signature properties (XAdES-LT). The property encoders read the data and the entry
 * from the crypto context ({@link #getExtendedValidationData(XMLCryptoContext)},
 * {@link #getSignatureEntry(XMLCryptoContext)}).
 */
public class XMLValidationDataExtender extends CommonValidationDataExtender<XMLSignatureEntry> {

	/** Context property: the {@link IExtendedValidationData} to write. */
	public static final String PROPERTY_VALIDATIONDATA = XMLValidationDataExtender.class.getName()
			+ ".validationData";

	/** Context property: the {@link XMLSignatureEntry} being extended. */
	public static final String PROPERTY_SIGNATUREENTRY = XMLValidationDataExtender.class.getName()
			+ ".signatureEntry";

	/**
	 * Returns the value that extend placed in the context, or null if the context was not set up
	 * by extend.
	 */
	public static IExtendedValidationData getExtendedValidationData(XMLCryptoContext context) {
		return (IExtendedValidationData) context.getProperty(PROPERTY_VALIDATIONDATA);
	}

	public static XMLSignatureEntry getSignatureEntry(XMLCryptoContext context) {
		return (XMLSignatureEntry) context.getProperty(PROPERTY_SIGNATUREENTRY);
	}

	public XMLValidationDataExtender() {
		super();
	}

	/**
	 * The encoders run in the order of this list, so the certificate values are marshalled before
	 * the revocation values.
	 */
	protected List<IQualifyingPropertyEncoder> createEncoders() {
		return List.of(new CertificateValuesEncoder(), new RevocationValuesEncoder());
	}

	@Override
	protected void extend(XMLSignatureEntry entry, IExtendedValidationData validationData) throws IOException {
		// When there is no validation data, nothing is written and no error is raised.
		if (validationData == null) {
			return;
		}
		Element signatureElement = entry.getSignatureElement();
		Node parent = signatureElement.getParentNode();
		// DOMCryptoContext has only a protected constructor, so an empty anonymous subclass is
		// created here.
		DOMCryptoContext context = new DOMCryptoContext() {
		};
		// Reuses a prefix already bound to the XAdES namespace at the signature's parent;
		// otherwise the prefix "xades132" is used.
		String prefix = parent.lookupPrefix(XAdESBaseline.NS_XADES_132);
		context.putNamespacePrefix(XAdESBaseline.NS_XADES_132, prefix == null ? "xades132" : prefix);
		context.setProperty(PROPERTY_VALIDATIONDATA, validationData);
		context.setProperty(PROPERTY_SIGNATUREENTRY, entry);
		// The suppliers are lazy. UnsignedProperties and UnsignedSignatureProperties are only
		// looked up or created when an encoder calls get. A missing QualifyingProperties element
		// throws an IllegalStateException at that point, which is caught below.
		Supplier<Element> qualifyingProperties = XAdESBaseline.getQualifyingPropertiesSupplier(() -> signatureElement);
		Supplier<Element> unsignedSignatureProperties = XAdESBaseline.getUnsignedSignaturePropertiesSupplier(
				XAdESBaseline.getUnsignedPropertiesSupplier(qualifyingProperties, null), null);
		XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
		try {
			for (IQualifyingPropertyEncoder encoder : createEncoders()) {
				encoder.marshal(factory, context, unsignedSignatureProperties);
			}
		} catch (MarshalException | RuntimeException e) {
			// When failOnError is off, the error is dropped. This method does not remove anything
			// that earlier encoders have already written.
			if (isFailOnError()) {
				throw new IOException("validation data could not be added: " + e.getMessage(), e);
			}
		}
	}
}
