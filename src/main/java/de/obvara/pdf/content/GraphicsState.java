package de.obvara.pdf.content;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDCSDeviceGray;
import de.obvara.pdf.pd.PDColorSpace;
import de.obvara.tools.attribute.IAttributeSupport;

import java.awt.geom.AffineTransform;
import java.util.HashMap;
import java.util.Map;

/**
 * The graphics state of a content stream at one point of its interpretation. Users may attach
 * their own values as attributes; {@link #copy()} does not take them along.
 */
public class GraphicsState implements IAttributeSupport {

	/** the current transformation matrix (user to device space) */
	public AffineTransform transform = new AffineTransform();

	public PDColorSpace strokeColorSpace = PDCSDeviceGray.SINGLETON;

	public float[] strokeColorValues = { 0 };

	public PDColorSpace nonStrokeColorSpace = PDCSDeviceGray.SINGLETON;

	public float[] nonStrokeColorValues = { 0 };

	public float lineWidth = 1;

	public int lineCap = 0;

	public int lineJoin = 0;

	public float miterLimit = 10;

	public float[] dashPattern = new float[0];

	public float dashPhase = 0;

	public COSName renderingIntent;

	public float flatnessTolerance = 1;

	public TextState textState = new TextState();

	private Map<Object, Object> attributes;

	/**
	 * A copy of all parameters (matrices and arrays copied too), without the attributes.
	 */
	public GraphicsState copy() {
		GraphicsState result = new GraphicsState();
		result.transform = new AffineTransform(transform);
		result.strokeColorSpace = strokeColorSpace;
		result.strokeColorValues = strokeColorValues.clone();
		result.nonStrokeColorSpace = nonStrokeColorSpace;
		result.nonStrokeColorValues = nonStrokeColorValues.clone();
		result.lineWidth = lineWidth;
		result.lineCap = lineCap;
		result.lineJoin = lineJoin;
		result.miterLimit = miterLimit;
		result.dashPattern = dashPattern.clone();
		result.dashPhase = dashPhase;
		result.renderingIntent = renderingIntent;
		result.flatnessTolerance = flatnessTolerance;
		result.textState = textState.copy();
		return result;
	}

	@Override
	public synchronized Object getAttribute(Object key) {
		return attributes == null ? null : attributes.get(key);
	}

	@Override
	public synchronized Object removeAttribute(Object key) {
		return attributes == null ? null : attributes.remove(key);
	}

	@Override
	public synchronized Object setAttribute(Object key, Object value) {
		if (attributes == null) {
			attributes = new HashMap<>();
		}
		return attributes.put(key, value);
	}
}
