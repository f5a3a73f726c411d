package de.obvara.tools.tag;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.TagResolver;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tags of objects. An object carries tags as its {@link TagList}, kept as an attribute of an
 * {@link IAttributeSupport} (a document, for example).
 */
public class TagTools {

	/**
	 * The attribute key the tag list of an object is kept under.
	 */
	static public final Object ATTR_TAGS = TagList.class;

	static private final Pattern TAG_REFERENCE = Pattern.compile("\\$\\{tags\\.([^}]+)\\}");

	/**
	 * Add the tag <code>key</code>=<code>value</code> to <code>owner</code>.
	 *
	 * @throws IllegalArgumentException if the owner cannot carry tags
	 */
	static public Tag addTag(Object owner, String key, String value) {
		TagList tags = getTags(owner, true);
		if (tags == null) {
			throw new IllegalArgumentException(owner + " cannot carry tags");
		}
		Tag tag = new Tag(key, value);
		tags.addTag(tag);
		return tag;
	}

	/**
	 * A resolver of the namespace "tags" (a {@link TagResolver}, "tags.<i>key</i>" gives the value
	 * of the tag <i>key</i>) over a copy of the tag list of <code>owner</code> (a document, for
	 * example), so it stays usable after the owner is closed and does not see later tags.
	 */
	static public IStringEvaluator createDetachedResolverTags(Object owner) {
		TagList copy = new TagList();
		TagList tags = getTags(owner, false);
		if (tags != null) {
			for (Tag tag : tags.getTags()) {
				copy.addTag(tag);
			}
		}
		return MapResolver.createStrict("tags", new TagResolver(copy)); //$NON-NLS-1$
	}

	/**
	 * Replace each "${tags.<i>key</i>}" in the text values of <code>args</code> (nested args
	 * included) by the value of the owner's tag <i>key</i>. References to unknown tags stay.
	 */
	static public void expandArgs(Object owner, IArgs args) {
		TagList tags = getTags(owner, false);
		if (tags == null || args == null) {
			return;
		}
		List<IArgs.IBinding> bindings = new ArrayList<>();
		for (IArgs.IBinding binding : args) {
			bindings.add(binding);
		}
		for (IArgs.IBinding binding : bindings) {
			Object value = binding.getValue();
			if (value instanceof IArgs) {
				expandArgs(owner, (IArgs) value);
			} else if (value instanceof String && binding.getName() != null) {
				String expanded = expandString(tags, (String) value);
				if (!expanded.equals(value)) {
					args.put(binding.getName(), expanded);
				}
			}
		}
	}

	static protected String expandString(TagList tags, String value) {
		Matcher matcher = TAG_REFERENCE.matcher(value);
		StringBuilder sb = new StringBuilder();
		while (matcher.find()) {
			Tag tag = tags.getTag(matcher.group(1));
			String replacement = tag == null || tag.getValue() == null ? matcher.group() : tag.getValue();
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * The meta data <code>name</code> of <code>tag</code>, or <code>defaultValue</code>.
	 */
	static public Object getTagMeta(Tag tag, String name, Object defaultValue) {
		if (tag == null) {
			return defaultValue;
		}
		Object value = tag.getMeta(name);
		return value == null ? defaultValue : value;
	}

	/**
	 * The tag list of <code>owner</code>: the owner itself if it is one, else the list kept in
	 * its attributes, made when <code>create</code> is set. Null if the owner has none or cannot
	 * have one.
	 */
	static public TagList getTags(Object owner, boolean create) {
		if (owner instanceof TagList) {
			return (TagList) owner;
		}
		if (!(owner instanceof IAttributeSupport)) {
			return null;
		}
		IAttributeSupport attributes = (IAttributeSupport) owner;
		synchronized (owner) {
			Object value = attributes.getAttribute(ATTR_TAGS);
			if (value instanceof TagList) {
				return (TagList) value;
			}
			if (!create) {
				return null;
			}
			TagList tags = new TagList();
			attributes.setAttribute(ATTR_TAGS, tags);
			return tags;
		}
	}

	/**
	 * The value of the last tag <code>key</code> in <code>tags</code>, or
	 * <code>defaultValue</code>.
	 */
	static public String getTagValue(TagList tags, String key, String defaultValue) {
		Tag tag = tags == null ? null : tags.getTag(key);
		if (tag == null || tag.getValue() == null) {
			return defaultValue;
		}
		return tag.getValue();
	}

	/**
	 * The owner's tags whose key starts with <code>prefix</code>, as args named by the rest of
	 * the key (later tags win). Empty if there are none.
	 */
	static public IArgs toArgs(Object owner, String prefix) {
		IArgs result = Args.create();
		TagList tags = getTags(owner, false);
		if (tags == null) {
			return result;
		}
		String start = prefix == null ? "" : prefix;
		for (Tag tag : tags.getTags()) {
			if (tag.getKey().startsWith(start) && tag.getKey().length() > start.length()) {
				result.put(tag.getKey().substring(start.length()), tag.getValue());
			}
		}
		return result;
	}

	private TagTools() {
	}
}
