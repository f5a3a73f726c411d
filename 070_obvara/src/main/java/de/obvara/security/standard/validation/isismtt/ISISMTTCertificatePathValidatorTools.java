/*
 * Static helpers for X.509 name constraints: they test a name against permitted and excluded
 * subtree sets and fold a new subtree into a set by intersection or union. Each name kind has its
 * own matcher: directory names compare leading RDNs, DNS and email names compare domain suffixes,
 * URIs compare string prefixes after dropping the query, and IP checks compare masked parts or
 * dotted prefixes. Email variants reduce the address to its domain and reuse the DNS code. Sets
 * are raw and cast per kind, so a set must hold only ASN1Sequence entries for directory names and
 * only String entries otherwise, or a ClassCastException follows.
 */
package de.obvara.security.standard.validation.isismtt;

import de.obvara.asn1.tools.DERTools;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Sequence;

public class ISISMTTCertificatePathValidatorTools {

	/**
	 * Returns true when the set is empty, so an empty set imposes no restriction, or when
	 * direcName lies under at least one entry.
	 */
	public static boolean checkPermittedDirName(Set toCheck,
			ASN1Sequence direcName) {
		if (toCheck.isEmpty()) {
			return true;
		}

		boolean ok = false;
		for (Iterator iterator = toCheck.iterator(); iterator.hasNext();) {
			ASN1Sequence seq = (ASN1Sequence) iterator.next();
			// The loop does not stop at the first hit; one match sets ok and later non-matches
			// leave it set.
			if (withinDNSubtree(direcName, seq)) {
				ok = true;
			}
		}
		return ok;
	}

	/**
	 * Mirror of the permitted check: true unless direcName lies under some excluded entry, and a
	 * single hit is enough to give false.
	 */
	public static boolean checkExcludedDirName(Set toCheck,
			ASN1Sequence direcName) {
		if (toCheck.isEmpty()) {
			return true;
		}

		boolean ok = true;
		for (Iterator iterator = toCheck.iterator(); iterator.hasNext();) {
			ASN1Sequence seq = (ASN1Sequence) iterator.next();
			if (withinDNSubtree(direcName, seq)) {
				ok = false;
			}
		}
		return ok;
	}

	public static boolean checkPermittedEmail(Set toCheck, String email) {
		String dns = email.substring(email.indexOf('@') + 1);
		return checkPermittedDNS(toCheck, dns);
	}

	public static boolean checkExcludedEmail(Set toCheck, String email) {
		String dns = email.substring(email.indexOf('@') + 1);
		return checkExcludedDNS(toCheck, dns);
	}

	/**
	 * An empty set permits any name; otherwise dns must equal or sit below at least one entry, as
	 * decided by withinDomain.
	 */
	public static boolean checkPermittedDNS(Set toCheck, String dns) {
		if (toCheck.isEmpty()) {
			return true;
		}

		boolean ok = false;
		for (Iterator iterator = toCheck.iterator(); iterator.hasNext();) {
			String subdomain = (String) iterator.next();
			if (withinDomain(dns, subdomain)) {
				ok = true;
			}
		}
		return ok;
	}

	public static boolean checkExcludedDNS(Set toCheck, String dns) {
		if (toCheck.isEmpty()) {
			return true;
		}

		boolean ok = true;
		for (Iterator iterator = toCheck.iterator(); iterator.hasNext();) {
			String subdomain = (String) iterator.next();
			if (withinDomain(dns, subdomain)) {
				ok = false;
			}
		}
		return ok;
	}

	public static boolean checkPermittedURI(Set toCheck, String uri) {
		if (toCheck.isEmpty()) {
			return true;
		}

		// check URL only up to the query part
		int laststash = uri.indexOf('?');
		// Cutting at the first '?' means a query string never affects the match, so 'p?q' is
		// compared as 'p'.
		if (laststash > -1) {
			uri = uri.substring(0, laststash);
		}

		boolean urlOk = false;
		for (Iterator iterator = toCheck.iterator(); iterator.hasNext();) {
			String allowed = (String) iterator.next();
			// A plain string prefix test: an entry 'ab' also matches a URI starting 'abc', since
			// no path or host boundary is checked.
			if (uri.startsWith(allowed)) {
				urlOk = true;
			}
		}
		return urlOk;
	}

	public static boolean checkExcludedURI(Set toCheck, String uri) {
		if (toCheck.isEmpty()) {
			return true;
		}

		// check URL only up to the query part
		int laststash = uri.indexOf('?');
		if (laststash > -1) {
			uri = uri.substring(0, laststash);
		}

		boolean urlOk = true;
		for (Iterator iterator = toCheck.iterator(); iterator.hasNext();) {
			String forbidden = (String) iterator.next();
			if (uri.startsWith(forbidden)) {
				urlOk = false;
			}
		}
		return urlOk;
	}

