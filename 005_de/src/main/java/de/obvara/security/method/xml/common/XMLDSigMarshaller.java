/*
 * Reads and writes XML-DSig and XAdES building blocks used in signatures: digest algorithm and
 * value pairs, encapsulated attribute certificates, object identifiers, signature policy
 * qualifiers and ISO date-time strings. Decoders walk a given DOM element and throw IOException or
 * CertificateException when a required part is missing or unsupported. Writers append child
 * elements to a given parent, with prefixes taken from the XMLCryptoContext or from the parent.
 * The digest and qualifier writers have matching readers here that accept the layout they produce.
 * Apart from the shared instance and the formatter, the class holds no state.
 */
package de.obvara.security.method.xml.common;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.signature.policy.INoticeReference;
import de.obvara.security.signature.policy.IQualifier;
import de.obvara.security.signature.policy.NoticeReference;
import de.obvara.security.signature.policy.common.ISPURIQualifier;
import de.obvara.security.signature.policy.common.ISPUserNoticeQualifier;
import de.obvara.security.signature.policy.common.SPURIQualifier;
import de.obvara.security.signature.policy.common.SPUserNoticeQualifier;
import de.obvara.tools.component.SingletonClass;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.dom.DOMTools;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.string.StringTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.SignStyle;
import java.time.temporal.ChronoField;
import java.util.Date;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SingletonClass
public class XMLDSigMarshaller {
    
	private static final String EL_SP_USER_NOTICE = "SPUserNotice";
	
	private static final String EL_EXPLICIT_TEXT = "ExplicitText";
	
	private static final String EL_NOTICE_NUMBERS = "NoticeNumbers";
	
	private static final String EL_ORGANIZATION = "Organization";
	
	private static final String EL_NOTICE_REF = "NoticeRef";
	
	private static final String EL_SPURI = "SPURI";
	
	private static final String EL_DIGEST_METHOD = "DigestMethod";

	private static final String EL_DIGEST_VALUE = "DigestValue";
	
	private static final XMLDSigMarshaller ACTIVE = new XMLDSigMarshaller();

	/**
	 * Formats year-month-dayThour:minute, then seconds and an offset id when the value has them; a
	 * ZonedDateTime has both, so the output ends with seconds and an offset such as +01:00, or Z
	 * for UTC. Fractions of a second are never written, and years take at least four digits, with
	 * a leading plus above 9999.
	 */
	public static final DateTimeFormatter ISO_DATE_TIME = new DateTimeFormatterBuilder()
		.parseCaseInsensitive()
		.appendValue(ChronoField.YEAR, 4, 10, SignStyle.EXCEEDS_PAD)
		.appendLiteral('-')
		.appendValue(ChronoField.MONTH_OF_YEAR, 2)
		.appendLiteral('-')
		.appendValue(ChronoField.DAY_OF_MONTH, 2)
		.appendLiteral('T')
		.appendValue(ChronoField.HOUR_OF_DAY, 2)
		.appendLiteral(':')
		.appendValue(ChronoField.MINUTE_OF_HOUR, 2)
		.optionalStart()
		.appendLiteral(':')
		.appendValue(ChronoField.SECOND_OF_MINUTE, 2)
		.optionalStart()
		.appendOffsetId()
		.toFormatter();

	public static XMLDSigMarshaller get() {
		return ACTIVE;
	}

	private XMLDSigMarshaller() {
	}

	/**
	 * getElementsByTagNameNS searches all descendants in document order, so the first DigestMethod
	 * and the first DigestValue in the XML-DSig namespace are used and any later ones are ignored.
	 */
	public IDigest decodeDigestAlgAndValue(Element eDigestAlgAndValueType) throws IOException {
		NodeList digestMethodNodes = eDigestAlgAndValueType.getElementsByTagNameNS(XMLSignature.XMLNS, EL_DIGEST_METHOD);
		if(digestMethodNodes.getLength() <= 0) {
			throw new IOException("element 'DigestMethod' is required");
		}
		// A missing Algorithm attribute comes back from getAttribute as an empty value, which the
		// check below rejects.
		String digestAlgorithmName = ((Element) digestMethodNodes.item(0)).getAttribute("Algorithm");
		if(StringTools.isEmpty(digestAlgorithmName)) {
			throw new IOException("attribute 'Algorithm' is required");
		}
		
		NodeList digestValueNodes = eDigestAlgAndValueType.getElementsByTagNameNS(XMLSignature.XMLNS, EL_DIGEST_VALUE);
		if(digestValueNodes.getLength() <= 0) {
			throw new IOException("element 'DigestValue' is required");
		}
		String base64Digest = digestValueNodes.item(0).getTextContent();
		
		if(StringTools.isEmpty(base64Digest)) {
			throw new IOException("element 'DigestValue' must have a base64 encoded content");
		}
			
		byte[] digestValue = Base64.decode(base64Digest);
		
		// The Algorithm attribute is mapped to the library's DigestAlgorithm, so the returned
		// digest carries that algorithm's name rather than the attribute text;
		// marshalDigestAlgAndValue maps in the other direction.
		DigestAlgorithm digestAlgorithm = DigestAlgorithm.lookupAlgorithmCanonical(digestAlgorithmName);
		if(digestAlgorithm == null) {
			throw new IOException("Unknown digest algorithm: "+digestAlgorithmName);
		}
			
		return DigestTools.createDigest(digestAlgorithm.getName(), digestValue);
	}

