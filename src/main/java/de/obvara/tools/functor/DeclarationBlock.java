/*
 * Keeps an ordered, mutable list of declaration elements for one context object. Elements are
 * added, removed or swapped one step at a time, and getDeclarationElements returns an array
 * snapshot so callers cannot reorder the list directly.
 */
package de.obvara.tools.functor;

import java.util.ArrayList;
import java.util.List;

/**
 * The standard {@link IDeclarationBlock}.
 */
public class DeclarationBlock implements IDeclarationBlock {

	private final Object declarationContext;

	private final List<IDeclarationElement> elements = new ArrayList<>();

	public DeclarationBlock(Object declarationContext) {
		super();
		this.declarationContext = declarationContext;
	}

	@Override
	public void addDeclarationElement(IDeclarationElement element) {
		elements.add(element);
	}

	@Override
	public Object getDeclarationContext() {
		return declarationContext;
	}

	@Override
	public IDeclarationElement[] getDeclarationElements() {
		return elements.toArray(new IDeclarationElement[elements.size()]);
	}

	@Override
	public void moveDown(IDeclarationElement element) {
		int index = elements.indexOf(element);
		// indexOf finds the first equal element, so with duplicates only that one moves. On
		// [a,b,c], moveDown(b) gives [a,c,b]; moveDown(c) or an absent element changes nothing.
		if (index >= 0 && index < elements.size() - 1) {
			elements.set(index, elements.get(index + 1));
			elements.set(index + 1, element);
		}
	}

	@Override
	public void moveUp(IDeclarationElement element) {
		int index = elements.indexOf(element);
		// index > 0 also rejects the -1 of an absent element, so an absent or first element stays
		// put.
		if (index > 0) {
			elements.set(index, elements.get(index - 1));
			elements.set(index - 1, element);
		}
	}

	@Override
	public void removeDeclarationElement(IDeclarationElement element) {
		elements.remove(element);
	}

	@Override
	public int size() {
		return elements.size();
	}
}
