/*
 * Fills a freshly created signature dictionary with certification data, field locks and
 * descriptive entries before the inherited signing flow encodes it. preparePDSignature treats the
 * signature as an approval when the form already holds a signature or certification is not
 * requested, and then applies a field lock only if one is given. Otherwise it always applies a
 * lock, adds a DocMDP reference with the requested permissions and registers the signature as the
 * document's DocMDP entry. Both paths end by copying name, reason, contact info and location from
 * the optional additional info set. A field lock adds a FieldMDP reference and marks the
 * annotations of the chosen leaf fields as locked.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.pdf.pd.PDSignatureLock;
import de.obvara.pdf.pd.PDSignatureReference;
import de.obvara.pdf.pd.PDTransformMethod;
import de.obvara.pdf.pd.PDTransformParams;
import de.obvara.security.method.pdf.common.PDFAdditionalInfoDefinition;
import de.obvara.security.signature.additionalinfo.IAdditionalInfoSet;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A {@link CommonPDDocumentSigner} that adds certification data, field locks
 * and additional info to the signature.
 * 
 */
public class PDDocumentSigner extends CommonPDDocumentSigner {

	protected static final ILogger Log = PACKAGE.Log;

	/**
	 * Optional source of the descriptive signature entries; while null, addAdditionalInfo changes
	 * nothing.
	 */
	private IAdditionalInfoSet additionalInfoSet;

	public PDDocumentSigner(IPDDocumentSignatureEncoder signatureEncoder) {
		super(signatureEncoder);
	}

