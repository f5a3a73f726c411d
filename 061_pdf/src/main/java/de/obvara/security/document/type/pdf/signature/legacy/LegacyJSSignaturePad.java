/*
 * Turns recorded JS signature pad data into LegacySample points. Each stroke's x/y values are
 * mapped through a six-number affine transform, the bounding box of the mapped points is tracked,
 * and each point is added with force 0 at a stroke start and 1 after it. initFromArgs sets max
 * force 1, runs createSamples and then stores the box as rect, so rect depends on the min/max
 * fields that createSamples updated.
 */
package de.obvara.security.document.type.pdf.signature.legacy;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgs.IBinding;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

/**
 * In an attempt to support jpSignature, jSignature, etc.
 * 
 * 
 */
public class LegacyJSSignaturePad extends LegacySampleProvider {

	/**
	 * Numbers convert directly, strings are parsed and throw NumberFormatException when
	 * non-numeric, and anything else, including null, gives 0.
	 */
	public static double toDouble(Object value) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		} else if (value instanceof String) {
			return Double.parseDouble((String) value);
		}
		return 0;
	}

	/**
	 * Indices into the "transform" list in the argument order of AffineTransform(m00, m10, m01,
	 * m11, m02, m12); for example, [1,0,0,1,10,20] shifts every point by (10,20).
	 */
	private static final int M12 = 5;

	private static final int M02 = 4;

	private static final int M11 = 3;

	private static final int M01 = 2;

	private static final int M10 = 1;

	private static final int M00 = 0;

	/**
	 * The minima start at MAX_VALUE so the first point replaces them; the maxima start at 0, so
	 * the recorded maximum is never below 0.
	 */
	private double minX = Double.MAX_VALUE;

	private double minY = Double.MAX_VALUE;

	private double maxX;

	private double maxY;

	protected void createSamples(IArgs args) {
		// The list must hold at least six numbers, or get fails.
		List<Number> transformList = ArgTools.getList(args, "transform", null);
		AffineTransform transform = new AffineTransform(transformList.get(M00)
				.doubleValue(), transformList.get(M10).doubleValue(),
				transformList.get(M01).doubleValue(), transformList.get(M11)
						.doubleValue(), transformList.get(M02).doubleValue(),
				transformList.get(M12).doubleValue());
		IArgs samples = ArgTools.getArgs(args, "samples", Args.create());
		// Without samples, the minima would stay at MAX_VALUE; resetting all four gives an empty
		// rect at the origin.
		if (samples.size() == 0) {
			this.minX = 0;
			this.minY = 0;
			this.maxX = 0;
			this.maxY = 0;
		}
		Iterator<IBinding> itSamples = samples.bindings();
		while (itSamples.hasNext()) {
			IArgs sample = (IArgs) itSamples.next().getValue();
			int force = 0;
			// Each sample is one stroke with parallel x and y bags, paired in iteration order; the
			// shorter bag sets the point count.
			IArgs xEvents = (IArgs) sample.get("x");
			IArgs yEvents = (IArgs) sample.get("y");
			Iterator<IBinding> itX = xEvents.bindings();
			Iterator<IBinding> itY = yEvents.bindings();
			while (itX.hasNext() && itY.hasNext()) {
				Point2D ptSrc = new Point2D.Double();
				Point2D ptDst = new Point2D.Double();
				ptSrc.setLocation(toDouble(itX.next().getValue()),
						toDouble(itY.next().getValue()));
				transform.transform(ptSrc, ptDst);
				if (ptDst.getX() < minX) {
					this.minX = ptDst.getX();
				}
				if (ptDst.getX() > maxX) {
					this.maxX = ptDst.getX();
				}
				if (ptDst.getY() < minY) {
					this.minY = ptDst.getY();
				}
				if (ptDst.getY() > maxY) {
					this.maxY = ptDst.getY();
				}
				// The cast truncates toward zero, for example 12.7 to 12 and -0.5 to 0; the bounds
				// above keep the untruncated values.
				addSample(new LegacySample((int) ptDst.getX(), (int) ptDst
						.getY(), force));
				force = 1;
			}
		}
	}

	@Override
	protected void initFromArgs(IArgs args) {
		setMaxForce(1);
		createSamples(args);
		// Width and height come from the extremes; for example, points from (10,5) to (110,45)
		// give rect (10,5,100,40).
		setRect(new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY));
	}
}
