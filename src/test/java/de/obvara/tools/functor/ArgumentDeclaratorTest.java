/*
 * Checks that ArgumentDeclarator.apply fills defaults into IArgs from a DeclarationBlock. A
 * declared argument that is already present keeps its value, a missing one gets the value of its
 * default functor, and a declaration with its own block (here with a null type) is applied
 * recursively, creating the nested args it needs.
 */
package de.obvara.tools.functor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ArgumentDeclaratorTest {

	@Test
	void appliesDefaultsOnlyToMissingArgumentsAndNestedBlocks() throws Exception {
		DeclarationBlock block = new DeclarationBlock(this);
		ArgumentDeclaration size = new ArgumentDeclaration(this, "size", Integer.class);
		size.setDefaultFunctor(new ConstantFunctor(10));
		ArgumentDeclaration nested = new ArgumentDeclaration(this, "font", null);
		ArgumentDeclaration name = new ArgumentDeclaration(this, "name", String.class);
		name.setDefaultFunctor(new ConstantFunctor("Helvetica"));
		nested.getDeclarationBlock().addDeclarationElement(name);
		block.addDeclarationElement(size);
		block.addDeclarationElement(nested);

		// size is present as 12, so the default 10 is ignored; "font" is absent and is built with
		// its name default.
		IArgs args = Args.createNamed("size", 12);
		new ArgumentDeclarator().apply(block, args);
		assertEquals(12, args.get("size"));
		assertEquals("Helvetica", ArgTools.getString(args, "font.name", null));

		IArgs empty = Args.create();
		new ArgumentDeclarator().apply(block, empty);
		assertEquals(10, empty.get("size"));
	}
}
