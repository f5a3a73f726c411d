/*
 * Turns loosely typed command arguments (strings, maps or IArgs) into page-level objects: field
 * and markup references, page index lists, page selectors, page sizes and insertion page indices.
 * getFieldReference is the main path. It normalizes the argument to a map and merges override
 * values into it. It then builds either an ExistingFieldReference or a NewFieldReference, which
 * the protected init helpers fill one aspect at a time, and stores the result back into the
 * arguments. The helpers read a value from the arguments and consult the defaults map only when
 * that value is present but unusable; if the default is unusable too, they throw
 * ConversionException. Page numbers handled here are zero-based, and convertBase0to1 and
 * convertBase1to0 shift number strings between the zero- and one-based forms.
 */
package de.obvara.document.type.pdf;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.page.EnumPageSize;
import de.obvara.pdf.app.page.PageSelector;
import de.obvara.pdf.app.page.PageTools;
import de.obvara.pdf.design.markup.CommonMarkupReference;
import de.obvara.pdf.design.markup.ExistingAnnotationReference;
import de.obvara.pdf.design.markup.IMarkupReference;
import de.obvara.pdf.design.markup.NewAnnotationReference;
import de.obvara.pdf.design.widget.CommonFieldReference;
import de.obvara.pdf.design.widget.ExistingFieldReference;
import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.design.widget.NewFieldReference;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.tools.kernel.PDFColorTools;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.enumeration.common.EnumAlignment;
import de.obvara.tools.enumeration.common.EnumDistanceUnit;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.number.NumberParser;
import de.obvara.tools.number.NumberWrapper;
import de.obvara.tools.range.IRangeContext;
import de.obvara.tools.range.LiteralRangeContext;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.string.Converter;
import de.obvara.tools.string.StringTools;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This helper class consolidates some function used to handle pagedocument
 * tools.
 * 
 */
public class PageProcessorTools {

	public static final String ARG_BEFOREAFTER = "beforeAfter";

	@Deprecated
	public static final String ARG_PAGESIZE = "pageSize";

	public static final String ARG_SIZE = "size";

	public static final String ARG_PAGECOUNT = "pageCount";

	/**
	 * Only getFieldReference reads this key: when it is true and no field is to be created, that
	 * method returns null instead of a reference to an existing field.
	 */
	private static final String ARG_CREATEONLY = "createOnly";

	public static final String ARG_DOCUMENT = "document";

	public static final String ARG_DESTINATIONDOCUMENT = "destinationDocument";

	public static final String ARG_POSITION = "position";

	public static final String ARG_SOURCEDOCUMENT = "sourceDocument";

	public static final String ARG_ROTATE = "rotate";

	@Deprecated
	public static final String ARG_PAGERANGECONTEXT = "pageRangeContext";

	@Deprecated
	public static final String ARG_PAGE = "page";

	@Deprecated
	public static final String ARG_PAGERANGE = "pageRange";

	public static final String ARG_PAGEROTATION = "pageRotation";

	public static final String ARG_STAMPNAME = "stampName";

	public static final String ARG_SUBTYPE = "subType";

	public static final String ARG_UNIQUENAME = "uniqueName";

	public static final String ARG_VISIBLE = "visible";

	public static final String DEFAULT_PAGERANGEVALUE = "0";

	/**
	 * Supplies the localized title and text that getPageRange and getPageRangeIndices report when
	 * parsing a numeric range fails.
	 */
	public static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String PREFIX_DOCUMENT = "document";

	public static final String PREFIX_SOURCEDOCUMENT = "sourceDocument";

	public static final String VALUE_BEFOREAFTER_AFTER = "after";

	public static final String VALUE_BEFOREAFTER_BEFORE = "before";

	public static final String VALUE_PAGE_CURRENT = "current";

	public static final String VALUE_PAGE_FIRST = "first";

	public static final String VALUE_PAGE_LAST = "last";

	public static final String VALUE_PAGERANGE_ALL = "all";

	public static final String VALUE_PAGERANGE_CURRENT = "current";

	public static final String VALUE_PAGERANGE_FIRST = "first";

