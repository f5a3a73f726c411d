/*
 * Writes one XAdES 1.3.2 CommitmentTypeIndication element for each configured indication. Each
 * element holds a CommitmentTypeId built from the indication's OID and an empty
 * AllSignedDataObjects marker, meaning the commitment covers every signed data object. marshal
 * walks a copy of the list and passes each entry to createCommitmentTypeIndicationElement, which
 * calls the parent supplier again for every indication.
 */
package de.obvara.security.method.xml.attribute.encoder;

import de.obvara.security.method.xml.common.XAdESMarshaller;
import de.obvara.security.signature.policy.ICommitmentTypeIndication;
import de.obvara.security.signature.policy.IQualifier;
import de.obvara.tools.dom.DOMTools;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureFactory;

import org.w3c.dom.Element;

public class CommitmentTypeIndicationEncoder extends SignedPropertyEncoder {

	private List<ICommitmentTypeIndication> commitmentTypeIndications;

	public CommitmentTypeIndicationEncoder() {
		super();
	}

	public CommitmentTypeIndicationEncoder(List<ICommitmentTypeIndication> commitmentTypeIndications) {
		super();
		this.commitmentTypeIndications = commitmentTypeIndications;
	}

	/**
	 * The namespace prefix is the one the context maps to the XAdES 1.3.2 namespace, or xades132
	 * if it maps none. Children are appended as CommitmentTypeId, then AllSignedDataObjects. The
	 * returned element is already attached to the parent.
	 */
	protected Element createCommitmentTypeIndicationElement(XMLCryptoContext context, Supplier<Element> parentFactory,
			ICommitmentTypeIndication commitmentTypeIndication) {

		Element eCommitmentTypeIndication = DOMTools.createChild(parentFactory.get(),
				"http://uri.etsi.org/01903/v1.3.2#", context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades132"),
				"CommitmentTypeIndication");
		
		Element eCommitmentTypeId = DOMTools.createChild(eCommitmentTypeIndication,
				"http://uri.etsi.org/01903/v1.3.2#", context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades132"),
				"CommitmentTypeId");
		
		XAdESMarshaller.get().marshalObjectIdentifierType(context, eCommitmentTypeId, commitmentTypeIndication.getOID());

		Element eAllSignedDataObjects = DOMTools.createChild(eCommitmentTypeIndication,
				"http://uri.etsi.org/01903/v1.3.2#", context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades132"),
				"AllSignedDataObjects");
		
		if (!commitmentTypeIndication.getQualifiers().isEmpty()) {
			for (IQualifier qualifier : commitmentTypeIndication.getQualifiers()) {
				// TODO qualifiers
			}
		}
		
		return eCommitmentTypeIndication;
	}

	/**
	 * Returns a new copy, so neither callers nor the loop in marshal can change the configured
	 * list through it.
	 */
	public List<ICommitmentTypeIndication> getCommitmentTypeIndications() {
		return new ArrayList<>(commitmentTypeIndications);
	}

	@Override
	public boolean isSignatureProperty() {
		// Unlike the other encoders in this package, this one returns false here.
		return false;
	}

	@Override
	public void marshal(XMLSignatureFactory xmlSignatureFactory, XMLCryptoContext context,
			Supplier<Element> parentFactory) throws MarshalException {
		for (ICommitmentTypeIndication commitmentTypeIndication : getCommitmentTypeIndications()) {
			createCommitmentTypeIndicationElement(context, parentFactory, commitmentTypeIndication);
		}
	}

}
