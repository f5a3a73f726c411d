/*
 * Lays out a W3C DOM document with the Flying Saucer engine and paints each resulting page into a
 * jPod PDF document. Callers must set the DOM document and the PDF document before render;
 * setPdDoc also installs the font resolver. render configures the shared context for print, lays
 * out the root box, then paints the pages in order. It reuses the PDF's first existing page and
 * creates a new page for each later one. The output device and root box are set during render and
 * read by newRenderingContext, so layout must come before the rendering context is created, and
 * text fonts are finished only after every page is painted.
 */
package de.obvara.pdf.flyingsaucer;

import de.obvara.pdf.flyingsaucer.replace.JPodReplacedElementFactory;
import de.obvara.pdf.font.outlet.FontOutlet;
import de.obvara.pdf.font.outlet.IFontFactory;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.platform.cwt.font.StandardFontFactory;
import de.obvara.tools.locator.ILocator;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xhtmlrenderer.extend.NamespaceHandler;
import org.xhtmlrenderer.extend.UserInterface;
import org.xhtmlrenderer.layout.BoxBuilder;
import org.xhtmlrenderer.layout.Layer;
import org.xhtmlrenderer.layout.LayoutContext;
import org.xhtmlrenderer.layout.SharedContext;
import org.xhtmlrenderer.render.BlockBox;
import org.xhtmlrenderer.render.PageBox;
import org.xhtmlrenderer.render.RenderingContext;
import org.xhtmlrenderer.render.ViewportBox;

public class JPodRenderer {

	/**
	 * Reports no element as active, focused or hovered, because print output has no interaction
	 * state; render passes it to the CSS setup.
	 */
	private static final class NullUserInterface implements UserInterface {
		@Override
		public boolean isActive(Element e) {
			return false;
		}

		@Override
		public boolean isFocus(Element e) {
			return false;
		}

		@Override
		public boolean isHover(Element e) {
			return false;
		}
	}

	private SharedContext sharedContext;
	private JPodOutputDevice outputDevice;
	private BlockBox root;
	private Document w3cDoc;
	private PDDocument pdDoc;

	/**
	 * Defaults are 72 dots per inch and one dot per pixel; render copies both into the shared
	 * context and the output device, so the setters only take effect on the next render.
	 */
	private int dpi = 72;
	private int dpp = 1;
	private boolean debug = false;

	/**
	 * The font resolver is not installed here; only setPdDoc installs it, so it must be called
	 * before rendering.
	 */
	public JPodRenderer() {
		sharedContext = new SharedContext(new JPodUserAgent());
		sharedContext.setReplacedElementFactory(new JPodReplacedElementFactory());
		sharedContext.setNamespaceHandler(new JPodNamespaceHandler());
	}

	public int getDpi() {
		return dpi;
	}

	public int getDpp() {
		return dpp;
	}

	public PDDocument getPdDoc() {
		return pdDoc;
	}

	public Document getW3cDoc() {
		return w3cDoc;
	}

	/**
	 * Requires w3cDoc to be set and the CSS document context to be bound, as render does first.
	 * The viewport takes the content size of the page box named "first".
	 */
	protected void layoutBox() {
		LayoutContext c = newLayoutContext();
		root = BoxBuilder.createRootBox(c, w3cDoc);
		PageBox first = Layer.createPageBox(c, "first");
		Rectangle rect = new Rectangle(0, 0, first.getContentWidth(c), first.getContentHeight(c));
		ViewportBox viewportBox = new ViewportBox(rect);
		root.setContainingBlock(viewportBox);
		root.layout(c);
		Dimension dim = root.getLayer().getPaintingDimension(c);
		// Pages beyond the painted height of the root layer are dropped before page layout, so
		// trailing empty pages are not emitted.
		root.getLayer().trimEmptyPages(c, dim.height);
		root.getLayer().layoutPages(c);
	}

	protected LayoutContext newLayoutContext() {
		LayoutContext result = sharedContext.newLayoutContextInstance();
		result.setFontContext(new JPodFontContext());
		return result;
	}

	/**
	 * Reads root's layer and the current output device, so it only works after layoutBox inside
	 * render; the new font context is also handed to the text renderer's setup.
	 */
	protected RenderingContext newRenderingContext() {
		RenderingContext result = sharedContext.newRenderingContextInstance();
		result.setFontContext(new JPodFontContext());
		result.setOutputDevice(outputDevice);
		result.setRootLayer(root.getLayer());
		sharedContext.getTextRenderer().setup(result.getFontContext());
		return result;
	}

