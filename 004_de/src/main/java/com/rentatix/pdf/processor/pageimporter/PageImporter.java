/*
 * Copies a selected page range of a source PDF into the processed document as one new page
 * subtree, then rebuilds each page's annotations and the source's named destinations so that their
 * links point at the copied pages. basicRun drives the sequence: initHeader, then copyPages,
 * copyAnnotations and copyNamedDestinations. All of these share one copied-object map and the
 * source-to-copy page map, which is stored in copiedPageMap before annotations are processed
 * because updateGotoAction reads it there. Links and named destinations that lead to pages outside
 * the range are dropped. The source document must be set before a run, and acquireResources and
 * releaseResources hold and free a handle on it.
 */
package com.rentatix.pdf.processor.pageimporter;

import de.obvara.document.model.IDocument;
import de.obvara.document.type.pdf.PageProcessorTools;
import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.app.design.AnnotationDesignerException;
import de.obvara.pdf.cds.CDSNameTreeEntry;
import de.obvara.pdf.cds.CDSNameTreeNode;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.design.tools.FormTools;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDActionGoTo;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDestination;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDExplicitDestination;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDPageNode;
import de.obvara.pdf.pd.PDPageTree;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.component.ComponentTargetException;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Import the pages of a source document, including their annotations and
 * named destinations, into the processed document.
 */
public class PageImporter extends CommonDocumentProcessor {

	/**
	 * Argument name for the boolean that the factory reads into renameFields.
	 */
	public static String ARG_RENAME_FIELDS = "renameFields";

	/**
	 * Argument naming the header: either the header text itself or nested arguments carrying it
	 * under ARG_TEXT.
	 */
	public static String ARG_HEADER = "header";

	/**
	 * Key of the header text inside nested header arguments.
	 */
	public static String ARG_TEXT = "text";

	/** The local message access. */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/** Local Logger. */
	private static final Logger Log = LoggerFactory.getLogger(PageImporter.class);

	/**
	 * When true, imported form fields get the prefix from getFieldNamePrefix.
	 */
	private boolean renameFields;

	/**
	 * The document that is imported.
	 */
	private IDocument sourceDocument;

	/**
	 * Handle returned by acquire on the source document, given back to release in
	 * releaseResources.
	 */
	private Object documentReferenceHandle;

	/**
	 * Cached prefix once computed; stays null while renaming is off.
	 */
	private String fieldNamePrefix;

	/**
	 * Marks each copied page when set; null when the header text is empty or absent.
	 */
	private SimpleHeader header;

	/**
	 * Maps each imported source page to its copy, for remapping link targets.
	 */
	private Map<PDPage, PDPage> copiedPageMap;

	public PageImporter(IFactory factory, IDocument doc) {
		super(factory, doc);
	}

	/**
	 * Holds the source document for the run; skipped when none is set, in which case basicRun
	 * fails.
	 */
	@Override
	protected void acquireResources() throws IOException {
		super.acquireResources();
		if (getSourceDocument() != null) {
			documentReferenceHandle = getSourceDocument().acquire();
		}
	}

	/**
	 * Merges the source catalog's Names dictionary into the destination's. With no destination
	 * Names dictionary, the source dictionary object itself is put in. Otherwise each name tree
	 * kind is added through copyOptional when the destination lacks it, or merged into the
	 * existing destination tree with addAll.
	 */
	protected void addNames(COSDictionary fromCatalog, COSDictionary toCatalog) {
		COSDictionary cosDestNames = toCatalog.get(COSCatalog.DK_Names).asDictionary();
		COSDictionary cosSourceNames = fromCatalog.get(COSCatalog.DK_Names).asDictionary();
		if (cosDestNames == null) {
			if (cosSourceNames != null) {
				toCatalog.put(COSCatalog.DK_Names, cosSourceNames);
			}
		} else {
			if (cosSourceNames != null) {
				Iterator i = cosSourceNames.entryIterator();
				while (i.hasNext()) {
					Map.Entry entry = (Map.Entry) i.next();
					COSName cosKey = (COSName) entry.getKey();
					COSDictionary cosSourceNameTree = (COSDictionary) entry.getValue();
					COSDictionary cosDestNameTree = cosDestNames.get(cosKey).asDictionary();
					if (cosDestNameTree == null) {
						cosDestNames.put(cosKey, cosSourceNameTree.copyOptional());
					} else {
						CDSNameTreeNode sourceTree = CDSNameTreeNode.createFromCos(cosSourceNameTree);
						CDSNameTreeNode destTree = CDSNameTreeNode.createFromCos(cosDestNameTree);
						destTree.addAll(sourceTree);
					}
				}
			}
		}
	}