	public static final String VALUE_PAGERANGE_LAST = "last";

	/**
	 * DEFAULT_BEFOREAFTER and DEFAULT_PAGE are the starting values in getPageValue, so without
	 * arguments the position is after the last page.
	 */
	public static final String DEFAULT_BEFOREAFTER = "after";

	public static final String DEFAULT_PAGE = "last";

	public static final String DEFAULT_PAGERANGE = "all";

	/**
	 * Parses the trimmed string with NumberParser and adds one, so "0" becomes "1". When parsing
	 * fails with IOException the result is "1", the first page in one-based form. A null argument
	 * fails on trim.
	 */
	public static String convertBase0to1(String pageRange) {
		try {
			NumberWrapper wrapper = NumberParser.parseInteger(pageRange.trim());
			wrapper.increment(1);
			return wrapper.toString();
		} catch (IOException e) {
			return "1"; //$NON-NLS-1$
		}
	}

	/**
	 * Inverse of convertBase0to1: "1" becomes "0", and an unparsable string yields "0".
	 */
	public static String convertBase1to0(String pageRange) {
		try {
			NumberWrapper wrapper = NumberParser.parseInteger(pageRange.trim());
			wrapper.increment(-1);
			return wrapper.toString();
		} catch (IOException e) {
			return "0"; //$NON-NLS-1$
		}
	}

	/**
	 * Finds the document's IRangeContextFactory through the adapter mechanism. Returns null when
	 * the document offers no such adapter, so callers must accept a null context.
	 */
	public static IRangeContext createRangeContext(IDocument<?> document) {
		IRangeContextFactory contextFactory = (IRangeContextFactory) AdapterTools
				.getAdapter(document, IRangeContextFactory.class, null);
		if (contextFactory == null) {
			return null;
		}
		return contextFactory.createRangeContext(document);
	}

	/**
	 * Return a reference instance on a document field object defined in the
	 * arguments.
	 * 
	 * @param args
	 *            arguments to define the field reference object
	 * @param name
	 *            the name of the argument holding the field definition
	 * @param doc
	 *            the document object to search for the field if known,
	 *            {@code null} otherwise
	 * @return A reference instance on the field
	 * @throws ConversionException
	 */
	public static IFieldReference getFieldReference(IArgs args, String name,
			PDDocument doc, IRangeContext rangeContext, Map overrideMap)
			throws ConversionException {
		return getFieldReference(args, name, doc, rangeContext,
				Collections.emptyMap(), overrideMap);
	}

