/*
 * Walks content through CSAnalyzer and records whether DeviceGray, DeviceRGB or DeviceCMYK is
 * used, either directly or nested in Separation, DeviceN, Indexed and transparency group color
 * spaces. It also records whether a color in an ICC-based CMYK space is applied while overprint
 * mode 1 and overprinting are in effect. Overprint values live in graphics-state attributes
 * registered by the constructor and updated when an extended graphics state is set. The result
 * flags only ever change from false to true and are read through the getters once the analysis has
 * run.
 */
package de.obvara.stage.pdfalive.util.pdf;

import de.obvara.pdf.content.IContentStreamProvider;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDCSDeviceCMYK;
import de.obvara.pdf.pd.PDCSDeviceGray;
import de.obvara.pdf.pd.PDCSDeviceN;
import de.obvara.pdf.pd.PDCSDeviceRGB;
import de.obvara.pdf.pd.PDCSICCBased;
import de.obvara.pdf.pd.PDCSIndexed;
import de.obvara.pdf.pd.PDCSPattern;
import de.obvara.pdf.pd.PDCSSeparation;
import de.obvara.pdf.pd.PDColorSpace;
import de.obvara.pdf.pd.PDExtGState;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDObject;
import de.obvara.stage.pdfalive.util.Attribute;
import de.obvara.stage.pdfalive.util.content.CSAnalyzer;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.util.HashSet;
import java.util.Set;

public class ColorAnalyzer extends CSAnalyzer {

	private static final Attribute<Boolean> TRANSPARENT_RENDERING = new Attribute<>("transparent rendering",
			Boolean.class, Boolean.FALSE);

	/**
	 * Each attribute supplies a default when the graphics state has not set it: false, or 0 for
	 * the overprint mode.
	 */
	private static final Attribute<Boolean> NON_ZERO_OVERPRINT_MODE = new Attribute<>("non-zero overprint mode",
			Boolean.class, Boolean.FALSE);

	private static final Attribute<Integer> OVERPRINT_MODE = new Attribute<>("overprint mode", Integer.class, 0);

	private static final Attribute<Boolean> OVERPRINT = new Attribute<>("overprint", Boolean.class, Boolean.FALSE);

	private static final Attribute<Boolean> OVERPRINT_NONSTROKING = new Attribute<>("overprint nonstroking",
			Boolean.class, Boolean.FALSE);

	/**
	 * These flags are never reset, so one instance accumulates results over everything it
	 * analyzes.
	 */
	private boolean deviceGrayUsed;

	private boolean deviceRgbUsed;

	private boolean deviceCmykUsed;

	private boolean iccBasedCmykWithNonZeroOverprintMode;

	public ColorAnalyzer(IContentStreamProvider provider) {
		super(provider);
		// all attributes that can be used in graphics states
		addGraphicsStateAttribute(NON_ZERO_OVERPRINT_MODE);
		// Registering the attributes lets basicSetExtendedState and
		// verifyNoIccBasedCmykWithNonZeroOverprint read and write them through graphicsState.
		addGraphicsStateAttribute(OVERPRINT_MODE);
		addGraphicsStateAttribute(OVERPRINT);
		addGraphicsStateAttribute(OVERPRINT_NONSTROKING);
		addGraphicsStateAttribute(TRANSPARENT_RENDERING);
	}

	@Override
	protected void applyColor(PDColorSpace cs) {
		// Both checks run for every applied color space, and the overprint check sees the graphics
		// state as it is at this moment.
		verifyDeviceIndependent(cs);
		verifyNoIccBasedCmykWithNonZeroOverprint(cs);
	}

	@Override
	protected void basicDoForm(COSName nameForm, PDForm form) {
		// Only forms that are transparency groups are checked here, and only through the group's
		// color space; a null group space is ignored by basicVerifyDeviceIndependent.
		if (TransparencyGroups.isTransparencyGroup(form)) {
			// colors in this transparency group affect outer rendering
			PDColorSpace cs = TransparencyGroups.getGroupColorSpace(form);
			verifyDeviceIndependent(cs);
		}
	}

	@Override
	protected void basicSetExtendedState(COSName nameExtendedState, PDExtGState extGState) {
		// is nonzero overprint mode(OPM) with overprinting (OP or op) set
		int opm = extGState.getFieldInt(PDExtGState.DK_OPM, OVERPRINT_MODE.get(graphicsState));
		boolean ops = extGState.getFieldBoolean(PDExtGState.DK_OP, OVERPRINT.get(graphicsState));
		boolean opPresent = extGState.cosHasField(PDExtGState.DK_OP);
		// A missing op falls back to the OP value when OP is given, else to the current op.
		boolean opns = extGState.getFieldBoolean(PDExtGState.DK_op,
				opPresent ? ops : OVERPRINT_NONSTROKING.get(graphicsState));
		OVERPRINT_MODE.set(graphicsState, opm);
		OVERPRINT.set(graphicsState, ops);
		OVERPRINT_NONSTROKING.set(graphicsState, opns);
		// Missing entries keep the current values, so only an explicit change clears the flag.
		NON_ZERO_OVERPRINT_MODE.set(graphicsState, (opm == 1) && (ops || opns));
	}