	/**
	 * Runs the document-level hook before the page copy and returns the new page subtree.
	 */
	protected PDPageNode basicCopyContent(PDDocument source,
			PDDocument destination) {
		basicCopyDocContent(source, destination);
		return basicCopyPageContent(source, destination);
	}

	/**
	 * Does nothing here; a hook for document-level content that is copied ahead of the pages.
	 */
	protected void basicCopyDocContent(PDDocument source, PDDocument destination) {
	}

	protected PDPageNode basicCopyPageContent(PDDocument source, PDDocument destination) {
		// go to correct location for inserting the pages.
		int insertLocation = PageProcessorTools.getPageValue(getArgs(), null, getNumberOfPages());
		PDPage pagePredecessor = null;
		PDPageTree parent;
		// A value of -1 means no insertion page was given, so the new subtree goes to the front of
		// the root page tree; otherwise it goes right after the page at that index, inside that
		// page's own parent node.
		if (insertLocation != -1) {
			pagePredecessor = destination.getPageTree().getPageAt(insertLocation);
			parent = pagePredecessor.getParent();
		} else {
			parent = destination.getPageTree();
		}

		// Copied pages are collected in a new subtree that is only linked into the page tree at
		// the end.
		PDPageTree newPageTree = destination.createPageTree();
		// One map shared by every deep copy in this import, passed alike to pages, annotations,
		// widgets and destinations.
		Map copied = new HashMap();

		Map<PDPage, PDPage> copiedPages = copyPages(source, newPageTree, destination, copied);
		// Must be stored before copyAnnotations, because updateGotoAction looks link targets up in
		// this field.
		copiedPageMap = copiedPages;
		copyAnnotations(copiedPages, newPageTree, destination, source, copied);
		copyNamedDestinations(copiedPages, destination, source, copied);

		// set rotation of the new tree if requested
		if (getArgs().get("pageRotation") != null) {
			// Applied only when the argument is present; the value is set as an inheritable Rotate
			// on the new subtree node.
			int rotate = ArgTools.getInt(getArgs(), "pageRotation", 0);
			newPageTree.cosSetFieldInheritable(PDPageNode.DK_Rotate, COSInteger.create(rotate));
		}

		// include new tree into current tree
		if (newPageTree.getCount() > 0) {
			// An empty page range leaves the destination's page tree unchanged, though the empty
			// subtree is still returned as the result.
			if (pagePredecessor != null) {
				parent.addNodeAfter(newPageTree, pagePredecessor);
			} else {
				parent.addNode(0, newPageTree);
			}
		}

		return newPageTree;
	}

	/**
	 * Fails at once without a source document. initHeader runs before copying because copyPage
	 * marks pages with the header. Any exception is rethrown as ComponentTargetException, with a
	 * message naming both documents' paths, and the progress monitor is ended in every case.
	 */
	@Override
	protected void basicRun() {
		if (getSourceDocument() == null) {
			throw new RuntimeException("no source document");
		}
		IProgressMonitor monitor = Reporter.get().reportActivityStart(
				Msg.getMessage("PageImporter.ImportDocument", new Object[0]),
				0);
		try {
			PDDocument destination = (PDDocument) getDocument().getImpl();
			PDDocument source = (PDDocument) getSourceDocument().getImpl();

			initHeader(getArgs());
			PDPageNode result = basicCopyContent(source, destination);

			setResult(result);
			Reporter.get().reportStatus(Msg.getString("PageImporter.SuccessMessage", new Object[0]),
					0);
			ok();
		} catch (Exception e) {
			String message = Msg.getString(
					"PageImporter.ErrorImportingDocument", //$NON-NLS-1$
					new Object[] { getSourceDocument().getLocator().getPath(),
							getDocument().getLocator().getPath(), e.getMessage() });
			throw new ComponentTargetException(message, e);
		} finally {
			monitor.end();
		}
	}

