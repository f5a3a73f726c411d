/*
 * Creates PDFDocument instances in three ways: by wrapping an existing PD or COS object, by
 * loading from a locator, or by building a new document from arguments. Loading reads a COS
 * document through the factory, wraps it, and stores the resulting PDFDocument on the PDDocument
 * so a later load of the same PDDocument reuses it; on any failure the COS document is closed. A
 * new document gets a creator string, persisted XMP metadata, a page mode, an optional rotation
 * and a number of sized pages. It also gets an optional GoTo open action whose destination array
 * depends on the zoom argument.
 */
package de.obvara.document.type.pdf;

import de.obvara.document.common.CommonDocumentType;
import de.obvara.pdf.app.page.EnumPageMode;
import de.obvara.pdf.app.page.EnumRotation;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSDocumentFactory;
import de.obvara.pdf.cos.COSFixed;
import de.obvara.pdf.cos.ICOSDocumentFactory;
import de.obvara.pdf.pd.PDActionGoTo;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDExplicitDestination;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.xmp.XMPStructure;
import de.obvara.pdf.xmp.XMPStructureException;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.awt.geom.Point2D;
import java.io.IOException;

public class PDFDocumentType extends
		CommonDocumentType<PDFDocument, PDDocument> {

	static public final String ID = PDFDocumentType.class.getName();

	static public final String ARG_PAGEMODE = "pageMode";

	static public final String ARG_ZOOM = "zoom";

	static public final String ARG_GOTOPAGE = "gotoPage";

	static private final Object ATTR_DOCUMENT = new Object();

	/**
	 * Null is ignored, and a failing close is swallowed so the caller sees the original error.
	 */
	protected static void forceClose(COSDocument cosDoc) {
		if (cosDoc == null) {
			return;
		}
		try {
			cosDoc.close();
		} catch (IOException e) {
			// ignore
		}
	}

	private void addExplicitDestination(IArgs args, PDDocument doc,
			PDActionGoTo action) {
		// gotoPage is one-based and the page tree index is zero-based, so gotoPage 1 gives index
		// 0. An index that resolves to no page leaves the action without a destination.
		int pageIndex = getGoToPage(args) - 1;
		PDPage page = doc.getPageTree().getPageAt(pageIndex);
		if (page == null) {
			return;
		}
		String modeID = getZoom(args);

		// The destination array starts with the page object, followed by the display mode name and
		// its operands. top is the media box height, which places the view at the top of the page.
		COSArray D = COSArray.create();
		D.add(page.cosGetObject());
		COSFixed left = COSFixed.create(0);
		COSFixed top = COSFixed.create(page.getMediaBox().getHeight());
		if (modeID.equals("fitPage") || modeID.equals("Fit")) {
			D.add(PDExplicitDestination.CN_DISPLAY_MODE_Fit);
		} else if (modeID.equals("fitPageHorizontal") || modeID.equals("FitH")) {
			D.add(PDExplicitDestination.CN_DISPLAY_MODE_FitH);
			D.add(top);
		} else if (modeID.equals("fitPageVertical") || modeID.equals("FitV")) {
			D.add(PDExplicitDestination.CN_DISPLAY_MODE_FitV);
			D.add(top);
		} else if (modeID.equals("original") || modeID.equals("XYZ")) {
			D.add(PDExplicitDestination.CN_DISPLAY_MODE_XYZ);
			D.add(left);
			D.add(top);
			// A zoom operand of 1 shows the page at its original size.
			D.add(COSFixed.create(1));
		} else {
			// Any other zoom value, including the default "current", ends up here with a zoom
			// operand of 0.
			D.add(PDExplicitDestination.CN_DISPLAY_MODE_XYZ);
			D.add(left);
			D.add(top);
			D.add(COSFixed.create(0));
		}
		action.cosGetDict().put(PDActionGoTo.DK_D, D);
	}

	@Override
	protected PDFDocument basicCreateFromImpl(ILocator locator, Object impl) {
		if (impl instanceof PDDocument) {
			return new PDFDocument(this, (PDDocument) impl);
		}
		if (impl instanceof COSDocument) {
			return new PDFDocument(this, PDDocument
					.createFromCos((COSDocument) impl));
		}
		return null;
	}

	@Override
	protected PDFDocument basicCreateFromLocator(ILocator locator, IArgs args)
			throws IOException {
		COSDocument cosDoc = null;
		try {
			ICOSDocumentFactory cosFactory = COSDocumentFactory.get();
			cosDoc = cosFactory.createDocument(locator, ArgTools.toMap(args));
			PDDocument pddoc = PDDocument.createFromCos(cosDoc);
			pddoc.getCatalog();
			XMPStructure.createFromCos(pddoc.cosGetDoc());
			// ATTR_DOCUMENT is a private key object. If the PDDocument already carries a
			// PDFDocument under it, that PDFDocument is returned instead of a second wrapper.
			PDFDocument idoc = (PDFDocument) pddoc.getAttribute(ATTR_DOCUMENT);
			if (idoc == null) {
				idoc = new PDFDocument(this, pddoc);
				pddoc.setAttribute(ATTR_DOCUMENT, idoc);
			}
			return idoc;
		} catch (IOException e) {
			forceClose(cosDoc);
			throw e;
		} catch (Exception e) {
			forceClose(cosDoc);
			throw new IOException("Error reading document (" + e.getMessage()
					+ ")", e);
		}
	}

	@Override
	protected PDFDocument basicCreateNew(IArgs args) {
		PDDocument pdDoc = PDDocument.createNew();
		XMPStructure xmp = XMPStructure.createFromCos(pdDoc.cosGetDoc());
		pdDoc.setCreator(computeCreator());
		try {
			// If persisting the XMP metadata fails, the error is ignored and creation continues.
			xmp.persist();
		} catch (XMPStructureException e) {
			// ignore
		}

		pdDoc.getCatalog().setPageMode(getPageMode(args).getId());
		// initial rotation
		EnumRotation rotation = getRotation(args);
		// A rotation of 0 sets nothing on the page tree.
		if (rotation.getDegrees() != 0) {
			pdDoc.getPageTree().setRotate(rotation.getDegrees());
		}
		// create pages
		for (int i = 0; i < getPageCount(args); i++) {
			PDPage newPage = (PDPage)PDPage.META.createNew();
			// Coordinates are truncated to int, so a width of 595.9 becomes 595.
			Point2D pageSize = PageProcessorTools.getPageSize(args);
			newPage.setMediaBox(new CDSRectangle( 0, 0, (int)pageSize.getX(), (int)pageSize.getY()));
			pdDoc.getPageTree().addNode(newPage);
		}
		// action
		if (getGoToPage(args) < getPageCount(args) && getGoToPage(args) > 0 || !getZoom(args).equals("current") ) {
			PDActionGoTo actionGoTo = (PDActionGoTo) PDActionGoTo.META.createNew();
			addExplicitDestination(args, pdDoc, actionGoTo);
			pdDoc.setOpenAction(actionGoTo);
		}
		return new PDFDocument(this, pdDoc);
	}

	private String computeCreator() {
		String template = "${app.name} ${app.major}.${app.minor}";
		try {
			// The template is evaluated in untrusted mode with empty arguments. If evaluation
			// fails, a fixed creator string is used instead.
			return (String) TemplateEvaluator.get(Mode.UNTRUSTED).evaluate(
					template, Args.create());
		} catch (EvaluationException e) {
			return "obvara PDF tools";
		}
	}

	protected String getBaseName(Object impl) {
		return "New PDF Document";
	}

	protected String getBaseType(Object impl) {
		return "pdf";
	}

	protected String getDefaultDefaultExtension() {
		return "pdf";
	}

	protected String getDefaultDefaultMimeType() {
		return "application/pdf";
	}

	/**
	 * The page number to initially go to.
	 * 
	 * @param args
	 * @return The page number or 0 to be ignored.
	 */
	protected int getGoToPage(IArgs args) {
		// When the argument is absent, the default is 1, the first page.
		return ArgTools.getInt(args, ARG_GOTOPAGE, 1);
	}

	public String getLabel() {
		return "PDF";
	}

	/**
	 * the total number of pages to create.
	 * 
	 * @param args
	 * 
	 * @return total number of pages.
	 */
	protected int getPageCount(IArgs args) {
		return ArgTools.getInt(args, "pageCount", 1);
	}

	/**
	 * The initial pagemode.
	 * 
	 * @param args
	 * 
	 * @return The initial page mode.
	 */
	protected EnumPageMode getPageMode(IArgs args) {
		return (EnumPageMode) ArgTools.getEnumItemStrict(args,
				EnumPageMode.META, ARG_PAGEMODE);
	}

	protected EnumRotation getRotation(IArgs args) {
		EnumRotation rotation = (EnumRotation) EnumRotation.META
				.getItemOrDefault("" + ArgTools.getInt(args, "pageRotation", 0));
		return rotation;
	}

	/**
	 * The initial zoom level.
	 * 
	 * @param args
	 * 
	 * @return The zoom level.
	 */
	protected String getZoom(IArgs args) {
		return ArgTools.getString(args, ARG_ZOOM, "current");
	}

}
