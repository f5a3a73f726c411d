/*
 * Describes one Reference to sign: its URI, an optional Type, and an ordered list of
 * transformations. createReference turns these into a javax.xml.crypto Reference using the
 * builder's signature factory and digest method, converting each transformation against the sign
 * context in the order it was added.
 */
package de.obvara.security.method.xml.signature;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.dom.DOMSignContext;

public class XMLSignatureTarget extends AbstractSignatureTarget {
	private String referenceUri;

	private final List<Transformation> transformations;

	private String type;

	public XMLSignatureTarget() {
		this("");
	}

	/**
	 * A null URI becomes "", which in XMLDSig refers to the whole document that contains the
	 * signature.
	 */
	public XMLSignatureTarget(final String referenceUri) {
		super();
		this.referenceUri = referenceUri;
		// A null value is not allowed.
		if (this.referenceUri == null) {
			this.referenceUri = "";
		}
		transformations = new ArrayList<Transformation>(3);
	}

	public void addTransformation(final ITransformation transformation) {
		// Only Transformation subclasses are accepted; any other ITransformation fails with
		// ClassCastException.
		transformations.add((Transformation) transformation);
	}

	@Override
	public Reference createReference(final XMLSignatureContainerBuilder builder, final DOMSignContext context)
			throws GeneralSecurityException {
		final DigestMethod digestMethod = getDigestMethod(builder);
		final List<Transform> transforms = getTransforms(builder, context);
		// The Type may be null, which leaves out the Type attribute; the reference gets no Id.
		return builder.getSignatureFactory().newReference(referenceUri, digestMethod, transforms, getType(), null);
	}

	private List<Transform> getTransforms(XMLSignatureContainerBuilder xmlSigner, DOMSignContext context)
			throws InvalidAlgorithmParameterException {
		final List<Transform> transforms = new ArrayList<Transform>(transformations.size());
		// The order of transforms in the Reference is the order in which they were added, and it
		// is the order applied when digesting.
		for (Transformation t : transformations) {
			transforms.add(t.toTransform(xmlSigner, context));
		}
		return transforms;
	}

	public String getType() {
		return type;
	}

	public void setType(final String type) {
		this.type = type;
	}
}