	/**
	 * Reports progress per page pair as counter of max, for example 3 of 10; the pairs come from a
	 * HashMap, so pages are visited in no fixed order.
	 */
	protected void copyAnnotations(Map<PDPage, PDPage> copiedPages,
			PDPageTree destinationPageTree, PDDocument destination,
			PDDocument source, Map copied) {
		int max = copiedPages.entrySet().size();
		int counter = 0;
		Iterator i = copiedPages.entrySet().iterator();
		while (i.hasNext()) {
			counter++;
			Reporter.get().reportStatus(
					Msg.getString("PageImporter.CopyAnnotations", new Object[] { counter, max }),
					0);
			Map.Entry entry = (Map.Entry) i.next();
			PDPage sourcePage = (PDPage) entry.getKey();
			PDPage destinationPage = (PDPage) entry.getValue();
			copyAnnotations(sourcePage, destinationPage, destinationPageTree, destination,
					source, copied);
		}
	}

	/**
	 * Rebuilds the source page's annotations on its copy, since copyPage removed the copied Annots
	 * entry. Widgets are imported into the destination's AcroForm, created on first need, under
	 * the qualified name with the optional prefix. They then get their action remapped, are added
	 * and get a fresh appearance; a widget that fails to import is logged and skipped. Other
	 * annotations are deep-copied through the shared map, remapped and added.
	 */
	protected void copyAnnotations(PDPage sourcePage,
			PDPage destinationPage, PDPageTree destinationPageTree,
			PDDocument destination, PDDocument source, Map copied) {
		if (sourcePage.getAnnotations() != null) {
			Iterator i = sourcePage.getAnnotations().iterator();
			while (i.hasNext()) {
				PDAnnotation sourceAnnot = (PDAnnotation) i.next();
				PDAnnotation destinationAnnot;
				if (sourceAnnot.isWidgetAnnotation()) {
					PDWidgetAnnotation widget = (PDWidgetAnnotation) sourceAnnot;
					PDAcroForm form = destination.getAcroForm();
					if (form == null) {
						form = FormTools.createAcroForm(destination);
					}
					String sourceName = widget.getAcroFormField().getQualifiedName();
					try {
						String name = sourceName;
						if (getFieldNamePrefix() != null) {
							// For example, prefix template2 and field address.city give
							// template2.address.city.
							name = getFieldNamePrefix() + "." + name;
						}
						widget = importWidget(widget, form, name,
								copied);
					} catch (AnnotationDesignerException e) {
						Log.warn(
								"Widget '" + sourceName + "' could not be imported.",
								e);
						continue;
					}
					destinationAnnot = widget;
					updateAnnotationCopy(sourceAnnot, destinationAnnot, source,
							destinationPageTree);
					destinationPage.addAnnotation(destinationAnnot);
					AppearanceCreatorTools.createAppearance((PDWidgetAnnotation) destinationAnnot);
				} else {
					destinationAnnot = (PDAnnotation) PDAnnotation.META.createFromCos(sourceAnnot
							.cosGetObject().copyDeep(copied));
					updateAnnotationCopy(sourceAnnot, destinationAnnot, source,
							destinationPageTree);
					destinationPage.addAnnotation(destinationAnnot);
				}
			}
		}
	}

