/*
 * Decides whether a connected card is a PKCS15 product and then serves its PIN information. accept
 * loads the card's PKCS15 info into a field and applies the overridable acceptPkcs15 hook. When
 * the card description lists PKCS15 applications, accept also requires one whose token-info label
 * pattern matches. accepted later hands that stored info the product's message bundle, and PIN
 * queries combine base PINs with PKCS15 PINs.
 */
package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardinfo.CiCard;
import de.obvara.security.smartcard.cardinfo.CiPkcs15Application;
import de.obvara.security.smartcard.cardinfo.CiPkcs15TokenInfo;
import de.obvara.security.smartcard.model.CardInfoCardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.TokenInfo;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * ICardProduct for cards supporting PKCS15 type products.
 * 
 */
public class Pkcs15CardProduct extends CardInfoCardProduct {
	/**
	 * Set by accept and null until accept gets that far; accepted, getPinInfos and lookupPinInfo
	 * all read it.
	 */
	private Pkcs15CardInfo pkcs15CardInfo;

	public Pkcs15CardProduct() {
		super();
	}

	@Override
	public boolean accept(CiCard ciCard, ICardConnection cardConnection) {
		if (!super.accept(ciCard, cardConnection)) {
			return false;
		}
		try {
			pkcs15CardInfo = Pkcs15CardInfo.getPkcs15(this, cardConnection);
		} catch (CardApplicationException e) {
			// abort anything at the first hint of irritation...
			return false;
		}
		if (pkcs15CardInfo == null) {
			return false;
		}
		if (!acceptPkcs15(cardConnection)) {
			return false;
		}
		// A description without PKCS15 applications accepts any card that passed the checks above;
		// with a list, at least one entry must match.
		if (ciCard.getPkcs15Applications() != null) {
			for (CiPkcs15Application pkcs15Application : ciCard
					.getPkcs15Applications()) {
				if (acceptCiPkcs15Application(pkcs15Application, cardConnection)) {
					return true;
				}
			}
			// none of the declared applications matched
			return false;
		}
		return true;
	}

	protected boolean acceptCiPkcs15Application(
			CiPkcs15Application ciPkcs15Application,
			ICardConnection cardConnection) {
		if (!acceptCiTokenInfo(ciPkcs15Application.getTokenInfo(),
				cardConnection)) {
			return false;
		}
		return true;
	}

	protected boolean acceptCiTokenInfo(CiPkcs15TokenInfo ciTokenInfo,
			ICardConnection cardConnection) {
		if (ciTokenInfo == null) {
			return true;
		}
		try {
			TokenInfo tokenInfo = pkcs15CardInfo.getTokenInfo();
			if (!StringTools.isEmpty(ciTokenInfo.getLabel())) {
				String label = tokenInfo.getLabel();
				// The label is a regular expression that must match the whole token label, so
				// "ABC.*" accepts "ABC Card" but "BC" does not. A bad pattern or a null label
				// throws and leads to rejection.
				if (!Pattern.matches(ciTokenInfo.getLabel(), label)) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void accepted(CiCard ciCard, ICardConnection cardConnection) {
		super.accepted(ciCard, cardConnection);
		// Must follow a successful accept, which stores the info this line updates.
		pkcs15CardInfo.setMessageBundle(getMessageBundle());
	}

	/**
	 * Verify some additional constraints for PKCS15 applications.
	 * 
	 * @param cardConnection
	 * 
	 * @return True if the PKCS15 card is acceptable.
	 */
	protected boolean acceptPkcs15(ICardConnection cardConnection) {
		return true;
	}

	@Override
	public IPinInfo[] getPinInfos() {
		// Base PINs come first, then PKCS15 PINs, and duplicates are kept; for example, two base
		// PINs and three PKCS15 PINs give an array of five.
		List<IPinInfo> result = new ArrayList<IPinInfo>();
		IPinInfo[] baseInfos = super.getPinInfos();
		if (baseInfos != null) {
			result.addAll(Arrays.asList(baseInfos));
		}
		if (getPkcs15CardInfo() != null) {
			result.addAll(Arrays.asList(getPkcs15CardInfo().getPinInfos()));
		}
		return result.toArray(new IPinInfo[result.size()]);
	}

	public Pkcs15CardInfo getPkcs15CardInfo() {
		return pkcs15CardInfo;
	}

	@Override
	public IPinInfo lookupPinInfo(String objId) {
		IPinInfo pinInfo = super.lookupPinInfo(objId);
		// The PKCS15 info is consulted only when the base product knows no PIN for the id.
		if (pinInfo == null && getPkcs15CardInfo() != null) {
			pinInfo = getPkcs15CardInfo().lookupPinInfo(objId);
		}
		return pinInfo;
	}

	/**
	 * The messages of this package, for the products built on this one in other packages.
	 */
	public static class PACKAGE {
		/**
		 * Gives products in other packages access to this package's message bundle, whose own
		 * holder class is package-private.
		 */
		public static final de.obvara.tools.message.MessageBundle Messages = de.obvara.security.smartcard.product.pkcs15.PACKAGE.Messages;
	}

}
