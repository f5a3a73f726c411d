/*
 * Gives read access to a certificate description sequence. Its first element is an object
 * identifier naming the description type, and the optional fields are looked up through
 * getNextTaggedGetChild with a distinct number per field. Each optional getter returns null when
 * its field is absent, except getCommCertificates, which returns an empty list. Terms of usage are
 * decoded according to the description type, and toStringMembers prints every field.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.asn1.ASN1String;

public class CertificateDescription extends ASN1Based {
	public static class Factory extends ASN1Based.Factory<CertificateDescription> {
	}

	public static final CertificateDescription.Factory FACTORY = new CertificateDescription.Factory();

	/**
	 * When the lookup finds nothing, this returns an empty immutable list rather than null;
	 * otherwise it collects each child's octet-string contents in order.
	 */
	public List<byte[]> getCommCertificates() {
		ASN1ValueHolder temp = getValueHolder().getNextTaggedGetChild(0, 7, true);
		if (temp == null) {
			return Collections.emptyList();
		}
		List<byte[]> result = new ArrayList<byte[]>();
		for (int i = 0; i < temp.size(); i++) {
			byte[] bytes = temp.getChild(i).toDEROctetString().getOctets();
			result.add(bytes);
		}
		return result;
	}

	public String getDescriptionType() {
		// Child 0 must be an object identifier, and its dotted form is what getTermsOfUsage
		// compares against.
		return getValueHolder().getChild(0).toDERObjectIdentifier().getId();
	}

	public String getIssuerName() {
		ASN1ValueHolder temp = getValueHolder().getNextTaggedGetChild(0, 1, true);
		if (temp == null) {
			return null;
		}
		// The element is cast to ASN1String, so a field that is not a string type throws
		// ClassCastException.
		ASN1String asn1String = (ASN1String) temp.toASN1Primitive();
		return asn1String.getString();
	}

	public String getIssuerURL() {
		ASN1ValueHolder temp = getValueHolder().getNextTaggedGetChild(0, 2, true);
		if (temp == null) {
			return null;
		}
		return ((ASN1String) temp.toASN1Primitive()).getString();
	}

	public String getRedirectURL() {
		ASN1ValueHolder temp = getValueHolder().getNextTaggedGetChild(0, 6, true);
		if (temp == null) {
			return null;
		}
		return ((ASN1String) temp.toASN1Primitive()).getString();
	}

	public String getSubjectName() {
		ASN1ValueHolder temp = getValueHolder().getNextTaggedGetChild(0, 3, true);
		if (temp == null) {
			return null;
		}
		return ((ASN1String) temp.toASN1Primitive()).getString();
	}

	public String getSubjectURL() {
		ASN1ValueHolder temp = getValueHolder().getNextTaggedGetChild(0, 4, true);
		if (temp == null) {
			return null;
		}
		return ((ASN1String) temp.toASN1Primitive()).getString();
	}

	public Object getTermsOfUsage() {
		ASN1ValueHolder temp = getValueHolder().getNextTaggedGetChild(0, 5, true);
		if (temp == null) {
			return null;
		}
		// The description type decides the result form: the first two identifiers yield a String,
		// the third yields raw octets, and any other identifier yields null even when the element
		// is present.
		if ("0.4.0.127.0.7.3.1.3.1.1".equals(getDescriptionType())) {
			return ((ASN1String) temp.toASN1Primitive()).getString();
		}
		if ("0.4.0.127.0.7.3.1.3.1.2".equals(getDescriptionType())) {
			return ((ASN1String) temp.toASN1Primitive()).getString();
		}
		if ("0.4.0.127.0.7.3.1.3.1.3".equals(getDescriptionType())) {
			return temp.toDEROctetString().getOctets();
		}
		return null;
	}

	@Override
	protected void toStringMembers(StringBuilder buffer, int indent) {
		super.toStringMembers(buffer, indent);
		ASN1Tools.toStringMember(buffer, indent, "descriptionType", getDescriptionType(), null);
		ASN1Tools.toStringMember(buffer, indent, "issuerName", getIssuerName(), null);
		ASN1Tools.toStringMember(buffer, indent, "issuerURL", getIssuerURL(), null);
		ASN1Tools.toStringMember(buffer, indent, "subjectName", getSubjectName(), null);
		ASN1Tools.toStringMember(buffer, indent, "subjectURL", getSubjectURL(), null);
		ASN1Tools.toStringMember(buffer, indent, "termsOfUsage", getTermsOfUsage(), null);
		ASN1Tools.toStringMember(buffer, indent, "redirectURL", getRedirectURL(), null);
		ASN1Tools.toStringMember(buffer, indent, "commCertificates", getCommCertificates(), null);
	}
}
