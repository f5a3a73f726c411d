package de.obvara.processor.pdf.common;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDResources;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Marks the pages of a PDF document that is processed without a licence: each page gets a
 * diagonal, light gray text "{@value #TEXT}" over its content.
 */
public class WaterMarkCreator {

	public static final String TEXT = "UNLICENSED";

	private static final WaterMarkCreator INSTANCE = new WaterMarkCreator();

	private static final COSName CN_Font = COSName.constant("Font");

	private static final COSName CN_Type1 = COSName.constant("Type1");

	private static final COSName DK_BaseFont = COSName.constant("BaseFont");

	private static final COSName DK_Subtype = COSName.constant("Subtype");

	private static final COSName DK_Type = COSName.constant("Type");

	public static WaterMarkCreator get() {
		return INSTANCE;
	}

	protected WaterMarkCreator() {
		super();
	}

	protected COSDictionary createFont() {
		COSDictionary font = COSDictionary.create();
		font.put(DK_Type, CN_Font);
		font.put(DK_Subtype, CN_Type1);
		font.put(DK_BaseFont, COSName.constant("Helvetica"));
		return font;
	}

	/**
	 * The content stream that draws the mark diagonally across a page of the given size with
	 * font resource <code>fontName</code>.
	 */
	protected String createMarkContent(float width, float height, String fontName) {
		float size = Math.max(12, Math.min(width, height) / 8);
		double angle = Math.atan2(height, width);
		float cos = (float) Math.cos(angle);
		float sin = (float) Math.sin(angle);
		// Helvetica capitals are about 0.7 em wide; center the text on the page diagonal
		float textWidth = TEXT.length() * size * 0.7f;
		float x = width / 2 - cos * textWidth / 2;
		float y = height / 2 - sin * textWidth / 2;
		return String.format(Locale.ROOT, "q 0.75 g BT /%s %.2f Tf %.4f %.4f %.4f %.4f %.2f %.2f Tm (%s) Tj ET Q\n",
				fontName, size, cos, sin, -sin, cos, x, y, TEXT);
	}

	/**
	 * Marks every page of <code>document</code> (a PDF document; others are left alone).
	 */
	public void doMark(IDocument document) {
		if (document == null || !(document.getImpl() instanceof PDDocument)) {
			return;
		}
		PDDocument pdDoc = (PDDocument) document.getImpl();
		for (PDPage page : pdDoc.getPageTree().getPages()) {
			markPage(page);
		}
	}

	protected void markPage(PDPage page) {
		PDResources resources = page.getResources();
		if (resources == null) {
			resources = PDResources.META.createNew();
			page.setResources(resources);
		}
		COSName fontName = resources.cosAddResource(PDResources.CN_RT_Font, "WMF", createFont());
		CDSRectangle box = page.getCropBox() == null ? page.getMediaBox() : page.getCropBox();
		float width = box == null ? 595 : box.getWidth();
		float height = box == null ? 842 : box.getHeight();
		COSStream stream = COSStream.create(null);
		stream.setDecodedBytes(createMarkContent(width, height, fontName.stringValue())
				.getBytes(StandardCharsets.US_ASCII));
		page.cosAddContents(stream);
	}

}