	/**
	 * Accepts either a destination or a dictionary holding it under D. The destination is resolved
	 * against the source to find its page. Only when that page was imported is a deep copy of the
	 * resolved destination retargeted to the page's copy and added under the same name, so
	 * destinations into pages outside the range are left out.
	 */
	protected void copyNamedDestination(String destinationName, COSObject cosDest,
			Map<PDPage, PDPage> copiedPages, PDDocument destination, PDDocument source,
			Map copied) {
		if (cosDest instanceof COSDictionary) {
			cosDest = ((COSDictionary) cosDest).get(PDActionGoTo.DK_D);
		}
		PDDestination dest = (PDDestination) PDDestination.META.createFromCos(cosDest);
		if (dest != null) {
			PDExplicitDestination resolvedDest = dest.getResolvedDestination(source);
			PDPage referencedPage = resolvedDest.getPage(source);
			if (referencedPage != null) {
				PDPage destinationReferencePage = copiedPages.get(referencedPage);
				if (destinationReferencePage != null) {
					PDExplicitDestination newDest = (PDExplicitDestination) PDDestination.META
							.createFromCos(resolvedDest.cosGetObject().copyDeep(
									copied));
					newDest.setPage(destinationReferencePage);
					destination.addDestination(destinationName, newDest.cosGetObject());
				}
			}
		}
	}

	/**
	 * Reads both places where a source can keep named destinations: the catalog's Dests
	 * dictionary, keyed by name objects, and the Dests name tree under the catalog's Names
	 * dictionary.
	 */
	protected void copyNamedDestinations(Map<PDPage, PDPage> copiedPages,
			PDDocument destination, PDDocument source, Map copied) {
		COSDictionary dests = source.getCatalog().cosGetDests();
		if (dests != null) {
			Iterator i = dests.entryIterator();
			while (i.hasNext()) {
				COSDictionary.Entry entry = (COSDictionary.Entry) i.next();
				String destinationName = ((COSName) entry.getKey()).stringValue();
				COSObject cosDest = (COSObject) entry.getValue();
				copyNamedDestination(destinationName, cosDest, copiedPages,
						destination, source, copied);
			}
		}
		COSDictionary names = source.getCatalog().cosGetNames();
		if (names != null) {
			COSDictionary destsDict = names.get(COSCatalog.DK_Dests).asDictionary();
			if (destsDict != null) {
				CDSNameTreeNode destsTree = CDSNameTreeNode.createFromCos(destsDict);
				Iterator i = destsTree.iterator();
				while (i.hasNext()) {
					CDSNameTreeEntry entry = (CDSNameTreeEntry) i.next();
					String destinationName = entry.getName().stringValue();
					COSObject cosDest = entry.getValue();
					copyNamedDestination(destinationName, cosDest, copiedPages,
							destination, source, copied);
				}
			}
		}
	}

	/**
	 * Deep-copies the page through the shared map and appends it to the new subtree.
	 */
	protected PDPage copyPage(PDPage sourcePage, PDPageTree newPageTree,
			PDDocument destination, Map copied) {
		COSObject cosToAdd = sourcePage.cosGetObject().copyDeep(copied);
		PDPage pageToAdd = (PDPage) PDPage.META.createFromCos(cosToAdd);
		// Rotation is then set on the page itself from the source page's value. The copied Annots
		// entry is removed, so the copy carries only the annotations that copyAnnotations adds
		// after remapping their actions.
		newPageTree.addNode(pageToAdd);

		// copy inherited page tree attributes
		pageToAdd.setRotate(sourcePage.getRotate());

		// delete filtered out properties
		pageToAdd.cosRemoveField(PDPage.DK_Annots);

		// When a header is configured, it marks every copied page.
		if (getHeader() != null) {
			getHeader().markPage(pageToAdd);
		}
		return pageToAdd;
	}

