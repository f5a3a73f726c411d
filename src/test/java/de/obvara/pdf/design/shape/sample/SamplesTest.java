package de.obvara.pdf.design.shape.sample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.security.document.type.pdf.signature.legacy.LegacySampleProvider;
import de.obvara.security.document.type.pdf.signature.legacy.LegacySampleRenderer;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.awt.Color;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * 061's legacy signature pad: recorded jSignature strokes give the bounds of the signature and
 * are drawn stroke by stroke.
 */
class SamplesTest {

	private static IArgs list(Number... values) {
		Args args = Args.create();
		for (Number value : values) {
			args.add(value);
		}
		return args;
	}

	private static IArgs stroke(IArgs x, IArgs y) {
		return Args.createNamed("x", x, "y", y);
	}

	/** two strokes, y flipped into a box 100 high */
	private static IArgs jsSignature(String format) {
		Args samples = Args.create();
		samples.add(stroke(list(0, 10, 20), list(0, 10, 0)));
		samples.add(stroke(list(30, 40), list(0, 0)));
		return Args.createNamed("format", format, "transform", Arrays.asList(1, 0, 0, -1, 0, 100), "samples",
				samples);
	}

	@Test
	void boundsAndStrokes() throws Exception {
		Samples samples = Samples.create(jsSignature("jsSignature"));
		Dimension2D size = samples.getPreferredSize(null, null);
		assertEquals(40, size.getWidth());
		assertEquals(10, size.getHeight());

		List<String> calls = new ArrayList<>();
		IGraphicsContext graphics = new IGraphicsContext() {
			@Override
			public void draw(Shape s) {
				calls.add("draw " + s.getBounds().x + "," + s.getBounds().y + " " + s.getBounds().width);
			}

			@Override
			public void setForegroundColor(Color c) {
				calls.add("color");
			}

			@Override
			public void setStroke(Stroke s) {
				calls.add("stroke");
			}
		};
		new LegacySampleRenderer(LegacySampleProvider.create(jsSignature("jsSignature"))).renderSamples(graphics);
		// the first point of a stroke only starts it; a stroke left with a single point is not drawn
		assertEquals(Arrays.asList("stroke", "color", "draw 10,90 10"), calls);
	}

	@Test
	void unknownFormatIsRefused() {
		assertThrows(IllegalArgumentException.class, () -> Samples.create(jsSignature("pen")));
	}
}
