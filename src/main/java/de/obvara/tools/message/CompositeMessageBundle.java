package de.obvara.tools.message;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A message bundle made of other bundles: a key's text comes from the first bundle that has one.
 */
public class CompositeMessageBundle implements IMessageBundle {

	private final List<IMessageBundle> bundles = new CopyOnWriteArrayList<>();

	public CompositeMessageBundle(IMessageBundle... bundles) {
		for (IMessageBundle bundle : bundles) {
			addBundle(bundle);
		}
	}

	/**
	 * Add a bundle after those added before; <code>null</code> is ignored.
	 */
	public void addBundle(IMessageBundle bundle) {
		if (bundle != null) {
			bundles.add(bundle);
		}
	}

	@Override
	public Set<String> getCodes() {
		Set<String> codes = new TreeSet<>();
		for (IMessageBundle bundle : bundles) {
			codes.addAll(bundle.getCodes());
		}
		return codes;
	}

	@Override
	public String getPattern(String key) {
		for (IMessageBundle bundle : bundles) {
			String pattern = bundle.getPattern(key);
			if (pattern != null) {
				return pattern;
			}
		}
		return null;
	}

	@Override
	public String getString(String key, Object... args) {
		for (IMessageBundle bundle : bundles) {
			if (bundle.getPattern(key) != null) {
				return bundle.getString(key, args);
			}
		}
		return MessageBundle.formatMissing(key, args);
	}

}