	/**
	 * Return a reference instance on a document field object defined in the
	 * arguments.
	 * 
	 * @param args
	 *            arguments to define the field reference object
	 * @param name
	 *            the name of the argument holding the field definition
	 * @param doc
	 *            the document object to search for the field if known,
	 *            {@code null} otherwise
	 * @param rangeContext
	 * @param defaultMap
	 *            default arguments to merge with the field
	 * @return A reference instance on the field
	 * @throws ConversionException
	 */
	public static IFieldReference getFieldReference(final IArgs args,
			final String name, final PDDocument doc,
			final IRangeContext rangeContext,
			final Map<String, Object> defaultMap, final Map overrideMap)
			throws ConversionException {
		// Null args or a missing entry produce null rather than an exception.
		if (args == null) {
			return null;
		}
		Object argValue = args.get(name);
		if (argValue == null) {
			return null;
		}
		// An already resolved reference is returned directly, or, when a document is given,
		// rebound to it with createInContext.
		if (argValue instanceof IFieldReference) {
			if (doc != null) {
				return ((IFieldReference) argValue).createInContext(doc);
			}
			return (IFieldReference) argValue;
		}
		// An empty string means no field. Any other string is parsed by Converter.asMap into
		// key/value entries and handled like a map.
		if (argValue instanceof String) {
			if (StringTools.isEmpty((String) argValue)) {
				return null;
			}
			argValue = Converter.asMap((String) argValue);
		}
		if (argValue instanceof IArgs) {
			argValue = ArgTools.toMap((IArgs) argValue);
		}
		if (argValue instanceof Map) {
			Map argMap = (Map) argValue;
			// Override entries replace keys of the same name. When the argument already was a Map,
			// that same map object is changed here.
			if (overrideMap != null) {
				argMap.putAll(overrideMap);
			}
			Args nestedArgs = new Args(argMap);
			CommonFieldReference reference;
			String fieldName = ArgTools.getString(nestedArgs,
					"name", null);
			// create defaults to true exactly when no name is given. For example, {fieldType=...}
			// without a name creates a new field, {name=sig1} refers to an existing one, and
			// {name=sig1, createOnly=true} returns null.
			boolean createOnly = ArgTools.getBoolStrict(nestedArgs,
					ARG_CREATEONLY, false);
			boolean create = ArgTools.getBoolStrict(nestedArgs,
					"create",
					StringTools.isEmpty(fieldName));
			if (create) {
				// Without a fieldType, the signature field type constant CN_FT_Sig is used.
				String fieldType = ArgTools.getString(nestedArgs,
						"fieldType",
						PDAcroFormField.CN_FT_Sig.stringValue());
				NewFieldReference newRef = new NewFieldReference(doc, fieldType);
				reference = newRef;
				boolean fieldVisible = ArgTools.getBoolStrict(nestedArgs,
						ARG_VISIBLE, true);
				newRef.setVisible(fieldVisible);
				// Invisible fields skip rotation checks, font, geometry, position, size and
				// alignment, but they still receive a page range.
				if (fieldVisible) {
					validateRotate(nestedArgs, defaultMap);
					initFieldReferenceFont(nestedArgs, newRef);
					// Sets the distance unit before position and size are stored through their
					// scaled setters.
					initFieldReferenceGeometry(nestedArgs, newRef);
					initFieldReferencePosition(nestedArgs, newRef, defaultMap);
					initFieldReferenceSize(nestedArgs, newRef, defaultMap);
					initFieldReferenceAlignment(nestedArgs, newRef);
				}
				// May throw ConversionException when a document is known and neither the given
				// page range nor the default range selects any page.
				initFieldReferencePageRange(nestedArgs, newRef, rangeContext,
						defaultMap);
			} else if (createOnly) {
				return null;
			} else {
				reference = new ExistingFieldReference(doc);
			}

			// Both kinds of reference get the uniqueName and the whole merged attribute map.
			String uniqueName = ArgTools.getString(nestedArgs,
					ARG_UNIQUENAME, null);
			reference.setUniqueName(uniqueName);
			reference.setAttributes(argMap);
			// Replaces the map in args with the reference, so a later call with the same name
			// takes the IFieldReference branch.
			args.put(name, reference);
			return (IFieldReference) reference;
		}
		return null;
	}

