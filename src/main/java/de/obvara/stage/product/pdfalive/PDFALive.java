package de.obvara.stage.product.pdfalive;

import de.obvara.cwt.freetype.Library;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.license.EnumLicenseState;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.license.LicenseTools;

/**
 * The PDF/A-Live product: the licence gate of the PDF/A converter and the holder of the shared
 * FreeType library. Converting needs a valid licence of product {@link #PRODUCT_ID} granting
 * "convert=true"; each converted document is charged to the convert account, whose limit the
 * licence may set. Without the licence nothing is converted: {@link #canConvert()} is false and
 * the other checks refuse.
 */
public class PDFALive {

	public static final String PRODUCT_ID = "de.obvara.stage.product.pdfalive";

	public static final String LICPROP_CONVERT = "convert";

	public static final String LICPROPVAL_TRUE = "true";

	public static final String LIC_ACCOUNT_CONVERT = "de.obvara.stage.product.pdfalive.convert.account";

	private static final PDFALive INSTANCE = new PDFALive();

	public static PDFALive get() {
		return INSTANCE;
	}

	private Library freetypeLibrary;

	protected PDFALive() {
		super();
	}

	/**
	 * true only while a valid licence grants converting.
	 */
	public boolean canConvert() {
		return getLicenseStateConvert().isAuthorized();
	}

	/**
	 * The FreeType library the font conversions use; it must have been set by the host.
	 */
	public synchronized Library getFreetypeLibrary() {
		if (freetypeLibrary == null) {
			throw new IllegalStateException("no FreeType library set for PDF/A-Live");
		}
		return freetypeLibrary;
	}

	/**
	 * VALID only if a valid licence of the product grants "convert=true".
	 */
	public EnumLicenseState getLicenseStateConvert() {
		return LicenseTools.getLicenseState(getProduct(), LICPROP_CONVERT, LICPROPVAL_TRUE);
	}

	/**
	 * The product, declared in the licence environment on first use.
	 */
	public LicenseProduct getProduct() {
		return LicenseTools.createProduct(this, PRODUCT_ID);
	}

	public synchronized void setFreetypeLibrary(Library freetypeLibrary) {
		this.freetypeLibrary = freetypeLibrary;
	}

	/**
	 * Unlicensed conversion is not offered (no watermarked trial output): without a licence to
	 * convert this refuses before the document is changed.
	 * 
	 * @throws LicenseException
	 *             not licensed to convert
	 */
	public void watermarkIfConversionNotAuthorized(PDDocument document,
			Object complianceLevel) throws LicenseException {
		EnumLicenseState state = getLicenseStateConvert();
		if (state.isNotAuthorized()) {
			throw new LicenseException("PDF/A-Live is not licensed to convert to "
					+ complianceLevel + " (licence " + state.getId() + ")");
		}
	}

	/**
	 * Charge one converted document.
	 * 
	 * @throws LicenseException
	 *             not licensed or the convert account of the period is used up
	 */
	public void withdrawConvert(PDDocument document) throws LicenseException {
		EnumLicenseState state = getLicenseStateConvert();
		if (state.isNotAuthorized()) {
			throw new LicenseException("PDF/A-Live is not licensed to convert (licence "
					+ state.getId() + ")");
		}
		ILicenseAccount account = getProduct().getAccount(LIC_ACCOUNT_CONVERT);
		account.withdraw(1);
	}
}