	protected void addAdditionalInfo(PDSignature pdSignature) {
		if (getAdditionalInfoSet() == null) {
			return;
		}
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("adding addition info fields");
		}
		// The cast requires the set's definition to be a PDFAdditionalInfoDefinition. Each of the
		// four entries is written only when its value is non-empty, so an empty value leaves that
		// entry of the signature as it was.
		PDFAdditionalInfoDefinition def = (PDFAdditionalInfoDefinition) getAdditionalInfoSet()
				.getDefinition();
		String value = getAdditionalInfoSet().getValue(def.name);
		if (!StringTools.isEmpty(value)) {
			pdSignature.setName(value);
		}
		value = getAdditionalInfoSet().getValue(def.reason);
		if (!StringTools.isEmpty(value)) {
			pdSignature.setReason(value);
		}
		value = getAdditionalInfoSet().getValue(def.contactInfo);
		if (!StringTools.isEmpty(value)) {
			pdSignature.setContactInfo(value);
		}
		value = getAdditionalInfoSet().getValue(def.location);
		if (!StringTools.isEmpty(value)) {
			pdSignature.setLocation(value);
		}
	}

	@Override
	protected PDSignature basicCreatePDSignature() {
		// Approval and certification signatures both start from a plain signature dictionary; the
		// certification data is added later in preparePDSignature.
		return (PDSignature) PDSignature.META.createNew();
	}

	protected void createDocMDP(PDAFSignatureField field,
			PDSignature pdSignature, PDDocument pdDocument,
			PDDocumentSignerParameters args) {
		// Existing references are kept and the DocMDP reference is appended; a null list is
		// replaced by a new one, which is written back at the end.
		List<PDSignatureReference> signRefs = pdSignature
				.getSignatureReferences();
		if (signRefs == null) {
			signRefs = new ArrayList<PDSignatureReference>();
		}
		PDSignatureReference signRef = (PDSignatureReference) PDSignatureReference.META
				.createNew();
		PDTransformMethod transform = (PDTransformMethod) PDTransformMethod.META
				.createFromCos(PDTransformMethod.DK_DocMDP);
		PDTransformParams transformParams = (PDTransformParams) PDTransformParams.META
				.createNew();
		transformParams.setPermissions(args.getPermissions().getValue());
		signRef.setTransformMethod(transform);
		signRef.setTransformParams(transformParams);
		// The reference's data points at the document catalog.
		signRef.cosSetData(pdDocument.getCatalog().cosGetObject());
		signRefs.add(signRef);
		pdSignature.setSignatureReferences(signRefs);
		// Records the signature under the DocMDP key of the document's permissions, in addition to
		// the reference inside the signature itself.
		pdDocument.setPermissions(PDTransformMethod.DK_DocMDP, pdSignature);
	}

	public IAdditionalInfoSet getAdditionalInfoSet() {
		return additionalInfoSet;
	}

	/**
	 * The lock comes from the parameters, else from the field itself, and is changed in place. For
	 * certification the signature field is forced into the lock: Include with fields [a] on field
	 * "sig" becomes [a, sig], and Exclude with [sig, b] becomes [b]. An approval with no lock
	 * returns before touching the signature.
	 */
	protected void handleFieldLock(PDAFSignatureField field,
			PDSignature pdSignature, PDDocument pdDocument,
			PDDocumentSignerParameters parameters, boolean isCert) {
		PDSignatureLock lock = parameters.getLock();
		if (lock == null) {
			// fallback
			lock = field.getLock();
		}
		if (isCert) {
			// certification => lock always
			if (lock == null) {
				// A new Include lock with an empty field list, so after the steps below it locks
				// only the signature field.
				lock = (PDSignatureLock) PDSignatureLock.META.createNew();
				lock.cosSetAction(PDSignatureLock.CN_Include);
				lock.cosSetFields(COSArray.create());
			}
			if (!lock.isActionAll()) {
				List<String> lockFieldNames = lock.getFields();
				if (lock.isActionInclude()) {
					String name = field.getQualifiedName();
					if (lockFieldNames == null) {
						lockFieldNames = new ArrayList<String>();
					}
					if (!lockFieldNames.contains(name)) {
						lockFieldNames.add(name);
					}
				} else if (lock.isActionExclude()) {
					if (lockFieldNames != null) {
						String name = field.getQualifiedName();
						lockFieldNames.remove(name);
					}
				}
				// Writes the list back, which also covers a list created above because the lock
				// had none.
				lock.setFields(lockFieldNames);
			}
		} else {
			// approval => lock only when params specified
			if (lock == null) {
				return;
			}
		}
		// modify signature
		List<PDSignatureReference> references = pdSignature
				.getSignatureReferences();
		if (references == null) {
			references = new ArrayList<PDSignatureReference>();
		}
		PDSignatureReference reference = (PDSignatureReference) PDSignatureReference.META
				.createNew();

		PDTransformMethod transform = (PDTransformMethod) PDTransformMethod.META
				.createFromCos(PDTransformMethod.DK_FieldMDP);
		PDTransformParams dictTR = (PDTransformParams) PDTransformParams.META
				.createNew();
		// The FieldMDP transform parameters mirror the lock's action and, when present, its field
		// list.
		dictTR.cosSetAction((COSName) lock.cosGetAction().copyShallow());
		if (lock.cosGetFields() != null) {
			dictTR.cosSetFields((COSArray) lock.cosGetFields().copyShallow());
		}
		reference.setTransformMethod(transform);
		reference.setTransformParams(dictTR);
		references.add(reference);
		pdSignature.setSignatureReferences(references);

		// now lock referenced fields
		List<String> lockFieldNames = lock.getFields();
		if (lockFieldNames == null) {
			lockFieldNames = new ArrayList<String>();
		}
		// Walks every leaf field of the form. With All every field is locked, with Include only
		// the listed ones, and with Exclude all but the listed ones; any other action locks
		// nothing.
		PDAcroForm acroForm = field.getAcroForm();
		Iterator<PDAcroFormField> it = acroForm.collectLeafFields().iterator();
		while (it.hasNext()) {
			PDAcroFormField formField = it.next();
			if (lock.isActionAll()) {
				lockField(formField);
			} else if (lock.isActionInclude()) {
				if (lockFieldNames.contains(formField.getQualifiedName())) {
					lockField(formField);
				}
			} else if (lock.isActionExclude()) {
				if (!lockFieldNames.contains(formField.getQualifiedName())) {
					lockField(formField);
				}
			}
			// else: exclude none -> do nothing
		}
	}

	/**
	 * Locking only sets the locked flag on each annotation of the field.
	 */
	protected void lockField(PDAcroFormField field) {
		Iterator<PDAnnotation> it = field.getAnnotations().iterator();
		while (it.hasNext()) {
			PDAnnotation annotation = it.next();
			annotation.setLocked(true);
		}
	}

	/**
	 * Prepare a newly created PD Signature with data
	 */
	@Override
	protected void preparePDSignature(PDSignature pdSignature,
			PDAFSignatureField field, PDDocument pdDocument,
			PDDocumentSignerParameters args) {
		// The document must have an AcroForm, since its isSigned result decides between approval
		// and certification.
		PDAcroForm acroForm = pdDocument.getAcroForm();
		// step 1: do we need to add certification related data?
		if (acroForm.isSigned() || !args.isCreateCertificationSignature()) {
			// no, this is an "approval signature"
			handleFieldLock(field, pdSignature, pdDocument, args, false);
		} else {
			// The FieldMDP reference is added before the DocMDP one, so it comes first in the
			// signature's reference list.
			handleFieldLock(field, pdSignature, pdDocument, args, true);
			createDocMDP(field, pdSignature, pdDocument, args);
		}
		// step 2: add additional info data
		addAdditionalInfo(pdSignature);
	}

	public void setAdditionalInfoSet(IAdditionalInfoSet additionalInfoSet) {
		this.additionalInfoSet = additionalInfoSet;
	}

}