	public void render() {
		JPodTextRenderer textRenderer = new JPodTextRenderer();
		// Resetting clears state from any earlier render before the new text renderer and settings
		// are applied.
		sharedContext.reset();
		sharedContext.setDotsPerPixel(dpp);
		sharedContext.setDPI(dpi);
		sharedContext.setPrint(true);
		sharedContext.setInteractive(false);
		sharedContext.setTextRenderer(textRenderer);
		// Styles must be bound to the document before layoutBox builds boxes, because box building
		// reads the computed styles.
		sharedContext.getCss().setDocumentContext(sharedContext, sharedContext.getNamespaceHandler(), getW3cDoc(),
				new NullUserInterface());
		if (debug) {
			sharedContext.setDebug_draw_font_metrics(true);
			sharedContext.setDebug_draw_boxes(true);
			sharedContext.setDebug_draw_inline_boxes(true);
			sharedContext.setDebug_draw_line_boxes(true);
		}

		// A fresh device per render keeps clip and page state from carrying over between renders.
		outputDevice = new JPodOutputDevice();
		outputDevice.setDpp(dpp);
		outputDevice.setDpi(dpi);

		layoutBox();
		List pages = root.getLayer().getPages();
		RenderingContext rc = newRenderingContext();
		rc.setInitialPageNo(1);
		// paged mode 2: print
		root.getLayer().assignPagePaintingPositions(rc, (short) 2);
		int pageCount = pages.size();
		rc.setPageCount(pageCount);
		// Needs setPdDoc to have been called, or this throws. Only the first existing page is
		// reused: pdPage is set to null at the end of each pass, so every later layout page gets a
		// new PDF page. For example, three layout pages paint onto the existing first page plus
		// two added pages.
		PDPage pdPage = getPdDoc().getPageTree().getFirstPage();
		for (int i = 0; i < pageCount; i++) {
			if (pdPage == null) {
				pdPage = (PDPage) PDPage.META.createNew();
				getPdDoc().addPageNode(pdPage);
			}
			PageBox fsPage = (PageBox) pages.get(i);
			rc.setPage(i, fsPage);
			// The clip is saved before beginPage and restored after endPage so that one page's
			// clip does not leak into the next.
			Shape working = outputDevice.getClip();
			outputDevice.beginPage(rc, pdPage, fsPage);
			// Page background, margin areas and border are painted before beginPageContent; the
			// root layer content is then painted between the begin and end calls.
			fsPage.paintBackground(rc, 0, (short) 2);
			fsPage.paintMarginAreas(rc, 0, (short) 2);
			fsPage.paintBorder(rc, 0, (short) 2);
			outputDevice.beginPageContent();
			root.getLayer().paint(rc);
			outputDevice.endPageContent();
			outputDevice.endPage();
			outputDevice.setClip(working);
			pdPage = null;
		}
		// Runs once after all pages so that each font builder sees every glyph used anywhere in
		// the document; the Type0 builder then writes its ToUnicode map and embeds its font
		// subset.
		textRenderer.postProcess();
	}

	public void setBaseURL(String url) {
		sharedContext.setBaseURL(url);
	}

	public void setDpi(int dpi) {
		this.dpi = dpi;
	}

	public void setDpp(int dotsPerPixel) {
		this.dpp = dotsPerPixel;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setNamespaceHandler(NamespaceHandler nsh) {
		sharedContext.setNamespaceHandler(nsh);
	}

	/**
	 * The factory found for pdDoc must be a StandardFontFactory or the cast throws; embedding of
	 * new fonts is switched off before delegating.
	 */
	public void setPdDoc(PDDocument pdDoc) {
		StandardFontFactory fontFactory = (StandardFontFactory) FontOutlet.get().lookupFontFactory(pdDoc);
		fontFactory.setEmbedNew(false);
		setPdDoc(pdDoc, fontFactory);
	}

	public void setPdDoc(PDDocument pdDoc, IFontFactory fontFactory) {
		this.pdDoc = pdDoc;
		sharedContext.setFontResolver(new JPodFontResolver(fontFactory));
	}

	/**
	 * Replaces any namespace handler set earlier, including one passed to setW3cDoc.
	 */
	public void setStylesheetLocator(ILocator locator) {
		JPodNamespaceHandler handler = new JPodNamespaceHandler();
		handler.setStylesheetLocator(locator);
		sharedContext.setNamespaceHandler(handler);
	}

	public void setW3cDoc(Document doc) {
		this.w3cDoc = doc;
	}

	public void setW3cDoc(Document doc, String url, NamespaceHandler nsh) {
		this.w3cDoc = doc;
		sharedContext.setBaseURL(url);
		sharedContext.setNamespaceHandler(nsh);
	}
}