	/**
	 * Works like getFieldReference with these differences: a missing entry yields defaultValue; a
	 * String argument is not parsed and leads to null; a found reference is not rebound to the
	 * document; create defaults to false; and the result is not written back into args.
	 */
	public static IMarkupReference getMarkupReference(IArgs args,
			String name, IMarkupReference defaultValue, PDDocument doc,
			IRangeContext rangeContext, Map defaultMap, Map overrideMap) {
		if (args == null) {
			return defaultValue;
		}
		Object argValue = args.get(name);
		if (argValue == null) {
			return defaultValue;
		}
		// An existing markup reference is returned as is, without being bound to doc.
		if (argValue instanceof IMarkupReference) {
			return (IMarkupReference) argValue;
		}
		if (argValue instanceof IArgs) {
			argValue = ArgTools.toMap((IArgs) argValue);
		}
		if (argValue instanceof Map) {
			Map argMap = (Map) argValue;
			if (overrideMap != null) {
				argMap.putAll(overrideMap);
			}
			Args nestedArgs = new Args(argMap);
			// Precedence is override values, then the argument's own entries, then defaults, which
			// fill only keys that are still absent.
			if (defaultMap != null) {
				ArgTools.putAllIfAbsent(nestedArgs, defaultMap);
			}
			CommonMarkupReference reference;
			boolean create = ArgTools.getBoolStrict(nestedArgs,
					"create", false);
			if (create) {
				String subType = ArgTools.getString(nestedArgs, ARG_SUBTYPE,
						"Stamp");
				NewAnnotationReference newRef = new NewAnnotationReference(doc,
						subType);
				reference = newRef;
				// The unit defaults to POINT and the annotation subtype to "Stamp".
				EnumDistanceUnit unit = (EnumDistanceUnit) ArgTools.getEnumItem(
						nestedArgs, EnumDistanceUnit.META,
						"unit",
						EnumDistanceUnit.POINT);
				newRef.setDistanceUnit(unit);
				// Position and size stay null when absent or unparsable; unlike fields, nothing
				// here checks them or throws.
				Point2D fieldPosition = ArgTools.getPoint(nestedArgs,
						ARG_POSITION, null);
				newRef.setPositionScaled(fieldPosition);
				Point2D fieldSize = ArgTools
						.getPoint(nestedArgs, ARG_SIZE, null);
				newRef.setSizeScaled(fieldSize);
				boolean fieldVisible = ArgTools.getBoolStrict(nestedArgs,
						ARG_VISIBLE, true);
				newRef.setVisible(fieldVisible);
				PageSelector pageSelector = getPageSelector(nestedArgs,
						rangeContext);
				newRef.setPageSelector(pageSelector);
			} else {
				reference = new ExistingAnnotationReference(doc);
			}

			String uniqueName = ArgTools.getString(nestedArgs,
					ARG_UNIQUENAME, null);
			reference.setUniqueName(uniqueName);
			reference.setAttributes(argMap);
			return (IMarkupReference) reference;
		}
		return null;

	}

	/**
	 * Get the pagerange from a given command argument list.
	 * 
	 * @param prefix
	 * @return List<PDPage>
	 */
	@Deprecated
	public static List<PDPage> getPageRange(IArgs args, String prefix,
			PDDocument doc) {
		// Reads the prefixed page-range key and treats "all" as the default. Other values are a
		// numeric range, "first" or "last".
		String pageRange = VALUE_PAGERANGE_ALL;

		String optionName = ArgTools.prefix(prefix, ARG_PAGERANGE);
		if (args.get(optionName) != null) {
			pageRange = (String) args.get(optionName);
		}

		List<PDPage> pages = new ArrayList<>();

		// Numeric values are zero-based indices, and indices outside 0..count-1 are dropped
		// silently: with 3 pages, "1" gives the second page and "5" gives an empty list. Any
		// exception is reported through Reporter, and the pages collected up to that point are
		// returned.
		if (StringTools.isNumeric(pageRange)) {
			try {
				int pageCount = doc.getPageTree().getCount();
				NumberWrapper wrapper = NumberParser
						.parseInteger(pageRange.trim());
				Iterator<Number> it = wrapper.iterator();
				while (it.hasNext()) {
					Number number = it.next();
					int index = number.intValue();
					if ((index >= 0) && (index < pageCount)) {
						PDPage page = doc.getPageTree().getPageAt(index);
						if (page != null) {
							pages.add(page);
						}
					}
				}
				return pages;
			} catch (Exception e) {
				Reporter.get()
						.reportMessage(
								Msg.getString("PageProcessorTools.Error", new Object[] {}), //$NON-NLS-1$
								Msg.getString(
										"PageProcessorTools.ErrorImportingDocument", //$NON-NLS-1$
										new Object[] { e.getMessage() }),
								0);
				return pages;
			}
		}

		if (pageRange.equals(VALUE_PAGERANGE_FIRST)) {
			PDPage page = doc.getPageTree().getFirstPage();
			pages.add(page);
			return pages;
		}

		if (pageRange.equals(VALUE_PAGERANGE_LAST)) {
			PDPage page = doc.getPageTree().getLastPage();
			pages.add(page);
			return pages;
		}

		// Any value that is neither numeric, "first" nor "last", including "all" and unknown
		// words, walks the whole page chain through getNextPage.
		PDPage page = doc.getPageTree().getFirstPage();
		while (page != null) {
			pages.add(page);
			page = page.getNextPage();
		}

		return pages;
	}