	/**
	 * Recursive walk that uses visited to cut repeats and cycles within one tree; the space is
	 * passed through remapIfDeviceDependent first, and a null result ends the check for that
	 * branch.
	 */
	private void basicVerifyDeviceIndependent(PDColorSpace cs, Set<PDColorSpace> visited) {
		if (cs != null) {
			// verify each device color space only once
			if (!visited.add(cs)) {
				return;
			}
			if ((cs = remapIfDeviceDependent(cs)) != null) {
				// The device spaces are compared by identity against their singletons.
				if (cs == PDCSDeviceGray.SINGLETON) {
					useDeviceGray();
				} else if (cs == PDCSDeviceRGB.SINGLETON) {
					useDeviceRgb();
				} else if (cs == PDCSDeviceCMYK.SINGLETON) {
					useDeviceCmyk();
				} else if (cs instanceof PDCSICCBased) {
					// done here - ICC is device-independent
				} else if (cs instanceof PDCSSeparation) {
					PDCSSeparation separation = (PDCSSeparation) cs;
					basicVerifyDeviceIndependent(separation.getAlternate(), visited);
				}
				// This is a separate if from the chain above, so a DeviceN space checks its
				// alternate and then each colorant space listed in its Colorants dictionary.
				if (cs instanceof PDCSDeviceN) {
					PDCSDeviceN deviceN = (PDCSDeviceN) cs;
					basicVerifyDeviceIndependent(deviceN.getAlternate(), visited);
					COSDictionary colorants = ColorSpaces.getColorants(deviceN);
					// the colorants entry is optional
					if (colorants != null) {
						for (COSObject colorant : colorants) {
							// Each colorant value is built into a color space object through
							// PDColorSpace.META before it is checked.
							PDColorSpace other = (PDColorSpace) PDColorSpace.META.createFromCos(colorant);
							basicVerifyDeviceIndependent(other, visited);
						}
					}
				}
				// An Indexed space is checked through its base color space.
				if (cs instanceof PDCSIndexed) {
					PDCSIndexed indexed = (PDCSIndexed) cs;
					basicVerifyDeviceIndependent(indexed.getBaseColorSpace(), visited);
				} else if (cs instanceof PDCSPattern) {
					// nothing to be done
				}
			}
		}
	}

	@Override
	protected void beginContent(IContentStreamProvider provider) {
		// For a transparency group, the group's color space is checked before the base class
		// processes the content; a null space is skipped.
		if (provider instanceof PDObject) {
			PDObject pdObject = (PDObject) provider;
			if (TransparencyGroups.isTransparencyGroup(pdObject)) {
				// analyze group color space
				PDColorSpace cs = TransparencyGroups.getGroupColorSpace(pdObject);
				if (cs != null) {
					verifyDeviceIndependent(cs);
				}
			}
		}
		// The base class then processes the stream itself.
		super.beginContent(provider);
	}

	public boolean isDeviceCmykUsed() {
		return deviceCmykUsed;
	}

	public boolean isDeviceGrayUsed() {
		return deviceGrayUsed;
	}

	public boolean isDeviceRgbUsed() {
		return deviceRgbUsed;
	}

	/**
	 * True only when the profile can be read and declares a CMYK color space; a missing profile
	 * gives false.
	 */
	private boolean isIccBasedCmykColorSpace(PDColorSpace cs) {
		if (cs instanceof PDCSICCBased) {
			ICC_Profile profile = ColorSpaces.getIccProfile((PDCSICCBased) cs);
			return (profile != null) && (profile.getColorSpaceType() == ColorSpace.TYPE_CMYK);
		}
		return false;
	}

	public boolean isIccBasedCmykWithNonZeroOverprintMode() {
		return iccBasedCmykWithNonZeroOverprintMode;
	}

	protected void useDeviceCmyk() {
		deviceCmykUsed = true;
	}

	protected void useDeviceGray() {
		deviceGrayUsed = true;
	}

	protected void useDeviceRgb() {
		deviceRgbUsed = true;
	}

	/**
	 * A fresh visited set is used on each call, so a space seen in an earlier call is checked
	 * again.
	 */
	private void verifyDeviceIndependent(PDColorSpace cs) {
		basicVerifyDeviceIndependent(cs, new HashSet<>());
	}

	private void verifyNoIccBasedCmykWithNonZeroOverprint(PDColorSpace cs) {
		cs = remapIfDeviceDependent(cs);
		// Depends on NON_ZERO_OVERPRINT_MODE at the moment the color is applied, which makes the
		// order of ExtGState and color operators matter.
		if (NON_ZERO_OVERPRINT_MODE.get(graphicsState) && isIccBasedCmykColorSpace(cs)) {
			iccBasedCmykWithNonZeroOverprintMode = true;
		}
	}

}