	/**
	 * Pages come from the range given by the arguments with the "source" prefix. The returned map
	 * pairs each source page with its copy, and the later steps use it to retarget links.
	 */
	protected Map<PDPage, PDPage> copyPages(PDDocument sourceDoc,
			PDPageTree newPageTree, PDDocument destination, Map copied) {
		List sourcePages = PageProcessorTools.getPageRange(getArgs(), "source",
				sourceDoc);
		Map<PDPage, PDPage> copiedPages = new HashMap();
		Iterator iter = sourcePages.iterator();
		int max = sourcePages.size();
		int counter = 0;
		while (iter.hasNext()) {
			counter++;
			Reporter.get().reportStatus(
					Msg.getString("PageImporter.CopyPages", new Object[] { counter, max }), 0);
			PDPage sourcePage = (PDPage) iter.next();
			PDPage destinationPage = copyPage(sourcePage, newPageTree, destination,
					copied);
			copiedPages.put(sourcePage, destinationPage);
		}
		return copiedPages;
	}

	/**
	 * Builds on copyShallow of the template's object rather than on the template itself before the
	 * page is set.
	 */
	protected PDExplicitDestination createDestination(PDExplicitDestination template,
			PDPage page) {
		PDExplicitDestination newDestination = (PDExplicitDestination) PDExplicitDestination.META
				.createFromCos(template.cosGetObject().copyShallow());
		newDestination.setPage(page);
		return newDestination;
	}

	/**
	 * Computed once and cached: the first name template1, template2 and so on that is not already
	 * a field of the destination's form, or template1 when there is no form. For example, with
	 * template1 and template2 taken, the prefix is template3. If the destination has no
	 * implementation yet, nothing is cached and the next call tries again.
	 */
	protected String getFieldNamePrefix() {
		if (!isRenameFields()) {
			return null;
		}
		if (fieldNamePrefix == null) {
			PDDocument doc = (PDDocument) getDocument().getImpl();
			if (doc != null) {
				PDAcroForm form = doc.getAcroForm();
				if (form != null) {
					int index = 1;
					for (;; index++) {
						String name = "template" + index;
						if (form.getField(name) == null) {
							fieldNamePrefix = name;
							break;
						}
					}
				} else {
					fieldNamePrefix = "template1";
				}
			}
		}

		return fieldNamePrefix;
	}

	protected SimpleHeader getHeader() {
		return header;
	}

	/**
	 * Destination page count, the bound passed when resolving the insertion page.
	 */
	private int getNumberOfPages() {
		return ((PDDocument) getDocument().getImpl()).getPageTree().getCount();
	}

	/**
	 * @return Returns the sourceDocument.
	 */
	public IDocument getSourceDocument() {
		return sourceDocument;
	}

	protected PDWidgetAnnotation importWidget(PDWidgetAnnotation widget,
			PDAcroForm targetForm, String targetName, Map copied)
			throws AnnotationDesignerException {
		// Signature fields are imported without their value.
		boolean discardValue = widget.getAcroFormField().isTypeSig();
		return FormTools.importWidget(widget, targetForm, targetName,
				discardValue, true, copied);
	}

	/**
	 * Accepts the header as a plain string or as nested arguments with a text entry; empty or
	 * missing text leaves no header. Expressions under "document" in the header are answered
	 * through a strict map resolver by a DocumentResolver for the source document, so the source
	 * must be set first.
	 */
	protected void initHeader(IArgs args) {
		String text = null;
		Object header = ArgTools.getPath(args, ARG_HEADER);
		if (header instanceof String) {
			text = (String) header;
		} else if (header != null) {
			IArgs aHeader = ArgTools.toArgs(header);
			text = ArgTools.getString(aHeader, ARG_TEXT, null);
		}
		if (StringTools.isEmpty(text)) {
			return;
		}
		SimpleHeader simpleHeader = new SimpleHeader(text);
		simpleHeader
				.addResolver(MapResolver.createStrict("document",
						new DocumentResolver(getSourceDocument())));
		setHeader(simpleHeader);
	}

	public boolean isRenameFields() {
		return renameFields;
	}