	/**
	 * Get the pageindex range from a given command argument list.
	 * 
	 * @param prefix
	 * @return List<Integer>
	 */
	public static List<Integer> getPageRangeIndices(IArgs args, String prefix) {
		String pageRange = VALUE_PAGERANGE_ALL;
		// Without a pageCount argument the count is 1, so "all" and "last" both yield [0].
		int pageCount = 1;

		String optionName = ArgTools.prefix(prefix, ARG_PAGERANGE);
		if (args.get(optionName) != null) {
			pageRange = (String) args.get(optionName);
		}
		optionName = ArgTools.prefix(prefix, ARG_PAGECOUNT);
		if (args.get(optionName) != null) {
			// A pageCount value that is not an integer throws NumberFormatException to the caller,
			// because this line lies outside the try block.
			pageCount = Integer.valueOf(args.get(optionName).toString());
		}

		List<Integer> pages = new ArrayList<>();

		if (StringTools.isNumeric(pageRange)) {
			try {
				NumberWrapper wrapper = NumberParser
						.parseInteger(pageRange.trim());
				Iterator<Number> it = wrapper.iterator();
				while (it.hasNext()) {
					Number number = it.next();
					int index = number.intValue();
					// Indices are kept only within 0..pageCount-1: with pageCount 4, "2" gives [2]
					// and "7" gives [].
					if ((index >= 0) && (index < pageCount)) {
						pages.add(index);
					}
				}
				return pages;
			} catch (Exception e) {
				Reporter.get()
						.reportMessage(
								Msg.getString("PageProcessorTools.Error", new Object[] {}), //$NON-NLS-1$
								Msg.getString(
										"PageProcessorTools.ErrorImportingDocument", //$NON-NLS-1$
										new Object[] { e.getMessage() }),
								0);
				return pages;
			}
		}

		if (pageRange.equals(VALUE_PAGERANGE_FIRST)) {
			pages.add(Integer.valueOf("0"));
			return pages;
		}

		if (pageRange.equals(VALUE_PAGERANGE_LAST)) {
			// With pageCount 4 this gives [3].
			pages.add(pageCount - 1);
			return pages;
		}

		// Any other value yields every index, for example [0, 1, 2] for pageCount 3.
		for (int i = 0; i < pageCount; i++) {
			pages.add(i);
		}

		return pages;
	}

	/**
	 * Return a page selector from the arguments.
	 * 
	 * @param args
	 * @return
	 */
	@Deprecated
	public static PageSelector getPageSelector(IArgs args,
			IRangeContext rangeContext) {
		// Only delegates to PageTools.getPageSelector, which builds the selector from the page
		// arguments and the range context.
		return PageTools.getPageSelector(args, rangeContext);
	}

	@Deprecated
	public static Point2D getPageSize(IArgs args) {
		// The default is the id of the default EnumPageSize item. Numeric input is read as a
		// point, and any other text is looked up by id, with getItemOrDefault covering unknown
		// ids.
		String pageSizeString = ArgTools.getString(args, ARG_PAGESIZE,
				EnumPageSize.META.getDefault().getId()).trim();
		if (StringTools.isNumeric(pageSizeString)) {
			return ArgTools.getPoint(args, ARG_PAGESIZE, null);
		} else {
			// must be an enum string
			EnumPageSize pageSize = (EnumPageSize) EnumPageSize.META
					.getItemOrDefault(pageSizeString);
			return new Point2D.Float(pageSize.getWidth(), pageSize.getHeight());
		}
	}

