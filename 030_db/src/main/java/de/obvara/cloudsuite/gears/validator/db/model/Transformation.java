/*
 * JPA entity mapped to table t_transformation, inheriting all its fields and mappings from
 * Resource.
 */
package de.obvara.cloudsuite.gears.validator.db.model;

import jakarta.persistence.Entity;
import jakarta.persistence.Table;

@Entity
@Table(name = "t_transformation")
public class Transformation extends Resource {

}
