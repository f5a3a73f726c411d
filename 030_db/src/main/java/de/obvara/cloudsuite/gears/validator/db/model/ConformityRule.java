/*
 * JPA entity mapped to table t_conformityrule, inheriting all its fields and mappings from
 * Resource.
 */
package de.obvara.cloudsuite.gears.validator.db.model;

import jakarta.persistence.Entity;
import jakarta.persistence.Table;

@Entity
@Table(name = "t_conformityrule")
public class ConformityRule extends Resource {

}
