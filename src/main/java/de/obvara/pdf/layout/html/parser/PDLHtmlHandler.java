package de.obvara.pdf.layout.html.parser;

import de.obvara.html.CompositeStyle;
import de.obvara.html.IHtmlHandler;
import de.obvara.html.IHtmlTag;
import de.obvara.html.IHtmlTagImpl;
import de.obvara.html.IHtmlTagImplFactory;
import de.obvara.html.IStyle;
import de.obvara.html.IStyleSheet;
import de.obvara.html.IStyleSheetParser;
import de.obvara.html.impl.css.StyleSheetParser;
import de.obvara.pdf.font.outlet.IFontFactory;
import de.obvara.pdf.layout.html.form.PDLFormTagFactory;
import de.obvara.pdf.layout.html.tag.PDLHtmlTagFactory;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLTextFormat;
import de.obvara.pdf.layout.parser.PDLParseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns the elements of an HTML document into PDL tags: each start tag gets its tag implementation
 * from the tag factory (form elements first, then the standard elements), text goes to the
 * innermost open tag. The innermost tag's pad is the active pad. Pending text is flushed at every
 * tag boundary, so it is laid out in the formats it was written in.
 */
public class PDLHtmlHandler implements IHtmlHandler {

	/**
	 * The style sheets of the document; for each property the sheet read last wins.
	 */
	private static class StyleSheets implements IStyleSheet {
		private final List<IStyleSheet> sheets = new ArrayList<>();

		public IStyle getStyle(String tagName, Map<String, String> attributes) {
			CompositeStyle result = null;
			for (int i = sheets.size() - 1; i >= 0; i--) {
				IStyle style = sheets.get(i).getStyle(tagName, attributes);
				if (style != null) {
					if (result == null) {
						result = new CompositeStyle();
					}
					result.addStyle(style);
				}
			}
			return result;
		}
	}

	/**
	 * Asks the form factory first; the standard factory handles every other element.
	 */
	private static final IHtmlTagImplFactory TAG_FACTORY = new IHtmlTagImplFactory() {
		private final IHtmlTagImplFactory forms = new PDLFormTagFactory();

		public IHtmlTagImpl create(IHtmlHandler handler, IHtmlTagImpl parent, IHtmlTag htmlTag) {
			IHtmlTagImpl result = parent == null ? null : forms.create(handler, parent, htmlTag);
			if (result == null) {
				result = PDLHtmlTagFactory.getActive().create(handler, parent, htmlTag);
			}
			return result;
		}
	};

	private final List<IHtmlTagImpl> open = new ArrayList<>();

	private IPDLTextPad pad;

	private final PDLTextHtmlParser parser;

	private StyleSheets styleSheets;

	private final IStyleSheetParser styleSheetParser = new StyleSheetParser();

	public PDLHtmlHandler(PDLTextHtmlParser parser) {
		this.parser = parser;
		this.pad = parser.getPad();
	}

	public void endDocument() throws Exception {
		// tags left open are ended, innermost first
		while (!open.isEmpty()) {
			endTag(getCurrent().getHtmlTag().getName());
		}
	}

	/**
	 * Ends the innermost open tag with this name and the tags inside it.
	 */
	public void endTag(String name) throws Exception {
		int index = open.size() - 1;
		while (index >= 0 && !name.equalsIgnoreCase(open.get(index).getHtmlTag().getName())) {
			index--;
		}
		if (index < 0) {
			// no such tag is open
			return;
		}
		// text is never joined across a tag boundary
		parser.flush();
		while (open.size() > index) {
			// the tag stays innermost while it ends, so its pad is the active one
			IHtmlTagImpl tag = open.get(open.size() - 1);
			tag.ended();
			open.remove(open.size() - 1);
			IHtmlTagImpl parent = tag.getParent();
			if (parent != null) {
				parent.end(tag);
			}
		}
	}

	/**
	 * The pad of the innermost open tag, else the document's pad.
	 */
	public IPDLTextPad getActivePad() {
		IHtmlTagImpl current = getCurrent();
		if (current instanceof PDLHtmlTag) {
			return ((PDLHtmlTag) current).getActivePad();
		}
		return pad;
	}

	protected IHtmlTagImpl getCurrent() {
		return open.isEmpty() ? null : open.get(open.size() - 1);
	}

	public IFontFactory getFontFactory() {
		return parser.getFontFactory();
	}

	public IPDLTextPad getPad() {
		return pad;
	}

	public PDLTextHtmlParser getPDEParser() {
		return parser;
	}

	/**
	 * The style sheets read so far, null if there are none.
	 */
	public IStyleSheet getStyleSheet() {
		return styleSheets;
	}

	public IStyleSheetParser getStyleSheetParser() {
		return styleSheetParser;
	}

	public IHtmlTagImplFactory getTagImplFactory() {
		return TAG_FACTORY;
	}

	/**
	 * Every open tag, outermost first, sees the overflow before it is handled.
	 */
	public void handleOverflow(List overflow) throws PDLParseException {
		for (IHtmlTagImpl tag : new ArrayList<>(open)) {
			if (tag instanceof PDLHtmlTag) {
				((PDLHtmlTag) tag).handleOverflow(overflow);
			}
		}
	}

	/**
	 * Every open tag, outermost first, may lay out its part (a background, table headers) before
	 * the overflow is replayed.
	 */
	public void replayOverflow(List overflow) throws PDLParseException {
		for (IHtmlTagImpl tag : new ArrayList<>(open)) {
			if (tag instanceof PDLHtmlTag) {
				((PDLHtmlTag) tag).replayOverflow(overflow);
			}
		}
	}

	public void setPad(IPDLTextPad pad) {
		this.pad = pad;
	}

	/**
	 * Adds a style sheet; its rules win over those of the sheets read before.
	 */
	public void setStyleSheet(IStyleSheet styleSheet) {
		if (styleSheet == null) {
			return;
		}
		if (styleSheets == null) {
			styleSheets = new StyleSheets();
		}
		styleSheets.sheets.add(styleSheet);
	}

	/**
	 * Sets the document's base text format (BASEFONT).
	 */
	public void setTextFormat(PDLTextFormat textFormat) {
		if (pad != null) {
			pad.setTextFormat(textFormat);
		}
	}

	public void startDocument() throws Exception {
		open.clear();
	}

	public void startTag(IHtmlTag htmlTag) throws Exception {
		// the text so far goes out in the formats before this tag
		parser.flush();
		IHtmlTagImpl current = getCurrent();
		IHtmlTagImpl tag = current == null ? getTagImplFactory().create(this, null, htmlTag) : current.start(htmlTag);
		open.add(tag);
		tag.started();
	}

	public void text(char[] data, int start, int length) throws Exception {
		IHtmlTagImpl current = getCurrent();
		if (current != null) {
			current.text(data, start, length);
		}
	}
}
