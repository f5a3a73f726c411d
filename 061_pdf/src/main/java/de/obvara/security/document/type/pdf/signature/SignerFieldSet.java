/*
 * Adds one signature field reference on top of an existing field set. A lookup by name asks the
 * base set first and falls back to the signature handle only when the base has no match and the
 * name equals the handle field's qualified name. getFields returns a new list with the base fields
 * followed by the handle.
 */
package de.obvara.security.document.type.pdf.signature;

import de.obvara.document.type.pdf.IFieldSet;
import de.obvara.pdf.design.widget.IFieldReference;

import java.util.ArrayList;
import java.util.List;

public class SignerFieldSet implements IFieldSet {

	private IFieldSet baseSet;

	private IFieldReference signatureFieldHandle;

	public SignerFieldSet(IFieldSet baseSet_,
			IFieldReference signatureFieldHandle_) {
		super();
		this.baseSet = baseSet_;
		this.signatureFieldHandle = signatureFieldHandle_;
	}

	public IFieldSet getBaseSet() {
		return baseSet;
	}

	@Override
	public IFieldReference getField(String name) {
		IFieldReference result = getBaseSet().getField(name);
		if (result == null) {
			// Reached only on a base miss; the handle must have a field here, because its
			// qualified name is dereferenced.
			if (name.equals(getSignatureFieldHandle().getField()
					.getQualifiedName())) {
				result = getSignatureFieldHandle();
			}
		}
		return result;
	}

	@Override
	public List<IFieldReference> getFields() {
		// A fresh list on each call; there is no duplicate check, so the handle is appended even
		// when a base field has the same name.
		List<IFieldReference> result = new ArrayList<IFieldReference>();
		result.addAll(getBaseSet().getFields());
		result.add(getSignatureFieldHandle());
		return result;
	}

	public IFieldReference getSignatureFieldHandle() {
		return signatureFieldHandle;
	}

}
