package de.obvara.layout.awt;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.layout.CAlignment;

import java.awt.Font;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * J33: 039's AWT text processor draws the text it lays out onto its page image.
 */
class TextProcessorTest {

	@Test
	void drawsItsText() {
		TextProcessor processor = new TextProcessor();
		processor.setWidth(400);
		processor.setHeight(300);
		processor.setAlignment(CAlignment.LEFT);
		processor.open();
		processor.getGraphics().setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 40));
		processor.add("Hello world\nsecond line");
		processor.close();
		BufferedImage image = processor.getImage();
		int dark = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				if ((image.getRGB(x, y) & 0xff) < 128) {
					dark++;
				}
			}
		}
		assertTrue(dark > 0, "no text drawn");
	}
}