	@Deprecated
	public static int getPageValue(IArgs args, String prefix, int numberOfPages) {
		// Returns a zero-based page index. With 5 pages and no arguments the result is 4. "first"
		// with "before" gives -1, and a numeric page 2 with "after" stays 2.
		String beforeAfter = DEFAULT_BEFOREAFTER;
		String page = DEFAULT_PAGE;
		String optionName = ArgTools.prefix(prefix, PageProcessorTools.ARG_BEFOREAFTER);
		if (args.get(optionName) != null) {
			beforeAfter = (String) args.get(optionName);
		}
		optionName = ArgTools.prefix(prefix, PageProcessorTools.ARG_PAGE);
		if (args.get(optionName) != null) {
			page = (String) args.get(optionName);
		}

		int pageNumber = 0;

		if (StringTools.isNumeric(page)) {
			try {
				// A string that passes isNumeric but is not a valid int, for example one too
				// large, falls back to the last page.
				pageNumber = Integer.parseInt(page.trim());
			} catch (NumberFormatException e) {
				pageNumber = numberOfPages - 1;
			}
		} else if (page.equals(VALUE_PAGE_FIRST)) {
			pageNumber = 0;
		} else if (page.equals(VALUE_PAGE_LAST)) {
			pageNumber = numberOfPages - 1;
		} else {
			pageNumber = numberOfPages - 1;
		}

		// Only the exact value "before" shifts the index down by one. Any other beforeAfter value
		// leaves it unchanged.
		if (VALUE_BEFOREAFTER_BEFORE.equals(beforeAfter)) {
			pageNumber--;
		}
		return pageNumber;
	}

	/**
	 * Return an instance of {@link IRangeContext} to evaluate range expressions
	 * in arguments
	 * 
	 * @param args
	 *            The arguments to retrieve the context from
	 * @param name
	 *            The name used to retrieve the context object
	 * @return Return the context or <code>null</code>, if not found.
	 */
	public static IRangeContext getRangeContext(IArgs args, String name) {
		// A stored IRangeContext is passed through. Any other non-null value is converted to IArgs
		// and wrapped in a LiteralRangeContext, so the result is null only when the entry is
		// missing.
		Object value = args.get(name);
		if (value == null) {
			return null;
		}
		if (value instanceof IRangeContext) {
			return (IRangeContext) value;
		}
		IArgs argsValue = ArgTools.toArgs(value);
		return new LiteralRangeContext(argsValue);
	}

	protected static void initFieldReferenceAlignment(Args nestedArgs,
			NewFieldReference newRef) {
		// Both horizontal and vertical alignment default to START.
		EnumAlignment fieldHalign = EnumAlignment.createFromArgs(nestedArgs,
				"hAlign", EnumAlignment.START);
		newRef.setHAlign(fieldHalign);
		EnumAlignment fieldValign = EnumAlignment.createFromArgs(nestedArgs,
				"vAlign", EnumAlignment.START);
		newRef.setVAlign(fieldValign);
	}

	protected static void initFieldReferenceFont(Args args,
			NewFieldReference fieldReference) {
		// Without a font sub-argument the font info stays untouched. When it exists, the size is
		// always written, as -1.0f if absent, and the color string is passed to
		// PDFColorTools.parse even when it is null.
		IArgs fontArgs = ArgTools.getArgs(args, "font", null);
		if (fontArgs == null) {
			return;
		}
		String fontName = ArgTools.getString(fontArgs,
				"fontName", null);
		if (fontName != null) {
			fieldReference.getFontInfo().setFontName(fontName);
		}
		fieldReference.getFontInfo().setFontSize(
				ArgTools.getFloatStrict(fontArgs, "fontSize",
						-1.0f));
		String fontColor = ArgTools.getString(fontArgs,
				"fontColor", null);
		fieldReference.getFontInfo().setFontColor(PDFColorTools.parse(fontColor));
	}

	protected static void initFieldReferenceGeometry(Args args,
			NewFieldReference newRef) {
		// The unit defaults to POINT and adjustForRotate to false.
		EnumDistanceUnit unit = (EnumDistanceUnit) ArgTools.getEnumItem(args,
				EnumDistanceUnit.META, "unit",
				EnumDistanceUnit.POINT);
		newRef.setDistanceUnit(unit);
		newRef.setAdjustForRotate(ArgTools.getBoolStrict(args,
				"adjustForRotate", false));
	}

