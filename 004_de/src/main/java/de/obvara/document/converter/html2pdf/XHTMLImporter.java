package de.obvara.document.converter.html2pdf;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.document.type.pdf.PDFDocumentType;
import de.obvara.pdf.flyingsaucer.JPodRenderer;
import de.obvara.pdf.font.outlet.FontOutlet;
import de.obvara.pdf.font.outlet.IFontFactory;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.platform.cwt.font.StandardFontFactory;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.component.ComponentTargetException;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocatorFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.locator.StringLocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reflect.IClassLoaderSupport;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.utils.DOMBuilder;
import org.ccil.cowan.tagsoup.Parser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Imports an HTML file into a PDF document: the source is parsed leniently with TagSoup and laid
 * out by JPodRenderer.
 */
public class XHTMLImporter {
  public static final String ARG_BASELOCATOR = "baseLocator";

  public static final String ARG_STYLESHEET = "stylesheet";

  public static final String ARG_BORDER_BOTTOM = "borderBottom";

  public static final String ARG_BORDER_LEFT = "borderLeft";

  public static final String ARG_BORDER_RIGHT = "borderRight";

  public static final String ARG_BORDER_TOP = "borderTop";

  public static final String ARG_EMBEDFONTS = "embedFonts";

  public static final String ARG_FONTNAME = "fontName";

  public static final String ARG_PAGE_INDEX = "pageIndex";

  public static final String ARG_PAGESIZE = "pageSize";

  public static final String ARG_DPI = "dpi";

  public static final Attribute ATTR_PAGE = new Attribute("page");

  /**
   * The default margin (in points) from the bottom margin to the content
   */
  public static final float DEFAULT_BORDER_BOTTOM = 20;

  /**
   * The default margin (in points) from the left margin to the content
   */
  public static final float DEFAULT_BORDER_LEFT = 20;

  /**
   * The default margin (in points) from the right margin to the content
   */
  public static final float DEFAULT_BORDER_RIGHT = 20;

  /**
   * The default margin (in points) from the top margin to the content
   */
  public static final float DEFAULT_BORDER_TOP = 20;

  public static final boolean DEFAULT_EMBEDFONTS = true;

  public static final String DEFAULT_FONTNAME = "Helvetica";

  public static final int DEFAULT_PAGE_INDEX = 0;

  public static final String DEFAULT_PAGESIZE = "A4";

  public static final int DEFAULT_DPI = 72;

  private static final IMessageBundle Msg = PACKAGE.Messages;

  private ILocator baseLocator;

  private float borderBottom = DEFAULT_BORDER_BOTTOM;

  private float borderLeft = DEFAULT_BORDER_LEFT;

  private float borderRight = DEFAULT_BORDER_RIGHT;

  private float borderTop = DEFAULT_BORDER_TOP;

  /**
   * Starts as false here; DEFAULT_EMBEDFONTS applies only when the importer is built by
   * XHTMLImporterFactory.
   */
  private boolean embedFonts;

  private IFontFactory fontFactory;

  private ILocator stylesheetLocator;

  private String fontName = DEFAULT_FONTNAME;

  private int pageIndex = DEFAULT_PAGE_INDEX;

  private int dpi = DEFAULT_DPI;

  /**
   * Only the page size is read from these args, in convert(ILocator); all other settings come
   * through setters.
   */
  private IArgs args = null;

  public XHTMLImporter(IArgs args) {
    this.args = args;
  }

  /**
   * The document is <b>not</b> closed!
   *
   * @param locator
   * @return The imported document.
   * @throws IOException
   */
  public IDocument<?> convert(ILocator locator) throws IOException {
    // A missing source fails before any target document is created.
    if (!locator.exists()) {
      String message = Msg.getString(
          "XHTMLImporter.error.FileNotExist", //$NON-NLS-1$
          new Object[] { locator.getName() });
      throw new RuntimeException(message);
    }
    // The page size is fixed when the document is created, falling back to "A4".
    IArgs pdfArgs = Args.createNamed("pageSize", ArgTools.getString(args, ARG_PAGESIZE, DEFAULT_PAGESIZE));
    IDocument<?> targetDocument = DocumentTools
        .createNew(PDFDocumentType.ID, pdfArgs);
    // This relies on the PDF document type being backed by a PDDocument.
    PDDocument pdDoc = (PDDocument) (targetDocument.getImpl());
    convert(locator, pdDoc);
    return targetDocument;
  }