	/**
	 * Gives the handle back and clears the source document, so a later run fails in basicRun
	 * unless setSourceDocument is called again.
	 */
	@Override
	protected void releaseResources() {
		if (getSourceDocument() != null) {
			getSourceDocument().release(documentReferenceHandle);
			setSourceDocument(null);
		}
		super.releaseResources();
	}

	/**
	 * A dictionary action gets the new destination under D, and an array-form action has its
	 * contents replaced in place by the destination's elements. Any other form is left untouched.
	 */
	protected void setDestination(PDActionGoTo action, PDExplicitDestination destination) {
		if (action.cosGetObject() instanceof COSDictionary) {
			COSDictionary dict = action.cosGetDict();
			dict.put(PDActionGoTo.DK_D, destination.cosGetObject());
		} else if (action.cosGetObject() instanceof COSArray) {
			COSArray array = action.cosGetArray();
			array.clear();
			Iterator i = destination.cosGetArray().iterator();
			while (i.hasNext()) {
				COSObject element = (COSObject) i.next();
				array.add(element);
			}
		}
	}

	protected void setHeader(SimpleHeader header) {
		this.header = header;
	}

	public void setRenameFields(boolean renameFields) {
		this.renameFields = renameFields;
	}

	/**
	 * @param sourceDocument The sourceDocument to set.
	 */
	public void setSourceDocument(IDocument sourceDocument) {
		this.sourceDocument = sourceDocument;
	}

	/**
	 * Adjust the copied action copy so that it behaves like the source.
	 */
	protected boolean updateAction(PDAction sourceAction, PDAction destinationAction,
			PDDocument sourceDocument, PDPageTree destinationPageTree) {
		// Only GoTo actions are remapped; any other action type is kept as copied by returning
		// true.
		if (PDActionGoTo.CN_ActionType_GoTo.equals(sourceAction.cosGetActionType())) {
			return updateGotoAction((PDActionGoTo) sourceAction,
					(PDActionGoTo) destinationAction, sourceDocument,
					destinationPageTree);
		}
		return true;
	}

	/**
	 * Adjust the copied annotation copy so that it behaves like the source.
	 */
	protected void updateAnnotationCopy(PDAnnotation sourceAnnot,
			PDAnnotation destinationAnnot, PDDocument sourceDocument,
			PDPageTree destinationPageTree) {
		// Nothing happens unless both annotations carry an action.
		PDAction sourceAction = sourceAnnot.getAction();
		PDAction destinationAction = destinationAnnot.getAction();
		if ((sourceAction != null) && (destinationAction != null)) {
			boolean ok = updateAction(sourceAction, destinationAction, sourceDocument,
					destinationPageTree);
			if (!ok) {
				// remove destination action if we couldn't update the destination
				destinationAnnot.setAction(null);
			}
		}
	}

	protected boolean updateGotoAction(PDActionGoTo sourceAction,
			PDActionGoTo destinationAction, PDDocument sourceDocument,
			PDPageTree destinationPageTree) {
		// Named destinations are not explicit, so they are kept unchanged by returning true; only
		// explicit destinations get a new page target.
		PDDestination sourceDestination = sourceAction.getDestination();
		if (sourceDestination instanceof PDExplicitDestination) {
			PDExplicitDestination resolved = (PDExplicitDestination) sourceDestination;
			PDPage sourceTargetPage = resolved.getPage(sourceDocument);
			if (sourceTargetPage == null) {
				return false;
			}
			// The target is looked up in the map of copied pages. If the source page is missing
			// or was not imported, false is returned and the caller drops the
			// action.
			PDPage destinationTargetPage = copiedPageMap.get(sourceTargetPage);
			if (destinationTargetPage == null) {
				return false;
			}
			// The target is rebuilt from the source destination, not from the copy, and pointed at
			// the copied page.
			PDExplicitDestination newDestination = createDestination(resolved,
					destinationTargetPage);
			setDestination(destinationAction, newDestination);
			return true;
		}
		return true;
	}
}
