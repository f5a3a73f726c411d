/*
 * Checks that TIFFDocument counts each image of a multi-image TIFF as a page, using a three-image
 * file written with the JDK's ImageIO TIFF writer. A file that is not TIFF opens without error but
 * throws UncheckedIOException once its pages are counted. Reading the file is therefore deferred
 * until getPageCount.
 */
package de.obvara.document.type.image.tiff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.tools.locator.FileLocator;

import java.awt.image.BufferedImage;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 037: each image of a TIFF file counts as a page; an unreadable file fails when its pages are
 * counted.
 */
class TIFFDocumentTypeTest {

	@Test
	void eachImageIsAPage(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("three.tiff");
		// Takes the first registered TIFF writer; next() throws if none is registered.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file.toFile())) {
			writer.setOutput(out);
			// prepareWriteSequence must come before writeToSequence so that one file can hold
			// several images. Null stream metadata means the writer's defaults are used.
			writer.prepareWriteSequence(null);
			for (int i = 0; i < 3; i++) {
				writer.writeToSequence(new IIOImage(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), null, null), null);
			}
			writer.endWriteSequence();
		}
		TIFFDocument document = new TIFFDocumentType().createFromLocator(new FileLocator(file.toString()), null);
		assertEquals(3, document.getPageCount());
	}

	@Test
	void unreadableFileFailsOnCounting(@TempDir Path dir) throws Exception {
		Path file = Files.write(dir.resolve("broken.tiff"), "no tiff".getBytes());
		// Creating the document from the broken file does not fail yet; the failure comes when the
		// pages are counted.
		TIFFDocument document = new TIFFDocumentType().createFromLocator(new FileLocator(file.toString()), null);
		assertThrows(UncheckedIOException.class, document::getPageCount);
	}
}
