/*
 * Builds an XHTMLImporter from named arguments. The arguments are first passed to the constructor,
 * and then the border, page index, font name, font embedding and dpi values are copied into
 * setters. Each missing entry falls back to the importer's default. Page size is not set here: the
 * importer reads it from the stored arguments when it converts.
 */
package de.obvara.document.converter.html2pdf;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

/**
 * Instantiate an <code>XHTMLImporter</code> and set it up according to the
 * arguments. The arguments are described in the <code>XHTMLImporter</code>
 * constants.
 *
 */
public class XHTMLImporterFactory implements IFactory {

	/**
	 * The fully qualified class name, which getId returns.
	 */
	public static final String ID = XHTMLImporterFactory.class.getName();

	public XHTMLImporter createInstance(IArgs args) {
		XHTMLImporter importer = new XHTMLImporter(args);
		importer.setBorderTop(ArgTools.getFloat(args, XHTMLImporter.ARG_BORDER_TOP, XHTMLImporter.DEFAULT_BORDER_TOP));
		importer.setBorderBottom(ArgTools.getFloat(args, XHTMLImporter.ARG_BORDER_BOTTOM, XHTMLImporter.DEFAULT_BORDER_BOTTOM));
		importer.setBorderLeft(ArgTools.getFloat(args, XHTMLImporter.ARG_BORDER_LEFT, XHTMLImporter.DEFAULT_BORDER_LEFT));
		importer.setBorderRight(ArgTools.getFloat(args, XHTMLImporter.ARG_BORDER_RIGHT, XHTMLImporter.DEFAULT_BORDER_RIGHT));
		importer.setPageIndex(ArgTools.getInt(args, XHTMLImporter.ARG_PAGE_INDEX, XHTMLImporter.DEFAULT_PAGE_INDEX));
		importer.setFontName(ArgTools.getString(args, XHTMLImporter.ARG_FONTNAME, XHTMLImporter.DEFAULT_FONTNAME));
		// An importer built directly keeps embedFonts false. Through this factory, a missing
		// argument gives DEFAULT_EMBEDFONTS, which is true, so getFontFactory looks fonts up
		// through FontOutlet.
		importer.setEmbedFonts(ArgTools.getBool(args, XHTMLImporter.ARG_EMBEDFONTS, XHTMLImporter.DEFAULT_EMBEDFONTS));
		importer.setDpi(ArgTools.getInt(args, XHTMLImporter.ARG_DPI, XHTMLImporter.DEFAULT_DPI));
		return importer;
	}

	public String getId() {
		return ID;
	}

	public Class<?> getResultType() {
		return XHTMLImporter.class;
	}
}
