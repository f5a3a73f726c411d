/*
 * Defines a set of form field references that can be listed or looked up by name.
 */
package de.obvara.document.type.pdf;

import de.obvara.pdf.design.widget.IFieldReference;

import java.util.List;

public interface IFieldSet {

	public List<IFieldReference> getFields();

	public IFieldReference getField(String name);

}