	public IX509AttributeCertificate decodeEncapsulatedPKIDataTypeAttributeCertificate(Element element)
			throws CertificateException, DOMException {
		try {
			// Invalid Base64 becomes CertificateException; a DOMException from getTextContent
			// passes through.
			byte[] data = Base64.decode(element.getTextContent());
			return X509CertificateFactory.get().createAttributeCertificate(new ByteArrayInputStream(data));
		} catch (IllegalArgumentException e) {
			throw new CertificateException("certificate data invalid",e);
		}
	}

	/**
	 * Gives one int per int child, in the order DOMTools returns them; Integer.parseInt throws
	 * NumberFormatException for text that is not a plain decimal int, including text with
	 * surrounding whitespace.
	 */
	protected int[] decodeIntegerList(Element eIntegerListType) {
		List<Element> elements = DOMTools.getElements(eIntegerListType,
				"int");
		int result[] = new int[elements.size()];
		for (int i = 0; i < elements.size(); i++) {
			result[i] = Integer.parseInt(elements.get(i).getTextContent());
		}
		return result;
	}

	/**
	 * Only the OIDAsURN qualifier is accepted; any other value, a missing attribute included, ends
	 * in IOException.
	 */
	public String decodeObjectIdentifier(Element eObjectIdentifierType) throws IOException {
		Element eIdentifier = DOMTools.getElementFirst(eObjectIdentifierType,
				"Identifier");
		String idQualifier = eIdentifier.getAttribute("Qualifier");
		if ("OIDAsURN".equals(idQualifier)) {
			String oid = eIdentifier.getTextContent();
			// strip the "urn:oid:" prefix
			oid = oid.substring(8);
			return oid;
		}
		throw new IOException("ID qualifier type " + idQualifier + " not supported!");
	}

	/**
	 * Dispatch looks only at the local name of the first child element, so the namespace of the
	 * qualifier element is not checked; SPURI and SPUserNotice are the two supported forms.
	 */
	public IQualifier decodeQualifier(Element eSigPolicyQualifier) throws IOException {
		Element eQualifier = DOMTools.getElementFirst(eSigPolicyQualifier);
		if (EL_SPURI.equals(eQualifier.getLocalName())) {
			return decodeQualifierSPURI(eQualifier);
		}
		if (EL_SP_USER_NOTICE.equals(eQualifier.getLocalName())) {
			return decodeQualifierSPUserNotice(eQualifier);
		}
		throw new IOException(
				"Unsupported qualifier element: " + eQualifier.getLocalName());
	}

	protected IQualifier decodeQualifierSPURI(Element eQualifier) {
		// The whole text content, including any whitespace around the URI, becomes the qualifier
		// value.
		String uri = eQualifier.getTextContent();
		return new SPURIQualifier(uri);
	}

	/**
	 * NoticeRef and ExplicitText are both optional and stay null in the result when absent; inside
	 * NoticeRef the Organization text and the NoticeNumbers list are read.
	 */
	protected IQualifier decodeQualifierSPUserNotice(Element eQualifier) {
		INoticeReference reference = null;
		String explicitText = null;
		Element eNoticeRef = DOMTools.getElementFirst(eQualifier, EL_NOTICE_REF);
		if (eNoticeRef != null) {
			Element eOrganization = DOMTools.getElementFirst(eNoticeRef,
					EL_ORGANIZATION);
			int[] noticeNumbers = decodeIntegerList(DOMTools.getElementFirst(
					eNoticeRef, EL_NOTICE_NUMBERS));
			reference = new NoticeReference(eOrganization.getTextContent(),
					noticeNumbers);
		}
		Element eExplicitText = DOMTools.getElementFirst(eQualifier,
				EL_EXPLICIT_TEXT);
		if (eExplicitText != null) {
			explicitText = eExplicitText.getTextContent();
		}
		return new SPUserNoticeQualifier(reference, explicitText);
	}