  /**
   * Import the source document to the specified target document. No new target is
   * created.<br/>
   * The target is not persisted on return!
   *
   * @param locator
   * @param pdDoc
   */
  protected void convert(ILocator locator, PDDocument pdDoc) {
    IProgressMonitor monitor = Reporter.get()
        .reportActivityStart(Msg.getMessage("XHTMLImporter.ActivityImporting"), 0); //$NON-NLS-1$
    try {
      // Relative references resolve against the explicit base locator, else the source's parent.
      // If both are null, no base URL is set.
      ILocator tempLocator = getBaseLocator() == null ? locator.getParent() : getBaseLocator();
      Document w3cDoc = parseTagSoup(locator);
      JPodRenderer renderer = new JPodRenderer();
      renderer.setStylesheetLocator(getStylesheetLocator());
      if (tempLocator != null) {
        String baseUrl;
        // The base locator is passed to the renderer as an external URL string, for example
        // "file:/data/in/".
        baseUrl = tempLocator.toURI().toURL().toExternalForm();
        renderer.setBaseURL(baseUrl);
      }
      renderer.setW3cDoc(w3cDoc);
      // Unless one was set explicitly, a font factory is created for each target document.
      renderer.setPdDoc(pdDoc, getFontFactory(pdDoc));
      renderer.setDpi(getDpi());
      renderer.render();
      Reporter.get().reportStatus(Msg.getString(
          "XHTMLImporter.StatusReady", //$NON-NLS-1$
          new Object[] { locator.getName() }), 0);
    } catch (Exception e) {
      String message = Msg.getString(
          "XHTMLImporter.error.Import"); //$NON-NLS-1$
      throw new ComponentTargetException(message, e);
    } finally {
      monitor.end();
    }
  }

  /**
   * @return Returns the baseLocator.
   */
  public ILocator getBaseLocator() {
    return baseLocator;
  }

  /**
   * @return Returns the borderBottom.
   */
  public float getBorderBottom() {
    return borderBottom;
  }

  /**
   * @return Returns the borderLeft.
   */
  public float getBorderLeft() {
    return borderLeft;
  }

  /**
   * @return Returns the borderRight.
   */
  public float getBorderRight() {
    return borderRight;
  }

  /**
   * @return Returns the borderTop.
   */
  public float getBorderTop() {
    return borderTop;
  }

  /**
   * @return A locator for the default stylesheet.
   */
  protected ILocator getDefaultStylesheetLocator() throws IOException {
    ILocator locator;

    // Lookup order is profile dir, then base dir, then classpath. The first existing file wins.
    locator = FileLocatorFactory.PROFILEDIR.createLocator("exchange/xhtml/default.css"); //$NON-NLS-1$
    if (locator.exists()) {
      return locator;
    }
    locator = FileLocatorFactory.BASEDIR.createLocator("exchange/xhtml/default.css"); //$NON-NLS-1$
    if (locator.exists()) {
      return locator;
    }
    ILocatorFactory locatorFactory = LocatorTools.createLookupFactory(
        new IClassLoaderSupport() {
          public ClassLoader getClassLoader() {
            // This uses the runtime class's loader, which for a subclass may differ from
            // XHTMLImporter's.
            return XHTMLImporter.this.getClass().getClassLoader();
          }
        });
    locator = locatorFactory.createLocator("classpath:exchange/xhtml/default.css"); //$NON-NLS-1$
    if (locator.exists()) {
      return locator;
    }
    // With no default found, the renderer receives a null stylesheet locator.
    return null;
  }

