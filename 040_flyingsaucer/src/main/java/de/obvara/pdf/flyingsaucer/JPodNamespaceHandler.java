/*
 * Supplies the default user-agent stylesheet for XHTML from a locator that can be set. It falls
 * back to the library's built-in default when no locator is set or the stylesheet cannot be read
 * or parsed.
 */
package de.obvara.pdf.flyingsaucer;

import de.obvara.tools.locator.ILocator;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.xhtmlrenderer.css.extend.StylesheetFactory;
import org.xhtmlrenderer.css.sheet.Stylesheet;
import org.xhtmlrenderer.css.sheet.StylesheetInfo;
import org.xhtmlrenderer.simple.extend.XhtmlNamespaceHandler;

public class JPodNamespaceHandler extends XhtmlNamespaceHandler {

	private ILocator stylesheetLocator;

	public void setStylesheetLocator(ILocator stylesheetLocator) {
		this.stylesheetLocator = stylesheetLocator;
	}

	@Override
	public StylesheetInfo getDefaultStylesheet(StylesheetFactory factory) {
		StylesheetInfo stylesheet = createDefaultStylesheet(factory);
		if (stylesheet == null) {
			stylesheet = super.getDefaultStylesheet(factory);
		}
		return stylesheet;
	}

	/**
	 * Returns null to ask for the fallback. Nothing is cached, so each call opens and parses the
	 * located stylesheet again.
	 */
	protected StylesheetInfo createDefaultStylesheet(StylesheetFactory factory) {
		if (stylesheetLocator == null) {
			return null;
		}
		StylesheetInfo stylesheetInfo = new StylesheetInfo();
		stylesheetInfo.setUri(getNamespace());
		// user agent origin
		stylesheetInfo.setOrigin(0);
		stylesheetInfo.setMedia("all");
		stylesheetInfo.setType("text/css");
		try (InputStream is = stylesheetLocator.getInputStream();
				Reader reader = new InputStreamReader(is)) {
			Stylesheet stylesheet = factory.parse(reader, stylesheetInfo);
			stylesheetInfo.setStylesheet(stylesheet);
			return stylesheetInfo;
		} catch (Exception e) {
			// Any failure while opening, reading or parsing becomes null. Try-with-resources still
			// closes the reader and the stream.
			return null;
		}
	}

}
