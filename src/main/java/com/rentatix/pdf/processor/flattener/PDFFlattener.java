package com.rentatix.pdf.processor.flattener;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.pd.AnnotationFlags;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDObject;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDResources;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.component.ComponentTargetException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Flattens a PDF: the visible appearance of each form field widget and of each other annotation
 * that has an appearance is drawn into its page's content, and the annotation is removed. All
 * widgets are removed and the document loses its AcroForm. Annotations without an appearance
 * (links, popups) stay.
 */
public class PDFFlattener extends CommonDocumentProcessor {

	static private final COSName DK_AS = COSName.constant("AS");

	/** The local message access. */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public PDFFlattener(IFactory factory, IDocument doc) {
		super(factory, doc);
	}

	@Override
	protected void basicRun() throws Exception {
		try {
			PDDocument pdDoc = (PDDocument) getDocument().getImpl();
			for (PDPage page : pdDoc.getPageTree().getPages()) {
				flattenPage(page);
			}
			pdDoc.getCatalog().cosRemoveField(COSCatalog.DK_AcroForm);
			ok();
		} catch (Exception e) {
			String message = Msg.getString("PDFFlattener.ErrorFlattening", //$NON-NLS-1$
					getDocument().getLocator() == null ? null : getDocument().getLocator().getPath(), e.getMessage());
			throw new ComponentTargetException(message, e);
		}
	}

	/**
	 * The operators drawing appearance as a form XObject named name into rectangle: the form's
	 * bounding box (through its matrix) is scaled and moved onto rectangle.
	 */
	protected String createDrawOperators(COSName name, PDForm appearance, CDSRectangle rectangle) {
		CDSRectangle bbox = appearance.getBoundingBox();
		float[] box = bbox == null ? new float[] { 0, 0, rectangle.getWidth(), rectangle.getHeight() }
				: transform(getMatrix(appearance), bbox.normalize().getValues());
		CDSRectangle rect = rectangle.normalize();
		float boxWidth = box[2] - box[0];
		float boxHeight = box[3] - box[1];
		float a = boxWidth == 0 ? 1 : rect.getWidth() / boxWidth;
		float d = boxHeight == 0 ? 1 : rect.getHeight() / boxHeight;
		float e = rect.getLowerLeftX() - box[0] * a;
		float f = rect.getLowerLeftY() - box[1] * d;
		return String.format(Locale.ROOT, "q\n%s 0 0 %s %s %s cm\n/%s Do\nQ\n", format(a), format(d), format(e),
				format(f), name.stringValue());
	}

	protected void flattenPage(PDPage page) {
		StringBuilder content = new StringBuilder();
		PDResources resources = null;
		for (PDAnnotation annotation : page.getAnnotations()) {
			COSStream appearance = getVisibleAppearance(annotation);
			if (appearance != null && annotation.getRectangle() != null) {
				if (resources == null) {
					resources = page.getResources();
					if (resources == null) {
						resources = PDResources.META.createNew();
						page.setResources(resources);
					}
				}
				appearance.getDict().put(PDObject.DK_Type, COSName.constant("XObject"));
				appearance.getDict().put(PDObject.DK_Subtype, PDForm.CN_Subtype_Form);
				appearance.beIndirect();
				COSName name = resources.cosAddResource(PDResources.CN_RT_XObject, "Fl", appearance);
				content.append(createDrawOperators(name, PDForm.META.createFromCos(appearance),
						annotation.getRectangle()));
				page.removeAnnotation(annotation);
			} else if (annotation.isWidgetAnnotation()) {
				page.removeAnnotation(annotation);
			}
		}
		if (content.length() == 0) {
			return;
		}
		// existing content is enclosed in q/Q so its graphics state does not reach the appearances
		boolean hasContents = !page.cosGetField(PDPage.DK_Contents).isNull();
		page.cosAddContents(createStream((hasContents ? "Q\n" : "") + content));
		if (hasContents) {
			COSStream save = createStream("q\n");
			save.beIndirect();
			page.cosGetField(PDPage.DK_Contents).asArray().add(0, save);
		}
	}

	protected COSStream createStream(String content) {
		COSStream stream = COSStream.create(null);
		stream.setDecodedBytes(content.getBytes(StandardCharsets.ISO_8859_1));
		return stream;
	}

	static protected String format(float value) {
		String result = String.format(Locale.ROOT, "%.4f", value);
		result = result.replaceAll("0+$", "");
		return result.endsWith(".") ? result.substring(0, result.length() - 1) : result;
	}

	/**
	 * The form matrix (/Matrix) as a, b, c, d, e, f; identity if absent.
	 */
	static protected float[] getMatrix(PDForm form) {
		float[] matrix = { 1, 0, 0, 1, 0, 0 };
		COSArray array = form.cosGetField(PDForm.DK_Matrix).asArray();
		if (array != null && array.size() == 6) {
			for (int i = 0; i < 6; i++) {
				COSObject value = array.get(i);
				if (value instanceof COSNumber) {
					matrix[i] = ((COSNumber) value).floatValue();
				}
			}
		}
		return matrix;
	}

	/**
	 * The normal appearance stream that is shown for annotation (for its state /AS), or null if
	 * it has none or is hidden, invisible or not to be viewed.
	 */
	protected COSStream getVisibleAppearance(PDAnnotation annotation) {
		AnnotationFlags flags = annotation.getFlags();
		if (flags.isHidden() || flags.isInvisible() || flags.isNoView()) {
			return null;
		}
		PDAppearance appearance = annotation.getAppearance();
		if (appearance == null) {
			return null;
		}
		COSObject state = annotation.cosGetField(DK_AS);
		return appearance.cosGetNormalAppearance(state instanceof COSName ? (COSName) state : null);
	}

	/**
	 * The bounding box of the rectangle's corners after matrix: llx, lly, urx, ury.
	 */
	static protected float[] transform(float[] m, float[] rect) {
		float[] result = { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
		for (int i = 0; i < 4; i++) {
			float x = rect[i < 2 ? 0 : 2];
			float y = rect[i % 2 == 0 ? 1 : 3];
			float tx = m[0] * x + m[2] * y + m[4];
			float ty = m[1] * x + m[3] * y + m[5];
			result[0] = Math.min(result[0], tx);
			result[1] = Math.min(result[1], ty);
			result[2] = Math.max(result[2], tx);
			result[3] = Math.max(result[3], ty);
		}
		return result;
	}
}