  /**
   * @return Returns the dpi.
   */
  public int getDpi() {
    return dpi;
  }

  public IFontFactory getFontFactory(PDDocument pdDoc) {
    // Created for each document on use, unless one was set explicitly.
    IFontFactory result = fontFactory;
    if (result == null) {
      if (isEmbedFonts()) {
        result = FontOutlet.get().lookupFontFactory(pdDoc);
      } else {
        StandardFontFactory standardFontFactory = new StandardFontFactory();
        // Only reached when embedFonts is false, so new fonts are never embedded.
        standardFontFactory.setEmbedNew(isEmbedFonts());
        result = standardFontFactory;
      }
    }
    return result;
  }

  /**
   * @return Returns the fontName.
   */
  public String getFontName() {
    return fontName;
  }

  /**
   * @return Returns the pageIndex.
   */
  public int getPageIndex() {
    return pageIndex;
  }

  /**
   * @return Returns the stylesheet.
   */
  public ILocator getStylesheetLocator() throws IOException {
    // An explicit stylesheet wins. Otherwise the default is looked up again on each call, not
    // cached.
    if (stylesheetLocator != null) {
      return stylesheetLocator;
    }
    return getDefaultStylesheetLocator();
  }

  /**
   * @return Returns the embedFonts.
   */
  public boolean isEmbedFonts() {
    return embedFonts;
  }

  protected Document parseTagSoup(ILocator locator) throws IOException, SAXException, ParserConfigurationException {
    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
    DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
    // TagSoup turns malformed HTML into SAX events, and DOMBuilder collects them into this empty
    // DOM.
    Document document = docBuilder.newDocument();
    DOMBuilder domBuilder = new DOMBuilder(document);
    Parser parser = new Parser();
    parser.setContentHandler(domBuilder);

    InputStream in = null;
    try {
      in = locator.getInputStream();
      InputSource inputSource = new InputSource(in);
      // Only a StringLocator carries a charset; for other sources the parser determines the
      // encoding.
      if (locator instanceof StringLocator) {
        String charset = ((StringLocator) locator).getCharset();
        inputSource.setEncoding(charset);
      }
      parser.parse(inputSource);
    } finally {
      // The stream is closed even when parsing fails.
      StreamTools.close(in);
    }
    return document;
  }

  public void setBaseLocator(ILocator baseLocator) {
    this.baseLocator = baseLocator;
  }

  /**
   * @param borderBottom The borderBottom to set.
   */
  public void setBorderBottom(float borderBottom) {
    this.borderBottom = borderBottom;
  }

  /**
   * @param borderLeft The borderLeft to set.
   */
  public void setBorderLeft(float borderLeft) {
    this.borderLeft = borderLeft;
  }

  /**
   * @param borderRight The borderRight to set.
   */
  public void setBorderRight(float borderRight) {
    this.borderRight = borderRight;
  }

  /**
   * @param borderTop The borderTop to set.
   */
  public void setBorderTop(float borderTop) {
    this.borderTop = borderTop;
  }

  /**
   * @param dpi The dpi to set.
   */
  public void setDpi(int dpi) {
    this.dpi = dpi;
  }

  /**
   * @param embedFonts The embedFonts to set.
   */
  public void setEmbedFonts(boolean embedFonts) {
    this.embedFonts = embedFonts;
  }

  public void setFontFactory(IFontFactory fontFactory) {
    this.fontFactory = fontFactory;
  }

  /**
   * @param fontName The fontName to set.
   */
  public void setFontName(String fontName) {
    this.fontName = fontName;
  }

  /**
   * @param pageIndex The pageIndex to set.
   */
  public void setPageIndex(int pageIndex) {
    this.pageIndex = pageIndex;
  }

  /**
   * @param stylesheet The stylesheet to set.
   */
  public void setStylesheetLocator(ILocator stylesheet) {
    this.stylesheetLocator = stylesheet;
  }

}
