package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.tag.Tag;
import de.obvara.tools.tag.TagList;
import de.obvara.tools.tag.TagTools;

/**
 * Resolves expressions of the "tags" namespace from the tags of an object (a {@link TagList}
 * or an owner of one): the whole expression is a tag key ("args.reason"), the value the value
 * of the last tag with that key. An unknown tag cannot be evaluated.
 */
public class TagResolver implements IStringEvaluator {

	final private Object object;

	public TagResolver(Object object) {
		super();
		this.object = object;
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		TagList tags = TagTools.getTags(object, false);
		Tag tag = tags == null || expression == null ? null : tags.getTag(expression.trim());
		if (tag == null) {
			throw new EvaluationException("no tag '" + expression + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return tag.getValue();
	}

	/**
	 * The object whose tags are resolved.
	 */
	public Object getObject() {
		return object;
	}
}
