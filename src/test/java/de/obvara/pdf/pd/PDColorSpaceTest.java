/*
 * Tests build colour spaces from COS objects through PDColorSpace.META.createFromCos and getNamed.
 * They check that device names resolve to shared singletons and that array forms choose the
 * matching family class and read its operands. They also check that ColorSpaceCache supplies ICC
 * based RGB, CMYK and gray spaces whose profile streams parse with ICC_Profile from java.awt. The
 * last test saves a document carrying a cached RGB space, reloads it, and checks that the document
 * search strategy returns the stream already in the file.
 */
package de.obvara.pdf.pd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.pdf.app.colorspace.ColorSpaceCache;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSString;

import org.junit.jupiter.api.Test;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;

/**
 * Colour spaces are made by family, device spaces are singletons, and the cache gives ICC based
 * spaces of real profiles.
 */
class PDColorSpaceTest {

	/**
	 * Strings become names, Integers become integers, and anything else is cast to a COS object as
	 * it is, so nested arrays and dictionaries can be passed directly; any other type fails the
	 * cast with ClassCastException.
	 */
	static COSArray array(Object... elements) {
		COSArray array = COSArray.create();
		for (Object element : elements) {
			if (element instanceof String) {
				array.add(COSName.create((String) element));
			} else if (element instanceof Integer) {
				array.add(COSInteger.create((Integer) element));
			} else {
				array.add((de.obvara.pdf.cos.COSObject) element);
			}
		}
		return array;
	}

	@Test
	void familiesAndNames() {
		assertSame(PDCSDeviceRGB.SINGLETON, PDColorSpace.META.createFromCos(COSName.create("DeviceRGB")));
		// getNamed also resolves the short name CMYK to the same singleton as DeviceCMYK.
		assertSame(PDCSDeviceCMYK.SINGLETON, PDColorSpace.getNamed(COSName.create("CMYK")));
		assertNull(PDColorSpace.getNamed(COSName.create("CS0")), "resource names are no colour spaces");
		assertNull(PDColorSpace.META.createFromCos(COSName.create("CS0")));

		// In [/Indexed /DeviceRGB 1 (abcdef)], hival 1 means two table entries of three RGB bytes
		// each, which matches the six lookup bytes.
		PDColorSpace indexed = PDColorSpace.META.createFromCos(array("Indexed", "DeviceRGB", 1, COSString.create("abcdef")));
		assertTrue(indexed instanceof PDCSIndexed);
		assertSame(PDCSDeviceRGB.SINGLETON, ((PDCSIndexed) indexed).getBaseColorSpace());
		assertEquals(1, ((PDCSIndexed) indexed).getHiVal());

		PDColorSpace separation = PDColorSpace.META.createFromCos(array("Separation", "Gold", "DeviceCMYK", COSDictionary.create()));
		assertSame(PDCSDeviceCMYK.SINGLETON, ((PDCSSeparation) separation).getAlternate());

		// The component count comes from the colourant names array, here two, not from the four
		// components of the CMYK alternate.
		PDColorSpace deviceN = PDColorSpace.META.createFromCos(array("DeviceN", array("Cyan", "Gold"), "DeviceCMYK", COSDictionary.create()));
		assertEquals(2, deviceN.getNumberOfComponents());

		// A Pattern array with a base space yields that space as underlying; the bare Pattern
		// singleton has none, so it gives null.
		PDCSPattern uncolored = (PDCSPattern) PDColorSpace.META.createFromCos(array("Pattern", "DeviceGray"));
		assertSame(PDCSDeviceGray.SINGLETON, uncolored.getUnderlyingColorSpace());
		assertNull(PDCSPattern.SINGLETON.getUnderlyingColorSpace());
		assertTrue(PDColorSpace.META.createFromCos(array("Lab", COSDictionary.create())) instanceof PDCSLab);
	}

	@Test
	void cacheGivesIccBasedSpacesOnce() {
		PDDocument doc = PDDocument.createNew();
		ColorSpaceCache cache = new ColorSpaceCache(doc, COSDictionary.create());
		PDCSICCBased rgb = (PDCSICCBased) cache.getColorSpaceRgbIcc();
		ICC_Profile profile = ICC_Profile.getInstance(rgb.cosGetProfileStream().getDecodedBytes());
		assertEquals(ColorSpace.TYPE_RGB, profile.getColorSpaceType());
		assertEquals(3, rgb.getNumberOfComponents());
		// Asking the cache again must give a space holding the very same profile stream object.
		assertSame(rgb.cosGetProfileStream(), ((PDCSICCBased) cache.getColorSpaceRgbIcc()).cosGetProfileStream());

		PDCSICCBased cmyk = (PDCSICCBased) cache.getColorSpaceCmykIcc();
		assertEquals(ColorSpace.TYPE_CMYK,
				ICC_Profile.getInstance(cmyk.cosGetProfileStream().getDecodedBytes()).getColorSpaceType());
		PDCSICCBased gray = (PDCSICCBased) cache.getColorSpaceGrayIcc();
		assertEquals(1, gray.getNumberOfComponents());
		// Gray and CMYK must each get their own profile stream.
		assertNotSame(gray.cosGetProfileStream(), cmyk.cosGetProfileStream());
	}

	@Test
	void documentStrategyReusesEqualProfiles() throws Exception {
		PDDocument doc = PDDocument.createNew();
		PDPage page = PDPage.META.createNew();
		doc.getPageTree().addNode(page);
		PDResources resources = PDResources.META.createNew();
		page.setResources(resources);
		// a first cache puts the sRGB profile into the document
		PDColorSpace first = new ColorSpaceCache(doc, COSDictionary.create()).getColorSpaceRgbIcc();
		resources.addColorSpaceResource(COSName.create("CS0"), first);
		// The locator is created with null bytes and serves as an in-memory save target.
		de.obvara.tools.locator.ByteArrayLocator target = new de.obvara.tools.locator.ByteArrayLocator(null, "cs.pdf");
		doc.save(target);
		PDDocument reloaded = PDDocument.createFromLocator(target);
		ColorSpaceCache cache = new ColorSpaceCache(reloaded, COSDictionary.create());
		// With STRATEGY_DOCUMENT the cache searches the reloaded document for a matching profile;
		// assertSame then shows it reuses the stream from the page resources instead of adding a
		// new one.
		cache.setSearchStrategy(ColorSpaceCache.STRATEGY_DOCUMENT);
		PDCSICCBased found = (PDCSICCBased) cache.getColorSpaceRgbIcc();
		PDCSICCBased inDocument = (PDCSICCBased) reloaded.getPageTree().getFirstPage().getResources()
				.getColorSpaceResource(COSName.create("CS0"));
		assertSame(inDocument.cosGetProfileStream(), found.cosGetProfileStream());
	}
}
