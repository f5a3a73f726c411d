package de.obvara.stage.pdfalive.processor;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.stage.pdfalive.util.pdf.PDFAComplianceLevel;
import de.obvara.stage.pdfalive.util.xmp.MetadataTools;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IBaseFunctor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;

/**
 * The base abstraction of processor factories performing activities based on
 * PDF/A specification and compliance levels.
 */
public abstract class PDFADocumentProcessorFactory extends
		CommonDocumentProcessorFactory {

	public static final String ARG_COMPLIANCE_LEVEL = "complianceLevel";

	/**
	 * This produces the shape getAllowedComplianceLevels reads: the document under "document" and
	 * the levels under ARG_COMPLIANCE_LEVEL.
	 */
	public static IArgs createArgs(IDocument document,
			Collection<PDFAComplianceLevel> allowedComplianceLevels) {
		IArgs args = Args.create();
		args.put("document", document);
		args.put(ARG_COMPLIANCE_LEVEL, allowedComplianceLevels);
		return args;
	}

	public static IArgs createArgs(IDocument document,
			PDFAComplianceLevel complianceLevel) {
		// A null level throws NullPointerException from EnumSet.of.
		return createArgs(document, EnumSet.of(complianceLevel));
	}

	/**
	 * @param args
	 *            The invocation arguments.
	 * @return The list of {@link PDFAComplianceLevel} that are allowed by the
	 *         {@code args}.
	 */
	public static Collection<PDFAComplianceLevel> getAllowedComplianceLevels(
			IArgs args) {
		return getAllowedComplianceLevels(args,
				Arrays.asList(PDFAComplianceLevel.values()));
	}

	/**
	 * @param args
	 *            The invocation arguments.
	 * @param defaultValue
	 *            The default value in case {@code args} does not specify a
	 *            compliance level.
	 * @return The list of {@link PDFAComplianceLevel} that are allowed by the
	 *         {@code args}.
	 */
	public static Collection<PDFAComplianceLevel> getAllowedComplianceLevels(
			IArgs args, Collection<PDFAComplianceLevel> defaultValue) {
		// Accepted forms are null (the default), a single level, an array, IArgs, a collection of
		// levels or literals, and a comma-separated string. Anything else throws
		// IllegalArgumentException.
		Object value = args.get(ARG_COMPLIANCE_LEVEL);
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof PDFAComplianceLevel) {
			return EnumSet.of((PDFAComplianceLevel) value);
		}
		if (value instanceof PDFAComplianceLevel[]) {
			// The result is a fixed-size list backed by the caller's array, not a copy.
			return Arrays.asList((PDFAComplianceLevel[]) value);
		}
		if (value instanceof IArgs) {
			// an IArgs value is handled as a list of its entries
			value = ArgTools.toList((IArgs) value);
		}
		if (value instanceof Collection) {
			return ListTools
					.collect(
							((Collection<?>) value).iterator(),
							new IBaseFunctor<PDFAComplianceLevel>() {
								@Override
								public PDFAComplianceLevel perform(
										Object... values)
										throws FunctorException {
									// A single unknown literal or foreign element aborts the whole
									// call with IllegalArgumentException. No partial list is
									// returned.
									Object v = values[0];
									if (v instanceof PDFAComplianceLevel) {
										return (PDFAComplianceLevel) v;
									} else if (v instanceof String) {
										PDFAComplianceLevel complianceLevel = PDFAComplianceLevel
												.of((String) v);
										if (complianceLevel == null) {
											throw new IllegalArgumentException(
													"invalid complianceLevel argument: "
															+ v);
										}
										return complianceLevel;
									} else {
										throw new IllegalArgumentException(
												"invalid complianceLevel argument: "
														+ v);
									}
								}
							});
		}

		if (value instanceof String) {
			Collection<PDFAComplianceLevel> complianceLevels = new ArrayList<PDFAComplianceLevel>();
			// The string is trimmed first, and the separators absorb surrounding whitespace. For
			// example, " X , Y " splits into "X" and "Y".
			String[] literals = ((String) value).trim().split("\\s*,\\s*");
			for (String literal : literals) {
				PDFAComplianceLevel complianceLevel = PDFAComplianceLevel
						.of(literal);
				if (complianceLevel == null) {
					throw new IllegalArgumentException(
							"invalid complianceLevel argument: " + value);
				}
				complianceLevels.add(complianceLevel);
			}
			return complianceLevels;
		}
		throw new IllegalArgumentException("invalid complianceLevel argument: "
				+ value);
	}

	/**
	 * The level declared in the document's metadata wins if it is allowed. Otherwise the first
	 * level in the collection's iteration order is used, which for an EnumSet is declaration
	 * order.
	 */
	protected PDFAComplianceLevel selectComplianceLevel(IDocument document,
			Collection<PDFAComplianceLevel> allowedComplianceLevels) {
		/*
		 * If the metadata of the file is set to comply with specific PDF/A, we
		 * use this as the target compliance level.
		 */
		PDFAComplianceLevel actualComplianceLevel = MetadataTools
				.getComplianceLevel(document);
		if (allowedComplianceLevels.contains(actualComplianceLevel)) {
			return actualComplianceLevel;
		}
		/*
		 * Otherwise pick the first of the allowed ones.
		 */
		return allowedComplianceLevels.isEmpty() ? null
				: allowedComplianceLevels.iterator().next();
	}
}