	/**
	 * The digest's algorithm name is mapped through XMLDSigTools to the name written as the
	 * Algorithm attribute, and its bytes are Base64 encoded into DigestValue, with DigestMethod
	 * placed before DigestValue.
	 */
	public void marshalDigestAlgAndValue(XMLCryptoContext context, Element eDigestAlgAndValueType, IDigest digest) throws DOMException {
		Element eDigestMethod = DOMTools.createChild(
				eDigestAlgAndValueType, XMLSignature.XMLNS,
				 context.getNamespacePrefix(XMLSignature.XMLNS, "ds"),
				EL_DIGEST_METHOD);
		eDigestAlgAndValueType.appendChild(eDigestMethod);
		String digestMethodName = XMLDSigTools.lookupDigestAlgorithm(digest.getAlgorithmName()).getName();
		eDigestMethod.setAttribute("Algorithm", digestMethodName);
		Element eDigestValue = DOMTools.createChild(eDigestAlgAndValueType,
				XMLSignature.XMLNS, 
				context.getNamespacePrefix(XMLSignature.XMLNS, "ds"),
				EL_DIGEST_VALUE);
		eDigestAlgAndValueType.appendChild(eDigestValue);
		String digestValue = new String(Base64.encode(digest.getBytes()));
		eDigestValue.setTextContent(digestValue);
	}

	public String marshalIsoDateTime(Date date) {
		// The instant is rendered in the JVM's default time zone, so the same Date gives different
		// text on machines with different zone settings, though the offset suffix keeps the moment
		// unambiguous.
		return ISO_DATE_TIME.format(Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()));
	}

	public String marshalIsoDateTime(ZonedDateTime dateTime) {
		return ISO_DATE_TIME.format(dateTime);
	}

	public void marshalQualifier(XMLCryptoContext context, Element eQualifierType, IQualifier qualifier)
			throws DOMException, MarshalException {
		Element encoded = null;
		// An object implementing both interfaces is written as SPURI, since that check comes
		// first; any other type throws MarshalException naming its OID.
		if (qualifier instanceof ISPURIQualifier) {
			marshalQualifierSPURI(context, eQualifierType, (ISPURIQualifier) qualifier);
		} else if (qualifier instanceof ISPUserNoticeQualifier) {
			marshalQualifierSPUserNotice(context, eQualifierType,
					(ISPUserNoticeQualifier) qualifier);
		} else {
			throw new MarshalException("ID qualifier type " + qualifier.getOID() + " not supported!");
		}
	}

	protected Element marshalQualifierSPURI(XMLCryptoContext context, Element eQualifierType, ISPURIQualifier qualifier)
			throws DOMException, MarshalException {
		// The new element takes the parent element's namespace and prefix instead of ones from the
		// context, so qualifiers follow whatever namespace the caller gave their container.
		Element eSPURI = DOMTools.createChild(eQualifierType, eQualifierType.getNamespaceURI(), eQualifierType.getPrefix(), EL_SPURI);
		eSPURI.setTextContent(qualifier.getURI());
		return eSPURI;
	}

	protected Element marshalQualifierSPUserNotice(XMLCryptoContext context, Element eQualifierType,
                                                   ISPUserNoticeQualifier qualifier) throws DOMException, MarshalException {
        Element eSPUserNotice = DOMTools.createChild(eQualifierType, eQualifierType.getNamespaceURI(), eQualifierType.getPrefix(), EL_SP_USER_NOTICE);
        if (qualifier.getNoticeReference() != null) {
            INoticeReference noticeReference = qualifier.getNoticeReference();
            Element eNoticeRef = DOMTools.createChild(eSPUserNotice, eQualifierType.getNamespaceURI(), eQualifierType.getPrefix(), EL_NOTICE_REF);
            Element eOrganization = DOMTools.createChild(eNoticeRef, eQualifierType.getNamespaceURI(), eQualifierType.getPrefix(), EL_ORGANIZATION);
            eOrganization.setTextContent(noticeReference.getOrganization());
            Element eNoticeNumbers = DOMTools.createChild(eNoticeRef, eQualifierType.getNamespaceURI(), eQualifierType.getPrefix(), EL_NOTICE_NUMBERS);
            // Adds one int child per notice number in array order, so {1, 2} gives two int
            // elements with texts 1 and 2; an empty array leaves NoticeNumbers without children.
            for (int i = 0; i < noticeReference.getNoticeNumbers().length; i++) {
                int number = noticeReference.getNoticeNumbers()[i];
                Element eInt = DOMTools.createChild(eNoticeNumbers, eQualifierType.getNamespaceURI(), eQualifierType.getPrefix(), "int");
                eInt.setTextContent(String.valueOf(number));
            }
        }
        // ExplicitText is written only when present, matching the reader, which leaves it null
        // when the element is missing.
        if (qualifier.getExplicitText() != null) {
            Element eExplicitText = DOMTools.createChild(eSPUserNotice, eQualifierType.getNamespaceURI(), eQualifierType.getPrefix(), EL_EXPLICIT_TEXT);
            eExplicitText.setTextContent(qualifier.getExplicitText());
        }
        return eSPUserNotice;
	}
}
