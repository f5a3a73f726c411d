package de.obvara.cloudsuite.gears.conformity.api;

import org.etsi.uri._019102.v1_2.AttributeBaseType;

/**
 * Model for attributes without a dedicated model, exposing only the common base type.
 */
public class GenericAttributeModel extends CommonAttributeModel<AttributeBaseType> {

    /**
     * A model around a generic attribute (base type)
     */
    public GenericAttributeModel(AttributeBaseType impl) {
        super(impl);
    }
}
