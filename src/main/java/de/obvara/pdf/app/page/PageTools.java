package de.obvara.pdf.app.page;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.range.IRangeContext;

/**
 * Page related argument tools.
 */
public class PageTools {

	static public final String ARG_PAGERANGE = "pageRange";

	/**
	 * The page selector of the argument "pageRange" (default "all").
	 */
	static public PageSelector getPageSelector(IArgs args, IRangeContext rangeContext) {
		Object value = args == null ? null : args.get(ARG_PAGERANGE);
		if (value instanceof PageSelector) {
			return (PageSelector) value;
		}
		return new PageSelector(value == null ? PageSelector.ALL : String.valueOf(value), rangeContext);
	}

	private PageTools() {
	}
}