	public static boolean checkPermittedIP(Set toCheck, byte[] ipBuff) {
		if (toCheck.isEmpty()) {
			return true;
		}

		// Entries are range strings holding the address parts followed by the mask parts, each
		// compared by withinIPRange against the converted address.
		int[] ip = DERTools.toIntArray(ipBuff);
		boolean ok = false;
		for (Iterator iterator = toCheck.iterator(); iterator.hasNext();) {
			String allowed = (String) iterator.next();
			if (withinIPRange(ip, allowed)) {
				ok = true;
			}
		}
		return ok;
	}

	public static boolean checkExcludedIP(Set toCheck, byte[] ipBuff) {
		if (toCheck.isEmpty()) {
			return true;
		}

		int[] ip = DERTools.toIntArray(ipBuff);
		boolean ok = true;
		for (Iterator iterator = toCheck.iterator(); iterator.hasNext();) {
			String forbidden = (String) iterator.next();
			if (withinIPRange(ip, forbidden)) {
				ok = false;
			}
		}
		return ok;
	}

	/**
	 * True if the address lies in the range given as the dotted address followed by the dotted
	 * netmask, as produced by getIPString for a name constraint.
	 */
	private static boolean withinIPRange(int[] ip, String range) {
		String[] parts = range.split("\\.");
		// A range must have exactly twice as many dotted parts as the address has elements, the
		// first half being the address and the second the mask; any other count never matches.
		if (parts.length != ip.length * 2) {
			return false;
		}
		// A part that is not a decimal number makes Integer.parseInt throw NumberFormatException.
		for (int i = 0; i < ip.length; i++) {
			int addr = Integer.parseInt(parts[i]);
			int mask = Integer.parseInt(parts[i + ip.length]);
			if ((ip[i] & mask) != (addr & mask)) {
				return false;
			}
		}
		return true;
	}

	public static Set intersectEmail(Set toCheck, String email) {
		String dns = email.substring(email.indexOf('@') + 1);
		return intersectDNS(toCheck, dns);
	}

	/**
	 * Narrows a set by a new subtree: where one name lies inside the other the narrower one is
	 * kept, and entries unrelated to dns are dropped, so the result can be empty.
	 */
	public static Set intersectDNS(Set toCheck, String dns) {
		if (toCheck.isEmpty()) {
			// On an empty set the argument set itself is changed and returned, while other paths
			// return a new set; callers must use the return value and expect their set to be
			// modified.
			toCheck.add(dns);
			return toCheck;
		}

		Set newSet = new HashSet();
		for (Iterator iterator = toCheck.iterator(); iterator.hasNext();) {
			String permitted = (String) iterator.next();
			// With entry 'x.org' and dns 'a.x.org' the result holds 'a.x.org'; with entry
			// 'a.x.org' and dns 'x.org' the entry 'a.x.org' is kept.
			if (withinDomain(dns, permitted)) {
				// dns is in permitted subtree.
				newSet.add(dns);
			} else if (withinDomain(permitted, dns)) {
				newSet.add(permitted);
			}
		}
		return newSet;
	}

	public static Set intersectURI(Set toCheck, String uri) {
		// check URL only up to the query part
		int laststash = uri.indexOf('?');
		if (laststash > -1) {
			uri = uri.substring(0, laststash);
		}

		// The query is cut before this check, so even the first URI stored in an empty set has no
		// query.
		if (toCheck.isEmpty()) {
			toCheck.add(uri);
			return toCheck;
		}

		Set newSet = new HashSet();
		for (Iterator iterator = toCheck.iterator(); iterator.hasNext();) {
			String permitted = (String) iterator.next();
			if (uri.startsWith(permitted)) {
				// uri is in permitted subtree.
				newSet.add(uri);
			} else if (permitted.startsWith(uri)) {
				newSet.add(permitted);
			}
		}
		return newSet;
	}

	public static Set intersectDirName(Set toCheck, ASN1Sequence seq) {
		if (toCheck.isEmpty()) {
			toCheck.add(seq);
			return toCheck;
		}

		Set newSet = new HashSet();
		for (Iterator iterator = toCheck.iterator(); iterator.hasNext();) {
			ASN1Sequence permitted = (ASN1Sequence) iterator.next();
			if (withinDNSubtree(seq, permitted)) {
				// seq is in permitted subtree.
				newSet.add(seq);
			} else if (withinDNSubtree(permitted, seq)) {
				newSet.add(permitted);
			}
		}
		return newSet;
	}

	public static Set intersectIP(Set toCheck, byte[] ipBytes) {
		// The address bytes become a dotted string of all elements, and here entries are compared
		// by string prefix rather than by mask.
		String ip = getIPString(ipBytes);
		if (toCheck.isEmpty()) {
			toCheck.add(ip);
			return toCheck;
		}

		Set newSet = new HashSet();
		for (Iterator iterator = toCheck.iterator(); iterator.hasNext();) {
			String permitted = (String) iterator.next();
			if (ip.startsWith(permitted)) {
				// ip is in permitted subtree.
				newSet.add(ip);
			} else if (permitted.startsWith(ip)) {
				newSet.add(permitted);
			}
		}
		return newSet;
	}

	public static Set unionEmail(Set toCheck, String email) {
		String dns = email.substring(email.indexOf('@') + 1);
		return unionDNS(toCheck, dns);
	}

