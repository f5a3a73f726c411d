/*
 * Represents a leaf of the page tree. It reads the page's content, annotations and boxes, and adds
 * annotations and content streams. Box and resource getters walk up /Parent through
 * cosGetFieldInheritable; the crop box falls back to the media box and that falls back to A4.
 * /Contents may be one stream or an array of streams, and all of them are decoded and joined
 * before parsing. Neighbouring pages are found by climbing to the topmost /Pages node and indexing
 * its flattened page list.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A page (leaf of the page tree).
 */
public class PDPage extends PDPageNode implements IResourcesProvider, de.obvara.pdf.content.IContentStreamProvider {

	static public final COSName CN_Type_Page = COSName.constant("Page");

	static public final COSName DK_Annots = COSName.constant("Annots");

	static public final COSName DK_Contents = COSName.constant("Contents");

	static public final MetaClass<PDPage> META = new MetaClass<>(PDPage.class, PDPage::new);

	/** A4 portrait, for pages without a media box */
	static public final float[] DEFAULT_MEDIABOX = { 0, 0, 595, 842 };

	protected PDPage(COSObject object) {
		super(object);
	}

	/**
	 * Add annotation to the page's /Annots and set its /P.
	 */
	public void addAnnotation(PDAnnotation annotation) {
		COSArray annots = cosGetField(DK_Annots).asArray();
		if (annots == null) {
			annots = COSArray.create();
			cosSetField(DK_Annots, annots);
		}
		// The annotation is made indirect before it is added, so /Annots holds a reference, and
		// only then is its back link set.
		annotation.cosGetObject().beIndirect();
		annots.add(annotation.cosGetObject());
		annotation.setPage(this);
	}

	/**
	 * Append a content stream to the page's /Contents.
	 */
	public void cosAddContents(COSStream contents) {
		COSObject current = cosGetField(DK_Contents);
		contents.beIndirect();
		// With no /Contents, the new stream becomes the single value.
		if (current.isNull()) {
			cosSetField(DK_Contents, contents);
		} else if (current.asArray() != null) {
			current.asArray().add(contents);
		} else {
			// A single existing stream is turned into the array [old, new], so the old content is
			// still drawn first.
			COSArray array = COSArray.create();
			array.add(current);
			array.add(contents);
			cosSetField(DK_Contents, array);
		}
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_Page;
	}

	public List<PDAnnotation> getAnnotations() {
		List<PDAnnotation> result = new ArrayList<>();
		COSArray annots = cosGetField(DK_Annots).asArray();
		if (annots != null) {
			for (COSObject annot : annots) {
				// Entries that createFromCos cannot wrap are skipped, so the list can be shorter
				// than /Annots.
				PDAnnotation annotation = PDAnnotation.createFromCos(annot);
				if (annotation != null) {
					result.add(annotation);
				}
			}
		}
		return result;
	}

	/**
	 * The concatenated, decoded bytes of the page's content streams.
	 */
	public byte[] getContentBytes() {
		COSObject contents = cosGetField(DK_Contents);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (contents.asStream() != null) {
			out.writeBytes(contents.asStream().getDecodedBytes());
		} else if (contents.asArray() != null) {
			for (COSObject part : contents.asArray()) {
				if (part.asStream() != null) {
					out.writeBytes(part.asStream().getDecodedBytes());
					// A newline after each array part keeps the last token of one stream from
					// running into the first token of the next. A single stream gets no newline.
					out.write('\n');
				}
			}
		}
		// A missing /Contents, or one that is neither a stream nor an array, gives an empty array.
		return out.toByteArray();
	}

	/**
	 * The page's content (all its content streams in a row).
	 */
	@Override
	public de.obvara.pdf.content.CSContent getContentStream() {
		return de.obvara.pdf.content.CSContent.createFromBytes(getContentBytes());
	}

	@Override
	public int getCount() {
		// A page counts as one toward the /Count of its ancestors.
		return 1;
	}

	/**
	 * The crop box (inheritable), the media box if there is none.
	 */
	public CDSRectangle getCropBox() {
		CDSRectangle box = CDSRectangle.createFromCOS(cosGetFieldInheritable(DK_CropBox));
		return box == null ? getMediaBox() : box;
	}

	public PDDocument getDoc() {
		COSDocument doc = cosGetDoc();
		// A page that is not attached to a document gives null.
		return doc == null ? null : PDDocument.createFromCos(doc);
	}

	/**
	 * The media box (inheritable); A4 if there is none.
	 */
	public CDSRectangle getMediaBox() {
		CDSRectangle box = CDSRectangle.createFromCOS(cosGetFieldInheritable(DK_MediaBox));
		// When no node up the chain has /MediaBox, DEFAULT_MEDIABOX gives 595 by 842 points.
		return box == null ? new CDSRectangle(DEFAULT_MEDIABOX) : box;
	}

	/**
	 * The page after this one in the document, null for the last.
	 */
	public PDPage getNextPage() {
		return sibling(1);
	}

	public PDPage getPreviousPage() {
		return sibling(-1);
	}

	public PDResources getResources() {
		return PDResources.META.createFromCos(cosGetFieldInheritable(DK_Resources));
	}

	@Override
	public boolean isPage() {
		return true;
	}

	public void removeAnnotation(PDAnnotation annotation) {
		COSArray annots = cosGetField(DK_Annots).asArray();
		if (annots != null) {
			// Only the /Annots entry is removed; the annotation's /P is left unchanged.
			annots.remove(annotation.cosGetObject());
		}
	}

	public void setMediaBox(CDSRectangle box) {
		// Sets /MediaBox on this page only, which overrides any inherited value.
		cosSetField(DK_MediaBox, box.cosGetObject());
	}

	public void setResources(PDResources resources) {
		// Null removes the page's own /Resources, so getResources falls back to an ancestor's.
		cosSetField(DK_Resources, resources == null ? null : resources.cosGetObject());
	}

	/**
	 * The loop keeps overwriting root, so it ends at the topmost PDPageTree ancestor, not at the
	 * direct parent. Each call rebuilds the full page list, so the cost grows with the page count.
	 * E.g. index 3 with delta -1 gives the page at 2, and index 0 with delta -1 gives null.
	 */
	protected PDPage sibling(int delta) {
		PDPageTree root = null;
		for (PDPageNode node = this; node != null; node = node.getParent()) {
			if (node instanceof PDPageTree) {
				root = (PDPageTree) node;
			}
		}
		if (root == null) {
			return null;
		}
		List<PDPage> pages = root.getPages();
		int index = pages.indexOf(this);
		// A page that is not listed under the root gives -1 and so null.
		if (index < 0) {
			return null;
		}
		int target = index + delta;
		return target >= 0 && target < pages.size() ? pages.get(target) : null;
	}
}
