/*
 * Common holder for prerecorded signature data: a sample list, a maximum force, a bounding rect
 * and a user-space transform. create chooses the subclass from the "format" string and lets it
 * fill these fields in initFromArgs, which does nothing in this base class.
 */
package de.obvara.security.document.type.pdf.signature.legacy;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A structure to access data from some prerecorded signature in a common
 * fashion.
 * 
 */
public class LegacySampleProvider {

	public static LegacySampleProvider create(IArgs args_)
			throws ObjectCreationException {
		String type = ArgTools.getString(args_, "format", null);
		// The constant is compared first, so a missing format is null and leads to the exception
		// with "unknown type null" instead of a NullPointerException.
		if ("jsSignature".equals(type)) {
			LegacySampleProvider sp = new LegacyJSSignaturePad();
			sp.initFromArgs(args_);
			return sp;
		}
		throw new ObjectCreationException("unknown type " + type);
	}

	private int maxForce;

	private java.awt.geom.Rectangle2D rect;

	private List<LegacySample> samples = new ArrayList<LegacySample>();

	/**
	 * Neither create nor LegacyJSSignaturePad sets it, so it stays null unless the setter is
	 * called.
	 */
	private AffineTransform toUserSpaceTransform;

	protected LegacySampleProvider() {
		super();
	}

	public void addSample(LegacySample sample) {
		samples.add(sample);
	}

	public int getMaxForce() {
		return maxForce;
	}

	public java.awt.geom.Rectangle2D getRect() {
		return rect;
	}

	/**
	 * Returns the live list that addSample fills; setSamples replaces it entirely.
	 */
	public List<LegacySample> getSamples() {
		return samples;
	}

	public AffineTransform getToUserSpaceTransform() {
		return toUserSpaceTransform;
	}

	protected void initFromArgs(IArgs args_) {
	}

	public void setMaxForce(int maxForce_) {
		this.maxForce = maxForce_;
	}

	public void setRect(java.awt.geom.Rectangle2D rect_) {
		this.rect = rect_;
	}

	public void setSamples(List<LegacySample> samples_) {
		this.samples = samples_;
	}

	public void setToUserSpaceTransform(AffineTransform toUserSpaceTransform_) {
		this.toUserSpaceTransform = toUserSpaceTransform_;
	}

}
