package de.obvara.document.aspect.document.pdf.rendering;

import de.obvara.document.aspect.type.rendering.RenderingParameters;
import de.obvara.document.type.pdf.PDFDocument;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Renders a page of a PDF document as stored (its locator) in the size the image details give.
 * The rendering itself is done by Apache PDFBox (the native pdfium library is not used).
 */
public class PdfiumPdfRenderer extends AbstractRenderer {

	public PdfiumPdfRenderer(PDFDocument document, int pageIndex, RenderingParameters renderParams) {
		super(new PageBasedImageDetails(document, pageIndex, renderParams));
	}

	@Override
	public BufferedImage createImage() {
		PageBasedImageDetails details = (PageBasedImageDetails) getImageDetails();
		byte[] data;
		try (InputStream in = details.getDocument().getLocator().getInputStream()) {
			data = in.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		try (org.apache.pdfbox.pdmodel.PDDocument pdf = Loader.loadPDF(data)) {
			return new PDFRenderer(pdf).renderImage(details.getPageIndex(), (float) details.getScale(),
					toImageType(details.getImageType()));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	protected ImageType toImageType(ImageDetails.ImageType type) {
		switch (type) {
		case BINARY:
			return ImageType.BINARY;
		case GRAY:
			return ImageType.GRAY;
		default:
			return ImageType.RGB;
		}
	}

}