	/**
	 * Widens a set: an entry covering dns is kept, an entry under dns is replaced by dns, and an
	 * unrelated entry stays alongside dns.
	 */
	public static Set unionDNS(Set toCheck, String dns) {
		if (toCheck.isEmpty()) {
			toCheck.add(dns);
			return toCheck;
		}

		Set newSet = new HashSet();
		for (Iterator iterator = toCheck.iterator(); iterator.hasNext();) {
			String permitted = (String) iterator.next();
			if (withinDomain(dns, permitted)) {
				// dns is in permitted subtree.
				newSet.add(permitted);
			} else if (withinDomain(permitted, dns)) {
				newSet.add(dns);
			} else {
				// disjunct subtree
				newSet.add(permitted);
				// Each unrelated entry adds dns again; the HashSet keeps it from appearing more
				// than once.
				newSet.add(dns);
			}
		}
		return newSet;
	}

	public static Set unionURI(Set toCheck, String uri) {
		// check URL only up to the query part
		int laststash = uri.indexOf('?');
		if (laststash > -1) {
			uri = uri.substring(0, laststash);
		}

		if (toCheck.isEmpty()) {
			toCheck.add(uri);
			return toCheck;
		}

		Set newSet = new HashSet();
		for (Iterator iterator = toCheck.iterator(); iterator.hasNext();) {
			String permitted = (String) iterator.next();
			if (uri.startsWith(permitted)) {
				// uri is in permitted subtree.
				newSet.add(permitted);
			} else if (permitted.startsWith(uri)) {
				newSet.add(uri);
			} else {
				// disjunct subtree
				newSet.add(permitted);
				newSet.add(uri);
			}
		}
		return newSet;
	}

	public static Set unionDirName(Set toCheck, ASN1Sequence seq) {
		if (toCheck.isEmpty()) {
			toCheck.add(seq);
			return toCheck;
		}

		Set newSet = new HashSet();
		for (Iterator iterator = toCheck.iterator(); iterator.hasNext();) {
			ASN1Sequence permitted = (ASN1Sequence) iterator.next();
			if (withinDNSubtree(seq, permitted)) {
				// seq is in permitted subtree.
				newSet.add(permitted);
			} else if (withinDNSubtree(permitted, seq)) {
				newSet.add(seq);
			} else {
				// disjunct subtree
				newSet.add(permitted);
				newSet.add(seq);
			}
		}
		return newSet;
	}

	public static Set unionIP(Set toCheck, byte[] ipBytes) {
		String ip = getIPString(ipBytes);
		if (toCheck.isEmpty()) {
			toCheck.add(ip);
			return toCheck;
		}

		Set newSet = new HashSet();
		for (Iterator iterator = toCheck.iterator(); iterator.hasNext();) {
			String permitted = (String) iterator.next();
			if (ip.startsWith(permitted)) {
				// ip is in permitted subtree.
				newSet.add(permitted);
			} else if (permitted.startsWith(ip)) {
				newSet.add(ip);
			} else {
				// disjunct subtree
				newSet.add(permitted);
				newSet.add(ip);
			}
		}
		return newSet;
	}

	/**
	 * Decides whether dns lies in the given domain.
	 */
	private static boolean withinDomain(String dns, String domain) {
		// A domain that is empty or starts with '.' is a pure suffix: '.x.org' matches 'a.x.org'
		// but not 'x.org', and an empty domain matches every name.
		if (domain.length() == 0 || domain.startsWith(".")) {
			return dns.endsWith(domain);
		}
		// Otherwise the name must be the domain itself or a subdomain; the added dot stops
		// 'ax.org' from matching 'x.org'.
		return dns.equals(domain) || dns.endsWith("." + domain);
	}

	/**
	 * True when every RDN of subtree equals the RDN at the same index in dns, that is, subtree is
	 * a leading part of dns.
	 */
	protected static boolean withinDNSubtree(ASN1Sequence dns, ASN1Sequence subtree) {
		// An empty subtree never matches, so it neither permits nor excludes anything.
		if (subtree.size() < 1) {
			return false;
		}
		// A longer subtree cannot be a leading part, and this check keeps getObjectAt within the
		// bounds of dns.
		if (subtree.size() > dns.size()) {
			return false;
		}

		// check if subtree is a prefix of dns
		for (int j = subtree.size() - 1; j >= 0; j--) {
			Object name1 = subtree.getObjectAt(j);
			Object name2 = dns.getObjectAt(j);
			// Matching relies on the equals of the ASN.1 objects; the code applies no
			// normalisation of case or spacing before comparing.
			if (!name1.equals(name2)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Converts a byte array to a dotted IP address string
	 */
	protected static String getIPString(byte[] ipWithSubmask) {
		// convert to integer array
		int[] ip = DERTools.toIntArray(ipWithSubmask);
		StringBuilder ipAddr = new StringBuilder();
		for (int i = 0; i < ip.length; i++) {
			ipAddr.append(ip[i]);
			if (i < (ip.length - 1)) {
				ipAddr.append(".");
			}
		}
		return ipAddr.toString();
	}

}
