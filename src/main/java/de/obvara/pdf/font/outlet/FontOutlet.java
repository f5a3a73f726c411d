package de.obvara.pdf.font.outlet;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.platform.cwt.font.StandardFontFactory;
import de.obvara.tools.attribute.Attribute;

/**
 * The font factory of each document (one per document, so fonts are shared within it); the
 * default is a {@link StandardFontFactory}.
 */
public class FontOutlet {

	static private final Attribute ATTR_FONTFACTORY = new Attribute("fontFactory");

	static private final FontOutlet ACTIVE = new FontOutlet();

	static public FontOutlet get() {
		return ACTIVE;
	}

	protected FontOutlet() {
		super();
	}

	/**
	 * The font factory of doc (made on first use).
	 */
	public synchronized IFontFactory lookupFontFactory(PDDocument doc) {
		IFontFactory factory = (IFontFactory) doc.getAttribute(ATTR_FONTFACTORY);
		if (factory == null) {
			factory = new StandardFontFactory();
			doc.setAttribute(ATTR_FONTFACTORY, factory);
		}
		return factory;
	}

	public synchronized void registerFontFactory(PDDocument doc, IFontFactory factory) {
		doc.setAttribute(ATTR_FONTFACTORY, factory);
	}
}
