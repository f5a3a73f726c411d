package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.string.StringTools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Generic {@link ICardTerminalProduct} with Java Regexp simple discovery.
 * <p>
 * Besides dealing with a wide audience of CardReaders the generic
 * CardTerminalProduct can be configured to match a set of ( more or less)
 * similar CardReaders by using a regular expression to match against the
 * CardTerminalName. Two examples:<br/>
 * <ul>
 * <code>&lt;product pattern="VASCO.*Test_Reader"/&gt;</code>
 * </ul>
 * will match CardReaders like <em>VASCO - CanoKey Test_Reader</em>,
 * <em>VASCO - SafeNet Inc. Test_Reader 0</em> or
 * <em>VASCO - SafeNet Inc. Test_Reader 1</em>
 * <ul>
 * <code>&lt;product pattern=".*Gemalto.*"/&gt;</code>
 * </ul>
 * will match CardReaders like <em>Gemalto USB Key Smart Card Reader 0</em> or
 * <em>Gemalto PC Twin Reader 00 00</em>.
 */
@BeanComponent(role = "ICardTerminalProduct")
public class GenericCardTerminalProduct extends CommonCardTerminalProduct {

	private String name;

	private String vendor;

	/**
	 * Stays null unless configure finds a non-empty pattern or setPattern is called, and null
	 * means every connection is accepted.
	 */
	private Pattern pattern;

	@Override
	public boolean accept(ICardConnection connection) {
		// With no pattern, this product claims every terminal, so any product checked after it is
		// never reached for that terminal.
		if (pattern == null) {
			return true;
		}
		String terminalName = connection.getCardTerminal().getName();
		Matcher matcher = pattern.matcher(terminalName);
		// matches() needs the whole terminal name to match, which is why the examples wrap names
		// in ".*".
		return matcher.matches();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// Current values serve as defaults, so missing name or vendor attributes keep what was set
		// before.
		setName(ElementTools.getString(element, "name", getName()));
		setVendor(ElementTools.getString(element, "vendor", getVendor()));
		String pattern = ElementTools.getString(element, "pattern", "");
		// An empty or missing pattern leaves any earlier pattern in place rather than clearing it.
		if (StringTools.isEmpty(pattern)) {
			return;
		}
		this.pattern = Pattern.compile(pattern);
	}

	@Override
	public String getName() {
		return name;
	}

	public Pattern getPattern() {
		return pattern;
	}

	@Override
	public String getVendor() {
		return vendor;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPattern(Pattern cardReaderPattern) {
		this.pattern = cardReaderPattern;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	@Override
	public boolean supportsPinModify(IPinCodec codec) {
		// PIN modify is never offered for BCD codecs, whatever the superclass allows.
		if ("BCD".equals(codec.getType())) {
			return false;
		}
		return super.supportsPinModify(codec);
	}
}
