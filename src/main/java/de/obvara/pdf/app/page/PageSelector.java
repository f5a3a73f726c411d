package de.obvara.pdf.app.page;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDPageTree;
import de.obvara.tools.number.NumberParser;
import de.obvara.tools.range.IRangeContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Selects pages of a document by a range: "all", "first", "last", "current" (the page index
 * the range context gives for "current"), or 0 based page indices and ranges ("0-2, 5", "-1"
 * for the last page). Indices out of range are dropped.
 */
public class PageSelector {

	static public final String ALL = "all";

	static public final String FIRST = "first";

	static public final String LAST = "last";

	static public final String CURRENT = "current";

	private final String range;

	private final IRangeContext context;

	public PageSelector(String range, IRangeContext context) {
		this.range = range == null ? ALL : range.trim();
		this.context = context;
	}

	public IRangeContext getContext() {
		return context;
	}

	/**
	 * The selected page indices (0 based) for a document of pageCount pages.
	 */
	public List<Integer> getIndices(int pageCount) {
		Set<Integer> result = new LinkedHashSet<>();
		for (String part : range.split("\\s*[,;]\\s*")) {
			String item = part.trim();
			if (item.isEmpty()) {
				continue;
			}
			if (item.equalsIgnoreCase(ALL)) {
				for (int i = 0; i < pageCount; i++) {
					result.add(i);
				}
			} else if (item.equalsIgnoreCase(FIRST)) {
				result.add(0);
			} else if (item.equalsIgnoreCase(LAST)) {
				result.add(pageCount - 1);
			} else if (item.equalsIgnoreCase(CURRENT)) {
				Object value = context == null ? null : context.getValue(CURRENT);
				if (value instanceof Number) {
					result.add(((Number) value).intValue());
				} else if (value != null) {
					try {
						result.add(Integer.parseInt(value.toString().trim()));
					} catch (NumberFormatException e) {
						// no current page
					}
				}
			} else if (item.startsWith("-") && item.length() > 1 && item.substring(1).chars().allMatch(Character::isDigit)) {
				result.add(pageCount - Integer.parseInt(item.substring(1)));
			} else {
				try {
					NumberParser.parseInteger(item).forEach(n -> result.add(n.intValue()));
				} catch (IOException | RuntimeException e) {
					// not a range, nothing selected
				}
			}
		}
		List<Integer> valid = new ArrayList<>();
		for (Integer index : result) {
			if (index >= 0 && index < pageCount) {
				valid.add(index);
			}
		}
		return valid;
	}

	/**
	 * The selected pages of doc, in the order given.
	 */
	public Iterator<PDPage> getPages(PDDocument doc) {
		List<PDPage> pages = new ArrayList<>();
		PDPageTree tree = doc.getPageTree();
		if (tree != null) {
			for (Integer index : getIndices(tree.getCount())) {
				PDPage page = tree.getPageAt(index);
				if (page != null) {
					pages.add(page);
				}
			}
		}
		return pages.iterator();
	}

	public String getRange() {
		return range;
	}

	@Override
	public String toString() {
		return range;
	}
}
