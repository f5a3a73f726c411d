package de.obvara.cloudsuite.gears.model.entity.principal;

/**
 * A named claim about a principal (for example "email").
 */
public interface IClaim {

	public String getName();

	public Object getValue();

}