	protected static void initFieldReferencePageRange(IArgs args,
			NewFieldReference fieldReference, IRangeContext rangeContext,
			Map<String, Object> defaults) throws ConversionException {
		PageSelector pageSelector = getPageSelector(args, rangeContext);
		PDDocument document = fieldReference.getDocument();
		// The page check runs only when the reference has a document. Without one, any selector is
		// accepted unchecked.
		if ((document != null) && (!pageSelector.getPages(document).hasNext())) {
			if ((defaults != null) && defaults.containsKey(ARG_PAGERANGE)) {
				// The default range is wrapped in a one-entry Args under the pageRange key, so the
				// same selector parsing applies to it.
				pageSelector = getPageSelector(Args.createNamed(ARG_PAGERANGE,
						defaults.get(ARG_PAGERANGE)), rangeContext);
			}
			if (!pageSelector.getPages(document).hasNext()) {
				throw new ConversionException(
						"invalid page range for field creation");
			}
		}
		fieldReference.setPageSelector(pageSelector);
	}

	protected static void initFieldReferencePosition(Args args,
			NewFieldReference fieldReference, Map<String, Object> defaults)
			throws ConversionException {
		// The raw value decides whether the defaults are consulted: a missing value or an empty
		// string leaves the point null without error. Only a present, non-empty value that
		// getPoint cannot parse triggers the fallback.
		Object value = ArgTools.getPath(args,
				ARG_POSITION);
		Point2D point = ArgTools.getPoint(args,
				ARG_POSITION, null);
		if ((point == null) && (value != null)
				&& ((!(value instanceof String)) || (((String) value).length() != 0))) {
			// When no default exists, value is still the original unparsable input, so the check
			// below throws. A default that is an empty string ends with a null position instead.
			if ((defaults != null)
					&& defaults.containsKey(ARG_POSITION)) {
				value = defaults.get(ARG_POSITION);
				point = ArgTools.getPoint(
						Args.createNamed(ARG_POSITION,
								value), ARG_POSITION, null);
			}
			if ((point == null)
					&& (value != null)
					&& ((!(value instanceof String)) || (((String) value)
							.length() != 0))) {
				throw new ConversionException(
						"invalid position for field creation");
			}
		}
		// May store null, which means no position was given.
		fieldReference.setPositionScaled(point);
	}

	protected static void initFieldReferenceSize(IArgs args,
			NewFieldReference fieldReference, Map<String, Object> defaults)
			throws ConversionException {
		// Follows the same rules as initFieldReferencePosition: a missing or empty size is stored
		// as null, and an unparsable size is replaced by the default or else rejected.
		Object value = ArgTools.getPath(args,
				ARG_SIZE);
		Point2D point = ArgTools.getPoint(args,
				ARG_SIZE, null);
		if ((point == null)
				&& (value != null)
				&& ((!(value instanceof String)) || (((String) value).length() != 0))) {
			if ((defaults != null)
					&& defaults.containsKey(ARG_SIZE)) {
				value = defaults.get(ARG_SIZE);
				point = ArgTools.getPoint(
						Args.createNamed(ARG_SIZE,
								value), ARG_SIZE, null);
			}
			if ((point == null)
					&& (value != null)
					&& ((!(value instanceof String)) || (((String) value)
							.length() != 0))) {
				throw new ConversionException("invalid size for field creation");
			}
		}
		fieldReference.setSizeScaled(point);
	}

	protected static void validateRotate(Args args,
			Map<String, Object> defaults) throws ConversionException {
		// Only checks the value and stores nothing. Multiples of 90 pass: 0, 270 and -90 are
		// valid, because -90 % 90 is 0 in Java, while 45 falls back to the default rotate and
		// throws if that is not a multiple of 90 either.
		int rotate = ArgTools.getInt(args, ARG_ROTATE, 0);
		if ((rotate % 90) != 0) {
			if ((defaults != null)
					&& defaults.containsKey(ARG_ROTATE)) {
				rotate = ArgTools.getInt(Args.createNamed(
						ARG_ROTATE,
						defaults.get(ARG_ROTATE)),
						ARG_ROTATE, 0);
			}
			if ((rotate % 90) != 0) {
				throw new ConversionException(
						"invalid rotate value for field creation");
			}
		}
	}

	/**
	 * The private constructor prevents instances; every member of the class is static.
	 */
	private PageProcessorTools() {
		super();
	}

}
