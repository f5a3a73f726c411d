package de.obvara.tools.template.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits a tagged string ("Signed by ${digestsigner.subject.CN}") into its {@link ITextElement}s:
 * {@link TextLiteral}s and {@link TextVariable}s.
 * <p>
 * A tag whose variable is in the variable set gives that set's variable, others a free variable.
 * Tags may nest ("${a.${b}}" is one variable "a.${b}"); a "${" without closing "}" is text.
 */
public class TaggedStringParser {

	private IVariableNodeContainer variableSet;

	public TaggedStringParser() {
		super();
	}

	/**
	 * The index of the "}" closing the tag whose body starts at <code>start</code>, or -1.
	 */
	protected int findEnd(String text, int start) {
		int depth = 0;
		for (int i = start; i < text.length(); i++) {
			if (text.startsWith(TextVariable.TAG_START, i)) {
				depth++;
				i++;
			} else if (text.charAt(i) == '}') {
				if (depth == 0) {
					return i;
				}
				depth--;
			}
		}
		return -1;
	}

	public IVariableNodeContainer getVariableSet() {
		return variableSet;
	}

	/**
	 * The elements of <code>text</code>, in their order (adjacent text is one literal).
	 *
	 * @throws IOException
	 *             if a tag is empty
	 */
	public List<ITextElement> parse(String text) throws IOException {
		List<ITextElement> result = new ArrayList<>();
		StringBuilder literal = new StringBuilder();
		int pos = 0;
		while (pos < text.length()) {
			int start = text.indexOf(TextVariable.TAG_START, pos);
			int end = start < 0 ? -1 : findEnd(text, start + TextVariable.TAG_START.length());
			if (end < 0) {
				literal.append(text, pos, text.length());
				break;
			}
			literal.append(text, pos, start);
			String variable = text.substring(start + TextVariable.TAG_START.length(), end).trim();
			if (variable.isEmpty()) {
				throw new IOException("empty variable at " + start); //$NON-NLS-1$
			}
			if (literal.length() > 0) {
				result.add(new TextLiteral(literal.toString()));
				literal.setLength(0);
			}
			result.add(toVariable(variable));
			pos = end + 1;
		}
		if (literal.length() > 0) {
			result.add(new TextLiteral(literal.toString()));
		}
		return result;
	}

	public void setVariableSet(IVariableNodeContainer variableSet) {
		this.variableSet = variableSet;
	}

	protected TextVariable toVariable(String variable) {
		TextVariable known = variableSet == null ? null : variableSet.findVariable(variable);
		return known == null ? new TextVariable(variable) : known;
	}
}
