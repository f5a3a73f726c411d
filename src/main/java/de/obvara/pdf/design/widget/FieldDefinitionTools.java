/*
 * Turns one entry of an argument map into a field definition. A definition is returned as is, and
 * a reference is rebound to the document. Nested arguments, or no entry at all, go through
 * createReference, which builds a new or existing field reference. A built reference is written
 * back into args, so a later call with the same args and name reuses it instead of defining a
 * second field.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.app.page.PageTools;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.enumeration.common.EnumAlignment;
import de.obvara.tools.enumeration.common.EnumDistanceUnit;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.range.IRangeContext;

import java.util.Map;

/**
 * Field definitions from arguments.
 */
public class FieldDefinitionTools {

	/**
	 * The field definition of the argument name: an {@link IFieldDefinition}, an
	 * {@link IFieldReference}, or nested arguments ("name", "create", "fieldType", "visible",
	 * "position", "size", "unit", "hAlign", "vAlign", "adjustForRotate", "pageRange"). Without a
	 * name (or with create) a new field is defined. The reference is stored back under name.
	 */
	static public IFieldDefinition getFieldDefinition(IArgs args, String name, PDDocument doc, Object context,
			IRangeContext rangeContext, IAppearanceCreator appearanceCreator) {
		Object value = args == null ? null : args.get(name);
		// Returned unchanged; the given appearanceCreator is not applied to it.
		if (value instanceof IFieldDefinition) {
			return (IFieldDefinition) value;
		}
		IFieldReference reference;
		if (value instanceof IFieldReference) {
			// The same reference when doc is its document, otherwise a copy bound to doc.
			reference = ((IFieldReference) value).createInContext(doc);
		} else {
			// A missing entry becomes empty arguments: with no name, create defaults to true and a
			// new signature field is defined.
			IArgs fieldArgs = value == null ? Args.create() : ArgTools.toArgs(value);
			reference = createReference(fieldArgs, doc, rangeContext);
			if (args != null) {
				args.put(name, reference);
			}
		}
		return new FieldDefinition(reference, appearanceCreator);
	}

	static protected IFieldReference createReference(IArgs args, PDDocument doc, IRangeContext rangeContext) {
		String fieldName = ArgTools.getString(args, "name", null);
		// Create defaults to true only when name is missing or empty. For example, {name: "Sig1"}
		// refers to an existing field, while {name: "Sig1", create: true} creates a field named
		// Sig1, or Sig11 if Sig1 is taken.
		boolean create = ArgTools.getBoolStrict(args, "create", fieldName == null || fieldName.isEmpty());
		CommonFieldReference result;
		if (create) {
			NewFieldReference reference = new NewFieldReference(doc,
					ArgTools.getString(args, "fieldType", PDAcroFormField.CN_FT_Sig.stringValue()));
			reference.setVisible(ArgTools.getBoolStrict(args, "visible", true));
			reference.setDistanceUnit(ArgTools.getEnumItem(args, EnumDistanceUnit.META, "unit",
					EnumDistanceUnit.POINT));
			// Position and size are kept in the chosen unit and converted to points only when the
			// reference reads them.
			reference.setPositionScaled(ArgTools.getPoint(args, "position", null));
			reference.setSizeScaled(ArgTools.getPoint(args, "size", null));
			reference.setHAlign(EnumAlignment.createFromArgs(args, "hAlign", EnumAlignment.START));
			reference.setVAlign(EnumAlignment.createFromArgs(args, "vAlign", EnumAlignment.START));
			reference.setAdjustForRotate(ArgTools.getBoolStrict(args, "adjustForRotate", false));
			reference.setPageSelector(PageTools.getPageSelector(args, rangeContext));
			result = reference;
		} else {
			result = new ExistingFieldReference(doc);
		}
		// All arguments, including "name", are kept as the reference's attributes, for both kinds
		// of reference.
		Map<String, Object> map = ArgTools.toMap(args);
		result.setAttributes(map);
		result.setUniqueName(ArgTools.getString(args, "uniqueName", null));
		return result;
	}

	private FieldDefinitionTools() {
	}
}
