/*
 * Maps the form-related HTML tag names form, input, textarea, select and option to their PDF
 * layout tag implementations, casting the generic handler and parent to the layout types those
 * constructors require.
 */
package de.obvara.pdf.layout.html.form;

import de.obvara.html.IHtmlHandler;
import de.obvara.html.IHtmlTag;
import de.obvara.html.IHtmlTagImpl;
import de.obvara.html.IHtmlTagImplFactory;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;

public class PDLFormTagFactory implements IHtmlTagImplFactory {

	@Override
	public IHtmlTagImpl create(IHtmlHandler htmlHandler,
			IHtmlTagImpl parentTag, IHtmlTag htmlTag) {
		PDLHtmlHandler handler = (PDLHtmlHandler) htmlHandler;
		PDLHtmlTag parent = (PDLHtmlTag) parentTag;
		if ("form".equals(htmlTag.getName())) {
			return new PDLHtmlTagFORM(handler, parent, htmlTag);
		}
		if ("input".equals(htmlTag.getName())) {
			return new PDLHtmlTagINPUT(handler, parent, htmlTag);
		}
		if ("textarea".equals(htmlTag.getName())) {
			return new PDLHtmlTagTEXTAREA(handler, parent, htmlTag);
		}
		if ("select".equals(htmlTag.getName())) {
			return new PDLHtmlTagSELECT(handler, parent, htmlTag);
		}
		if ("option".equals(htmlTag.getName())) {
			return new PDLHtmlTagOPTION(handler, parent, htmlTag);
		}
		// Names are matched case-sensitively as returned by getName(); any other name yields null.
		return null;
	}

}
