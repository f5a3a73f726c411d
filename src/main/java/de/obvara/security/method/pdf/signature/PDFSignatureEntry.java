/*
 * Represents one signature in a PDF document by pairing its signature dictionary with the
 * signature entry decoded from /Contents. Most cryptographic queries (certificates, algorithms,
 * attributes, encoded value) go unchanged to that embedded entry. Field name, visibility, creation
 * date and certification status are derived from the PDF structures instead. Construction records
 * the field's qualified name and visibility as entry attributes, and the adapter lookup supplies
 * PDF-specific validator and default-state factories.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.AnnotationFlags;
import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.pdf.pd.PDSignatureReference;
import de.obvara.pdf.pd.PDTransformMethod;
import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.app.validation.ISignatureContainerEntryValidatorFactory;
import de.obvara.security.app.validation.common.SignatureEntryDefaultStateFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.pdf.validation.PDFSignatureEntryValidatorFactory;
import de.obvara.security.signature.CommonSignatureEntryAttributes;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.attribute.IAttributeMap;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.List;

/**
 * A signature of a PDF document. The signature itself (e.g. a CMS signature) is the basic
 * signature entry embedded in the /Contents of the signature dictionary.
 */
public class PDFSignatureEntry extends PDFSignatureContainerEntry implements ISignatureEntry {

	private final ISignatureEntry basicSignatureEntry;

	protected PDFSignatureEntry(PDFSignatureContainer signatureContainer, PDSignature pdSignature,
			ISignatureEntry basicSignatureEntry) {
		super(signatureContainer, pdSignature);
		this.basicSignatureEntry = basicSignatureEntry;
		// A dictionary without an AcroForm field gets neither the field-name attribute nor the
		// visibility attribute.
		PDAFSignatureField field = pdSignature.getAcroFormField();
		if (field != null) {
			CommonSignatureEntryAttributes.setPDFFieldName(this, field.getQualifiedName());
			CommonSignatureEntryAttributes.setPDFSignatureVisible(this, isVisible(field));
		}
	}

	/**
	 * A field is visible if one of its widgets has an area and is not hidden.
	 */
	protected static boolean isVisible(PDAFSignatureField field) {
		for (PDAnnotation widget : field.getAnnotations()) {
			CDSRectangle rect = widget.getRectangle();
			AnnotationFlags flags = widget.getFlags();
			// A widget with no flags counts as not hidden; any one of the Hidden, NoView or
			// Invisible flags hides it.
			boolean hidden = flags != null && (flags.isHidden() || flags.isNoView() || flags.isInvisible());
			// A widget whose rectangle has zero width or height does not count. For example, a
			// single 0 x 0 widget lets the loop finish, and the result is false.
			if (!hidden && rect != null && rect.getWidth() > 0 && rect.getHeight() > 0) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> clazz) {
		// The class objects are compared by identity: only these exact interface types get the PDF
		// factories, with a new instance on each call, and any other type goes to the parent.
		if (clazz == ISignatureContainerEntryValidatorFactory.class) {
			return (T) new PDFSignatureEntryValidatorFactory();
		} else if (clazz == ISignatureContainerEntryDefaultStateFactory.class) {
			return (T) new SignatureEntryDefaultStateFactory();
		}
		return super.getAdapter(clazz);
	}

	@Override
	public List<IX509PublicKeyCertificate> getAdditionalCertificates() throws CertificateException, IOException {
		return basicSignatureEntry.getAdditionalCertificates();
	}

	/**
	 * The embedded signature.
	 */
	public ISignatureEntry getBasicSignatureEntry() {
		return basicSignatureEntry;
	}

	@Override
	public String getContentType() {
		return basicSignatureEntry.getContentType();
	}

	/**
	 * The signing time of the embedded signature, else the time in the signature dictionary (/M).
	 */
	@Override
	public Date getCreationDate() {
		// The embedded signature's signing time comes first; /M of the dictionary is used only
		// when the embedded entry reports none, and the result is null if both are missing.
		Date result = basicSignatureEntry.getSigningTime();
		if (result == null) {
			CDSDate date = getPDSignature().getDate();
			if (date != null) {
				result = date.toDate();
			}
		}
		return result;
	}

	@Override
	public AlgorithmSpec<DigestAlgorithm> getHashAlgorithmSpec() {
		return basicSignatureEntry.getHashAlgorithmSpec();
	}

	@Override
	public AlgorithmSpec<SignatureAlgorithm> getSignatureAlgorithmSpec() {
		return basicSignatureEntry.getSignatureAlgorithmSpec();
	}

	@Override
	public byte[] getSignatureEncoded() {
		return basicSignatureEntry.getSignatureEncoded();
	}

	/**
	 * The signature reference (/Reference) with the transform method (e.g. DocMDP), or
	 * <code>null</code>.
	 */
	public PDSignatureReference getSignatureReference(COSName transformMethod) {
		List<PDSignatureReference> references = getPDSignature().getSignatureReferences();
		// A dictionary without /Reference entries yields null before any search.
		if (references == null) {
			return null;
		}
		for (PDSignatureReference reference : references) {
			PDTransformMethod method = reference.getTransformMethod();
			// The transform method is compared by its underlying COS object, so transformMethod
			// must not be null; the first matching reference is returned.
			if (method != null && transformMethod.equals(method.cosGetObject())) {
				return reference;
			}
		}
		return null;
	}

	@Override
	public IAttributeMap getSignedAttributes() {
		return basicSignatureEntry.getSignedAttributes();
	}

	@Override
	public IX509PublicKeyCertificate getSignerCertificate() throws CertificateException, IOException {
		return basicSignatureEntry.getSignerCertificate();
	}

	@Override
	public Date getSigningTime() {
		// Signing time and creation date follow one rule, so both fall back to /M in the same way.
		return getCreationDate();
	}

	@Override
	public byte[] getTimestampInput() {
		return basicSignatureEntry.getTimestampInput();
	}

	@Override
	public IAttributeMap getUnsignedAttributes() {
		return basicSignatureEntry.getUnsignedAttributes();
	}

	/**
	 * <code>true</code> for a certification (author) signature: one with a DocMDP reference.
	 */
	public boolean isCertificationSignature() {
		return getSignatureReference(PDTransformMethod.DK_DocMDP) != null;
	}
}
